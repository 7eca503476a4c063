package com.lk.nights68;

import com.mojang.serialization.Codec;

import java.util.IdentityHashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.level.levelgen.placement.PlacementModifier;
import net.minecraft.world.level.levelgen.placement.PlacementModifierType;
import net.minecraftforge.common.world.BiomeModifier;
import net.minecraftforge.common.world.ModifiableBiomeInfo;
import net.minecraftforge.common.world.ModifiableStructureInfo;
import net.minecraftforge.common.world.StructureModifier;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The ore rate, dungeon rate and "No Caves" world options, applied as Forge
 * biome and structure modifiers:
 *
 *  - Ores and dungeons: their features are removed at a rate of 0 or less,
 *    and repeated by the rate otherwise; dungeon structures are removed at
 *    a rate of 0 or less, and spaced out differently otherwise
 *  - No Caves: the carvers are cleared and the remaining caves are filled
 *    with stone in the raw generation step
 *  - Glow lichen is stripped from generation and from loaded chunks
 */
public final class WorldGenToggles {

	public static final DeferredRegister<Codec<? extends BiomeModifier>> SERIALIZERS =
			DeferredRegister.create(ForgeRegistries.Keys.BIOME_MODIFIER_SERIALIZERS, "nights68");
	public static final DeferredRegister<Codec<? extends StructureModifier>> STRUCTURES =
			DeferredRegister.create(ForgeRegistries.Keys.STRUCTURE_MODIFIER_SERIALIZERS, "nights68");
	public static final DeferredRegister<PlacementModifierType<?>> PLACEMENTS =
			DeferredRegister.create(Registries.f_256843_, "nights68");
	public static final DeferredRegister<Feature<?>> FEATURES =
			DeferredRegister.create(ForgeRegistries.FEATURES, "nights68");

	public static final RegistryObject<PlacementModifierType<Times>> TIMES =
			PLACEMENTS.register("times", () -> () -> Times.CODEC);
	public static final RegistryObject<Feature<NoneFeatureConfiguration>> FILL_CAVES =
			FEATURES.register("fill_caves", () -> new FillCaves(NoneFeatureConfiguration.f_67815_));

	static {
		// The static block runs at class load, so these entries exist before register(bus) hands
		// the registers to the bus.
		SERIALIZERS.register("world_toggles", () -> Modifier.CODEC);
		STRUCTURES.register("no_dungeons", () -> NoDungeons.CODEC);
	}

	private WorldGenToggles() {}

	public static void register(IEventBus bus) {
		SERIALIZERS.register(bus);
		STRUCTURES.register(bus);
		PLACEMENTS.register(bus);
		FEATURES.register(bus);
		// The listeners go on the Forge bus; the deferred registers above go on the bus passed in.
		net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(WorldGenToggles::aboutToStart);
		net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener((net.minecraftforge.event.server.ServerStoppedEvent e) -> {
			synchronized (WRAPPED) { WRAPPED.clear(); fillCaves = null; } // new world, fresh wrappers
			// Drops queued jobs so they keep no level of the stopped server.
			LICHEN.clear();
		});
		net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(WorldGenToggles::chunkLoad);
		net.minecraftforge.common.MinecraftForge.EVENT_BUS.addListener(WorldGenToggles::tick);
	}

	// ---------------------------------------------------------------------
	// Classification by registry path
	// ---------------------------------------------------------------------

	// not ores, but they share words with the keyword list
	private static final java.util.Set<String> NOT_ORES = java.util.Set.of(
			"dirt", "gravel", "granite", "diorite", "andesite", "tuff", "clay",
			"infested", "magma", "soul", "blackstone", "sand", "calcite",
			"basalt", "netherrack", "ice", "snow", "water", "lava", "deepslate", "stone");

	/** Strict: one path word is "ore" or "ores" AND no path word is a
	 *  listed non-ore material. */
	static boolean isOre(String path) {
		// Whole words only, split on _ and /: "ore_iron" counts, "ore_dirt" is rejected by its
		// material, and "oreplus" never matches.
		String[] p = path.toLowerCase(java.util.Locale.ROOT).split("[_/]");
		boolean ore = false;
		for (String s : p) {
			if (s.equals("ore") || s.equals("ores")) ore = true;
			if (NOT_ORES.contains(s)) return false;
		}
		return ore;
	}

