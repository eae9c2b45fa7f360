/*
 * Drives Easy Villagers' item and block renderers on a test client and checks which render states
 * reach the collector. MCA villagers should arrive as MCA VillagerRenderState, and vanilla or
 * unrenderable ones as vanilla states. The collector accumulates across calls within a test, so
 * list indices count every earlier submission. One test also checks that logging out empties the
 * skin, face and layer caches.
 */
package com.valdalix.mcaevcompat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.vertex.PoseStack;
import com.valdalix.mcaevcompat.config.ClientConfig;

import de.maxhenkel.easyvillagers.blocks.tileentity.BreederTileentity;
import de.maxhenkel.easyvillagers.blocks.tileentity.ConverterTileentity;
import de.maxhenkel.easyvillagers.blocks.tileentity.IncubatorTileentity;
import de.maxhenkel.easyvillagers.blocks.tileentity.TraderTileentity;
import de.maxhenkel.easyvillagers.blocks.tileentity.render.BreederRenderState;
import de.maxhenkel.easyvillagers.blocks.tileentity.render.BreederRenderer;
import de.maxhenkel.easyvillagers.blocks.tileentity.render.ConverterRenderState;
import de.maxhenkel.easyvillagers.blocks.tileentity.render.ConverterRenderer;
import de.maxhenkel.easyvillagers.blocks.tileentity.render.IncubatorRenderer;
import de.maxhenkel.easyvillagers.blocks.tileentity.render.IncubatorRenderState;
import de.maxhenkel.easyvillagers.blocks.tileentity.render.TraderRenderState;
import de.maxhenkel.easyvillagers.blocks.tileentity.render.TraderRendererBase;
import de.maxhenkel.easyvillagers.datacomponents.VillagerData;
import de.maxhenkel.easyvillagers.items.ModItems;
import de.maxhenkel.easyvillagers.items.render.VillagerSpecialRenderer;
import net.conczin.mca.client.render.DynamicSkinCache;
import net.conczin.mca.client.render.VillagerRenderState;
import net.conczin.mca.client.render.layer.FaceLayer;
import net.conczin.mca.client.render.layer.VillagerLayer;
import net.conczin.mca.entity.VillagerEntityMCA;
import net.conczin.mca.entity.ZombieVillagerEntityMCA;
import net.conczin.mca.entity.ai.relationship.AgeState;
import net.conczin.mca.entity.ai.relationship.Gender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;

class ClientRenderTest {
    private final TestWorld world = new TestWorld();
    /**
     * A new collector comes with each test instance, which JUnit creates per test method by
     * default.
     */
    private final SubmitNodeCollector collector = SubmitNodeCollector.create();

    @BeforeEach
    void clientLevel() {
        // A client level is installed before each test, and MCA rendering is switched back on
        // because one test turns it off.
        Minecraft.getInstance().level = new ClientLevel();
        ClientConfig.RENDER_MCA_VILLAGERS.set(true);
    }

    private List<EntityRenderState> submitItem(ItemStack item) {
        VillagerSpecialRenderer renderer = new VillagerSpecialRenderer();
        // Extracts the argument from the item and submits it at zero position and light. Returns
        // the collector's whole list, not only this call's entries.
        renderer.submit(renderer.extractArgument(item), new PoseStack(), collector, 0, 0, false, 0);
        return collector.submitted();
    }

    private ItemStack mcaItem() {
        return world.capture(world.mcaVillager(Gender.FEMALE, "minecraft:farmer", 1));
    }

    @Test
    void mcaItemIsDrawnWithTheMcaModelAndAVanillaItemWithTheVanillaOne() {
        assertTrue(submitItem(mcaItem()).get(0) instanceof VillagerRenderState);
        // Index 1 because the MCA item from the first call is still at index 0.
        assertFalse(submitItem(world.vanillaItem()).get(1) instanceof VillagerRenderState);
    }

