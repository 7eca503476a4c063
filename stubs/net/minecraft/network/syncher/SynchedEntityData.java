// Stand-in for Minecraft's SynchedEntityData: an entity's data slots and their values.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /** defineId: the next free slot of the class, after its superclasses' */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int last = -1;
        for (Class<?> c = owner; c != null && last < 0; c = c.getSuperclass()) last = LAST_ID.getOrDefault(c, -1);
        // No upper bound is checked here, unlike Minecraft, which throws for ids above 254.
        LAST_ID.put(owner, last + 1);
        return new EntityDataAccessor<>(last + 1, serializer);
    }

    /** define */
    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.containsKey(key.f_135010_())) throw new IllegalArgumentException("Duplicate id value for " + key.f_135010_() + "!");
        values.put(key.f_135010_(), value);
    }

    /** get */
    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) {
        if (!values.containsKey(key.f_135010_())) throw new NullPointerException("No data item for id " + key.f_135010_() + " in " + entity);
        return (T) values.get(key.f_135010_());
    }

    /** set */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (!values.containsKey(key.f_135010_())) throw new NullPointerException("No data item for id " + key.f_135010_() + " in " + entity);
        // Unlike Minecraft, a changed value marks nothing dirty and calls no onSyncedDataUpdated.
        values.put(key.f_135010_(), value);
    }
}
