package com.lk.nights68.emotes.client;

import com.lk.nights68.emotes.Emotes;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Client side of the emotes: bindable keys (unbound by default), the per-entity client state
 * tables, input and hand suppression while emoting, and the arm and leg poses.
 */
public final class EmotesClient {

    public static final KeyMapping SIT = new KeyMapping("key.nights68.sit", KeyConflictContext.IN_GAME, InputConstants.f_84822_, "key.categories.nights68");
    public static final KeyMapping SURRENDER = new KeyMapping("key.nights68.surrender", KeyConflictContext.IN_GAME, InputConstants.f_84822_, "key.categories.nights68");
    public static final KeyMapping STOMP = new KeyMapping("key.nights68.stomp", KeyConflictContext.IN_GAME, InputConstants.f_84822_, "key.categories.nights68");

    private EmotesClient() {
    }

    public static void init(IEventBus modBus) {
        modBus.addListener((RegisterKeyMappingsEvent event) -> {
            event.register(SIT);
            event.register(SURRENDER);
            event.register(STOMP);
        });

        // One packet to the server per key press.
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent event) -> {
            // The tick event fires in two phases; reading only at END handles presses once per
            // tick.
            if (event.phase != TickEvent.Phase.END || Minecraft.m_91087_().f_91074_ == null) return;
            while (SIT.m_90859_()) Emotes.CHANNEL.sendToServer(new Emotes.Key(0));
            while (SURRENDER.m_90859_()) Emotes.CHANNEL.sendToServer(new Emotes.Key(1));
            while (STOMP.m_90859_()) Emotes.CHANNEL.sendToServer(new Emotes.Key(2));
        });

        // Emoting players can neither jump nor sprint.
        MinecraftForge.EVENT_BUS.addListener((MovementInputUpdateEvent event) -> {
            if (!Emotes.CLIENT.containsKey(event.getEntity().m_19879_())) return;
            event.getInput().f_108572_ = false;
            event.getEntity().m_6858_(false);
        });

        // Hide the first-person hand while the local player is emoting.
        MinecraftForge.EVENT_BUS.addListener((RenderHandEvent event) -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null && Emotes.CLIENT.containsKey(mc.f_91074_.m_19879_())) event.setCanceled(true);
        });

        // And block attack/use/pick clicks and their arm swing while emoting.
        MinecraftForge.EVENT_BUS.addListener((InputEvent.InteractionKeyMappingTriggered event) -> {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ != null && Emotes.CLIENT.containsKey(mc.f_91074_.m_19879_())) {
                event.setSwingHand(false);
                event.setCanceled(true);
            }
        });

        // Drop the states of entities that leave the client level.
        MinecraftForge.EVENT_BUS.addListener((EntityLeaveLevelEvent event) -> {
            if (event.getLevel().f_46443_) {
                Emotes.CLIENT.remove(event.getEntity().m_19879_());
                Emotes.CLIENT_DOWN.remove(event.getEntity().m_19879_());
                Emotes.CLIENT_STOMP.remove(event.getEntity().m_19879_());
            }
        });

        // Clear all states when logging out of the server.
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> {
            Emotes.CLIENT.clear();
            Emotes.CLIENT_DOWN.clear();
            Emotes.CLIENT_STOMP.clear();
        });
    }

    /** Records an entity's raised/lowered state together with its current tick age. */
    public static void state(int id, boolean up) {
        Minecraft mc = Minecraft.m_91087_();
        Entity entity = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(id);
        // An unknown entity gets -1000, a tick far in the past. raised() then clamps straight to
        // 1, so it is fully up with no ease-in. A lowering ends at once, since 1 - (age + 1000) /
        // 8 is below zero for any age above -992.
        int time = entity == null ? -1000 : entity.f_19797_;
        if (up) {
            Emotes.CLIENT.put(id, time);
            Emotes.CLIENT_DOWN.remove(id);
        } else if (Emotes.CLIENT.remove(id) != null) {
            Emotes.CLIENT_DOWN.put(id, time);
        }
    }

    /** 0..1 raised factor by tick-age; 0 = not raised. Lowering takes 8 ticks. */
    private static float raised(LivingEntity entity, float age) {
        Integer up = Emotes.CLIENT.get(entity.m_19879_());
        // Full raise after 22 ticks; 11 ticks in gives 0.5 before easing.
        if (up != null) return Mth.m_14036_((age - up) / 22f, 0f, 1f);
        Integer down = Emotes.CLIENT_DOWN.get(entity.m_19879_());
        if (down == null) return 0f;
        // Counts down from 1 at the lowering tick to 0 eight ticks later; 4 ticks in gives 0.5.
        float left = 1f - (age - down) / 8f;
        if (left <= 0f) {
            // Finished fades are dropped here, during rendering, rather than on a tick.
            Emotes.CLIENT_DOWN.remove(entity.m_19879_());
            return 0f;
        }
        // Caps at 1 when the render age is still before the recorded tick.
        return Math.min(1f, left);
    }

    /** Starts the stomp animation for an entity at its current tick age. */
    public static void stomped(int id) {
        Minecraft mc = Minecraft.m_91087_();
        Entity entity = mc.f_91073_ == null ? null : mc.f_91073_.m_6815_(id);
        if (entity != null) Emotes.CLIENT_STOMP.put(id, entity.f_19797_);
    }

    /** The stomp leg lift and strike, applied before the raise pose so both can stack. */
    private static void stompPose(HumanoidModel<?> model, LivingEntity entity, float age) {
        Integer start = Emotes.CLIENT_STOMP.get(entity.m_19879_());
        if (start == null) return;
        float t = age - start;
        // Outside -1..14 ticks the stomp is over or its start no longer fits the entity's age, so
        // the entry is dropped.
        if (t > 14f || t < -1f) {
            Emotes.CLIENT_STOMP.remove(entity.m_19879_());
            return;
        }
        // The right leg lifts with the arms as counterweight, then stamps down; everything eases
        // back to standing on the tail.
        float crouch, arms;
        if (t < 4f) {
            float k = t / 4f;
            // Smoothstep 3k² - 2k³ has zero slope at both ends and gives 0.5 at k = 0.5.
            k = k * k * (3f - 2f * k);
            crouch = -1.25f * k;
            arms = 0.45f * k;
        } else if (t < 5.5f) {
            float k = (t - 4f) / 1.5f;
            // Squaring k makes the stamp speed up as it falls; at t = 4.75, k² = 0.25 gives a
            // crouch of -0.8875.
            crouch = Mth.m_14179_(k * k, -1.25f, 0.2f);
            arms = Mth.m_14179_(k, 0.45f, -0.35f);
        } else if (t < 9f) {
            crouch = 0.2f;
            arms = -0.35f;
        } else {
            float k = (t - 9f) / 5f;
            // Blends toward the leg angle the model already holds this frame, so at t = 14 the leg
            // matches its normal pose and removing the entry causes no snap.
            crouch = Mth.m_14179_(k, 0.2f, model.f_102813_.f_104203_);
            arms = Mth.m_14179_(k, -0.35f, 0f);
        }
        // The leg angle is set, not added, so it overrides the walk swing for the whole stomp.
        model.f_102813_.f_104203_ = crouch;
        model.f_102813_.f_104204_ = 0f;
        model.f_102811_.f_104203_ += arms;
        // The other arm swings the opposite way at 60% of the amount.
        model.f_102812_.f_104203_ -= arms * 0.6f;
    }

    /** Both arms straight up, blended in by the eased raise factor. */
    public static void pose(HumanoidModel<?> model, LivingEntity entity, float age) {
        // The stomp runs first so the raise blends from the stomp-adjusted arm angles; at full
        // raise those arm values are replaced outright.
        stompPose(model, entity, age);
        float raise = raised(entity, age);
        if (raise <= 0f) return;
        float t = raise * raise * (3f - 2f * raise);
        model.f_102811_.f_104203_ = Mth.m_14179_(t, model.f_102811_.f_104203_, -2.85f);
        model.f_102811_.f_104204_ = Mth.m_14179_(t, model.f_102811_.f_104204_, 0.1f);
        model.f_102811_.f_104205_ = Mth.m_14179_(t, model.f_102811_.f_104205_, -0.32f);
        model.f_102812_.f_104203_ = Mth.m_14179_(t, model.f_102812_.f_104203_, -2.85f);
        model.f_102812_.f_104204_ = Mth.m_14179_(t, model.f_102812_.f_104204_, -0.1f);
        model.f_102812_.f_104205_ = Mth.m_14179_(t, model.f_102812_.f_104205_, 0.32f);
    }
}
