/*
 * Declares the woods, gate sizes and style names, and the static block queues every block and item
 * for deferred registration. For each wood it queues five plank fences with items, one gate part
 * block, and one gate block with a tooltip item per size. The two block entity types are built
 * from suppliers that read the GATES and PARTS lists, so they only work once those blocks exist.
 * register attaches the three registers to an event bus, and part finds a wood's part block by
 * registry path.
 */
package com.lk.infected68.gates;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/**
 * Registers the gates, gate parts and plank fences for every wood type:
 * 11 wood types x 8 sizes = 88 gate blocks.
 */
public final class Gates {

    /**
     * This order sets the order of every list below: 11 woods give 11 parts, 88 gates and 55 fence
     * items.
     */
    public static final String[] WOODS = {
            "oak", "spruce", "birch", "jungle", "acacia", "dark_oak",
            "mangrove", "cherry", "bamboo", "crimson", "warped"
    };

    /** {width, height} in blocks. */
    public static final int[][] SIZES = {
            {2, 2}, {3, 2}, {4, 2}, {3, 3}, {4, 3}, {5, 3}, {6, 3}, {6, 4}
    };

    /** Leaf styles: 0 picket, 1 farm, 2 boarded, 3 framed, 4 studded. */
    public static final String[] STYLES = {"Picket", "Farm", "Boarded", "Framed", "Studded"};

    /**
     * All three registers use the infected68 namespace, so every id below becomes infected68:<id>.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, "infected68");
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, "infected68");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "infected68");

    /**
     * These lists are filled during class initialisation. GATES and GATE_ITEMS grow in step, one
     * entry per wood and size, so the same index in both refers to the same gate.
     */
    public static final List<RegistryObject<Block>> GATES = new ArrayList<>();
    public static final List<RegistryObject<Block>> PARTS = new ArrayList<>();
    public static final List<RegistryObject<Item>> GATE_ITEMS = new ArrayList<>();
    /** Plank fence items: the plain fence plus one per design, for every wood, in registration order. */
    public static final List<RegistryObject<Item>> FENCE_ITEMS = new ArrayList<>();

    public static final String[] FENCE_DESIGNS = {"picket", "ranch", "lattice", "board"};

    private Gates() {}

    /**
     * Copies behaviour from a base block chosen by wood, with crimson and warped each getting
     * their own base and all other woods sharing one. The same further settings are then applied
     * to every wood.
     */
    private static BlockBehaviour.Properties props(String wood) {
        var base = wood.equals("crimson") ? Blocks.f_50655_
                 : wood.equals("warped")  ? Blocks.f_50656_ : Blocks.f_50705_;
        return BlockBehaviour.Properties.m_60926_(base)
                .m_60913_(3.0f, 4.0f).m_60955_().m_60988_();
    }

    /** Default leaf style by gate size. */
    public static int defaultStyle(int w, int h) {
        // The checks run in order, so width is tested before height: 2x2 gives picket, 3x2 farm,
        // 4x3 boarded, 6x3 framed and 6x4 studded.
        if (w <= 2) return 0;   // single-width -> picket
        if (h <= 2) return 1;   // low -> farm gate
        if (h >= 4) return 4;   // tall -> studded
        return w <= 4 ? 2 : 3;  // narrower boarded, wider framed
    }

    static {
        // Each register call only queues a supplier, so the lambdas below, including those calling
        // fb.get() and b.get(), run later when the registry events fire.
        for (String wood : WOODS) {
            // Plank fences: plain + 4 designs, each with an item.
            for (String design : new String[]{null, "picket", "ranch", "lattice", "board"}) {
                final String dn = design;
                // For example, oak gives oak_plank_fence with null and oak_ranch_fence with
                // "ranch".
                String id = dn == null ? wood + "_plank_fence" : wood + "_" + dn + "_fence";
                var fb = BLOCKS.register(id, () -> new PlankFenceBlock(BlockBehaviour.Properties.m_60926_(
                        wood.equals("crimson") ? Blocks.f_50661_ : wood.equals("warped") ? Blocks.f_50662_ : Blocks.f_50132_)));
                // The item supplier calls fb.get(), so it relies on blocks being registered before
                // items.
                FENCE_ITEMS.add(ITEMS.register(id, () -> new BlockItem(fb.get(), new Item.Properties())));
            }

            // One part block per wood, queued before that wood's sizes; part() later finds it by
            // this id.
            PARTS.add(BLOCKS.register(wood + "_gate_part", () -> new GatePartBlock(props(wood))));
            for (int[] sz : SIZES) {
                // For example, spruce with {6, 3} gives spruce_gate_6x3, and the block receives 6
                // and 3 as its width and height.
                String id = wood + "_gate_" + sz[0] + "x" + sz[1];
                RegistryObject<Block> b = BLOCKS.register(id, () -> new GateBlock(wood, sz[0], sz[1], props(wood)));
                GATES.add(b);
                // An anonymous BlockItem subclass adds one grey, translated tooltip line to every
                // gate item.
                GATE_ITEMS.add(ITEMS.register(id, () -> new BlockItem(b.get(), new Item.Properties()) {
                    @Override
                    public void m_7373_(ItemStack stack, @Nullable Level level,
                                        List<Component> tip,
                                        TooltipFlag flag) {
                        tip.add(Component
                                .m_237115_("tooltip.infected68.gate")
                                .m_130940_(ChatFormatting.GRAY));
                    }
                }));
            }
        }
    }

    /**
     * The supplier calls get on every entry of GATES, so it has to run after all gate blocks are
     * registered.
     */
    public static final RegistryObject<BlockEntityType<GateBlockEntity>> GATE_BE =
            BLOCK_ENTITIES.register("gate", () -> BlockEntityType.Builder
                    .m_155273_(GateBlockEntity::new, GATES.stream().map(RegistryObject::get).toArray(Block[]::new))
                    .m_58966_(null));

    public static final RegistryObject<BlockEntityType<GatePartBlockEntity>> PART_BE =
            BLOCK_ENTITIES.register("gate_part", () -> BlockEntityType.Builder
                    .m_155273_(GatePartBlockEntity::new, PARTS.stream().map(RegistryObject::get).toArray(Block[]::new))
                    .m_58966_(null));

    /**
     * Calling this loads the class first, so the static block has queued every entry before the
     * registers are attached.
     */
    public static void register(IEventBus bus) {
        BLOCKS.register(bus);
        ITEMS.register(bus);
        BLOCK_ENTITIES.register(bus);
    }

    /** Part block for a gate's wood, or null if none is registered. */
    @Nullable
    public static Block part(String wood) {
        // Linear scan by registry path; for example wood "oak" matches oak_gate_part. A wood not
        // in WOODS returns null, and get needs registration to have finished.
        for (var p : PARTS) if (p.getId().m_135815_().equals(wood + "_gate_part")) return p.get();
        return null;
    }
}
