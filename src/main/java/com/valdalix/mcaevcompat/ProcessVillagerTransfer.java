/*
 * Builds a normalized single-item copy of an MCA villager stack and hands it to a block during an
 * Easy Villagers process transfer. prepare checks that the stack is one to handle.
 * prepareValidated rewrites the villager data component with sanitized data, reapplies the display
 * name and rejects snapshots that fail complete validation. The resulting PreparedSnapshots sets
 * that stack as the block's authoritative MCA stack, lets the caller install a proxy copy,
 * restores the authoritative stack, and then checks the block's committed process stack against
 * it.
 */
package com.valdalix.mcaevcompat;

import de.maxhenkel.easyvillagers.datacomponents.VillagerData;
import de.maxhenkel.easyvillagers.items.ModItems;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class ProcessVillagerTransfer {
    private ProcessVillagerTransfer() {
    }

    public static PreparedSnapshots prepare(ItemStack source) {
        if (source == null || source.isEmpty() || !CompatLogic.shouldHandleStack(source)) {
            throw new IllegalArgumentException("Cannot prepare a process transfer without an MCA villager stack");
        }
        return prepareValidated(source);
    }

    /**
     * Unlike prepare, this does not call shouldHandleStack, which leaves that decision to package
     * callers.
     */
    static PreparedSnapshots prepareValidated(ItemStack source) {
        if (source == null || source.isEmpty()) {
            throw new IllegalArgumentException("Cannot prepare a process transfer without an item stack");
        }

        ItemStack authoritative = source.copy();
        // A count of 1 makes later comparisons independent of how many items the source stack
        // holds.
        authoritative.setCount(1);
        StoredMcaSnapshot snapshot = StoredMcaSnapshot.read(authoritative, false);
        if (snapshot == null) {
            throw new IllegalArgumentException("Cannot prepare a process transfer without canonical villager data");
        }

        authoritative.set(
            ModItems.VILLAGER_DATA_COMPONENT,
            VillagerData.of(CompatLogic.sanitizeStoredVillagerData(snapshot.villagerDataCopy()))
        );
        CompatLogic.applyMcaDisplayName(authoritative);
        // The stack is read again so that validation sees the sanitized data just written, not the
        // raw snapshot.
        snapshot = StoredMcaSnapshot.read(authoritative, false);

        McaSnapshotValidator.Validation validation = McaSnapshotValidator.validateStoredData(
            snapshot.villagerDataCopy(),
            snapshot.entityType(),
            true
        );
        if (!validation.complete()) {
            throw new IllegalArgumentException("Cannot prepare an incomplete MCA process snapshot: " + validation.reason());
        }

        return new PreparedSnapshots(authoritative);
    }

    public static final class PreparedSnapshots {
        private final ItemStack authoritative;
        private final String fingerprint;

        /**
         * Copies the stack again so later changes to the caller's stack cannot alter the
         * authoritative one, and computes the log description once.
         */
        private PreparedSnapshots(ItemStack authoritative) {
            this.authoritative = authoritative.copy();
            this.authoritative.setCount(1);
            this.fingerprint = describe(this.authoritative);
        }

        public ItemStack authoritativeSnapshot() {
            return authoritative.copy();
        }

        /**
         * Each call returns a fresh copy, so the proxy installer can modify it freely.
         */
        public ItemStack newProxyCarrier() {
            return authoritative.copy();
        }

        public boolean install(Object provider, Consumer<ItemStack> proxyInstaller) {
            Objects.requireNonNull(proxyInstaller, "proxyInstaller");
            // If the provider rejects the authoritative stack, the proxy is never installed and
            // the result is false.
            if (!BlockVisualVillagers.trySetAuthoritativeMcaStack(provider, authoritative)) {
                return false;
            }

            ItemStack proxy = newProxyCarrier();
            try {
                proxyInstaller.accept(proxy);
                CompatLog.block(
                    "Easy Villagers proxy handoff completed: authoritative={}, proxyAfterSync={}",
                    fingerprint,
                    describe(proxy)
                );
            } finally {
                // Runs even when the installer throws, and puts the authoritative stack back in
                // case proxy syncing replaced it.
                BlockVisualVillagers.trySetAuthoritativeMcaStack(provider, authoritative);
            }

            // A provider that is not a holder yields an empty stack, which never matches, so
            // install returns false.
            ItemStack committed = provider instanceof McaVisualVillagerHolder holder
                ? holder.mcaEvCompat$getProcessVillagerStack()
                : ItemStack.EMPTY;
            boolean exact = matches(committed);
            CompatLog.block(
                "MCA process snapshot commit completed: authoritative={}, committed={}, preserved={}",
                fingerprint,
                describe(committed),
                exact
            );
            return exact;
        }

        public boolean matches(ItemStack candidate) {
            if (candidate == null || candidate.isEmpty()) {
                return false;
            }
            // Normalizes the candidate the same way prepareValidated did (count 1, sanitized data,
            // display name), so only real differences fail the component comparison.
            ItemStack copy = candidate.copy();
            copy.setCount(1);
            StoredMcaSnapshot snapshot = StoredMcaSnapshot.read(copy, false);
            if (snapshot == null) {
                return false;
            }
            copy.set(
                ModItems.VILLAGER_DATA_COMPONENT,
                VillagerData.of(CompatLogic.sanitizeStoredVillagerData(snapshot.villagerDataCopy()))
            );
            CompatLogic.applyMcaDisplayName(copy);
            return ItemStack.isSameItemSameComponents(authoritative, copy);
        }

        public String fingerprint() {
            return fingerprint;
        }

        /**
         * Checks in this order: empty candidate, missing villager component, incomplete
         * validation, then a component difference on the candidate as given, without
         * normalization; the last message covers any other case.
         */
        public String describeMismatch(ItemStack candidate) {
            if (candidate == null || candidate.isEmpty()) {
                return "authoritative snapshot is empty";
            }
            StoredMcaSnapshot snapshot = StoredMcaSnapshot.read(candidate.copy(), false);
            if (snapshot == null) {
                return "canonical easy_villagers:villager component is missing";
            }
            McaSnapshotValidator.Validation validation = McaSnapshotValidator.validateStoredData(
                snapshot.villagerDataCopy(),
                snapshot.entityType(),
                true
            );
            if (!validation.complete()) {
                return validation.reason();
            }
            if (!ItemStack.isSameItemSameComponents(authoritative, candidate)) {
                return "item components changed (expected " + fingerprint + ", actual " + describe(candidate) + ")";
            }
            return "unknown process snapshot mismatch";
        }
    }

    /**
     * Builds a log string of the form entityType/uuid=.../age=.../ageState=.../payload=..., with
     * "missing" for absent fields; the payload part is the hex hash of the villager data, custom
     * data and metadata.
     */
    private static String describe(ItemStack stack) {
        StoredMcaSnapshot snapshot = StoredMcaSnapshot.read(stack.copy(), false);
        if (snapshot == null) {
            return "missing";
        }

        CompoundTag data = snapshot.villagerDataCopy();
        String uuid = NbtCompat.hasUuid(data, "UUID") ? NbtCompat.getUuid(data, "UUID").toString() : "missing";
        String age = NbtCompat.contains(data, "Age", NbtCompat.TAG_ANY_NUMERIC)
            ? Integer.toString(data.getIntOr("Age", 0))
            : "missing";
        String ageState = NbtCompat.contains(data, "AgeState", NbtCompat.TAG_ANY_NUMERIC)
            ? Integer.toString(data.getIntOr("AgeState", 0))
            : "missing";
        return snapshot.entityType()
            + "/uuid=" + uuid
            + "/age=" + age
            + "/ageState=" + ageState
            + "/payload=" + Integer.toHexString(Objects.hash(data, snapshot.customDataCopy(), snapshot.metadata()));
    }
}
