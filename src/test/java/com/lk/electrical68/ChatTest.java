/*
 * Tests the chat system with two extra players, Bob and Carl, who are added beside Dev for the
 * whole class and removed afterwards; the chat toggle is switched on before the tests and off
 * after them. Lines are sent either through TestHost.run as Dev or through the command dispatcher
 * as another player, and what each player received is read back from their messages list. Walkies
 * are items of the walkie-talkie mod, switched on and tuned through their tag and put in inventory
 * slot 3. Svc implements Simple Voice Chat's server API inside the test, recording listeners and
 * which players were sent sound.
 */
package com.lk.electrical68;

import static com.lk.electrical68.Act.*;
import static org.junit.jupiter.api.Assertions.*;

import com.lk.electrical68.chat.ChatSystem;
import com.lk.electrical68.chat.Channels;
import com.lk.electrical68.chat.voice.ChatVoicePlugin;
import com.lk.electrical68.device.DeviceType;
import com.lk.start.TestHost;

import de.maxhenkel.voicechat.Voicechat;
import de.maxhenkel.voicechat.api.Group;
import de.maxhenkel.voicechat.api.Position;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.CreateGroupEvent;
import de.maxhenkel.voicechat.api.events.Event;
import de.maxhenkel.voicechat.api.events.MicrophonePacketEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.packets.LocationalSoundPacket;
import de.maxhenkel.voicechat.api.packets.MicrophonePacket;
import de.maxhenkel.voicechat.api.packets.StaticSoundPacket;
import fr.flaton.walkietalkie.config.ModConfig;
import fr.flaton.walkietalkie.item.WalkieTalkieItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** elB-1 to elB-5: local chat, radio, channels, the walkie-talkie patch and voice over radios, with the chat system on. */
class ChatTest {
    static WalkieTalkieItem walkie;
    /**
     * These players are added once in on() and shared by every test, so positions and inventories
     * carry over between tests unless a test resets them.
     */
    static ServerPlayer bob, carl;

    @BeforeAll
    static void on() {
        TestHost.boot();
        walkie = Act.walkie();
        bob = dev().f_8924_.addPlayer("Bob");
        carl = dev().f_8924_.addPlayer("Carl");
        TestHost.run("/68world chat true");
    }

    @AfterAll
    static void off() {
        TestHost.run("/68world chat false");
        for (ServerPlayer p : List.of(bob, carl)) {
            dev().f_8924_.players().remove(p);
            // Besides being dropped from the player list, each extra player is discarded as an
            // entity.
            p.m_142687_(Entity.RemovalReason.DISCARDED);
        }
    }

    private static ItemStack walkie(ServerPlayer p, int canal) {
        ItemStack w = new ItemStack(walkie);
        // The walkie is switched on and tuned through the item's own tag keys; slot 3 is
        // overwritten, replacing any earlier walkie there.
        w.m_41784_().m_128379_("walkietalkie.activate", true);
        w.m_41784_().m_128405_("walkietalkie.canal", canal);
        p.m_150109_().m_6836_(3, w);
        return w;
    }

    private static boolean chat(ServerPlayer p, String text) {
        // Forge's post returns true when a handler cancelled the event, so this tells whether the
        // chat system took the line over.
        return MinecraftForge.EVENT_BUS.post(new ServerChatEvent(p, text, Component.m_237113_(text)));
    }

    /**
     * Joins every line the player has ever received, not just those since a mark, so checks look
     * for text that no earlier test produced.
     */
    private static String heard(ServerPlayer p) {
        StringBuilder b = new StringBuilder();
        for (Component c : p.messages) b.append(c.getString()).append('\n');
        return b.toString();
    }

    /**
     * Runs the command as p, without a leading slash, through the server's dispatcher.
     */
    private static void as(ServerPlayer p, String command) { p.f_8924_.m_129892_().m_230957_(p.createCommandSourceStack(), command); }

