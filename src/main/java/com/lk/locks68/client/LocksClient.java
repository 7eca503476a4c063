/*
 * Client-side setup for the locks: during mod setup it links the two menus to their screens and
 * gives lock items and the key ring item properties, then it adds listeners to the Forge bus. Each
 * client tick advances every lockable in ClientLocks and drops the area selection once neither
 * hand holds a lock. Each frame draws the nearby lockables as items, with a swing while they
 * shake, followed by an outline of the current selection. Login and Clone events start a 40-tick
 * countdown that ends in a resync request to the server, and logout clears the cached locks and
 * the selection.
 */
package com.lk.locks68.client;

import com.lk.locks68.LocksConfig;
import com.lk.locks68.LocksRegistry;
import com.lk.locks68.core.Cuboid;
import com.lk.locks68.core.Lockable;
import com.lk.locks68.core.Orientation;
import com.lk.locks68.event.Selection;
import com.lk.locks68.item.KeyRingItem;
import com.lk.locks68.item.LockItem;
import com.lk.locks68.menu.KeyRingMenu;
import com.lk.locks68.menu.LockPickingMenu;
import com.lk.locks68.net.LockablePackets;
import com.lk.locks68.net.LocksNetwork;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.Input;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.RegistryObject;

/** Client-side wiring and rendering. */
public final class LocksClient {
    private LocksClient() {}

