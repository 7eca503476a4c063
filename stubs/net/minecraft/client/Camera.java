// Stand-in for Minecraft's Camera: where the camera is, at its entity, and what it looks through.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;

public class Camera {
    /** getPosition */
    public Vec3 m_90583_() {
        Entity e = Minecraft.m_91087_() == null ? null : Minecraft.m_91087_().m_91288_();
        return e == null ? Vec3.f_82478_ : e.m_20182_();
    }

    /** getFluidInCamera */
    public FogType m_167685_() { return FogType.NONE; }

    /** getNearPlane */
    public NearPlane m_167684_() { return new NearPlane(m_90583_()); }

    public static class NearPlane {
        private final Vec3 center;

        NearPlane(Vec3 center) { this.center = center; }

        /** getPointOnPlane */
        public Vec3 m_167695_(float x, float y) { return center; }
    }
}
