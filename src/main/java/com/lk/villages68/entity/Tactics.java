package com.lk.villages68.entity;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ToolActions;

import org.jetbrains.annotations.Nullable;

/**
 * Shared combat logic for fighters:
 * <ul>
 *   <li>{@link Morale} — CALM/FIGHT/FLEE state and target upkeep.</li>
 *   <li>{@link FightMoveControl} — strafing with a controllable strafe speed.</li>
 *   <li>{@link DodgeGoal} — running from creepers, primed TNT and posted blasts.</li>
 *   <li>{@link FightGoal} — melee and bow/crossbow/thrown combat.</li>
 *   <li>{@link Kit} — sidearm bookkeeping.</li>
 * </ul>
 */
public final class Tactics {
    private Tactics() {}

    public enum Mode { CALM, FIGHT, FLEE }
    public static final int POSE_NONE = 0, POSE_BOW = 1, POSE_CROSSBOW = 2, POSE_BLOCK = 3, POSE_THROW = 4;

    /* ───────────────────────── fighter contract ───────────────────────── */

    public interface Fighter extends Member {
        Mob self();
        Morale morale();
        ItemStack weapon();               // current mainhand
        boolean friend(Entity e);         // never target / block for
        boolean guard();                  // guards look further for enemies
        void arm();                       // re-equip if needed
        void setPose(int pose);           // POSE_* for the client
        default float inaccuracy() { return 2F; }
        Kit kit();                        // spare weapon bookkeeping
        default double pace() { return 1.0; }
    }

    /** Keep the pathfinder away from fire, lava-like damage and powder snow. */
    public static void careful(Mob m) {
        // Damaging types get −1. The danger types next to them get 16, and powder-snow danger gets
        // 8.
        m.m_21441_(BlockPathTypes.DAMAGE_FIRE, -1F);
        m.m_21441_(BlockPathTypes.DANGER_FIRE, 16F);
        m.m_21441_(BlockPathTypes.DAMAGE_OTHER, -1F);
        m.m_21441_(BlockPathTypes.DANGER_OTHER, 16F);
        m.m_21441_(BlockPathTypes.LAVA, -1F);
        m.m_21441_(BlockPathTypes.POWDER_SNOW, -1F);
        m.m_21441_(BlockPathTypes.DAMAGE_CAUTIOUS, -1F);
        m.m_21441_(BlockPathTypes.DANGER_POWDER_SNOW, 8F);
    }

    /** Living, visible enemies, except endermen and zombified piglins. */
    static boolean monster(LivingEntity e) {
        // The target must also be alive and not invisible.
        return e instanceof Enemy && !(e instanceof EnderMan) && !(e instanceof ZombifiedPiglin)
                && e.m_6084_() && !e.m_20145_();
    }

    /* ───────────────────────── move control ───────────────────────── */

    /** Move control whose strafe speed is set by {@link #strafe} instead of the vanilla value. */
    public static final class FightMoveControl extends MoveControl {
        float strafeSpeed = 0.25F;

        public FightMoveControl(Mob m) { super(m); }

        @Override public void m_24988_(float forward, float right) {
            super.m_24988_(forward, right);
            // This has to run after the super call, because the super call sets this field and
            // this line replaces that value with strafeSpeed.
            this.f_24978_ = strafeSpeed;
        }
    }

    /** Base walking speed. */
    static final double WALK = 0.25;
    /** Running speed: walking speed times √2. */
    static final double RUN = WALK * Math.sqrt(2.0);
    /** Heavy guards move slower. */
    private static double body(Mob m) {
        return m instanceof GuardEntity g && g.heavy() ? 0.65 : 1.0;
    }
    /** Live MOVEMENT_SPEED — the navigation multiplies the speed modifier by it, so walk/run
     *  divide it out to get a fixed ground speed. */
    private static double attr(Mob m) {
        double a = m.m_21133_(Attributes.f_22279_);
        // This floor stops walk, run and strafe from dividing by zero or near zero.
        return a <= 0.01 ? WALK : a;
    }
    /**
     * Example with attribute 0.5: walk is 0.25 / 0.5 = 0.5 and run is about 0.354 / 0.5 = 0.707.
     * If the attribute is 0.01 or less, WALK stands in for it, so walk returns just the body
     * factor.
     */
    public static double walk(Mob m) { return WALK * body(m) / attr(m); }
    public static double run(Mob m) { return RUN * body(m) / attr(m); }

    /** Strafe with the given input; the pathfinder is stopped so it doesn't steer against it. */
    static void strafe(Mob m, float forward, float right, double times) {
        m.m_21573_().m_26573_(); // stop pathing so the strafe input takes over
        // The input length is capped at 1, so diagonal input is not faster than straight input.
        // The 0.05 floor keeps the division below from blowing up. The pathfinder has already been
        // stopped even when the input is too small to use.
        double in = Math.min(1, Math.sqrt(forward * forward + right * right));
        if (in < 0.05) return; // no meaningful input
        // Ground speed is WALK² × body² × times, and dividing by the live attribute and the input
        // length cancels what the move control multiplies back in. Example: attribute 0.5, full
        // input, times 2, normal body: 0.25 × 0.25 × 2 / 0.5 gives a strafe speed of 0.25. A heavy
        // guard's body² of 0.4225 scales that down.
        double ground = WALK * WALK * body(m) * body(m) * times;
        if (m.m_21566_() instanceof FightMoveControl fm)
            fm.strafeSpeed = (float) (ground / (attr(m) * in));
        m.m_21566_().m_24988_(forward, right);
    }

