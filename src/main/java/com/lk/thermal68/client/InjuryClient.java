package com.lk.thermal68.client;

import com.lk.nights68.WorldSettings;
import com.lk.thermal68.PainBridge;
import com.lk.thermal68.Thermal68;
import com.lk.thermal68.medical.PainData;
import com.lk.thermal68.net.InjuryPacket;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * Client side of the extra injuries: tracks the synced limb and fall states of players, poses their
 * models, and drives the concussion camera wobble and screen shader and the blood-loss heartbeat.
 */
public final class InjuryClient {
    private InjuryClient() {}

    /** Client-side track of one player's synced limb states (0..1) and fall state. */
    public static final class Anim {
        public float lLeg, rLeg, lArm, rArm;
        public boolean arrest;
        /** Broken-limb bits, index 0 left and 1 right: 0-1 broken arms, 2-3 broken legs,
         *  4-5 badly broken arms, 6-7 badly broken legs. */
        public int broken;
        /** Current fall state (0 none, 1 tumbling, 2 lying, 3 getting up) and the game time it
         *  last changed. */
        public int fall, fallTotal;
        public long since;
    }

    private static final Map<Integer, Anim> ANIMS = new HashMap<>();
    private static net.minecraft.nbt.CompoundTag self = new net.minecraft.nbt.CompoundTag();
    public static net.minecraft.nbt.CompoundTag burns() {
        return self.m_128469_("burn"); }
    public static net.minecraft.nbt.CompoundTag frost() {
        return self.m_128469_("frost"); }
    public static float concussion() {
        return self.m_128457_("conc"); }
    public static boolean arrest() {
        return self.m_128471_("arrest"); }

