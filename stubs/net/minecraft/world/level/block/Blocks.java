// Stand-in for Minecraft's Blocks: the vanilla blocks the project names, registered under their ids.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.Fluids;

/**
 * Unlike vanilla Minecraft, most entries here are a plain Block built from default properties. So
 * cactus, sugar cane, anvil, bell, cauldron and the carpets lack the dedicated block classes,
 * block states and hardness that vanilla gives them. The doors are also built with null where
 * vanilla passes the door's block set type.
 */
public class Blocks {
    /** AIR */
    public static final Block f_50016_ = register("air", new Block(BlockBehaviour.Properties.m_284310_().m_60910_()));
    /** STONE */
    public static final Block f_50069_ = register("stone", new Block(BlockBehaviour.Properties.m_284310_().m_60913_(1.5F, 6.0F)));
    /** ANDESITE */
    public static final Block f_50334_ = register("andesite", new Block(BlockBehaviour.Properties.m_284310_()));
    /** POLISHED_ANDESITE */
    public static final Block f_50387_ = register("polished_andesite", new Block(BlockBehaviour.Properties.m_284310_()));
    /** GRASS_BLOCK */
    public static final Block f_50440_ = register("grass_block", new GrassBlock(BlockBehaviour.Properties.m_284310_()));
    /** DIRT */
    public static final Block f_50493_ = register("dirt", new Block(BlockBehaviour.Properties.m_284310_()));
    /** COARSE_DIRT */
    public static final Block f_50546_ = register("coarse_dirt", new Block(BlockBehaviour.Properties.m_284310_()));
    /** PODZOL */
    public static final Block f_50599_ = register("podzol", new Block(BlockBehaviour.Properties.m_284310_()));
    /** COBBLESTONE */
    public static final Block f_50652_ = register("cobblestone", new Block(BlockBehaviour.Properties.m_284310_()));
    /** OAK_PLANKS */
    public static final Block f_50705_ = register("oak_planks", new Block(BlockBehaviour.Properties.m_284310_()));
    /** SPRUCE_PLANKS */
    public static final Block f_50741_ = register("spruce_planks", new Block(BlockBehaviour.Properties.m_284310_()));
    /** BIRCH_PLANKS */
    public static final Block f_50742_ = register("birch_planks", new Block(BlockBehaviour.Properties.m_284310_()));
    /** ACACIA_PLANKS */
    public static final Block f_50744_ = register("acacia_planks", new Block(BlockBehaviour.Properties.m_284310_()));
    /** DARK_OAK_PLANKS */
    public static final Block f_50745_ = register("dark_oak_planks", new Block(BlockBehaviour.Properties.m_284310_()));
    /** BEDROCK */
    public static final Block f_50752_ = register("bedrock", new Block(BlockBehaviour.Properties.m_284310_().m_60913_(-1.0F, 3600000.0F)));
    /** WATER */
    public static final Block f_49990_ = register("water", new LiquidBlock(Fluids.f_76193_, BlockBehaviour.Properties.m_284310_()));
    /** LAVA */
    public static final Block f_49991_ = register("lava", new LiquidBlock(Fluids.LAVA, BlockBehaviour.Properties.m_284310_()));
    /** SAND */
    public static final Block f_49992_ = register("sand", new SandBlock(0xDBD3A0, BlockBehaviour.Properties.m_284310_()));
    /** GRAVEL */
    public static final Block f_49994_ = register("gravel", new Block(BlockBehaviour.Properties.m_284310_()));
    /** OAK_LOG */
    public static final Block f_49999_ = register("oak_log", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_()));
    /** SPRUCE_LOG */
    public static final Block f_50000_ = register("spruce_log", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_()));
    /** ACACIA_LOG */
    public static final Block f_50003_ = register("acacia_log", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_()));
    /** DARK_OAK_LOG */
    public static final Block f_50004_ = register("dark_oak_log", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_()));
    /** STRIPPED_SPRUCE_LOG */
    public static final Block f_50005_ = register("stripped_spruce_log", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_()));
    /** STRIPPED_BIRCH_LOG */
    public static final Block f_50006_ = register("stripped_birch_log", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_()));
    /** LIGHT_BLUE_BED */
    public static final Block f_50017_ = register("light_blue_bed", new BedBlock(BlockBehaviour.Properties.m_284310_()));
    /** YELLOW_BED */
    public static final Block f_50018_ = register("yellow_bed", new BedBlock(BlockBehaviour.Properties.m_284310_()));
    /** PINK_BED */
    public static final Block f_50020_ = register("pink_bed", new BedBlock(BlockBehaviour.Properties.m_284310_()));
    /** GRAY_BED */
    public static final Block f_50021_ = register("gray_bed", new BedBlock(BlockBehaviour.Properties.m_284310_()));
    /** BLUE_BED */
    public static final Block f_50025_ = register("blue_bed", new BedBlock(BlockBehaviour.Properties.m_284310_()));
    /** BROWN_BED */
    public static final Block f_50026_ = register("brown_bed", new BedBlock(BlockBehaviour.Properties.m_284310_()));
    /** GREEN_BED */
    public static final Block f_50027_ = register("green_bed", new BedBlock(BlockBehaviour.Properties.m_284310_()));
    /** RED_BED */
    public static final Block f_50028_ = register("red_bed", new BedBlock(BlockBehaviour.Properties.m_284310_()));
    /** WHITE_BED */
    public static final Block f_50066_ = register("white_bed", new BedBlock(BlockBehaviour.Properties.m_284310_()));
    /** COBWEB */
    public static final Block f_50033_ = register("cobweb", new Block(BlockBehaviour.Properties.m_284310_()));
    /** GRASS */
    public static final Block f_50034_ = register("grass", new BushBlock(BlockBehaviour.Properties.m_284310_()));
    /** FERN */
    public static final Block f_50035_ = register("fern", new BushBlock(BlockBehaviour.Properties.m_284310_()));
    /** WHITE_WOOL */
    public static final Block f_50041_ = register("white_wool", new Block(BlockBehaviour.Properties.m_284310_()));
    /** ORANGE_WOOL */
    public static final Block f_50042_ = register("orange_wool", new Block(BlockBehaviour.Properties.m_284310_()));
    /** YELLOW_WOOL */
    public static final Block f_50098_ = register("yellow_wool", new Block(BlockBehaviour.Properties.m_284310_()));
    /** PURPLE_WOOL */
    public static final Block f_50104_ = register("purple_wool", new Block(BlockBehaviour.Properties.m_284310_()));
    /** BLUE_WOOL */
    public static final Block f_50105_ = register("blue_wool", new Block(BlockBehaviour.Properties.m_284310_()));
    /** GREEN_WOOL */
    public static final Block f_50107_ = register("green_wool", new Block(BlockBehaviour.Properties.m_284310_()));
    /** RED_WOOL */
    public static final Block f_50108_ = register("red_wool", new Block(BlockBehaviour.Properties.m_284310_()));
    /** GLASS */
    public static final Block f_50058_ = register("glass", new AbstractGlassBlock(BlockBehaviour.Properties.m_284310_()) {});
    /** SANDSTONE */
    public static final Block f_50062_ = register("sandstone", new Block(BlockBehaviour.Properties.m_284310_()));
    /** CUT_SANDSTONE */
    public static final Block f_50064_ = register("cut_sandstone", new Block(BlockBehaviour.Properties.m_284310_()));
    /** GOLD_BLOCK */
    public static final Block f_50074_ = register("gold_block", new Block(BlockBehaviour.Properties.m_284310_()));
    /** IRON_BLOCK */
    public static final Block f_50075_ = register("iron_block", new Block(BlockBehaviour.Properties.m_284310_()));
    /** BRICKS */
    public static final Block f_50076_ = register("bricks", new Block(BlockBehaviour.Properties.m_284310_()));
    /** BOOKSHELF */
    public static final Block f_50078_ = register("bookshelf", new Block(BlockBehaviour.Properties.m_284310_()));
    /** MOSSY_COBBLESTONE */
    public static final Block f_50079_ = register("mossy_cobblestone", new Block(BlockBehaviour.Properties.m_284310_()));
    /** TORCH */
    public static final Block f_50081_ = register("torch", new TorchBlock(BlockBehaviour.Properties.m_284310_(), ParticleTypes.f_123744_));
    /** WALL_TORCH */
    public static final Block f_50082_ = register("wall_torch", new WallTorchBlock(BlockBehaviour.Properties.m_284310_(), ParticleTypes.f_123744_));
    /** FIRE */
    public static final Block f_50083_ = register("fire", new FireBlock(BlockBehaviour.Properties.m_284310_()));
    /** OAK_STAIRS */
    public static final Block f_50086_ = register("oak_stairs", new StairBlock(BlockBehaviour.Properties.m_284310_()));
    /** CHEST */
    public static final Block f_50087_ = register("chest", new ChestBlock(BlockBehaviour.Properties.m_284310_()));
    /** CRAFTING_TABLE */
    public static final Block f_50091_ = register("crafting_table", new Block(BlockBehaviour.Properties.m_284310_()));
    /** WHEAT */
    public static final Block f_50092_ = register("wheat", new CropBlock(BlockBehaviour.Properties.m_284310_()));
    /** FARMLAND */
    public static final Block f_50093_ = register("farmland", new FarmBlock(BlockBehaviour.Properties.m_284310_()));
    /** FURNACE */
    public static final Block f_50094_ = register("furnace", new AbstractFurnaceBlock(BlockBehaviour.Properties.m_284310_()) {
        // This override gives null for every position and state, so a furnace here never has a
        // block entity. In vanilla Minecraft the furnace creates a furnace block entity that holds
        // its items and smelting progress.
        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) { return null; }
    });
    /** SNOW */
    public static final Block f_50125_ = register("snow", new SnowLayerBlock(BlockBehaviour.Properties.m_284310_()));
    /** ICE */
    public static final Block f_50126_ = register("ice", new Block(BlockBehaviour.Properties.m_284310_()));
    /** SNOW_BLOCK */
    public static final Block f_50127_ = register("snow_block", new Block(BlockBehaviour.Properties.m_284310_()));
    /** CACTUS */
    public static final Block f_50128_ = register("cactus", new Block(BlockBehaviour.Properties.m_284310_()));
    /** CLAY */
    public static final Block f_50129_ = register("clay", new Block(BlockBehaviour.Properties.m_284310_()));
    /** SUGAR_CANE */
    public static final Block f_50130_ = register("sugar_cane", new Block(BlockBehaviour.Properties.m_284310_()));
    /** OAK_FENCE */
    public static final Block f_50132_ = register("oak_fence", new FenceBlock(BlockBehaviour.Properties.m_284310_()));
    /** PUMPKIN */
    public static final Block f_50133_ = register("pumpkin", new Block(BlockBehaviour.Properties.m_284310_()));
    /** SOUL_SAND */
    public static final Block f_50135_ = register("soul_sand", new Block(BlockBehaviour.Properties.m_284310_()));
    /** SOUL_SOIL */
    public static final Block f_50136_ = register("soul_soil", new Block(BlockBehaviour.Properties.m_284310_()));
    /** GLOWSTONE */
    public static final Block f_50141_ = register("glowstone", new Block(BlockBehaviour.Properties.m_284310_()));
    /** OAK_DOOR */
    public static final Block f_50154_ = register("oak_door", new DoorBlock(BlockBehaviour.Properties.m_284310_(), null));
    /** LADDER */
    public static final Block f_50155_ = register("ladder", new LadderBlock(BlockBehaviour.Properties.m_284310_()));
    /** STONE_PRESSURE_PLATE */
    public static final Block f_50164_ = register("stone_pressure_plate", new Block(BlockBehaviour.Properties.m_284310_()));
    /** BROWN_MUSHROOM_BLOCK */
    public static final Block f_50180_ = register("brown_mushroom_block", new Block(BlockBehaviour.Properties.m_284310_()));
    /** RED_MUSHROOM_BLOCK */
    public static final Block f_50181_ = register("red_mushroom_block", new Block(BlockBehaviour.Properties.m_284310_()));
    /** MUSHROOM_STEM */
    public static final Block f_50182_ = register("mushroom_stem", new Block(BlockBehaviour.Properties.m_284310_()));
    /** IRON_BARS */
    public static final Block f_50183_ = register("iron_bars", new IronBarsBlock(BlockBehaviour.Properties.m_284310_()));
    /** CHAIN */
    public static final Block f_50184_ = register("chain", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_()));
    /** GLASS_PANE */
    public static final Block f_50185_ = register("glass_pane", new IronBarsBlock(BlockBehaviour.Properties.m_284310_()));
    /** MELON */
    public static final Block f_50186_ = register("melon", new Block(BlockBehaviour.Properties.m_284310_()));
    /** VINE */
    public static final Block f_50191_ = register("vine", new VineBlock(BlockBehaviour.Properties.m_284310_()));
    /** OAK_FENCE_GATE */
    public static final Block f_50192_ = register("oak_fence_gate", new FenceGateBlock(BlockBehaviour.Properties.m_284310_()));
    /** MYCELIUM */
    public static final Block f_50195_ = register("mycelium", new Block(BlockBehaviour.Properties.m_284310_()));
    /** STONE_BRICKS */
    public static final Block f_50222_ = register("stone_bricks", new Block(BlockBehaviour.Properties.m_284310_()));
    /** MOSSY_STONE_BRICKS */
    public static final Block f_50223_ = register("mossy_stone_bricks", new Block(BlockBehaviour.Properties.m_284310_()));
    /** POTTED_OAK_SAPLING */
    public static final Block f_50231_ = register("potted_oak_sapling", new Block(BlockBehaviour.Properties.m_284310_()));
    /** POTTED_SPRUCE_SAPLING */
    public static final Block f_50232_ = register("potted_spruce_sapling", new Block(BlockBehaviour.Properties.m_284310_()));
    /** POTTED_BIRCH_SAPLING */
    public static final Block f_50233_ = register("potted_birch_sapling", new Block(BlockBehaviour.Properties.m_284310_()));
    /** POTTED_FERN */
    public static final Block f_50237_ = register("potted_fern", new Block(BlockBehaviour.Properties.m_284310_()));
    /** POTTED_POPPY */
    public static final Block f_50241_ = register("potted_poppy", new Block(BlockBehaviour.Properties.m_284310_()));
    /** POTTED_BLUE_ORCHID */
    public static final Block f_50242_ = register("potted_blue_orchid", new Block(BlockBehaviour.Properties.m_284310_()));
    /** CARROTS */
    public static final Block f_50249_ = register("carrots", new CropBlock(BlockBehaviour.Properties.m_284310_()));
    /** POTATOES */
    public static final Block f_50250_ = register("potatoes", new CropBlock(BlockBehaviour.Properties.m_284310_()));
    /** BREWING_STAND */
    public static final Block f_50255_ = register("brewing_stand", new Block(BlockBehaviour.Properties.m_284310_()));
    /** CAULDRON */
    public static final Block f_50256_ = register("cauldron", new Block(BlockBehaviour.Properties.m_284310_()));
    /** SPRUCE_STAIRS */
    public static final Block f_50269_ = register("spruce_stairs", new StairBlock(BlockBehaviour.Properties.m_284310_()));
    /** COBBLESTONE_WALL */
    public static final Block f_50274_ = register("cobblestone_wall", new WallBlock(BlockBehaviour.Properties.m_284310_()));
    /** ANVIL */
    public static final Block f_50322_ = register("anvil", new Block(BlockBehaviour.Properties.m_284310_()));
    /** BONE_BLOCK */
    public static final Block f_50330_ = register("bone_block", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_()));
    /** HAY_BLOCK */
    public static final Block f_50335_ = register("hay_block", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_()));
    /** WHITE_CARPET */
    public static final Block f_50336_ = register("white_carpet", new Block(BlockBehaviour.Properties.m_284310_()));
    /** BLUE_CARPET */
    public static final Block f_50347_ = register("blue_carpet", new Block(BlockBehaviour.Properties.m_284310_()));
    /** RED_CARPET */
    public static final Block f_50350_ = register("red_carpet", new Block(BlockBehaviour.Properties.m_284310_()));
    /** TALL_GRASS */
    public static final Block f_50359_ = register("tall_grass", new BushBlock(BlockBehaviour.Properties.m_284310_()));
    /** LARGE_FERN */
    public static final Block f_50360_ = register("large_fern", new BushBlock(BlockBehaviour.Properties.m_284310_()));
    /** RED_TERRACOTTA */
    public static final Block f_50370_ = register("red_terracotta", new Block(BlockBehaviour.Properties.m_284310_()));
    /** ACACIA_STAIRS */
    public static final Block f_50372_ = register("acacia_stairs", new StairBlock(BlockBehaviour.Properties.m_284310_()));
    /** DARK_OAK_STAIRS */
    public static final Block f_50373_ = register("dark_oak_stairs", new StairBlock(BlockBehaviour.Properties.m_284310_()));
    /** BLUE_WALL_BANNER */
    public static final Block f_50389_ = register("blue_wall_banner", new WallBannerBlock(BlockBehaviour.Properties.m_284310_()));
    /** GREEN_WALL_BANNER */
    public static final Block f_50430_ = register("green_wall_banner", new WallBannerBlock(BlockBehaviour.Properties.m_284310_()));
    /** RED_WALL_BANNER */
    public static final Block f_50431_ = register("red_wall_banner", new WallBannerBlock(BlockBehaviour.Properties.m_284310_()));
    /** OAK_SLAB */
    public static final Block f_50398_ = register("oak_slab", new SlabBlock(BlockBehaviour.Properties.m_284310_()));
    /** SPRUCE_SLAB */
    public static final Block f_50399_ = register("spruce_slab", new SlabBlock(BlockBehaviour.Properties.m_284310_()));
    /** ACACIA_SLAB */
    public static final Block f_50402_ = register("acacia_slab", new SlabBlock(BlockBehaviour.Properties.m_284310_()));
    /** DARK_OAK_SLAB */
    public static final Block f_50403_ = register("dark_oak_slab", new SlabBlock(BlockBehaviour.Properties.m_284310_()));
    /** SMOOTH_STONE_SLAB */
    public static final Block f_50411_ = register("smooth_stone_slab", new SlabBlock(BlockBehaviour.Properties.m_284310_()));
    /** MAGMA_BLOCK */
    public static final Block f_50450_ = register("magma_block", new Block(BlockBehaviour.Properties.m_284310_()));
    /** TERRACOTTA */
    public static final Block f_50451_ = register("terracotta", new Block(BlockBehaviour.Properties.m_284310_()));
    /** EMERALD_BLOCK */
    public static final Block f_50453_ = register("emerald_block", new Block(BlockBehaviour.Properties.m_284310_()));
    /** SMOOTH_SANDSTONE */
    public static final Block f_50471_ = register("smooth_sandstone", new Block(BlockBehaviour.Properties.m_284310_()));
    /** SMOOTH_STONE */
    public static final Block f_50472_ = register("smooth_stone", new Block(BlockBehaviour.Properties.m_284310_()));
    /** SPRUCE_FENCE_GATE */
    public static final Block f_50474_ = register("spruce_fence_gate", new FenceGateBlock(BlockBehaviour.Properties.m_284310_()));
    /** BIRCH_FENCE_GATE */
    public static final Block f_50475_ = register("birch_fence_gate", new FenceGateBlock(BlockBehaviour.Properties.m_284310_()));
    /** ACACIA_FENCE_GATE */
    public static final Block f_50477_ = register("acacia_fence_gate", new FenceGateBlock(BlockBehaviour.Properties.m_284310_()));
    /** SPRUCE_FENCE */
    public static final Block f_50479_ = register("spruce_fence", new FenceBlock(BlockBehaviour.Properties.m_284310_()));
    /** BIRCH_FENCE */
    public static final Block f_50480_ = register("birch_fence", new FenceBlock(BlockBehaviour.Properties.m_284310_()));
    /** ACACIA_FENCE */
    public static final Block f_50482_ = register("acacia_fence", new FenceBlock(BlockBehaviour.Properties.m_284310_()));
    /** DARK_OAK_FENCE */
    public static final Block f_50483_ = register("dark_oak_fence", new FenceBlock(BlockBehaviour.Properties.m_284310_()));
    /** SPRUCE_DOOR */
    public static final Block f_50484_ = register("spruce_door", new DoorBlock(BlockBehaviour.Properties.m_284310_(), null));
    /** BIRCH_DOOR */
    public static final Block f_50485_ = register("birch_door", new DoorBlock(BlockBehaviour.Properties.m_284310_(), null));
    /** ACACIA_DOOR */
    public static final Block f_50487_ = register("acacia_door", new DoorBlock(BlockBehaviour.Properties.m_284310_(), null));
    /** DARK_OAK_DOOR */
    public static final Block f_50488_ = register("dark_oak_door", new DoorBlock(BlockBehaviour.Properties.m_284310_(), null));
    /** GRAY_TERRACOTTA */
    public static final Block f_50497_ = register("gray_terracotta", new Block(BlockBehaviour.Properties.m_284310_()));
    /** LIGHT_GRAY_TERRACOTTA */
    public static final Block f_50498_ = register("light_gray_terracotta", new Block(BlockBehaviour.Properties.m_284310_()));
    /** WHITE_TERRACOTTA */
    public static final Block f_50504_ = register("white_terracotta", new Block(BlockBehaviour.Properties.m_284310_()));
    /** BLACK_TERRACOTTA */
    public static final Block f_50505_ = register("black_terracotta", new Block(BlockBehaviour.Properties.m_284310_()));
    /** WHITE_CONCRETE */
    public static final Block f_50542_ = register("white_concrete", new Block(BlockBehaviour.Properties.m_284310_()));
    /** BAMBOO */
    public static final Block f_50571_ = register("bamboo", new Block(BlockBehaviour.Properties.m_284310_()));
    /** KELP */
    public static final Block f_50575_ = register("kelp", new Block(BlockBehaviour.Properties.m_284310_()));
    /** KELP_PLANT */
    public static final Block f_50576_ = register("kelp_plant", new Block(BlockBehaviour.Properties.m_284310_()));
    /** TURTLE_EGG */
    public static final Block f_50578_ = register("turtle_egg", new TurtleEggBlock(BlockBehaviour.Properties.m_284310_()));
    /** BRICK_SLAB */
    public static final Block f_50604_ = register("brick_slab", new SlabBlock(BlockBehaviour.Properties.m_284310_()));
    /** BARREL */
    public static final Block f_50618_ = register("barrel", new BarrelBlock(BlockBehaviour.Properties.m_284310_()));
    /** SMOKER */
    public static final Block f_50619_ = register("smoker", new AbstractFurnaceBlock(BlockBehaviour.Properties.m_284310_()) {
        // This returns null in this stub, so the smoker has no block entity. In vanilla Minecraft
        // the smoker creates its own furnace-type block entity.
        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) { return null; }
    });
    /** BLAST_FURNACE */
    public static final Block f_50620_ = register("blast_furnace", new AbstractFurnaceBlock(BlockBehaviour.Properties.m_284310_()) {
        // This returns null in this stub, so the blast furnace has no block entity. In vanilla
        // Minecraft the blast furnace creates its own furnace-type block entity.
        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) { return null; }
    });
    /** CARTOGRAPHY_TABLE */
    public static final Block f_50621_ = register("cartography_table", new Block(BlockBehaviour.Properties.m_284310_()));
    /** GRINDSTONE */
    public static final Block f_50623_ = register("grindstone", new FaceAttachedHorizontalDirectionalBlock(BlockBehaviour.Properties.m_284310_()) {
        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_53179_, f_54117_); }
    });
    /** LECTERN */
    public static final Block f_50624_ = register("lectern", new HorizontalDirectionalBlock(BlockBehaviour.Properties.m_284310_()) {
        // The lectern's state definition here gets only this one inherited property. Vanilla's
        // lectern also defines powered and has-book properties, so states of this stub cannot
        // carry those values.
        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_54117_); }
    });
    /** SMITHING_TABLE */
    public static final Block f_50625_ = register("smithing_table", new Block(BlockBehaviour.Properties.m_284310_()));
    /** SMOOTH_SANDSTONE_STAIRS */
    public static final Block f_50636_ = register("smooth_sandstone_stairs", new StairBlock(BlockBehaviour.Properties.m_284310_()));
    /** SMOOTH_SANDSTONE_SLAB */
    public static final Block f_50649_ = register("smooth_sandstone_slab", new SlabBlock(BlockBehaviour.Properties.m_284310_()));
    /** CRIMSON_PLANKS */
    public static final Block f_50655_ = register("crimson_planks", new Block(BlockBehaviour.Properties.m_284310_()));
    /** WARPED_PLANKS */
    public static final Block f_50656_ = register("warped_planks", new Block(BlockBehaviour.Properties.m_284310_()));
    /** CRIMSON_FENCE */
    public static final Block f_50661_ = register("crimson_fence", new FenceBlock(BlockBehaviour.Properties.m_284310_()));
    /** WARPED_FENCE */
    public static final Block f_50662_ = register("warped_fence", new FenceBlock(BlockBehaviour.Properties.m_284310_()));
    /** STONECUTTER */
    public static final Block f_50679_ = register("stonecutter", new Block(BlockBehaviour.Properties.m_284310_()));
    /** BELL */
    public static final Block f_50680_ = register("bell", new Block(BlockBehaviour.Properties.m_284310_()));
    /** LANTERN */
    public static final Block f_50681_ = register("lantern", new LanternBlock(BlockBehaviour.Properties.m_284310_()));
    /** SOUL_CAMPFIRE */
    public static final Block f_50684_ = register("soul_campfire", new CampfireBlock(BlockBehaviour.Properties.m_284310_()));
    /** SWEET_BERRY_BUSH */
    public static final Block f_50685_ = register("sweet_berry_bush", new SweetBerryBushBlock(BlockBehaviour.Properties.m_284310_()));
    /** LOOM */
    public static final Block f_50715_ = register("loom", new Block(BlockBehaviour.Properties.m_284310_()));
    /** ANCIENT_DEBRIS */
    public static final Block f_50722_ = register("ancient_debris", new Block(BlockBehaviour.Properties.m_284310_()));
    /** DEEPSLATE_GOLD_ORE */
    public static final Block f_152467_ = register("deepslate_gold_ore", new Block(BlockBehaviour.Properties.m_284310_()));
    /** DEEPSLATE_IRON_ORE */
    public static final Block f_152468_ = register("deepslate_iron_ore", new Block(BlockBehaviour.Properties.m_284310_()));
    /** DEEPSLATE_COAL_ORE */
    public static final Block f_152469_ = register("deepslate_coal_ore", new Block(BlockBehaviour.Properties.m_284310_()));
    /** DEEPSLATE_LAPIS_ORE */
    public static final Block f_152472_ = register("deepslate_lapis_ore", new Block(BlockBehaviour.Properties.m_284310_()));
    /** DEEPSLATE_REDSTONE_ORE */
    public static final Block f_152473_ = register("deepslate_redstone_ore", new Block(BlockBehaviour.Properties.m_284310_()));
    /** DEEPSLATE_DIAMOND_ORE */
    public static final Block f_152474_ = register("deepslate_diamond_ore", new Block(BlockBehaviour.Properties.m_284310_()));
    /** GLOW_LICHEN */
    public static final Block f_152475_ = register("glow_lichen", new Block(BlockBehaviour.Properties.m_284310_()));
    /** WATER_CAULDRON */
    public static final Block f_152476_ = register("water_cauldron", new LayeredCauldronBlock(BlockBehaviour.Properties.m_284310_()));
    /** LAVA_CAULDRON */
    public static final Block f_152477_ = register("lava_cauldron", new Block(BlockBehaviour.Properties.m_284310_()));
    /** DEEPSLATE_EMERALD_ORE */
    public static final Block f_152479_ = register("deepslate_emerald_ore", new Block(BlockBehaviour.Properties.m_284310_()));
    /** LIGHT */
    public static final Block f_152480_ = register("light", new LightBlock(BlockBehaviour.Properties.m_284310_()));
    /** DIRT_PATH */
    public static final Block f_152481_ = register("dirt_path", new Block(BlockBehaviour.Properties.m_284310_()));
    /** CANDLE */
    public static final Block f_152482_ = register("candle", new CandleBlock(BlockBehaviour.Properties.m_284310_()));
    /** COPPER_BLOCK */
    public static final Block f_152498_ = register("copper_block", new Block(BlockBehaviour.Properties.m_284310_()));
    /** DEEPSLATE_COPPER_ORE */
    public static final Block f_152506_ = register("deepslate_copper_ore", new Block(BlockBehaviour.Properties.m_284310_()));
    /** AZALEA */
    public static final Block f_152542_ = register("azalea", new BushBlock(BlockBehaviour.Properties.m_284310_()));
    /** FLOWERING_AZALEA */
    public static final Block f_152543_ = register("flowering_azalea", new BushBlock(BlockBehaviour.Properties.m_284310_()));
    /** MOSS_BLOCK */
    public static final Block f_152544_ = register("moss_block", new MossBlock(BlockBehaviour.Properties.m_284310_()));
    /** ROOTED_DIRT */
    public static final Block f_152549_ = register("rooted_dirt", new Block(BlockBehaviour.Properties.m_284310_()));
    /** DEEPSLATE */
    public static final Block f_152550_ = register("deepslate", new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_()));
    /** AMETHYST_BLOCK */
    public static final Block f_152555_ = register("amethyst_block", new Block(BlockBehaviour.Properties.m_284310_()));
    /** POTTED_AZALEA_BUSH */
    public static final Block f_152601_ = register("potted_azalea_bush", new Block(BlockBehaviour.Properties.m_284310_()));
    /** MUD_BRICKS */
    public static final Block f_220843_ = register("mud_bricks", new Block(BlockBehaviour.Properties.m_284310_()));
    /** PACKED_MUD */
    public static final Block f_220844_ = register("packed_mud", new Block(BlockBehaviour.Properties.m_284310_()));
    /** MUD */
    public static final Block f_220864_ = register("mud", new Block(BlockBehaviour.Properties.m_284310_()));
    /** DECORATED_POT */
    public static final Block f_271197_ = register("decorated_pot", new Block(BlockBehaviour.Properties.m_284310_()));

    private static Block register(String id, Block block) {
        return BuiltInRegistries.f_256975_.register(new ResourceLocation("minecraft", id), block);
    }
}