    /** The ground 0.8 and 1.6 blocks ahead in the given direction must be walkable. */
    static boolean canStep(Mob m, Vec3 dir) {
        if (dir.m_82556_() < 1.0E-4) return false;
        Vec3 d = new Vec3(dir.f_82479_, 0, dir.f_82481_).m_82541_();
        var l = m.m_9236_();
        for (double s : new double[]{0.8, 1.6}) {
            BlockPos p = BlockPos.m_274561_(m.m_20185_() + d.f_82479_ * s, m.m_20186_() + 0.1, m.m_20189_() + d.f_82481_ * s);
            BlockPathTypes t = WalkNodeEvaluator.m_77604_(l, p.m_122032_());
            // An open block counts only when the block under it is walkable, which allows a
            // one-block step down. Both probes must pass.
            if (t == BlockPathTypes.WALKABLE || t == BlockPathTypes.DOOR_OPEN
                || (t == BlockPathTypes.OPEN && WalkNodeEvaluator.m_77604_(l, p.m_7495_().m_122032_()) == BlockPathTypes.WALKABLE))
                continue;
            return false;
        }
        return true;
    }

    /** A back-off step (forward/right strafe input) that doesn't walk off an edge. Tries straight
     *  away, then the two diagonals, then a pure sidestep. null = no safe step. */
    @Nullable
    static Vec3 backOff(Mob m, LivingEntity t, int side) {
        Vec3 away = new Vec3(m.m_20185_() - t.m_20185_(), 0, m.m_20189_() - t.m_20189_());
        // When standing on the target, +x stands in so there is still a direction.
        if (away.m_82556_() < 1.0E-3) away = new Vec3(1, 0, 0);
        away = away.m_82541_();
        Vec3 perp = new Vec3(-away.f_82481_, 0, away.f_82479_).m_82490_(side);
        // x is forward input and z is right input. Negative forward moves away from the target,
        // and side (±1) picks the turn.
        if (canStep(m, away)) return new Vec3(-0.9, 0, 0.25 * side);          // clean retreat
        if (canStep(m, away.m_82549_(perp).m_82541_())) return new Vec3(-0.6, 0, 0.7 * side);
        if (canStep(m, away.m_82546_(perp).m_82541_())) return new Vec3(-0.6, 0, -0.7 * side);
        if (canStep(m, perp)) return new Vec3(0, 0, side);                     // sidestep
        return null;                                                          // cornered — hold ground
    }

    /* ───────────────────────── sidearm kit ───────────────────────── */

    /** Spare weapon per entity: drawn into the main hand when an enemy gets close, stowed again
     *  afterwards, with a short cooldown between swaps. */
    public static final class Kit {
        public ItemStack sidearm = ItemStack.f_41583_;
        ItemStack stowed = ItemStack.f_41583_;
        public boolean out;
        int swap;

        /**
         * A draw is refused while a sidearm is already out, when there is no sidearm, or during
         * the 12-tick swap cooldown. A copy goes into the hand, so the kit keeps the original.
         */
        public boolean draw(Mob m) {
            if (out || sidearm.m_41619_() || swap > 0) return false;
            stowed = m.m_21205_();
            m.m_8061_(EquipmentSlot.MAINHAND, sidearm.m_41777_());
            m.m_21409_(EquipmentSlot.MAINHAND, 0F); // the drawn copy never drops
            out = true;
            swap = 12;
            if (m.m_6117_()) m.m_5810_(); // lower the shield
            return true;
        }

        public boolean stow(Mob m) {
            if (!out || swap > 0) return false;
            putBack(m);
            swap = 12;
            return true;
        }

        /** Put the stowed weapon back in the main hand immediately. */
        public void putBack(Mob m) {
            if (!out) return;
            m.m_8061_(EquipmentSlot.MAINHAND, stowed);
            stowed = ItemStack.f_41583_;
            out = false;
        }

        void tick() { if (swap > 0) swap--; }

        public void save(CompoundTag t) {
            // Only the sidearm is written. If the key is absent, load leaves the current sidearm
            // as it is.
            if (!sidearm.m_41619_()) t.m_128365_("Sidearm68", sidearm.m_41739_(new CompoundTag()));
        }

        public void load(CompoundTag t) {
            if (t.m_128441_("Sidearm68")) sidearm = ItemStack.m_41712_(t.m_128469_("Sidearm68"));
        }
    }

    /* ───────────────────────── blast warnings ───────────────────────── */

    private record Blast(Vec3 at, long until) {}
    /**
     * Keyed weakly by level, so a level's warnings do not keep that level in memory.
     */
    private static final Map<Level, List<Blast>> BLASTS = new WeakHashMap<>();

    /** Post an upcoming blast at a spot for the given number of ticks; replaces expired entries
     *  and any warning within a block of it. */
    public static void warn(Level l, Vec3 at, int ticks) {
        List<Blast> list = BLASTS.computeIfAbsent(l, k -> new ArrayList<>());
        // A warning stays live through its last tick, because removal needs until < now. A new
        // warning within one block replaces the old one and does not stack.
        list.removeIf(b -> b.until < l.m_46467_() || b.at.m_82557_(at) < 1.0);
        list.add(new Blast(at, l.m_46467_() + ticks));
    }

