/*
 * Brings up a modded game inside one JVM: boot scans the build's class files for @Mod and
 * @Mod.EventBusSubscriber classes, makes a container per mod, constructs each mod and registers
 * its subscribers, posts the registry, setup, config and server events, then adds the player Dev
 * with permission level 4. run drives that world one console line at a time, ticking the server
 * and any client and answering the messages the player got since its last call. console feeds
 * standard input through run and posts the logout and stop events when input ends. server and
 * player are static and shared, so boot must come first; a second boot does nothing.
 */
package com.lk.start;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLLoadCompleteEvent;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Does the host's part, as Forge and a server would: constructs every {@code @Mod} class in the build,
 * posts the loading and server events, then runs console lines as the one player and ticks between them.
 * {@code --client} starts the client side too (an integrated server, as in single player).
 */
public final class Start {
    /**
     * The class-file descriptor form of the annotations; scan looks for these bytes in each file,
     * and a match only means the class may carry the annotation, which reflection then checks.
     */
    private static final byte[] MOD_DESCRIPTOR = "Lnet/minecraftforge/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
    private static final byte[] SUBSCRIBER_DESCRIPTOR = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;".getBytes(StandardCharsets.UTF_8);

    /**
     * Both null until boot has run; every other method reads them.
     */
    public static MinecraftServer server;
    public static ServerPlayer player;
    /**
     * Filled only in client mode, by RegisterClientCommandsEvent; run checks it before the
     * server's commands.
     */
    private static final CommandDispatcher<CommandSourceStack> clientCommands = new CommandDispatcher<>();
    /**
     * Index of the first message in the player's list that run has not yet answered, so each call
     * returns only new ones.
     */
    private static int shownMessages;

    private Start() {}

    public static void main(String[] args) throws IOException {
        // The game directory is run/ under the working directory; --client anywhere among the
        // arguments starts the client side.
        boot(List.of(args).contains("--client"), Path.of("run"));
        console(System.in, System.out);
    }

    /** Loads every mod as Forge does, then starts the server with its level and player. Once per JVM. */
    public static synchronized void boot(boolean client, Path gameDir) {
        // A second call returns at once; synchronized keeps two threads from booting together.
        if (server != null) return;
        // Set before anything else, as subscriber filtering below reads it.
        FMLEnvironment.dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        FMLPaths.loadAbsolutePaths(gameDir);
        if (client) new Minecraft(gameDir);

        List<Class<?>> modClasses = new ArrayList<>(), subscribers = new ArrayList<>();
        scan(modClasses, subscribers);
        // Sorted by mod id, so the load order is the same on each run, whatever order the file
        // walk gives.
        modClasses.sort(Comparator.comparing(c -> c.getAnnotation(Mod.class).value()));
        List<ModContainer> mods = new ArrayList<>();
        // Every container joins the mod list before any constructor runs, so a mod can look up the
        // others while being built.
        for (Class<?> c : modClasses) {
            ModContainer mod = new ModContainer(c.getAnnotation(Mod.class).value());
            ModList.get().addMod(mod);
            mods.add(mod);
        }
        for (int i = 0; i < mods.size(); i++) {
            ModContainer mod = mods.get(i);
            // Calls that use the active container during construction attach to this mod; it is
            // cleared once all mods are done.
            ModLoadingContext.get().setActiveContainer(mod);
            try {
                modClasses.get(i).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // The cause is reported when there is one, so the mod's own exception shows
                // instead of the reflection wrapper.
                throw new IllegalStateException("Couldn't construct mod " + mod.getModId(), e.getCause() != null ? e.getCause() : e);
            }
            for (Class<?> s : subscribers) {
                Mod.EventBusSubscriber sub = s.getAnnotation(Mod.EventBusSubscriber.class);
                // A subscriber is taken only by its own mod and only for the current side: one
                // listed for the client alone is skipped when booting a server.
                if (!sub.modid().equals(mod.getModId()) || !List.of(sub.value()).contains(FMLEnvironment.dist)) continue;
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? mod.getEventBus() : MinecraftForge.EVENT_BUS).register(s);
            }
        }
        ModLoadingContext.get().setActiveContainer(null);

