/*
 * Models a piloted underwater vehicle entity with two fixed variants, synced health and battery
 * charge, an optional item hold and a light block that follows it. Interaction mounts riders or,
 * when sneaking, picks it up as an item, charges it from a held chargeable item or opens the hold;
 * pickUp and fromItem carry health, charge and hold contents through the item. Each tick the
 * controlling side applies thrust from SubInput, water drag or gravity, while other copies ease
 * toward synced positions. The server then drains charge, keeps riders breathing, applies depth
 * damage and moves the light, whose last position is kept in lit so it can be cleared later.
 */
package com.lk.thermal68.sea.sub;

import com.lk.electrical68.item.Chargeables;
import com.lk.nights68.SeaTypes;
import com.lk.thermal68.medical.PainData;
import com.lk.thermal68.sea.Pressure;
import com.lk.thermal68.sea.abyss.AbyssGen;
import com.lk.thermal68.sea.deep.DeepEntities;
import com.lk.thermal68.sea.deep.DeepEvents;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A small submarine you pilot yourself: mount it and steer it (forward/back
 * thrust, strafe, rise/dive, following the driver's facing). Passengers can
 * breathe inside. It runs on battery charge and may carry a hold. Taken deeper
 * than its rating and the hull gives way.
 */
public class Sub extends Entity {

    /**
     * Constructor arguments run title, seats, health, rated depth, speed, hold slots, unlike the
     * field order: SCOUT is one seat, 60 health, 700 blocks, no hold; CRUISER is four seats, 240
     * health, 1500 blocks, 27 slots.
     */
    public enum Type {
        SCOUT("Scout Sub", 1, 60f, 700, 0.55, 0),
        CRUISER("Cruiser Sub", 4, 240f, 1500, 0.32, 27);

        public final String title;
        public final int seats;
        public final int rated;   // max safe depth in blocks of water
        /**
         * Number of hold slots; zero turns off saving, the pickup copy and the sneak-to-open menu.
         */
        public final int hold;
        public final float health;
        /**
         * Also the top cruising speed, since the thrust step settles where velocity equals this
         * value.
         */
        public final double speed;
        Type(String t, int seats, float hp, int rated, double spd, int hold) {
            this.title = t; this.seats = seats; this.health = hp; this.rated = rated; this.speed = spd; this.hold = hold;
        }
    }

    /**
     * Synced so the client can gate propeller spin and thrust on charge.
     */
    private static final EntityDataAccessor<Float> HEALTH =
            SynchedEntityData.m_135353_(Sub.class, EntityDataSerializers.f_135029_);
    private static final EntityDataAccessor<Float> CHARGE =
            SynchedEntityData.m_135353_(Sub.class, EntityDataSerializers.f_135029_);

    public final Type type;
    @Nullable private UUID owner;
    /**
     * At least one slot so a SCOUT still gets a valid container, though that slot is never saved
     * or opened.
     */
    private final SimpleContainer hold;
    /**
     * Position of the placed light block, or null when none; stored in save data so the block can
     * still be removed after a reload.
     */
    @Nullable private BlockPos lit;
    /**
     * Ticks left to ease toward the synced target lx, ly, lz and lyRot on copies that do not
     * control the sub.
     */
    private int lerpSteps;
    private double lx, ly, lz;
    private double lyRot;
    /**
     * Server position from the previous tick, used to detect movement driven from the client.
     */
    @Nullable private Vec3 lastPos;

    /** Visual propeller angle; persists across renders so it reads as a spin. */
    public float prop, propO;

    public Sub(EntityType<? extends Sub> t, Level level, Type type) {
        super(t, level);
        this.type = type;
        this.hold = new SimpleContainer(Math.max(1, type.hold));
        this.f_19850_ = true;
    }

    @Override
    protected void m_8097_() {
        // Synced defaults until fromItem or loading overwrites them; the health default is 60 for
        // both types.
        this.f_19804_.m_135372_(HEALTH, 60f);
        this.f_19804_.m_135372_(CHARGE, 100f);
    }

    // ---- state ----

    public float health() { return this.f_19804_.m_135370_(HEALTH); }
    public float maxHealth() { return type.health; }
    public float charge() { return this.f_19804_.m_135370_(CHARGE); }
    @Nullable public UUID owner() { return owner; }

    @Override public Component m_5446_() { return m_8077_() ? super.m_5446_() : Component.m_237113_(type.title); }
    @Override public boolean m_6087_() { return !m_213877_(); }
    @Override public boolean m_5829_() { return true; }
    @Override public boolean m_6094_() { return false; }

    // ---- seats ----

    @Override
    protected boolean m_7310_(Entity p) {
        // Caps riders at type.seats; interaction also checks this before mounting.
        return m_20197_().size() < type.seats;
    }

    @Nullable @Override
    public LivingEntity m_6688_() {
        // Only a Player in first place drives; any other first passenger leaves the sub undriven.
        return m_146895_() instanceof Player p ? p : null;
    }

    @Override
    protected void m_19956_(Entity p, Entity.MoveFunction move) {
        // Seats sit in the sub's local frame and are rotated by yaw. For CRUISER, index 0 is at
        // (-0.5, 1.0), 1 at (0.5, 1.0), 2 at (-0.5, -0.6), 3 at (0.5, -0.6); SCOUT's rider sits
        // 0.2 forward on the centreline.
        int i = this.m_20197_().indexOf(p);
        double sx = type == Type.SCOUT ? 0 : (i % 2 == 0 ? -0.5 : 0.5);
        double fz = type == Type.SCOUT ? 0.2 : (i < 2 ? 1.0 : -0.6);
        Vec3 off = new Vec3(sx, 0, fz).m_82524_((float) Math.toRadians(-this.m_146908_()));
        move.m_20372_(p, this.m_20185_() + off.f_82479_, this.m_20186_() + 0.25 + p.m_6049_(), this.m_20189_() + off.f_82481_);
    }

    @Override
    public double m_6048_() { return 0.25; }

    // ---- interaction: mount; sneak + wrench = pick up, sneak + battery = charge, sneak = open hold ----

    @Override
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // Sneak actions are tried in order wrench, chargeable, hold, so an item matching both the
        // wrench and charge checks picks the sub up.
        if (player.m_6144_()) {
            if (wrench(held)) {
                if (!this.m_9236_().f_46443_) pickUp(player);
                // The client returns success without acting; the server does the work.
                return InteractionResult.m_19078_(this.m_9236_().f_46443_);
            }
            if (Chargeables.getCharge(held) > 0 && held.m_204117_(ItemTags.create(
                    new ResourceLocation("electrical68", "chargeable")))) {
                if (!this.m_9236_().f_46443_) {
                    // Tops up to 100 and never takes more than the item holds: at 70 charge with
                    // 50 in the item, 30 is drained and the sub reaches 100.
                    float want = 100f - charge();
                    float give = Math.min(want, Chargeables.getCharge(held));
                    Chargeables.drain(held, give);
                    this.f_19804_.m_135381_(CHARGE, charge() + give);
                    player.m_5661_(Component.m_237113_(type.title + " battery: " + Math.round(charge()) + "%")
                            .m_130940_(ChatFormatting.AQUA), true);
                }
                return InteractionResult.m_19078_(this.m_9236_().f_46443_);
            }
            if (type.hold > 0) {
                if (!this.m_9236_().f_46443_) {
                    player.m_5893_(new SimpleMenuProvider(
                            (id, inv, p) -> ChestMenu.m_39237_(id, inv, hold),
                            Component.m_237113_(type.title + " hold")));
                }
                return InteractionResult.m_19078_(this.m_9236_().f_46443_);
            }
            return InteractionResult.PASS;
        }
        // Mounting happens server-side only while a seat is free; the first player to mount
        // becomes owner and later riders never replace it.
        if (!this.m_9236_().f_46443_ && m_7310_(player)) {
            if (owner == null) owner = player.m_20148_();
            player.m_20329_(this);
        }
        return InteractionResult.m_19078_(this.m_9236_().f_46443_);
    }

    static boolean wrench(ItemStack s) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(s.m_41720_());
        // Any item whose registry path contains "wrench", in any namespace, counts.
        return id != null && id.m_135815_().contains("wrench");
    }

    /**
     * Ejects riders, then packs health, charge and hold slots into the item tag for fromItem; if
     * the inventory is full the item is dropped at the player. Both callers run it only
     * server-side.
     */
    void pickUp(Player player) {
        this.m_20153_();
        ItemStack it = new ItemStack(type == Type.SCOUT ? Subs.SCOUT_ITEM.get() : Subs.CRUISER_ITEM.get());
        CompoundTag t = it.m_41784_();
        t.m_128350_("Health", health());
        t.m_128350_("Charge", charge());
        if (type.hold > 0) {
            NonNullList<ItemStack> l = NonNullList.m_122780_(type.hold, ItemStack.f_41583_);
            for (int i = 0; i < type.hold; i++) l.set(i, hold.m_8020_(i));
            ContainerHelper.m_18973_(t, l);
        }
        if (!player.m_150109_().m_36054_(it)) player.m_36176_(it, false);
        this.m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(), SoundEvents.f_11671_,
                SoundSource.PLAYERS, 0.6f, 1.4f);
        this.m_146870_();
    }

    void fromItem(ItemStack it) {
        CompoundTag t = it.m_41783_();
        // Missing tags fall back to full type health and 100 charge; the hold is read only when a
        // tag exists.
        this.f_19804_.m_135381_(HEALTH, t != null && t.m_128441_("Health") ? t.m_128457_("Health") : type.health);
        this.f_19804_.m_135381_(CHARGE, t != null && t.m_128441_("Charge") ? t.m_128457_("Charge") : 100f);
        if (t != null && type.hold > 0) {
            NonNullList<ItemStack> l = NonNullList.m_122780_(type.hold, ItemStack.f_41583_);
            ContainerHelper.m_18980_(t, l);
            for (int i = 0; i < type.hold; i++) hold.m_6836_(i, l.get(i));
        }
    }

    // ---- damage: crushed inward, but a sneaking creative player picks it up whole ----

    @Override
    public boolean m_6469_(DamageSource src, float amount) {
        // Client, removed or invulnerable cases report no hit.
        if (this.m_9236_().f_46443_ || m_213877_() || m_6673_(src)) return false;
        // A sneaking creative attacker collects the sub intact instead of damaging it.
        if (src.m_7639_() instanceof Player p && p.m_7500_() && p.m_6144_()) {
            pickUp(p);
            return true;
        }
        crush(amount, src.m_7639_());
        return true;
    }

    /** Inward crushing (pressure or combat). Server side. */
    public void crush(float amount, @Nullable Entity by) {
        if (this.m_9236_().f_46443_ || m_213877_()) return;
        // Stored health is clamped at zero, but the unclamped value decides whether the hull
        // breaks.
        float h = health() - amount;
        this.f_19804_.m_135381_(HEALTH, Math.max(0, h));
        this.m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_11668_, SoundSource.NEUTRAL, 0.8f, 0.6f);
        if (h <= 0) {
            for (Entity e : m_20197_()) if (e instanceof Player p)
                p.m_5661_(Component.m_237113_("The " + type.title + "'s hull gives way!")
                        .m_130940_(ChatFormatting.DARK_RED), false);
            this.m_20153_();
            if (this.m_9236_() instanceof ServerLevel sl) {
                sl.m_8767_(ParticleTypes.f_123813_, m_20185_(), m_20186_() + 0.5, m_20189_(), 3, 0.5, 0.5, 0.5, 0);
                // Every hold slot drops, plus 4 to 9 of a fixed item (4 plus a roll of 0 to 5).
                for (int i = 0; i < hold.m_6643_(); i++) m_19983_(hold.m_8020_(i));
                m_19983_(new ItemStack(Items.f_42416_, 4 + f_19796_.m_188503_(6)));
            }
            this.m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_11913_, SoundSource.NEUTRAL, 2.0f, 0.7f);
            DeepLight.clear(this.m_9236_(), lit);
            this.m_146870_();
        }
    }

    // ---- tick ----

    @Override
    public void m_8119_() {
        super.m_8119_();

        if (this.m_9236_().f_46443_) {
            // propO keeps last tick's angle for smoothing; spin is 0.35 plus nine times speed,
            // capped at 1.6, so at 0.1 blocks per tick it turns 1.25 and from about 0.14 it hits
            // the cap.
            propO = prop;
            boolean thrusting = !m_20197_().isEmpty() && charge() > 0;
            float accel = thrusting ? 0.35f + (float) m_20184_().m_82553_() * 9f : 0f;
            prop += Math.min(1.6f, accel);
        }

        // Water is tested just above the base (y + 0.4); this flag decides driving, drag, pressure
        // and the light.
        boolean wet = this.m_9236_().m_6425_(BlockPos.m_274561_(m_20185_(), m_20186_() + 0.4, m_20189_()))
                .m_205070_(FluidTags.f_13131_);

        // Only the copy that controls the sub integrates motion; others interpolate.
        if (m_6109_()) {
            this.lerpSteps = 0;
            Vec3 v = m_20184_();
            if (wet && charge() > 0 && m_6688_() instanceof Player p) {
                if (this.m_9236_().f_46443_) {
                    // Read through DistExecutor so a dedicated server never loads SubInput; a null
                    // result becomes zero input.
                    float[] in = DistExecutor.unsafeCallWhenOn(Dist.CLIENT, () -> SubInput::read);
                    if (in == null) in = new float[3];
                    // Follow the driver's facing.
                    float thrust = in[0], strafe = in[1], rise = in[2];
                    m_146922_(p.m_146908_());
                    Vec3 look = Vec3.m_82498_(p.m_146909_(), p.m_146908_());
                    Vec3 right = Vec3.m_82498_(0f, p.m_146908_() + 90f);
                    // Pitch tilts thrust, strafe runs against the right-hand vector, and rise adds
                    // straight up; a vector longer than 1, such as full thrust plus strafe at
                    // about 1.41, is normalised so diagonals are not faster.
                    Vec3 push = look.m_82490_(thrust).m_82549_(right.m_82490_(-strafe)).m_82520_(0, rise, 0);
                    if (push.m_82556_() > 1.0) push = push.m_82541_();
                    // Keeping 88% and adding 12% of speed each tick converges on type.speed: SCOUT
                    // pushes 0.066 per tick toward 0.55, CRUISER 0.0384 toward 0.32.
                    v = v.m_82490_(0.88).m_82549_(push.m_82490_(type.speed * 0.12));
                } else {
                    // No driver input on this side; just drift.
                    v = v.m_82490_(0.85);
                }
            } else if (wet) {
                v = v.m_82490_(0.85);   // ambient water drift / unpowered / deserted sub
            } else {
                // No-gravity is on, so this supplies 0.04 downward per tick with 5% drag when out
                // of water.
                v = v.m_82490_(0.95).m_82520_(0, -0.04, 0);
            }
            // At the surface (no water above), upward speed is capped at 0.01 per tick
            // so the sub can't shoot out of the water.
            boolean airAbove = !this.m_9236_().m_6425_(BlockPos.m_274561_(m_20185_(), m_20186_() + 1.0, m_20189_()))
                    .m_205070_(FluidTags.f_13131_);
            if (wet && airAbove && v.f_82480_ > 0) v = new Vec3(v.f_82479_, Math.min(v.f_82480_, 0.01), v.f_82481_);
            this.m_20256_(v);
            this.m_6478_(MoverType.SELF, v);
        } else if (this.lerpSteps > 0) {
            // Covers 1/steps of the remaining gap each tick: with 6 steps, 1/6, then 1/5 and so on
            // to 1/1, landing on the target. Yaw is wrapped so it turns the short way.
            double f = 1.0 / this.lerpSteps;
            this.m_6034_(m_20185_() + (lx - m_20185_()) * f, m_20186_() + (ly - m_20186_()) * f, m_20189_() + (lz - m_20189_()) * f);
            this.m_146922_((float) (m_146908_() + Mth.m_14175_(lyRot - m_146908_()) * f));
            this.lerpSteps--;
        }

        if (this.m_9236_().f_46443_) {
            // Trail every other tick while speed exceeds about 0.045 blocks per tick (squared
            // above 0.002), offset behind by the horizontal part of the look vector.
            if (wet && m_20184_().m_82556_() > 0.002 && this.f_19797_ % 2 == 0)
                this.m_9236_().m_7106_(ParticleTypes.f_123795_, m_20185_() - m_20154_().f_82479_, m_20186_() + 0.4,
                        m_20189_() - m_20154_().f_82481_, 0, 0.05, 0);
            // Everything after this is server-only upkeep.
            return;
        }
        server(wet);
    }

    private void server(boolean wet) {
        Player driver = m_6688_() instanceof Player p ? p : null;
        // Motion is measured from the position change, since a driving client moves the sub itself.
        Vec3 here = m_20182_();
        // Squared distance, so the 0.001 drain threshold means about 0.032 blocks per tick and the
        // 0.002 sound threshold about 0.045.
        double moved = lastPos == null ? 0 : here.m_82557_(lastPos);
        lastPos = here;
        // Drain the battery while a driven sub is moving.
        if (driver != null && moved > 0.001 && charge() > 0) {
            // SCOUT drains twice as fast per moving tick as CRUISER; charge stops at zero, which
            // also ends thrust.
            this.f_19804_.m_135381_(CHARGE, Math.max(0, charge() - (type == Type.SCOUT ? 0.004166667f : 0.0020833334f)));
        }
        for (Entity e : m_20197_()) if (e instanceof ServerPlayer sp) {
            // Air is refilled every tick; medical oxygen rises 5 every 10 ticks up to 100 and is
            // skipped when PainData returns the -1 default.
            sp.m_20301_(sp.m_6062_()); // inside the hull you can breathe
            // Slowly restore medical oxygen while in the hull.
            if (this.f_19797_ % 10 == 0) {
                float o = PainData.get(sp, "getOxygen", -1f);
                if (o >= 0 && o < 100f) PainData.set(sp, "setOxygen", Math.min(100f, o + 5f));
            }
            sp.f_19789_ = 0; // reset fall distance while seated
        }
        // Once a second in water with pressure on, damage grows 1.6-fold per block past the
        // rating: 5 blocks over gives 2 × 1.6^5 ≈ 21, and from 28 over it reaches the 1,000,000
        // cap.
        if (this.f_19797_ % 20 == 0 && wet && Pressure.on()) {
            int d = depth();
            if (d > type.rated) {
                crush((float) Math.min(1_000_000.0, 2.0 * Math.pow(1.6, Math.min(40, d - type.rated))), null);
                if (driver != null) driver.m_5661_(Component.m_237113_("Hull: " + d + " of " + type.rated + " blocks. It's buckling!")
                        .m_130940_(ChatFormatting.RED), true);
                // crush may have discarded the sub; stop before touching the light or sounds.
                if (m_213877_()) return;
            }
        }
        if (this.f_19797_ % 5 == 0) {
            // Needs water, a driver, charge and no blackout for that driver; the light goes 3
            // blocks ahead along the look vector and 0.5 up at level 15. Clearing returns null,
            // which resets lit.
            boolean on = wet && driver != null && charge() > 0 && !DeepEvents.blackout(driver);
            lit = on ? DeepLight.place(this.m_9236_(), lit,
                    BlockPos.m_274446_(m_20182_().m_82549_(m_20154_().m_82490_(3.0)).m_82520_(0, 0.5, 0)), 15) : DeepLight.clear(this.m_9236_(), lit);
        }
        if (this.f_19797_ % 40 == 0 && driver != null && moved > 0.002)
            this.m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_11737_, SoundSource.NEUTRAL, 0.6f, 0.5f);
    }

    public int depth() {
        int n = 0;
        // Counts water blocks straight up from the block above the sub, stopping at non-water,
        // build height or 2400.
        BlockPos.MutableBlockPos q = m_20183_().m_7494_().m_122032_();
        while (n < 2400 && q.m_123342_() < this.m_9236_().m_151558_()
                && this.m_9236_().m_6425_(q).m_205070_(FluidTags.f_13131_)) {
            n++;
            q.m_122184_(0, 1, 0);
        }
        // Below y -150 where AbyssGen is present, depth is at least the level's m_5736_ height
        // minus the sub's block y, even if the counted column is shorter.
        if (m_20186_() < -150 && AbyssGen.present(this.m_9236_())) {
            n = Math.max(n, this.m_9236_().m_5736_() - m_146904_());
        }
        return n;
    }

    // ---- sync ----

    @Override
    public void m_6453_(double x, double y, double z, float yaw, float pitch, int steps, boolean teleport) {
        // Ignores the given step count and teleport flag; easing always spans 6 ticks.
        this.lx = x; this.ly = y; this.lz = z; this.lyRot = yaw; this.lerpSteps = 6;
    }

    /**
     * Gravity is applied by hand in the tick, only out of water, so built-in gravity stays off.
     */
    @Override public boolean m_20068_() { return true; }

    @Override
    public void m_142687_(Entity.RemovalReason why) {
        // Server only, so client-side removal never edits blocks.
        if (!this.m_9236_().f_46443_) DeepLight.clear(this.m_9236_(), lit);
        super.m_142687_(why);
    }

    @Override
    protected void m_7380_(CompoundTag t) {
        // Same keys pickUp writes to the item, plus Owner and Lit.
        t.m_128350_("Health", health());
        t.m_128350_("Charge", charge());
        if (owner != null) t.m_128362_("Owner", owner);
        if (type.hold > 0) {
            NonNullList<ItemStack> l = NonNullList.m_122780_(type.hold, ItemStack.f_41583_);
            for (int i = 0; i < type.hold; i++) l.set(i, hold.m_8020_(i));
            ContainerHelper.m_18973_(t, l);
        }
        if (lit != null) t.m_128356_("Lit", lit.m_121878_());
    }

    @Override
    protected void m_7378_(CompoundTag t) {
        // Missing keys fall back as in fromItem; an absent Owner resets to null.
        this.f_19804_.m_135381_(HEALTH, t.m_128441_("Health") ? t.m_128457_("Health") : type.health);
        this.f_19804_.m_135381_(CHARGE, t.m_128441_("Charge") ? t.m_128457_("Charge") : 100f);
        owner = t.m_128403_("Owner") ? t.m_128342_("Owner") : null;
        if (type.hold > 0) {
            NonNullList<ItemStack> l = NonNullList.m_122780_(type.hold, ItemStack.f_41583_);
            ContainerHelper.m_18980_(t, l);
            for (int i = 0; i < type.hold; i++) hold.m_6836_(i, l.get(i));
        }
        lit = t.m_128441_("Lit") ? BlockPos.m_122022_(t.m_128454_("Lit")) : null;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /** Sub light, placed and cleared through DeepEntities. */
    static final class DeepLight {
        static BlockPos place(Level l, @Nullable BlockPos was,
                              BlockPos at, int level) {
            return DeepEntities.lightAt(l, was, at, level);
        }
        static BlockPos clear(Level l, @Nullable BlockPos was) {
            DeepEntities.clearLightAt(l, was);
            return null;
        }
    }

    /**
     * Matches the item pickUp returns for each type.
     */
    public static Item item(Type t) {
        return t == Type.SCOUT ? Subs.SCOUT_ITEM.get() : Subs.CRUISER_ITEM.get();
    }

    static boolean on() { return SeaTypes.on("subs"); }
}
