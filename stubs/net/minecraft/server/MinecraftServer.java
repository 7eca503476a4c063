// Stand-in for Minecraft's MinecraftServer: its levels, players, commands, tasks and ticks.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;

public class MinecraftServer implements Executor {
    private final Path serverDirectory;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private final Commands commands = new Commands();
    private final RecipeManager recipes = new RecipeManager();
    private final List<Runnable> tasks = new ArrayList<>();
    private int tickCount;

    /** A server running in this directory, with its overworld, whose LevelStem (its type's registry entry and its generator) is registered. */
    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
        try {
            java.nio.file.Files.createDirectories(serverDirectory.resolve("world"));
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        ServerLevel overworld = new ServerLevel(this, Level.f_46428_);
        // Only the overworld exists in this stub, unlike Minecraft, which makes a level for every
        // dimension stem, usually the nether and end too.
        levels.put(Level.f_46428_, overworld);
        ((net.minecraft.core.MappedRegistry<LevelStem>) m_206579_().m_175515_(Registries.f_256862_)).register(LevelStem.f_63971_.m_135782_(),
                new LevelStem(overworld.dimensionTypeHolder(), overworld.m_7726_().m_8481_()));
    }

    /** overworld */
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    /** getLevel */
    public ServerLevel m_129880_(ResourceKey<Level> dimension) { return levels.get(dimension); }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }

    /** getTickCount */
    public int m_129921_() { return tickCount; }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    /** getProfileCache */
    public GameProfileCache m_129927_() { return profileCache; }

    /** getCommands */
    public Commands m_129892_() { return commands; }

    /** createCommandSourceStack: the console, with operator permission */
    public CommandSourceStack m_129893_() { return new CommandSourceStack(null, Vec3.f_82478_, m_129783_(), 4, this, false); }

    /** getRecipeManager */
    public RecipeManager m_129894_() { return recipes; }

    /** getWorldPath: within the world folder (the project asks only for its root) */
    public Path m_129843_(LevelResource resource) { return serverDirectory.resolve("world"); }

    /** registryAccess */
    public RegistryAccess m_206579_() { return m_129783_().m_9598_(); }

    /** getGameRules */
    public GameRules m_129900_() { return m_129783_().m_46469_(); }

    /** getPlayerCount */
    public int m_7416_() { return players().size(); }

    /** isRunning */
    public boolean m_130010_() { return true; }

    /** sendSystemMessage: printed on the console */
    public void m_213846_(Component message) { System.out.println(message.getString()); }

    /** isDedicatedServer */
    public boolean m_6982_() { return FMLEnvironment.dist == Dist.DEDICATED_SERVER; }

    /** isSingleplayerOwner */
    public boolean m_7779_(GameProfile profile) { return false; }

    /** tell: runs before the next tick */
    public void m_6937_(TickTask task) { tasks.add(task); }

    /** Runs before the next tick. */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** A player joins the overworld. */
    public ServerPlayer addPlayer(String name) {
        ServerLevel level = m_129783_();
        // The id comes from the bare name's bytes, so it differs from Minecraft's offline-player
        // id, which hashes "OfflinePlayer:" plus the name.
        ServerPlayer player = new ServerPlayer(this, level, new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
        // No login event is posted here, unlike Minecraft's PlayerList.placeNewPlayer.
        playerList.m_11314_().add(player);
        profileCache.add(player.m_36316_());
        level.m_7967_(player);
        return player;
    }

    public List<ServerPlayer> players() { return playerList.m_11314_(); }

    /** One server tick: the queued tasks, the levels, then the players, with the server tick events around it. */
    public void tick() {
        // Queued work runs at the start of the tick here; Minecraft runs it between ticks, and its
        // execute runs work at once on the server thread outside a task.
        List<Runnable> due = new ArrayList<>(tasks);
        tasks.clear();
        for (Runnable r : due) r.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick();
        for (ServerPlayer p : new ArrayList<>(players())) p.m_8119_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }
}
