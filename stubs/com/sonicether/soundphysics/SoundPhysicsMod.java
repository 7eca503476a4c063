// Stand-in for Sound Physics Remastered's SoundPhysicsMod: only its config, whose entries the project reads and sets by name.
package com.sonicether.soundphysics;

public class SoundPhysicsMod {
    public static final Config CONFIG = new Config();

    public static class Config {
        public final Entry<Boolean> enabled = new Entry<>(true);
        public final Entry<Integer> environmentEvaluationRayCount = new Entry<>(32);
        public final Entry<Integer> environmentEvaluationRayBounces = new Entry<>(4);
        public final Entry<Integer> maxOcclusionRays = new Entry<>(16);
        public final Entry<Float> maxSoundProcessingDistance = new Entry<>(256F);
        public final Entry<Boolean> updateMovingSounds = new Entry<>(true);
        public final Entry<Boolean> evaluateAmbientSounds = new Entry<>(true);
    }

    /** One config entry: its value, set and saved. */
    public static class Entry<T> {
        private T value;

        Entry(T value) { this.value = value; }

        public T get() { return value; }

        public void set(T value) { this.value = value; }

        public void save() {}
    }
}
