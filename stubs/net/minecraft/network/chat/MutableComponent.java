// Stand-in for Minecraft's MutableComponent: contents, a style and siblings, all changeable.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    public MutableComponent(ComponentContents contents, List<Component> siblings, Style style) {
        this.contents = contents;
        this.siblings.addAll(siblings);
        this.style = style;
    }

    /** create */
    public static MutableComponent m_237204_(ComponentContents contents) { return new MutableComponent(contents, List.of(), Style.f_131099_); }

    @Override
    public ComponentContents m_214077_() { return contents; }

    @Override
    public Style m_7383_() { return style; }

    @Override
    public List<Component> m_7360_() { return siblings; }

    /** setStyle */
    public MutableComponent m_6270_(Style style) {
        this.style = style;
        return this;
    }

    /** append */
    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    /** append, a literal */
    public MutableComponent m_130946_(String text) { return m_7220_(Component.m_237113_(text)); }

    /** withStyle, through a function */
    public MutableComponent m_130938_(UnaryOperator<Style> f) { return m_6270_(f.apply(style)); }

    /** withStyle, merged over this one's */
    public MutableComponent m_130948_(Style s) { return m_6270_(s.m_131146_(style)); }

    /** withStyle */
    public MutableComponent m_130940_(ChatFormatting format) { return m_6270_(style.m_131157_(format)); }

    /** withStyle, several */
    public MutableComponent m_130944_(ChatFormatting... formats) { return m_6270_(style.m_131152_(formats)); }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent c && contents.equals(c.contents) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() { return Objects.hash(contents, style, siblings); }

    /**
     * Gives the plain text; Minecraft's toString instead describes the contents, style and
     * siblings.
     */
    @Override
    public String toString() { return getString(); }
}