    @Test
    void traderBreederAndIncubatorSubmitMcaModels() {
        TraderTileentity trader = new TraderTileentity(new BlockPos(1, 64, 1), Blocks.STONE.defaultBlockState());
        world.level.setBlockEntity(trader);
        trader.setVillager(mcaItem());
        TraderRenderState traderState = new TraderRenderState();
        new TraderRendererBase().extractRenderState(trader, traderState, 0, Vec3.ZERO, null);
        // The trader adds one state, the breeder two and the incubator one, giving four.
        TraderRendererBase.submitTraderBase(traderState, new PoseStack(), collector, new CameraRenderState());

        BreederTileentity breeder = new BreederTileentity(new BlockPos(2, 64, 2), Blocks.STONE.defaultBlockState());
        world.level.setBlockEntity(breeder);
        breeder.setVillager1(mcaItem());
        breeder.setVillager2(world.capture(world.mcaVillager(Gender.MALE, "minecraft:farmer", 1)));
        BreederRenderer breederRenderer = new BreederRenderer();
        BreederRenderState breederState = new BreederRenderState();
        breederRenderer.extractRenderState(breeder, breederState, 0, Vec3.ZERO, null);
        breederRenderer.submit(breederState, new PoseStack(), collector, new CameraRenderState());

        IncubatorTileentity incubator = new IncubatorTileentity(new BlockPos(3, 64, 3), Blocks.STONE.defaultBlockState());
        world.level.setBlockEntity(incubator);
        VillagerEntityMCA baby = world.mcaVillager(Gender.MALE, "minecraft:none", 1);
        // An age of -20000 and the BABY state make a young child; one server tick runs before the
        // incubator is rendered.
        baby.setAge(-20000);
        baby.setAgeState(AgeState.BABY);
        incubator.getInputInventory().setItem(0, world.capture(baby));
        incubator.tickServer();
        IncubatorRenderer incubatorRenderer = new IncubatorRenderer();
        IncubatorRenderState incubatorState = new IncubatorRenderState();
        incubatorRenderer.extractRenderState(incubator, incubatorState, 0, Vec3.ZERO, null);
        incubatorRenderer.submit(incubatorState, new PoseStack(), collector, new CameraRenderState());

        List<EntityRenderState> submitted = collector.submitted();
        assertEquals(4, submitted.size());
        assertTrue(submitted.stream().allMatch(state -> state instanceof VillagerRenderState));
        // Index 2 is the breeder's second parent, the male stored in slot 2.
        assertEquals(Gender.MALE, ((VillagerEntityMCA) ((VillagerRenderState) submitted.get(2)).villager).getGenetics().getGender());
        // Index 3 is the incubator's baby: male type and drawn as a baby.
        assertTrue(submitted.get(3).entityType == VillagerEntityMCA.MALE && ((VillagerRenderState) submitted.get(3)).isBaby);
    }

    @Test
    void converterShowsTheMcaVillagerBeforeAndAfterAndMcaZombieWhileZombified() {
        ConverterTileentity converter = new ConverterTileentity(new BlockPos(4, 64, 4), Blocks.STONE.defaultBlockState());
        world.level.setBlockEntity(converter);
        converter.getInputInventory().setItem(0, mcaItem());
        converter.getInputInventory().setItem(1, new ItemStack(Items.GOLDEN_APPLE));
        converter.getInputInventory().setItem(2, TestWorld.weakness());
        ConverterRenderer renderer = new ConverterRenderer();
        // The converter is ticked until its timer reaches 1, then the zombify time plus 50, then
        // the convert time plus 50, and one frame is rendered at each.
        for (long timer : new long[]{1, ConverterTileentity.getZombifyTime() + 50, ConverterTileentity.getConvertTime() + 50}) {
            while (converter.getTimer() < timer) {
                converter.tickServer();
            }
            ConverterRenderState state = new ConverterRenderState();
            renderer.extractRenderState(converter, state, 0, Vec3.ZERO, null);
            renderer.submit(state, new PoseStack(), collector, new CameraRenderState());
        }
        // The expected order is female villager before, female MCA zombie while zombified, and
        // female villager after curing.
        assertEquals(List.of(VillagerEntityMCA.FEMALE, ZombieVillagerEntityMCA.FEMALE, VillagerEntityMCA.FEMALE),
                collector.submitted().stream().map(state -> state.entityType).toList());
    }

    @Test
    void loggingOutEmptiesThePreviewAndTextureCaches() {
        submitItem(mcaItem());
        // A single MCA item render is enough to put entries in all three caches.
        assertTrue(DynamicSkinCache.size() > 0 && FaceLayer.cacheSize() > 0 && VillagerLayer.cacheSize() > 0);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertEquals(0, DynamicSkinCache.size() + FaceLayer.cacheSize() + VillagerLayer.cacheSize());
    }

    @Test
    void renderingOffOrAnUnrenderableSnapshotFallsBackToVanilla() {
        // With MCA rendering off, an MCA item gets a vanilla state at index 0.
        ClientConfig.RENDER_MCA_VILLAGERS.set(false);
        assertFalse(submitItem(mcaItem()).get(0) instanceof VillagerRenderState);
        ClientConfig.RENDER_MCA_VILLAGERS.set(true);

        ItemStack broken = mcaItem();
        CompoundTag data = TestWorld.data(broken).copy();
        data.putString("Skin", "mca:skins/skin/none");
        broken.set(ModItems.VILLAGER_DATA_COMPONENT, VillagerData.of(data));
        // Index 1 follows the earlier submission; a stack with this Skin value falls back to a
        // vanilla state.
        assertFalse(submitItem(broken).get(1) instanceof VillagerRenderState);
    }
}
