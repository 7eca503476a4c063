package com.lk.nights68.skills;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/** One player's slice of the skill tree: XP, the ranks they've bought, the reset clock, and
 *  their death stats. Saved by Skills as one file per player. */
public final class SkillProfile {
    public final UUID id;
    public String name = "";
    public long xp;
    public final Map<String, Integer> ranks = new HashMap<>();
    public long resetAt;            // ms epoch when the next paid reset is allowed (0 = any time)
    public int deaths, bestScore;
    public long lastGain;           // skill XP from the most recent death

    /**
     * Indexed by Stat ordinal and sized to the enum, so stat() can never index out of range. It
     * stays all zero until recompute() runs.
     */
    double[] stats = new double[SkillTree.Stat.values().length];

    public SkillProfile(UUID id) { this.id = id; }

    public int level()    { return SkillTree.level(xp); }
    /**
     * This can go negative when the bought ranks cost more than the current level grants. load()
     * and addXp() clear all ranks in that case.
     */
    public int unspent()  { return SkillTree.points(level()) - SkillTree.spent(ranks); }

    public void recompute() { stats = SkillTree.stats(ranks); }
    public double stat(SkillTree.Stat s) { return stats[s.ordinal()]; }

    // ---- NBT ----

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("name", name);
        t.m_128356_("xp", xp);
        CompoundTag r = new CompoundTag();
        // Zero-rank entries are left out, so the file lists only nodes that were actually bought.
        ranks.forEach((k, v) -> { if (v > 0) r.m_128405_(k, v); });
        t.m_128365_("ranks", r);
        t.m_128356_("resetAt", resetAt);
        t.m_128405_("deaths", deaths);
        t.m_128405_("best", bestScore);
        t.m_128356_("lastGain", lastGain);
        t.m_128405_("v", 1);
        return t;
    }

    public static SkillProfile load(UUID id, CompoundTag t) {
        SkillProfile p = new SkillProfile(id);
        p.name = t.m_128461_("name");
        // Negative stored XP loads as 0.
        p.xp = Math.max(0, t.m_128454_("xp"));
        CompoundTag r = t.m_128469_("ranks");
        for (String k : r.m_128431_()) {
            SkillTree.Node n = SkillTree.NODES.get(k);
            // Keys missing from NODES are dropped, and counts are clamped to 0..n.max. For
            // example, a stored 7 on a node with max 5 loads as 5.
            if (n != null) p.ranks.put(k, Math.min(n.max, Math.max(0, r.m_128451_(k))));
        }
        p.resetAt = t.m_128454_("resetAt");
        p.deaths = t.m_128451_("deaths");
        p.bestScore = t.m_128451_("best");
        p.lastGain = t.m_128454_("lastGain");
        // Defensive: if the ranks cost more than the available points, clear them.
        if (p.unspent() < 0) p.ranks.clear();
        // This runs after the possible clear so the cached stats always match the final ranks.
        p.recompute();
        return p;
    }
}
