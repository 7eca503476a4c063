// Stand-in for Minecraft's SurfaceRules: the rules for a generated surface; none is generated here.
package net.minecraft.world.level.levelgen;

public class SurfaceRules {
    public interface RuleSource {
    }
}
