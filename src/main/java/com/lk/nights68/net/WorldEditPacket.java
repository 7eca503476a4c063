/*
 * Moves a full WorldSettings snapshot, as .properties text deflated on the wire, between the
 * settings editor and the server. open and save build packets from a WorldSettings through text,
 * and the receiver turns the text back into settings with parse. An OPEN packet shows the editor
 * on the client. A SAVE packet that passes the permission check replaces WorldSettings.server,
 * keeps several fields from the old settings, and reapplies the settings through WorldCommands.
 */
package com.lk.nights68.net;

import com.lk.nights68.WorldCommands;
import com.lk.nights68.WorldSettings;
import com.lk.nights68.client.WorldEditScreen;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.function.Supplier;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** The in-game world settings editor channel. OPEN shows the editor on the
 *  client; SAVE applies the edits on the server for players with permission
 *  level 2 or the singleplayer owner. */
public final class WorldEditPacket {

    public static final int OPEN = 0;
    public static final int SAVE = 1;

    public final int kind;
    public final String props;

    public WorldEditPacket(int kind, String props) {
        this.kind = kind;
        this.props = props;
    }

    public WorldEditPacket(FriendlyByteBuf b) {
        // kind travels as a single byte, which holds the small OPEN and SAVE codes.
        kind = b.readByte();
        // The compressed bytes are read with the 1,048,576 limit passed here, and only then
        // inflated.
        props = inflate(b.m_130101_(1_048_576));
    }

    public void encode(FriendlyByteBuf b) {
        b.writeByte(kind);
        b.m_130087_(deflate(props));
    }

    /** The .properties text is sent deflated. */
    private static byte[] deflate(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(out)) {
            z.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
        return out.toByteArray();
    }

    private static String inflate(byte[] data) {
        try (InflaterInputStream z = new InflaterInputStream(new ByteArrayInputStream(data))) {
            // At most 4,194,304 decompressed bytes are kept, so longer text is cut off. A corrupt
            // stream yields an empty string, which parse then loads as empty properties.
            byte[] all = z.readNBytes(4_194_304);
            return new String(all, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static String text(WorldSettings w) {
        StringWriter out = new StringWriter();
        try {
            // With a null comment, store still writes a date comment line first, and load skips it
            // when the text is parsed.
            WorldSettings.toProperties(w).store(out, null);
        } catch (IOException ignored) {
        }
        return out.toString();
    }

    public static WorldSettings parse(String text) {
        Properties p = new Properties();
        try {
            // Loading from a Reader pairs with storing to a Writer in text, so non-ASCII values
            // come back as the same characters.
            p.load(new StringReader(text));
        } catch (IOException ignored) {
        }
        return WorldSettings.fromProperties(p);
    }

    public static WorldEditPacket open(WorldSettings w) {
        return new WorldEditPacket(OPEN, text(w));
    }

    public static WorldEditPacket save(WorldSettings w) {
        return new WorldEditPacket(SAVE, text(w));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        // Only kind decides the branch; a kind that is neither OPEN nor SAVE does nothing.
        if (kind == OPEN) {
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> WorldEditScreen.open(parse(props)));
        } else if (kind == SAVE) {
            ServerPlayer p = c.getSender();
            if (p == null || WorldSettings.server == null) return;
            MinecraftServer server = p.m_20194_();
            // The save also stops when the sender has no server.
            if (server == null || !(p.m_20310_(2) || server.m_7779_(p.m_36316_()))) return;
            WorldSettings n = parse(props);
            WorldSettings old = WorldSettings.server;
            // These fields keep their live values rather than the edited ones.
            int days = n.seasonDays;
            n.seasonDays = old.seasonDays;
            n.startSub = old.startSub;
            n.mpUnknown = false;
            n.deepOceans = old.deepOceans;
            n.deepWorld = old.deepWorld;
            n.skyAdd = old.skyAdd;
            n.abyssWorld = old.abyssWorld;
            // The new object is installed before changeSeasonLength and applyAll run, so code that
            // reads WorldSettings.server from there sees the edited values.
            WorldSettings.server = n;
            // Example: the old seasonDays is 30 and the edit sets 45. After the swap n still holds
            // 30, and changeSeasonLength is called with 45. An unchanged 30 skips the call.
            if (days != old.seasonDays) WorldSettings.changeSeasonLength(server, days);
            WorldCommands.applyAll(server);
            p.m_213846_(Component
                    .m_237113_("World settings saved.")
                    .m_130940_(ChatFormatting.GREEN));
        }
    }
}
