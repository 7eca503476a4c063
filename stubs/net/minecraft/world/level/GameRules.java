// Stand-in for Minecraft's GameRules: the rules the project reads and sets, at their defaults.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    /** RULE_DOFIRETICK */
    public static final Key<BooleanValue> f_46131_ = new Key<>(() -> new BooleanValue(true));
    /** RULE_KEEPINVENTORY */
    public static final Key<BooleanValue> f_46133_ = new Key<>(() -> new BooleanValue(false));
    /** RULE_DOMOBSPAWNING */
    public static final Key<BooleanValue> f_46134_ = new Key<>(() -> new BooleanValue(true));
    /** RULE_DAYLIGHT */
    public static final Key<BooleanValue> f_46140_ = new Key<>(() -> new BooleanValue(true));
    /** RULE_SPAWN_RADIUS */
    public static final Key<IntegerValue> f_46147_ = new Key<>(() -> new IntegerValue(10));
    /** RULE_DISABLE_RAIDS */
    public static final Key<BooleanValue> f_46154_ = new Key<>(() -> new BooleanValue(false));
    /** RULE_DO_PATROL_SPAWNING */
    public static final Key<BooleanValue> f_46124_ = new Key<>(() -> new BooleanValue(true));
    /** RULE_PLAYERS_SLEEPING_PERCENTAGE */
    public static final Key<IntegerValue> f_151486_ = new Key<>(() -> new IntegerValue(100));

    private final Map<Key<?>, Value<?>> values = new HashMap<>();

    /** getRule */
    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) { return (T) values.computeIfAbsent(key, k -> k.init.get()); }

    /** getBoolean */
    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }

    /** getInt */
    public int m_46215_(Key<IntegerValue> key) { return m_46170_(key).m_46288_(); }

    public static final class Key<T extends Value<T>> {
        private final Supplier<T> init;

        Key(Supplier<T> init) { this.init = init; }
    }

    public abstract static class Value<T extends Value<T>> {
    }

    /**
     * Setting a value here, in this class and in IntegerValue, only stores it and ignores the
     * server, whereas Minecraft's set also runs the rule's change callback with the server.
     */
    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) { this.value = value; }

        /** get */
        public boolean m_46223_() { return value; }

        /** set */
        public void m_46246_(boolean v, MinecraftServer server) { value = v; }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        IntegerValue(int value) { this.value = value; }

        /** get */
        public int m_46288_() { return value; }

        /** set */
        public void m_151489_(int v, MinecraftServer server) { value = v; }
    }
}
