package com.lk.thermal68.medical;

import com.lk.thermal68.injury.ExtraInjuries;
import com.lk.thermal68.net.SawPacket;
import com.lk.thermal68.net.ThermalNetwork;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Permanent, consent-gated amputation on top of Prototype Pain.
 *
 * Self-amputation opens the sawing straight away. On another player a [YES]/[NO] prompt is sent
 * first and expires after CONSENT_TICKS. Once sawing, the actor's client sends strokes and a finish;
 * each stroke adds pain, skin and muscle damage and bleeding, and the finish severs the limb if at
 * least MIN_STROKES strokes were made.
 *
 * Limb data is read and written by method name through PainData.
 */
public final class Amputation {
    private Amputation() {}

    /** Limbs a player can lose. BODY/HEAD excluded. */
    public static final String[] SAFE = {
            "LEFT_ARM", "RIGHT_ARM", "LEFT_HAND", "RIGHT_HAND",
            "LEFT_LEG", "RIGHT_LEG", "LEFT_FOOT", "RIGHT_FOOT"
    };

    /** A consent request: actor + limb, expiring. Keyed by target. */
    private record Pending(UUID actor, String limb, long expires) {}

    /** An in-progress sawing session, keyed by actor. */
    private static final class Session {
        final UUID target;
        final String limb;
        int strokes;
        Session(UUID target, String limb) { this.target = target; this.limb = limb; }
    }

    private static final Map<UUID, Pending> PENDING = new HashMap<>();
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    public static final int CONSENT_TICKS = 200;   // 10s to answer
    /** Strokes needed before a finish is accepted. */
    public static final int MIN_STROKES = 10;

    /** Registers the consent command and the request expiry tick, only when Prototype Pain is loaded. */
    public static void register() {
        if (!ModList.get().isLoaded("prototype_pain")) {
            return;   // no health system in this build = no amputation system
        }
        MinecraftForge.EVENT_BUS.addListener(Amputation::commands);
        MinecraftForge.EVENT_BUS.addListener(Amputation::tick);
    }

    private static Object limb(String name) {
        return PvpLocational.limbOf(name);
    }

    /**
     * Returns false if the reflective call fails, so a failure reads as still attached.
     */
    public static boolean amputated(ServerPlayer p, String name) {
        Object l = limb(name);
        boolean[] out = {false};
        if (l == null) {
            return true;   // unknown limb = nothing to attach surgery to
        }
        PainData.with(p, d -> {
            try {
                out[0] = (Boolean) d.getClass().getMethod("isAmputated", ((Enum<?>) l).getDeclaringClass())
                        .invoke(d, l);
            } catch (Throwable ignored) {}
        });
        return out[0];
    }

    /** Limb to offer when none is selected: one with frostbite stage 4+, or failing that the most
     *  infected one, lowest skin health breaking ties. */
    public static String worstLimb(ServerPlayer p) {
        String best = null;
        // Starting at -1 and 101 means the first limb still attached is always taken. The result
        // is null only when every SAFE limb is gone.
        float worstInf = -1, worstSkin = 101;
        for (String n : SAFE) {
            if (amputated(p, n)) {
                continue;
            }
            // Limbs are checked in SAFE order, so the first one at stage 4 or higher wins
            // outright, ahead of any infection.
            if (ExtraInjuries.frostStageOf(p, n) >= 4) {
                return n;
            }
            Object l = limb(n);
            float inf = PainData.getLimb(p, "getLimbInfection", l, 0f);
            float skin = PainData.getLimb(p, "getLimbSkinHealth", l, 100f);
            // Example: two limbs at infection 5 with skin 80 and 60 pick the 60 one. A strictly
            // higher infection wins whatever its skin.
            if (inf > worstInf || (inf == worstInf && skin < worstSkin)) {
                worstInf = inf;
                worstSkin = skin;
                best = n;
            }
        }
        return best;
    }

