// Stand-in for Minecraft's FormattedText: a piece of text.
package net.minecraft.network.chat;

public interface FormattedText {
    /** The plain text. */
    String getString();

    /** of */
    static FormattedText m_130775_(String text) { return () -> text; }
}
