package com.lk.villages68.world;

import com.lk.villages68.Growth;
import com.lk.villages68.Settlement;
import com.lk.villages68.VRegistry;
import com.lk.villages68.entity.Arms;
import com.lk.villages68.entity.GuardEntity;
import com.lk.villages68.entity.Member;
import com.lk.villages68.entity.Names;
import com.lk.villages68.entity.Profession;
import com.lk.villages68.entity.SettlerEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.npc.Villager;

import org.jetbrains.annotations.Nullable;

/**
 * Peoples a settlement: spawns its settlers and guards, keeps the living ones in step with the
 * numbers on its books, and turns vanilla villagers inside it into settlers.
 */
public final class Population {
    private Population() {}

    /** Replaces every vanilla villager inside s with a settler of the same trade; answers how many were made. */
    public static int convertVillagers(ServerLevel l, Settlement s) {
        int made = 0;
        for (Villager v : l.m_6443_(Villager.class, s.box(0), Villager::m_6084_)) {
            Profession p = Profession.fromVanilla(BuiltInRegistries.f_256735_
                .m_7981_(v.m_7141_().m_35571_()).m_135815_());
            if (settler(l, s, v.m_20183_(), p, l.f_46441_) != null) made++;
            v.m_146870_();
        }
        return made;
    }

    /**
     * Matches the living members to s.settlers and s.guards: the surplus (or people of a faction
     * that no longer holds the place) leave, the missing are spawned, guards first on free tower
     * posts. Guards geared for an older age are geared again, and a fortress gets its Juggernaut
     * back at the vault. Hired guards and guards away at war are left alone.
     */
    public static void reconcile(ServerLevel l, Settlement s) {
        RandomSource r = l.f_46441_;
        List<SettlerEntity> settlers = new ArrayList<>();
        List<GuardEntity> guards = new ArrayList<>();
        Set<BlockPos> posted = new HashSet<>();
        boolean juggernaut = false;
        for (Mob m : l.m_6443_(Mob.class, s.box(24), e -> e instanceof Member x && x.settlementId() == s.id && e.m_6084_())) {
            if (m instanceof GuardEntity g && (g.hirer() != null || g.atWar())) continue;
            if (((Member) m).faction() != s.faction) m.m_146870_();
            else if (m instanceof GuardEntity g && g.heavy()) juggernaut = true;
            else if (m instanceof GuardEntity g) guards.add(g);
            else if (m instanceof SettlerEntity e) settlers.add(e);
        }
        for (int i = Math.max(0, s.settlers); i < settlers.size(); i++) settlers.get(i).m_146870_();
        for (int i = Math.max(0, s.guards); i < guards.size(); i++) guards.get(i).m_146870_();
        for (int i = 0; i < Math.min(s.guards, guards.size()); i++) {
            GuardEntity g = guards.get(i);
            if (g.station() != null) posted.add(g.station());
            if (Growth.ages(s) && g.gearAge() != Arms.gearKey(s)) g.equipAge(s);
        }
        Profession[] trades = Profession.values();
        for (int i = settlers.size(); i < s.settlers; i++) {
            BlockPos at = groundSpot(l, s, r);
            if (at != null) settler(l, s, at, trades[r.m_188503_(trades.length)], r);
        }
        List<BlockPos> posts = new ArrayList<>(s.towers);
        posts.removeAll(posted);
        for (int i = guards.size(); i < s.guards; i++) {
            BlockPos post = posts.isEmpty() ? null : posts.remove(0);
            BlockPos at = post != null ? post : groundSpot(l, s, r);
            if (at != null) guard(l, s, at, post, r);
        }
        if (s.juggernaut && !juggernaut) {
            BlockPos at = s.vault != null ? s.vault : groundSpot(l, s, r);
            GuardEntity j = at == null ? null : guard(l, s, at, s.vault, r);
            if (j != null) j.makeJuggernaut();
        }
    }

    /** A random spot on the ground inside s, in loaded chunks; null after a few misses. */
    @Nullable
    public static BlockPos groundSpot(ServerLevel l, Settlement s, RandomSource r) {
        for (int i = 0; i < 12; i++) {
            int x = s.minX + r.m_188503_(s.maxX - s.minX + 1);
            int z = s.minZ + r.m_188503_(s.maxZ - s.minZ + 1);
            if (!l.m_46749_(new BlockPos(x, s.groundY, z))) continue;
            int y = Builder.ground(l, x, z);
            if (y >= 0 && s.contains(new BlockPos(x, y, z))) return new BlockPos(x, y, z);
        }
        return null;
    }

    /** Spawns a settler of s with the given trade, a look and a first name; null if it couldn't be added. */
    @Nullable
    public static SettlerEntity settler(ServerLevel l, Settlement s, BlockPos at, Profession p, RandomSource r) {
        SettlerEntity e = VRegistry.SETTLER.get().m_20615_(l);
        if (e == null) return null;
        e.setFaction(s.faction);
        e.setSettlementId(s.id);
        e.setProfession(p);
        e.setVariant(r.m_188503_(SettlerEntity.VARIANTS));
        e.name(Names.first(r));
        return add(l, e, at, r) ? e : null;
    }

    /** Spawns a guard of s, held at station when one is given, geared for the town's age or its faction. */
    @Nullable
    public static GuardEntity guard(ServerLevel l, Settlement s, BlockPos at, @Nullable BlockPos station, RandomSource r) {
        GuardEntity g = VRegistry.GUARD.get().m_20615_(l);
        if (g == null) return null;
        g.setSettlementId(s.id);
        g.setStation(station);
        g.setVariant(r.m_188503_(GuardEntity.VARIANTS));
        if (Growth.ages(s)) g.equipAge(s);
        else g.equip(s.faction);
        return add(l, g, at, r) ? g : null;
    }

    private static boolean add(ServerLevel l, Mob m, BlockPos at, RandomSource r) {
        m.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, r.m_188501_() * 360, 0);
        // Finishing the spawn leaves the gear alone: a guard is only equipped there with empty hands.
        m.m_6518_(l, l.m_6436_(at), MobSpawnType.EVENT, null, null);
        return l.m_7967_(m);
    }
}