	static boolean isDungeon(String path) {
		path = path.toLowerCase(java.util.Locale.ROOT);
		// Matches a "monster_room" prefix, or "dungeon" anywhere in the path.
		return path.startsWith("monster_room") || path.contains("dungeon");
	}

	private static String path(net.minecraft.core.Holder<net.minecraft.world.level.levelgen.placement.PlacedFeature> h) {
		return h.m_203543_().map(k -> k.m_135782_().m_135815_()).orElse("");
	}

	// Wrapped versions, cached so the same original feature always maps to
	// the same wrapped holder.
	private static final IdentityHashMap<net.minecraft.core.Holder<net.minecraft.world.level.levelgen.placement.PlacedFeature>,
			net.minecraft.core.Holder<net.minecraft.world.level.levelgen.placement.PlacedFeature>> WRAPPED = new IdentityHashMap<>();

	private static net.minecraft.core.Holder<net.minecraft.world.level.levelgen.placement.PlacedFeature>
			wrap(net.minecraft.core.Holder<net.minecraft.world.level.levelgen.placement.PlacedFeature> original, float times) {
		synchronized (WRAPPED) {
			// The key is the original holder alone, so the rate baked in on the first call stays
			// for that feature until WRAPPED is cleared at server stop; a later call with another
			// rate gets the old wrapper back.
			return WRAPPED.computeIfAbsent(original, o -> {
				var pf = o.m_203334_();
				java.util.List<net.minecraft.world.level.levelgen.placement.PlacementModifier> mods = new java.util.ArrayList<>();
				// Times goes first, so each copy runs through the feature's own modifiers; a rate
				// of 2 on a feature placed 20 times per chunk gives about 40 attempts.
				mods.add(new Times(times));
				mods.addAll(pf.f_191776_());
				return net.minecraft.core.Holder.m_205709_(
						new net.minecraft.world.level.levelgen.placement.PlacedFeature(pf.f_191775_(), mods));
			});
		}
	}

	private static net.minecraft.core.Holder<net.minecraft.world.level.levelgen.placement.PlacedFeature> fillCaves;
	private static net.minecraft.core.Holder<net.minecraft.world.level.levelgen.placement.PlacedFeature> fillCaves() {
		synchronized (WRAPPED) {
			// Built lazily under the WRAPPED lock, so every biome gets the same holder. It is
			// reset at server stop, together with the wrappers.
			if (fillCaves == null) fillCaves = net.minecraft.core.Holder.m_205709_(new net.minecraft.world.level.levelgen.placement.PlacedFeature(
					net.minecraft.core.Holder.m_205709_(new net.minecraft.world.level.levelgen.feature.ConfiguredFeature<>(
							FILL_CAVES.get(), NoneFeatureConfiguration.f_67816_)),
					java.util.List.of()));
			return fillCaves;
		}
	}

	// ---------------------------------------------------------------------
	// Biome modifier: No Caves carving + ore and dungeon rates
	// ---------------------------------------------------------------------

	public record Modifier() implements BiomeModifier {
		public static final Codec<Modifier> CODEC =
				Codec.unit(Modifier::new);