    @Test
    void elB1_localChatReachesOnlyThoseNearTheTalker() {
        dev().m_6034_(700, 64, 700);
        // Bob is 20 blocks from Dev and Carl 200, so local chat reaches Bob but not Carl, and the
        // normal broadcast must have been cancelled.
        bob.m_6034_(720, 64, 700);
        carl.m_6034_(900, 64, 700);
        TestHost.run("anyone near");
        assertTrue(heard(bob).contains("<Dev> anyone near"));
        assertFalse(heard(carl).contains("anyone near"), "the broadcast is cancelled");
        int m = mark();
        // With Bob moved 1300 blocks off and Carl 200 away, nobody is within 48 blocks, and Dev is
        // told so.
        bob.m_6034_(2000, 64, 700);
        TestHost.run("hello?");
        assertTrue(said(m).contains("Nobody's within 48 blocks to hear you"), said(m));
    }

    @Test
    void elB2_radioReachesTheSameCanalOverWalkies() {
        dev().m_150109_().m_6836_(3, ItemStack.f_41583_);
        int m = mark();
        TestHost.run("/radio is this on");
        // Slot 3 was cleared first, so Dev carries no switched-on walkie and the radio command is
        // refused.
        assertTrue(said(m).contains("You need a switched-on walkie-talkie"), said(m));
        walkie(dev(), 1);
        walkie(bob, 1);
        walkie(carl, 7);
        // At 5000 Bob is far beyond local chat, so anything he hears came over canal 1, while Carl
        // on canal 7 hears nothing.
        bob.m_6034_(5000, 64, 0);
        TestHost.run("/radio convoy at the bridge");
        // A line starting with ! is taken as radio too: the event is cancelled, and Bob hears the
        // line without the prefix.
        assertTrue(chat(dev(), "!over"));
        assertTrue(heard(bob).contains("[\uD83D\uDCFB Public] <Dev> convoy at the bridge"), heard(bob));
        assertTrue(heard(bob).contains("<Dev> over"));
        assertFalse(heard(carl).contains("convoy"));
        dev().m_150109_().m_6836_(3, ItemStack.f_41583_);
    }

    @Test
    void elB2_aPoweredHamRadioCarriesTextAndIsHeardNearbyLockedChannelsRefuse() {
        BlockPos g = new BlockPos(740, 64, 740), r = new BlockPos(743, 64, 740);
        device(DeviceType.TEST_GENERATOR, g);
        device(DeviceType.HAM_RADIO, r);
        wire(g, 0, r, 0);
        // The 41 ticks let the generator power the radio through the wire before it is used.
        TestHost.run("tick 41");
        dev().m_150109_().m_6836_(3, ItemStack.f_41583_);
        dev().m_6034_(744, 64, 740);
        carl.m_150109_().m_6836_(3, ItemStack.f_41583_);
        carl.m_6034_(748, 64, 745);
        bob.m_150109_().m_6836_(3, ItemStack.f_41583_);
        // Bob is about 46 blocks from Dev, inside local chat's 48, so his not hearing shows the
        // /radio line is not sent as local chat; Carl, about 7 blocks from the radio and holding
        // no walkie, does hear it.
        bob.m_6034_(720, 64, 780);
        int m = mark();
        TestHost.run("/radio base calling");
        assertTrue(heard(carl).contains("<Dev> base calling"), said(m));
        assertFalse(heard(bob).contains("base calling"));
        TestHost.run("/channel create Vault key");
        // Reads the canal the new Vault channel was given, so Bob's walkie can be tuned to it
        // directly without joining.
        int canal = Channels.get(dev().f_8924_).byName("Vault").canal;
        walkie(bob, canal);
        bob.m_6034_(5000, 64, 0);
        as(bob, "radio let me in");
        // Tuning alone gives no access: Bob never joined Vault, so his radio line is refused.
        assertTrue(heard(bob).contains("That channel is locked"), heard(bob));
        TestHost.run("/channel delete Vault");
    }

