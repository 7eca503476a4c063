// Stand-in for Forge's PistonEvent: a piston is about to push or pull.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraftforge.eventbus.api.Cancelable;

public class PistonEvent extends BlockEvent {
    /**
     * Direction and move type lack getters here, unlike Forge's getDirection() and
     * getPistonMoveType().
     */
    private final Direction direction;
    private final PistonMoveType moveType;

    public PistonEvent(Level level, BlockPos pos, Direction direction, PistonMoveType moveType) {
        super(level, pos, level.m_8055_(pos));
        this.direction = direction;
        this.moveType = moveType;
    }

    @Cancelable
    public static class Pre extends PistonEvent {
        public Pre(Level level, BlockPos pos, Direction direction, PistonMoveType moveType) { super(level, pos, direction, moveType); }
    }

    public enum PistonMoveType { EXTEND, RETRACT }

    public PistonStructureResolver getStructureHelper() {
        return new PistonStructureResolver((Level) getLevel(), getPos(), direction, moveType == PistonMoveType.EXTEND);
    }
}