		@Override
		public void modify(net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> biome,
		                   Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
			var g = builder.getGenerationSettings();
			// glow lichen features are stripped in every world, before any
			// settings are looked at
			if (phase == Phase.REMOVE) {
				for (var step : net.minecraft.world.level.levelgen.GenerationStep.Decoration.values()) {
					g.getFeatures(step).removeIf(h -> path(h).contains("glow_lichen"));
				}
			}

			var w = WorldSettings.resolve(
					net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer());
			// Without settings, lichen removal is the only change.
			if (w == null) return;

			if (phase == Phase.REMOVE) {
				// an ore rate of 0 or less removes the ore features outright
				if (w.oreRate <= 0f) {
					// Ore removal only looks at these two steps. Dungeon removal looks at every
					// step.
					g.getFeatures(net.minecraft.world.level.levelgen.GenerationStep.Decoration.UNDERGROUND_ORES)
							.removeIf(h -> isOre(path(h)));
					g.getFeatures(net.minecraft.world.level.levelgen.GenerationStep.Decoration.UNDERGROUND_DECORATION)
							.removeIf(h -> isOre(path(h)));
				}
				// a dungeon rate of 0 or less removes the dungeon features
				// outright; positive rates are handled in the MODIFY phase
				if (w.dungeonRate <= 0f) {
					for (var step : net.minecraft.world.level.levelgen.GenerationStep.Decoration.values()) {
						g.getFeatures(step).removeIf(h -> isDungeon(path(h)));
					}
				}
				if (w.noCaves) {
					for (var step : net.minecraft.world.level.levelgen.GenerationStep.Carving.values()) {
						g.getCarvers(step).clear();
					}
				}
			} else if (phase == Phase.MODIFY) {
				// Rate 1 leaves features unwrapped. Rates of 0 or less were already removed in
				// REMOVE.
				if (w.oreRate > 0f && w.oreRate != 1f) {
					for (var step : java.util.List.of(
							net.minecraft.world.level.levelgen.GenerationStep.Decoration.UNDERGROUND_ORES,
							net.minecraft.world.level.levelgen.GenerationStep.Decoration.UNDERGROUND_DECORATION)) {
						g.getFeatures(step).replaceAll(h -> isOre(path(h)) ? wrap(h, w.oreRate) : h);
					}
				}
				if (w.dungeonRate > 0f && w.dungeonRate != 1f) {
					for (var step : net.minecraft.world.level.levelgen.GenerationStep.Decoration.values()) {
						g.getFeatures(step).replaceAll(h -> isDungeon(path(h)) ? wrap(h, w.dungeonRate) : h);
					}
				}
			} else if (phase == Phase.ADD && w.noCaves) {
				// fill the caves in the earliest decoration step
				g.getFeatures(net.minecraft.world.level.levelgen.GenerationStep.Decoration.RAW_GENERATION)
						.add(fillCaves());
			}
		}

		@Override
		public Codec<? extends BiomeModifier> codec() { return CODEC; }
	}

	/** Repeats the incoming position floor(times) times, plus once more with
	 * a chance equal to the fractional part of times. */
	public static final class Times extends PlacementModifier {
		public static final Codec<Times> CODEC = Codec.FLOAT.fieldOf("times")
				.xmap(Times::new, t -> t.times).codec();
		final float times;

		public Times(float times) {
			this.times = times;
		}

		@Override
		public java.util.stream.Stream<BlockPos> m_213676_(net.minecraft.world.level.levelgen.placement.PlacementContext ctx,
		                                                   net.minecraft.util.RandomSource random, BlockPos pos) {
			int n = (int) times;
			// Example: times 2.5 gives 2, plus a third with a 50% chance, 2.5 on average; times
			// 0.3 gives 0, or 1 with a 30% chance.
			if (random.m_188501_() < times - n) n++;
			return java.util.stream.IntStream.range(0, n).mapToObj(i -> pos);
		}
		@Override
		public PlacementModifierType<?> m_183327_() { return TIMES.get(); }
	}

	/**
	 * Fills air and liquids below each column's ocean-floor height with
	 * stone, and with deepslate below Y 0.
	 */
	public static final class FillCaves extends Feature<NoneFeatureConfiguration> {
		FillCaves(Codec<NoneFeatureConfiguration> c) { super(c); }