    /** Nearest thing about to explode: a lit creeper within 7.5 blocks (any creeper within 3.2),
     *  primed TNT close to going off, or a posted blast within 8 blocks. */
    @Nullable
    static Vec3 danger(Mob m) {
        Vec3 best = null; double bd = Double.MAX_VALUE;
        for (Creeper c : m.m_9236_().m_6443_(Creeper.class, m.m_20191_().m_82400_(8.0), Entity::m_6084_)) {
            double d = c.m_20280_(m);
            boolean lit = c.m_32310_() > 0 || c.m_32311_();
            // All distances here are squared: 7.5² = 56.25 for a lit creeper and 3.2² = 10.24 for
            // any creeper. bd is shared with the TNT and posted-blast loops, so the nearest danger
            // of any kind wins.
            if (((lit && d < 7.5 * 7.5) || d < 3.2 * 3.2) && d < bd) { bd = d; best = c.m_20182_(); }
        }
        // Only TNT with a fuse under 70 ticks counts, searched in a 9-block box.
        for (PrimedTnt t : m.m_9236_().m_6443_(PrimedTnt.class, m.m_20191_().m_82400_(9.0), e -> e.m_32100_() < 70)) {
            double d = t.m_20280_(m);
            if (d < bd) { bd = d; best = t.m_20182_(); }
        }
        List<Blast> list = BLASTS.get(m.m_9236_());
        if (list != null) {
            long now = m.m_9236_().m_46467_();
            for (Iterator<Blast> it = list.iterator(); it.hasNext(); ) {
                Blast b = it.next();
                if (b.until < now) { it.remove(); continue; } // expired warning
                double d = b.at.m_82557_(m.m_20182_());
                // 64 is 8². Reading the list also purges expired warnings.
                if (d < 64.0 && d < bd) { bd = d; best = b.at; }
            }
        }
        return best;
    }

    /* ───────────────────────── morale ───────────────────────── */

    private static final long DODGE_REACT = 24; // ticks a spotted danger keeps us fleeing

    /** Combat state: FLEE while a danger is latched, FIGHT while enemies are around, CALM once
     *  nothing has been seen for a while. */
    public static final class Morale {
        public Mode mode = Mode.CALM;
        public float nerve;
        @Nullable public LivingEntity threat;
        @Nullable public Vec3 danger; // spot to flee from (creeper, TNT, posted blast)
        long dangerUntil; // tick the danger latch expires
        long lastThreat; // last tick an enemy or live target was around

        public Morale(float nerve) { this.nerve = nerve; }

        /** Look for something about to explode and latch it as FLEE; drop back to FIGHT once the
         *  latch has expired. */
        public void watch(Fighter f) {
            Mob m = f.self();
            Vec3 d = Tactics.danger(m);
            long now = m.m_9236_().m_46467_();
            if (d != null) {
                danger = d;
                // Each tick that still sees danger pushes the latch 24 ticks further. Leaving FLEE
                // always goes to FIGHT. Only think ever sets CALM.
                dangerUntil = now + DODGE_REACT;
                mode = Mode.FLEE;
            } else if (mode == Mode.FLEE && now > dangerUntil) {
                mode = Mode.FIGHT;
                danger = null;
            }
        }

        /** Target upkeep: switch to the nearest enemy when there is no live target, or when it is
         *  much closer than the current one. */
        public void think(Fighter f) {
            Mob m = f.self();
            // While the danger latch holds, targets and mode are left alone. Once it has lapsed
            // and enemies are found, this sets FIGHT even before watch does.
            if (mode == Mode.FLEE && m.m_9236_().m_46467_() <= dangerUntil) return;
            // guards look further than others
            double vision = f.guard() ? 24 : 16;
            LivingEntity nearest = Tactics.nearestEnemy(f, vision);
            var lvl = m.m_9236_();
            long now = lvl.m_46467_();
            if (nearest == null) { // nothing around — calm down after 60 ticks without a target
                LivingEntity t = m.m_5448_();
                if (t != null && t.m_6084_()) { lastThreat = now; mode = Mode.FIGHT; }
                else if (now - lastThreat > 60) mode = Mode.CALM;
                return;
            }
            lastThreat = now;
            mode = Mode.FIGHT;
            threat = nearest;
            LivingEntity t = m.m_5448_();
            boolean melee = !Arms.ranged(Arms.kind(f.weapon()));
            // melee fighters never keep a creeper as target
            if (t == null || !t.m_6084_() || (t instanceof Creeper && melee)) {
                m.m_6710_(nearest);
            } else if (nearest != t && !(t instanceof Player) && m.m_20280_(nearest) < 12.25
                    && m.m_20280_(t) > m.m_20280_(nearest) * 2.2) m.m_6710_(nearest);
        }

        /** When the current target is gone, pick the nearest enemy instead. */
        public void retarget(Fighter f) {
            Mob m = f.self();
            LivingEntity t = m.m_5448_();
            if (t != null && t.m_6084_()) return;
            LivingEntity n = Tactics.nearestEnemy(f, f.guard() ? 20 : 14);
            // This also clears the target when nothing is found. A FLEE mode is kept and not
            // overridden.
            m.m_6710_(n);
            if (n != null) { mode = mode == Mode.FLEE ? Mode.FLEE : Mode.FIGHT; lastThreat = m.m_9236_().m_46467_(); }
        }
    }

