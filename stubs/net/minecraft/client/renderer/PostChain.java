// Stand-in for Minecraft's PostChain: a post-processing chain's name; draws nothing.
package net.minecraft.client.renderer;

public class PostChain {
    private final String name;

    public PostChain(String name) { this.name = name; }

    /** getName */
    public String m_110022_() { return name; }
}
