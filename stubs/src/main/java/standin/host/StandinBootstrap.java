// The stand-in bootstrap: fills the stand-in registries once, as the game does before mods load.
package standin.host;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

public final class StandinBootstrap {
    private static boolean done;

    private StandinBootstrap() {
    }

    public static synchronized void bootstrap() {
        if (done) {
            return;
        }
        done = true;
        for (String profession : List.of("none", "armorer", "butcher", "cartographer", "cleric", "farmer", "fisherman",
                "fletcher", "leatherworker", "librarian", "mason", "nitwit", "shepherd", "toolsmith", "weaponsmith")) {
            // Each profession gets only its name, unlike vanilla's, which also define job sites,
            // requested items and a work sound.
            BuiltInRegistries.VILLAGER_PROFESSION.register(Identifier.withDefaultNamespace(profession), new VillagerProfession(profession));
        }
        for (String sound : List.of("villager.male.greet", "villager.male.yes", "villager.male.no", "villager.female.greet",
                "villager.female.yes", "villager.female.no", "villager.baby.laugh", "silent")) {
            Identifier id = Identifier.fromNamespaceAndPath("mca", sound);
            BuiltInRegistries.SOUND_EVENT.register(id, SoundEvent.createVariableRangeEvent(id));
        }
        for (String name : List.of("net.minecraft.world.item.Items", "net.minecraft.core.component.DataComponents",
                "net.minecraft.sounds.SoundEvents", "net.minecraft.world.entity.EntityType",
                "de.maxhenkel.easyvillagers.items.ModItems", "net.conczin.mca.entity.VillagerEntityMCA",
                "net.conczin.mca.entity.ZombieVillagerEntityMCA")) {
            try {
                Class.forName(name, true, StandinBootstrap.class.getClassLoader());
            } catch (ClassNotFoundException missing) {
                throw new IllegalStateException(missing);
            }
        }
        if (MixinAgent.isClient()) {
            net.minecraft.client.renderer.entity.EntityRenderDispatcher renderers =
                    net.minecraft.client.Minecraft.getInstance().getEntityRenderDispatcher();
            // Renderers are built with no-argument constructors and registered directly, where the
            // game builds them from providers with a rendering context when resources reload.
            renderers.register(net.minecraft.world.entity.EntityType.VILLAGER, new net.minecraft.client.renderer.entity.VillagerRenderer());
            net.conczin.mca.client.render.VillagerEntityMCARenderer mca = new net.conczin.mca.client.render.VillagerEntityMCARenderer();
            for (net.minecraft.world.entity.EntityType<?> type : List.of(net.conczin.mca.entity.VillagerEntityMCA.MALE,
                    net.conczin.mca.entity.VillagerEntityMCA.FEMALE, net.conczin.mca.entity.ZombieVillagerEntityMCA.MALE,
                    net.conczin.mca.entity.ZombieVillagerEntityMCA.FEMALE)) {
                renderers.register(type, mca);
            }
        }
    }
}
