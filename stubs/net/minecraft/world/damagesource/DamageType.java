// Stand-in for Minecraft's DamageType: a kind of damage by its message id and exhaustion.
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
}
