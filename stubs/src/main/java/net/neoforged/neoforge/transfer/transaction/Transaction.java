// Stand-in for NeoForge's Transaction: only what mca_ev_compat calls.
package net.neoforged.neoforge.transfer.transaction;

import java.util.ArrayList;
import java.util.List;

/** A root transaction: changes made in it stay when it is committed and are undone when it closes without a commit. */
public final class Transaction implements TransactionContext, AutoCloseable {
    private final List<SnapshotJournal<?>> journals = new ArrayList<>();
    private boolean committed;

    private Transaction() {
    }

    /**
     * A second open root is allowed here; NeoForge throws.
     */
    public static Transaction openRoot() {
        return new Transaction();
    }

    void enlist(SnapshotJournal<?> journal) {
        journals.add(journal);
    }

    /** Keeps the changes and closes the transaction. */
    public void commit() {
        committed = true;
        close();
    }

    @Override
    public void close() {
        for (SnapshotJournal<?> journal : journals) {
            journal.close(committed);
        }
        journals.clear();
    }
}