    /** Nearest hostile entity in sight: a recent attacker, a monster, or a member of an enemy
     *  faction — never a friend, a creative or spectating player, or (for melee fighters) a
     *  creeper. A recent attacker counts even when out of sight. */
    @Nullable
    static LivingEntity nearestEnemy(Fighter f, double vision) {
        Mob m = f.self();
        boolean melee = !Arms.ranged(Arms.kind(f.weapon()));
        LivingEntity best = null; double bd = Double.MAX_VALUE;
        // Vision is the half-size of a box and not a radius, so the search reaches further on the
        // diagonals and covers the same span vertically.
        for (LivingEntity e : m.m_9236_().m_6443_(LivingEntity.class, m.m_20191_().m_82400_(vision),
                x -> x != m && x.m_6084_())) {
            // The friend check sits in each branch, so a friend is never hostile, however it
            // qualifies.
            boolean hostile = (e == m.m_21188_() && m.f_19797_ - m.m_21213_() < 160 && !f.friend(e))
                || (monster(e) && !f.friend(e))
                || (e instanceof Member mm && !f.friend(e) && mm.faction().enemyOf(f.faction()));
            // melee fighters leave creepers alone
            if (!hostile || (e instanceof Creeper && melee)) continue;
            if (e instanceof Player p && (p.m_7500_() || p.m_5833_())) continue; // creative or spectator
            double d = m.m_20280_(e);
            // A recent attacker is accepted out of sight. Everyone else must be in line of sight.
            if (d < bd && (e == m.m_21188_() || m.m_21574_().m_148306_(e))) { bd = d; best = e; }
        }
        return best;
    }

    /** Formation position for settlement fighters in the same fight: melee in a line in front
     *  of a shared anchor, ranged behind it, or a ring around it when enemies surround the group.
     *  null when the target is a player, the fighter has no settlement or no group of two.
     *  The anchor is latched per group leader for 80 ticks so the formation doesn't drift. */
    private record Anchor(Vec3 at, long until) {}
    private static final Map<Integer, Anchor> ANCHORS = new HashMap<>();

    @Nullable
    static Vec3 slot(Fighter f, LivingEntity target) {
        Mob m = f.self();
        if (target instanceof Player || f.settlementId() <= 0) return null;
        // only fighters of the same settlement join; posted or hired guards keep their own position
        List<Mob> group = new ArrayList<>();
        for (Mob a : m.m_9236_().m_6443_(Mob.class, m.m_20191_().m_82400_(9),
                x -> x.m_6084_() && x instanceof Fighter fa && fa.settlementId() == f.settlementId()
                   && fa.morale().mode == Mode.FIGHT
                   && (!(x instanceof GuardEntity g) || (g.station() == null && g.hirer() == null)))) group.add(a);
        // The caller must itself pass the group filter: same settlement, in FIGHT, and not a
        // posted or hired guard. Otherwise it gets no slot.
        if (group.size() < 2 || !group.contains(m)) return null;
        // Sorting by entity id makes every member of the group agree on the leader and on its own
        // index. The anchor key and the line and ring spacing both depend on that order.
        group.sort((a, b) -> Integer.compare(a.m_19879_(), b.m_19879_()));
        List<LivingEntity> enemies = m.m_9236_().m_6443_(LivingEntity.class, m.m_20191_().m_82400_(18),
            x -> x.m_6084_() && x != m && (x == target || (monster(x) && !f.friend(x))));
        if (enemies.isEmpty()) return null;
        Vec3 c = Vec3.f_82478_, e = Vec3.f_82478_;
        for (Mob a : group) c = c.m_82549_(a.m_20182_());
        c = c.m_82490_(1.0 / group.size());
        for (LivingEntity x : enemies) e = e.m_82549_(x.m_20182_());
        e = e.m_82490_(1.0 / enemies.size());
        long now = m.m_9236_().m_46467_();
        int leader = group.get(0).m_19879_();
        Anchor an = ANCHORS.get(leader);
        // refresh: expired, or the group has moved more than 7 blocks from the anchor
        if (an == null || now > an.until || an.at.m_82557_(c) > 49.0) {
            an = new Anchor(c, now + 80);
            ANCHORS.put(leader, an);
            // Only expired anchors are pruned, so the map can stay above 256 while that many
            // groups are still active.
            if (ANCHORS.size() > 256) ANCHORS.entrySet().removeIf(x -> now > x.getValue().until);
        }
        Vec3 at = an.at;
        // widest angle between the direction to the enemies' centre and any single enemy
        double spread = 0;
        Vec3 dir = new Vec3(e.f_82479_ - at.f_82479_, 0, e.f_82481_ - at.f_82481_);
        if (dir.m_82556_() < 0.01) dir = new Vec3(1, 0, 0);
        dir = dir.m_82541_();
        for (LivingEntity x : enemies) {
            Vec3 d = new Vec3(x.m_20185_() - at.f_82479_, 0, x.m_20189_() - at.f_82481_);
            if (d.m_82556_() < 0.01) continue;
            spread = Math.max(spread, Math.acos(Math.max(-1, Math.min(1, d.m_82541_().m_82526_(dir)))));
        }
        double closest = Double.MAX_VALUE;
        for (LivingEntity x : enemies) closest = Math.min(closest, x.m_20182_().m_82554_(at));
        if (closest > 6.0 && spread < Math.PI / 2) { // enemies all in front and still distant
            // Every member that computes a slot moves the anchor. A group of four that recomputes
            // every 10 ticks can move it up to 4 × 0.35 blocks in that time.
            at = at.m_82549_(dir.m_82490_(0.35)); // advance the anchor a little toward them
            ANCHORS.put(leader, new Anchor(at, an.until));
        }
        List<Mob> front = new ArrayList<>(), back = new ArrayList<>();
        for (Mob a : group) (Arms.ranged(Arms.kind(((Fighter) a).weapon())) ? back : front).add(a);
        // 0.6π is 108°. Between 90° and 108° the group keeps the line but the anchor no longer
        // advances.
        if (spread > Math.PI * 0.6) { // surrounded: form rings, ranged inside, melee outside
            boolean inner = back.contains(m);
            List<Mob> ring = inner ? back : front;
            int i = ring.indexOf(m); int n = ring.size();
            // Example: four ranged inside give radius max(1.2, 1.4) = 1.4. Five melee with ranged
            // inside give 5 × 0.6 + 1 = 4.0, kept within 2 to 5.5.
            double r = inner ? Math.max(1.2, n * 0.35)
                : Math.max(2.0, Math.min(5.5, n * 0.6 + (back.isEmpty() ? 0 : 1))); // wider when ranged are inside
            double base = Math.atan2(dir.f_82481_, dir.f_82479_);
            // Ring members are spaced 2π/n apart, starting at the direction of the enemies.
            double ang = base + 2 * Math.PI * i / Math.max(1, n);
            return new Vec3(at.f_82479_ + Math.cos(ang) * r, m.m_20186_(), at.f_82481_ + Math.sin(ang) * r);
        }
        // line: melee 1 block ahead of the anchor spaced 1.6 apart, ranged 2.6 behind spaced 1.9
        Vec3 side = new Vec3(-dir.f_82481_, 0, dir.f_82479_);
        if (front.contains(m)) {
            int i = front.indexOf(m); int n = front.size();
            // The offset is centred on the anchor. For three melee it is −1.6, 0 and +1.6 blocks
            // sideways. Line slots take the anchor's height, while ring slots take the fighter's
            // own height.
            return at.m_82549_(dir.m_82490_(1.0)).m_82549_(side.m_82490_((i - (n - 1) / 2.0) * 1.6));
        }
        // ranged only step back when there is a melee front
        int i = back.indexOf(m); int n = back.size();
        // Two ranged with no melee front stand beside the anchor at ±0.95.
        return at.m_82546_(dir.m_82490_(front.isEmpty() ? 0 : 2.6))
            .m_82549_(side.m_82490_((i - (n - 1) / 2.0) * 1.9));
    }

