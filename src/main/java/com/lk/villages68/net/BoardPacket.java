/*
 * Builds, on the server, the job board view of one settlement for one player and opens it on the
 * client through handle(), which shows JobBoardScreen only there. The static of() flattens names,
 * colours, supply gauges, growth details and job lists into plain fields. encode() writes them and
 * the buffer constructor reads them back in exactly the same order, so a field added or moved in
 * one must be mirrored in the other.
 */
package com.lk.villages68.net;

import com.lk.villages68.Age;
import com.lk.villages68.Growth;
import com.lk.villages68.Jobs;
import com.lk.villages68.Reputation;
import com.lk.villages68.Settlement;
import com.lk.villages68.Settlements;
import com.lk.villages68.Standing;
import com.lk.villages68.client.JobBoardScreen;
import com.lk.villages68.money.Money;
import com.lk.villages68.world.Buildings;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** One settlement's page: who they are, how they fare, what we owe them, what they owe us. */
public final class BoardPacket {
    /**
     * One row of board text; offers always carry true, while held jobs carry true only when they
     * belong to the settlement shown.
     */
    public record Line(String title, String detail, boolean flag) {}

    public int settlement;
    public String name = "", faction = "", standing = "", state = "", status = "", size = "";
    /** Chapter and development. */
    public String age = "", devText = "", project = "", blurb = "", buildings = "";
    public int ageRgb, devPct;
    public final List<Need> needs = new ArrayList<>();
    public int factionRgb, standingRgb;
    public int rep;
    public int food, water, fuel, medicine, foodDays; // food is days of food * 10, capped at 100
    public final List<Line> offers = new ArrayList<>();
    public final List<Line> jobs = new ArrayList<>();

    private BoardPacket() {}

    public static BoardPacket of(ServerPlayer p, Settlement s) {
        BoardPacket b = new BoardPacket();
        b.settlement = s.id;
        b.name = s.name;
        b.faction = s.faction.title;
        b.factionRgb = s.faction.rgb;
        b.rep = Reputation.of(p, s.faction);
        Standing st = Standing.of(b.rep);
        b.standing = st.title;
        // When the standing's colour yields no value, white 0xFFFFFF is sent instead.
        Integer c = st.color.m_126665_();
        b.standingRgb = c == null ? 0xFFFFFF : c;
        b.state = s.state.title;
        // Gauges go out as 0 to 100: 4.5 days of food gives 45 and twelve days caps at 100. Water
        // is a percent of capacity, so 30 of 60 gives 50, with capacity floored at 1 so a zero
        // capacity never divides by zero.
        b.food = Math.round(Math.min(100f, s.daysOfFood() * 10f));
        b.water = Math.round(Math.min(100f, s.water * 100f / Math.max(1f, s.waterCapacity())));
        b.fuel = Math.round(s.fuel);
        b.medicine = Math.round(s.medicine);
        b.foodDays = Math.round(s.daysOfFood());
        b.status = s.hungerStatus();
        b.size = s.size.title;
        // Age, development, project and building fields are filled only for settlements
        // Growth.ages accepts; otherwise they go out as empty strings and zero.
        if (Growth.ages(s)) {
            Age a = s.age();
            b.age = a.title;
            Integer ac = a.color.m_126665_();
            b.ageRgb = ac == null ? 0xFFFFFF : ac;
            b.devPct = Math.round(Growth.devFraction(s) * 100f);
            // The last age has no next step, so its text is fixed; any other reads like "12 / 40
            // development to the" followed by the next age's title.
            b.devText = a == Age.IMPERIAL
                ? "As far as it goes"
                : Math.round(s.dev) + " / " + a.devToNext + " development to the " + a.next().title;
            Growth.Project pr = Growth.project(s.project);
            if (pr != null) {
                b.project = pr.title();
                b.blurb = pr.blurb();
                // Needs pair by index with s.projectHave; a need past the end of that array counts
                // as 0 on hand.
                for (int i = 0; i < pr.needs().length; i++) {
                    Growth.Need n = pr.needs()[i];
                    b.needs.add(new Need(n.label(), Growth.icon(n),
                        i < s.projectHave.length ? s.projectHave[i] : 0, n.amount()));
                }
            }
            // Counts buildings by the type index held at position 4 of each entry; entries too
            // short, or whose type falls outside 0 to 12, are skipped.
            int[] have = new int[13];
            for (int[] bl : s.buildings) if (bl.length > 4 && bl[4] >= 0 && bl[4] < have.length) have[bl[4]]++;
            StringBuilder sb = new StringBuilder();
            for (int k = 0; k < have.length; k++) {
                if (have[k] == 0) continue;
                if (sb.length() > 0) sb.append(", ");
                // Builds text like "2 <title>s, 1 <title>" from lowercased titles; type 1 never
                // takes an s, and a count above one turns "armory" into "armorie" before the s is
                // added.
                sb.append(have[k]).append(" ").append(Buildings.title(k).toLowerCase(Locale.ROOT)
                    .replace("armory", have[k] > 1 ? "armorie" : "armory")).append(have[k] > 1 && k != 1 ? "s" : "");
            }
            b.buildings = sb.toString();
        }

        for (Jobs.Job j : Jobs.offers(p.f_8924_, s))
            b.offers.add(new Line(Jobs.title(j, p.f_8924_),
                Money.fmt(p, j.emeralds) + ", +" + j.rep + " reputation", true));
        // Jobs returned for the player's id are listed whatever settlement they came from; a
        // settlement id that no longer resolves shows no town name.
        for (Jobs.Job j : Jobs.get(p.f_8924_).of(p.m_20148_())) {
            Settlement home = Settlements.get(p.f_8924_).byId(j.settlement);
            // Whole days left are the gap to j.expires divided by 24000, never below zero, and
            // shown plus one: a gap of 30000 gives 1 and reads "2 days left", a gap of 10000 gives
            // 0 and reads "1 day left".
            long days = Math.max(0, (j.expires - p.f_8924_.m_129783_().m_46467_()) / 24000L);
            // Only name the job's town when it is not this one.
            String where = home == null ? "" : home.id == s.id ? "" : " \u00b7 for " + home.name;
            b.jobs.add(new Line(Jobs.title(j, p.f_8924_),
                j.have + "/" + j.need + where + " \u00b7 " + (days + 1) + " day" + (days == 0 ? "" : "s") + " left",
                j.settlement == s.id)); // true for this settlement's own jobs
        }
        return b;
    }

