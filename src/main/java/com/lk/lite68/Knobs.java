package com.lk.lite68;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lk.lite68.Lite.Settings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.GraphicsStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.OptionInstance;
import net.minecraft.client.Options;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.server.IntegratedServer;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.ForgeConfigSpec.ConfigValue;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Every performance knob we turn, enumerated once.
 *
 * <p>Each {@link Knob} reads and writes one setting and answers one question: given the user's
 * chosen settings, what should this be?
 *
 * <p>The first time a knob is changed its original value is written to the restore file, and every
 * later apply is evaluated against that original, so applying again is stable and {@link #restore()}
 * can put everything back. {@link #REPORT} records what moved from what to what.
 */
public final class Knobs {

  /** How to turn one setting. See the subclasses. */
  abstract static class Knob {
    final String id; // stable key — what the snapshot file records
    final String group; // "Minecraft" / "Embeddium" / mod name, for the report
    final String label; // human name, for the report
    /**
     * What we want for a user on {@code s}, given the original (or current) value. Return null to
     * leave it alone.
     */
    final BiFunction<Settings, Object, Object> want;

    Knob(String id, String group, String label, BiFunction<Settings, Object, Object> want) {
      this.id = id;
      this.group = group;
      this.label = label;
      this.want = want;
    }

    abstract Object read() throws Exception;

    abstract void write(Object v) throws Exception;

    /** Type to coerce stored values back into — taken from the current value. */
    Class<?> type() throws Exception {
      Object v = read();
      // A null value gives String, so stored strings pass through `coerce` unchanged.
      return v == null ? String.class : v.getClass();
    }
  }

  /** A Minecraft option. */
  static final class Opt<T> extends Knob {
    final Supplier<OptionInstance<T>> opt;

    Opt(
        String id,
        String label,
        Supplier<OptionInstance<T>> opt,
        BiFunction<Settings, Object, Object> want) {
      super(id, "Minecraft", label, want);
      this.opt = opt;
    }

    @Override
    Object read() {
      return opt.get().m_231551_();
    }

    @Override
    void write(Object v) {
      opt.get().m_231514_((T) v);
    }
  }

  /**
   * A field reached by reflection — a dotted path from a root.
   *
   * <p>The root is either a class (the path starts at a static field) or an instance. When the root
   * is null the mod isn't there and the knob stands down.
   */
  static final class Path_ extends Knob {
    final Supplier<Object> root;
    final String path; // dotted; last segment is the field to read

    Path_(
        String id,
        String group,
        String label,
        Supplier<Object> root,
        String path,
        BiFunction<Settings, Object, Object> want) {
      super(id, group, label, want);
      this.root = root;
      this.path = path;
    }

    /** Walks to the object holding the last segment and returns it together with that field. */
    private Object[] holder() throws Exception {
      Object o = root.get();
      if (o == null) throw new IllegalStateException("not installed");
      String[] parts = path.split("\\.");
      // Each hop reads one field. From a class root the first hop reads a static field, and every
      // later hop reads from an instance. For "quality.leavesQuality" the `quality` object is
      // fetched and `leavesQuality` is then looked up on it. A null holder along the way throws,
      // and `apply` skips that knob.
      for (int i = 0; i < parts.length - 1; i++) {
        Field f = field(o, parts[i]);
        o = f.get(o instanceof Class ? null : o); // hop from an instance, or from a class
      }
      return new Object[] {o, field(o, parts[parts.length - 1])};
    }

    @Override
    Object read() throws Exception {
      Object[] h = holder();
      return ((Field) h[1]).get(h[0] instanceof Class ? null : h[0]);
    }

    @Override
    void write(Object v) throws Exception {
      Object[] h = holder();
      Field f = (Field) h[1];
      f.set(h[0] instanceof Class ? null : h[0], coerce(v, type()));
    }

    @Override
    Class<?> type() throws Exception {
      Class<?> t = box(((Field) holder()[1]).getType());
      // Primitive field types are boxed first so `coerce` can match them. A field declared Object
      // takes its type from the live value. When that value is null the type stays Object, and
      // `coerce` passes values through unchanged.
      if (t == Object.class) {
        Object cur = read(); // field is a raw Object; recover the type from the live value
        if (cur != null) return cur.getClass();
      }
      return t;
    }
  }

  /** A Forge config value. Written through {@code set}, then saved. */
  static final class Forge extends Knob {
    final Supplier<ConfigValue<?>> value;

    Forge(
        String id,
        String group,
        String label,
        Supplier<ConfigValue<?>> value,
        BiFunction<Settings, Object, Object> want) {
      super(id, group, label, want);
      this.value = value;
    }

    @Override
    Object read() {
      ConfigValue<?> v = value.get();
      if (v == null) throw new IllegalStateException("not installed");
      return v.get();
    }

    @Override
    void write(Object o) {
      ConfigValue<Object> v = (ConfigValue<Object>) value.get();
      Object cur = v.get();
      // When the live value is null, the incoming value's own class is used, so nothing is
      // converted.
      v.set(coerce(o, cur == null ? o.getClass() : cur.getClass()));
      // A failed save is ignored. The value set above stays in memory either way.
      try {
        v.save();
      } catch (Throwable ignored) {
      }
    }
  }

  /**
   * A config entry object with public {@code get}, {@code set} and {@code save} methods, reached by
   * plain reflection and written through them rather than straight into a field.
   */
  static final class Entry extends Knob {
    final Supplier<Object> entry;

    Entry(
        String id,
        String group,
        String label,
        Supplier<Object> entry,
        BiFunction<Settings, Object, Object> want) {
      super(id, group, label, want);
      this.entry = entry;
    }

    @Override
    Object read() throws Exception {
      Object e = entry.get();
      if (e == null) throw new IllegalStateException("not installed");
      return e.getClass().getMethod("get").invoke(e);
    }

    @Override
    void write(Object v) throws Exception {
      Object e = entry.get();
      Object cur = read();
      Method set = null;
      // Any public one-argument method named set qualifies. The value is coerced to the class of
      // the live value read just above.
      for (Method m : e.getClass().getMethods()) {
        if (m.getName().equals("set") && m.getParameterCount() == 1) set = m;
      }
      set.invoke(e, coerce(v, cur.getClass()));
      try {
        e.getClass().getMethod("save").invoke(e);
      } catch (Throwable ignored) {
      }
    }
  }

  private Knobs() {}

  // ---------------------------------------------------------------------------
  // Reflection
  // ---------------------------------------------------------------------------

  /** Finds a field on this class or any superclass, made accessible. */
  static Field field(Object owner, String name) throws Exception {
    Class<?> c = owner instanceof Class<?> k ? k : owner.getClass();
    // The search runs from the subclass upward, so a subclass field shadows a superclass field
    // with the same name.
    for (; c != null; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
      } catch (NoSuchFieldException ignored) {
      }
    }
    throw new NoSuchFieldException(name);
  }

  static Class<?> box(Class<?> c) {
    if (!c.isPrimitive()) return c;
    if (c == boolean.class) return Boolean.class;
    if (c == int.class) return Integer.class;
    if (c == double.class) return Double.class;
    if (c == float.class) return Float.class;
    if (c == long.class) return Long.class;
    return c;
  }

  /** Stored values come back as strings; turn them into whatever the setting actually holds. */
  static Object coerce(Object v, Class<?> t) {
    // Only the five boxed types below are handled. Any other primitive stays primitive, fails
    // `isInstance`, and falls through to the string return.
    t = box(t);
    if (v == null || t.isInstance(v)) return v;
    String s = String.valueOf(v);
    // Any text other than "true", ignoring case, gives false.
    if (t == Boolean.class) return Boolean.parseBoolean(s);
    // Integers are read through double and rounded, so "12.0" gives 12 and "2.6" gives 3.
    if (t == Integer.class) return (int) Math.round(Double.parseDouble(s));
    if (t == Double.class) return Double.parseDouble(s);
    if (t == Float.class) return (float) Double.parseDouble(s);
    if (t == Long.class) return Math.round(Double.parseDouble(s));
    // An unknown constant name throws IllegalArgumentException, which the callers in `apply` and
    // `restore` catch by skipping the knob.
    if (t.isEnum()) return Enum.valueOf((Class<Enum>) t, s);
    return s;
  }

  /** A Path_ root that is a class, looked up lazily on each read. */
  static Supplier<Object> cls(String name) {
    return () -> {
      try {
        // The class is looked up on every read, not cached. Throwable is caught so both a missing
        // class and a linkage error give null, and `holder()` then throws "not installed".
        return Class.forName(name);
      } catch (Throwable t) {
        return null; // absent → the whole chain stands down
      }
    };
  }

  /** A Path_ root that is the value of a static field on a class. */
  static Supplier<Object> stat(String cls, String field) {
    return () -> {
      try {
        return field(Class.forName(cls), field).get(null);
      } catch (Throwable t) {
        return null;
      }
    };
  }

  /** A Path_ root returned by a static no-argument method. */
  static Supplier<Object> call(String cls, String method) {
    return () -> {
      try {
        return Class.forName(cls).getMethod(method).invoke(null);
      } catch (Throwable t) {
        return null;
      }
    };
  }

  /**
   * The ConfigValue with this key in a loaded mod's client or common Forge config, or null if the
   * mod isn't loaded or has no such key.
   */
  static Supplier<ConfigValue<?>> forgeKey(String modid, String key) {
    return () -> {
      if (!ModList.get().isLoaded(modid)) return null;
      // Client configs are searched before common ones, and the first match is returned.
      for (ModConfig.Type type : new ModConfig.Type[] {ModConfig.Type.CLIENT, ModConfig.Type.COMMON}) {
        for (ModConfig mc : ConfigTracker.INSTANCE.configSets().getOrDefault(type, Set.of())) {
          if (!mc.getModId().equals(modid)) continue; // other mods share the side's set
          if (mc.getSpec() instanceof ForgeConfigSpec spec) {
            ConfigValue<?> v = find(spec.getValues().valueMap(), key);
            if (v != null) return v;
          }
        }
      }
      return null;
    };
  }

  /** Searches the spec tree, descending into subsections, for a value with this key. */
  @SuppressWarnings("unchecked")
  private static ConfigValue<?> find(Map<String, Object> m, String key) {
    for (var e : m.entrySet()) {
      // The search is depth-first in map order, so when a key appears in more than one section the
      // first one met wins.
      if (e.getValue() instanceof ConfigValue<?> v && e.getKey().equals(key)) return v;
      if (e.getValue() instanceof UnmodifiableConfig c) {
        ConfigValue<?> v = find(c.valueMap(), key);
        if (v != null) return v;
      }
    }
    return null;
  }

  /** A Forge config value held in a static field. */
  static Supplier<ConfigValue<?>> forgeStatic(String cls, String field) {
    return () -> (ConfigValue<?>) stat(cls, field).get();
  }

  // ---------------------------------------------------------------------------
  // Sodium / Embeddium
  // ---------------------------------------------------------------------------

  /** The running Sodium/Embeddium options, or null if neither is here. Both expose the same shape. */
  static Object sodium() {
    for (String c :
        new String[] {
          "me.jellysquid.mods.sodium.client.SodiumClientMod",
          "org.embeddedt.embeddium.impl.Embeddium"
        }) {
      try {
        return Class.forName(c).getMethod("options").invoke(null);
      } catch (Throwable ignored) { // not this one — try the next
      }
    }
    return null;
  }

  /** Persists Sodium/Embeddium options. The save method's name differs, so find either. */
  static void saveSodium() {
    Object o = sodium();
    if (o == null) return;
    for (Method m : o.getClass().getMethods()) {
      try {
        // `writeToDisk` is static and takes the options object, while `writeChanges` is called on
        // the object itself. Only the first matching method is tried, and a failure there is
        // logged without trying the other.
        if (m.getName().equals("writeToDisk") && m.getParameterCount() == 1) m.invoke(null, o);
        else if (m.getName().equals("writeChanges") && m.getParameterCount() == 0) m.invoke(o);
        else continue;
        return;
      } catch (Throwable t) {
        Lite.LOG.warn("68 Lite: couldn't save Embeddium options", t);
        return;
      }
    }
  }

  /** True when this client hosts an integrated server that has been opened to LAN. */
  public static boolean lanHost() {
    IntegratedServer srv = Minecraft.m_91087_().m_91092_();
    return srv != null && srv.m_6992_();
  }

  // ---------------------------------------------------------------------------
  // The knobs
  // ---------------------------------------------------------------------------

  static final List<Knob> ALL = new ArrayList<>();

  static {
    // The options are looked up on each read and write, not once when this class initializes.
    Supplier<Options> O = () -> Minecraft.m_91087_().f_91066_;

    // -- Minecraft --
    ALL.add(
        new Opt<>(
            "mc.renderDistance",
            "Render distance",
            () -> O.get().m_231984_(),
            (s, o) -> s.renderDistance > 0 && !lanHost() ? s.renderDistance : null));
    ALL.add(
        new Opt<>(
            "mc.simulationDistance",
            "Simulation distance",
            () -> O.get().m_232001_(),
            (s, o) -> s.simulationDistance >= 5 && !lanHost() ? s.simulationDistance : null));
    ALL.add(
        new Opt(
            "mc.graphics",
            "Graphics",
            () -> O.get().m_232060_(),
            when(s -> s.fastGraphics, GraphicsStatus.FAST)));
    ALL.add(
        new Opt(
            "mc.smoothLighting",
            "Smooth lighting",
            () -> O.get().m_232070_(),
            when(s -> !s.smoothLighting, false)));
    ALL.add(
        new Opt<>("mc.biomeBlend", "Biome blend", () -> O.get().m_232121_(), (s, o) -> s.biomeBlend));
    ALL.add(
        new Opt<>("mc.mipmaps", "Mipmap levels", () -> O.get().m_232119_(), (s, o) -> s.mipmaps));
    ALL.add(
        new Opt(
            "mc.entityShadows",
            "Entity shadows",
            () -> O.get().m_231818_(),
            when(s -> !s.entityShadows, false)));
    ALL.add(
        new Opt(
            "mc.clouds", "Clouds", () -> O.get().m_232050_(), when(s -> !s.clouds, CloudStatus.OFF)));
    ALL.add(
        new Opt<>(
            "mc.particles",
            "Particles",
            () -> O.get().m_231929_(),
            (s, o) -> ParticleStatus.valueOf(s.particles)));
    ALL.add(
        new Opt<>(
            "mc.entityDistance",
            "Entity distance",
            () -> O.get().m_232018_(),
            // the setting is a percentage; the option is a scale, kept at 0.5 or above
            (s, o) -> Math.max(0.5, s.entityDistance / 100.0)));
    ALL.add(
        new Opt<>("mc.maxFps", "Max framerate", () -> O.get().m_232035_(), (s, o) -> s.maxFps > 0 ? s.maxFps : null));
    ALL.add(new Opt("mc.vsync", "VSync", () -> O.get().m_231817_(), when(s -> s.vsyncOff, false)));
    ALL.add(new Opt("mc.distortion", "Screen distortion", () -> O.get().m_231924_(), when(s -> s.noDistortion, 0.0)));
    ALL.add(
        new Opt("mc.fovEffects", "FOV effects", () -> O.get().m_231925_(), when(s -> s.noDistortion, 0.0)));

    // -- Embeddium --
    Supplier<Object> sod = Knobs::sodium;
    String E = "Embeddium";
    ALL.add(
        new Path_(
            "emb.leaves",
            E,
            "Leaves quality",
            sod,
            "quality.leavesQuality",
            (s, o) -> s.fastLeaves && o instanceof Enum ? "FAST" : null));
    ALL.add(
        new Path_(
            "emb.weather",
            E,
            "Weather quality",
            sod,
            "quality.weatherQuality",
            (s, o) -> s.fastWeather && o instanceof Enum ? "FAST" : null));
    ALL.add(
        new Path_("emb.vignette", E, "Vignette", sod, "quality.enableVignette", when(s -> s.noVignette, false)));
    ALL.add(
        new Path_(
            "emb.entityCulling",
            E,
            "Entity culling",
            sod,
            "performance.useEntityCulling",
            when(s -> s.entityCulling, true)));
    ALL.add(
        new Path_("emb.fogOcclusion", E, "Fog occlusion", sod, "performance.useFogOcclusion", when(s -> s.fogOcclusion, true)));
    ALL.add(
        new Path_("emb.faceCulling", E, "Block face culling", sod, "performance.useBlockFaceCulling", when(s -> s.faceCulling, true)));
    ALL.add(
        new Path_("emb.animVisible", E, "Animate only visible textures", sod, "performance.animateOnlyVisibleTextures", when(s -> s.animateVisibleOnly, true)));
    ALL.add(
        new Path_(
            "emb.defer", E, "Always defer chunk updates", sod, "performance.alwaysDeferChunkUpdates", when(s -> s.deferChunkUpdates, true)));

    // -- Sound Physics --
    String SP = "Sound Physics";
    // Each entry is a field of the mod's static CONFIG object.
    Function<String, Supplier<Object>> spr =
        f ->
            () -> {
              // The config object and the field are fetched fresh on each call. A missing class or
              // null config gives null.
              try {
                Object cfg = field(Class.forName("com.sonicether.soundphysics.SoundPhysicsMod"), "CONFIG").get(null);
                return cfg == null ? null : field(cfg, f).get(cfg);
              } catch (Throwable t) {
                return null;
              }
            };
    ALL.add(
        new Entry(
            "spr.enabled", SP, "Sound Physics on", spr.apply("enabled"), (s, o) -> "OFF".equals(s.soundPhysics) ? false : null));
    ALL.add(new Entry("spr.rays", SP, "Reverb rays", spr.apply("environmentEvaluationRayCount"), (s, o) -> "LIGHT".equals(s.soundPhysics) ? cap(o, 12) : null));
    ALL.add(new Entry("spr.bounces", SP, "Ray bounces", spr.apply("environmentEvaluationRayBounces"), (s, o) -> "LIGHT".equals(s.soundPhysics) ? cap(o, 2) : null));
    ALL.add(new Entry("spr.occlusionRays", SP, "Occlusion rays", spr.apply("maxOcclusionRays"), (s, o) -> "LIGHT".equals(s.soundPhysics) ? cap(o, 6) : null));
    ALL.add(new Entry("spr.distance", SP, "Max processing distance", spr.apply("maxSoundProcessingDistance"), (s, o) -> "LIGHT".equals(s.soundPhysics) ? cap(o, 48) : null));
    ALL.add(new Entry("spr.moving", SP, "Re-trace moving sounds", spr.apply("updateMovingSounds"), (s, o) -> "LIGHT".equals(s.soundPhysics) ? false : null));
    ALL.add(new Entry("spr.ambient", SP, "Trace ambient sounds", spr.apply("evaluateAmbientSounds"), (s, o) -> "LIGHT".equals(s.soundPhysics) ? false : null));

    // -- Weather2 --
    String W = "Weather2";
    Supplier<Object> wp = cls("weather2.config.ConfigParticle");
    Supplier<Object> ws = cls("weather2.config.ConfigSand");
    // Off zeroes a rate; lite scales it by the chosen percentage.
    BiFunction<Settings, Object, Object> wRate = (s, o) -> s.weatherOff ? scale(o, 0) : s.weather2Lite ? scale(o, s.weather2Particles / 100.0) : null;
    ALL.add(new Path_("w2.particles", W, "Weather particle rate", wp, "Particle_effect_rate", wRate));
    ALL.add(new Path_("w2.precip", W, "Rain/snow particle rate", wp, "Precipitation_Particle_effect_rate", wRate));
    ALL.add(
        new Path_(
            "w2.tornadoCubes",
            W,
            "Tornado debris cubes",
            wp,
            "Particle_Tornado_extraParticleCubes",
            (s, o) -> s.weatherOff || s.weather2Lite ? 0 : null));
    ALL.add(new Path_("w2.dust", W, "Sandstorm dust", ws, "Sandstorm_Particle_Dust_effect_rate", wRate));
    ALL.add(new Path_("w2.debris", W, "Sandstorm debris", ws, "Sandstorm_Particle_Debris_effect_rate", wRate));

    // -- Create --
    String C = "Create";
    ALL.add(new Forge("create.fan", C, "Fan particles", forgeKey("create", "fanParticleDensity"), (s, o) -> s.createLite ? scale(o, 0.2) : null));
    ALL.add(new Forge("create.filters", C, "Filter item distance", forgeKey("create", "filterItemRenderDistance"), (s, o) -> s.createLite ? cap(o, 6) : null));
    ALL.add(new Forge("create.ambient", C, "Machine ambience", forgeKey("create", "enableAmbientSounds"), (s, o) -> s.createLite ? false : null));

    // -- TACZ --
    // Lite trims the gun effects; stripping extras goes further. Every value is a static
    // ConfigValue on the mod's client render config.
    String T = "TACZ";
    String RC = "com.tacz.guns.config.client.RenderConfig";
    ALL.add(
        new Forge("tacz.smoke", T, "Muzzle smoke", forgeStatic(RC, "RENDER_MUZZLE_SMOKE"), (s, o) -> s.taczLite ? false : null));
    ALL.add(
        new Forge("tacz.hitExtra", T, "Extra hit particles", forgeStatic(RC, "HIT_EXTRA_PARTICLE_ENABLE"), (s, o) -> s.taczLite ? false : null));
    ALL.add(new Forge("tacz.hitDist", T, "Hit particle distance", forgeStatic(RC, "HIT_PARTICLE_MAX_DISTANCE"), (s, o) -> s.taczLite ? cap(o, 24) : null));
    // Stripping extras is checked first, so its tighter caps win over the lite ones.
    ALL.add(new Forge("tacz.holes", T, "Bullet hole life", forgeStatic(RC, "BULLET_HOLE_PARTICLE_LIFE"), (s, o) -> s.stripExtras ? cap(o, 20) : s.taczLite ? cap(o, 100) : null));
    ALL.add(new Forge("tacz.lod", T, "Gun detail distance", forgeStatic(RC, "GUN_LOD_RENDER_DISTANCE"), (s, o) -> s.stripExtras ? cap(o, 0) : s.taczLite ? cap(o, 8) : null));
    ALL.add(new Forge("tacz.backGuns", T, "Guns on backs / hotbar", forgeStatic(RC, "DISABLE_THIRD_PERSON_OFFHAND_AND_HOTBAR_GUN_RENDER"), (s, o) -> s.stripExtras ? true : null));
    ALL.add(new Forge("tacz.tracers", T, "First-person tracers", forgeStatic(RC, "FIRST_PERSON_BULLET_TRACER_ENABLE"), (s, o) -> s.stripExtras ? false : null));
    ALL.add(new Forge("tacz.hit", T, "Hit particles", forgeStatic(RC, "HIT_PARTICLE_ENABLE"), (s, o) -> s.stripExtras ? false : null));
    // Gun model caching is turned on, not off.
    ALL.add(new Forge("tacz.vbo1", T, "Cache gun models (display)", forgeStatic(RC, "DISPLAY_GUN_VBO"), (s, o) -> s.taczLite ? true : null));
    ALL.add(new Forge("tacz.vbo2", T, "Cache gun models (items)", forgeStatic(RC, "STATIC_ITEM_GUN_VBO"), (s, o) -> s.taczLite ? true : null));

    // -- AmbientSounds --
    ALL.add(new Path_("as.volume", "AmbientSounds", "Ambient volume", stat("team.creative.ambientsounds.AmbientSounds", "CONFIG"), "volume", (s, o) -> s.ambientSoundsOff ? 0.0 : null));
    // -- Presence Footsteps: reached through its getInstance() singleton --
    ALL.add(
        new Path_(
            "pf.max", "Presence Footsteps", "Entities with footsteps", call("eu.ha3.presencefootsteps.PresenceFootsteps", "getInstance"), "config.maxSteppingEntities", (s, o) -> !s.footstepsLite && !s.footstepsOff ? null : cap(o, s.footstepsOff ? 0 : 4)));
    ALL.add(new Path_("pf.volume", "Presence Footsteps", "Footstep volume", call("eu.ha3.presencefootsteps.PresenceFootsteps", "getInstance"), "config.volume", (s, o) -> s.footstepsOff ? 0 : null));

    // -- Immersive Vehicles: each setting is a holder whose value field is written --
    String V = "Immersive Vehicles";
    Supplier<Object> mts = cls("minecrafttransportsimulator.systems.ConfigSystem");
    // The path ends in the holder's `value` field, which is the field written.
    ALL.add(new Path_("mts.renderBeams", V, "Light beams", mts, "client.renderingSettings.renderBeams.value", (s, o) -> s.vehiclesLite ? false : null));
    ALL.add(new Path_("mts.renderFlares", V, "Light flares", mts, "client.renderingSettings.renderFlares.value", (s, o) -> s.vehiclesLite ? false : null));
    ALL.add(new Path_("mts.blendedLights", V, "Blended lights", mts, "client.renderingSettings.blendedLights.value", (s, o) -> s.vehiclesLite ? false : null));
    ALL.add(new Path_("mts.innerWindows", V, "Inner windows", mts, "client.renderingSettings.innerWindows.value", (s, o) -> s.vehiclesLite ? false : null));
    ALL.add(new Path_("mts.renderWindows", V, "Windows", mts, "client.renderingSettings.renderWindows.value", (s, o) -> s.stripExtras ? false : null));

    // -- WaterFrames --
    ALL.add(new Forge("wf.keep", "WaterFrames", "Keep rendering off-screen", forgeKey("waterframes", "keepRendering"), (s, o) -> s.waterFramesLite ? false : null));
  }

  /** Lowers a number to at most {@code limit}, keeping its type; null for anything else. */
  private static Object cap(Object orig, double limit) {
    // Anything that isn't a Number gives null, so the knob is left alone. Integer and Float keep
    // their type and every other number comes back as Double; `apply` coerces it back afterwards.
    // For example, 16 capped at 12 gives 12, and 8 stays 8.
    if (!(orig instanceof Number n)) return null;
    double v = Math.min(n.doubleValue(), limit);
    return orig instanceof Integer ? (Object) Integer.valueOf((int) v) : orig instanceof Float ? (Object) Float.valueOf((float) v) : Double.valueOf(v);
  }

  /** Multiplies a number by {@code k}, keeping its type; null for anything else. */
  private static Object scale(Object orig, double k) {
    // Integers are rounded: 10 × 0.2 gives 2, and 7 × 0.2 = 1.4 gives 1. Floats and doubles are
    // not rounded.
    if (!(orig instanceof Number n)) return null;
    double v = n.doubleValue() * k;
    return orig instanceof Integer ? (Object) Integer.valueOf((int) Math.round(v)) : orig instanceof Float ? (Object) Float.valueOf((float) v) : Double.valueOf(v);
  }

  /** Most knobs are exactly: when this flag says so, write this value; otherwise leave it. */
  private static BiFunction<Settings, Object, Object> when(
      Function<Settings, Boolean> on, Object value) {
    return (s, o) -> on.apply(s) ? value : null;
  }

  // ---------------------------------------------------------------------------
  // Snapshot
  // ---------------------------------------------------------------------------

  private static Path restoreFile() {
    return FMLPaths.CONFIGDIR.get().resolve("68lite_restore.json");
  }

  private static final Gson GSON = new Gson();

  private static Map<String, String> loadRestore() {
    try {
      Path f = restoreFile();
      if (Files.exists(f)) {
        // Gson yields null for an empty file, which falls through to a fresh map just like a
        // missing or unreadable file.
        Map<String, String> m =
            GSON.fromJson(Files.readString(f), new TypeToken<LinkedHashMap<String, String>>() {}
                .getType());
        if (m != null) return m;
      }
    } catch (Exception e) {
      Lite.LOG.warn("68 Lite: couldn't read 68lite_restore.json", e);
    }
    return new LinkedHashMap<>();
  }

  private static void saveRestore(Map<String, String> m) {
    try {
      Files.writeString(restoreFile(), GSON.toJson(m));
    } catch (Exception e) {
      Lite.LOG.warn("68 Lite: couldn't save 68lite_restore.json", e);
    }
  }

  /** A value as the user would recognize it: enums print as their name. */
  static String str(Object v) {
    // Enums are stored by name so that `coerce` can read them back with `Enum.valueOf`.
    return v instanceof Enum<?> e ? e.name() : String.valueOf(v);
  }

  /** Per-knob outcome, by group, for the status screen. */
  public static final Map<String, List<String>> REPORT = new LinkedHashMap<>();

  /**
   * Applies the chosen Settings. Returns the number of things it changed.
   *
   * <p>Every demand is evaluated against the <i>original</i> value (from the snapshot when there is
   * one), so applying again lands in the same place.
   */
  public static int apply() {
    Map<String, String> orig = loadRestore();
    REPORT.clear();
    int changed = 0;
    boolean mip = false, sodium = false;

    for (Knob k : ALL) {
      try {
        Object cur = k.read();
        // Evaluate against the snapshot if we have one, so this is stable across re-applies.
        Object o = orig.containsKey(k.id) ? coerce(orig.get(k.id), k.type()) : cur;
        Object w = k.want.apply(Lite.S, o);
        if (w == null) {
          // No longer wanted: put back the original if we changed it, and forget it.
          if (orig.containsKey(k.id) && !str(cur).equals(orig.get(k.id))) {
            k.write(coerce(orig.get(k.id), k.type()));
            changed++;
            if (k.id.equals("mc.mipmaps")) mip = true;
            if (k.id.startsWith("emb.")) sodium = true;
            orig.remove(k.id);
          }
          continue;
        }
        // The snapshot is taken from the live value before any write, and only once per id. Later
        // applies never overwrite it, so `restore()` returns to the value from before the first
        // change.
        if (!orig.containsKey(k.id)) orig.put(k.id, str(cur)); // snapshot first, always
        // `want` may give a looser type than the setting holds, such as the string "FAST" for an
        // enum field, an Integer 0 for a double field, or a Double from `cap` for a Long. This
        // turns it into the setting's own type before comparing and writing.
        w = coerce(w, k.type());
        // Both sides are compared as text so an enum and its name, or equal boxed numbers, count
        // as unchanged. Only real differences are written and counted.
        if (!str(w).equals(str(cur))) {
          k.write(w);
          changed++;
          if (k.id.equals("mc.mipmaps")) mip = true;
          if (k.id.startsWith("emb.")) sodium = true;
        }
        // Report original → wanted value.
        REPORT.computeIfAbsent(k.group, g -> new ArrayList<>())
            .add(k.label + ": " + str(orig.get(k.id)) + " → " + str(w));
      } catch (Throwable ignored) {
        // A knob that can't be read or written (e.g. its mod isn't installed) is skipped.
      }
    }

    // This writes the file even when the map is empty, so `hasRestore()` is true after any apply.
    saveRestore(orig); // originals stay in `orig`
    finish(mip, sodium);
    return changed;
  }

  /** Puts back exactly what the snapshot holds. */
  public static int restore() {
    Map<String, String> orig = loadRestore();
    int n = 0;
    boolean mip = false, sodium = false;
    for (Knob k : ALL) {
      // Only ids present in the snapshot are written, without comparing against the live value.
      // Each write that doesn't throw is counted.
      String v = orig.get(k.id);
      if (v == null) continue;
      try {
        k.write(coerce(v, k.type()));
        n++;
        if (k.id.equals("mc.mipmaps")) mip = true;
        if (k.id.startsWith("emb.")) sodium = true;
      } catch (Throwable ignored) {
      }
    }
    try {
      // The file is deleted even when some writes failed.
      Files.deleteIfExists(restoreFile());
    } catch (Exception ignored) {
    }
    REPORT.clear();
    finish(mip, sodium);
    return n;
  }

  /** Whether there's anything to restore — i.e. whether we've touched the settings at all. */
  public static boolean hasRestore() {
    return Files.exists(restoreFile());
  }

  /** Saves options, reloads textures after a mipmap change and refreshes the renderer. */
  private static void finish(boolean mip, boolean sodium) {
    Minecraft mc = Minecraft.m_91087_();
    try {
      // The options are saved before textures reload, so the mipmap level read below is the one
      // just written.
      mc.f_91066_.m_92169_(); // options.txt
    } catch (Throwable ignored) {
    }
    if (sodium) saveSodium(); // has its own file
    if (mip) {
      // The level comes from the same option the mc.mipmaps knob writes.
      mc.m_91312_((Integer) mc.f_91066_.m_232119_().m_231551_());
      mc.m_91088_();
    }
    // The refresh runs only when both of these fields are set.
    if (mc.f_91060_ != null && mc.f_91073_ != null) mc.f_91060_.m_109818_();
  }

  /** Groups that have readable knobs, each with its count. */
  public static List<String> found() {
    Map<String, Integer> n = new LinkedHashMap<>();
    for (Knob k : ALL) {
      // A group is counted once per knob that reads without throwing, so groups whose mod is
      // absent are left out.
      try {
        k.read();
        n.merge(k.group, 1, Integer::sum);
      } catch (Throwable ignored) {
      }
    }
    List<String> out = new ArrayList<>();
    n.forEach((g, c) -> out.add(g + " (" + c + ")"));
    return out;
  }
}
