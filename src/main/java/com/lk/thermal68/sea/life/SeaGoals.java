/*
 * Holds goals added to vanilla sea creatures; the only one here, Nest, has a turtle on the beach
 * at night now and then place a clutch of eggs where it stands, unless eggs already lie nearby.
 */
package com.lk.thermal68.sea.life;

import com.lk.nights68.SeaTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.Turtle;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.TurtleEggBlock;

/** Extra goals for vanilla sea creatures. */
public final class SeaGoals {
    private SeaGoals() {}

    // Turtles crawl ashore at night and lay eggs on the beach.
    static final class Nest extends Goal {
        final Turtle t;

        Nest(Turtle t) {
            this.t = t;
        }

        @Override
        public boolean m_8036_() {
            if (t.m_6162_() || t.m_9236_().m_46461_() || t.m_20069_()) return false; // nest at night, out of the water
            if (t.m_217043_().m_188503_(4000) != 0) return false; // only now and then
            BlockPos at = t.m_20183_();
            // The block below must be in the checked BlockTags tag, the turtle's own block must
            // pass m_60795_, and the turtles switch in SeaTypes must be on.
            return t.m_9236_().m_8055_(at.m_7495_()).m_204336_(BlockTags.f_13029_)
                    && t.m_9236_().m_8055_(at).m_60795_() && SeaTypes.on("turtles");
        }

        @Override
        public void m_8056_() {
            BlockPos at = t.m_20183_();
            // Scans a 9 by 5 by 9 box, 405 positions, and places nothing if any already holds the
            // egg block.
            for (BlockPos q : BlockPos.m_121940_(at.m_7918_(-4, -2, -4), at.m_7918_(4, 2, 4)))
                if (t.m_9236_().m_8055_(q).m_60713_(Blocks.f_50578_)) return; // eggs nearby already
            // The egg count property is set to 1 to 4, from a random 0 to 3 plus 1.
            t.m_9236_().m_7731_(at, Blocks.f_50578_.m_49966_().m_61124_(
                    TurtleEggBlock.f_57754_, 1 + t.m_217043_().m_188503_(4)), 3);
            t.m_5496_(SoundEvents.f_12486_, 0.3F, 0.9F);
        }

        @Override
        public boolean m_8045_() {
            // Always false, so the goal ends right after it starts and each activation places at
            // most one clutch.
            return false;
        }
    }
}