    /**
     * Reads fields in the order encode() writes them; the offer and job counts each come from a
     * single byte.
     */
    public BoardPacket(FriendlyByteBuf buf) {
        settlement = buf.m_130242_();
        name = buf.m_130277_(); faction = buf.m_130277_(); factionRgb = buf.readInt();
        standing = buf.m_130277_(); standingRgb = buf.readInt(); rep = buf.readInt();
        state = buf.m_130277_(); food = buf.readByte(); water = buf.readByte();
        fuel = buf.readByte(); medicine = buf.readByte(); foodDays = buf.m_130242_();
        status = buf.m_130277_(); size = buf.m_130277_();
        age = buf.m_130277_(); ageRgb = buf.readInt(); devPct = buf.m_130242_();
        devText = buf.m_130277_(); project = buf.m_130277_(); blurb = buf.m_130277_(); buildings = buf.m_130277_();
        int nn = buf.m_130242_();
        for (int i = 0; i < nn; i++)
            needs.add(new Need(buf.m_130277_(), buf.m_130267_(), buf.m_130242_(), buf.m_130242_()));
        int n = buf.readByte();
        for (int i = 0; i < n; i++) offers.add(new Line(buf.m_130277_(), buf.m_130277_(), buf.readBoolean()));
        n = buf.readByte();
        for (int i = 0; i < n; i++) jobs.add(new Line(buf.m_130277_(), buf.m_130277_(), buf.readBoolean()));
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(settlement);
        buf.m_130070_(name); buf.m_130070_(faction); buf.writeInt(factionRgb);
        buf.m_130070_(standing); buf.writeInt(standingRgb); buf.writeInt(rep);
        buf.m_130070_(state); buf.writeByte(food); buf.writeByte(water);
        buf.writeByte(fuel); buf.writeByte(medicine); buf.m_130130_(foodDays);
        buf.m_130070_(status); buf.m_130070_(size);
        buf.m_130070_(age); buf.writeInt(ageRgb); buf.m_130130_(devPct);
        buf.m_130070_(devText); buf.m_130070_(project); buf.m_130070_(blurb); buf.m_130070_(buildings);
        buf.m_130130_(needs.size());
        for (Need n : needs) { buf.m_130070_(n.label); buf.m_130055_(n.icon); buf.m_130130_(n.have); buf.m_130130_(n.need); }
        buf.writeByte(offers.size());
        for (Line l : offers) { buf.m_130070_(l.title); buf.m_130070_(l.detail); buf.writeBoolean(l.flag); }
        buf.writeByte(jobs.size());
        for (Line l : jobs) { buf.m_130070_(l.title); buf.m_130070_(l.detail); buf.writeBoolean(l.flag); }
    }

    /** One thing a project is waiting on, what is on hand, and the icon to show for it. */
    public record Need(String label, ItemStack icon, int have, int need) {}

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> JobBoardScreen.show(this));
        ctx.get().setPacketHandled(true);
    }

    public static final int TAKE = 0, TURN_IN = 1, DROP = 2, CONTRIBUTE = 3;
}
