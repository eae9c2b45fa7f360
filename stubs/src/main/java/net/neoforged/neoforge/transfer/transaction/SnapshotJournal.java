// Stand-in for NeoForge's SnapshotJournal: only what mca_ev_compat calls.
package net.neoforged.neoforge.transfer.transaction;

/** Keeps a participant's state from before its first change in a transaction, to put back if the transaction is aborted. */
public abstract class SnapshotJournal<S> {
    private Transaction transaction;
    private S snapshot;

    protected abstract S createSnapshot();

    protected abstract void revertToSnapshot(S snapshot);

    /** Runs after the root transaction commits: the place for work that cannot be undone. */
    protected void onRootCommit(S originalState) {
    }

    /** Call right before changing state in the transaction. */
    public void updateSnapshots(TransactionContext transaction) {
        if (this.transaction != transaction) {
            this.transaction = (Transaction) transaction;
            this.snapshot = createSnapshot();
            this.transaction.enlist(this);
        }
    }

    void close(boolean committed) {
        S original = snapshot;
        transaction = null;
        snapshot = null;
        if (committed) {
            onRootCommit(original);
        } else {
            revertToSnapshot(original);
        }
    }
}
