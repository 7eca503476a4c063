// Stand-in for Falling Trees' TreeData: a gathered tree and its blocks.
package me.pandamods.fallingtrees.api;

import java.util.List;

import net.minecraft.core.BlockPos;

public record TreeData(List<BlockPos> blocks) {}