    @Test
    void elB3_lockedChannelsTakeOnlyMembersAndStrayWalkiesGoBackToPublic() {
        ItemStack mine = walkie(dev(), 1);
        dev().m_150109_().m_6836_(3, ItemStack.f_41583_);
        // The walkie leaves slot 3 and goes into Dev's hand, because creating a channel tunes the
        // held walkie.
        hold(new BlockPos(700, 64, 700), mine);
        TestHost.run("/channel create Squad secret");
        Channels.Channel squad = Channels.get(dev().f_8924_).byName("Squad");
        assertEquals(squad.canal, ChatSystem.canal(mine), "creating tunes the held walkie");
        ItemStack his = walkie(bob, squad.canal);
        as(bob, "channel join Squad wrong");
        assertTrue(heard(bob).contains("Wrong password."));
        TestHost.run("tick 20");
        // After twenty ticks, Bob's walkie, tuned to a locked channel he never joined, is back on
        // canal 1.
        assertEquals(1, ChatSystem.canal(his), "a locked channel he never joined");
        as(bob, "channel join Squad secret");
        assertTrue(heard(bob).contains("Joined Squad"));
        as(bob, "channel delete Squad");
        assertTrue(heard(bob).contains("You can only delete channels you made."));
        int m = mark();
        TestHost.run("/channel list");
        // Two have joined: Dev as the creator and Bob after the right password.
        assertTrue(said(m).contains("Squad [" + squad.canal + "] \uD83D\uDD12, 2 joined"), said(m));
        TestHost.run("/channel delete Squad");
        assertNull(Channels.get(dev().f_8924_).byName("Squad"));
        hold(new BlockPos(700, 64, 700), ItemStack.f_41583_);
    }

    @Test
    void elB4_walkieRangesAndVoiceGroupsFollowTheChatToggle() throws Exception {
        // RANGE is private in the walkie-talkie item, so reflection reads the value the chat
        // toggle writes into this instance.
        var range = WalkieTalkieItem.class.getDeclaredField("RANGE");
        range.setAccessible(true);
        assertEquals(100, ModConfig.maxCanal);
        assertEquals(ChatSystem.WALKIE_VOICE, range.getInt(walkie));
        assertFalse(Voicechat.SERVER_CONFIG.groupsEnabled.get());
        TestHost.run("/68world chat false");
        assertEquals(16, ModConfig.maxCanal);
        // With chat off the mod's own values return: 16 canals, a range of 128 as passed when
        // Act.walkie built the item, and voice groups on.
        assertEquals(128, range.getInt(walkie));
        assertTrue(Voicechat.SERVER_CONFIG.groupsEnabled.get());
        // Turning chat on again restores the class-wide state; only maxCanal is checked after it.
        TestHost.run("/68world chat true");
        assertEquals(100, ModConfig.maxCanal);
    }

    /** Simple Voice Chat's side: its events, one connection per player, and what it was asked to play. */
    static final class Svc implements VoicechatServerApi {
        /**
         * Listeners are kept per event class, and fire looks up only the exact class given, not
         * its supertypes.
         */
        final Map<Class<?>, List<Consumer<Event>>> listeners = new HashMap<>();
        final UUID group = UUID.randomUUID();
        /**
         * Svc starts with one group, so the test can see the plugin remove it when the server
         * starts.
         */
        final List<Group> groups = new ArrayList<>(List.of(() -> group));
        final List<UUID> staticTo = new ArrayList<>(), locationalTo = new ArrayList<>();

        <T extends Event> void fire(Class<T> type, T event) {
            for (Consumer<Event> l : listeners.getOrDefault(type, List.of())) l.accept(event);
        }

        @Override public VoicechatConnection getConnectionOf(UUID id) {
            ServerPlayer p = dev().f_8924_.m_6846_().m_11259_(id);
            // The connection and its player are lambdas that lead to the real ServerPlayer; an
            // unknown id gives no connection.
            return p == null ? null : () -> () -> p;
        }
        @Override public Position createPosition(double x, double y, double z) { return new Position() {}; }
        @Override public java.util.Collection<Group> getGroups() { return groups; }
        @Override public boolean removeGroup(UUID id) { return groups.removeIf(g -> g.getId().equals(id)); }
        /**
         * Sends are only recorded by receiver UUID, and staticTo is the list elB5 checks.
         */
        @Override public void sendStaticSoundPacketTo(VoicechatConnection c, StaticSoundPacket p) { staticTo.add(((ServerPlayer) c.getPlayer().getPlayer()).m_20148_()); }
        @Override public void sendLocationalSoundPacketTo(VoicechatConnection c, LocationalSoundPacket p) { locationalTo.add(((ServerPlayer) c.getPlayer().getPlayer()).m_20148_()); }
    }

