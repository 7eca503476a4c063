// Stand-in for Minecraft's DimensionSpecialEffects: a dimension's sky and fog effects, with Forge's hooks.
package net.minecraft.client.renderer;

import org.joml.Matrix4f;
import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * There are no constructor settings, such as cloud level or sky type, and no fog methods here,
 * unlike Minecraft's class.
 */
public abstract class DimensionSpecialEffects {
    public boolean renderSky(ClientLevel level, int ticks, float partialTick, PoseStack pose, Camera camera, Matrix4f projection, boolean foggy, Runnable setupFog) { return false; }

    public boolean renderSnowAndRain(ClientLevel level, int ticks, float partialTick, LightTexture lightTexture, double camX, double camY, double camZ) { return false; }

    public boolean tickRain(ClientLevel level, int ticks, Camera camera) { return false; }

    public void adjustLightmapColors(ClientLevel level, float partialTicks, float skyDarken, float blockLightRedFlicker, float skyLight, int pixelX, int pixelY, Vector3f colors) {}

    public static class OverworldEffects extends DimensionSpecialEffects {
    }
}
