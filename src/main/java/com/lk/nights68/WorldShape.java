package com.lk.nights68;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.CubicSpline;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.Aquifer;
import net.minecraft.world.level.levelgen.DensityFunction;
import net.minecraft.world.level.levelgen.DensityFunctions;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.NoiseRouter;
import net.minecraft.world.level.levelgen.NoiseSettings;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Edits the overworld dimension in place before the server starts: swaps its {@link DimensionType}
 * for one with a new height range, and rebuilds its noise settings with an adjusted noise min-Y.
 *
 * <p>Options:
 * <ul>
 *   <li><b>Deeper world</b> — lowers the overworld's bottom to {@link #DEEP_MIN_Y}.</li>
 *   <li><b>Abyss</b> — lowers the bottom to {@link DimensionType#MIN_Y}; the terrain noise still starts at
 *       {@link #DEEP_MIN_Y} at the deepest.</li>
 *   <li><b>Deeper oceans</b> — adds a dip over the continents value to the deep-ocean ramp.</li>
 *   <li><b>Taller sky</b> — adds height above the world top without touching the terrain.</li>
 * </ul>
 */
public final class WorldShape {
    private WorldShape() {}

    /** Bottom of the overworld (and its terrain noise) with the deeper world option. */
    public static final int DEEP_MIN_Y = -368;
    public static final int THIN_AIR_FROM = 320;

    /** Subscribes at HIGHEST priority so the swap lands before the levels are created. */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, WorldShape::aboutToStart);
    }

    private static void aboutToStart(ServerAboutToStartEvent e) {
        MinecraftServer s = e.getServer();
        WorldSettings w = WorldSettings.resolve(s);
        // Nothing to change when the settings can't be resolved or every option is off; the
        // overworld is then left exactly as registered.
        if (w == null || (!w.deepOceans && !w.deepWorld && !w.abyssWorld && w.skyAdd <= 0)) return;

        try {
            // Any failure is logged instead of stopping server start, but a height change already
            // swapped in by apply stays in place.
            apply(s, w);
        } catch (Throwable t) {
            Nights68.LOGGER.error("68 Nights: couldn't set the world's shape (deeper oceans/world, "
                    + "taller sky)", t);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void apply(MinecraftServer s, WorldSettings w) throws Exception {
        Registry<LevelStem> stems =
                s.m_206579_().m_175515_(Registries.f_256862_);
        LevelStem stem = stems.m_6246_(LevelStem.f_63971_);
        // A server without an overworld stem is left untouched.
        if (stem == null) return;

        // New overworld vertical range: the deeper world moves the bottom down, the taller sky
        // moves the top up (capped at the highest allowed y).
        DimensionType dt = stem.f_63975_().m_203334_();
        int top = dt.f_156652_() + dt.f_156653_();
        // Abyss wins over deeper world. The deeper option uses min, so it never raises a bottom
        // that is already lower: vanilla -64 becomes -368.
        int minY = w.abyssWorld ? DimensionType.f_156651_ : w.deepWorld ? Math.min(dt.f_156652_(), DEEP_MIN_Y) : dt.f_156652_();
        // A negative skyAdd adds nothing, and the top never passes MAX_Y + 1. For example, a top
        // of 320 with skyAdd 64 gives 384.
        int newTop = Math.min(DimensionType.f_156650_ + 1, top + Math.max(0, w.skyAdd));

        // Swap the new dimension type into the registered holder's value field.
        if (minY != dt.f_156652_() || newTop != top) {
            // The DimensionType constructor checks min-Y and height, including that both are
            // multiples of 16, so a skyAdd off that grid makes this throw. -368 to 320 gives a
            // height of 688.
            DimensionType nd = new DimensionType(
                    dt.f_63854_(), dt.f_223549_(), dt.f_63856_(), dt.f_63857_(),
                    dt.f_63858_(), dt.f_63859_(), dt.f_63862_(), dt.f_63863_(),
                    minY, newTop - minY,       /* both height and logical height are the new height */
                    newTop - minY,
                    dt.f_63867_(), dt.f_63868_(), dt.f_63869_(), dt.f_223550_());

            // Only a registry reference holder has a value field that can be rewritten; a direct
            // holder fails the whole apply.
            if (!(stem.f_63975_() instanceof Holder.Reference<DimensionType> ref)) {
                throw new IllegalStateException("overworld type isn't a registry entry");
            }
            // This relies on the value being the reference's only instance field declared as
            // Object.
            Field value = fieldOfType(Holder.Reference.class, Object.class);
            value.set(ref, nd);
            
            Nights68.LOGGER.info("68 Nights: overworld height y {} to {} (deeper world: {}, taller sky: +{})",
                    minY, newTop, w.deepWorld, w.skyAdd);
        }

        // Other generators get only the height change; there is no noise to rebuild.
        if (!(stem.f_63976_() instanceof NoiseBasedChunkGenerator gen)) return;

        NoiseGeneratorSettings old = gen.m_224341_().m_203334_();
        NoiseSettings on = old.f_64439_();

        // Direct (unregistered) settings that already reach below vanilla's bottom are left alone.
        if (!(gen.m_224341_() instanceof Holder.Reference) && on.f_158688_() < -64) return;

        // Noise settings with the new minimum and the original top.
        int noiseMin = !w.deepWorld && !w.abyssWorld ? on.f_158688_() : Math.min(on.f_158688_(), DEEP_MIN_Y);
        // The terrain keeps its original top, so taller sky never reshapes the land. For example,
        // noise -64 + 384 stays topped at 320; with noiseMin -368 the noise height becomes 688.
        int noiseTop = on.f_158688_() + on.f_64508_();
        NoiseSettings ns = NoiseSettings.m_224525_(noiseMin, noiseTop - noiseMin,
                on.f_64512_(), on.f_64513_());

        // Continents are read from the unmapped router, so the dip is driven by the original
        // value. The visitor matches ramps against the original noise bottom.
        NoiseRouter router = old.f_209353_()
                .m_224412_(visitor(w, on.f_158688_(), noiseMin, old.f_209353_().f_209385_()));

        // Every property but the noise shape and the router is kept.
        NoiseGeneratorSettings settings = new NoiseGeneratorSettings(ns, old.f_64440_(), old.f_64441_(), router,
                old.f_188871_(), old.f_224367_(), old.f_64444_(), old.f_64445_(),
                old.m_158566_(), old.f_209354_(), old.f_188872_());

        // Registered settings are replaced inside their holder, direct ones on the generator.
        Holder<NoiseGeneratorSettings> sh = gen.m_224341_();
        if (sh instanceof Holder.Reference<NoiseGeneratorSettings> nref) {
            fieldOfType(Holder.Reference.class, Object.class).set(nref, settings);
        } else {
            // This relies on the generator having exactly one Holder-typed instance field, its
            // settings.
            Field settingsField = fieldOfType(NoiseBasedChunkGenerator.class, Holder.class);
            settingsField.set(gen, Holder.m_205709_(settings));
        }

        // The generator's global fluid picker was built from the old settings, so rebuild it:
        // lava just above the new bottom, water at sea level.
        int lavaY = noiseMin + 10;
        int sea = settings.f_64444_();
        Aquifer.FluidStatus lava = new Aquifer.FluidStatus(lavaY, Blocks.f_49991_.m_49966_());
        Aquifer.FluidStatus water = new Aquifer.FluidStatus(sea, settings.f_64441_());
        // Lava fills below the lower of the lava line and sea level, water everywhere above. With
        // noiseMin -368, lava starts below -358.
        Aquifer.FluidPicker picker = (x, y, z) -> y < Math.min(lavaY, sea) ? lava : water;
        Supplier<Aquifer.FluidPicker> sup = () -> picker;

        // This relies on the fluid picker supplier being the generator's only Supplier-typed
        // field.
        fieldOfType(NoiseBasedChunkGenerator.class, Supplier.class).set(gen, sup);
        
        Nights68.LOGGER.info("68 Nights: overworld terrain from y {} (deeper oceans: {})",
                noiseMin, w.deepOceans);
    }

    /**
     * Rewrites y-clamped gradients in the noise router: the 0..1 ramp starting at the old bottom moves to
     * the new bottom (deeper world), and the 1.5 to -1.5 ramp starting at the old bottom gets the ocean dip
     * added (deeper oceans). Everything else is left unchanged.
     */
    private static DensityFunction.Visitor visitor(WorldSettings w, int oldMin, int newMin,
                                                   DensityFunction continents) {
        // A throwaway instance yields the gradient's concrete class, which isn't reachable by
        // name.
        Class<?> gradient = ((Object) DensityFunctions.m_208266_(0, 16, 0.0, 1.0)).getClass();
        DensityFunction dip = w.deepOceans ? oceanDip(continents) : null;
        return f -> {
            // An exact class match is required; subclasses and wrappers pass through unchanged.
            if (f.getClass() != gradient) return f;
            int[] ys = ints(f);
            double[] vs = doubles(f);
            if (ys == null || vs == null) return f;
            // This relies on declaration order: the ints are from-y then to-y, the doubles
            // from-value then to-value. The 24-block span is kept, so -64..-40 becomes -368..-344.
            if ((w.deepWorld || w.abyssWorld) && ys[0] == oldMin && ys[1] == oldMin + 24
                    && vs[0] == 0.0 && vs[1] == 1.0) {
                return DensityFunctions.m_208266_(newMin, newMin + 24, 0.0, 1.0);
            }
            if (dip != null && ys[0] == oldMin && vs[0] == 1.5 && vs[1] == -1.5) {
                // The dip is added to the existing ramp rather than replacing it. Its values are
                // zero or negative, so it only ever lowers the density.
                return DensityFunctions.m_208293_(f, dip);
            }
            return f;
        };
    }

    /** A spline over the continents value: negative in the ocean range, zero at the far ocean and on land. */
    private static DensityFunction oceanDip(DensityFunction continents) {
        DensityFunctions.Spline.Coordinate c = new DensityFunctions.Spline.Coordinate(
                Holder.m_205709_(continents));
        // Every slope is 0. The dip is flat zero up to -1.08, deepest (-0.234) at -1.0, then eases
        // back to zero by -0.11 and stays zero up to 1.0.
        CubicSpline<DensityFunctions.Spline.Point, DensityFunctions.Spline.Coordinate> spline =
                CubicSpline.m_184252_(c)
                        .m_216114_(-1.20f, 0.f, 0.f).m_216114_(-1.08f, 0.f, 0.f)
                        .m_216114_(-1.0f, -0.234f, 0.f)
                        .m_216114_(-0.455f, -0.16f, 0.f)
                        .m_216114_(-0.3f, -0.117f, 0.f)
                        .m_216114_(-0.19f, -0.078f, 0.f)
                        .m_216114_(-0.15f, -0.02f, 0.f)
                        .m_216114_(-0.11f, 0.f, 0.f)
                        .m_216114_(1.0f, 0.f, 0.f)
                        .m_184239_();
        return DensityFunctions.m_224364_(spline);
    }

    /** The two instance ints of an object in declaration order, or null if it doesn't have exactly two. */
    private static int[] ints(Object o) {
        // Any reflection failure yields null, which leaves the density function unchanged.
        try {
            List<Integer> l = new ArrayList<>();
            for (Field f : o.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                if (f.getType() == int.class) {
                    f.setAccessible(true);
                    l.add(f.getInt(o));
                }
            }
            return l.size() == 2 ? new int[]{l.get(0), l.get(1)} : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /** The two instance doubles of an object in declaration order, or null if it doesn't have exactly two. */
    private static double[] doubles(Object o) {
        try {
            List<Double> l = new ArrayList<>();
            for (Field f : o.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers())) continue;
                if (f.getType() == double.class) {
                    f.setAccessible(true);
                    l.add(f.getDouble(o));
                }
            }
            return l.size() == 2 ? new double[]{l.get(0), l.get(1)} : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /** The single declared instance field of exactly {@code type} (any visibility), made accessible. */
    private static Field fieldOfType(Class<?> owner, Class<?> type) throws NoSuchFieldException {
        Field found = null;
        for (Field f : owner.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) continue;
            if (f.getType() == type) {
                // A second match throws rather than risk writing the wrong field.
                if (found != null) {
                    throw new NoSuchFieldException("more than one " + type.getSimpleName()
                            + " in " + owner.getSimpleName());
                }
                found = f;
            }
        }
        if (found == null) {
            throw new NoSuchFieldException("no " + type.getSimpleName() + " in "
                    + owner.getSimpleName());
        }
        found.setAccessible(true);
        return found;
    }
}
