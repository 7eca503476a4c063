// Stand-in for Forge's Capability: a kind of handler an object may offer, by name; the mod owning it may attach one to each object.
package net.minecraftforge.common.capabilities;

public class Capability<T> {
    private final String name;
    /** What the mod owning it attaches to each object asked for it (as its AttachCapabilitiesEvent listener would), or null. */
    final java.util.function.Function<Object, T> attach;

    Capability(String name) { this(name, null); }

    public Capability(String name, java.util.function.Function<Object, T> attach) {
        this.name = name;
        this.attach = attach;
    }

    /** The handler attached to this object, made once per object. */
    @SuppressWarnings("unchecked")
    public net.minecraftforge.common.util.LazyOptional<T> attachedTo(Object owner, java.util.Map<Capability<?>, Object> attached) {
        Object v = attach == null ? null : attached.computeIfAbsent(this, c -> attach.apply(owner));
        return v == null ? net.minecraftforge.common.util.LazyOptional.empty() : net.minecraftforge.common.util.LazyOptional.of(() -> (T) v);
    }

    @Override
    public String toString() { return name; }
}
