// Stand-in for Mojang's Uniform: a shader uniform's last value; uploads nothing.
package com.mojang.blaze3d.shaders;

public class Uniform {
    private float value;

    /** set */
    public void m_5985_(float value) { this.value = value; }
}
