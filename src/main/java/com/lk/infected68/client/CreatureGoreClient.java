/*
 * Keeps a leg-loss bit mask per entity id from CreatureGorePacket, and plays gore and sound by
 * event kind when one arrives. At render time, pre hides the model parts named for set bits and
 * records them, and post makes every recorded part visible again. The parts belong to the
 * renderer's shared model, not to one entity, so post must run after each pre or the legs stay
 * hidden on others.
 */
package com.lk.infected68.client;

import com.lk.infected68.InfectedSounds;
import com.lk.infected68.gore.CreatureGore;
import com.lk.infected68.gore.CreatureGorePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

/**
 * Renders per-leg dismemberment for creepers and spiders by hiding the lost
 * legs' model parts for the current frame. Driven by the leg mask synced via
 * {@link CreatureGorePacket}.
 *
 * Hiding works by listening to {@link RenderLivingEvent.Pre}/{@code Post}: around
 * the specific entity's render we set the matching {@link ModelPart}s invisible,
 * and put them back right after.
 */
public final class CreatureGoreClient {

    // Model part names per leg index (0..7 spider, 0..3 creeper), looked up
    // under the HierarchicalModel root.
    private static final String[] SPIDER_LEGS =
            {"right_hind_leg", "left_hind_leg", "right_middle_hind_leg", "left_middle_hind_leg",
             "right_middle_front_leg", "left_middle_front_leg", "right_front_leg", "left_front_leg"};
    /**
     * Index i matches bit i of the mask.
     */
    private static final String[] CREEPER_LEGS =
            {"right_hind_leg", "left_hind_leg", "right_front_leg", "left_front_leg"};

    /**
     * A missing or zero entry means no legs lost; zero masks are removed rather than stored.
     */
    private static final Map<Integer, Integer> MASKS = new HashMap<>();
    /** Parts hidden during the current entity's render, restored in Post. */
    private static final List<ModelPart> HIDDEN = new ArrayList<>();

    private CreatureGoreClient() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(CreatureGoreClient::pre);
        MinecraftForge.EVENT_BUS.addListener(CreatureGoreClient::post);
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> MASKS.clear());
    }

    public static void receive(CreatureGorePacket p) {
        if (p.mask == 0) MASKS.remove(p.id); else MASKS.put(p.id, p.mask);

        // client-side gore and sound, by event kind
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        Entity entity = mc.f_91073_.m_6815_(p.id);
        if (!(entity instanceof LivingEntity living)) return;
        // Gore origin sits at half the entity's height above its position.
        Vec3 mid = living.m_20182_().m_82520_(0, living.m_20206_() * 0.5, 0);

        // Kind 3 uses the largest chunk counts, 2 medium ones, 1 spawns at the lost leg with a
        // sound, and 0 the smallest. Any other kind does nothing.
        switch (p.kind) {
            case 3 -> Gore.chunks(living, mid, 6, 6, 3, 26, 1.7);
            case 2 -> Gore.chunks(living, mid, 3, 3, 2, 14, 1.0);
            case 1 -> { // limb off, at the leg
                Vec3 leg = legAt(living, p.leg);
                mc.f_91073_.m_7785_(leg.f_82479_, leg.f_82480_, leg.f_82481_,
                        InfectedSounds.LIMB_OFF.get(), SoundSource.HOSTILE,
                        0.8f, living instanceof Spider ? 1.25f : 0.9f, false);
                Gore.chunks(living, leg, 2, 1, 1, 8, 0.8);
            }
            case 0 -> Gore.chunks(living, mid, 0, 0, 0, 3, 0.5);
        }
    }


    /**
     * Gives an approximate world position for a leg, rotated by body yaw. Even indices go to one
     * side and odd to the other. leg/2 picks a row spread evenly over 0.7 (spider, 4 rows) or 0.4
     * (creeper, 2 rows). Spider leg 6 is row 3, giving along (1 − 0.5)·0.7 = 0.35 and side −0.55.
     */
    private static Vec3 legAt(LivingEntity e, int leg) {
        float yaw = e.f_20883_ * ((float) Math.PI / 180f);
        double side = (leg % 2 == 0 ? -1 : 1) * (e instanceof Spider ? 0.55 : 0.2);
        int rows = e instanceof Spider ? 4 : 2;
        double along = ((leg / 2) / (double) (rows - 1) - 0.5) * (e instanceof Spider ? 0.7 : 0.4);
        double x = -Math.sin(yaw) * along + Math.cos(yaw) * side;
        double z = Math.cos(yaw) * along + Math.sin(yaw) * side;
        return e.m_20182_().m_82520_(x, e instanceof Spider ? 0.5 : 0.35, z);
    }

    private static void pre(RenderLivingEvent.Pre<?, ?> ev) {
        Entity entity = ev.getEntity();
        if (!CreatureGore.applies(entity)) return;
        Integer mask = MASKS.get(entity.m_19879_());
        if (mask == null || mask == 0) return;
        // Only HierarchicalModel renderers are handled, since legs are looked up by name under its
        // root.
        if (!(ev.getRenderer().m_7200_() instanceof HierarchicalModel<?> hm)) return;

        String[] names = entity instanceof Spider ? SPIDER_LEGS : CREEPER_LEGS;
        ModelPart root = hm.m_142109_();
        for (int i = 0; i < names.length; i++) {
            if ((mask & (1 << i)) == 0) continue;
            ModelPart leg = find(root, names[i]);
            // Only parts that are currently visible are hidden and recorded, so post never shows a
            // part that something else had hidden.
            if (leg != null && leg.f_104207_) {
                leg.f_104207_ = false;
                HIDDEN.add(leg);
            }
        }
    }

    private static ModelPart find(ModelPart root, String name) {
        // Searches only direct children of the root.
        if (root.m_233562_(name)) return root.m_171324_(name);
        return null;
    }

    private static void post(RenderLivingEvent.Post<?, ?> ev) {
        if (HIDDEN.isEmpty()) return;
        // Runs after any living entity's render and empties the list for the next one.
        for (ModelPart p : HIDDEN) p.f_104207_ = true;
        HIDDEN.clear();
    }
}