    /* ───────────────────────── fight goal ───────────────────────── */

    /** Per-entity footwork state: repath countdown and a strafe side that flips every 30–69 ticks. */
    public static final class Footwork { int repath, side = 1, sideTime; void tickSide(Mob m) {
        // The side is redrawn at random and can come up the same as before.
        if (--sideTime <= 0) { sideTime = 30 + m.m_217043_().m_188503_(40); side = m.m_217043_().m_188499_() ? 1 : -1; } } }

    /** Movement for gun bearers: stand still when posted, back off when the target is close,
     *  circle at middle range, chase when out of sight or range, and draw the sidearm at point
     *  blank. Returns false when the sidearm was just drawn, true otherwise. */
    public static boolean gunFootwork(Fighter f, LivingEntity t, Footwork fw, boolean posted, boolean see, double maxRange) {
        Mob m = f.self();
        f.kit().tick();
        fw.tickSide(m);
        double d = Math.sqrt(m.m_20280_(t));
        m.m_21563_().m_24960_(t, 60, 60);
        // A posted bearer returns before the sidearm check, so it never draws.
        if (posted) { m.m_21573_().m_26573_(); return true; }
        // point blank: draw the sidearm, except against creepers
        if (d < 2.6 && !(t instanceof Creeper) && f.kit().draw(m)) return false;
        if (!see || d > maxRange) {
            // The path to the target is refreshed every 6 ticks or when the last path is done.
            if (--fw.repath <= 0 || m.m_21573_().m_26571_()) { fw.repath = 6; m.m_21573_().m_5624_(t, run(m)); }
        } else if (d < 7) { // too close: back off
            Vec3 step = backOff(m, t, fw.side);
            if (step != null) strafe(m, (float) step.f_82479_, (float) step.f_82481_, 2.0);
            else { if (d < 4 && f.kit().draw(m)) return false; m.m_21573_().m_26573_(); } // cornered: draw the sidearm
        } else if (d < 11 && m.m_217043_().m_188503_(3) == 0) {
            strafe(m, 0, fw.side * 0.6F, 1.0); // circle
        } else m.m_21573_().m_26573_();
        return true;
    }

    /** Melee and bow/crossbow/thrown combat against the current target. Gun bearers are left
     *  out; melee fighters don't engage creepers. */
    public static final class FightGoal extends Goal {
        private final Fighter f;
        private int cool, windup, back, slotTime, seeTime, repath, side = 1, sideTime;
        @Nullable private Vec3 slot;