    /** Registers the client listeners; {@code modBus} is the mod event bus. */
    public static void init(IEventBus modBus) {
        // -- setup ------------------------------------------------------------------------
        modBus.addListener((FMLClientSetupEvent e) -> e.enqueueWork(() -> {
            // This runs inside enqueueWork, so the links are made as queued work after setup and
            // not from within the setup event.
            MenuScreens.m_96206_(LocksRegistry.LOCK_PICKING_MENU.get(),
                    (MenuScreens.ScreenConstructor<LockPickingMenu, LockPickingScreen>)
                            (menu, inv, title) -> new LockPickingScreen(menu, inv, title));
            MenuScreens.m_96206_(LocksRegistry.KEY_RING_MENU.get(),
                    (MenuScreens.ScreenConstructor<KeyRingMenu, KeyRingScreen>)
                            (menu, inv, title) -> new KeyRingScreen(menu, inv, title));
            // The "open" property reads 1 for an open lock and 0 otherwise, and it is added only
            // to entries of LocksRegistry.ALL whose item is a LockItem.
            ResourceLocation open = new ResourceLocation("locks68", "open");
            for (RegistryObject<Item> ro : LocksRegistry.ALL) {
                Item item = ro.get();
                if (item instanceof LockItem) {
                    ItemProperties.m_174570_(item, open,
                            (s, l, en, seed) -> LockItem.isOpen(s) ? 1 : 0);
                }
            }
            // The key ring's "keys" property takes its value from KeyRingItem.fill for each stack.
            ItemProperties.m_174570_(LocksRegistry.KEY_RING.get(), new ResourceLocation("locks68", "keys"),
                    (s, l, en, seed) -> KeyRingItem.fill(s));
        }));

        // -- events -----------------------------------------------------------------------
        MinecraftForge.EVENT_BUS.addListener(LocksClient::tick);
        MinecraftForge.EVENT_BUS.addListener(LocksClient::render);
        // Logout empties the cached locks and the selection, so neither carries over into the next
        // session.
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> {
            ClientLocks.clear();
            Selection.client = null;
        });
        // After login the cache starts empty, and the tick listener below asks for a resync 40
        // ticks later.
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingIn e) -> {
            ClientLocks.clear();
            resyncIn = 40;
        });
        // A Clone event restarts the countdown at 40 without clearing the cache.
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.Clone e) -> resyncIn = 40);
        MinecraftForge.EVENT_BUS.addListener((TickEvent.ClientTickEvent e) -> {
            // The countdown runs only at tick end while a player exists, and it sends once, on the
            // tick the counter reaches zero; at 0 it stays idle.
            if (e.phase == TickEvent.Phase.END && resyncIn > 0 && Minecraft.m_91087_().f_91074_ != null) {
                if (--resyncIn == 0) LocksNetwork.CHANNEL.sendToServer(new LockablePackets.Resync());
            }
        });
        // While picking, the player must stand still.
        MinecraftForge.EVENT_BUS.addListener((MovementInputUpdateEvent e) -> {
            // This acts only while the picking screen is the open screen, and it clears the two
            // float inputs and all six flags on every update.
            if (!(Minecraft.m_91087_().f_91080_ instanceof LockPickingScreen)) return;
            Input in = e.getInput();
            in.f_108567_ = 0;
            in.f_108566_ = 0;
            in.f_108568_ = in.f_108569_ = in.f_108570_ = in.f_108571_ = in.f_108572_ = in.f_108573_ = false;
        });
    }

    /**
     * Ticks left before a resync request, where 0 means none is pending; it is written by the
     * login and Clone listeners and read by the tick listener.
     */
    private static int resyncIn;

    /** Forwards a pin result to the open picking menu and to its screen. */
    public static void pinResult(boolean correct, boolean reset) {
        // Either target may be missing: the menu is updated only if the player's open menu is a
        // LockPickingMenu, and the screen only if the current screen is a LockPickingScreen.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && mc.f_91074_.f_36096_ instanceof LockPickingMenu m) m.handlePin(correct, reset);
        if (mc.f_91080_ instanceof LockPickingScreen s) s.handlePin(correct, reset);
    }

    private static void tick(TickEvent.ClientTickEvent e) {
        Minecraft mc = Minecraft.m_91087_();
        // Nothing happens in the start phase, without a level, or while m_91104_ returns true.
        if (e.phase != TickEvent.Phase.END || mc.f_91073_ == null || mc.m_91104_()) return;
        for (Lockable lk : ClientLocks.all()) lk.tick();
        // drop the selection when the player puts the lock away
        if (Selection.client != null && mc.f_91074_ != null
                && !(mc.f_91074_.m_21205_().m_41720_() instanceof LockItem)
                && !(mc.f_91074_.m_21206_().m_41720_() instanceof LockItem)) {
            // This is reached only when a selection exists and neither hand holds a lock.
            Selection.client = null;
        }
    }

    /**
     * The cubic equals 1 - (1 - t)^3, so it rises fast and flattens out: t = 0 gives 0, t = 1
     * gives 1, and t = 0.5 gives 1.5 - 0.75 + 0.125 = 0.875.
     */
    private static float ease(float t) { return 3 * t - 3 * t * t + t * t * t; }

    private static void render(RenderLevelStageEvent e) {
        // Only the after-translucent stage draws; every other stage returns at once.
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        Vec3 cam = e.getCamera().m_90583_();
        PoseStack ps = e.getPoseStack();
        MultiBufferSource.BufferSource buf = mc.m_91269_().m_110104_();
        float pt = e.getPartialTick();

        for (Lockable lk : ClientLocks.all()) {
            // Lockables are skipped when the value m_82557_ gives for the box center and the
            // camera exceeds 64 * 64 = 4096.
            if (lk.box.center().m_82557_(cam) > 64 * 64) continue;
            Lockable.State st = lk.state(mc.f_91073_);
            // A null state means the lockable has nothing to draw in this level.
            if (st == null) continue;
            ps.m_85836_();
            // The pose stack works relative to the camera, so the camera position is subtracted
            // from the lock position.
            ps.m_85837_(st.pos().f_82479_ - cam.f_82479_, st.pos().f_82480_ - cam.f_82480_, st.pos().f_82481_ - cam.f_82481_);
            // The lock turns by its negated direction angle minus 180 degrees, and any face other
            // than WALL adds a further 90-degree turn about a second axis.
            ps.m_252781_(Axis.f_252436_.m_252977_(-st.orient().dir().m_122435_() - 180f));
            if (st.orient().face() != Orientation.Face.WALL) ps.m_252781_(Axis.f_252529_.m_252977_(90f));
            // Requiring maxShakeTicks > 0 keeps the division below from dividing by zero, and a
            // positive prevShakeTicks alone still lets the last shake frame draw.
            if (lk.maxShakeTicks > 0 && (lk.shakeTicks > 0 || lk.prevShakeTicks > 0)) {
                // t is the elapsed share of the shake: the partial tick blends maxShakeTicks -
                // prevShakeTicks with maxShakeTicks - shakeTicks, and the result is divided by
                // maxShakeTicks.
                float t = Mth.m_14179_(pt, lk.maxShakeTicks - lk.prevShakeTicks, lk.maxShakeTicks - lk.shakeTicks)
                        / lk.maxShakeTicks;
                // Shifting up by 0.1 before the turn and back after it moves the pivot 0.1 above
                // the origin.
                ps.m_85837_(0, 0.1, 0);
                ps.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(ease(t) * lk.maxShakeTicks / 5 * (float) Math.PI) * 10f));
                ps.m_85837_(0, -0.1, 0);
            }
            // The item is drawn at half size.
            ps.m_85841_(0.5f, 0.5f, 0.5f);
            // Light is read at the block that contains the lock's position.
            int light = LevelRenderer.m_109541_(mc.f_91073_, BlockPos.m_274446_(st.pos()));
            mc.m_91291_().m_269128_(lk.stack, ItemDisplayContext.FIXED, light,
                    OverlayTexture.f_118083_, ps, buf, mc.f_91073_, 0);
            ps.m_85849_();
        }
        buf.m_109911_();

        // -- selection outline .............................................................
        BlockPos first = Selection.client;
        if (first == null || mc.f_91074_ == null) return;
        // The second corner is the block under the crosshair when the hit is a block; otherwise it
        // equals the first corner, which gives a one-block box.
        BlockPos second = mc.f_91077_ instanceof BlockHitResult bh && mc.f_91077_.m_6662_() == HitResult.Type.BLOCK
                ? bh.m_82425_() : first;
        Cuboid box = Cuboid.of(first, second);
        // ok requires the volume to be at most the MAX_VOLUME setting (with 6 passed alongside)
        // and LocksConfig.canLock to accept the second corner; the colour arguments become 0, 1, 0
        // when ok and 1, 0, 0 when not.
        boolean ok = box.volume() <= LocksConfig.i(LocksConfig.MAX_VOLUME, 6)
                && LocksConfig.canLock(mc.f_91073_, second);
        VertexConsumer vc = buf.m_6299_(RenderType.m_110504_());
        ps.m_85836_();
        // Only the camera offset is applied, because the box corners are world block coordinates.
        ps.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);
        // Adding 1 to the max corner covers the far blocks fully: min (0, 64, 0) and max (2, 64,
        // 1) outline from (0, 64, 0) to (3, 65, 2).
        LevelRenderer.m_109608_(ps, vc,
                box.min().m_123341_(), box.min().m_123342_(), box.min().m_123343_(),
                box.max().m_123341_() + 1, box.max().m_123342_() + 1, box.max().m_123343_() + 1,
                ok ? 0f : 1f, ok ? 1f : 0f, 0f, 0.5f);
        ps.m_85849_();
        buf.m_109912_(RenderType.m_110504_());
    }

    /** @return true if the item of {@code s} is a lock. */
    static boolean holdingLock(ItemStack s) { return s.m_41720_() instanceof LockItem; }
}
