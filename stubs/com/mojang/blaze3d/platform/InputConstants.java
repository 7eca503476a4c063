// Stand-in for Mojang's InputConstants: key codes and keys.
package com.mojang.blaze3d.platform;

public class InputConstants {
    /** UNKNOWN */
    public static final Key f_84822_ = new Key(Type.KEYSYM, -1);

    /** The keys the host's keyboard holds down. */
    public static final java.util.Set<Integer> HELD = new java.util.HashSet<>();

    /** isKeyDown */
    public static boolean m_84830_(long window, int key) { return HELD.contains(key); }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE
    }

    public static final class Key {
        private final Type type;
        private final int value;

        public Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        /** getType */
        public Type m_84868_() { return type; }

        /** getValue */
        public int m_84873_() { return value; }
    }
}