        public FightGoal(Fighter f) { this.f = f; m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        @Override public boolean m_8036_() {
            LivingEntity t = f.self().m_5448_();
            if (t == null || !t.m_6084_() || f.morale().mode == Mode.FLEE) return false;
            Arms.Kind k = Arms.kind(f.weapon());
            // guns are handled elsewhere; only ranged weapons take on creepers
            return k != Arms.Kind.GUN && (!(t instanceof Creeper) || Arms.ranged(k));
        }
        @Override public boolean m_8045_() { return m_8036_(); }

        @Override public void m_8056_() { f.arm(); windup = 0; seeTime = 0; repath = 0; }

        @Override public void m_8041_() {
            Mob m = f.self();
            m.m_21573_().m_26573_();
            if (m.m_6117_()) m.m_5810_();
            f.setPose(POSE_NONE);
            slot = null;
            // the fight is over: put the sidearm away and look for a new target
            LivingEntity t = m.m_5448_();
            if (t == null || !t.m_6084_()) {
                f.kit().putBack(m);
                f.morale().retarget(f);
            }
        }
        @Override public boolean m_183429_() { return true; }

        @Override public void m_8037_() {
            Mob m = f.self();
            LivingEntity t = m.m_5448_();
            if (t == null) return;
            f.arm();
            var kit = f.kit();
            kit.tick();
            if (--sideTime <= 0) { sideTime = 30 + m.m_217043_().m_188503_(40); side = m.m_217043_().m_188499_() ? 1 : -1; }
            boolean see = m.m_21574_().m_148306_(t);
            seeTime = see ? seeTime + 1 : 0;
            double d = Math.sqrt(m.m_20280_(t));
            m.m_21563_().m_24960_(t, 60, 60);
            if (cool > 0) cool--;
            // formation position is recomputed every 10 ticks
            if (--slotTime <= 0) { slotTime = 10; slot = Tactics.slot(f, t); }
            // stow the sidearm once the target is far; draw it when a ranged fighter is at point blank
            if (kit.out) {
                // If putting the sidearm away brings back a gun, this goal stops here because guns
                // are not fought from this goal.
                if (d > 5.5 && kit.stow(m) && Arms.kind(m.m_21205_()) == Arms.Kind.GUN) return;
            } else if (Arms.ranged(Arms.kind(m.m_21205_())) && d < 2.6 && !(t instanceof Creeper)) kit.draw(m);
            ItemStack w = m.m_21205_();
            Arms.Kind k = Arms.kind(w);
            if (k == Arms.Kind.GUN) return;
            if (Arms.ranged(k)) ranged(m, t, w, k, d, see);
            else melee(m, t, w, d, see);
        }

        /** Walk to a point, or stop once within 0.7 blocks of it. */
        private void moveTo(Mob m, Vec3 p, double speed) {
            if (m.m_20182_().m_82557_(p) > 0.7 * 0.7) {
                if (--repath <= 0 || m.m_21573_().m_26571_()) { repath = 5; m.m_21573_().m_26519_(p.f_82479_, p.f_82480_, p.f_82481_, speed); }
            } else m.m_21573_().m_26573_();
        }

        private void chase(Mob m, LivingEntity t, double speed) {
            if (--repath <= 0 || m.m_21573_().m_26571_()) { repath = 4; m.m_21573_().m_5624_(t, speed); }
        }

        private void ranged(Mob m, LivingEntity t, ItemStack w, Arms.Kind k, double d, boolean see) {
            // Ranges in blocks: thrown 5–15, bow 7–21, crossbow 7–24. A posted guard stands still
            // and gets 8 more range.
            double min = k == Arms.Kind.THROWN ? 5 : 7, max = k == Arms.Kind.THROWN ? 15 : (k == Arms.Kind.CROSSBOW ? 24 : 21);
            boolean posted = m instanceof GuardEntity g && g.station() != null;
            if (posted) { m.m_21573_().m_26573_(); max += 8; }
            else if (d < min && see) {
                // too close: back off without walking off an edge
                Vec3 step = Tactics.backOff(m, t, side);
                if (step != null) Tactics.strafe(m, (float) step.f_82479_, (float) step.f_82481_, 2.0);
                else { if (d < 4 && f.kit().draw(m)) return; m.m_21573_().m_26573_(); } // no safe step: draw the sidearm, else stand
            } else if (see && !(d > max)) {
                // 1.5 is squared, about 1.22 blocks. The 9 below is 3².
                if (slot != null && m.m_20182_().m_82557_(slot) > 1.5) // keep formation while shooting
                    // run when more than 3 blocks off the slot
                    moveTo(m, slot, m.m_20182_().m_82557_(slot) > 9 ? run(m) : walk(m));
                else if (m.m_217043_().m_188503_(4) == 0) Tactics.strafe(m, 0, side * 0.5F, 1.0);
                else m.m_21573_().m_26573_();
            } else chase(m, t, run(m));
            // seeTime resets whenever sight is lost, so the target must be in sight for 5 straight
            // ticks before a windup starts.
            if (!see || d > max + 4 || seeTime < 5) { // let them lock on before the first shot
                if (windup > 0) { windup = 0; f.setPose(POSE_NONE); }
                return;
            }
            if (cool > 0) return;
            windup++;
            f.setPose(k == Arms.Kind.BOW ? POSE_BOW : (k == Arms.Kind.CROSSBOW ? POSE_CROSSBOW : POSE_THROW));
            if (windup >= Arms.windup(k, w)) {
                // never shoot through a friend standing in the lane
                if (friendInLine(m, t)) { windup -= 5; return; }
                Arms.loose(m, t, w, f.inaccuracy());
                windup = 0;
                cool = 6 + m.m_217043_().m_188503_(10);
                f.setPose(POSE_NONE);
            }
        }

        private void melee(Mob m, LivingEntity t, ItemStack w, double d, boolean see) {
            double reach = Arms.reach(w) + t.m_20205_() * 0.5;
            // posted guards don't go after targets more than 6 blocks from their station
            if (m instanceof GuardEntity g && g.station() != null
                    && g.station().m_203193_(t.m_20182_()) > 36) { m.m_21573_().m_26573_(); return; }
            boolean shield = m.m_21206_().canPerformAction(ToolActions.SHIELD_BLOCK);
            boolean longArm = Arms.kind(w) == Arms.Kind.REACH;
            // the target is after us or moving toward us
            Vec3 toMe = m.m_20182_().m_82546_(t.m_20182_());
            boolean coming = (t instanceof Mob tm && tm.m_5448_() == m)
                || (toMe.m_82556_() > 0.01 && t.m_20184_().m_82526_(toMe.m_82541_()) > 0.04);
            if (back > 0) {
                back--; // stepping back after a hit
                Vec3 step = Tactics.backOff(m, t, side);
                if (step != null) Tactics.strafe(m, (float) step.f_82479_, (float) step.f_82481_, 1.5);
                else m.m_21573_().m_26573_(); // cornered
                block(m, shield, true);
                return;
            }
            // The 0.15 margin makes the chase end slightly inside reach, so the swing below lands.
            if (d > reach - 0.15) {
                if (slot != null && coming && d < reach + 4) m.m_21573_().m_26573_(); // wait for it in place
                else if (slot != null && d > 9 && m.m_20182_().m_82557_(slot) > 1.5) moveTo(m, slot, run(m)); // far: take the formation slot
                else chase(m, t, d > 4 ? run(m) : walk(m) * 1.15); // close the gap, running when far
            } else if (longArm && d < reach * 0.5) {
                // reach weapon too close: step back
                Vec3 step = Tactics.backOff(m, t, side);
                if (step != null) Tactics.strafe(m, (float) step.f_82479_, (float) step.f_82481_, 1.5);
                else m.m_21573_().m_26573_();
            } else if (m.m_217043_().m_188503_(5) == 0) Tactics.strafe(m, 0, side * 0.4F, 0.8);
            else m.m_21573_().m_26573_();
            boolean canHit = d <= reach && see && cool <= 0;
            if (!canHit) {
                // shield up when the target is near or a projectile is coming
                block(m, shield, d < reach + 3 || incoming(m));
                return;
            }
            block(m, shield, false);
            m.m_6674_(InteractionHand.MAIN_HAND);
            if (m.m_7327_(t) && t.m_6084_()) {
                // reach weapons knock back harder
                double kb = longArm ? 0.45 : 0.3;
                t.m_147240_(kb, m.m_20185_() - t.m_20185_(), m.m_20189_() - t.m_20189_());
            }
            // The next swing waits the weapon's cooldown plus 0–3 ticks.
            cool = Arms.cooldown(w) + m.m_217043_().m_188503_(4);
            // other monsters within 3 blocks
            int crowd = m.m_9236_().m_6443_(LivingEntity.class, m.m_20191_().m_82400_(3.0),
                x -> x != t && x.m_6084_() && Tactics.monster(x) && !f.friend(x)).size();
            // always step back with a reach weapon, a drawn sidearm, a crowd or low health; otherwise sometimes
            if (longArm || f.kit().out || crowd >= 1 || m.m_21223_() < m.m_21233_() * 0.5F) back = 5 + m.m_217043_().m_188503_(4);
            else if (m.m_217043_().m_188503_(3) == 0) back = 3 + m.m_217043_().m_188503_(3);
        }

        /** Raise or lower the offhand shield. */
        private void block(Mob m, boolean shield, boolean up) {
            if (!shield) return;
            if (up) {
                if (!m.m_6117_()) m.m_6672_(InteractionHand.OFF_HAND);
                f.setPose(POSE_BLOCK);
            } else if (m.m_6117_()) { m.m_5810_(); f.setPose(POSE_NONE); }
        }

        private boolean friendInLine(Mob m, LivingEntity target) {
            Vec3 from = m.m_146892_(), to = target.m_20191_().m_82399_();
            double dt = from.m_82557_(to);
            for (Entity e : m.m_9236_().m_6249_(m, new AABB(from, to).m_82400_(1),
                    x -> x != target && x instanceof LivingEntity le && le.m_6084_())) {
                // Only friends no further than the target count. Their box, grown by 0.4, must
                // cross the line from our eyes to the target's centre.
                if (f.friend(e) && e.m_20238_(from) <= dt && e.m_20191_().m_82400_(0.4).m_82371_(from, to).isPresent()) return true;
            }
            return false;
        }

        private boolean incoming(Mob m) {
            for (Projectile p : m.m_9236_().m_6443_(Projectile.class,
                    m.m_20191_().m_82400_(10), x -> !x.m_20096_() && x.m_19749_() != null && !f.friend(x.m_19749_()))) {
                // This needs a speed over about 0.32 per tick (0.1 squared) and a heading within
                // about 37° of straight at us (cosine over 0.8).
                if (p.m_20184_().m_82556_() > 0.1 && p.m_20184_().m_82541_().m_82526_(m.m_20182_().m_82546_(p.m_20182_()).m_82541_()) > 0.8) return true;
            }
            return false;
        }
    }

