/*
 * Builds this module's torch, lantern, glowstone and macaw blocks, one block entity type and four
 * items, each as a static field registered into Thermal68's shared deferred registers. The fields
 * register while the class initializes, so the only call order that matters is that init() runs
 * before those registers hand out their entries. Block suppliers run lazily: the wall torches and
 * the block entity type look up other fields' objects only when their suppliers run. The burning
 * torches take their brightness from the stage property that FireBlocks advances on scheduled
 * ticks.
 */
package com.lk.thermal68.fire;

import com.lk.thermal68.Thermal68;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.StandingAndWallBlockItem;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.PushReaction;
import net.minecraftforge.registries.RegistryObject;

/** Registers this module's blocks, block entities and items. */
public final class FireRegistry {

    private FireRegistry() {}

    /**
     * Calling this touches the class so its static initializer runs. It must happen before
     * Thermal68's registers are used, or none of these entries will be in them.
     */
    public static void init() {
        // Calling this loads the class and so runs the registrations below.
    }

    /**
     * Every block built here copies one vanilla block's properties. Passing -1 ties the light to
     * FireBlocks.TORCH_STAGE, and any value of 0 or more is used as a fixed level.
     */
    private static BlockBehaviour.Properties torch(int light) {
        // A negative light level makes the brightness follow the burn stage.
        BlockBehaviour.Properties props = BlockBehaviour.Properties.m_60926_(Blocks.f_50081_).m_222994_();
        // Stage 0 gives light 14, and stage 9, the last before the torch goes out, gives 14 - 9 =
        // 5.
        return light < 0
                ? props.m_60953_(state -> 14 - state.m_61143_(FireBlocks.TORCH_STAGE))
                : props.m_60953_(s -> light);
    }

    public static final RegistryObject<Block> BURNING_TORCH = Thermal68.BLOCKS.register("burning_torch",
            () -> new FireBlocks.BurningTorch(torch(-1)));
    /**
     * lootFrom points the wall variant at the standing torch's loot, so both burning torches share
     * one drop table.
     */
    public static final RegistryObject<Block> BURNING_WALL_TORCH = Thermal68.BLOCKS.register("burning_wall_torch",
            () -> new FireBlocks.BurningWallTorch(torch(-1).lootFrom(BURNING_TORCH)));
    public static final RegistryObject<Block> BURNT_TORCH = Thermal68.BLOCKS.register("burnt_torch",
            () -> new FireBlocks.BurntTorch(BlockBehaviour.Properties.m_60926_(Blocks.f_50081_).m_60953_(state -> 0)));
    /**
     * Both burnt torches have their light forced to 0, matching the lack of particles in
     * FireBlocks.
     */
    public static final RegistryObject<Block> BURNT_WALL_TORCH = Thermal68.BLOCKS.register("burnt_wall_torch",
            () -> new FireBlocks.BurntWallTorch(BlockBehaviour.Properties.m_60926_(Blocks.f_50081_).m_60953_(state -> 0).lootFrom(BURNT_TORCH)));

    public static final RegistryObject<Block> OIL_LANTERN = Thermal68.BLOCKS.register("oil_lantern",
            () -> new FireBlocks.OilLantern(BlockBehaviour.Properties.m_60926_(Blocks.f_50681_).m_222994_()
                    .m_278166_(PushReaction.DESTROY)));
    public static final RegistryObject<Block> UNLIT_LANTERN = Thermal68.BLOCKS.register("unlit_lantern",
            () -> new FireBlocks.UnlitLantern(BlockBehaviour.Properties.m_60926_(Blocks.f_50681_).m_60953_(state -> 0)
                    .m_278166_(PushReaction.DESTROY)));

    /**
     * Its light is forced to 0. This registry gives it no item of its own, so pick-block hands out
     * a vanilla item instead.
     */
    public static final RegistryObject<Block> DIM_GLOWSTONE = Thermal68.BLOCKS.register("dim_glowstone",
            () -> new Block(BlockBehaviour.Properties.m_60926_(Blocks.f_50141_)
                    .m_60953_(state -> 0)) {
                @Override
                public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
                    return new ItemStack(Items.f_42054_);
                }
            });

    public static final RegistryObject<Block> BURNT_MACAW = Thermal68.BLOCKS.register("burnt_macaw_light",
            () -> new BurntMacawBlock(BlockBehaviour.Properties.m_284310_().m_60978_(0.5F).m_60955_()
                    .m_60918_(SoundType.f_56762_)
                    .m_278166_(PushReaction.DESTROY)));

    /**
     * BURNT_MACAW.get() runs only when the supplier runs during block entity registration, after
     * the block exists.
     */
    public static final RegistryObject<BlockEntityType<BurntMacawBlock.BE>> BURNT_MACAW_BE =
            Thermal68.BLOCK_ENTITIES.register("burnt_macaw_light",
                    () -> BlockEntityType.Builder.m_155273_(BurntMacawBlock.BE::new, BURNT_MACAW.get()).m_58966_(null));

    /**
     * One item places either burnt torch form, depending on the face clicked.
     */
    public static final RegistryObject<Item> BURNT_TORCH_ITEM = Thermal68.ITEMS.register("burnt_torch",
            () -> new StandingAndWallBlockItem(BURNT_TORCH.get(), BURNT_WALL_TORCH.get(),
                    new Item.Properties(), Direction.DOWN));

    public static final RegistryObject<Item> UNLIT_LANTERN_ITEM = Thermal68.ITEMS.register("unlit_lantern",
            () -> new BlockItem(UNLIT_LANTERN.get(), new Item.Properties()));

    public static final RegistryObject<Item> LIGHTER = Thermal68.ITEMS.register("lighter",
            () -> new LighterItem(new Item.Properties().m_41487_(1)));

    /**
     * The durability of 24 caps the attempts. Each spin that finishes on the server within reach
     * of its target costs one, whether or not it catches.
     */
    public static final RegistryObject<Item> FIRE_STARTER = Thermal68.ITEMS.register("fire_starter",
            () -> new FireStarterItem(new Item.Properties().m_41503_(24)));
}
