/*
 * Sends a conversation from server to client. of() fills in the speaker's name and faction, the
 * player's standing, the spoken line, a mood line and the answers, while close() builds a packet
 * that only tells the client to shut the screen. encode() and the buffer constructor both stop
 * right after the close flag when it is set, so a closing packet carries just the entity id and
 * that flag. handle() opens DialogScreen on the client only.
 */
package com.lk.villages68.net;

import com.lk.villages68.Hands;
import com.lk.villages68.NpcFaction;
import com.lk.villages68.Opinion;
import com.lk.villages68.Reputation;
import com.lk.villages68.Standing;
import com.lk.villages68.Talk;
import com.lk.villages68.client.DialogScreen;
import com.lk.villages68.entity.GuardEntity;
import com.lk.villages68.entity.SettlerEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** A conversation: what they say, what you can answer, and where you stand with them. */
public final class DialogPacket {
    /**
     * One answer the player may give, with its display label, its hint, and whether it can be
     * chosen.
     */
    public record Option(String id, String label, String hint, boolean enabled) {}

    public int entity;
    public int factionRgb, standingRgb;
    public int mood;
    public boolean close; // the conversation is over; the client closes the screen
    public String name = "", faction = "", standing = "", line = "", moodTitle = "";
    public final List<Option> options = new ArrayList<>();

    private DialogPacket() {}

    public static DialogPacket of(ServerPlayer p, Mob who, String line, List<Option> options) {
        DialogPacket d = new DialogPacket();
        d.entity = who.m_19879_();
        d.name = who.m_7755_().getString();
        // Settlers and guards speak for their own faction; any other mob is treated as the
        // Drifters.
        NpcFaction f = who instanceof SettlerEntity s ? s.faction()
            : who instanceof GuardEntity g ? g.faction() : NpcFaction.DRIFTERS;
        d.faction = f.title;
        d.factionRgb = f.rgb;
        Standing st = Reputation.standing(p, f);
        d.standing = st.title;
        Integer c = st.color.m_126665_();
        d.standingRgb = c == null ? 0xFFFFFF : c;
        d.line = line;
        d.mood = Talk.mood(p, who);
        // The mood title grows with " · " separators: first the mood's title, then the personal
        // opinion tier if it is not empty, then "Works for" and the owner's name if the mob has
        // one, as in "<mood> · <tier> · Works for <owner>".
        d.moodTitle = Talk.moodTitle(d.mood);
        // Their personal opinion of the player, next to the faction standing.
        String bond = Opinion.tier(who, p.m_20148_()).title;
        if (!bond.isEmpty()) d.moodTitle = d.moodTitle + " \u00b7 " + bond;
        // Note whose hired hand this is, if anyone's.
        String boss = Hands.ownerName(who);
        if (boss != null) d.moodTitle = d.moodTitle + " \u00b7 Works for " + boss;
        // The given options are copied in their given order into this packet's list.
        d.options.addAll(options);
        return d;
    }

    /** Tells the client the conversation is over. */
    public static DialogPacket close(int entity) {
        DialogPacket d = new DialogPacket();
        d.entity = entity;
        d.close = true;
        return d;
    }

    public DialogPacket(FriendlyByteBuf buf) {
        entity = buf.m_130242_();
        close = buf.readBoolean();
        if (close) return;
        name = buf.m_130277_(); faction = buf.m_130277_(); factionRgb = buf.readInt();
        standing = buf.m_130277_(); standingRgb = buf.readInt();
        line = buf.m_130277_();
        mood = buf.m_130242_();
        moodTitle = buf.m_130277_();
        // At most 16 options are read, however many the count says.
        int n = Math.min(16, buf.m_130242_());
        for (int i = 0; i < n; i++)
            options.add(new Option(buf.m_130277_(), buf.m_130277_(), buf.m_130277_(), buf.readBoolean()));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entity);
        buf.writeBoolean(close);
        if (close) return;
        buf.m_130070_(name); buf.m_130070_(faction); buf.writeInt(factionRgb);
        buf.m_130070_(standing); buf.writeInt(standingRgb);
        buf.m_130070_(line);
        buf.m_130130_(mood);
        buf.m_130070_(moodTitle);
        buf.m_130130_(options.size());
        for (Option o : options) {
            buf.m_130070_(o.id); buf.m_130070_(o.label); buf.m_130070_(o.hint);
            buf.writeBoolean(o.enabled);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> DialogScreen.show(this));
        ctx.get().setPacketHandled(true);
    }
}