    /** The HUD doll paints burn degrees onto the body regions; only with the extra injuries
     *  feature on and while it shows the local player. */
    public static float[] borderColour(String region, float r, float g, float b) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        Player current = InjuryButtons.current;
        if (region == null || current == null || mc.f_91074_ == null
                || !current.m_20148_().equals(mc.f_91074_.m_20148_()) || !enabled())
            return new float[]{r, g, b};
        // Pale orange (1st) to deep orange (3rd).
        int d = com.lk.thermal68.injury.ExtraInjuries.degree(burn(region));
        if (d <= 0)
            return new float[]{r, g, b};
        float t = d / 3.0F;
        return new float[]{1.0F, Mth.m_14179_(t, 0.75F, 0.42F), Mth.m_14179_(t, 0.35F, 0.05F)};
    }

    /** Frostbite stage the doll shows for a region, only for the local player and with the
     *  feature on. */
    public static int frostStageShown(String region) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        Player current = InjuryButtons.current;
        if (region == null || current == null || mc.f_91074_ == null
                || !current.m_20148_().equals(mc.f_91074_.m_20148_()) || !enabled())
            return 0;
        return com.lk.thermal68.injury.ExtraInjuries.frostStage(frost().m_128457_(region));
    }
    public static float burn(String region) {
        return self.m_128469_("burn").m_128457_(region); }
    public static boolean enabled() {
        return WorldSettings.client.extraInjuries; }

    public static Anim anim(int entityId) {
        // Returns null for players without an entry; callers must check.
        return ANIMS.isEmpty() ? null : ANIMS.get(entityId);
    }

    /** The local player's own fall state, 0 if unavailable. */
    private static int ownFall() {
        net.minecraft.client.player.LocalPlayer player = net.minecraft.client.Minecraft.m_91087_().f_91074_;
        Anim anim = player == null ? null : ANIMS.get(player.m_19879_());
        return anim == null ? 0 : anim.fall;
    }

    /** Ticks since the fall state last changed, by the world's game time. */
    private static long fallAge(Anim anim) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        return mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_() - anim.since;
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(InjuryClient::tick);
        MinecraftForge.EVENT_BUS.addListener(InjuryClient::frame);
        MinecraftForge.EVENT_BUS.addListener(InjuryClient::angles);
        MinecraftForge.EVENT_BUS.addListener(InjuryClient::fov);
        MinecraftForge.EVENT_BUS.addListener(InjuryClient::render);
        MinecraftForge.EVENT_BUS.addListener(InjuryClient::jump);
        MinecraftForge.EVENT_BUS.addListener(InjuryClient::input);
        // Registered at the lowest priority so the tumble rotation is pushed only when no earlier
        // listener has cancelled the render; a cancelled Pre gets no Post, and that Post is the
        // only place that pops it.
        MinecraftForge.EVENT_BUS.addListener(net.minecraftforge.eventbus.api.EventPriority.LOWEST, InjuryClient::tumbleStart);
        MinecraftForge.EVENT_BUS.addListener(InjuryClient::tumbleEnd);
        // Reset all synced injury state on logout.
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> {
            // Clears everything tied to the old connection so no poses, forced pose or concussion
            // carry over to the next world.
            ANIMS.clear(); self = new net.minecraft.nbt.CompoundTag(); forced = null; lastConc = 0; burst = 0;
            shownConc = 0; appliedYaw = 0; appliedPitch = 0; });
        net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext.get().getModEventBus()
                .addListener(InjuryClient::registerShaders);
    }

    /** The concussion shader and the copy of the frame it samples after the level render. */
    private static net.minecraft.client.renderer.ShaderInstance shader;
    private static com.mojang.blaze3d.pipeline.TextureTarget copy;

    private static void registerShaders(net.minecraftforge.client.event.RegisterShadersEvent e) {
        try {
            e.registerShader(new net.minecraft.client.renderer.ShaderInstance(e.getResourceProvider(),
                    new net.minecraft.resources.ResourceLocation("thermal68", "concussion"),
                    DefaultVertexFormat.f_85817_), s -> shader = s);
        } catch (java.io.IOException ex) {
            // The shader stays null here, and render() then skips the effect.
            Thermal68.LOGGER.warn("68 Thermal: couldn't load the concussion shader ({})", ex.toString());
        }
    }

    /** Applies a sync packet: kind 1 carries the local player's own injury data, anything else
     *  one player's limb and fall state. */
    public static void receive(InjuryPacket packet) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        if (packet.kind == 1) {
            // A missing payload becomes an empty tag, so the getters above read 0 or false.
            self = packet.data == null ? new net.minecraft.nbt.CompoundTag() : packet.data;
            // Other injury code reads the synced state from here.
            com.lk.thermal68.injury.ExtraInjuries.clientSelf = self;
            return;
        }
        Anim a = ANIMS.computeIfAbsent(packet.entity, k -> new Anim());
        // The timestamp changes only when the fall state does, so fallAge() measures time spent in
        // the current state; with no level it is 0.
        if (a.fall != packet.fall) a.since = mc.f_91073_ == null ? 0 : mc.f_91073_.m_46467_();
        // Limb states arrive as tenths, e.g. 7 becomes 0.7. At least five values are required; the
        // broken-limb bits in a sixth are optional.
        a.lLeg = packet.limbs[0] / 10.0F;
        a.rLeg = packet.limbs[1] / 10.0F;
        a.lArm = packet.limbs[2] / 10.0F;
        a.rArm = packet.limbs[3] / 10.0F;
        a.arrest = packet.limbs[4] > 0;
        a.broken = packet.limbs.length > 5 ? packet.limbs[5] : 0;
        a.fall = packet.fall;
        a.fallTotal = packet.fallTotal;
        // A player with nothing to show is dropped, so a missing entry means uninjured and anim()
        // returns null.
        boolean still = a.lLeg == 0 && a.rLeg == 0 && a.lArm == 0 && a.rArm == 0 && !a.arrest
                && a.fall == 0 && a.broken == 0;
        if (still) ANIMS.remove(packet.entity);
    }

    /** Camera wobble already applied, so each frame only turns by the difference. */
    private static float appliedYaw, appliedPitch;

    /** Per tick: keeps the forced fall pose, eases the shown concussion and runs the heartbeat. */
    private static void tick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END)
            return;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        var player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null)
            return;
        // Fall poses first, so they also update while the game is paused.
        // Periodically drop entries for entities no longer in the level.
        if (mc.f_91073_.m_46467_() % 100L == 0L)
            ANIMS.keySet().removeIf(id -> mc.f_91073_.m_6815_(id) == null);
        Anim mine = ANIMS.get(player.m_19879_());
        Pose want = null;
        if (mine != null && enabled()) {
            if (mine.fall == 1 || mine.fall == 2)
                want = Pose.SWIMMING;
            else if (mine.fall == 3 && fallAge(mine) < 30L)
                want = Pose.CROUCHING;
        }
        // The pose is set only when the wanted one changes; forced remembers what was last set.
        if (want != forced) { player.setForcedPose(want); forced = want; }
        // Everything below stays frozen while paused.
        if (mc.m_91104_()) return;
        conc = enabled() && player.m_6084_()
                ? Mth.m_14036_(concussion() / 100.0F, 0.0F, 1.0F) : 0.0F;
        // A sudden climb (a fresh hard hit) sets the burst and lifts the shown level at once.
        if (conc > lastConc + 0.08F) {
            burst = 1.0F;
            shownConc = Math.max(shownConc, conc);
        }
        lastConc = conc;

        // The shown level jumps up to the real severity at once but only eases down; below 0.3%
        // it clears fully.
        if (conc > shownConc) shownConc = conc;
        else shownConc += (conc - shownConc) * 0.03F;
        if (shownConc < 0.003F) shownConc = 0.0F;
        // Fades from 1 to 0 over 60 ticks.
        if (burst > 0) burst = Math.max(0, burst - 1 / 60.0F);

        heartbeat(mc, player);
    }

    /** Progress towards the next heartbeat, in beats. */
    private static double beatPhase;
    /** Heart rate eased towards the real one. */
    private static float beatShown = 80F;

    /** Blood-loss heartbeat: below 4 units of blood, plays a beat at the current heart rate,
     *  louder the more blood is lost. */
    private static void heartbeat(net.minecraft.client.Minecraft mc, LocalPlayer player) {
        // The phase is reset so the first beat after these conditions end starts from a fresh
        // count.
        if (!enabled() || !player.m_6084_() || player.m_7500_() || player.m_5833_()
                || arrest() || HeartClient.listening()
                // No heartbeat while strongly high.
                || DrugVisuals.high() >= 0.65F) { beatPhase = 0; return; }
        // The 5-unit default keeps the heartbeat off when no blood volume is available.
        float blood = PainData.get(player, "getBloodVolume", 5F);
        if (blood >= 4.0F) { beatPhase = 0; return; }        // only with blood loss
        float bpm = PainBridge.bpm(player);
        if (bpm < 0F) bpm = 100F;                          // no rate known
        if (bpm <= 0.5F) return;                          // no pulse
        // Ease the shown rate, then advance the phase by one tick's worth of beats.
        beatShown += (bpm - beatShown) * 0.2F;
        // At 120 bpm this adds 0.1 per tick, giving a beat every 10 ticks.
        beatPhase += (beatShown / 60.0) / 20.0;
        // At most one beat per tick; any extra phase is dropped.
        if (beatPhase >= 1.0) {
            beatPhase -= Math.floor(beatPhase);
            // Blood at 4 gives volume 0.12, at 3 about 0.62, and at 2.5 or less the full 0.87.
            float vol = 0.12F + 0.75F * Mth.m_14036_((4.0F - blood) / 1.5F, 0.0F, 1.0F);
            // 70 bpm plays at pitch 1.0 and 130 bpm at 1.3; the result is clamped to 0.5..1.6.
            float pitch = Math.max(0.5F, Math.min(1.6F, 1.0F + (beatShown - 70F) / 100.0F * 0.5F));
            mc.m_91106_().m_120367_(net.minecraft.client.resources.sounds.SimpleSoundInstance
                    .m_119755_(beat(), pitch, vol));
        }
    }

    /** The prototype_pain heartbeat sound if it is registered, a vanilla sound otherwise. */
    private static net.minecraft.sounds.SoundEvent beat() {
        var beat = net.minecraftforge.registries.ForgeRegistries.SOUND_EVENTS.getValue(
                new net.minecraft.resources.ResourceLocation("prototype_pain", "heartbeat"));
        return beat != null ? beat : net.minecraft.sounds.SoundEvents.f_12208_.m_203334_();
    }

    // -------------------------------------------------------------------------
    // Falls: forced poses, blocked jumps and clicks, camera and model poses.
    // -------------------------------------------------------------------------

    /** The pose currently forced on the local player (null = none). */
    private static Pose forced;

    /** Whether the local player is tumbling, lying or still getting up. */
    private static boolean down() {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        Anim mine = mc.f_91074_ == null ? null : ANIMS.get(mc.f_91074_.m_19879_());
        return mine != null && (mine.fall == 2
                || mine.fall == 1
                || (mine.fall == 3 && fallAge(mine) < 30L));
    }

    private static void jump(net.minecraftforge.event.entity.living.LivingEvent.LivingJumpEvent e) {
        // Zeroes the upward speed of the jump while keeping horizontal motion.
        if (e.getEntity() == net.minecraft.client.Minecraft.m_91087_().f_91074_ && down())
            e.getEntity().m_20256_(e.getEntity().m_20184_().m_82542_(1, 0, 1));
    }

    /** Cancels attack, use and pick clicks while the local player is down, without a swing. */
    private static void input(net.minecraftforge.client.event.InputEvent.InteractionKeyMappingTriggered e) {
        if (down()) {
            // The swing is turned off as well as the click cancelled, so the arm does not move.
            e.setSwingHand(false);
            e.setCanceled(true);
        }
    }

    /** Time of the last render frame, for the wobble's frame time. */
    private static long lastFrame = System.nanoTime();

    /** Set by a sudden rise in concussion and faded out over 60 ticks. */
    private static float burst;

    private static float lastConc;
    private static float conc;

    /** Effect strength 0..1 for the shown concussion, in a band per concussion level. */
    private static float concAmount() {
        // A shown 0.55 reads as 55; at level 2 that gives 0.40 + 0.30 × 15 / 30 = 0.55.
        float c = shownConc * 100F;
        int level = com.lk.thermal68.injury.ExtraInjuries.concussionLevel(c);
        return switch (level) {
            case 1 -> 0.12F + 0.23F * (c - 15F) / 25F;                              // 15-40: 0.12-0.35
            case 2 -> 0.40F + 0.30F * (c - 40F) / 30F;                              // 40-70: 0.40-0.70
            case 3 -> 0.75F + 0.25F * Math.min(1F, (c - 70F) / 30F);                // 70-100: 0.75-1.00
            // Also covers any level value not listed above.
            default -> 0.12F * c / 15F;                                              // below 15: up to 0.12
        };
    }

    /** Redraws the frame through the concussion shader once the level has rendered. */
    private static void render(net.minecraftforge.client.event.RenderLevelStageEvent e) {
        if (e.getStage() != net.minecraftforge.client.event.RenderLevelStageEvent.Stage.AFTER_LEVEL
                || shader == null || shownConc < 0.004F)
            return;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        RenderTarget main = mc.m_91385_();
        int w = main.f_83915_, h = main.f_83916_;
        if (w <= 0 || h <= 0)
            return;
        // The copy is created on first use and resized whenever the window size changes, so the
        // blit always covers the same size on both sides.
        if (copy == null) copy = new com.mojang.blaze3d.pipeline.TextureTarget(w, h, false, net.minecraft.client.Minecraft.f_91002_);
        else if (copy.f_83915_ != w || copy.f_83916_ != h) copy.m_83941_(w, h, net.minecraft.client.Minecraft.f_91002_);
        // The shader cannot sample the target it draws into, so the colour buffer is copied to a
        // second target first.
        com.mojang.blaze3d.platform.GlStateManager._glBindFramebuffer(36008, main.f_83920_); // GL_READ_FRAMEBUFFER
        com.mojang.blaze3d.platform.GlStateManager._glBindFramebuffer(36009, copy.f_83920_); // GL_DRAW_FRAMEBUFFER
        org.lwjgl.opengl.GL30.glBlitFramebuffer(0, 0, w, h, 0, 0, w, h, 16384, 9728); // COLOR_BUFFER_BIT, NEAREST
        // Rebinds the main target for drawing before the full-screen pass.
        main.m_83947_(true);
        // Full-screen pass from the copy, without depth or blending.
        com.mojang.blaze3d.systems.RenderSystem.disableDepthTest();
        com.mojang.blaze3d.systems.RenderSystem.depthMask(false);
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
        com.mojang.blaze3d.systems.RenderSystem.setShader(() -> shader);
        com.mojang.blaze3d.systems.RenderSystem.setShaderTexture(0, copy.m_83975_());
        shader.m_173356_("Amount").m_5985_(concAmount());
        // Concussion alone drives the distortion.
        shader.m_173356_("Burst").m_5985_(0.0F);
        shader.m_173356_("Time").m_5985_(time);
        com.mojang.blaze3d.vertex.BufferBuilder buf = com.mojang.blaze3d.vertex.Tesselator.m_85913_().m_85915_();
        buf.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS,
                com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85817_);
        buf.m_5483_(-1, -1, 0).m_7421_(0, 0).m_5752_();
        buf.m_5483_(1, -1, 0).m_7421_(1, 0).m_5752_();
        buf.m_5483_(1, 1, 0).m_7421_(1, 1).m_5752_();
        buf.m_5483_(-1, 1, 0).m_7421_(0, 1).m_5752_();
        com.mojang.blaze3d.vertex.BufferUploader.m_231202_(buf.m_231175_());
        // Restores depth and clears texture unit 0 so later rendering starts from the usual state.
        com.mojang.blaze3d.systems.RenderSystem.depthMask(true);
        com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
        com.mojang.blaze3d.systems.RenderSystem.setShaderTexture(0, 0);
    }

    private static float time;

    private static void frame(TickEvent.RenderTickEvent e) {
        if (e.phase != TickEvent.Phase.START)
            return;
        long now = System.nanoTime();
        // Frame time is capped at 0.1 s so a hitch cannot jump the wobble forward.
        float dt = Math.min(0.1F, (now - lastFrame) / 1e9F);
        // Taken before the pause check, so the first frame after a pause does not see the whole
        // pause as its frame time.
        lastFrame = now;
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
        var player = mc.f_91074_;
        // Freeze the wobble while paused or dead.
        if (player == null || mc.m_91104_() || !player.m_6084_())
            return;
        time += dt;
        // The eased shown severity drives the wobble, so the camera drift fades with the
        // concussion instead of cutting off. A handful of mismatched sines give an organic,
        // time-varying drift that keeps reversing direction.
        float amp = shownConc > 0 ? concAmount() : 0.0F;
        // The wave weights sum to 1, so at full strength yaw drifts up to 9 degrees and pitch up
        // to 4.
        float targetYaw = amp * 9.0F * wave(time, 0.41F, 1.03F, 2.3F);
        float targetPitch = amp * 4.0F * wave(time + 5.1F, 0.33F, 0.87F, 1.9F);
        // Turn the player by the change since last frame; turn() scales by 0.15, so divide it out.
        float dYaw = targetYaw - appliedYaw, dPitch = targetPitch - appliedPitch;
        if (Math.abs(dYaw) > 0.0001F || Math.abs(dPitch) > 0.0001F)
            player.m_19884_(dYaw / 0.15, dPitch / 0.15);
        appliedYaw = targetYaw;
        appliedPitch = targetPitch;
    }

    /** Shared pseudo-sine: a few mismatched frequencies so the camera motion never settles into a
     *  single repeat. */
    private static float wave(float t, float f1, float f2, float f3) {
        // Weights 0.6 + 0.3 + 0.1 keep the result within -1..1.
        return 0.6F * Mth.m_14031_(t * f1) + 0.3F * Mth.m_14031_(t * f2 + 1.3F) + 0.1F * Mth.m_14031_(t * f3 + 0.4F);
    }

    /** Camera roll from the concussion wobble and the local player's fall state. */
    private static void angles(net.minecraftforge.client.event.ViewportEvent.ComputeCameraAngles e) {
        float roll = 0;
        if (shownConc > 0.001F)
            roll += concAmount() * 7.0F * wave(time + 2.3F, 0.29F, 0.71F, 1.7F);
        // Tumbling shakes the camera; lying tilts it.
        int fall = ownFall();
        if (fall == 1) {
            roll += 2.0F * Mth.m_14031_(time * 23F) + 1.0F * Mth.m_14031_(time * 37F);
            e.setPitch(e.getPitch() + 1.0F * Mth.m_14031_(time * 29F));
        } else if (fall == 2)
            roll += 4F;   // steady tilt while lying
        if (roll != 0)
            e.setRoll(e.getRoll() + roll);
    }

    /** Extra FOV while tumbling, eased in and out. */
    private static float fallFov;

    private static void fov(net.minecraftforge.client.event.ViewportEvent.ComputeFov e) {
        // Only the configured FOV is changed; zoomed or other altered FOVs pass through.
        if (!e.usedConfiguredFov())
            return;   // leave zoomed FOVs alone
        float target = ownFall() == 1 ? 8F : 0F;
        // Eases 8% of the gap per FOV computation towards 8 extra degrees while tumbling, and back
        // to 0 otherwise.
        fallFov += (target - fallFov) * 0.08F;
        if (fallFov > 0.05F)
            e.setFOV(e.getFOV() + fallFov);
        if (shownConc > 0.001F)
            e.setFOV(e.getFOV() * (1.0 + 0.05 * concAmount() * Mth.m_14031_(time * 0.8F)));
    }

    private static float shownConc;

    /** Set while the pose stack holds the tumble rotation pushed in {@link #tumbleStart}. */
    private static boolean tumbling;

    /** Spins a tumbling player's whole body around its middle; popped again in {@link #tumbleEnd}. */
    private static void tumbleStart(RenderPlayerEvent.Pre e) {
        // Cleared first so a Post after a skipped frame never pops a matrix this method did not
        // push.
        tumbling = false;
        Anim a = ANIMS.get(e.getEntity().m_19879_());
        if (a == null || a.fall != 1 || !enabled())
            return;
        float t = e.getEntity().f_19797_ + e.getPartialTick();
        PoseStack ps = e.getPoseStack();
        ps.m_85836_();
        float yaw = Mth.m_14179_(e.getPartialTick(), e.getEntity().f_20884_, e.getEntity().f_20883_);
        // Rotates about a point 0.35 above the feet, turned into the body's facing so the tilts
        // follow the body, then turned and shifted back.
        ps.m_85837_(0.0, 0.35, 0.0);
        ps.m_252781_(Axis.f_252436_.m_252977_(-yaw));
        ps.m_252781_(Axis.f_252403_.m_252977_(38.0F * Mth.m_14031_(t * 0.21F)));
        ps.m_252781_(Axis.f_252529_.m_252977_(18.0F * Mth.m_14031_(t * 0.33F + 1.3F)));
        ps.m_252781_(Axis.f_252436_.m_252977_(yaw));
        ps.m_85837_(0.0, -0.35, 0.0);
        tumbling = true;
    }

    private static void tumbleEnd(RenderPlayerEvent.Post e) {
        if (!tumbling)
            return;
        tumbling = false;
        e.getPoseStack().m_85849_();
    }

    /** Bends broken limbs out of line; badly broken ones hang further off. */
    private static void twist(HumanoidModel<?> m, LivingEntity e, Anim a, float amount, float t) {
        if (a.broken == 0)
            return;
        // The UUID hash picks each side's direction from bits 0 and 3, so it stays the same across
        // frames and sessions.
        int seed = e.m_20148_().hashCode();
        float sway = Mth.m_14031_(t * 0.22F) * 0.05F;
        ModelPart[] arms = {m.f_102812_, m.f_102811_};
        ModelPart[] legs = {m.f_102814_, m.f_102813_};
        for (int i = 0; i < 2; i++) {
            float side = i == 0 ? 1.0F : -1.0F;
            // Per-player twist direction, stable across frames.
            float odd = ((seed >> i * 3) & 1) == 0 ? 1.0F : -1.0F;
            ModelPart arm = arms[i];
            // Bits 4-5, badly broken arms, set some angles outright instead of adding to them, so
            // they win over the poses above.
            if ((a.broken & 1 << (4 + i)) != 0) {
                arm.f_104205_ = side * 0.65F + sway;
                arm.f_104204_ = odd * 1.15F;
                arm.f_104203_ = arm.f_104203_ * 0.3F + 0.2F;
                arm.f_104201_ += 1.6F;
            } else if ((a.broken & 1 << i) != 0) {
                arm.f_104203_ = arm.f_104203_ * 0.35F + 0.45F + sway;
                arm.f_104205_ += side * 0.42F;
                arm.f_104204_ += odd * 0.75F;
            }
            ModelPart leg = legs[i];
            // Bits 6-7, badly broken legs, are checked before bits 2-3; a badly broken leg never
            // also gets the plain bend.
            if ((a.broken & 1 << (6 + i)) != 0) {
                leg.f_104205_ += side * 0.45F;
                leg.f_104204_ = odd * 1.0F;
                leg.f_104201_ += 1.0F;
                leg.f_104203_ *= 0.4F;
            } else if ((a.broken & 1 << (2 + i)) != 0) {
                leg.f_104205_ += side * 0.28F;
                leg.f_104204_ += odd * 0.6F;
                leg.f_104203_ *= 0.35F;
            }
        }
    }

    /** Poses a player's model for its fall state, limp, held injured arms and broken limbs. */
    public static void pose(HumanoidModel<?> m, LivingEntity e, float swing, float amount, float age) {
        if (!(e instanceof Player))
            return;
        Anim a = ANIMS.get(e.m_19879_());
        if (a == null || !enabled())
            return;
        float pt = Minecraft.m_91087_().m_91296_();
        float t = age;
        switch (a.fall) {
            case 1 -> {
                // Tumbling: arms windmill, legs kick, head lolls.
                float spin = t * 0.62F;
                // Keeps the windmill angle within -π..π, with the left arm half a turn ahead of
                // the right.
                m.f_102811_.f_104203_ = spin % 6.2831855F - 3.1415927F;
                m.f_102812_.f_104203_ = (spin + 3.1415927F) % 6.2831855F - 3.1415927F;
                m.f_102811_.f_104205_ = 0.9F + 0.5F * Mth.m_14031_(t * 0.83F);
                m.f_102812_.f_104205_ = -0.9F - 0.5F * Mth.m_14031_(t * 0.77F + 1.1F);
                m.f_102811_.f_104204_ = 0.3F * Mth.m_14031_(t * 1.3F);
                m.f_102812_.f_104204_ = -0.3F * Mth.m_14031_(t * 1.1F);
                m.f_102813_.f_104203_ = 1.1F * Mth.m_14031_(t * 0.95F);
                m.f_102814_.f_104203_ = -1.1F * Mth.m_14031_(t * 0.95F);
                m.f_102813_.f_104205_ = 0.35F + 0.25F * Mth.m_14031_(t * 0.6F);
                m.f_102814_.f_104205_ = -0.35F - 0.25F * Mth.m_14031_(t * 0.7F + 0.5F);
                m.f_102808_.f_104204_ = 0.7F * Mth.m_14031_(t * 0.55F);
                m.f_102808_.f_104203_ = -0.5F + 0.3F * Mth.m_14031_(t * 0.9F);
                // Each branch that moves the head copies it onto the second part so both move
                // together.
                m.f_102809_.m_104315_(m.f_102808_);
                // Tumbling and lying return here, so limp, held arms and broken limbs do not
                // apply.
                return;
            }
            case 2 -> {
                // Lying: limbs spread, slow breathing, head turned aside.
                float breathe = 0.04F * Mth.m_14031_(t * 0.35F);
                m.f_102811_.f_104203_ = -0.25F;
                m.f_102811_.f_104204_ = 0.0F;
                m.f_102811_.f_104205_ = 1.15F + breathe;
                m.f_102812_.f_104203_ = -0.15F;
                m.f_102812_.f_104204_ = 0.0F;
                m.f_102812_.f_104205_ = -1.05F - breathe;
                m.f_102813_.f_104203_ = 0.05F;
                m.f_102814_.f_104203_ = -0.05F;
                m.f_102813_.f_104205_ = 0.22F;
                m.f_102814_.f_104205_ = -0.2F;
                m.f_102808_.f_104204_ = 0.9F;
                m.f_102808_.f_104203_ = 0.0F;
                m.f_102809_.m_104315_(m.f_102808_);
                return;
            }
            case 3 -> {
                // Getting up: pushing off for 30 ticks, then easing back over 20 more.
                float k = (fallAge(a) + pt) / 30.0F;
                if (k < 1.0F) {
                    float push = 1.0F - k;
                    m.f_102811_.f_104203_ = -0.35F - 0.5F * push;
                    m.f_102812_.f_104203_ = -0.35F - 0.5F * push;
                    m.f_102811_.f_104205_ = 0.15F;
                    m.f_102812_.f_104205_ = -0.15F;
                    m.f_102808_.f_104203_ = 0.4F * push;
                    m.f_102809_.m_104315_(m.f_102808_);
                    return;
                }
                // rest falls from 1 at 30 ticks to 0 at 50; at 40 ticks k is 1.33 and rest is 0.5.
                float rest = Mth.m_14036_(1.0F - (k - 1.0F) * 30.0F / 20.0F, 0.0F, 1.0F);
                m.f_102811_.f_104203_ += -0.25F * rest;
                m.f_102812_.f_104203_ += -0.25F * rest;
                m.f_102808_.f_104203_ += 0.25F * rest;
                m.f_102809_.m_104315_(m.f_102808_);
            }
            default -> { }
        }
        // Limp: shorter stride on injured legs and a dip towards the worse side.
        if (amount > 0.05F && (a.lLeg > 0.0F || a.rLeg > 0.0F)) {
            float cycle = swing * 0.6662F;
            m.f_102814_.f_104203_ *= 1.0F - 0.6F * a.lLeg;
            m.f_102813_.f_104203_ *= 1.0F - 0.6F * a.rLeg;
            m.f_102814_.f_104205_ -= 0.1F * a.lLeg * Math.min(1.0F, amount * 2.0F);
            m.f_102813_.f_104205_ += 0.1F * a.rLeg * Math.min(1.0F, amount * 2.0F);
            float dip = Math.max(a.lLeg, a.rLeg) * Math.min(1.0F, amount * 1.5F);
            // Ties go to the right leg.
            float side = a.rLeg >= a.lLeg ? 1.0F : -1.0F;
            // Dips only during the half of the stride where the cosine has the same sign as the
            // worse side.
            m.f_102810_.f_104205_ += side * 0.1F * dip * Math.max(0.0F, Mth.m_14089_(cycle) * side);
            m.f_102808_.f_104205_ += side * 0.06F * dip * Math.max(0.0F, Mth.m_14089_(cycle) * side);
            m.f_102809_.m_104315_(m.f_102808_);
        }
        // Badly hurt arms are held against the body unless the main arm is busy.
        boolean busy = e.m_6117_() || m.f_102608_ > 0.0F;
        if (a.rArm >= 0.4F && (!busy || e.m_5737_() != HumanoidArm.RIGHT)) {
            // An arm state of 0.4 blends halfway into the held pose, 0.6 or more fully.
            float k = Math.min(1.0F, (a.rArm - 0.4F) / 0.4F + 0.5F);
            m.f_102811_.f_104203_ = Mth.m_14179_(k, m.f_102811_.f_104203_, -0.95F + 0.03F * Mth.m_14031_(t * 0.12F));
            m.f_102811_.f_104204_ = Mth.m_14179_(k, m.f_102811_.f_104204_, -0.55F);
            m.f_102811_.f_104205_ = Mth.m_14179_(k, m.f_102811_.f_104205_, 0.12F);
        }
        if (a.lArm >= 0.4F && (!busy || e.m_5737_() != HumanoidArm.LEFT)) {
            float k = Math.min(1.0F, (a.lArm - 0.4F) / 0.4F + 0.5F);
            m.f_102812_.f_104203_ = Mth.m_14179_(k, m.f_102812_.f_104203_,
                    -0.95F + 0.03F * Mth.m_14031_(t * 0.12F + 1.0F));
            m.f_102812_.f_104204_ = Mth.m_14179_(k, m.f_102812_.f_104204_, 0.55F);
            m.f_102812_.f_104205_ = Mth.m_14179_(k, m.f_102812_.f_104205_, -0.12F);
        }
        // Runs last so broken limbs are bent on top of the limp and held arms.
        twist(m, e, a, amount, t);
    }

}