        // One RegisterEvent per built-in registry, each posted to every mod bus in mod-id order.
        for (Registry<?> registry : BuiltInRegistries.REGISTRY)
            postToMods(mods, new RegisterEvent(registry.m_123023_(), registry));
        net.minecraftforge.common.ForgeHooks.modifyAttributes();
        postToMods(mods, new net.minecraftforge.event.entity.SpawnPlacementRegisterEvent());
        // COMMON, and CLIENT in client mode, are read before common setup, so mods see their
        // values there; SERVER waits for the server.
        loadConfigs(mods, client ? List.of(ModConfig.Type.COMMON, ModConfig.Type.CLIENT) : List.of(ModConfig.Type.COMMON));
        postToMods(mods, new FMLCommonSetupEvent());
        if (client) {
            postToMods(mods, new net.minecraftforge.client.event.RegisterKeyMappingsEvent());
            postToMods(mods, new net.minecraftforge.client.event.RegisterColorHandlersEvent.Block());
            postToMods(mods, new net.minecraftforge.client.event.RegisterColorHandlersEvent.Item());
            postToMods(mods, new FMLClientSetupEvent());
            postToMods(mods, new net.minecraftforge.client.event.EntityRenderersEvent.RegisterLayerDefinitions());
            postToMods(mods, new net.minecraftforge.client.event.EntityRenderersEvent.RegisterRenderers());
            postToMods(mods, new net.minecraftforge.client.event.EntityRenderersEvent.AddLayers());
            postToMods(mods, new net.minecraftforge.client.event.ModelEvent.RegisterAdditional(new java.util.HashSet<>()));
            postToMods(mods, new net.minecraftforge.client.event.RegisterShadersEvent(Minecraft.m_91087_().m_91098_()));
            postToMods(mods, new net.minecraftforge.client.event.RegisterGuiOverlaysEvent());
            postToMods(mods, new net.minecraftforge.client.event.RegisterItemDecorationsEvent());
            postToMods(mods, new net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent());
            postToMods(mods, new net.minecraftforge.client.event.sound.SoundEngineLoadEvent(null));
        }
        postToMods(mods, new FMLLoadCompleteEvent());
        buildCreativeTabs(mods);
        postToMods(mods, new net.minecraftforge.event.AddPackFindersEvent(net.minecraft.server.packs.PackType.SERVER_DATA, source -> {}));