    /* ───────────────────────── dodge goal ───────────────────────── */

    /** While the morale is FLEE, run to a spot clear of the danger. */
    public static final class DodgeGoal extends Goal {
        private final Fighter f;
        private int recalc;
        @Nullable private Vec3 from;

        public DodgeGoal(Fighter f) { this.f = f; m_7021_(EnumSet.of(Flag.MOVE, Flag.JUMP)); }

        @Override public boolean m_8036_() {
            Morale m = f.morale();
            return m.mode == Mode.FLEE && m.danger != null && f.self().m_9236_().m_46467_() <= m.dangerUntil;
        }
        @Override public boolean m_8045_() { return m_8036_(); }

        @Override public void m_8056_() {
            recalc = 0;
            Mob m = f.self();
            if (m.m_6117_()) m.m_5810_();
            f.setPose(POSE_NONE);
        }
        @Override public void m_8041_() { f.self().m_21573_().m_26573_(); from = null; }
        @Override public boolean m_183429_() { return true; }

        @Override public void m_8037_() {
            Mob m = f.self();
            Vec3 d = f.morale().danger;
            if (d == null) return;
            // 6.25 is 2.5². A route is recomputed every 10 ticks, sooner if the danger has moved
            // more than that or navigation has finished.
            boolean moved = from == null || from.m_82557_(d) > 6.25;
            if (--recalc > 0 && !moved && !m.m_21573_().m_26571_()) return;
            recalc = 10;
            from = d;
            // 81 is 9². Beyond that the fighter just stops.
            if (m.m_20182_().m_82557_(d) > 81) { m.m_21573_().m_26573_(); return; } // far enough already
            Path p = route(m, d);
            double speed = run(m);
            if (p != null) m.m_21573_().m_26536_(p, speed);
            else if (m instanceof PathfinderMob pm) {
                Vec3 v = DefaultRandomPos.m_148407_(pm, 12, 5, d);
                if (v != null) m.m_21573_().m_26519_(v.f_82479_, v.f_82480_, v.f_82481_, speed);
            }
        }

