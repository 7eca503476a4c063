// Stand-in for Minecraft's EntityDataAccessor: an entity data slot's id and kind.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int f_135010_, EntityDataSerializer<T> f_135011_) {
}
