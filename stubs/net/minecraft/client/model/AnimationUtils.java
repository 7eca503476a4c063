// Stand-in for Minecraft's AnimationUtils: shared arm poses; moves nothing.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public class AnimationUtils {
    /** animateCrossbowHold */
    public static void m_102097_(ModelPart rightArm, ModelPart leftArm, ModelPart head, boolean rightHanded) {}
}