    /**
     * Only arms and legs pull in a second limb. A hand or foot is returned by itself.
     */
    private static String[] connected(String n) {
        // An arm or leg takes its hand or foot with it.
        return switch (n) {
            case "LEFT_ARM" -> new String[]{"LEFT_ARM", "LEFT_HAND"};
            case "RIGHT_ARM" -> new String[]{"RIGHT_ARM", "RIGHT_HAND"};
            case "LEFT_LEG" -> new String[]{"LEFT_LEG", "LEFT_FOOT"};
            case "RIGHT_LEG" -> new String[]{"RIGHT_LEG", "RIGHT_FOOT"};
            default -> new String[]{n};
        };
    }

    // ---- consent + sawing flow (server) ----

    /** Self-amputation: no consent needed, straight into the sawing. On someone ELSE: ask first,
     *  [YES] or [NO]. */
    public static void request(ServerPlayer actor, ServerPlayer target, String limb) {
        // Checks run in this order: valid name, saw held by the actor, limb still attached, then
        // self or other.
        if (limb == null || !Arrays.asList(SAFE).contains(limb)) {
            return;
        }
        if (!AmputationSawItem.holding(actor)) {
            return;   // no saw, no surgery
        }
        if (amputated(target, limb)) {
            actor.m_5661_(Component.m_237113_("That limb is already gone").m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        // Self-amputation skips the distance and pending-request checks.
        if (target == actor) {
            open(actor, target, limb);
            return;
        }
        // The same 16 limit is checked again in answer(). The sawing itself allows 25.
        if (target.m_20280_(actor) > 16) {
            return;   // must be within 4 blocks
        }
        Pending p = PENDING.get(target.m_20148_());
        long now = actor.m_9236_().m_46467_();
        // An expired entry is not reported. It falls through and is overwritten below.
        if (p != null && now < p.expires()) {
            actor.m_5661_(Component.m_237113_("They already have an amputation request: wait for them")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        PENDING.put(target.m_20148_(), new Pending(actor.m_20148_(), limb, now + CONSENT_TICKS));
        Component yes = Component.m_237113_("[YES]").m_130938_(s -> s.m_131140_(ChatFormatting.GREEN).m_131136_(true)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/amputationconsent yes"))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_("Let them saw it off"))));
        Component no = Component.m_237113_("[NO]").m_130938_(s -> s.m_131140_(ChatFormatting.RED).m_131136_(true)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/amputationconsent no")));
        // The buttons run /amputationconsent, which is registered in commands().
        target.m_213846_(Component.m_237113_(actor.m_36316_().getName() + " wants to amputate your "
                + LodgedBullets.nice(limb) + ". ").m_130940_(ChatFormatting.GOLD).m_7220_(yes).m_7220_(Component.m_237113_("  ")).m_7220_(no));
        actor.m_5661_(Component.m_237113_("Waiting for " + target.m_36316_().getName() + " to answer...")
                .m_130940_(ChatFormatting.GRAY), true);
    }

    private static void answer(ServerPlayer target, boolean yes) {
        // The entry is removed before any check, so each request can be answered only once. An
        // expired request answered before tick() reaches it ends here, and the actor is not told.
        Pending p = PENDING.remove(target.m_20148_());
        if (p == null || target.m_9236_().m_46467_() >= p.expires()) {
            target.m_213846_(Component.m_237113_("You have no amputation request").m_130940_(ChatFormatting.GRAY));
            return;
        }
        // The actor may have logged out in the meantime, hence the null checks below.
        ServerPlayer actor = target.m_20194_().m_6846_().m_11259_(p.actor());
        if (!yes) {
            target.m_213846_(Component.m_237113_("You refused").m_130940_(ChatFormatting.GRAY));
            if (actor != null) {
                actor.m_5661_(Component.m_237113_(target.m_36316_().getName() + " refused")
                        .m_130940_(ChatFormatting.RED), true);
            }
            return;
        }
        // consenting only opens the sawing: the actor still has to make the cuts
        if (actor == null || actor.m_20280_(target) > 16 || !AmputationSawItem.holding(actor)) {
            target.m_213846_(Component.m_237113_("They're not here with a saw any more").m_130940_(ChatFormatting.GRAY));
            return;
        }
        target.m_213846_(Component.m_237113_("You agreed. Brace yourself").m_130940_(ChatFormatting.YELLOW));
        open(actor, target, p.limb());
    }

    /** Server opens the sawing screen on the actor's client; every stroke round-trips from there so the
     *  server is the one doing the bloodloss and the severing. */
    private static void open(ServerPlayer actor, ServerPlayer target, String limb) {
        // This replaces any session the actor already had, dropping its strokes.
        SESSIONS.put(actor.m_20148_(), new Session(target.m_20148_(), limb));
        ThermalNetwork.to(actor, new SawPacket(1, target.m_19879_(), limb, false));   // 1 = open
    }

    /** Packet kinds: 0 = pick a target limb, 2 = stroke, 3 = finish. */
    public static void received(ServerPlayer actor, SawPacket m) {
        // Kind 0 is the only kind handled without a session. It goes through the same consent
        // checks as a use of the item.
        if (m.kind == 0) {
            if (actor.m_9236_().m_6815_(m.target) instanceof ServerPlayer t) {
                request(actor, t, m.limb);
            }
            return;
        }
        Session s = SESSIONS.get(actor.m_20148_());
        // A packet naming a different limb than the session is dropped without ending the session.
        if (s == null || !s.limb.equals(m.limb)) {
            return;
        }
        ServerPlayer target = actor.m_20194_().m_6846_().m_11259_(s.target);
        // These checks run on every packet. Moving away, dropping the saw or the limb already
        // being gone ends the session and loses its strokes.
        if (target == null || target.m_20280_(actor) > 25 || !AmputationSawItem.holding(actor)
                || amputated(target, s.limb)) {
            SESSIONS.remove(actor.m_20148_());
            return;   // target gone or out of reach, no saw, or limb already gone
        }
        Object l = limb(s.limb);
        if (m.kind == 2) {
            // Example: ten clean strokes add 60 pain, take 25 skin and 20 muscle, and add 0.0004
            // bleed rate. Pain caps at 100 and health floors at 0.
            s.strokes++;
            // every stroke adds pain, skin and muscle damage and bleeding; a slip does about three
            // times as much and plays a sound.
            float pain = PainData.getLimb(target, "getLimbPain", l, 0f);
            PainData.setLimb(target, "setLimbPain", l, Math.min(100f, pain + (m.slip ? 18f : 6f)));
            float skin = PainData.getLimb(target, "getLimbSkinHealth", l, 100f);
            PainData.setLimb(target, "setLimbSkinHealth", l, Math.max(0f, skin - (m.slip ? 8f : 2.5f)));
            float muscle = PainData.getLimb(target, "getLimbMuscleHealth", l, 100f);
            PainData.setLimb(target, "setLimbMuscleHealth", l, Math.max(0f, muscle - (m.slip ? 6f : 2f)));
            float bleed = PainData.getLimb(target, "getLimbBleedRate", l, 0f);
            PainData.setLimb(target, "setLimbBleedRate", l, bleed + (m.slip ? 0.00015f : 0.00004f));
            float adr = PainData.get(target, "getAdrenaline", 0f);
            // Adrenaline is raised to at least 40, never lowered.
            PainData.set(target, "setAdrenaline", Math.max(adr, 40f));
            if (m.slip) {
                target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                        SoundEvents.f_12323_, SoundSource.PLAYERS, 0.8f, 0.8f);
            }
        } else if (m.kind == 3) {
            // The session ends on any finish. A finish below MIN_STROKES means starting again from
            // zero.
            SESSIONS.remove(actor.m_20148_());
            if (s.strokes < MIN_STROKES) {
                return;   // don't trust the client: require the minimum stroke count
            }
            amputate(target, s.limb);
            // The main-hand stack is chosen when both hands hold a saw.
            ItemStack saw = actor.m_21205_().m_41720_() instanceof AmputationSawItem ? actor.m_21205_() : actor.m_21206_();
            saw.m_41622_(1, actor, pl -> pl.m_21190_(saw == pl.m_21205_() ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND));
            actor.m_5661_(Component.m_237113_("Amputated: " + LodgedBullets.nice(s.limb))
                    .m_130940_(ChatFormatting.YELLOW), true);
        }
    }

    // ---- the surgery itself (server) ----

    public static void amputate(ServerPlayer target, String name) {
        Object l = limb(name);
        if (l == null) {
            return;
        }
        // 1. every connected limb goes to zero skin and full pain
        for (String c : connected(name)) {
            Object cl = limb(c);
            // Only skin and pain are set on the connected limbs. Bleeding is added to the named
            // limb alone.
            PainData.setLimb(target, "setLimbSkinHealth", cl, 0f);
            PainData.setLimb(target, "setLimbPain", cl, 100f);
        }
        // 2. heavy bleeding from the cut limb
        PainData.setLimb(target, "setLimbBleedRate", l,
                PainData.getLimb(target, "getLimbBleedRate", l, 0f) + 0.0008f);
        // 3. adrenaline to at least 125
        float adr = PainData.get(target, "getAdrenaline", 0f);
        PainData.set(target, "setAdrenaline", Math.max(adr, 125f));
        // 4. actually remove it
        PainData.with(target, d -> {
            try {
                // A failed reflective call is swallowed, so the effects above still apply even if
                // the limb is not removed.
                d.getClass().getMethod("dismember", ((Enum<?>) l).getDeclaringClass()).invoke(d, l);
            } catch (Throwable ignored) {}
        });
        // 5. clear lodged bullets and extra injuries from the removed limbs
        CompoundTag lodged = LodgedBullets.data(target);
        for (String c : connected(name)) {
            // Lodged counts are kept under both the plain name and an "A_" prefixed key. Each
            // positive count gets an add of -100.
            for (String k : new String[]{c, "A_" + c}) {
                if (lodged.m_128451_(k) > 0) {
                    LodgedBullets.add(target, k, -100);
                }
            }
            ExtraInjuries.clearLimb(target, c);
        }
        target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_12388_, SoundSource.PLAYERS, 1f, 0.6f);
    }

    private static void commands(RegisterCommandsEvent e) {
        e.getDispatcher().register(Commands.m_82127_("amputationconsent")
                .then(Commands.m_82127_("yes").executes(c -> {
                    if (c.getSource().m_81373_() instanceof ServerPlayer p) {
                        answer(p, true);
                    }
                    // Returns 1 even when the source is not a player; nothing else happens then.
                    return 1;
                }))
                .then(Commands.m_82127_("no").executes(c -> {
                    if (c.getSource().m_81373_() instanceof ServerPlayer p) {
                        answer(p, false);
                    }
                    return 1;
                })));
    }

    private static void tick(TickEvent.ServerTickEvent e) {
        // The empty check skips the work when nobody has a request open.
        if (e.phase != TickEvent.Phase.END || PENDING.isEmpty()) {
            return;
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Expiry is swept only every 20 ticks, so notices can come up to 19 ticks late. request()
        // and answer() check the time themselves, so a late sweep never lets a stale answer
        // through.
        if (server == null || server.m_129921_() % 20 != 0) {
            return;
        }
        long now = server.m_129783_().m_46467_();
        var it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            if (now < en.getValue().expires()) {
                continue;
            }
            // Removal goes through the iterator because the map is being walked.
            it.remove();
            // Either player may be offline. The other one is still told.
            ServerPlayer t = server.m_6846_().m_11259_(en.getKey());
            ServerPlayer a = server.m_6846_().m_11259_(en.getValue().actor());
            if (t != null) {
                t.m_213846_(Component.m_237113_("The amputation request expired").m_130940_(ChatFormatting.GRAY));
            }
            if (a != null) {
                a.m_5661_(Component.m_237113_("No answer: the request expired").m_130940_(ChatFormatting.GRAY), true);
            }
        }
    }
}
