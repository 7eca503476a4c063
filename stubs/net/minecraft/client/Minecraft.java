// Stand-in for Minecraft's Minecraft: the client, its player, level, options, screen, window and managers.
package net.minecraft.client;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    /** ON_OSX */
    public static final boolean f_91002_ = false;
    private static Minecraft instance;

    /** gameDirectory */
    public final File f_91069_;
    /** options */
    public final Options f_91066_ = new Options();
    /** font */
    public final Font f_91062_ = new Font();
    /** gui */
    public final Gui f_91065_ = new Gui(this);
    /** gameRenderer */
    public final GameRenderer f_91063_ = new GameRenderer();
    /** levelRenderer */
    public final LevelRenderer f_91060_ = new LevelRenderer();
    /** particleEngine */
    public final ParticleEngine f_91061_ = new ParticleEngine();
    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** gameMode */
    public MultiPlayerGameMode f_91072_;
    /** screen */
    public Screen f_91080_;
    /** hitResult */
    public HitResult f_91077_;
    private final Window window = new Window(854, 480);
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final ResourceManager resourceManager = new ReloadableResourceManager(PackType.CLIENT_RESOURCES);
    private final PackRepository packRepository = new PackRepository(this::m_245161_);
    private final ModelManager modelManager = new ModelManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher(f_91066_);
    private final BlockEntityRenderDispatcher blockEntityRenderDispatcher = new BlockEntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final RenderTarget mainRenderTarget = new TextureTarget(854, 480, true, false);
    private IntegratedServer server;

    /** The client of a game in this directory; from now on it answers getInstance. */
    public Minecraft(Path gameDirectory) {
        this.f_91069_ = gameDirectory.toFile();
        instance = this;
    }

    /** getInstance */
    public static Minecraft m_91087_() { return instance; }

    /** The client joins the single-player game of this server player: its own level and player. */
    public void join(MinecraftServer server, ServerPlayer serverPlayer) {
        this.server = server instanceof IntegratedServer s ? s : null;
        f_91073_ = new ClientLevel(serverPlayer.m_9236_());
        GameProfile profile = serverPlayer.m_36316_();
        f_91074_ = new LocalPlayer(this, f_91073_, profile);
        f_91074_.m_20084_(serverPlayer.m_20148_());
        f_91074_.m_20234_(serverPlayer.m_19879_());
        f_91074_.m_6034_(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_());
        f_91073_.m_7967_(f_91074_);
        f_91072_ = new MultiPlayerGameMode();
    }

    /** One client tick: the screen, the level and the player, with the client tick events around it. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        if (f_91073_ != null) f_91073_.tick();
        if (f_91074_ != null) f_91074_.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** A key goes down: to the screen if one is open, else it clicks the key mappings bound to it. */
    public void pressKey(int key) {
        com.mojang.blaze3d.platform.InputConstants.HELD.add(key);
        if (f_91080_ != null) {
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(f_91080_, key, 0, 0))) f_91080_.m_7933_(key, 0, 0);
            return;
        }
        for (KeyMapping k : f_91066_.f_92059_) if (k.m_90832_(key, 0)) k.click();
    }

    /** A key comes up: to the screen if one is open, else the key mappings bound to it are released. */
    public void releaseKey(int key) {
        com.mojang.blaze3d.platform.InputConstants.HELD.remove(key);
        if (f_91080_ != null) {
            f_91080_.m_7920_(key, 0, 0);
            return;
        }
        for (KeyMapping k : f_91066_.f_92059_) if (k.m_90832_(key, 0)) k.m_7249_(false);
    }

    /** A character is typed into the open screen. */
    public void typeChar(char c) {
        if (f_91080_ != null) f_91080_.m_5534_(c, 0);
    }

    /** A mouse click, pressed and released, at this spot of the open screen. */
    public void click(double x, double y, int button) {
        if (f_91080_ == null) return;
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(f_91080_, x, y, button))) f_91080_.m_6375_(x, y, button);
        if (f_91080_ != null && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(f_91080_, x, y, button))) f_91080_.m_6348_(x, y, button);
    }

    /** setScreen: Forge's opening event may refuse it; the old screen is removed, the new one is initialised to the window's size. */
    public void m_91152_(Screen screen) {
        if (screen != null) {
            ScreenEvent.Opening opening = new ScreenEvent.Opening(f_91080_, screen);
            if (MinecraftForge.EVENT_BUS.post(opening)) return;
            screen = opening.getNewScreen();
        }
        if (f_91080_ != null) {
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Closing(f_91080_));
            f_91080_.m_7861_();
        }
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    public void execute(Runnable task) { task.run(); }

    /** isPaused */
    public boolean m_91104_() { return f_91080_ != null && f_91080_.m_7043_(); }

    /** isWindowActive */
    public boolean m_91302_() { return true; }

    /** getFrameTime, the partial tick */
    public float m_91296_() { return 0f; }

    /** getCameraEntity */
    public Entity m_91288_() { return f_91074_; }

    /** getWindow */
    public Window m_91268_() { return window; }

    /** getSoundManager */
    public SoundManager m_91106_() { return soundManager; }

    /** getTextureManager */
    public TextureManager m_91097_() { return textureManager; }

    /** getTextureAtlas */
    public Function<ResourceLocation, TextureAtlasSprite> m_91258_(ResourceLocation atlas) { return TextureAtlasSprite::new; }

    /** getResourceManager */
    public ResourceManager m_91098_() { return resourceManager; }

    /** getResourcePackRepository */
    public PackRepository m_91099_() { return packRepository; }

    /** resourcePackDirectory */
    public Path m_245161_() { return f_91069_.toPath().resolve("resourcepacks"); }

    /** reloadResourcePacks */
    public CompletableFuture<Void> m_91391_() { return CompletableFuture.completedFuture(null); }

    /** getModelManager */
    public ModelManager m_91304_() { return modelManager; }

    /** getEntityModels */
    public EntityModelSet m_167973_() { return entityModels; }

    /** getItemRenderer */
    public ItemRenderer m_91291_() { return itemRenderer; }

    /** getBlockRenderer */
    public BlockRenderDispatcher m_91289_() { return blockRenderer; }

    /** getEntityRenderDispatcher */
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }

    /** getBlockEntityRenderDispatcher */
    public BlockEntityRenderDispatcher m_167982_() { return blockEntityRenderDispatcher; }

    /** renderBuffers */
    public RenderBuffers m_91269_() { return renderBuffers; }

    /** getMainRenderTarget */
    public RenderTarget m_91385_() { return mainRenderTarget; }

    /** getOverlay: no loading overlay here */
    public Overlay m_91265_() { return null; }

    /** getConnection: no connection here */
    public ClientPacketListener m_91403_() { return null; }

    /** getSingleplayerServer */
    public IntegratedServer m_91092_() { return server; }

    /** updateMaxMipLevel */
    public void m_91312_(int levels) {}

    /** delayTextureReload */
    public CompletableFuture<Void> m_91088_() { return CompletableFuture.completedFuture(null); }
}
