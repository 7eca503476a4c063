// Stand-in for Minecraft's HoverEvent: what hovering over a piece of chat shows.
package net.minecraft.network.chat;

import java.util.Objects;

public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    /** getValue */
    @SuppressWarnings("unchecked")
    public <T> T m_130823_(Action<T> action) { return this.action == action ? (T) value : null; }

    @Override
    public boolean equals(Object o) { return o instanceof HoverEvent h && action == h.action && Objects.equals(value, h.value); }

    @Override
    public int hashCode() { return Objects.hash(action, value); }

    /**
     * Only SHOW_TEXT exists here; Minecraft also has SHOW_ITEM and SHOW_ENTITY.
     */
    public static final class Action<T> {
        /** SHOW_TEXT */
        public static final Action<Component> f_130831_ = new Action<>();

        private Action() {}
    }
}
