// Stand-in for Minecraft's ServerPlayer: a player on the server, with its connection, game mode, permission and respawn point.
package net.minecraft.server.level;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    /** connection */
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);
    /** gameMode */
    public final ServerPlayerGameMode f_8941_ = new ServerPlayerGameMode(this);
    private final ServerStatsCounter stats = new ServerStatsCounter();
    /** The operator level the server gives this player (0 for none, 4 for the single-player owner). */
    public int permissionLevel;
    private ResourceKey<Level> respawnDimension = Level.f_46428_;
    private BlockPos respawnPosition;
    private Entity camera = this;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0, profile);
        this.f_8924_ = server;
    }

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    /** isCreative */
    @Override
    public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }

    /** isSpectator */
    @Override
    public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }

    /** setGameMode */
    public boolean m_143403_(GameType mode) { return f_8941_.changeGameModeForPlayer(mode); }

    /** hasPermissions */
    @Override
    public boolean m_20310_(int level) { return permissionLevel >= level; }

    /** getRespawnPosition */
    public BlockPos m_8961_() { return respawnPosition; }

    /** getRespawnDimension */
    public ResourceKey<Level> m_8963_() { return respawnDimension; }

    /** setRespawnPosition */
    public void m_9158_(ResourceKey<Level> dimension, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        respawnDimension = pos == null ? Level.f_46428_ : dimension;
        respawnPosition = pos;
    }

    /** teleportTo: the stand-in has one level, so only the position changes */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) { m_7678_(x, y, z, yRot, xRot); }

    /** getStats */
    public ServerStatsCounter m_8951_() { return stats; }

    /** getCamera */
    public Entity m_8954_() { return camera; }

    /** setCamera */
    public void m_9213_(Entity entity) { camera = entity == null ? this : entity; }

    /** openMenu: the server's menu; on a client run the local player gets the menu its type makes, and the screen registered for it. */
    @Override
    public OptionalInt m_5893_(MenuProvider provider) {
        OptionalInt id = super.m_5893_(provider);
        if (id.isEmpty() || f_36096_.m_6772_() == null || FMLEnvironment.dist != Dist.CLIENT || f_8924_.m_6846_().m_11314_().indexOf(this) != 0) return id;
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        local.f_36096_ = f_36096_.m_6772_().m_39985_(id.getAsInt(), local.m_150109_());
        Minecraft.m_91087_().m_91152_(MenuScreens.create(f_36096_.m_6772_(), local.f_36096_, local.m_150109_(), provider.m_5446_()));
        return id;
    }

    /** The menu open is removed and the inventory's is the player's menu again, as the client's close packet asks. */
    public void closeContainer() {
        f_36096_.m_6877_(this);
        f_36096_ = f_36095_;
    }

    /** playNotifySound: nothing is heard */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    private net.minecraft.network.chat.Component tabListName;

    /** Forge: the name in the tab list is worked out again through its TabListNameFormat event. */
    public void refreshTabListName() {
        net.minecraftforge.event.entity.player.PlayerEvent.TabListNameFormat e = new net.minecraftforge.event.entity.player.PlayerEvent.TabListNameFormat(this);
        MinecraftForge.EVENT_BUS.post(e);
        tabListName = e.getDisplayName();
    }

    /** Forge: the name the tab list shows, null for the plain one. */
    public net.minecraft.network.chat.Component getTabListDisplayName() { return tabListName; }

    /** The server's half of a respawn: the stand-in keeps this same player, alive again at full health, posts Forge's Clone with it as both
     *  the new and the old player (after a death), then Forge's respawn event. */
    public void respawn() {
        dead = false;
        m_21153_(m_21233_());
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.Clone(this, this, true));
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerEvent.PlayerRespawnEvent(this, false));
    }

    /** A source running commands as this player, with its permission. */
    public CommandSourceStack createCommandSourceStack() { return new CommandSourceStack(this, m_20182_(), m_284548_(), permissionLevel, f_8924_, false); }

    /** tick, with the player tick events around it */
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
