/*
 * Wires up the client side of the gear: entity renderers for the stim dart and grapple hook, an
 * extra model for the hook head, a per-tick call into Anchors with the client level, clearing of
 * Anchors on logout, and a "loaded" item property for the stim pistol. It also gives the stim
 * pistol its held look: an arm pose that points the arms along the head's pitch, and a
 * first-person hand transform. Both read the recoil curve from kick(LocalPlayer, float), which
 * depends on the static shotAt tick that kick(Player) sets, so recoil only shows after that setter
 * has run.
 */
package com.lk.electrical68.gear.client;

import com.lk.electrical68.gear.Anchors;
import com.lk.electrical68.gear.Gear;
import com.lk.electrical68.gear.StimPistolItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public final class GearClient {
    private GearClient() {}

    /**
     * Must be given the mod event bus; the tick and logout listeners go on the global Forge bus
     * instead.
     */
    public static void init(IEventBus modBus) {
        modBus.addListener((EntityRenderersEvent.RegisterRenderers e) -> {
            e.registerEntityRenderer(Gear.STIM_DART_ENTITY.get(), c -> new ThrownItemRenderer<>(c, 0.6f, false));
            e.registerEntityRenderer(Gear.GRAPPLE_HOOK.get(), GrappleHookRenderer::new);
        });
        modBus.addListener((ModelEvent.RegisterAdditional e) -> e.register(GrappleHookRenderer.HEAD));

        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent e) -> {
            // Only the END phase is used, so Anchors is updated once per client tick rather than
            // twice.
            if (e.phase == TickEvent.Phase.END) {
                Anchors.clientTick(Minecraft.m_91087_().f_91073_);
            }
        });
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> Anchors.clientClear());

        // Item property registration is deferred through enqueueWork so it runs on the main
        // thread; models read "loaded" as 1 when StimPistolItem.loaded(ent) holds, else 0.
        modBus.addListener((FMLClientSetupEvent e) -> e.enqueueWork(() ->
                ItemProperties.m_174570_(Gear.STIM_PISTOL.get(), new ResourceLocation("electrical68", "loaded"),
                        (s, level, ent, seed) -> StimPistolItem.loaded(ent) ? 1f : 0f)));
    }

    // ---- Stim pistol aim ----

    private static final HumanoidModel.ArmPose AIM = HumanoidModel.ArmPose.create("E68_STIM_AIM", false,
            (model, entity, arm) -> {
                // Recoil only applies to the local player; other players holding the pistol get k
                // = 0.
                float k = entity == Minecraft.m_91087_().f_91074_ ? kick(Minecraft.m_91087_().f_91074_, Minecraft.m_91087_().m_91296_()) : 0f;
                if (arm == HumanoidArm.RIGHT) {
                    // Arm pitch is the head pitch minus a quarter turn, so the arm points where
                    // the player looks, and recoil raises it by up to 0.5 rad; yaw is nudged 0.1
                    // rad, in opposite directions for each arm.
                    model.f_102811_.f_104203_ = model.f_102808_.f_104203_ - 1.5707964f - k * 0.5f;
                    model.f_102811_.f_104204_ = model.f_102808_.f_104204_ - 0.1f;
                } else {
                    model.f_102812_.f_104203_ = model.f_102808_.f_104203_ - 1.5707964f - k * 0.5f;
                    model.f_102812_.f_104204_ = model.f_102808_.f_104204_ + 0.1f;
                }
            });

    /**
     * Tick count of the last shot; starting at -100 keeps the curve at zero until the first kick,
     * since t then exceeds 8.
     */
    private static int shotAt = -100;

    /**
     * Records the shot tick and applies camera recoil: pitch 3.5 degrees upward and a random yaw
     * jitter within plus or minus 0.8 degrees.
     */
    public static void kick(Player p) {
        shotAt = p.f_19797_;
        p.m_146926_(p.m_146909_() - 3.5f);
        p.m_146922_(p.m_146908_() + (p.m_217043_().m_188501_() - 0.5f) * 1.6f);
    }

    static float kick(LocalPlayer p, float pt) {
        if (p == null) return 0;
        float t = p.f_19797_ + pt - shotAt;
        if (t < 0 || t > 8) return 0;
        // Recoil strength in 0..1 over 8 ticks: a linear rise during the first tick and a linear
        // fall over the next seven, then smoothstep. E.g. t = 4 gives k = 4/7 ≈ 0.571 and a result
        // of about 0.606; t = 0.5 gives 0.5.
        float k = t < 1 ? t : 1f - (t - 1f) / 7f;
        return k * k * (3f - 2f * k);
    }

    public static IClientItemExtensions pistol() {
        return new IClientItemExtensions() {
            @Override
            public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
                return AIM;
            }

            @Override
            public boolean applyForgeHandTransform(PoseStack ps, LocalPlayer player, HumanoidArm arm,
                                                   ItemStack stack, float pt, float equip, float swing) {
                int side = arm == HumanoidArm.RIGHT ? 1 : -1;
                // Fixed first-person spot mirrored by side and lowered while equipping; recoil
                // then pushes the pistol up and back and tilts it by up to 24 degrees about X and
                // 4 about Z.
                ps.m_252880_(side * 0.56f, -0.52f + equip * -0.6f, -0.72f);
                float k = kick(player, pt);
                if (k > 0) {
                    ps.m_252880_(0f, k * 0.05f, k * 0.17f);
                    ps.m_252781_(Axis.f_252529_.m_252977_(k * 24f));
                    ps.m_252781_(Axis.f_252403_.m_252977_(side * k * 4f));
                }
                // Returning true tells Forge the hand transform is already applied, so its default
                // one is skipped.
                return true;
            }
        };
    }
}
