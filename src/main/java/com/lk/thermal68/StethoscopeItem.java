package com.lk.thermal68;

import com.lk.thermal68.net.HeartPacket;
import com.lk.thermal68.net.ThermalNetwork;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Stethoscope.
 *
 * Right-click a living thing to hear its heart, or the air to hear your own. The listener
 * receives the target's BPM in a HeartPacket, refreshed every 10 ticks while the stethoscope
 * is held, the target is alive and within 5 blocks, and the session hasn't expired.
 *
 * Sessions are per-player {targetId, expiry}.
 */
public class StethoscopeItem extends Item {
    /**
     * 240 ticks is 12 seconds at 20 ticks per second.
     */
    private static final int LISTEN_TICKS = 240;

    private record Session(int targetId, long until) {}

    /** player UUID → live listening session. */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    public StethoscopeItem(Properties props) {
        super(props.m_41487_(1));
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (!player.m_9236_().f_46443_) listen(player, target);
        return InteractionResult.m_19078_(player.m_9236_().f_46443_);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (!level.f_46443_) listen(player, player);   // air → your own heart
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237113_("Right-click someone to listen to their heart, or the air for your own.")
                .m_130940_(ChatFormatting.GRAY));
    }

    private static void listen(Player listener, LivingEntity target) {
        // A new listen replaces any earlier session. Expiry is counted in the listener's level
        // game time.
        SESSIONS.put(listener.m_20148_(), new Session(target.m_19879_(),
                listener.m_9236_().m_46467_() + LISTEN_TICKS));
        if (listener instanceof ServerPlayer sp) send(sp, target);
    }

    /** Refresh sessions: push the (live) bpm so the heartbeat tempo tracks injuries. */
    public static void tick(TickEvent.ServerTickEvent e) {
        if (e.phase != TickEvent.Phase.END || SESSIONS.isEmpty()) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Runs every 10 server ticks.
        if (server == null || server.m_129921_() % 10 != 0) return;
        SESSIONS.entrySet().removeIf(en -> {
            ServerPlayer sp = server.m_6846_().m_11259_(en.getKey());
            if (sp == null) return true;
            // The target is looked up by entity id in the listener's current level, so a target in
            // another level ends the session.
            Entity t = sp.m_9236_().m_6815_(en.getValue().targetId());
            boolean holding = sp.m_21205_().m_41720_() instanceof StethoscopeItem
                    || sp.m_21206_().m_41720_() instanceof StethoscopeItem;
            boolean ok = holding && t instanceof LivingEntity
                    && sp.m_9236_().m_46467_() < en.getValue().until()
                    && (t == sp || sp.m_20280_(t) < 25.0D);   // 5 blocks
            if (!ok) {
                // Stop is sent before the session is dropped, so the client doesn't keep playing
                // the beat.
                ThermalNetwork.to(sp, new HeartPacket(-1f, "", false));   // stop sound
                return true;
            }
            send(sp, (LivingEntity) t);
            return false;
        });
    }

    private static void send(ServerPlayer to, LivingEntity target) {
        float bpm = bpm(target);
        String name = target == to ? "you" : target.m_5446_().getString();
        ThermalNetwork.to(to, new HeartPacket(bpm, name, target.m_6084_()));
    }

    /** Heart rate: live reading from PainBridge for players (70 if unavailable), a size-based
     *  estimate for animals, nothing for the undead or the dead, 75 for anything else. */
    private static float bpm(LivingEntity e) {
        if (!e.m_6084_()) return 0f;
        // A negative reading means unavailable and falls back to 70.
        if (e instanceof Player p) { float v = PainBridge.bpm(p); return v >= 0f ? v : 70f; }
        if (e.m_6336_() == MobType.f_21641_) return 0f;             // undead: no heartbeat
        // A 1×1 box gives 100 bpm. A box of 2.5 or more hits the 40 floor.
        if (e instanceof Animal) return Math.max(40f, 140f - e.m_20205_() * e.m_20206_() * 40f);  // smaller animals beat faster
        return 75f;
    }

    static boolean serverLevel(Level l) { return l instanceof ServerLevel; }
}
