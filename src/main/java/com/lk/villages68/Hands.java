/*
 * Turns trusted settlers and guards into hired hands for one player and runs their working life.
 * The dialog hooks offer hiring and commands, and hire() writes a Hand record into the mob's
 * persistent data and notes the mob in the server-wide Registry; the Work Orders item then edits
 * that record's bed, food store, post and patrol. tick() settles wages, hunger and loyalty one
 * game day at a time and sends a failing hand home, while HandGoal reads the same record to decide
 * where the mob walks. Every edit loads through of() and must be written back with put(), or it is
 * lost. register() hooks the attack, death and player-tick handlers.
 */
package com.lk.villages68;

import com.lk.nights68.WorldSettings;
import com.lk.nights68.economy.Wallet;
import com.lk.villages68.entity.Arms;
import com.lk.villages68.entity.GuardEntity;
import com.lk.villages68.entity.Member;
import com.lk.villages68.entity.SettlerEntity;
import com.lk.villages68.entity.TaczBridge;
import com.lk.villages68.net.DialogPacket;
import com.lk.villages68.net.VNetwork;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.entity.BedBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Hired hands.
 *
 * <p>Trust a settler or guard (60), then ask them to come and work for you.
 * They follow, stay, or work: bed, food and post/patrol are set with the Work Orders
 * item. Seven good days in a row and they join your <em>Brotherhood</em>: no wages,
 * and they never leave unless you dismiss them.
 *
 * <p>All working state lives in the mob's persistent data; a separate
 * {@link Registry} keeps who-works-for-who on the server.
 */
public final class Hands {
    /**
     * Holds static members only; the private constructor keeps it from being instantiated.
     */
    private Hands() {}

    /**
     * Feature switch taken from the server's world settings; false while WorldSettings.server is
     * null, so hiring is refused until settings exist.
     */
    public static boolean on() {
        WorldSettings w = WorldSettings.server;
        return w != null && w.hiredHands;
    }