    @Test
    void elB5_voiceAtARadioGoesToTheCanalAndGroupsAreShut() {
        Svc svc = new Svc();
        new ChatVoicePlugin().registerEvents(new de.maxhenkel.voicechat.api.events.EventRegistration() {
            @SuppressWarnings("unchecked")
            @Override public <T extends Event> void registerEvent(Class<T> type, Consumer<T> on) {
                // Each typed listener is wrapped to take a plain Event and cast it back, so fire
                // can call any of them.
                svc.listeners.computeIfAbsent(type, k -> new ArrayList<>()).add(e -> on.accept((T) e));
            }
        });
        svc.fire(VoicechatServerStartedEvent.class, new VoicechatServerStartedEvent() {
            public VoicechatServerApi getVoicechat() { return svc; }
            public boolean cancel() { return false; }
        });
        assertTrue(svc.groups.isEmpty(), "groups are removed while the chat system is on");
        boolean[] refused = {false};
        // The lambda sets refused when the plugin calls the event's single abstract method, which
        // here means the group was refused.
        svc.fire(CreateGroupEvent.class, () -> refused[0] = true);
        assertTrue(refused[0]);

        // A powered HAM radio on Public, Dev talking beside it; Bob listens on a Public walkie far off.
        BlockPos g = new BlockPos(760, 64, 760), r = new BlockPos(763, 64, 760);
        device(DeviceType.TEST_GENERATOR, g);
        device(DeviceType.HAM_RADIO, r);
        wire(g, 0, r, 0);
        TestHost.run("tick 41");
        dev().m_6034_(764, 64, 760);
        walkie(bob, 1);
        // Bob, on canal 1 and 3000 blocks away, can only be reached through the radio's canal.
        bob.m_6034_(3000, 64, 760);
        MicrophonePacket packet = new MicrophonePacket() {
            public StaticSoundPacket.Builder staticSoundPacketBuilder() { return () -> new StaticSoundPacket() {}; }
            // Only the static builder is provided, matching the expectation that Bob, far off,
            // receives static sound.
            public LocationalSoundPacket.Builder locationalSoundPacketBuilder() { return null; }
        };
        svc.fire(MicrophonePacketEvent.class, new MicrophonePacketEvent() {
            public VoicechatServerApi getVoicechat() { return svc; }
            public VoicechatConnection getSenderConnection() { return svc.getConnectionOf(dev().m_20148_()); }
            public MicrophonePacket getPacket() { return packet; }
            public boolean cancel() { return false; }
        });
        // There is exactly one send, to Bob, so Dev does not get his own voice back.
        assertEquals(List.of(bob.m_20148_()), svc.staticTo);
    }

    @Test
    void chatChangedByAModIsTheLineSent() {
        // The listener stays on the bus after this test and rewrites only the raw text shout.
        MinecraftForge.EVENT_BUS.addListener((ServerChatEvent e) -> {
            if (e.getRawText().equals("shout")) e.setMessage(Component.m_237113_("<Dev> SHOUT"));
        });
        // Chat is switched off so the line goes through the normal broadcast, which must use the
        // message the listener set.
        TestHost.run("/68world chat false");
        try {
            TestHost.run("shout");
            assertTrue(heard(bob).contains("<Dev> SHOUT"), heard(bob));
            assertFalse(heard(bob).contains("<Dev> shout"));
        } finally {
            // Chat is switched back on in finally, so later tests keep the class setting.
            TestHost.run("/68world chat true");
        }
    }
}
