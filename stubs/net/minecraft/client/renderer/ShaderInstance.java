// Stand-in for Minecraft's ShaderInstance: a shader's name and uniforms; compiles nothing.
package net.minecraft.client.renderer;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.shaders.Uniform;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceProvider;

public class ShaderInstance {
    private final String name;
    /**
     * Here any name gets a new blank uniform; Minecraft's getUniform gives null for unknown names.
     */
    private final Map<String, Uniform> uniforms = new HashMap<>();

    public ShaderInstance(ResourceProvider resources, ResourceLocation name, VertexFormat format) throws IOException { this.name = name.toString(); }

    /** getUniform */
    public Uniform m_173356_(String name) { return uniforms.computeIfAbsent(name, n -> new Uniform()); }

    @Override
    public String toString() { return name; }
}