		@Override
		public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> ctx) {
			var level = ctx.m_159774_();
			var at = ctx.m_159777_();
			var chunk = level.m_46865_(at);
			int floor = level.m_141937_() + 1; // leave the bottom layer alone
			// where the abyss generates, nothing below Y -149 is filled
			if (level instanceof net.minecraft.server.level.WorldGenRegion rg
					&& com.lk.thermal68.sea.abyss.AbyssGen.present(rg.m_6018_()))
				floor = Math.max(floor, -149);
			int cx = chunk.m_7697_().m_45604_(), cz = chunk.m_7697_().m_45605_();
			BlockState stone = net.minecraft.world.level.block.Blocks.f_50069_.m_49966_();
			BlockState deepslate = net.minecraft.world.level.block.Blocks.f_152550_.m_49966_();
			var pos = new net.minecraft.core.BlockPos.MutableBlockPos();
			// Covers the whole 16 by 16 chunk holding the origin, not just the origin column.
			for (int x = 0; x < 16; ++x) {
				for (int z = 0; z < 16; ++z) {
					// stop 8 blocks below the column's ocean-floor height
					int guard = chunk.m_5885_(net.minecraft.world.level.levelgen.Heightmap.Types.OCEAN_FLOOR_WG,
							cx + x, cz + z) - 8;
					// Nothing is filled when the guard is at or below the floor, as in shallow
					// columns.
					for (int y = floor; y < guard; ++y) {
						pos.m_122178_(cx + x, y, cz + z);
						BlockState st = chunk.m_8055_(pos);
						// && binds before ||: the first test is enough by itself, and the other
						// two must both hold.
						boolean trapped = st.m_60795_() || !st.m_60819_().m_76178_()
								&& st.m_60734_() instanceof net.minecraft.world.level.block.LiquidBlock;
						if (trapped) chunk.m_6978_(pos, y < 0 ? deepslate : stone, false);
					}
				}
			}
			return true;
		}
	}

	// ---------------------------------------------------------------------
	// Structure modifier: No Dungeons
	// ---------------------------------------------------------------------

	public record NoDungeons() implements StructureModifier {
		public static final Codec<NoDungeons> CODEC =
				Codec.unit(NoDungeons::new);

		@Override
		public void modify(net.minecraft.core.Holder<net.minecraft.world.level.levelgen.structure.Structure> structure,
		                   Phase phase, ModifiableStructureInfo.StructureInfo.Builder builder) {
			if (phase != Phase.REMOVE) return;
			var w = WorldSettings.resolve(
					net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer());
			// Only rates of 0 or less remove structures here.
			if (w == null || w.dungeonRate > 0f) return;
			boolean dungeon = structure.m_203543_()
					.map(k -> k.m_135782_().m_135815_().toLowerCase(java.util.Locale.ROOT).contains("dungeon"))
					.orElse(false);
			if (dungeon) {
				// With an empty biome set the structure has nowhere to start. Positive rates are
				// handled in aboutToStart instead.
				builder.getStructureSettings().setBiomes(HolderSet.m_205809_());
			}
		}

		@Override
		public Codec<? extends StructureModifier> codec() { return CODEC; }
	}

	/** Before the server starts: for dungeon rates other than 0 and 1,
	 * rescales spacing and separation of the random-spread placements of
	 * structure sets that contain a dungeon structure. */
	private static void aboutToStart(net.minecraftforge.event.server.ServerAboutToStartEvent e) {
		var server = e.getServer();
		var w = WorldSettings.resolve(server);
		if (w == null || w.dungeonRate <= 0f || w.dungeonRate == 1f) return;
		try {
			var sets = server.m_206579_()
					.m_175515_(net.minecraft.core.registries.Registries.f_256998_);
			java.lang.reflect.Field spacing = null, separation = null;
			// Takes the first two non-static int fields in declaration order as spacing and
			// separation, so this depends on the field order in that class.
			for (var f : net.minecraft.world.level.levelgen.structure.placement
					.RandomSpreadStructurePlacement.class.getDeclaredFields()) {
				if (f.getType() == int.class && !java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
					f.setAccessible(true);
					if (spacing == null) spacing = f;
					else if (separation == null) separation = f;
				}
			}
			if (spacing == null || separation == null) return; // fewer than two instance int fields
			// scaling the spacing by 1/sqrt(rate) scales the number of
			// structures per area by about the rate
			double k = 1.0 / Math.sqrt(w.dungeonRate);
			for (var set : sets) {
				boolean dungeon = false;
				for (var en : set.f_210003_()) {
					if (en.f_210026_().m_203543_()
							.map(key -> key.m_135782_().m_135815_().contains("dungeon")).orElse(false))
						dungeon = true;
				}
				if (!dungeon) continue;
				var placement = set.f_210004_();
				if (!(placement instanceof
						net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement rp))
					continue; // other placement kinds are left alone
				int sp = spacing.getInt(rp), se = separation.getInt(rp);
				// Example: rate 4 gives k 0.5, so spacing 32 and separation 8 become 16 and 4.
				// Rate 100 gives k 0.1, so spacing becomes 3 and separation 1. Spacing never goes
				// below 2.
				int nsp = Math.max(2, (int) Math.round(sp * k));
				// Separation is kept between 0 and spacing minus 1.
				int nse = Math.max(0, Math.min(nsp - 1, (int) Math.round(se * k)));
				spacing.setInt(rp, nsp);
				separation.setInt(rp, nse);
				Nights68.LOGGER.info("68 Nights: dungeons x{}: spacing {} -> {}",
						w.dungeonRate, sp, nsp);
			}
		} catch (Throwable t) {
			Nights68.LOGGER.warn("68 Nights: couldn't change how often dungeon structures generate ({})", t.toString());
		}
	}

	// ---------------------------------------------------------------------
	// Glow lichen: removed from loaded chunks, a limited number per tick
	// ---------------------------------------------------------------------

	private static final Queue<Object[]> LICHEN = new ConcurrentLinkedQueue<>();

	private static void chunkLoad(net.minecraftforge.event.level.ChunkEvent.Load e) {
		if (!(e.getLevel() instanceof ServerLevel level) || !(e.getChunk() instanceof net.minecraft.world.level.chunk.LevelChunk chunk)) return;
		for (int i = 0; i < chunk.m_7103_().length; i++) {
			var sec = chunk.m_7103_()[i];
			// Sections are scanned block by block only when the whole-section check finds lichen.
			if (sec == null || sec.m_188008_() || !sec.m_63019_().m_63109_(s -> s.m_60713_(net.minecraft.world.level.block.Blocks.f_152475_))) continue;
			// Shifting by 4 multiplies by 16, the height of a section.
			int baseY = chunk.m_151568_(i) << 4;
			for (int y = 0; y < 16; ++y) for (int z = 0; z < 16; ++z) for (int x = 0; x < 16; ++x) {
				if (sec.m_62982_(x, y, z).m_60713_(net.minecraft.world.level.block.Blocks.f_152475_)) {
					LICHEN.add(new Object[]{level, new net.minecraft.core.BlockPos(
							chunk.m_7697_().m_45604_() + x, baseY + y, chunk.m_7697_().m_45605_() + z)});
				}
			}
		}
	}

	private static void tick(net.minecraftforge.event.TickEvent.ServerTickEvent e) {
		// Runs once per tick, at the END phase only.
		if (e.phase != net.minecraftforge.event.TickEvent.Phase.END || LICHEN.isEmpty()) return;
		int budget = 4000;
		// At most 4000 jobs per tick, so 10000 queued positions take three ticks. Skipped jobs use
		// up budget too and are not queued again.
		while (budget-- > 0 && !LICHEN.isEmpty()) {
			Object[] job = LICHEN.poll();
			var level = (ServerLevel) job[0];
			var pos = (net.minecraft.core.BlockPos) job[1];
			// Jobs whose position fails this check are dropped.
			if (!level.m_46749_(pos)) continue;
			var st = level.m_8055_(pos);
			// The block may have changed since the chunk loaded. Anything other than lichen is
			// left alone.
			if (!st.m_60713_(net.minecraft.world.level.block.Blocks.f_152475_)) continue;
			// waterlogged lichen leaves water behind, dry lichen leaves air
			boolean waterlogged = st.m_61138_(net.minecraft.world.level.block.state
					.properties.BlockStateProperties.f_61362_)
					&& st.m_61143_(net.minecraft.world.level.block.state.properties.BlockStateProperties.f_61362_);
			level.m_7731_(pos, waterlogged ? net.minecraft.world.level.block.Blocks.f_49990_.m_49966_()
					: net.minecraft.world.level.block.Blocks.f_50016_.m_49966_(), 2);
		}
	}
}
