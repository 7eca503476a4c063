// Stand-in for Minecraft's Component: a piece of chat text with its style and siblings.
package net.minecraft.network.chat;

import java.util.List;

import net.minecraft.network.chat.contents.KeybindContents;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends FormattedText {
    /** getContents */
    ComponentContents m_214077_();

    /** getStyle */
    Style m_7383_();

    /** getSiblings */
    List<Component> m_7360_();

    /** plainCopy */
    default MutableComponent m_6879_() { return MutableComponent.m_237204_(m_214077_()); }

    /** The plain text: a literal's text, a translatable one's key with its arguments, then the siblings'. */
    @Override
    default String getString() {
        StringBuilder sb = new StringBuilder(m_214077_().text());
        for (Component c : m_7360_()) sb.append(c.getString());
        return sb.toString();
    }

    /** literal */
    static MutableComponent m_237113_(String text) { return MutableComponent.m_237204_(new LiteralContents(text)); }

    /** empty */
    static MutableComponent m_237119_() { return MutableComponent.m_237204_(ComponentContents.f_237124_); }

    /** translatable */
    static MutableComponent m_237115_(String key) { return m_237110_(key); }

    /** translatable, with arguments */
    static MutableComponent m_237110_(String key, Object... args) { return MutableComponent.m_237204_(new TranslatableContents(key, null, args)); }

    /** keybind */
    static MutableComponent m_237117_(String name) { return MutableComponent.m_237204_(new KeybindContents(name)); }
}