        /** Pick a reachable spot 8 or 11 blocks out along rays around the away-from-blast
         *  direction, scoring distance from the blast, minus a penalty for turning off the direct
         *  line and for nearby enemies or enemies on the way. At most 10 paths are computed. */
        @Nullable
        private Path route(Mob m, Vec3 blast) {
            Vec3 me = m.m_20182_();
            Vec3 away = new Vec3(me.f_82479_ - blast.f_82479_, 0, me.f_82481_ - blast.f_82481_);
            if (away.m_82556_() < 0.04) away = new Vec3(m.m_217043_().m_188500_() - 0.5, 0, m.m_217043_().m_188500_() - 0.5);
            double base = Math.atan2(away.f_82481_, away.f_82479_);
            List<LivingEntity> foes = m.m_9236_().m_6443_(LivingEntity.class, m.m_20191_().m_82400_(16),
                x -> x.m_6084_() && x != m && Tactics.monster(x) && !f.friend(x));
            Path best = null; double bestScore = -1e9; int tries = 0;
            for (double dist : new double[]{8, 11}) {
                for (int off : new int[]{0, 25, -25, 50, -50, 80, -80, 115, -115}) {
                    double a = base + Math.toRadians(off);
                    double x = me.f_82479_ + Math.cos(a) * dist, z = me.f_82481_ + Math.sin(a) * dist;
                    Vec3 to = new Vec3(x, me.f_82480_, z);
                    // Example: a blast 3 blocks behind and a straight spot 8 ahead puts the spot
                    // 11 from the blast, scoring 11. An offset of 115° costs about 5.2.
                    if (to.m_82554_(blast) < 6.5) continue; // the spot itself must be clear of the blast
                    // blast distance minus turn penalty; foes within 4.5 blocks of the spot or near
                    // the way there lower the score
                    double score = to.m_82554_(blast) - Math.abs(off) / 22.0;
                    for (LivingEntity e : foes) {
                        if (e.m_20182_().m_82557_(to) < 20.25) score -= 7;
                        if (nearSegment(e.m_20182_(), me, to, 2.2)) score -= 5;
                    }
                    // Score is final before the path query, so spots that cannot beat the best are
                    // skipped cheaply.
                    if (score <= bestScore) continue;
                    // skip the expensive path query for spots that can't win anyway
                    BlockPos bp = standAt(m.m_9236_(), x, z, m.m_20186_());
                    if (bp == null) continue;
                    // Every path query counts toward the 10, failed ones too.
                    if (++tries > 10) return best;
                    Path p = m.m_21573_().m_7864_(bp, 0);
                    // A direct spot with no foe penalty is taken at once.
                    if (p != null && p.m_77403_()) { best = p; bestScore = score; if (off == 0 && score > to.m_82554_(blast) - 0.5) return best; }
                }
                // If the 8-block ring yields a path, the 11-block ring is never tried.
                if (best != null) return best;
            }
            return best;
        }

        /** Whether p lies within r of the segment a→b. */
        private static boolean nearSegment(Vec3 p, Vec3 a, Vec3 b, double r) {
            Vec3 ab = b.m_82546_(a);
            double len = ab.m_82556_();
            // A segment of no length becomes a point check.
            if (len < 1.0E-4) return p.m_82557_(a) < r * r;
            // len is the squared length, so t is the projection clamped to the segment's ends.
            double t = Math.max(0, Math.min(1, p.m_82546_(a).m_82526_(ab) / len));
            return a.m_82549_(ab.m_82490_(t)).m_82557_(p) < r * r;
        }

        @Nullable
        private static BlockPos standAt(Level l, double x, double z, double y) {
            int bx = (int) Math.floor(x), bz = (int) Math.floor(z), by = (int) Math.floor(y);
            // Heights are tried nearest first, up to 3 blocks above or below.
            for (int dy : new int[]{0, 1, -1, 2, -2, 3, -3}) {
                BlockPos p = new BlockPos(bx, by + dy, bz);
                if (WalkNodeEvaluator.m_77604_(l, p.m_122032_()) == BlockPathTypes.WALKABLE) return p;
            }
            // fall back to the heightmap on server levels, if within 4 blocks of our height
            if (l instanceof ServerLevel) {
                int h = l.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
                // The heightmap column is used only within 4 blocks of our height.
                if (Math.abs(h - y) <= 4) return new BlockPos(bx, h, bz);
            }
            return null;
        }
    }
}