        // Client mode gets an integrated server, as in single player.
        server = client ? new IntegratedServer(gameDir) : new MinecraftServer(gameDir);
        // Server configs are read only now, since their folder lies in the world directory of the
        // server just made.
        loadConfigs(mods, List.of(ModConfig.Type.SERVER));
        net.minecraftforge.server.ServerLifecycleHooks.handleServerAboutToStart(server);
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().m_82094_()));
        server.m_129894_().load();
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        // Permission level 4 lets the player run operator commands.
        player = server.addPlayer("Dev");
        player.permissionLevel = 4;
        if (client) MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        // The client joins only after the login event has been posted.
        if (client) Minecraft.m_91087_().join(server, player);
    }

    /** Runs one console line: {@code tick N} advances N ticks; a line with a leading {@code /} is a command run as the player (the client's own commands first); any other is said in chat. Answers what it printed. */
    public static synchronized String run(String line) {
        StringBuilder out = new StringBuilder();
        // Trimmed first, so spaces around a line change nothing; a leading slash is dropped and
        // remembered.
        line = line.trim();
        boolean command = line.startsWith("/");
        if (command) line = line.substring(1);
        // Matches "tick" alone or "tick" and a number, with or without a slash; "ticks 5" is not a
        // tick line and goes on as chat.
        if (line.equals("tick") || line.startsWith("tick ")) {
            // Skips the word: "tick 120" leaves "120", and "tick" alone leaves nothing, which
            // counts as 1.
            String n = line.substring(4).trim();
            int ticks;
            try {
                ticks = n.isEmpty() ? 1 : Integer.parseInt(n);
            } catch (NumberFormatException e) {
                // A bad count returns at once, without ticking and without answering waiting
                // messages; those come with the next call.
                return "Not a number of ticks: " + n + "\n";
            }
            for (int i = 0; i < ticks; i++) tick();
        } else if (!command && !line.isEmpty()) {
            Component message = Component.m_237113_("<").m_7220_(player.m_5446_()).m_130946_("> " + line);
            ServerChatEvent chat = new ServerChatEvent(player, line, message);
            // post answers true when a listener cancelled the chat; only an uncancelled message is
            // broadcast, as a listener may have changed it.
            if (!MinecraftForge.EVENT_BUS.post(chat)) server.m_6846_().m_240416_(chat.getMessage(), false);
            tick();
        } else if (!line.isEmpty()) {
            CommandSourceStack source = player.createCommandSourceStack();
            // Only the first word is looked up among the client's commands; a line it doesn't name
            // goes to the server's dispatcher.
            if (clientCommands.getRoot().getChild(line.split(" ", 2)[0]) == null) server.m_129892_().m_230957_(source, line);
            else try {
                clientCommands.execute(clientCommands.parse(line, source));
            } catch (CommandSyntaxException e) {
                // A client command that fails to parse or run is shown to the player as a failure
                // message instead of thrown.
                source.m_81352_(Component.m_237113_(e.getMessage()));
            }
            tick();
        }
        // An empty line skips every branch and only collects waiting messages, which console uses
        // to print what boot left.
        for (; shownMessages < player.messages.size(); shownMessages++) {
            Component m = player.messages.get(shownMessages);
            out.append(m.getString()).append('\n');
        }
        return out.toString();
    }

    /** Reads lines until the input ends, printing what each answers, then logs the player out and stops the server. */
    public static void console(InputStream in, PrintStream out) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        // Prints what boot left for the player before the first input line.
        out.print(run(""));
        for (String line; (line = reader.readLine()) != null; ) out.print(run(line));
        // The logouts are posted once input ends; the client one only when a client exists.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(mc.f_91072_, mc.f_91074_, null));
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        out.flush();
    }

    /** One tick of the server, then of the client if there is one. */
    private static void tick() {
        server.tick();
        // The client ticks after the server, so it sees what the server tick just did.
        if (Minecraft.m_91087_() != null) Minecraft.m_91087_().tick();
    }

    /** Fills each creative tab as the game does when it builds them: one event per tab on every mod bus. */
    @SuppressWarnings("unchecked")
    private static void buildCreativeTabs(List<ModContainer> mods) {
        Registry<?> tabs = BuiltInRegistries.REGISTRY.m_7745_(new net.minecraft.resources.ResourceLocation("minecraft", "creative_mode_tab"));
        // Returns without posting if the registry is missing or not a mapped one.
        if (!(tabs instanceof net.minecraft.core.MappedRegistry<?> r)) return;
        var registry = (net.minecraft.core.MappedRegistry<net.minecraft.world.item.CreativeModeTab>) r;
        // Iterates a copy of the entries; each tab gets one event, with its key built from the
        // registry's key and the entry's.
        for (var e : List.copyOf(registry.entries()))
            postToMods(mods, new net.minecraftforge.event.BuildCreativeModeTabContentsEvent(e.getValue(), net.minecraft.resources.ResourceKey.m_135785_(registry.m_123023_(), e.getKey())));
    }

    private static void postToMods(List<ModContainer> mods, Event event) {
        // The same event object goes to each mod bus in turn, in the order of the list.
        for (ModContainer mod : mods) mod.getEventBus().post(event);
    }

    /** Reads each config of these types from its file (COMMON and CLIENT under config/, SERVER under the world's serverconfig/), then posts its loading. */
    private static void loadConfigs(List<ModContainer> mods, List<ModConfig.Type> types) {
        for (ModContainer mod : mods)
            for (ModConfig config : mod.getConfigs())
                if (types.contains(config.getType())) {
                    // A SERVER config is read from serverconfig/ in the world directory, any other
                    // type from the config directory.
                    config.load(config.getType() == ModConfig.Type.SERVER
                            ? server.m_129843_(net.minecraft.world.level.storage.LevelResource.f_78182_).resolve("serverconfig")
                            : FMLPaths.CONFIGDIR.get());
                    // Loading is posted after the read, so a listener sees the file's values.
                    mod.getEventBus().post(new ModConfigEvent.Loading(config));
                }
    }

    /** Finds the classes of the build that carry @Mod or @Mod.EventBusSubscriber, as FML's scan does. */
    private static void scan(List<Class<?>> modClasses, List<Class<?>> subscribers) {
        Path root;
        try {
            // The walk starts at the location Start was loaded from, expecting loose class files
            // under it.
            root = Path.of(Start.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                byte[] bytes = Files.readAllBytes(f);
                boolean mod = contains(bytes, MOD_DESCRIPTOR), sub = contains(bytes, SUBSCRIBER_DESCRIPTOR);
                if (!mod && !sub) continue;
                // The relative path becomes a class name: com/lk/start/Start.class turns into
                // com.lk.start.Start.
                String name = root.relativize(f).toString().replace(f.getFileSystem().getSeparator(), ".");
                // Loaded without initialising, so no static initialiser runs during the scan; that
                // waits for construction.
                Class<?> c = Class.forName(name.substring(0, name.length() - ".class".length()), false, Start.class.getClassLoader());
                if (c.isAnnotationPresent(Mod.class)) modClasses.add(c);
                if (c.isAnnotationPresent(Mod.EventBusSubscriber.class)) subscribers.add(c);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean contains(byte[] haystack, byte[] needle) {
        outer:
        for (int i = 0; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (haystack[i + j] != needle[j]) continue outer;
            return true;
        }
        return false;
    }
}
