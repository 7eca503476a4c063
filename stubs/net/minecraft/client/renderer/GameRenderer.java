// Stand-in for Minecraft's GameRenderer: its camera, light texture and post effect; draws nothing.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.resources.ResourceLocation;

public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private final LightTexture lightTexture = new LightTexture();
    private PostChain postEffect;

    /** getPositionColorShader */
    public static ShaderInstance m_172811_() { return null; }

    /** getMainCamera */
    public Camera m_109153_() { return mainCamera; }

    /** lightTexture */
    public LightTexture m_109154_() { return lightTexture; }

    /** getRenderDistance */
    public float m_109152_() { return 192f; }

    /** currentEffect */
    public PostChain m_109149_() { return postEffect; }

    /** loadEffect */
    private void m_109128_(ResourceLocation id) { postEffect = new PostChain(id.toString()); }

    /** shutdownEffect */
    public void m_109086_() { postEffect = null; }
}
