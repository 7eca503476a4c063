// Stand-in for Minecraft's ComponentContents: what a component says before its siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** EMPTY */
    ComponentContents f_237124_ = new net.minecraft.network.chat.contents.LiteralContents("");

    /** The plain text of these contents. */
    String text();
}