    /**
     * Adds the three event handlers to the Forge bus; meant to run once, since each extra call
     * adds every listener again and would, for example, send each death message twice.
     */
    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(Hands::attack);
        MinecraftForge.EVENT_BUS.addListener(Hands::died);
        MinecraftForge.EVENT_BUS.addListener(Hands::playerTick);
    }

    /** The level of trust that unlocks "Come and work for me". */
    public static final int TRUST = 60;
    /** What a hired hand costs to keep, per in-game day, unless they're family. */
    public static final int WAGE = 15;
    /**
     * Per-owner cap, checked against Registry.count at hire time, so brothers count toward it as
     * well.
     */
    public static final int MAX = 6;
    /** Good days worked before they decide they like you and stop needing paying. */
    public static final int BROTHER_DAYS = 7;

    /**
     * Persistent-data key for the serialized Hand; its mere presence is what marks a mob as a hand
     * for isHand() and of().
     */
    private static final String KEY = "villages68_hand";

    /** The mob's working state. Everything a hired hand remembers about one job. */
    public static final class Hand {
        /**
         * UUID of the hiring player; every command, every Work Orders click and the cancelling of
         * friendly blows compare a player's UUID against it.
         */
        public UUID owner;
        /** Owner's name at hire time; the brotherhood is named after it until renamed. */
        public String ownerName = "";
        /** 0 follow, 1 stay, 2 work. */
        public int mode;
        /**
         * Spot recorded by "Wait here", read only in mode 1.
         */
        @Nullable public BlockPos stay;
        /**
         * Always the head half of a bed, because OrdersItem converts foot clicks; at bedtime
         * HandGoal walks here and sleeps in it.
         */
        @Nullable public BlockPos bed;
        /**
         * Block whose item storage they eat from; if it stops offering storage, eat() fails and
         * hunger grows.
         */
        @Nullable public BlockPos food;
        /**
         * Setting a post clears the patrol, and adding a patrol point clears the post, so at most
         * one of the two is in use.
         */
        @Nullable public BlockPos post;
        /** Two or more points and the hand walks them instead of standing in one spot. */
        public final List<BlockPos> patrol = new ArrayList<>();

        /** Game day wages were last taken / last eaten on. */
        public long lastPaid;
        /**
         * Both values are game days, meaning game time divided by 24000.
         */
        public long lastAte;
        /** Game day the bargain began. */
        public long hired;
        /** Days wages couldn't be taken; three and they walk. */
        public int unpaid;
        /**
         * Consecutive days counted as hungry; at three a non-brother goes home.
         */
        public int hungry;
        /** Consecutive good days worked. */
        public int loyal;
        /** Id of the settlement they came from. */
        public int home = -1;
        /** The patrol point they're walking to. */
        public int next;
        /**
         * Once true, wages are skipped and the three-day walkout no longer applies.
         */
        public boolean brother;
        /**
         * Set by attack() when a blow would drop them below half health; it spoils that day's
         * loyalty and is cleared each time a day is processed.
         */
        public boolean hurtToday;

        /**
         * Writes every field under a fixed key. Null positions are left out so that load() can
         * tell an absent position from a real one, and the patrol is stored as an array of packed
         * block positions, in order.
         */
        CompoundTag save() {
            CompoundTag t = new CompoundTag();
            t.m_128362_("owner", owner);
            t.m_128359_("ownerName", ownerName);
            t.m_128405_("mode", mode);
            if (stay != null) t.m_128356_("stay", stay.m_121878_());
            if (bed != null) t.m_128356_("bed", bed.m_121878_());
            if (food != null) t.m_128356_("food", food.m_121878_());
            if (post != null) t.m_128356_("post", post.m_121878_());
            long[] pts = new long[patrol.size()];
            for (int i = 0; i < pts.length; i++) pts[i] = patrol.get(i).m_121878_();
            t.m_128388_("patrol", pts);
            t.m_128356_("lastPaid", lastPaid);
            t.m_128356_("lastAte", lastAte);
            t.m_128356_("hired", hired);
            t.m_128405_("unpaid", unpaid);
            t.m_128405_("hungry", hungry);
            t.m_128405_("loyal", loyal);
            t.m_128405_("home", home);
            t.m_128379_("brother", brother);
            t.m_128379_("hurt", hurtToday);
            return t;
        }

        /**
         * Mirror of save(). Positions missing from the tag stay null, while missing numbers read
         * back as zero, so a tag without "home" yields 0 rather than the field's default of -1.
         */
        static Hand load(CompoundTag t) {
            Hand h = new Hand();
            h.owner = t.m_128342_("owner");
            h.ownerName = t.m_128461_("ownerName");
            h.mode = t.m_128451_("mode");
            if (t.m_128441_("stay")) h.stay = BlockPos.m_122022_(t.m_128454_("stay"));
            if (t.m_128441_("bed")) h.bed = BlockPos.m_122022_(t.m_128454_("bed"));
            if (t.m_128441_("food")) h.food = BlockPos.m_122022_(t.m_128454_("food"));
            if (t.m_128441_("post")) h.post = BlockPos.m_122022_(t.m_128454_("post"));
            // Keeps the saved order, which the patrol index next depends on.
            for (long l : t.m_128467_("patrol")) h.patrol.add(BlockPos.m_122022_(l));
            h.lastPaid = t.m_128454_("lastPaid");
            h.lastAte = t.m_128454_("lastAte");
            h.hired = t.m_128454_("hired");
            h.unpaid = t.m_128451_("unpaid");
            h.hungry = t.m_128451_("hungry");
            h.loyal = t.m_128451_("loyal");
            h.home = t.m_128451_("home");
            h.brother = t.m_128471_("brother");
            h.hurtToday = t.m_128471_("hurt");
            return h;
        }
    }

    @Nullable
    public static Hand of(Entity e) {
        // Decodes a new Hand on every call, so changing the returned object affects the mob only
        // once it is passed to put(); non-mobs and unhired mobs give null.
        return e instanceof Mob m && m.getPersistentData().m_128441_(KEY)
                ? Hand.load(m.getPersistentData().m_128469_(KEY)) : null;
    }

    /**
     * Null removes the key, which is how a mob stops being a hand; otherwise the whole record
     * replaces the previous tag.
     */
    static void put(Mob m, @Nullable Hand h) {
        if (h == null) m.getPersistentData().m_128473_(KEY);
        else m.getPersistentData().m_128365_(KEY, h.save());
    }

    /**
     * Presence check only, without decoding the record; used by the goal every time it asks
     * whether to run.
     */
    public static boolean isHand(Entity e) {
        return e instanceof Mob m && m.getPersistentData().m_128441_(KEY);
    }

    /** The owner's name, or their brotherhood's once the hand is a brother. Null if the mob isn't a hand. */
    @Nullable public static String ownerName(Entity e) {
        Hand h = of(e);
        if (h == null) return null;
        // Brothers answer with the Registry name; an entity with no server falls back to
        // "<ownerName>'s Brotherhood" through the same method.
        return h.brother ? Registry.brotherhood(e.m_20194_(), h.owner, h.ownerName) : h.ownerName;
    }

    // ── The registry ─────────────────────────────────────────────────────────

    /**
     * Who works for whom, server-side. One entry per hand, refreshed every 200 ticks
     * and forgotten when they die or leave. Needs no chunk to be loaded, so it
     * answers "what hands do I have" on the other side of the world.
     */
    public static final class Registry extends SavedData {
        /**
         * Keyed by the hand's entity UUID. Each value is the tag built by note(), which includes
         * its own "id", so saving can write the values straight out and loading can re-key them by
         * "id".
         */
        final Map<UUID, CompoundTag> hands = new HashMap<>();
        /** What the owner has named their brotherhood. */
        final Map<UUID, String> names = new HashMap<>();

        /**
         * Loads or creates the single instance stored as "villages68_hands" through the level's
         * data storage, so all callers on one server share one object and one dirty flag.
         */
        static Registry get(MinecraftServer s) {
            return s.m_129783_().m_8895_().m_164861_(Registry::load, Registry::new, "villages68_hands");
        }

        /**
         * List type 10 is the NBT compound type; each saved entry is read back as a compound tag.
         */
        static Registry load(CompoundTag t) {
            Registry r = new Registry();
            for (Tag e : t.m_128437_("hands", 10)) {
                CompoundTag c = (CompoundTag) e;
                r.hands.put(c.m_128342_("id"), c);
            }
            for (Tag e : t.m_128437_("names", 10)) {
                CompoundTag c = (CompoundTag) e;
                r.names.put(c.m_128342_("owner"), c.m_128461_("name"));
            }
            return r;
        }

        /**
         * Writes both maps as lists of compounds; the hand entries go in unchanged, and each name
         * becomes an owner/name pair.
         */
        public CompoundTag m_7176_(CompoundTag t) {
            ListTag l = new ListTag();
            l.addAll(hands.values());
            t.m_128365_("hands", l);
            ListTag n = new ListTag();
            for (var e : names.entrySet()) {
                CompoundTag c = new CompoundTag();
                c.m_128362_("owner", e.getKey());
                c.m_128359_("name", e.getValue());
                n.add(c);
            }
            t.m_128365_("names", n);
            return t;
        }

        /** A brotherhood is "<owner>'s Brotherhood" until it is given a name. */
        static String brotherhood(@Nullable MinecraftServer s, UUID owner, String ownerName) {
            // A missing server or an owner with no custom name falls back to the default form.
            String n = s == null ? null : get(s).names.get(owner);
            return n != null ? n : ownerName + "'s Brotherhood";
        }

        /**
         * Rebuilds the entry from the mob's current name, brotherhood flag and block x/z,
         * replacing any earlier entry for the same mob. It then marks the data dirty so the change
         * is written at the next save.
         */
        void note(Mob m, Hand h) {
            CompoundTag c = new CompoundTag();
            c.m_128362_("id", m.m_20148_());
            c.m_128362_("owner", h.owner);
            c.m_128359_("name", m.m_7755_().getString());
            c.m_128379_("brother", h.brother);
            c.m_128405_("x", m.m_146903_());
            c.m_128405_("z", m.m_146907_());
            hands.put(m.m_20148_(), c);
            m_77762_();
        }

        /**
         * Marks the data dirty only when an entry was actually removed.
         */
        void forget(UUID id) {
            if (hands.remove(id) != null) m_77762_();
        }

        /**
         * Linear scan over all entries; brothers and hired hands both count.
         */
        int count(UUID owner) {
            int n = 0;
            for (CompoundTag c : hands.values()) if (c.m_128342_("owner").equals(owner)) n++;
            return n;
        }
    }

    // ── Dialog ───────────────────────────────────────────────────────────────

    /** What a settler or guard offers right now. */
    public static void options(ServerPlayer p, Mob who, List<DialogPacket.Option> o) {
        // Adds to the option list the dialog is building. For the player's own hand the generic
        // menu is replaced entirely, for another player's hand nothing is changed, and for an
        // unhired member at most one hire entry is inserted.
        Hand h = of(who);
        if (h != null) {
            // Another player's hand keeps whatever generic options were already in the list.
            if (!h.owner.equals(p.m_20148_())) return;
            // Their own hand gets their own menu.
            o.clear();
            // Trading stays available only for settlers whose profession trades and who have
            // offers right now.
            if (who instanceof SettlerEntity s && s.profession().trades() && !s.offers().isEmpty()) {
                o.add(new DialogPacket.Option("trade", "\"Let's see what you've got.\"",
                        "Open their stall", true));
            }
            o.add(new DialogPacket.Option("hand:follow", "\"Follow me.\"",
                    h.mode == 0 ? "Following you" : "", true));
            o.add(new DialogPacket.Option("hand:stay", "\"Wait here.\"", "", true));
            o.add(new DialogPacket.Option("hand:work", "\"Back to work.\"",
                    h.post != null ? "Guard their post" : h.patrol.size() >= 2 ? "Walk their patrol"
                    : "Stay near their bed", true));
            o.add(new DialogPacket.Option("hand:status", "\"How are you holding up?\"", "", true));
            // Hand them something to wear or fight with.
            ItemStack held = p.m_21205_();
            // The gear entry appears only for items gearSlot accepts.
            if (gearSlot(held) != null) {
                o.add(new DialogPacket.Option("hand:gear", "\"Let me fix up your gear.\"",
                        "Give them your " + held.m_41786_().getString(), true));
            }
            // Anything else in hand can be given as a gift.
            if (!p.m_21205_().m_41619_() && gearSlot(held) == null && !isOrders(held)) {
                o.add(new DialogPacket.Option("gift", "\"I brought you something.\"",
                "Give them one " + held.m_41786_().getString(), true));
            }
            // A copy of the orders is offered only when the player carries none.
            if (!hasOrders(p)) {
                o.add(new DialogPacket.Option("hand:orders", "\"I need a copy of your orders.\"",
                        "Work Orders", true));
            }
            o.add(new DialogPacket.Option("hand:fire", "\"You're done here.\"",
                    "Send them away for good", true));
            o.add(new DialogPacket.Option("bye", "\"Goodbye.\"", "", true));
            return;
        }
        // Not yet hired: offer to be, if they trust you and the town can spare them.
        if (!on() || !(who instanceof Member m) || m.faction().hostile()) return;
        Settlement s = m.settlement();
        if (s == null || !s.friendlyTown()) return;
        // Guards that are stationed, have a hirer of their own, are at war or are heavy are not
        // offered at all.
        if (who instanceof GuardEntity g && (g.station() != null || g.hirer() != null
                || g.atWar() || g.heavy())) return;
        // Example: trust 45 gives a disabled entry reading "(45/60)"; negative trust is shown as
        // 0.
        int trust = Opinion.get(who, p.m_20148_());
        boolean ok = trust >= TRUST;
        // The entry goes in just before the last one, so the list must already hold at least one
        // entry here; the index is the size minus one.
        o.add(o.size() - 1, new DialogPacket.Option("hand:hire", "\"Come and work for me.\"",
                ok ? "Hire them: " + WAGE + " ₽ a day" : "They need to trust you more ("
                + Math.max(0, trust) + "/" + TRUST + ")", ok));
    }

    /** Handles our own "hand:" ids. False if it isn't ours. */
    public static boolean act(ServerPlayer p, Mob who, String option) {
        // Returns false only for ids without the "hand:" prefix, so the caller can try other
        // handlers; every "hand:" id is reported as handled, even when nothing happens.
        if (!option.startsWith("hand:")) return false;
        String what = option.substring(5);
        // Hiring is checked before ownership because the mob is not a hand yet.
        if (what.equals("hire")) { hire(p, who); return true; }
        Hand h = of(who);
        // Requests from other players, or for mobs that are no longer hands, are swallowed without
        // a reply.
        if (h == null || !h.owner.equals(p.m_20148_())) return true;
        switch (what) {
            case "follow" -> { h.mode = 0; reply(p, who, "Right behind you."); }
            // Records the mob's current block position as the spot to hold.
            case "stay" -> { h.mode = 1; h.stay = who.m_20183_(); reply(p, who, "I'll be here."); }
            case "work" -> {
                h.mode = 2;
                reply(p, who, h.post != null ? "Back to my post."
                        : h.patrol.size() >= 2 ? "Back on patrol." : h.bed != null ? "I'll keep near home."
                        : "Where, though? Give me my orders.");
            }
            case "status" -> reply(p, who, status(who, h));
            case "orders" -> {
                giveOrders(p);
                reply(p, who, "Here. Pick me with these, then show me my bed, my food and my post.");
            }
            case "gear" -> { reply(p, who, gear(p, who)); }
            // The dialog is closed first, because leave() removes the mob. home is false, so a
            // dismissed hand is not counted back into its town.
            case "fire" -> {
                VNetwork.to(p, DialogPacket.close(who.m_19879_()));
                p.m_213846_(Component.m_237113_(who.m_7755_().getString()
                        + " packs up and is gone.").m_130940_(net.minecraft.ChatFormatting.GRAY));
                leave(who, h, false);
                // Returns before put(), since the mob is already gone.
                return true;
            }
        }
        // Persists the mode and stay changes; for the other cases the unchanged record is simply
        // written back.
        put(who, h);
        return true;
    }

    /**
     * Sends a fresh dialog with the line and an option list rebuilt through Talk.optionsFor after
     * the action.
     */
    private static void reply(ServerPlayer p, Mob who, String line) {
        VNetwork.to(p, DialogPacket.of(p, who, line, Talk.optionsFor(p, who)));
    }

    private static String status(Mob who, Hand h) {
        long day = who.m_9236_().m_46467_() / 24000L;
        StringBuilder b = new StringBuilder();
        b.append(h.brother ? "I'm one of the "
                + Registry.brotherhood(who.m_20194_(), h.owner, h.ownerName) + ". No pay needed. "
                : "Paid up" + (h.unpaid > 0 ? "? Not quite: " + h.unpaid + " day"
                + (h.unpaid == 1 ? "" : "s") + " owed. " : ". "));
        b.append(h.bed == null ? "I've no bed. " : "");
        // lastAte at or above the current day means they ate during this game day.
        b.append(h.food == null ? "Where do I get food? " : h.lastAte >= day
                ? "I've eaten today. " : "Haven't eaten yet today. ");
        b.append(h.post != null ? "I'm posted at " + h.post.m_123341_() + ", "
                + h.post.m_123343_() + ". "
                : h.patrol.size() >= 2 ? "I walk a patrol of " + h.patrol.size() + " points. " : "");
        if (!h.brother) b.append(h.loyal >= BROTHER_DAYS ? ""
                : "Another " + (BROTHER_DAYS - h.loyal) + " good day"
                + (BROTHER_DAYS - h.loyal == 1 ? "" : "s") + " and I'd call you brother.");
        return b.toString().trim();
    }

    /**
     * Repeats the checks that options() made, because the hire request arrives on its own. Trust
     * is checked, then the cap, then town staffing, and no counter changes until all of them pass.
     */
    private static void hire(ServerPlayer p, Mob who) {
        if (!on() || isHand(who) || !(who instanceof Member m)) return;
        Settlement s = m.settlement();
        if (s == null || !s.friendlyTown()) return;
        if (Opinion.get(who, p.m_20148_()) < TRUST) {
            reply(p, who, "I don't know you well enough to leave everything behind.");
            return;
        }
        Registry reg = Registry.get(p.f_8924_);
        if (reg.count(p.m_20148_()) >= MAX) {
            reply(p, who, "You've already got " + MAX + " people working for you. Who'd feed us all?");
            return;
        }
        // The town keeps more than two of each.
        if ((who instanceof GuardEntity && s.guards <= 2) || (who instanceof SettlerEntity && s.settlers <= 2)) {
            reply(p, who, "I can't leave the town short-handed. Not now.");
            return;
        }
        Hand h = new Hand();
        h.owner = p.m_20148_();
        h.ownerName = p.m_36316_().getName();
        h.mode = 0;
        long day = who.m_9236_().m_46467_() / 24000L;
        // Starting all three day counters at today means the first wage is taken at the next day
        // boundary, and the hand is not counted hungry for the day they were hired.
        h.hired = h.lastPaid = h.lastAte = day;
        h.home = s.id;
        // Clamped at zero so that a stale count cannot go negative.
        if (who instanceof GuardEntity) s.guards = Math.max(0, s.guards - 1);
        else s.settlers = Math.max(0, s.settlers - 1);
        // Marks the settlement data dirty so the lowered count is saved.
        Settlements.get(p.f_8924_).m_77762_();

        // Off the town's books, and free of any station or job.
        m.setSettlementId(-1);
        if (who instanceof GuardEntity g) { g.setStation(null); }
        if (who instanceof SettlerEntity se) { se.status(""); }
        who.m_21446_(net.minecraft.core.BlockPos.f_121853_, -1);
        // put() runs before note(), and note() reads the same Hand for the owner and the
        // brotherhood flag.
        put(who, h);
        reg.note(who, h);
        // Hand over Work Orders if the player has none.
        giveOrders(p);
        who.m_9236_().m_5594_(null, who.m_20183_(), SoundEvents.f_12509_,
                net.minecraft.sounds.SoundSource.NEUTRAL, 1, 1);
        reply(p, who, "Alright. I'm with you. " + WAGE + " a day, a bed and something to eat. Show me where "
                + "with these orders.");
    }

    /** Remove the hand for good; sent home, they go back on their town's books. */
    static void leave(Mob who, Hand h, boolean home) {
        // Unregisters the mob and removes it. With home true, the settlement saved at hire gets
        // its count back if it still exists and is active; guards are capped at maxGuards,
        // settlers have no cap.
        MinecraftServer srv = who.m_20194_();
        if (srv != null) {
            Registry.get(srv).forget(who.m_20148_());
            // Their home town counts them again, if it still stands.
            Settlement s = home ? Settlements.get(srv).byId(h.home) : null;
            if (s != null && s.active()) {
                if (who instanceof GuardEntity) s.guards = Math.min(s.maxGuards, s.guards + 1);
                else s.settlers++;
                Settlements.get(srv).m_77762_();
            }
        }
        // The mob is removed even when there is no server and no registry bookkeeping happened.
        who.m_146870_();
    }

    // ── Gear ─────────────────────────────────────────────────────────────────

    /** Which slot a hand would wear or wield an item in, or null if it isn't gear. */
    @Nullable private static EquipmentSlot gearSlot(ItemStack st) {
        if (st.m_41619_()) return null;
        // Armor goes into its own slot. Swords, axes, bows, crossbows, tridents, shields, guns
        // recognised by TaczBridge, and Arms-recognised items from the spartanweaponry namespace
        // count as gear; shields go to the off hand and all other weapons to the main hand.
        if (st.m_41720_() instanceof ArmorItem a) return a.m_40402_();
        Item it = st.m_41720_();
        if (it instanceof SwordItem || it instanceof AxeItem || it instanceof BowItem
                || it instanceof CrossbowItem || it instanceof TridentItem
                || it instanceof ShieldItem || TaczBridge.isGun(st)
                || (Arms.kind(st) != Arms.Kind.NONE
                && ForgeRegistries.ITEMS.getKey(it)
                .m_135827_().equals("spartanweaponry"))) {
            return it instanceof ShieldItem ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;
        }
        return null;
    }

    /** Give them your kit. Their old piece goes to your inventory, or drops if it's full. */
    private static String gear(ServerPlayer p, Mob who) {
        // Re-reads the held item at action time, since it may differ from the one shown when the
        // menu was built.
        ItemStack held = p.m_21205_();
        EquipmentSlot slot = gearSlot(held);
        if (slot == null) return "What am I meant to do with that?";
        // One item is split off the player's stack, which shrinks by one, so the rest of the stack
        // stays with the player.
        ItemStack give = held.m_41777_();
        give.m_41764_(1);
        held.m_41774_(1);
        ItemStack old;
        // Settlers take main-hand weapons through giveWeapon, which returns what they held before.
        if (slot == EquipmentSlot.MAINHAND && who instanceof SettlerEntity se) {
            old = se.giveWeapon(give);
        } else {
            // A drawn sidearm is stowed first, so the old piece is the guard's own weapon.
            if (slot == EquipmentSlot.MAINHAND && who instanceof GuardEntity g) g.kit().putBack(g);
            // The old piece is copied before the slot is overwritten.
            old = who.m_6844_(slot).m_41777_();
            who.m_8061_(slot, give);
            who.m_21409_(slot, 0f);                       // never dropped on death
        }
        // The old piece is no longer issued kit.
        old.m_41749_("villages68_issued");
        // Tries the player's inventory first and drops the old piece at the player only when it
        // does not fit.
        if (!old.m_41619_() && !p.m_150109_().m_36054_(old)) p.m_36176_(old, false);
        who.m_9236_().m_5594_(null, who.m_20183_(), SoundEvents.f_11677_,
                net.minecraft.sounds.SoundSource.NEUTRAL, 1, 1);
        return "Now that's more like it. Thank you."
                + (old.m_41619_() ? "" : " Here's my old one.");
    }

    /** Whether the stack is Work Orders. */
    public static boolean isOrders(ItemStack st) {
        return st.m_150930_(VRegistry.WORK_ORDERS.get());
    }

    /**
     * Checks the main inventory list and the off hand; armor slots are not searched.
     */
    private static boolean hasOrders(Player p) {
        for (ItemStack s : p.m_150109_().f_35974_) if (isOrders(s)) return true;
        return isOrders(p.m_21206_());
    }

    /**
     * Does nothing if any copy is already carried, so repeated requests never stack up orders.
     */
    private static void giveOrders(ServerPlayer p) {
        if (hasOrders(p)) return;
        ItemStack o = new ItemStack(VRegistry.WORK_ORDERS.get());
        if (!p.m_150109_().m_36054_(o)) p.m_36176_(o, false);
    }


    // ── Orders ───────────────────────────────────────────────────────────────

    /**
     * The work order. Select a hand with it, click a bed, then their food store,
     * then their post (or patrol points). Sneak-use cycles what the next click on
     * open ground sets.
     */
    public static final class OrdersItem extends Item {
        public OrdersItem(Properties p) { super(p); }

        /** Right-click a hand (yours) to select them. */
        @Override
        public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target,
                                         InteractionHand hand) {
            // Client calls, and targets that are not mobs, report success and change nothing; only
            // the server side tags the stack.
            if (player.m_9236_().f_46443_ || !(player instanceof ServerPlayer p)
                    || !(target instanceof Mob m)) return InteractionResult.SUCCESS;
            Hand h = Hands.of(m);
            if (h == null || !h.owner.equals(p.m_20148_())) {
                p.m_5661_(Component.m_237113_("They don't work for you.")
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResult.SUCCESS;
            }
            // Tag the actual in-hand stack with the selected hand.
            ItemStack real = p.m_21120_(hand);
            // Stores the UUID that selected() resolves, plus a display name for the tooltip;
            // selecting another hand overwrites both.
            real.m_41784_().m_128362_("Hand", m.m_20148_());
            real.m_41784_().m_128359_("HandName", m.m_7755_().getString());
            p.m_5661_(Component.m_237113_("Giving orders to " + m.m_7755_().getString()
                    + ". Click their bed, their food, then their post (sneak + right-click to switch to a patrol path).")
                    .m_130940_(ChatFormatting.GOLD), false);
            return InteractionResult.SUCCESS;
        }

        /** Sneak-use = cycle what clicks will set. */
        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player,
                                                           InteractionHand hand) {
            // Sneak-use in the air cycles the "Mode" tag through 0 post, 1 patrol, 2 clear, then
            // back to 0. Non-sneak use changes nothing and only reports the result for the side it
            // runs on.
            ItemStack st = player.m_21120_(hand);
            if (!level.f_46443_ && player.m_6144_()) {
                int m = (st.m_41784_().m_128451_("Mode") + 1) % MODES.length;
                st.m_41784_().m_128405_("Mode", m);
                player.m_5661_(Component.m_237113_("Orders: " + MODES[m])
                        .m_130940_(ChatFormatting.GOLD), true);
            }
            return InteractionResultHolder.m_19092_(st, level.f_46443_);
        }

        /** The click is the orders', before the block's own use (a bed would sleep, a chest open). */
        @Override
        public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext c) { return m_6225_(c); }

        /** Click a block: set the selected hand's bed, food store, post or patrol point. Sneak cycles the mode. */
        @Override
        public InteractionResult m_6225_(UseOnContext c) {
            Level level = c.m_43725_();
            // Client-side clicks report success without acting, so all edits happen on the server.
            if (level.f_46443_ || !(c.m_43723_() instanceof ServerPlayer p)) return InteractionResult.SUCCESS;
            ItemStack st = c.m_43722_();
            // Sneak-clicking a block cycles the mode the same way, so no position is set while
            // sneaking.
            if (p.m_6144_()) {
                int m = (st.m_41784_().m_128451_("Mode") + 1) % MODES.length;
                st.m_41784_().m_128405_("Mode", m);
                p.m_5661_(Component.m_237113_("Orders: " + MODES[m])
                        .m_130940_(ChatFormatting.GOLD), true);
                return InteractionResult.SUCCESS;
            }
            // Null when the stack is untagged, or when the hand is missing, dead or 128 or more
            // blocks away.
            Mob m = selected(p, st);
            if (m == null) {
                p.m_5661_(Component.m_237113_("Right-click one of your hands with the orders first (they need to be nearby).")
                        .m_130940_(ChatFormatting.RED), true);
                return InteractionResult.SUCCESS;
            }
            Hand h = Hands.of(m);
            if (h == null) return InteractionResult.SUCCESS;
            BlockPos at = c.m_8083_();
            BlockState bs = level.m_8055_(at);
            String name = m.m_7755_().getString();
            String msg;
            // A click on the foot half steps one block in the bed's facing to reach the head; for
            // example, a foot at 0,64,0 facing north gives a head at 0,64,-1.
            if (bs.m_60734_() instanceof BedBlock) {
                h.bed = bs.m_61143_(BedBlock.f_49440_) == BedPart.HEAD ? at
                        : at.m_121945_(bs.m_61143_(BedBlock.f_54117_));
                msg = name + " will sleep here.";
            } else if (store(level, at) != null) {
                h.food = at;
                msg = name + " will eat from here. Keep it stocked.";
            } else {
                int mode = st.m_41784_().m_128451_("Mode");
                // A click on a top face stands them on the block; any other face puts them in the
                // neighbouring block on that side.
                BlockPos stand = c.m_43719_() == Direction.UP ? at.m_7494_() : at.m_121945_(c.m_43719_());
                if (mode == 0) {
                    h.post = stand;
                    h.patrol.clear();
                    msg = name + " will stand guard here.";
                } else if (mode == 1) {
                    // At 16 points nothing is added, but the mode below still switches to work.
                    if (h.patrol.size() >= 16) {
                        msg = "That's enough points (16).";
                    } else {
                        h.patrol.add(stand);
                        h.post = null;
                        msg = "Patrol point " + h.patrol.size() + " for " + name
                                + (h.patrol.size() < 2 ? " (one more at least)." : ".");
                    }
                } else {
                    h.patrol.clear();
                    msg = name + "'s patrol is cleared.";
                }
                // Only open-ground clicks switch the hand to work mode; clicking a bed or a store
                // leaves the mode unchanged.
                h.mode = 2;
            }
            put(m, h);
            p.m_5661_(Component.m_237113_(msg).m_130940_(ChatFormatting.GREEN), true);
            return InteractionResult.SUCCESS;
        }

        /**
         * Index matches the stack's "Mode" tag: 0 post, 1 patrol, 2 clear.
         */
        private static final String[] MODES = {"Set guard post", "Lay patrol path", "Clear patrol path"};

        @Override
        public void m_7373_(ItemStack st, @Nullable Level l, List<Component> tip, TooltipFlag f) {
            // Works with an untagged stack too, showing the selection prompt and mode 0.
            CompoundTag t = st.m_41783_();
            tip.add(Component.m_237113_(t != null && t.m_128441_("HandName")
                    ? "For: " + t.m_128461_("HandName") : "Right-click one of your hands to give them orders")
                    .m_130940_(ChatFormatting.GRAY));
            // floorMod keeps any stored value, negative ones included, inside the array.
            tip.add(Component.m_237113_("Mode: " + MODES[t == null ? 0
                    : Math.floorMod(t.m_128451_("Mode"), MODES.length)]
                    + " (sneak + right-click to change)").m_130940_(ChatFormatting.DARK_GRAY));
            tip.add(Component.m_237113_("Click a bed, a food chest, then a post or patrol points")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }

    @Nullable
    private static Mob selected(ServerPlayer p, ItemStack st) {
        // Looks up the UUID only in the player's current level, so a hand in another dimension
        // resolves to null. The distance test compares squared values: 128 * 128 means 128 blocks.
        CompoundTag t = st.m_41783_();
        if (t == null || !t.m_128403_("Hand")) return null;
        Entity e = p.m_284548_().m_8791_(t.m_128342_("Hand"));
        return e instanceof Mob m && m.m_6084_() && e.m_20280_(p) < 128 * 128 ? m : null;
    }

    @Nullable
    private static IItemHandler store(Level l, BlockPos at) {
        // Beds are excluded explicitly. The Forge item capability with a null side is preferred, a
        // plain Container is wrapped as a fallback, and the result is null when neither applies.
        BlockEntity be = l.m_7702_(at);
        if (be == null || be instanceof BedBlockEntity) return null;
        IItemHandler inv = be.getCapability(ForgeCapabilities.ITEM_HANDLER, null).orElse(null);
        if (inv == null && be instanceof Container c) inv = new InvWrapper(c);
        return inv;
    }

    // ── Running the day ──────────────────────────────────────────────────────

    /** The per-tick keep-up: wages, food, loyalty, brotherhood, and walking out. */
    public static void tick(Mob who) {
        // Does nothing for non-hands or off the server. Missed days are settled one at a time
        // before the eating check, so an absence is judged day by day rather than as one lump.
        Hand h = of(who);
        if (h == null || !(who.m_9236_() instanceof ServerLevel l)) return;
        // Wake up to fight.
        if (who.m_5803_() && who.m_5448_() != null) who.m_5796_();
        long day = l.m_46467_() / 24000L;
        MinecraftServer srv = l.m_7654_();
        // Null while the owner is offline; wages are still taken by UUID, and only the messages
        // are skipped.
        ServerPlayer owner = srv.m_6846_().m_11259_(h.owner);
        boolean changed = false;

        // Wages, day by day, catching up at most seven days at once.
        int steps = 0;
        // Catches up at most seven days per call. Example: lastPaid 10 and day 20 settles days 11
        // to 17 now and 18 to 20 on the next tick.
        while (h.lastPaid < day && steps++ < 7) {
            h.lastPaid++;
            changed = true;
            if (!h.brother) {
                // Any successful payment clears the whole unpaid streak.
                if (Wallet.take(srv, h.owner, WAGE)) h.unpaid = 0;
                else {
                    h.unpaid++;
                    if (owner != null) tell(owner, who,
                            "You owe me " + WAGE + " ₽ for yesterday. Three days unpaid and I'm gone.");
                }
            }
            // Hungry for every day gone by without eating from their store.
            if (h.food != null && h.lastAte < h.lastPaid - 1) h.hungry++;
            else if (h.lastAte >= h.lastPaid - 1) h.hungry = 0;
            boolean good = h.unpaid == 0 && h.hungry == 0 && !h.hurtToday;
            // Any bad day resets the streak to zero, so seven good days must be consecutive.
            h.loyal = good ? h.loyal + 1 : 0;
            h.hurtToday = false;
            // Example: loyal 6 followed by one good day reaches 7 and makes them a brother; note()
            // updates the registry flag.
            if (!h.brother && h.loyal >= BROTHER_DAYS) {
                h.brother = true;
                Registry.get(srv).note(who, h);
                if (owner != null) {
                    owner.m_213846_(Component.m_237113_(who.m_7755_().getString()
                            + " has joined the " + Registry.brotherhood(srv, h.owner, h.ownerName)
                            + ". They work for nothing now, and they'll never leave.")
                            .m_130944_(net.minecraft.ChatFormatting.GOLD,
                                    net.minecraft.ChatFormatting.BOLD));
                    l.m_5594_(null, who.m_20183_(), SoundEvents.f_12275_,
                            net.minecraft.sounds.SoundSource.NEUTRAL, 1, 1);
                }
            }
            // Three days unpaid or hungry and a hired hand goes home.
            if (!h.brother && (h.unpaid >= 3 || h.hungry >= 3)) {
                if (owner != null) tell(owner, who, h.unpaid >= 3
                        ? "No pay, no work. I'm going home." : "I'm not working on an empty stomach. I'm going home.");
                leave(who, h, true);
                return;
            }
        }

        // Eat, once a day, in the daytime, when close to the store.
        long t = l.m_46468_() % 24000L;
        if (h.lastAte < day && t > 3000 && t < 12000 && h.food != null && who.m_5448_() == null
                && who.m_20183_().m_123331_(h.food) < 9 && eat(l, who, h.food)) {
            h.lastAte = day;
            changed = true;
        }

        // Keep the registry entry's position current.
        if (who.f_19797_ % 200 == 0) Registry.get(srv).note(who, h);
        // The record is written back only when something changed, so persistent data is not
        // rewritten every tick.
        if (changed) put(who, h);
    }

    /** Eat one piece of food out of their food store. */
    private static boolean eat(ServerLevel l, Mob who, BlockPos at) {
        // Takes the first slot whose food has nutrition above zero and from which one item is
        // actually extracted. The nutrition value, at least 2, is passed to the mob, and the
        // method returns true only after a real extraction.
        IItemHandler inv = store(l, at);
        if (inv == null) return false;
        for (int i = 0; i < inv.getSlots(); i++) {
            ItemStack s = inv.getStackInSlot(i);
            var f = s.getFoodProperties(who);
            if (!s.m_41619_() && f != null && f.m_38744_() > 0
                    && !inv.extractItem(i, 1, false).m_41619_()) {
                who.m_5634_(Math.max(2, f.m_38744_()));
                l.m_5594_(null, who.m_20183_(), SoundEvents.f_11912_,
                        net.minecraft.sounds.SoundSource.NEUTRAL, 0.8f, 1);
                return true;
            }
        }
        return false;
    }

    private static void tell(ServerPlayer p, Mob who, String line) {
        // Colours the speaker's name by faction, using DRIFTERS for mobs that are not members.
        NpcFaction f = who instanceof Member m ? m.faction() : NpcFaction.DRIFTERS;
        p.m_213846_(Component.m_237113_("<" + who.m_7755_().getString() + "> ")
                .m_130940_(f.color)
                .m_7220_(Component.m_237113_(line).m_130940_(net.minecraft.ChatFormatting.WHITE)));
    }

    /**
     * What one working hand does: follow, stay or work, head for their bed at
     * night, and walk to their food store when hungry in the daytime.
     */
    public static final class HandGoal extends Goal {
        private final Mob m;
        /**
         * Claims only the MOVE flag, so it competes with other movement goals but leaves looking
         * and targeting alone.
         */
        public HandGoal(Mob m) {
            this.m = m;
            m_7021_(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean m_8036_() { return isHand(m) && m.m_5448_() == null; }

        public boolean m_8045_() { return m_8036_(); }

        /**
         * On stopping, navigation is halted so that no path set here carries on.
         */
        public void m_8041_() { m.m_21573_().m_26573_(); }

        /**
         * Countdown so the body runs once every 10 ticks; it starts at 0, so the first call runs
         * immediately.
         */
        private int recalc;
        /**
         * Counts rounds spent at a patrol point; it lives only in memory, so a reload restarts the
         * wait.
         */
        private int wait;

        @Override
        public void m_8037_() {
            if (--recalc > 0) return;
            recalc = 10;
            Hand h = of(m);
            if (h == null) return;
            ServerPlayer owner = m.m_20194_() == null ? null
                    : m.m_20194_().m_6846_().m_11259_(h.owner);
            long t = m.m_9236_().m_46468_() % 24000L;
            // Guards with a post or patrol go to bed later than the rest.
            boolean guard = m instanceof GuardEntity;
            // Bedtime applies only in work mode with a bed. Guards with a post or patrol sleep
            // from 18000 to 23300 ticks, everyone else from 12600. At 15000, a settler heads to
            // bed while a posted guard stays on duty.
            boolean bedtime = h.mode == 2 && h.bed != null
                    && (guard && (h.post != null || h.patrol.size() >= 2)
                        ? t >= 18000L && t < 23300L : t >= 12600L && t < 23300L);
            // A sleeper wakes once bedtime ends and otherwise just stays in bed.
            if (m.m_5803_()) {
                if (!bedtime) m.m_5796_();
                return;
            }
            if (bedtime) {
                go(h.bed, 0.6);
                // Within 2.5 blocks, squared to 6.25, they stop and lie down, but only when the
                // bed's occupied property is false.
                if (m.m_20183_().m_123331_(h.bed) < 2.5 * 2.5) {
                    BlockState b = m.m_9236_().m_8055_(h.bed);
                    if (b.m_60734_() instanceof BedBlock && !b.m_61143_(BedBlock.f_49441_)) {
                        m.m_21573_().m_26573_();
                        m.m_5802_(h.bed);
                    }
                }
                return;
            }
            // Hungry in the daytime: head to the food store.
            long day = m.m_9236_().m_46467_() / 24000L;
            // Heads for food only in work mode, and stops approaching within 2 blocks; the eating
            // itself happens in tick(), which needs less than 3 blocks.
            if (h.mode == 2 && h.food != null && h.lastAte < day && t > 3000 && t < 12000
                    && m.m_20183_().m_123331_(h.food) > 2 * 2) {
                go(h.food, 0.6);
                return;
            }
            switch (h.mode) {
                case 0 -> {
                    // Following needs the owner online and in the same level.
                    if (owner == null || owner.m_9236_() != m.m_9236_()) return;
                    // Teleport behind the owner when far behind.
                    if (m.m_20280_(owner) > 32 * 32 && owner.m_20096_()) {
                        Vec3 behind = owner.m_20182_().m_82546_(
                                owner.m_20154_().m_82542_(2, 0, 2));
                        m.m_6021_(behind.f_82479_, owner.m_20186_(), behind.f_82481_);
                        m.m_21573_().m_26573_();
                    } else if (m.m_20280_(owner) > 4 * 4) {
                        // Between 4 and 32 blocks they path to the owner at speed 1.0, or 0.6 for
                        // settlers; closer than that they stop.
                        m.m_21573_().m_5624_(owner, speed(1.0));
                    } else {
                        m.m_21573_().m_26573_();
                    }
                }
                case 1 -> {
                    if (h.stay != null && m.m_20183_().m_123331_(h.stay) > 2 * 2) go(h.stay, 0.6);
                }
                default -> {
                    if (h.post != null) {
                        // Hold a sentry spot; a slow turn now and then so they aren't a statue.
                        if (m.m_20183_().m_123331_(h.post) > 1) go(h.post, 0.6);
                        else {
                            m.m_21573_().m_26573_();
                            // In one round in six they turn by a random amount of up to 60 degrees
                            // either way.
                            if (m.m_217043_().m_188503_(6) == 0)
                                m.m_146922_(m.m_146908_() + (m.m_217043_().m_188501_() - 0.5f) * 120f);
                        }
                    } else if (h.patrol.size() >= 2) {
                        // floorMod keeps a stale index valid after the patrol shrinks; for
                        // example, next 5 with 3 points picks point 2.
                        BlockPos p = h.patrol.get(Math.floorMod(h.next, h.patrol.size()));
                        if (m.m_20183_().m_123331_(p) <= 2 * 2) {
                            // They wait 7 rounds, about 70 ticks, within 2 blocks of a point, then
                            // move to the next one, wrapping back to the first.
                            if (++wait > 6) {
                                wait = 0;
                                h.next = (h.next + 1) % h.patrol.size();
                                // Saves next so the patrol resumes where it left off after a
                                // reload.
                                put(m, h);
                            }
                        } else go(p, 0.5);
                    } else if (h.bed != null && m.m_20183_().m_123331_(h.bed) > 8 * 8) {
                        go(h.bed, 0.5);
                    }
                }
            }
        }

        /** Settlers move slower than guards. */
        private double speed(double s) {
            return m instanceof GuardEntity ? s : s * 0.6;
        }

        /**
         * Aims at the block's centre and scales speed by 1.6 and then by the settler factor: go(p,
         * 0.6) gives 0.96 for guards and 0.576 for settlers.
         */
        private void go(BlockPos p, double s) {
            m.m_21573_().m_26519_(p.m_123341_() + 0.5, p.m_123342_(), p.m_123343_() + 0.5,
                    speed(s * 1.6));
        }

    }

    // ── Events ───────────────────────────────────────────────────────────────

    private static void attack(LivingAttackEvent e) {
        // Fires before any damage is applied; non-hands and client events are ignored.
        Hand h = of(e.getEntity());
        if (h == null) return;
        if (e.getEntity().m_9236_().f_46443_) return;
        // The source's attacking entity, so the owner's own blows are matched and cancelled as
        // well.
        Entity by = e.getSource().m_7639_();
        // Blows from the owner are cancelled.
        if (by instanceof Player p && p.m_20148_().equals(h.owner)) {
            e.setCanceled(true);
            return;
        }
        LivingEntity me = e.getEntity();
        // Uses the raw amount before armor. Example: 20 max health, 14 current, a 5-point blow
        // leaves 9, which is under 10, so the day is marked. It is marked at most once per day.
        if (!h.hurtToday && me.m_21223_() - e.getAmount() < me.m_21233_() * 0.5f
                && e.getEntity() instanceof Mob m) {
            h.hurtToday = true;
            put(m, h);
        }
    }

    private static void died(LivingDeathEvent e) {
        Hand h = of(e.getEntity());
        // Drops the registry entry so the owner's count frees a slot, then tells the owner if
        // online.
        if (h == null || !(e.getEntity().m_9236_() instanceof ServerLevel l)) return;
        Registry.get(l.m_7654_()).forget(e.getEntity().m_20148_());
        ServerPlayer o = l.m_7654_().m_6846_().m_11259_(h.owner);
        if (o != null) o.m_213846_(Component.m_237113_(e.getEntity().m_7755_().getString()
                + (h.brother ? ", your brother," : "") + " has died.")
                .m_130940_(net.minecraft.ChatFormatting.DARK_RED));
    }

    // ── Particle markers for a hand's bed, food store, post and patrol

    private static final net.minecraft.core.particles.DustParticleOptions BED =
            new net.minecraft.core.particles.DustParticleOptions(
                    new org.joml.Vector3f(1f, 1f, 1f), 1.3f);
    /**
     * Dust colours are RGB from 0 to 1, followed by size: white for the bed, green for food, red
     * for the post, yellow for the patrol path.
     */
    private static final net.minecraft.core.particles.DustParticleOptions FOOD =
            new net.minecraft.core.particles.DustParticleOptions(
                    new org.joml.Vector3f(0.3f, 1f, 0.3f), 1.3f);
    private static final net.minecraft.core.particles.DustParticleOptions POST =
            new net.minecraft.core.particles.DustParticleOptions(
                    new org.joml.Vector3f(1f, 0.25f, 0.2f), 1.5f);
    private static final net.minecraft.core.particles.DustParticleOptions PATH =
            new net.minecraft.core.particles.DustParticleOptions(
                    new org.joml.Vector3f(1f, 0.85f, 0.2f), 1.1f);

    /** While holding orders for a hand: show their bed, store, post and patrol. */
    private static void playerTick(TickEvent.PlayerTickEvent e) {
        // Runs on the server at the end of the player tick, once every 10 ticks, and only while
        // orders are held in the main hand.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;
        if (p.f_19797_ % 10 != 0) return;
        ItemStack st = isOrders(p.m_21205_()) ? p.m_21205_() : null;
        if (st == null) return;
        // Only a hand that is still selected and within range of the orders gets markers.
        Mob m = selected(p, st);
        Hand h = m == null ? null : of(m);
        if (h == null) return;
        net.minecraft.server.level.ServerLevel l = p.m_284548_();
        if (h.bed != null) mark(l, p, h.bed, BED);
        if (h.food != null) mark(l, p, h.food, FOOD);
        if (h.post != null) mark(l, p, h.post, POST);
        for (int i = 0; i < h.patrol.size(); i++) {
            // Each point links to the next, and the last links back to the first, so a patrol is
            // drawn as a closed loop.
            BlockPos a = h.patrol.get(i), b = h.patrol.get((i + 1) % h.patrol.size());
            mark(l, p, a, PATH);
            // A single point gets its marker but no line.
            if (h.patrol.size() < 2) break;
            for (int k = 1; k < 6; k++) { // a faint line between consecutive points
                double f = k / 6.0;
                // Five particles at sixths 1 to 5 of the way, sent only to this player.
                l.m_8624_(p, PATH, true, a.m_123341_() + 0.5 + (b.m_123341_() - a.m_123341_()) * f,
                        a.m_123342_() + 0.3 + (b.m_123342_() - a.m_123342_()) * f,
                        a.m_123343_() + 0.5 + (b.m_123343_() - a.m_123343_()) * f, 1, 0, 0, 0, 0);
            }
        }
    }

    private static void mark(net.minecraft.server.level.ServerLevel l,
                             ServerPlayer p, BlockPos at, net.minecraft.core.particles.DustParticleOptions d) {
        // Markers more than 96 blocks away are skipped.
        if (at.m_123331_(p.m_20183_()) > 96 * 96) return;
        l.m_8624_(p, d, true, at.m_123341_() + 0.5, at.m_123342_() + 1.1, at.m_123343_() + 0.5,
                4, 0.2, 0.3, 0.2, 0.0);
    }

    // ── Commands ─────────────────────────────────────────────────────────────

    /** Who works for you, and how it stands. */
    public static int list(ServerPlayer p) {
        // Reads only the registry, so positions are as of the last note() and may lag or belong to
        // unloaded chunks.
        Registry r = Registry.get(p.f_8924_);
        List<CompoundTag> mine = new ArrayList<>();
        for (CompoundTag c : r.hands.values()) if (c.m_128342_("owner").equals(p.m_20148_())) mine.add(c);
        // The off notice shows only when the feature is off and the player has no hands; existing
        // hands are still listed while it is off.
        if (!on() && mine.isEmpty()) {
            p.m_213846_(Component.m_237113_("Hired hands are off (Extra Customization > Villages > Hired hands).")
                    .m_130940_(net.minecraft.ChatFormatting.GRAY));
            return 1;
        }
        // The header uses the brotherhood name even before anyone has become a brother, with a
        // count out of MAX.
        p.m_213846_(Component.m_237113_(Registry.brotherhood(p.f_8924_, p.m_20148_(),
                        p.m_36316_().getName()) + " ("
                        + mine.size() + "/" + MAX + ")").m_130940_(net.minecraft.ChatFormatting.GOLD));
        if (mine.isEmpty()) p.m_213846_(Component.m_237113_("  Nobody yet. Earn a settler's or guard's trust ("
                + TRUST + "), then ask them to come and work for you.")
                .m_130940_(net.minecraft.ChatFormatting.GRAY));
        for (CompoundTag c : mine) {
            p.m_213846_(Component.m_237113_("  " + c.m_128461_("name")
                            + (c.m_128471_("brother") ? " · brother" : " · hired, " + WAGE + " ₽ a day")
                            + " · near " + c.m_128451_("x") + ", " + c.m_128451_("z"))
                    .m_130940_(c.m_128471_("brother") ? net.minecraft.ChatFormatting.AQUA
                            : net.minecraft.ChatFormatting.GRAY));
        }
        return 1;
    }

    /** Name your brotherhood. */
    public static int name(ServerPlayer p, String name) {
        // Trims before checking, so blank names are rejected; a valid name replaces any earlier
        // one. The return values follow command results: 0 failed, 1 succeeded.
        String n = name.trim();
        if (n.isEmpty() || n.length() > 32) {
            p.m_213846_(Component.m_237113_("A name of 1 to 32 letters.")
                    .m_130940_(net.minecraft.ChatFormatting.RED));
            return 0;
        }
        Registry r = Registry.get(p.f_8924_);
        r.names.put(p.m_20148_(), n);
        r.m_77762_();
        p.m_213846_(Component.m_237113_("Your brotherhood is now the " + n + ".")
                .m_130940_(net.minecraft.ChatFormatting.GOLD));
        return 1;
    }
}
