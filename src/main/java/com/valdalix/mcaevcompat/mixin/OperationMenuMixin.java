package com.valdalix.mcaevcompat.mixin;

import com.valdalix.mcaevcompat.OperationMenuData;
import com.valdalix.mcaevcompat.api.OperationStatus;
import com.valdalix.mcaevcompat.api.OperationStatusSource;

import de.maxhenkel.easyvillagers.gui.BreederContainer;
import de.maxhenkel.easyvillagers.gui.ConverterContainer;
import de.maxhenkel.easyvillagers.gui.IncubatorContainer;
import de.maxhenkel.easyvillagers.gui.VillagerContainerBase;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuType;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Add operation progress slots to Easy Villagers processor menus.
 * <p>
 * The slot data is read through the menu's {@link ContainerLevelAccess} and
 * synchronized by the container data-slot system.
 */
@Mixin(value = VillagerContainerBase.class, remap = false)
public abstract class OperationMenuMixin extends AbstractContainerMenu implements OperationStatusSource {
    @Shadow
    protected ContainerLevelAccess access;

    @Unique
    private OperationMenuData mcaEvCompat$data;

    /**
     * JVM super constructor fallback. Required by Java even though the mixin never
     * invokes this constructor.
     */
    protected OperationMenuMixin(final MenuType<?> type, final int id) {
        // This call only satisfies the compiler. Mixin discards this constructor when merging.
        super(type, id);
    }

    /**
     * Runs after the target constructor so that access is already set. require = 1 makes a missing
     * constructor target fail at load rather than silently dropping the slots.
     */
    @Inject(method = "<init>", at = @At("TAIL"), require = 1)
    private void mcaEvCompat$addStatus(final CallbackInfo ci) {
        // Other VillagerContainerBase menus get no extra data slots, so their slot layout stays
        // unchanged and mcaEvCompat$data stays null.
        if (!((Object) this instanceof BreederContainer) && !((Object) this instanceof ConverterContainer) && !((Object) this instanceof IncubatorContainer)) {
            return;
        }
        mcaEvCompat$data = new OperationMenuData(this.access);
        // Three data slots per processor menu
        for (int i = 0; i < 3; i++) {
            this.addDataSlot(mcaEvCompat$data.slot(i));
        }
    }

    @Override
    public OperationStatus mcaEvCompat$operationStatus() {
        // A null data field means the menu is not a breeder, converter or incubator, so NONE is
        // reported.
        return mcaEvCompat$data == null ? OperationStatus.NONE : mcaEvCompat$data.mcaEvCompat$operationStatus();
    }
}
