/*
 * Builds, on the server, a shopkeeper's trade window for one player and sends it to the client,
 * where handle() opens TradeScreen. of() sets the title, the standing colour, the player's
 * balance, the trader's purse and deal, a note about prices, and one row per visible offer. Each
 * row holds buy and sell prices, remaining stock and the player's count of that item. encode() and
 * the buffer constructor keep one shared field order.
 */
package com.lk.villages68.net;

import com.lk.thermal68.Seasons;
import com.lk.villages68.Growth;
import com.lk.villages68.Needs;
import com.lk.villages68.Reputation;
import com.lk.villages68.Settlement;
import com.lk.villages68.Standing;
import com.lk.villages68.client.TradeScreen;
import com.lk.villages68.entity.SettlerEntity;
import com.lk.villages68.money.Market;
import com.lk.villages68.money.Money;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** A shopkeeper's wares, server to client. */
public final class TradePacket {
    public record Row(ItemStack stack, double buy, double sell,
                       int buyLeft, int sellLeft, int have) {}

    public int entity;
    public int standingRgb;
    public String title = "", standing = "", note = "";
    public double balance; // the player's money
    public boolean rubles;
    public double purse; // what the trader holds
    public int deal;
    public final List<Row> rows = new ArrayList<>();

    private TradePacket() {}

    public static TradePacket of(ServerPlayer p, SettlerEntity e) {
        TradePacket t = new TradePacket();
        t.entity = e.m_19879_();
        t.title = e.m_7755_().getString();
        Standing st = Reputation.standing(p, e.faction());
        t.standing = e.faction().title + " \u00b7 " + st.title;
        Integer c = st.color.m_126665_();
        t.standingRgb = c == null ? 0xFFFFFF : c;
        // Always true when built here.
        t.rubles = true;
        t.balance = Money.balance(p);
        Settlement s = e.settlement();
        // Note parts are joined with single spaces: a struggling town at sub-season 7 gets
        // "Struggling town: prices are up. Stocking up for winter: they pay more for food.", and
        // sub-season 9 or later adds the winter line instead of the stocking one.
        int sub = Seasons.subSeason(p.m_9236_());
        if (s != null && s.state == Settlement.State.STRUGGLING) t.note = "Struggling town: prices are up.";
        if (sub >= 6 && sub <= 8) t.note = (t.note.isEmpty() ? "" : t.note + " ") + "Stocking up for winter: they pay more for food.";
        if (sub >= 9) t.note = (t.note.isEmpty() ? "" : t.note + " ") + "Winter: food is dear.";

        CompoundTag stock = e.stock();
        t.purse = Market.purse(e);
        t.deal = Market.deal(e, p);

        // Add the town's age and size.
        if (s != null && Growth.ages(s))
            t.note = (t.note.isEmpty() ? "" : t.note + " ")
                + s.age().title + " " + s.size.title.toLowerCase(Locale.ROOT) + ".";

        // Only the offers Market.visible returns for this trader and standing become rows.
        for (Market.Offer o : Market.visible(e, st)) {
            double buy = Market.price(p, e, o, true);
            double sell = Market.price(p, e, o, false);
            // Units left to buy are the offer's buy stock minus the count kept under "b:" plus its
            // key in the trader's stock tag, floored at 0, so stock 16 with 10 recorded leaves 6;
            // the sell side uses "s:" the same way.
            int bl = Math.max(0, o.buyStock() - stock.m_128451_("b:" + o.key()));
            // A town short of food sells none of it.
            if (s != null && Needs.rations(o.stack()) > 0 && s.daysOfFood() < 2f) bl = 0;
            // The last value is the Market.has result for this item, sent as the row's have count.
            t.rows.add(new Row(o.stack(), buy, sell, bl,
                Math.max(0, o.sellStock() - stock.m_128451_("s:" + o.key())),
                Market.has(p, o.stack())));
        }
        return t;
    }

    public TradePacket(FriendlyByteBuf buf) {
        entity = buf.m_130242_();
        title = buf.m_130277_(); standing = buf.m_130277_(); standingRgb = buf.readInt();
        note = buf.m_130277_();
        balance = buf.readDouble(); rubles = buf.readBoolean();
        purse = buf.readDouble(); deal = buf.m_130242_();
        int n = buf.m_130242_();
        for (int i = 0; i < n; i++)
            rows.add(new Row(buf.m_130267_(), buf.readDouble(), buf.readDouble(),
                buf.m_130242_(), buf.m_130242_(), buf.m_130242_()));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entity);
        buf.m_130070_(title); buf.m_130070_(standing); buf.writeInt(standingRgb);
        buf.m_130070_(note);
        buf.writeDouble(balance); buf.writeBoolean(rubles);
        buf.writeDouble(purse); buf.m_130130_(deal);
        buf.m_130130_(rows.size());
        for (Row r : rows) {
            buf.m_130055_(r.stack); buf.writeDouble(r.buy); buf.writeDouble(r.sell);
            buf.m_130130_(r.buyLeft); buf.m_130130_(r.sellLeft); buf.m_130130_(r.have);
        }
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> TradeScreen.show(this));
        ctx.get().setPacketHandled(true);
    }
}
