/*
 * Draws and drives the client's faction menu: one screen that switches between a chooser of
 * premade factions, a browsable list of all factions, and, once the player belongs to one, tabs
 * for overview, members, ranks, relations and a 32 by 32 flag editor. Each view has an init method
 * that adds widgets and a render method that draws text and shapes around them, and both read the
 * shared ClientFactions state. Buttons never change faction data themselves; they send a named
 * action with an NBT payload to the server. The screen is rebuilt when refresh() is called or when
 * a handler sets the dirty flag for the next tick. Typed text is kept in the drafts map and the
 * flag being edited in static fields, so both outlive a rebuild.
 */
package com.lk.factions68.client;

import com.lk.factions68.Faction;
import com.lk.factions68.FactionsNetwork;
import com.lk.factions68.Premade;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

/** The one big screen behind the Y key.
 *  Before you have a faction it is the list to join or found one. After, it is
 *  the faction itself: overview, members and promotions, the rank tree, the
 *  relations, and the flag editor.
 *
 *  All of it is laid out by hand and rebuilt whenever a fresh copy of the
 *  faction arrives, without losing what you were in the middle of typing. */
public class FactionScreen extends Screen {
    /**
     * The order here is the tab order and must match the index constants below: each tab button
     * stores its array position into tab, and the switch statements read it back through those
     * constants.
     */
    private static final String[] TABS = {"Overview", "Members", "Ranks", "Relations", "Flag", "Factions"};
    /**
     * LIST is also the default branch of both switches, so any index outside 0 to 4 shows the
     * faction list.
     */
    private static final int OVERVIEW = 0, MEMBERS = 1, RANKS = 2, RELATIONS = 3, FLAG = 4, LIST = 5;
    /**
     * Side of the flag in cells; a flag is a flat int array of GRID * GRID = 1024 ARGB values
     * indexed y * GRID + x.
     */
    private static final int GRID = 32;

    /**
     * Eighteen ARGB colours, drawn and hit-tested as two rows of nine 13 px swatches. The last
     * entry is fully transparent, and the see-through checkerboard and tooltip key off it.
     */
    private static final int[] PALETTE = {
        0xFFFFFFFF, 0xFFAAAAAA, 0xFF555555, 0xFF1A1A1A,
        0xFFE03030, 0xFFF08020, 0xFFF0D040, 0xFF60C040,
        0xFF2E5E2E, 0xFF30A0A0, 0xFF3070E0, 0xFF1E3A6E,
        0xFF7040C0, 0xFFD050A0, 0xFF8B5A2B, 0xFFE8C8A0,
        0xFF6E1E1E, 0x00000000,
    };
    /**
     * Indexed by tool: 0 is the pencil, 1 flood-fills and 2 picks a colour, matching the switch in
     * the click handler.
     */
    private static final String[] TOOLS = {"Pencil", "Fill", "Pick colour"};

    /**
     * The fields from here to UNDO are static, so the open tab, selected rank, flag draft, pencil
     * colours, tool and undo history outlive this screen object and are still set the next time a
     * FactionScreen is constructed.
     */
    private static int tab = OVERVIEW;
    private static String selRole = "leader";
    @Nullable private static int[] draft;       // the flag being edited, persists across screens
    private static String draftFor = "";        // ...but is dropped when you walk into another faction
    /**
     * Pencil colours for the left (primary) and right (secondary) mouse button, as ARGB; the
     * colour pickers force alpha to 0xFF, so only the transparent palette entry gives a
     * see-through colour.
     */
    private static int primary = 0xFFFFFFFF;
    private static int secondary = 0xFF1A1A1A;
    private static int tool;
    private static int patternIdx;
    /**
     * Plain RGB without an alpha byte, sent as it is with the create action and handed to
     * ColorScreen unmasked.
     */
    private static int createColor = 0x3070E0;
    /**
     * Snapshots of draft taken before each edit, newest first; pushUndo trims it to 30, and
     * initFlag empties it whenever the draft is reseeded.
     */
    private static final ArrayDeque<int[]> UNDO = new ArrayDeque<>();

    private boolean choose;                     // showing the first-join chooser instead of the list

    private final Map<String, String> drafts = new HashMap<>();   // text you typed, keyed, kept across rebuilds
    /**
     * Widgets under the same keys as drafts, refilled on every init; val() reads live text from
     * here and refresh() uses the keys to restore focus.
     */
    private final Map<String, AbstractWidget> boxes = new HashMap<>();
    private final List<Node> nodes = new ArrayList<>();           // the rank tree, laid out during init
    /**
     * PNG files found in the flag folder by the last init of the Flag tab, sorted by path;
     * renderFlag only checks whether it is empty.
     */
    private final List<Path> pngs = new ArrayList<>();
    /**
     * One scroll offset shared by every scrolling view, counted in rows (card rows in the
     * chooser). The wheel changes it freely, each init clamps it to the list it shows, and a tab
     * switch resets it to 0.
     */
    private int scroll;
    /**
     * Page of the PNG list, clamped in initFlag to the pages that exist.
     */
    private int pngPage;

    /**
     * The panel rectangle, recomputed on each init: at most 440 by 256 and centred in the full
     * screen size held in f_96543_ and f_96544_.
     */
    private int left, top, width, height;
    /**
     * First y below the tab row, 26 px under the panel top.
     */
    private int contentTop;

    // arming a destructive button: the first press turns it red and asks again
    private String confirm = "";

    // set to rebuild the screen at the next tick
    private boolean dirty;

    // the flag grid paints while you drag
    private boolean painting;
    /**
     * The colour picked at mouse-down, reused for every cell the drag touches even if the palette
     * selection changes during the drag.
     */
    private int paintColor;

    // the parent of a rank just added, and the ranks that existed before it
    @Nullable private String addedUnder;
    /**
     * Both are set together by the add-rank button and cleared together by refresh(); while either
     * is null nothing is selected automatically.
     */
    @Nullable private Set<String> rolesBefore;

    // one line, bottom of the screen, disappears after a while
    private String status = "";
    /**
     * Chooses green or red text for the status line.
     */
    private boolean statusGood;
    /**
     * Ticks left to show the status; status() sets it to 100 and each tick lowers it by one, so a
     * message lasts 100 ticks.
     */
    private int statusTime;

    /**
     * choose asks for the premade chooser, but init drops it as soon as the player has a faction.
     */
    public FactionScreen(boolean choose) {
        super(Component.m_237113_("Factions"));
        this.choose = choose;
    }

    @Override public boolean m_7043_() { return false; }

    /**
     * Every change made from this screen is an action name plus an NBT payload sent to the server
     * over FactionsNetwork.CHANNEL; faction data in ClientFactions is only read here.
     */
    private static void send(String action, CompoundTag t) { FactionsNetwork.CHANNEL.sendToServer(new FactionsNetwork.Action(action, t)); }
    private static void send(String action) { send(action, new CompoundTag()); }
    /**
     * Helpers for one-entry payloads: a string under k, or a UUID under the key u, which the
     * leader, kick and setrole actions use.
     */
    private static CompoundTag tag(String k, String v) { var t = new CompoundTag(); t.m_128359_(k, v); return t; }
    private static CompoundTag uuid(UUID u) { var t = new CompoundTag(); t.m_128362_("u", u); return t; }

    /** Rebuild around the current copy of the faction, keeping where you
     *  were and what you typed: a role you just added is selected for editing,
     *  and nothing you wrote disappears. */
    public void refresh() {
        var mine = ClientFactions.mine;
        // Only acts after the add-rank button: it selects the first role that was absent before
        // and whose parent is the rank it was added under. If that role is not in the data yet,
        // nothing matches, and the pending state is dropped either way.
        if (addedUnder != null && mine != null && rolesBefore != null) {
            for (var r : mine.roles) {
                if (!rolesBefore.contains(r.id) && addedUnder.equals(r.parent)) {
                    selRole = r.id;
                    drafts.remove("rname"); // the box was showing the old one, take the new name
                    break;
                }
            }
            addedUnder = null;
            rolesBefore = null;
        }

        // Remembers which keyed box had focus, because the rebuild below replaces every widget;
        // focus then goes to the new widget under the same key, if this view still has one.
        String focused = null;
        for (var e : boxes.entrySet()) if (e.getValue().m_93696_()) focused = e.getKey();
        m_232761_();
        if (focused != null && boxes.get(focused) != null) m_7522_(boxes.get(focused));
    }

    /**
     * Shows msg on the line under the panel for 100 ticks; a later call replaces an earlier
     * message.
     */
    public void status(String msg, boolean good) {
        status = msg;
        statusGood = good;
        statusTime = 100;
    }

    /**
     * Runs each tick: counts the status down, keeps cursors blinking, and carries out a rebuild
     * that a handler asked for with later().
     */
    @Override public void m_86600_() {
        super.m_86600_();
        if (statusTime > 0) statusTime--;
        // keeps the text cursor blinking
        for (var w : boxes.values()) if (w instanceof EditBox e) e.m_94120_();
        if (dirty) {
            // The flag is cleared before refresh(), so a rebuild that itself calls later() is
            // picked up on the following tick rather than lost.
            dirty = false;
            refresh();
        }
    }

    /** ask for a rebuild at the next tick instead of now */
    private void later() {
        // Button handlers use this instead of calling refresh() directly, so the rebuild waits
        // until the click that caused it has finished.
        dirty = true;
    }

    // --- widget helpers -----------------------------------------------------

    /** a single-line box that remembers what you typed under {@code key}. It
     *  starts from the typed text if there is any, else from {@code value}. */
    private EditBox box(String key, int x, int y, int w, String value, int max, @Nullable String hint) {
        var b = new EditBox(f_96547_, x, y, w, 16, Component.m_237113_(key));
        b.m_94199_(max);
        // Every edit is copied into drafts, so when init runs again the new box starts from what
        // was typed instead of from value; callers remove the key once the text is sent, which
        // returns the box to the faction's value.
        b.m_94144_(drafts.getOrDefault(key, value));
        b.m_94151_(v -> drafts.put(key, v));
        if (hint != null) b.m_257771_(Component.m_237113_(hint).m_130940_(ChatFormatting.DARK_GRAY));
        // Registering under key lets val() and refresh() find this box again; a second box with
        // the same key in one init would replace the first in the map.
        boxes.put(key, b);
        return m_142416_(b);
    }

    /**
     * Reads a box's current text, falling back to its draft and then to def when no widget exists
     * under key, as with the description on a read-only overview.
     */
    private String val(String key, String def) {
        var w = boxes.get(key);
        if (w instanceof EditBox e) return e.m_94155_();
        if (w instanceof MultiLineEditBox m) return m.m_239249_();
        return drafts.getOrDefault(key, def);
    }

    /**
     * Both overloads add a button with the given bounds whose press just runs r; the Component
     * form lets callers colour or combine labels.
     */
    private Button button(String label, int x, int y, int w, int h, Runnable r) {
        return m_142416_(Button.m_253074_(Component.m_237113_(label), b -> r.run())
            .m_252987_(x, y, w, h).m_253136_());
    }

    private Button button(Component label, int x, int y, int w, int h, Runnable r) {
        return m_142416_(Button.m_253074_(label, b -> r.run())
            .m_252987_(x, y, w, h).m_253136_());
    }

    /** a destructive button: press once to arm it, once more to do it */
    private Button confirmButton(String key, String label, int x, int y, int w, int h, Runnable r) {
        // The label is chosen when the button is built, so the red Sure? only appears after
        // later() rebuilds the screen. A first press stores key in confirm, and a press on a
        // button with the same key clears confirm and runs r. Keys include a member UUID, faction
        // id or rank id, so arming one row's button leaves the others unarmed.
        boolean armed = key.equals(confirm);
        return m_142416_(Button.m_253074_(armed
                ? Component.m_237113_("Sure?").m_130940_(ChatFormatting.RED)
                : Component.m_237113_(label), b -> {
            if (key.equals(confirm)) {
                confirm = "";
                r.run();
            } else {
                confirm = key;
            }
            // Rebuilds after both presses: to show the armed label, or to drop it after running.
            later();
        }).m_252987_(x, y, w, h).m_253136_());
    }

    private static Tooltip tip(String s) { return Tooltip.m_257550_(Component.m_237113_(s)); }

    /**
     * Masks off the alpha byte, so ARGB and RGB inputs give the same colour.
     */
    private static MutableComponent colored(String s, int rgb) {
        return Component.m_237113_(s).m_130938_(st -> st.m_178520_(rgb & 0xFFFFFF));
    }

    /**
     * Shortens s to w pixels in the screen font, leaving room for the three dots it appends; a
     * width narrower than the dots yields just the dots.
     */
    private String fit(String s, int w) {
        if (f_96547_.m_92895_(s) <= w) return s;
        return f_96547_.m_92834_(s, Math.max(0, w - f_96547_.m_92895_("..."))) + "...";
    }

    /**
     * The switch has no default, so it must name every Perm constant; a new constant in the enum
     * stops this compiling until it gets a label here.
     */
    private static String shortName(Faction.Perm p) {
        return switch (p) {
            case INVITE -> "Invite";
            case KICK -> "Kick";
            case PROMOTE -> "Promote";
            case CLAIM -> "Claim land";
            case EDIT_INFO -> "Edit info";
            case EDIT_FLAG -> "Edit flag";
            case RELATIONS -> "Relations";
            case MANAGE_ROLES -> "Manage ranks";
        };
    }

    // --- frame --------------------------------------------------------------

    @Override
    protected void m_7856_() {
        // Widgets and tree nodes from the previous layout are dropped first, because this runs
        // again on every rebuild.
        boxes.clear();
        nodes.clear();
        // The panel is at most 440 by 256, with at least 6 px on each side and 13 px above and
        // below; a 400 px wide screen gives width 388 and left 6.
        width = Math.min(f_96543_ - 12, 440);
        height = Math.min(f_96544_ - 26, 256);
        left = (f_96543_ - width) / 2;
        top = (f_96544_ - height) / 2;
        contentTop = top + 26;

        Faction mine = ClientFactions.mine;
        // once you have a faction the chooser has nothing left to offer
        if (choose && mine != null) choose = false;
        // A player without a faction is forced onto the list tab; the static tab then stays LIST
        // after they join until they pick another tab.
        if (mine == null && tab != LIST) tab = LIST;   // a player without a faction can only browse

        // The chooser replaces everything else, tab row included.
        if (choose) {
            initChooser();
            return;
        }

        if (mine != null) {
            // Six equal tab slots across the panel less 4 px on each side; each button is 2 px
            // narrower than its slot to leave a gap.
            int bw = (width - 8) / TABS.length;
            for (int i = 0; i < TABS.length; i++) {
                // k is a final copy of i for the lambda.
                int k = i;
                var b = button(TABS[i], left + 4 + i * bw, top + 5, bw - 2, 16, () -> {
                    tab = k;
                    scroll = 0;
                    confirm = "";
                    later();
                });
                // The open tab's button is inactive, which marks it as the current one.
                b.f_93623_ = tab != i;
            }
        }

        // Without a faction tab is already LIST here, so the other branches always get a non-null
        // faction.
        switch (tab) {
            case OVERVIEW -> initOverview(mine);
            case MEMBERS -> initMembers(mine);
            case RANKS -> initRanks(mine);
            case RELATIONS -> initRelations(mine);
            case FLAG -> initFlag(mine);
            default -> initList(mine);
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        // Drawing order: dimmed background, panel fill and border, the view's own text and shapes,
        // then the widgets through super so buttons sit on top, then the status line, then any
        // tooltip.
        m_280273_(g);
        g.m_280509_(left, top, left + width, top + height, 0xF0141414);
        g.m_280637_(left, top, width, height, 0xFF4A4A4A);

        Faction mine = ClientFactions.mine;
        List<Component> tooltip = null;
        if (choose) {
            renderChooser(g, mx, my);
        } else if (mine == null) {
            // No faction means the list without a tab row, so the title takes that row.
            g.m_280653_(f_96547_, Component.m_237113_("Factions").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD),
                f_96543_ / 2, top + 9, 0xFFFFFF);
            renderList(g, mx, my, null);
        } else {
            switch (tab) {
                case OVERVIEW -> renderOverview(g, mine);
                case MEMBERS -> renderMembers(g, mine);
                // Only the rank tree and the flag palette produce tooltips; they are returned
                // instead of drawn so they can be painted last.
                case RANKS -> tooltip = renderRanks(g, mine, mx, my);
                case RELATIONS -> renderRelations(g, mine);
                case FLAG -> tooltip = renderFlag(g, mine, mx, my);
                default -> renderList(g, mx, my, mine);
            }
        }

        super.m_88315_(g, mx, my, pt);

        if (statusTime > 0 && !status.isEmpty()) {
            int sw = f_96547_.m_92895_(status) + 8;
            // The status sits 3 px below the panel but never lower than 10 px above the screen
            // bottom.
            int sy = Math.min(top + height + 3, f_96544_ - 10);
            g.m_280509_(f_96543_ / 2 - sw / 2, sy - 1, f_96543_ / 2 + sw / 2, sy + 9, 0xC0000000);
            g.m_280137_(f_96547_, status, f_96543_ / 2, sy, statusGood ? 0x77FF77 : 0xFF7777);
        }

        // last, so it paints over everything, including the status line
        if (tooltip != null) g.m_280666_(f_96547_, tooltip, mx, my);
    }

    /** a flag, or a plain square if it has none yet */
    private void drawFlag(GuiGraphics g, String id, int x, int y, int size, int fallback) {
        // FlagTextures supplies a 32 by 32 texture per faction id, stretched here to size with
        // blending on so its transparent cells show what is beneath; with no texture the square is
        // filled with the opaque fallback colour.
        var tex = FlagTextures.get(id);
        // A 1 px black frame is drawn first in both cases.
        g.m_280509_(x - 1, y - 1, x + size + 1, y + size + 1, 0xFF000000);
        if (tex == null) {
            g.m_280509_(x, y, x + size, y + size, 0xFF000000 | fallback);
            return;
        }
        RenderSystem.enableBlend();
        g.m_280411_(tex, x, y, size, size, 0.0F, 0.0F, 32, 32, 32, 32);
        RenderSystem.disableBlend();
    }

    // =========================================================================
    //  Overview: name, tag, description, colour, claiming, leaving
    // =========================================================================

    /** Each root rank followed by the ranks under it, depth first; ranks not reachable from a root come last. */
    private static List<Faction.Role> treeOrder(Faction f) {
        // Roots are the roles with no parent or with a parent id that matches no role.
        var out = new ArrayList<Faction.Role>();
        for (var r : f.roles) {
            if (r.parent != null && f.role(r.parent) != null) continue;
            walk(f, r, out);
        }
        // Any role the walk did not reach, such as one whose parent links form a loop, is
        // appended, so each role of f.roles ends up in the result.
        for (var r : f.roles) if (!out.contains(r)) out.add(r);
        return out;
    }

    private static void walk(Faction f, Faction.Role r, List<Faction.Role> out) {
        // The contains check stops a loop in the parent links from recursing forever; children are
        // visited in f.roles order.
        if (out.contains(r)) return;
        out.add(r);
        for (var c : f.roles) if (r.id.equals(c.parent)) walk(f, c, out);
    }

    /**
     * Counts members whose role id equals role; members maps each player UUID to a role id.
     */
    private static int membersIn(Faction f, String role) {
        int n = 0;
        for (var r : f.members.values()) if (r.equals(role)) n++;
        return n;
    }

    private void initOverview(Faction f) {
        // The right column starts 88 px in, leaving room for the 64 px flag and the stats under
        // it.
        int x = left + 88;
        int rw = width - 96;
        // Without EDIT_INFO the name and tag boxes stay but become read-only and every button
        // below is inactive; the description box is not created at all, and renderOverview draws
        // the text instead.
        boolean edit = ClientFactions.can(Faction.Perm.EDIT_INFO);

        var name = box("name", x, contentTop + 12, rw - 58, f.name, 24, "Name");
        // The boxes cap the tag at 5 characters and the name at 24; Save sends whatever val()
        // returns.
        var tagBox = box("tag", x + rw - 52, contentTop + 12, 52, f.tag, 5, "TAG");
        name.m_94186_(edit);
        tagBox.m_94186_(edit);

        // multi-line, so a long description wraps instead of scrolling sideways
        if (edit) {
            var desc = new MultiLineEditBox(f_96547_, x, contentTop + 44, rw, 50,
                Component.m_237113_("What your faction is about..."), Component.m_237113_("Description"));
            desc.m_239313_(200);
            // Seeded from the draft first, like box(), so a rebuild keeps a half-typed
            // description.
            desc.m_240159_(drafts.getOrDefault("desc", f.description));
            desc.m_239273_(v -> drafts.put("desc", v));
            boxes.put("desc", desc);
            m_142416_(desc);
        }

        // by is the first button row, below the 50 px description box that starts at contentTop +
        // 44.
        int by = contentTop + 100;
        // The picked colour goes straight to the server as an info action carrying only color.
        var col = button("Colour", x, by, 64, 18, () -> f_96541_.m_91152_(
            new ColorScreen(this, f.color, c -> {
                var t = new CompoundTag();
                t.m_128405_("color", c);
                send("info", t);
            })));
        col.f_93623_ = edit;

        // Sends all three fields together, each from the live box or else the faction's current
        // value, with newlines from the multi-line box flattened to spaces. The drafts are dropped
        // so the next rebuild shows what the faction holds.
        var save = button("Save details", x + 84, by, rw - 84, 18, () -> {
            var t = new CompoundTag();
            t.m_128359_("name", val("name", f.name));
            t.m_128359_("tag", val("tag", f.tag));
            t.m_128359_("desc", val("desc", f.description).replace('\n', ' '));
            send("info", t);
            drafts.remove("name");
            drafts.remove("tag");
            drafts.remove("desc");
        });
        save.f_93623_ = edit;

        int half = (rw - 4) / 2;
        // Each toggle sends the negation of the value it was built with; its label only changes
        // once the faction data changes and the screen is rebuilt.
        var join = button(f.open ? "Joining: open to all" : "Joining: invite only", x, by + 22, half, 18, () -> {
            var t = new CompoundTag();
            t.m_128379_("openJoin", !f.open);
            send("info", t);
        });
        join.f_93623_ = edit;
        join.m_257544_(tip("Open: anyone can join from the faction list. Invite only: they need an invite."));

        var ff = button(f.friendlyFire ? "Friendly fire: on" : "Friendly fire: off", x + half + 4, by + 22, rw - half - 4, 18, () -> {
            var t = new CompoundTag();
            t.m_128379_("ff", !f.friendlyFire);
            send("info", t);
        });
        ff.f_93623_ = edit;
        ff.m_257544_(tip("Can members hurt each other?"));

        // Four buttons share the bottom row: the panel width less 16 px of margin and three 3 px
        // gaps, divided by four.
        int bw = (width - 16 - 9) / 4;
        int y = top + height - 24;
        boolean claim = ClientFactions.can(Faction.Perm.CLAIM);
        var c1 = button("Claim this chunk", left + 8, y, bw, 18, () -> send("claim"));
        var c2 = button("Unclaim it", left + 8 + bw + 3, y, bw, 18, () -> send("unclaim"));
        c1.f_93623_ = claim;
        c2.f_93623_ = claim;
        c1.m_257544_(tip("Claims the chunk you're standing in for your faction"));

        // Leave is always offered; Disband only to an operator or to the leader of a faction that
        // is not premade.
        confirmButton("leave", "Leave faction", left + 8 + 2 * (bw + 3), y, bw, 18, () -> send("leave"));
        var me = ClientFactions.self();
        boolean canDisband = ClientFactions.op() || (me != null && me.equals(f.leader) && !f.premade);
        if (canDisband) {
            confirmButton("disband", "Disband", left + 8 + 3 * (bw + 3), y, bw, 18, () -> send("disband"));
        }
    }

    private void renderOverview(GuiGraphics g, Faction f) {
        int x = left + 88;
        int rw = width - 96;
        // The flag sits at the top left, with the faction colour as the fallback square.
        drawFlag(g, f.id, left + 10, contentTop + 4, 64, f.color);

        // The mine compound in ClientFactions.data supplies the claim counts here and inviteCount
        // on the Members tab.
        var m = ClientFactions.data.m_128469_("mine");
        // my is null when myRole names no role of f, shown then as a white dash.
        var my = f.role(ClientFactions.myRole);
        // No leader reads nobody; a leader UUID without a known name reads ?.
        String leader = f.leader == null ? "nobody" : f.names.getOrDefault(f.leader, "?");

        // the faction's numbers, under the flag
        int ly = contentTop + 76;
        // Each stat line is cut to 76 px, the width of the column under the flag.
        g.m_280488_(f_96547_, fit("Members: " + f.members.size(), 76), left + 8, ly, 0xCCCCCC);
        g.m_280488_(f_96547_, fit("Land: " + m.m_128451_("claimCount") + "/" + m.m_128451_("claimLimit"), 76), left + 8, ly + 11, 0xCCCCCC);
        g.m_280430_(f_96547_, colored(fit(my == null ? "-" : my.name, 76), my == null ? 0xFFFFFF : my.color), left + 8, ly + 22, 0xFFFFFF);
        g.m_280488_(f_96547_, fit("Leader: " + leader, 76), left + 8, ly + 33, 0x999999);
        if (f.premade) g.m_280488_(f_96547_, "Premade", left + 8, ly + 44, 0xC8A050);

        g.m_280488_(f_96547_, "Name", x, contentTop + 2, 0x999999);
        g.m_280488_(f_96547_, "Tag", x + rw - 52, contentTop + 2, 0x999999);

        g.m_280488_(f_96547_, "Description", x, contentTop + 34, 0x999999);
        // The actual text box is added as a widget in initOverview(); only read-only text is drawn here
        if (!ClientFactions.can(Faction.Perm.EDIT_INFO)) { // read-only: no MultiLineEditBox exists
            // Wrapped lines stop once y passes contentTop + 88, so at most five 10 px lines show
            // where the box would be.
            int y = contentTop + 46;
            for (var line : f_96547_.m_92923_(Component.m_237113_(f.description.isEmpty() ? "(none)" : f.description), rw)) {
                if (y > contentTop + 88) break;
                g.m_280648_(f_96547_, line, x, y, 0xDDDDDD);
                y += 10;
            }
        }

        // A colour sample next to the 64 px Colour button, its black rim drawn first.
        g.m_280509_(x + 67, contentTop + 101, x + 81, contentTop + 117, 0xFF000000);
        g.m_280509_(x + 68, contentTop + 102, x + 80, contentTop + 116, 0xFF000000 | f.color);

        // claimMode 0 and 1 get their own text; every other value uses the strongest description.
        int mode = ClientFactions.data.m_128451_("claimMode");
        String land = mode == 0 ? "Claimed land isn't protected on this server: it only marks your territory."
            : mode == 1 ? "Only your members (and allies) can build on your land. Explosions still break it."
            : "Nothing breaks your land except your members (and allies): not even explosions.";
        int y = contentTop + 148;
        for (var line : f_96547_.m_92923_(Component.m_237113_(land), rw)) {
            g.m_280648_(f_96547_, line, x, y, 0x888888);
            y += 10;
        }
    }

    // =========================================================================
    //  Members: who is in, who they report to, promoting and kicking
    // =========================================================================

    private List<UUID> sortedMembers(Faction f) {
        // Members ordered by f.depth of their role, then by lower-cased name with ? for a missing
        // one. Init and render both call this, so a row's buttons and its text come from the same
        // order.
        var list = new ArrayList<>(f.members.keySet());
        list.sort(Comparator.comparingInt((UUID u) -> f.depth(f.members.get(u)))
            .thenComparing(u -> f.names.getOrDefault(u, "?").toLowerCase()));
        return list;
    }

    private int memberRows() {
        // Rows are 20 px from contentTop + 14 down to 32 px above the panel bottom: a 256 px panel
        // gives (256 - 32 - 40) / 20 = 9 rows, and never fewer than one.
        return Math.max(1, (top + height - 32 - (contentTop + 14)) / 20);
    }

    private int rankX() {
        // Left edge of the rank button, counted from the right: an 8 px margin, the 66 px Make
        // leader button, 40 px for Kick and 96 px for the rank itself.
        return left + width - 8 - 66 - 40 - 96;
    }

    private void initMembers(Faction f) {
        var list = sortedMembers(f);
        int rows = memberRows();
        // Keeps the last page full: with 12 members and 9 rows scroll is at most 3, and with fewer
        // members than rows it is 0.
        scroll = Math.max(0, Math.min(scroll, list.size() - rows));
        var me = ClientFactions.self();

        // what they can be made into, in tree order so it steps up and down
        // instead of jumping around
        var assignable = new ArrayList<Faction.Role>();
        // Candidate ranks leave out leader and any rank ClientFactions.above rejects; treeOrder
        // puts parents before their children.
        for (var r : treeOrder(f)) if (!"leader".equals(r.id) && ClientFactions.above(r.id)) assignable.add(r);

        for (int i = 0; i < rows && i + scroll < list.size(); i++) {
            UUID u = list.get(i + scroll);
            String role = f.members.get(u);
            int y = contentTop + 14 + i * 20;
            boolean self = u.equals(me);
            // over is true for other members whose role passes ClientFactions.above; kicking and
            // re-ranking need it, handing over leadership does not.
            boolean over = !self && ClientFactions.above(role);

            // Only the leader sees Make leader, and not on their own row or on anyone already
            // holding the leader role.
            if (ClientFactions.leader() && !self && !"leader".equals(role)) {
                confirmButton("lead" + u, "Make leader", left + width - 8 - 66, y, 66, 18,
                    () -> send("leader", uuid(u))).m_257544_(tip("Hand the faction over to them"));
            }
            if (ClientFactions.can(Faction.Perm.KICK) && over) {
                confirmButton("kick" + u, "Kick", left + width - 8 - 66 - 40, y, 38, 18, () -> send("kick", uuid(u)));
            }
            // With one candidate or none there is nothing to step through, so the button is left
            // out and renderMembers draws the rank as text.
            if (ClientFactions.can(Faction.Perm.PROMOTE) && over && assignable.size() > 1) {
                var cur = f.role(role);
                int idx = -1;
                // idx ends at the member's rank in the candidate list or stays -1; (idx + 1) %
                // size then takes the next one, wrapping round. With candidates A, B, C a member
                // on C moves to A, and so does a member on a rank outside the list.
                for (int k = 0; k < assignable.size(); k++) if (assignable.get(k).id.equals(role)) idx = k;
                var next = assignable.get((idx + 1) % assignable.size());
                // The label shows the current rank with an arrow; the rank it becomes was computed
                // above for the tooltip and the payload.
                var b = button(colored(fit(cur == null ? role : cur.name, 84) + " \u25B8", cur == null ? 0xFFFFFF : cur.color),
                    rankX(), y, 94, 18, () -> {
                    var t = uuid(u);
                    t.m_128359_("role", next.id);
                    send("setrole", t);
                });
                b.m_257544_(tip("Click to change their rank (next: " + next.name + ")"));
            }
        }

        if (ClientFactions.can(Faction.Perm.INVITE)) {
            int y = top + height - 24;
            // The invite box holds at most 16 characters.
            box("invite", left + 50, y + 1, 120, "", 16, "Player name");
            button("Invite", left + 174, y, 50, 18, () -> {
                // A blank name sends nothing; otherwise the draft is dropped and the screen
                // rebuilt so the box comes back empty.
                String n = val("invite", "").trim();
                if (n.isEmpty()) return;
                send("invite", tag("name", n));
                drafts.remove("invite");
                later();
            });
        }
    }

    private void renderMembers(GuiGraphics g, Faction f) {
        var list = sortedMembers(f);
        g.m_280488_(f_96547_, "Members (" + list.size() + ")", left + 8, contentTop + 2, 0xFFFFFF);
        int rows = memberRows();
        var me = ClientFactions.self();
        boolean promote = ClientFactions.can(Faction.Perm.PROMOTE);
        // the rank button only exists when there is more than one rank to pick from
        int assignable = 0;
        // Counts the same candidates as initMembers: f.roles and treeOrder hold the same roles,
        // only in a different order.
        for (var o : f.roles) if (!"leader".equals(o.id) && ClientFactions.above(o.id)) assignable++;

        for (int i = 0; i < rows && i + scroll < list.size(); i++) {
            UUID u = list.get(i + scroll);
            String role = f.members.get(u);
            var r = f.role(role);
            int y = contentTop + 14 + i * 20;
            int color = r == null ? 0xFFFFFF : r.color;

            // Every other row gets a faint stripe; the small square is the rank colour.
            if (i % 2 == 0) g.m_280509_(left + 4, y - 1, left + width - 4, y + 19, 0x30FFFFFF);
            g.m_280509_(left + 8, y + 6, left + 13, y + 11, 0xFF000000 | color);
            // A star marks the leader role and (you) the viewer; the name is cut to end before the
            // rank column.
            String name = ("leader".equals(role) ? "\u2605 " : "") + f.names.getOrDefault(u, "?") + (u.equals(me) ? " (you)" : "");
            g.m_280488_(f_96547_, fit(name, rankX() - left - 22), left + 17, y + 5, 0xFFFFFF);

            // Must match the button condition in initMembers, or the rank would be drawn as text
            // under its own button or not at all.
            boolean hasButton = promote && assignable > 1 && !u.equals(me) && ClientFactions.above(role);
            if (!hasButton) {
                g.m_280430_(f_96547_, colored(fit(r == null ? role : r.name, 94), color), rankX() + 4, y + 5, 0xFFFFFF);
            }
        }
        // Shows the visible range, e.g. 4-12 of 12 with scroll 3 and 9 rows.
        if (list.size() > rows) {
            g.m_280488_(f_96547_, (scroll + 1) + "-" + Math.min(list.size(), scroll + rows) + " of " + list.size() + " (scroll)",
                left + width - 120, contentTop + 2, 0x777777);
        }

        if (ClientFactions.can(Faction.Perm.INVITE)) {
            int y = top + height - 24;
            g.m_280488_(f_96547_, "Invite:", left + 10, y + 5, 0xAAAAAA);
            int n = ClientFactions.data.m_128469_("mine").m_128451_("inviteCount");
            if (n > 0) {
                g.m_280488_(f_96547_, n + " invite" + (n == 1 ? "" : "s") + " waiting", left + 232, y + 5, 0x777777);
            }
        }
    }

    // =========================================================================
    //  Ranks: the tree and the powers
    // =========================================================================

    /** the width the tree gets; the rest is the selected rank's own panel */
    private int treeW() {
        // Three fifths of the panel less 8 px; the rank editor uses the rest, starting at treeW()
        // + 16.
        return width * 3 / 5 - 8;
    }

    /** place every rank in a tree: children under their parent, leaves spread out,
     *  each parent centred over whatever is under it. */
    private void layoutTree(Faction f) {
        nodes.clear();
        int cx = left + 8;
        int cy = contentTop + 14;
        int cw = treeW();
        // The tree gets the area from contentTop + 14 down to 8 px above the panel bottom, treeW()
        // wide.
        int ch = top + height - 8 - cy;

        // width of the leaves under each node
        Map<String, Integer> leaves = new HashMap<>();
        var roots = new ArrayList<Faction.Role>();
        for (var r : f.roles) {
            // a rank whose parent was deleted has to land somewhere, so treat it as a root
            if (r.parent == null || f.role(r.parent) == null) roots.add(r);
        }
        // total is the leaf count of the whole forest, which is the number of equal horizontal
        // slots.
        int total = 0;
        for (var r : roots) total += countLeaves(f, r, leaves, new HashSet<>());

        int maxDepth = 0;
        // maxDepth is the largest f.depth over all roles and sets the vertical spacing.
        for (var r : f.roles) maxDepth = Math.max(maxDepth, f.depth(r.id));

        // Worked through: 4 leaves across 256 px give slot 64, so nodes are min(86, 60) = 60 px
        // wide; with ch 200 and maxDepth 3, gap = min(36, 182 / 3) = 36 and nodes are min(16, 30)
        // = 16 px tall. The Math.max(1, ...) guards keep an empty tree or a zero depth from
        // dividing by zero.
        float slot = (float) cw / Math.max(1, total);
        int gap = Math.min(36, (ch - 18) / Math.max(1, maxDepth));
        int nh = Math.max(10, Math.min(16, gap - 6));
        int nw = (int) Math.max(16, Math.min(86, slot - 4));

        // Each root takes the next run of slots, as wide as its own leaf count.
        int start = 0;
        // A fresh seen set for placing, separate from the one countLeaves used.
        Set<String> seen = new HashSet<>();
        for (var r : roots) {
            place(f, r, null, 0, start, slot, gap, nw, nh, cx, cy, leaves, seen);
            start += leaves.getOrDefault(r.id, 1);
        }
    }

    private int countLeaves(Faction f, Faction.Role r, Map<String, Integer> leaves, Set<String> seen) {
        // A role already counted gives 0, so a loop or repeat visit isn't counted twice; a role
        // with no children counts as one leaf. Each role's count is stored in leaves for place().
        if (!seen.add(r.id)) return 0;
        int n = 0;
        for (var c : f.roles) if (r.id.equals(c.parent)) n += countLeaves(f, c, leaves, seen);
        n = Math.max(1, n);
        leaves.put(r.id, n);
        return n;
    }

    private void place(Faction f, Faction.Role r, @Nullable Node parent, int depth, int start,
                       float slot, int gap, int nw, int nh, int cx, int cy,
                       Map<String, Integer> leaves, Set<String> seen) {
        // Skips a role already placed, which also stops loops.
        if (!seen.add(r.id)) return;
        int lw = leaves.getOrDefault(r.id, 1);
        // A node is centred over the middle of its own slots: a root 4 leaves wide starting at
        // slot 0 is centred at cx + 2 * slot, and its second child, 1 leaf wide starting at slot
        // 1, at cx + 1.5 * slot.
        float center = cx + slot * (start + lw / 2f);
        // Each depth level sits gap pixels lower; x is the left edge after centring.
        Node n = new Node(r, Math.round(center - nw / 2f), cy + depth * gap, nw, nh, parent);
        nodes.add(n);
        int s = start;
        // Children take consecutive runs of this node's slots, in f.roles order.
        for (var c : f.roles) if (r.id.equals(c.parent)) {
            place(f, c, n, depth + 1, s, slot, gap, nw, nh, cx, cy, leaves, seen);
            s += leaves.getOrDefault(c.id, 1);
        }
    }

    /**
     * MANAGE_ROLES is required first; the leader role is then editable only by an operator or
     * someone whose own role is leader, and any other rank whenever ClientFactions.above accepts
     * it.
     */
    private boolean canEditRole(Faction f, Faction.Role r) {
        if (!ClientFactions.can(Faction.Perm.MANAGE_ROLES)) return false;
        if ("leader".equals(r.id)) return ClientFactions.op() || "leader".equals(ClientFactions.myRole);
        return ClientFactions.above(r.id);
    }

    /**
     * One placed rank box with a link to its parent's box; renderRanks draws connectors from it
     * and the click handler hit-tests it.
     */
    private record Node(Faction.Role role, int x, int y, int w, int h, @Nullable Node parent) {}

    private void initRanks(Faction f) {
        // Falls back to the leader rank when the selected one is gone; if even that is missing,
        // only the tree is laid out.
        if (f.role(selRole) == null) selRole = "leader";
        layoutTree(f);
        var r = f.role(selRole);
        if (r == null) return;

        // The editor panel starts 16 px right of the tree and runs to 8 px from the panel edge.
        int ex = left + treeW() + 16;
        int ew = left + width - 8 - ex;
        int ey = contentTop + 4;
        boolean edit = canEditRole(f, r);
        boolean isLeader = "leader".equals(r.id);

        var name = box("rname", ex, ey + 12, ew - 50, r.name, 20, "Rank name");
        name.m_94186_(edit);
        // Sends the role id with the name from the box, then drops the draft so the new name shows
        // after the rebuild.
        var rename = button("Rename", ex + ew - 46, ey + 11, 46, 18, () -> {
            var t = tag("role", r.id);
            t.m_128359_("name", val("rname", r.name));
            send("role_edit", t);
            drafts.remove("rname");
        });
        rename.f_93623_ = edit;

        int half = (ew - 4) / 2;
        var col = button(colored("Colour", r.color), ex, ey + 32, half, 18, () -> f_96541_.m_91152_(
            new ColorScreen(this, r.color, c -> {
                var t = tag("role", r.id);
                t.m_128405_("color", c);
                send("role_edit", t);
            })));
        col.f_93623_ = edit;

        if (!isLeader) {
            // The parent can't be this rank or a rank under it: that would put
            // a cycle in the tree.
            var parents = new ArrayList<Faction.Role>();
            // Skips r itself and each rank for which f.under(o.id, r.id) holds; the rest are
            // offered if ClientFactions.above accepts them, if they are the viewer's own rank, or
            // if the viewer is an operator.
            for (var o : treeOrder(f)) {
                if (o.id.equals(r.id) || f.under(o.id, r.id)) continue;
                // only under your own rank or a rank below yours
                if (ClientFactions.above(o.id) || o.id.equals(ClientFactions.myRole) || ClientFactions.op()) {
                    parents.add(o);
                }
            }
            var cur = f.role(r.parent);
            int idx = -1;
            // Same wrapping step as the member rank button: the candidate after the current
            // parent, or the first when the current parent is not a candidate.
            for (int k = 0; k < parents.size(); k++) if (parents.get(k).id.equals(r.parent)) idx = k;
            var next = parents.isEmpty() ? null : parents.get((idx + 1) % parents.size());
            var under = button("Under: " + fit(cur == null ? "-" : cur.name, half - 44), ex + half + 4, ey + 32,
                ew - half - 4, 18, () -> {
                if (next == null) return;
                var t = tag("role", r.id);
                t.m_128359_("parent", next.id);
                send("role_edit", t);
            });
            // With a single candidate the only move is to where it already is, so the button needs
            // two or more.
            under.f_93623_ = edit && next != null && parents.size() > 1;
            under.m_257544_(tip("The rank this one answers to. Click to move it in the tree"
                + (next != null ? " (next: " + next.name + ")" : "")));
        }

        var perms = Faction.Perm.values();
        var me = ClientFactions.self();
        for (int i = 0; i < perms.length; i++) {
            var p = perms[i];
            // The leader always shows every power as on, whatever its stored set holds.
            boolean on = isLeader || r.perms.contains(p);
            // Powers go two to a row, 19 px apart, even indexes left and odd right, so the eight
            // powers take four rows, 76 px.
            int px = ex + (i % 2) * (half + 4);
            int py = ey + 64 + (i / 2) * 19;
            var b = button(Component.m_237113_(on ? "\u2714 " : "\u2718 ")
                    .m_130940_(on ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY)
                    .m_7220_(Component.m_237113_(shortName(p)).m_130940_(on ? ChatFormatting.WHITE : ChatFormatting.GRAY)),
                px, py, (i % 2 == 0) ? half : ew - half - 4, 17, () -> {
                // start from the rank's current powers and toggle this one
                var want = r.perms.clone();
                // remove returns false when the power was missing, and then it is added, so this
                // one line toggles it; the whole new set is sent as the mask from Faction.bits.
                if (!want.remove(p)) want.add(p);
                var t = tag("role", r.id);
                t.m_128405_("perms", Faction.bits(want));
                send("role_edit", t);
            });
            // untouchable rows stay greyed instead of vanishing, so you can see
            // what your rank does NOT carry
            boolean mayGive = ClientFactions.op() || (me != null && f.can(me, p));
            b.f_93623_ = edit && !isLeader && mayGive;
            b.m_257544_(tip(isLeader ? "The leader can do everything"
                : p.label + (mayGive ? "" : " (you can't hand out a power you don't have)")));
        }

        // Below the four power rows: ey + 64 + 76, plus a 6 px gap.
        int ay = ey + 64 + 76 + 6;
        boolean manage = ClientFactions.can(Faction.Perm.MANAGE_ROLES);
        var add = button("+ Add a rank under this", ex, ay, ew, 18, () -> {
            // remember the existing ranks so refresh() can select the new one
            rolesBefore = new HashSet<>();
            for (var o : f.roles) rolesBefore.add(o.id);
            addedUnder = r.id;
            var t = tag("parent", r.id);
            t.m_128359_("name", "New Rank");
            send("role_add", t);
        });
        // Adding needs MANAGE_ROLES, a parent that ClientFactions.above accepts or that is the
        // viewer's own rank (or operator rights), and fewer than 16 ranks.
        add.f_93623_ = manage && (ClientFactions.above(r.id) || r.id.equals(ClientFactions.myRole) || ClientFactions.op()) && f.roles.size() < 16;
        if (f.roles.size() >= 16) add.m_257544_(tip("A faction can have 16 ranks"));

        if (!isLeader) {
            // The confirm key carries the rank id, so another selected rank gets an unarmed
            // button; changing selection also clears confirm.
            var del = confirmButton("del" + r.id, "Delete rank", ex, ay + 21, ew, 18, () -> send("role_del", tag("role", r.id)));
            del.f_93623_ = manage && ClientFactions.above(r.id);
            del.m_257544_(tip("Its members and the ranks under it move up to the rank above"));
        }
    }

    @Nullable
    private List<Component> renderRanks(GuiGraphics g, Faction f, int mx, int my) {
        g.m_280488_(f_96547_, "Rank tree: click a rank to edit it", left + 8, contentTop + 1, 0x777777);

        // the lines first, ranks over them
        int line = 0xFF6A6A6A;
        // Each connector is an elbow: down from the parent's bottom centre to halfway, across,
        // then down to the child's top centre.
        for (var n : nodes) {
            if (n.parent == null) continue;
            int px = n.parent.x + n.parent.w / 2;
            int py = n.parent.y + n.parent.h;
            int cx = n.x + n.w / 2;
            int cy = n.y;
            int mid = (py + cy) / 2;
            g.m_280315_(px, py - 1, mid, line);
            g.m_280656_(Math.min(px, cx), Math.max(px, cx), mid, line);
            g.m_280315_(cx, mid, cy, line);
        }

        List<Component> tooltip = null;
        for (var n : nodes) {
            boolean sel = n.role.id.equals(selRole);
            boolean mineRole = n.role.id.equals(ClientFactions.myRole);
            boolean hover = mx >= n.x && mx < n.x + n.w && my >= n.y && my < n.y + n.h;
            // Fill priority: selected, then hovered, then the viewer's own rank, then plain.
            int fill = sel ? 0xFF3A3A60 : hover ? 0xFF333333 : mineRole ? 0xFF243024 : 0xFF222222;
            g.m_280509_(n.x, n.y, n.x + n.w, n.y + n.h, fill);
            g.m_280637_(n.x, n.y, n.w, n.h, 0xFF000000 | (sel ? 0xFFFFFF : n.role.color));
            String s = fit(n.role.name, n.w - 4);
            // The name is centred in the box on the assumption of 8 px tall text.
            g.m_280488_(f_96547_, s, n.x + (n.w - f_96547_.m_92895_(s)) / 2, n.y + (n.h - 8) / 2, n.role.color);

            // who and what, read before clicking
            if (hover) {
                // If boxes overlap, the last hovered one in list order supplies the tooltip.
                tooltip = new ArrayList<>();
                tooltip.add(colored(n.role.name, n.role.color).m_130940_(ChatFormatting.BOLD));
                if (mineRole) tooltip.add(Component.m_237113_("Your rank").m_130940_(ChatFormatting.GREEN));
                var who = new ArrayList<String>();
                for (var e : f.members.entrySet()) if (e.getValue().equals(n.role.id)) who.add(f.names.getOrDefault(e.getKey(), "?"));
                // At most six names are listed, then +N for the rest: nine members show six names
                // and +3.
                tooltip.add(Component.m_237113_(who.isEmpty() ? "Nobody yet" : String.join(", ", who.subList(0, Math.min(6, who.size())))
                    + (who.size() > 6 ? " +" + (who.size() - 6) : "")).m_130940_(ChatFormatting.GRAY));
                if ("leader".equals(n.role.id)) {
                    tooltip.add(Component.m_237113_("Can do everything").m_130940_(ChatFormatting.DARK_GRAY));
                } else {
                    var ps = new ArrayList<String>();
                    for (var p : n.role.perms) ps.add(shortName(p));
                    tooltip.add(Component.m_237113_(ps.isEmpty() ? "No powers" : String.join(", ", ps)).m_130940_(ChatFormatting.DARK_GRAY));
                }
            }
        }

        // the panel of the selected rank, down the right-hand side
        int sx = left + treeW() + 10;
        // A 1 px divider between the tree and the selected rank's panel.
        g.m_280509_(sx, contentTop, sx + 1, top + height - 6, 0xFF3A3A3A);
        var r = f.role(selRole);
        if (r != null) {
            int ex = left + treeW() + 16;
            int ey = contentTop + 4;
            g.m_280430_(f_96547_, colored(fit(r.name, left + width - 8 - ex), r.color).m_130940_(ChatFormatting.BOLD), ex, ey, 0xFFFFFF);
            g.m_280488_(f_96547_, "Powers", ex, ey + 54, 0x999999);
            int n = membersIn(f, r.id);
            g.m_280488_(f_96547_, n + " member" + (n == 1 ? "" : "s")
                + ("leader".equals(r.id) ? ", top of the tree" : ""), ex, top + height - 16, 0x777777);
        }
        return tooltip;
    }

    // =========================================================================
    //  Relations: the colours of the screen, then one row per other faction
    // =========================================================================

    private List<CompoundTag> others(Faction f) {
        var out = new ArrayList<CompoundTag>();
        // Every faction entry except the one whose id matches f, in ClientFactions.FACTIONS order;
        // init and render both call this so rows line up.
        for (var c : ClientFactions.FACTIONS) if (!c.m_128461_("id").equals(f.id)) out.add(c);
        return out;
    }

    private int relationRows() {
        // Rows are 22 px from contentTop + 58, below the colour buttons and the explanation text.
        return Math.max(1, (top + height - 6 - (contentTop + 58)) / 22);
    }

    private void initRelations(Faction f) {
        boolean edit = ClientFactions.can(Faction.Perm.RELATIONS);
        var rel = Faction.Relation.values();
        // One button per relation across the row; each opens a colour picker for that relation.
        int bw = (width - 16 - 12) / rel.length;
        for (int i = 0; i < rel.length; i++) {
            int k = i;
            var b = button(colored(rel[i].label, f.relColors[i]), left + 8 + i * (bw + 3), contentTop + 12, bw, 18,
                () -> f_96541_.m_91152_(new ColorScreen(this, f.relColors[k], c -> {
                    // The whole colour array is sent with only slot k replaced, cloned so
                    // f.relColors itself is not changed here.
                    int[] cols = f.relColors.clone();
                    cols[k] = c;
                    var t = new CompoundTag();
                    t.m_128385_("c", cols);
                    send("relcolors", t);
                })));
            b.f_93623_ = edit;
            b.m_257544_(tip("The colour you see " + rel[i].label.toLowerCase() + " factions in. Click to change it."));
        }

        var list = others(f);
        int rows = relationRows();
        scroll = Math.max(0, Math.min(scroll, list.size() - rows));
        for (int i = 0; i < rows && i + scroll < list.size(); i++) {
            var c = list.get(i + scroll);
            int y = contentTop + 58 + i * 22;
            // now is this faction's stance toward c, read from myRelation; next wraps past the
            // last relation back to ordinal 0.
            var now = Faction.Relation.of(c.m_128451_("myRelation"));
            var next = Faction.Relation.of((now.ordinal() + 1) % rel.length);
            var b = button(Component.m_237113_("You: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(colored(now.label, f.relColors[now.ordinal()])).m_130946_(" \u25B8"), left + width - 112, y + 1, 104, 18, () -> {
                var t = tag("id", c.m_128461_("id"));
                t.m_128405_("r", next.ordinal());
                send("relation", t);
            });
            b.f_93623_ = edit;
            b.m_257544_(tip("How your faction sees them. Click for " + next.label.toLowerCase() + "."));
        }
    }

    private void renderRelations(GuiGraphics g, Faction f) {
        g.m_280488_(f_96547_, "Hostility: the colours you see each relation in", left + 8, contentTop + 2, 0x999999);
        int y = contentTop + 34;
        for (var line : f_96547_.m_92923_(Component.m_237113_("Between two factions the more hostile side's"
            + " choice counts; both must pick Allied to be allies. Allies share land and can't hurt each other."),
            width - 16)) {
            g.m_280648_(f_96547_, line, left + 8, y, 0x777777);
            y += 10;
        }

        var list = others(f);
        if (list.isEmpty()) {
            g.m_280137_(f_96547_, "There are no other factions yet", f_96543_ / 2, contentTop + 70, 0x777777);
        }
        int rows = relationRows();
        for (int i = 0; i < rows && i + scroll < list.size(); i++) {
            var c = list.get(i + scroll);
            int ry = contentTop + 58 + i * 22;
            // overall comes from relation and colours the left bar, theirs from theirRelation;
            // both look up their colour by ordinal in the viewer's relColors.
            var overall = Faction.Relation.of(c.m_128451_("relation"));
            var theirs = Faction.Relation.of(c.m_128451_("theirRelation"));

            if (i % 2 == 0) g.m_280509_(left + 4, ry - 1, left + width - 4, ry + 21, 0x30FFFFFF);
            g.m_280509_(left + 5, ry, left + 8, ry + 20, 0xFF000000 | f.relColors[overall.ordinal()]);
            drawFlag(g, c.m_128461_("id"), left + 12, ry + 2, 16, c.m_128451_("color"));
            // The name gets what is left between the flag and the Overall/Them column, but never
            // under 30 px.
            int nameW = (width - 112) - 190;
            g.m_280430_(f_96547_, colored(fit(c.m_128461_("name"), Math.max(30, nameW)), c.m_128451_("color")),
                left + 34, ry + 6, 0xFFFFFF);

            int tx = left + width - 112 - 150;
            g.m_280430_(f_96547_, Component.m_237113_("Overall: ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(colored(overall.label, f.relColors[overall.ordinal()])), tx, ry + 1, 0xFFFFFF);
            g.m_280430_(f_96547_, Component.m_237113_("Them: ").m_130940_(ChatFormatting.DARK_GRAY)
                .m_7220_(colored(theirs.label, f.relColors[theirs.ordinal()])), tx, ry + 11, 0xFFFFFF);
        }
    }

    // =========================================================================
    //  Flag: a 32x32 grid, a palette, and PNG pictures you paste in
    // =========================================================================

    private int cell() {
        // Cell size in pixels, between 3 and 6: a 256 px panel gives (256 - 36) / 32 = 6, so the
        // grid is 192 px square.
        return Math.max(3, Math.min(6, (height - 36) / GRID));
    }

    private int gx() {
        return left + 8;
    }

    private int gy() {
        return contentTop + 4;
    }

    private int panelX() {
        // The side panel starts 12 px past the grid's right edge.
        return gx() + GRID * cell() + 12;
    }

    private static Path flagDir() {
        // A folder named factions68_flags resolved under the client's f_91069_ directory; initFlag
        // creates it and lists PNGs from it.
        return Minecraft.m_91087_().f_91069_.toPath().resolve("factions68_flags");
    }

    private void pushUndo() {
        // Saves a copy of the draft before each change, newest first; past 30 entries the oldest
        // falls off. With no draft there is nothing to save.
        if (draft == null) return;
        UNDO.push(draft.clone());
        while (UNDO.size() > 30) UNDO.removeLast();
    }

    private void initFlag(Faction f) {
        // The draft is kept while the same faction is edited, even across reopening; with none, or
        // one for another faction, it becomes a copy of the saved flag and the old undo history is
        // dropped.
        if (draft == null || !draftFor.equals(f.id)) {
            draft = f.flag.clone();
            draftFor = f.id;
            UNDO.clear();
        }
        boolean edit = ClientFactions.can(Faction.Perm.EDIT_FLAG);
        int px = panelX();
        int pw = left + width - 8 - px;
        int half = (pw - 4) / 2;
        int y = gy() + 48;

        // Picked colours get alpha 0xFF, so these pickers never produce a see-through colour; only
        // the last palette entry does.
        button("Left colour...", px, y, half, 16,
            () -> f_96541_.m_91152_(new ColorScreen(this, primary & 0xFFFFFF, c -> primary = 0xFF000000 | c))).f_93623_ = edit;
        button("Right colour...", px + half + 4, y, pw - half - 4, 16,
            () -> f_96541_.m_91152_(new ColorScreen(this, secondary & 0xFFFFFF, c -> secondary = 0xFF000000 | c))).f_93623_ = edit;

        // Cycling the tool needs a rebuild to relabel this button.
        var t = button("Tool: " + TOOLS[tool], px, y + 19, half, 16, () -> {
            tool = (tool + 1) % TOOLS.length;
            later();
        });
        t.f_93623_ = edit;
        t.m_257544_(tip("Pencil: draw (left and right click). Fill: fill an area. Pick colour: take a colour from the flag."));

        // The label names the pattern the next press paints; the modulo keeps a stale index inside
        // the array.
        String pat = Premade.PATTERNS[patternIdx % Premade.PATTERNS.length];
        var pb = button("Pattern: " + pat, px + half + 4, y + 19, pw - half - 4, 16, () -> {
            pushUndo();
            // Paints the pattern at the current index, right colour as the field and left as the
            // pattern, then advances, so repeated presses step through the patterns.
            Premade.paint(draft, Premade.PATTERNS[patternIdx % Premade.PATTERNS.length], secondary, primary);
            patternIdx = (patternIdx + 1) % Premade.PATTERNS.length;
            later();
        });
        pb.f_93623_ = edit;
        pb.m_257544_(tip("Paints this pattern over the whole flag: the right colour as the field, the left colour as the pattern"));

        var undo = button("Undo", px, y + 38, half, 16, () -> {
            // Pops the latest snapshot into draft; there is no redo.
            if (!UNDO.isEmpty()) draft = UNDO.pop();
            later();
        });
        // Inactive while the history is empty.
        undo.f_93623_ = edit && !UNDO.isEmpty();
        button("Reset", px + half + 4, y + 38, pw - half - 4, 16, () -> {
            // Reset goes through pushUndo first, so it can itself be undone.
            pushUndo();
            draft = f.flag.clone();
            later();
        }).f_93623_ = edit;

        // Sends the full 1024-cell draft under px; the draft stays in its static field afterwards.
        var save = button(Component.m_237113_("Save flag").m_130940_(ChatFormatting.GREEN), px, y + 58, pw, 18, () -> {
            var tg = new CompoundTag();
            tg.m_128385_("px", draft);
            send("flag", tg);
        });
        save.f_93623_ = edit;

        // picture files: a folder you can drop pngs into, listed again on every rebuild
        pngs.clear();
        Path dir = flagDir();
        // Any failure creating or reading the folder is swallowed and leaves the list empty, so
        // the tab still opens.
        try {
            Files.createDirectories(dir);
            try (Stream<Path> s = Files.list(dir)) {
                // Files ending in .png in any letter case, sorted by path so pages stay stable
                // between rebuilds.
                s.filter(p -> p.getFileName().toString().toLowerCase().endsWith(".png")).sorted().forEach(pngs::add);
            }
        } catch (Exception ignored) {}

        int fy = y + 94;
        button("Open folder", px, fy, pw - 44, 16, () -> Util.m_137581_().m_137644_(dir.toFile()))
            .m_257544_(tip("Put PNG pictures here (square ones look best), or drop one onto this window"));
        // per is how many 18 px file rows fit under the folder button; pages rounds up, so 10
        // files at 4 per page make 3, and pngPage is clamped into 0 to pages - 1.
        int per = Math.max(1, (top + height - 6 - (fy + 19)) / 18);
        int pages = Math.max(1, (pngs.size() + per - 1) / per);
        pngPage = Math.max(0, Math.min(pngPage, pages - 1));
        // The arrows only change the page number; the init that later() triggers clamps it and
        // lays out that page.
        var prev = button("<", px + pw - 42, fy, 20, 16, () -> {
            pngPage--;
            later();
        });
        var next = button(">", px + pw - 20, fy, 20, 16, () -> {
            pngPage++;
            later();
        });
        prev.f_93623_ = pngPage > 0;
        next.f_93623_ = pngPage < pages - 1;
        for (int i = 0; i < per && pngPage * per + i < pngs.size(); i++) {
            var p = pngs.get(pngPage * per + i);
            // Each file gets a button, cut to the panel width, that loads it into the draft.
            var b = button(fit(p.getFileName().toString(), pw - 8), px, fy + 19 + i * 18, pw, 16, () -> loadPng(p));
            b.f_93623_ = edit;
        }
    }

    /** returns a tooltip to draw for the palette swatch under the cursor */
    @Nullable
    private List<Component> renderFlag(GuiGraphics g, Faction f, int mx, int my) {
        // draft stays null until the Flag tab is first set up, so nothing is drawn before then.
        if (draft == null) return null;
        int cs = cell();
        int gx = gx(), gy = gy();
        g.m_280509_(gx - 1, gy - 1, gx + GRID * cs + 1, gy + GRID * cs + 1, 0xFF000000);
        for (int y = 0; y < GRID; y++) for (int x = 0; x < GRID; x++) {
            int c = draft[y * GRID + x];
            int x0 = gx + x * cs, y0 = gy + y * cs;
            // Cells with alpha under 128 count as transparent and show a two-tone check; all
            // others are drawn fully opaque.
            if ((c >>> 24) < 128) {
                // transparency shows as a grey check
                g.m_280509_(x0, y0, x0 + cs, y0 + cs, (x + y) % 2 == 0 ? 0xFF3A3A3A : 0xFF2A2A2A);
            } else {
                g.m_280509_(x0, y0, x0 + cs, y0 + cs, 0xFF000000 | c);
            }
        }
        // hover cell
        int hx = (mx - gx) / cs, hy = (my - gy) / cs;
        boolean inGrid = mx >= gx && my >= gy && hx < GRID && hy < GRID;
        if (inGrid && ClientFactions.can(Faction.Perm.EDIT_FLAG)) {
            g.m_280637_(gx + hx * cs, gy + hy * cs, cs, cs, 0xFFFFFFFF);
        }

        int px = panelX();
        swatch(g, px, gy, primary);
        g.m_280488_(f_96547_, "Left", px + 18, gy + 4, 0xCCCCCC);
        swatch(g, px + 60, gy, secondary);
        g.m_280488_(f_96547_, "Right", px + 78, gy + 4, 0xCCCCCC);
        // Nine swatches per row, 13 px apart: index 11 sits in column 2 of the second row.
        for (int i = 0; i < PALETTE.length; i++) {
            int sx = px + (i % 9) * 13;
            int sy = gy + 20 + (i / 9) * 13;
            swatch12(g, sx, sy, PALETTE[i]);
        }
        g.m_280488_(f_96547_, "Picture (PNG)", px, gy + 48 + 82, 0x999999);
        if (pngs.isEmpty()) {
            g.m_280488_(f_96547_, fit("No pictures yet", left + width - 8 - px), px, gy + 48 + 116, 0x666666);
        }

        if (!ClientFactions.can(Faction.Perm.EDIT_FLAG)) {
            g.m_280488_(f_96547_, "Your rank can't edit the flag", gx, top + height - 14, 0xFF7777);
        }
        // tooltip on palette swatches
        if (mx >= px && my >= gy + 20 && my < gy + 20 + 26) {
            int i = (mx - px) / 13 + ((my - gy - 20) / 13) * 9;
            if ((mx - px) / 13 < 9 && i >= 0 && i < PALETTE.length) {
                // Only the transparent entry, value 0, gets its own text.
                return List.of(Component.m_237113_(PALETTE[i] == 0 ? "See-through" : "Left click: left colour, right click: right colour")
                    .m_130940_(ChatFormatting.GRAY));
            }
        }
        return null;
    }

    private static void swatch(GuiGraphics g, int x, int y, int argb) {
        g.m_280509_(x - 1, y - 1, x + 15, y + 15, 0xFF000000);
        // Alpha under 128 draws a four-square checkerboard instead of the colour.
        if ((argb >>> 24) < 128) {
            // See-through swatch: a checkerboard, so it reads as "nothing there".
            g.m_280509_(x, y, x + 7, y + 7, 0xFF555555);
            g.m_280509_(x + 7, y + 7, x + 14, y + 14, 0xFF555555);
            g.m_280509_(x + 7, y, x + 14, y + 7, 0xFF333333);
            g.m_280509_(x, y + 7, x + 7, y + 14, 0xFF333333);
        } else {
            g.m_280509_(x, y, x + 14, y + 14, argb | 0xFF000000);
        }
    }

    /**
     * The 11 px version of swatch used for the palette, with a simpler check.
     */
    private static void swatch12(GuiGraphics g, int x, int y, int argb) {
        g.m_280509_(x - 1, y - 1, x + 12, y + 12, 0xFF000000);
        if ((argb >>> 24) < 128) {
            g.m_280509_(x, y, x + 11, y + 11, 0xFF333333);
            g.m_280509_(x, y, x + 5, y + 5, 0xFF666666);
            g.m_280509_(x + 5, y + 5, x + 11, y + 11, 0xFF666666);
        } else {
            g.m_280509_(x, y, x + 11, y + 11, argb | 0xFF000000);
        }
    }

    private void paintAt(double mx, double my, int color) {
        if (draft == null) return;
        int cs = cell();
        // The cast truncates toward zero, so the explicit mx and my tests keep points just left of
        // or above the grid from painting cell 0; dragging off the grid paints nothing.
        int x = (int) ((mx - gx()) / cs);
        int y = (int) ((my - gy()) / cs);
        if (mx < gx() || my < gy() || x >= GRID || y >= GRID) return;
        draft[y * GRID + x] = color;
    }

    private void fill(int x, int y, int color) {
        if (draft == null) return;
        // Four-way flood fill from (x, y), replacing every connected cell that has the starting
        // colour.
        int target = draft[y * GRID + x];
        // Needed to finish: if the fill colour equalled the target, repainted cells would still
        // match and the queue would never drain.
        if (target == color) return;
        var q = new ArrayDeque<Integer>();
        q.add(y * GRID + x);
        while (!q.isEmpty()) {
            int i = q.poll();
            // A cell can be queued more than once; one already repainted is skipped here.
            if (draft[i] != target) continue;
            draft[i] = color;
            int cx = i % GRID, cy = i / GRID;
            if (cx > 0) q.add(i - 1);
            if (cx < GRID - 1) q.add(i + 1);
            if (cy > 0) q.add(i - GRID);
            if (cy < GRID - 1) q.add(i + GRID);
        }
    }

    // Loads a PNG and scales it into the 32x32 grid.
    private void loadPng(Path p) {
        try {
            // Files over 16 MiB are refused before decoding.
            if (Files.size(p) > 16 * 1024 * 1024) {
                status("That picture is too big (16 MB at most)", false);
                return;
            }
            // The try block closes both the stream and the image, also when decoding throws.
            try (var in = Files.newInputStream(p); var img = NativeImage.m_85058_(in)) {
                int w = img.m_84982_(), h = img.m_85084_();
                int[] out = new int[GRID * GRID];
                for (int y = 0; y < GRID; y++) for (int x = 0; x < GRID; x++) {
                    // point-sample the source block for this cell, averaging a few px
                    int x0 = x * w / GRID, x1 = Math.max(x0 + 1, (x + 1) * w / GRID);
                    int y0 = y * h / GRID, y1 = Math.max(y0 + 1, (y + 1) * h / GRID);
                    long r = 0, gg = 0, b = 0, a = 0, n = 0;
                    // Sampling is capped near 16 per axis: the step grows with the block, so a
                    // 4096 px side gives 128 px blocks sampled every 8 px.
                    int stepX = Math.max(1, (x1 - x0) / 16), stepY = Math.max(1, (y1 - y0) / 16);
                    for (int sy = y0; sy < y1 && sy < h; sy += stepY) for (int sx = x0; sx < x1 && sx < w; sx += stepX) {
                        int c = img.m_84985_(sx, sy);
                        int ca = (c >>> 24) & 0xFF;
                        // Each channel is summed weighted by its pixel's alpha, so fully
                        // transparent pixels add no colour.
                        a += ca; r += (c & 0xFF) * ca; gg += ((c >> 8) & 0xFF) * ca; b += ((c >> 16) & 0xFF) * ca; n++;
                    }
                    // Mostly-transparent blocks become a see-through pixel, the
                    // rest take the alpha-weighted average. The source pixels are
                    // 0xAABBGGRR, the flag is 0xAARRGGBB.
                    if (n == 0 || a / n < 128) {
                        // One opaque red pixel and one transparent pixel average alpha 127, under
                        // 128, so that cell turns see-through; two opaque pixels give their plain
                        // mean colour.
                        out[y * GRID + x] = 0x00000000;
                    } else {
                        // Dividing by a undoes the weighting; red moves from the low source byte
                        // up to bits 16 to 23.
                        out[y * GRID + x] = 0xFF000000
                            | ((int) (r / a) << 16) | ((int) (gg / a) << 8) | (int) (b / a);
                    }
                }
                // Snapshot first, so Undo restores the flag from before the picture; the result
                // stays local until Save flag.
                pushUndo();
                draft = out;
                status("Loaded " + p.getFileName() + ": press Save flag to keep it", true);
            }
        } catch (Exception e) {
            // Any failure, reading, decoding or an unsupported format, reports the same message.
            status("Couldn't read " + p.getFileName() + " (PNG pictures only)", false);
        }
        // Rebuilds in every case so the status and the Undo button's state show.
        later();
    }

    /**
     * Handles files dropped on the window. Only a member with EDIT_FLAG gets past the first check;
     * then the first .png among the paths is copied into the flag folder and loaded, and the rest
     * are ignored. With no PNG among them a hint is shown instead.
     */
    @Override
    public void m_7400_(List<Path> paths) {
        Faction mine = ClientFactions.mine;
        if (mine == null || !ClientFactions.can(Faction.Perm.EDIT_FLAG)) {
            status("Your rank can't edit the flag", false);
            return;
        }
        for (var p : paths) {
            if (!p.getFileName().toString().toLowerCase().endsWith(".png")) continue;
            // Switches to the Flag tab and sets the screen up again at once through m_6575_ with
            // the current size, instead of waiting for later().
            if (tab != FLAG) {
                tab = FLAG;
                m_6575_(f_96541_, f_96543_, f_96544_);
            }
            // keep a copy in the folder, then load it
            try {
                Path to = flagDir().resolve(p.getFileName().toString());
                // An existing file of the same name is kept, not overwritten; copy failures are
                // ignored and the dropped file is loaded from where it lies.
                if (!Files.exists(to)) Files.copy(p, to, StandardCopyOption.COPY_ATTRIBUTES);
            } catch (Exception ignored) {}
            loadPng(p);
            return;
        }
        status("Drop a PNG picture to use it on the flag", false);
    }

    // =========================================================================
    //  The faction list: browse, join, found
    // =========================================================================

    /** y of the first row; without a faction there is no tab row above it */
    private int listTop() {
        // Rows start under the title row at top + 22 without a faction, and just below the tabs
        // with one.
        return ClientFactions.mine == null ? top + 22 : contentTop + 2;
    }

    /** may this player found a faction? Only without one, and only if the
     *  server allows player factions or the player is an operator. */
    private boolean canCreate() {
        return ClientFactions.mine == null && (ClientFactions.data.m_128471_("playerFactions") || ClientFactions.op());
    }

    private int listRows() {
        // faction-less players have a creation box pinned to the bottom edge;
        // the rows get the room left above it
        int bottom = ClientFactions.mine == null ? top + height - 30 : top + height - 6;
        // Each entry is 38 px, a 36 px card and a 2 px gap: with a faction and a 256 px panel,
        // (256 - 6 - 28) / 38 gives 5 rows.
        return Math.max(1, (bottom - listTop()) / 38);
    }

    private void initList(@Nullable Faction mine) {
        var list = ClientFactions.FACTIONS;
        int rows = listRows();
        scroll = Math.max(0, Math.min(scroll, list.size() - rows));

        for (int i = 0; i < rows && i + scroll < list.size(); i++) {
            var c = list.get(i + scroll);
            // The player's own faction gets no button but still takes its row, so positions match
            // renderList.
            if (mine != null && mine.id.equals(c.m_128461_("id"))) continue;
            // Joining is possible when the faction is open, the player was invited, or the player
            // is an operator; otherwise the button stays inactive with an Invite only tooltip.
            boolean may = c.m_128471_("open") || c.m_128471_("invited") || ClientFactions.op();
            int y = listTop() + i * 38;

            // leaving your faction for another is destructive, so that button
            // asks before it does; joining a free one has nothing to lose
            Runnable join = () -> send("join", tag("id", c.m_128461_("id")));
            // A player without a faction gets a plain button; a member gets a confirm button keyed
            // by the target id, since joining means leaving their own faction.
            var b = mine == null
                ? button(c.m_128471_("invited") ? "Join!" : "Join", left + width - 66, y + 9, 56, 18, join)
                : confirmButton("join" + c.m_128461_("id"), "Switch", left + width - 66, y + 9, 56, 18, join);
            b.f_93623_ = may;
            b.m_257544_(tip(may ? (mine == null ? "Join " : "Leave " + mine.name + " and join ") + c.m_128461_("name") : "Invite only"));
        }

        // the bottom row: name, tag and colour for a new faction
        if (mine == null && canCreate()) {
            int y = top + height - 24;
            int cbw = 24, bw = 74, tbw = 46;
            // The name box takes what the tag box, colour button and Found it button leave, never
            // under 60 px.
            int nameW = Math.max(60, width - 76 - tbw - cbw - bw - 12);
            box("cname", left + 76, y + 1, nameW, "", 24, "Faction name");
            int tx = left + width - 8 - bw - cbw - tbw - 8;
            box("ctag", tx, y + 1, tbw - 4, "", 5, "TAG");
            button(Component.m_237113_("\u25A0").m_130938_(s -> s.m_178520_(createColor)), tx + tbw, y, 20, 18, () -> f_96541_.m_91152_(
                new ColorScreen(this, createColor, c -> createColor = c))).m_257544_(tip("Your faction's colour"));
            button("Found it", left + width - 8 - bw, y, bw, 18, () -> {
                // The name is sent as typed, blank included; the tag only when non-blank after
                // trimming. The drafts are dropped, but no rebuild is requested here.
                var t = tag("name", val("cname", ""));
                String tg = val("ctag", "").trim();
                if (!tg.isEmpty()) t.m_128359_("tag", tg);
                t.m_128405_("color", createColor);
                send("create", t);
                drafts.remove("cname");
                drafts.remove("ctag");
            });
        }

        // With premade factions on, a button in the title row returns to the chooser.
        if (mine == null && ClientFactions.data.m_128471_("premadeOn")) {
            button("Choose a side", left + width - 92, top + 4, 84, 16, () -> {
                choose = true;
                scroll = 0;
                later();
            });
        }
    }

    private void renderList(GuiGraphics g, int mx, int my, @Nullable Faction mine) {
        var list = ClientFactions.FACTIONS;
        // replaces the whole list, so it gets drawn where the entries would be
        if (list.isEmpty()) {
            g.m_280137_(f_96547_, "No factions yet" + (canCreate() ? ": found the first one below" : ""),
                f_96543_ / 2, listTop() + 30, 0x888888);
        }

        int rows = listRows();
        for (int i = 0; i < rows && i + scroll < list.size(); i++) {
            var c = list.get(i + scroll);
            int y = listTop() + i * 38;
            boolean own = mine != null && mine.id.equals(c.m_128461_("id"));
            g.m_280509_(left + 6, y, left + width - 6, y + 36, own ? 0xFF1E2A1E : 0xFF1E1E1E);
            // The border is the faction colour passed through Faction.darker with 0.7.
            g.m_280637_(left + 6, y, width - 12, 36, 0xFF000000 | Faction.darker(c.m_128451_("color"), 0.7f));
            drawFlag(g, c.m_128461_("id"), left + 10, y + 4, 28, c.m_128451_("color"));

            int tx = left + 44;
            int tw = width - 44 - 76;
            // Bold name in the faction colour, then the tag in grey with bold turned off, then a
            // green or gold marker.
            var head = colored(c.m_128461_("name"), c.m_128451_("color")).m_130940_(ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_(" [" + c.m_128461_("tag") + "]").m_130938_(s -> s.m_131136_(false).m_131140_(ChatFormatting.GRAY)));
            if (own) {
                head.m_7220_(Component.m_237113_("  your faction").m_130938_(s -> s.m_131136_(false).m_131140_(ChatFormatting.GREEN)));
            } else if (c.m_128471_("invited")) {
                head.m_7220_(Component.m_237113_("  invited you").m_130938_(s -> s.m_131136_(false).m_131140_(ChatFormatting.GOLD)));
            }
            g.m_280430_(f_96547_, head, tx, y + 3, 0xFFFFFF);

            String desc = c.m_128461_("desc");
            g.m_280488_(f_96547_, fit(desc.isEmpty() ? "No description" : desc, tw), tx, y + 14, desc.isEmpty() ? 0x555555 : 0xAAAAAA);

            String info = c.m_128451_("members") + " member" + (c.m_128451_("members") == 1 ? "" : "s")
                + " \u00B7 " + c.m_128451_("claims") + " chunks"
                + (c.m_128461_("leader").isEmpty() ? "" : " \u00B7 led by " + c.m_128461_("leader"))
                + (c.m_128471_("premade") ? " \u00B7 premade" : "")
                + (c.m_128471_("open") ? " \u00B7 open" : " \u00B7 invite only");
            var line = Component.m_237113_(info).m_130940_(ChatFormatting.DARK_GRAY);
            // For members, each other faction's line starts with the relation, in the viewer's
            // colour for it.
            if (mine != null && !own) {
                var r = Faction.Relation.of(c.m_128451_("relation"));
                line = Component.m_237113_("").m_7220_(colored(r.label, mine.relColors[r.ordinal()]))
                    .m_7220_(Component.m_237113_(" \u00B7 " + info).m_130940_(ChatFormatting.DARK_GRAY));
            }
            // Only the first wrapped line is drawn, so long info is cut at tw pixels.
            g.m_280648_(f_96547_, firstLine(line, tw), tx, y + 25, 0xFFFFFF);
        }

        if (list.size() > rows) {
            // Without a faction the counter moves up to clear the creation row.
            g.m_280488_(f_96547_, (scroll + 1) + "-" + Math.min(list.size(), scroll + rows) + " of " + list.size(),
                left + 8, top + height - (mine == null ? 40 : 12), 0x666666);
        }

        if (mine == null) {
            int y = top + height - 24;
            if (canCreate()) {
                g.m_280488_(f_96547_, "New faction:", left + 10, y + 5, 0xCCCCCC);
            } else {
                g.m_280488_(f_96547_, "Only the premade factions can be joined on this server", left + 10, y + 5, 0x888888);
            }
        }
    }

    private FormattedCharSequence firstLine(Component c, int w) {
        var lines = f_96547_.m_92923_(c, w);
        // An empty wrap result gives the empty sequence, so callers can draw the result as it is.
        return lines.isEmpty() ? FormattedCharSequence.f_13691_ : lines.get(0);
    }

    // =========================================================================
    //  Chooser: the first time you join, on a server with premade factions
    // =========================================================================

    private List<CompoundTag> choices() {
        // Premade factions if there are any, else every open faction; init and render both call
        // this so card positions line up.
        var out = new ArrayList<CompoundTag>();
        for (var c : ClientFactions.FACTIONS) if (c.m_128471_("premade")) out.add(c);
        if (out.isEmpty()) {
            // server with no premade factions: offer whatever can be joined
            for (var c : ClientFactions.FACTIONS) if (c.m_128471_("open")) out.add(c);
        }
        return out;
    }

    private int chooserRows() {
        // Card rows are 56 px between top + 34 and 30 px above the bottom: a 256 px panel gives
        // (256 - 64) / 56 = 3 rows of two.
        return Math.max(1, (top + height - 30 - (top + 34)) / 56);
    }

    private void initChooser() {
        var list = choices();
        int rows = chooserRows();
        int cw = (width - 18) / 2;
        // cards fill row by row, so the scroll moves whole rows
        scroll = Math.max(0, Math.min(scroll, ((list.size() + 1) / 2) - rows));

        // (size + 1) / 2 is the card row count, so 5 choices make 3 rows and with 3 visible rows
        // scroll stays 0; window card i sits in column i % 2, row i / 2.
        for (int i = 0; i < rows * 2 && scroll * 2 + i < list.size(); i++) {
            var c = list.get(scroll * 2 + i);
            int x = left + 6 + (i % 2) * (cw + 6);
            int y = top + 34 + (i / 2) * 56;
            // a Join button in the corner of each card
            button(Component.m_237113_("Join").m_130940_(ChatFormatting.GREEN), x + cw - 48, y + 36, 44, 16, () -> {
                send("join", tag("id", c.m_128461_("id")));
                // Sends the join and then calls m_7379_ without waiting for a reply.
                m_7379_();
            });
        }

        int y = top + height - 24;
        // Two bottom buttons, or three when the player may found a faction, sharing the width less
        // 4 px gaps.
        int n = canCreate() ? 3 : 2;
        int bw = (width - 16 - 4 * (n - 1)) / n;
        // tells the server you chose to stay without a faction
        button("Stay independent", left + 8, y, bw, 18, () -> {
            send("independent");
            m_7379_();
        }).m_257544_(tip("Go it alone. You can still join a faction later from the faction menu (Y)."));
        button("Browse all factions", left + 8 + bw + 4, y, bw, 18, () -> {
            choose = false;
            tab = LIST;
            scroll = 0;
            later();
        });
        if (canCreate()) {
            // Same effect as Browse all factions: the creation row lives at the bottom of the list
            // view.
            button("Found my own", left + 8 + 2 * (bw + 4), y, bw, 18, () -> {
                choose = false;
                tab = LIST;
                scroll = 0;
                later();
            });
        }
    }

    private void renderChooser(GuiGraphics g, int mx, int my) {
        g.m_280653_(f_96547_, Component.m_237113_("Choose your faction").m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD),
            f_96543_ / 2, top + 8, 0xFFFFFF);
        g.m_280137_(f_96547_, "Pick a side. You can change it later from the faction menu (Y).", f_96543_ / 2, top + 20, 0x888888);

        var list = choices();
        int rows = chooserRows();
        int cw = (width - 18) / 2;

        if (list.isEmpty()) {
            g.m_280137_(f_96547_, "No factions to join yet", f_96543_ / 2, top + 70, 0x777777);
        }
        for (int i = 0; i < rows * 2 && scroll * 2 + i < list.size(); i++) {
            var c = list.get(scroll * 2 + i);
            int x = left + 6 + (i % 2) * (cw + 6);
            int y = top + 34 + (i / 2) * 56;
            int col = c.m_128451_("color");
            boolean hover = mx >= x && mx < x + cw && my >= y && my < y + 54;
            g.m_280509_(x, y, x + cw, y + 54, hover ? 0xFF262626 : 0xFF1C1C1C);
            g.m_280637_(x, y, cw, 54, 0xFF000000 | col);

            drawFlag(g, c.m_128461_("id"), x + 5, y + 5, 32, col);
            g.m_280430_(f_96547_, colored(fit(c.m_128461_("name"), cw - 50), col).m_130940_(ChatFormatting.BOLD), x + 42, y + 4, 0xFFFFFF);
            int ly = y + 15;
            // The description wraps to the card, but only the lines at y + 15 and y + 25 are
            // drawn.
            for (var line : f_96547_.m_92923_(Component.m_237113_(c.m_128461_("desc")), cw - 46)) {
                if (ly > y + 30) break;
                g.m_280648_(f_96547_, line, x + 42, ly, 0xAAAAAA);
                ly += 10;
            }
            g.m_280488_(f_96547_, c.m_128451_("members") + " member" + (c.m_128451_("members") == 1 ? "" : "s"),
                x + 5, y + 42, 0x777777);
        }

        // pages counts card rows, the same (size + 1) / 2 used to clamp scroll.
        int pages = (list.size() + 1) / 2;
        if (pages > rows) {
            g.m_280488_(f_96547_, "Scroll for more", left + width - 90, top + 24, 0x666666);
        }
    }

    // =========================================================================
    //  Input
    // =========================================================================

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Widgets take the click first; the rank tree and flag grid only see clicks no widget
        // used.
        if (super.m_6375_(mx, my, button)) return true;
        Faction mine = ClientFactions.mine;
        // The chooser and the list without a faction have no clickable areas of their own.
        if (choose || mine == null) return false;

        if (tab == RANKS) {
            for (var n : nodes) {
                if (mx >= n.x && mx < n.x + n.w && my >= n.y && my < n.y + n.h) {
                    // Clicking the selected rank again only consumes the click; choosing another
                    // drops the typed name and any armed confirm button, which belonged to the old
                    // rank.
                    if (!n.role.id.equals(selRole)) {
                        selRole = n.role.id;
                        drafts.remove("rname");
                        confirm = "";
                        later();
                    }
                    return true;
                }
            }
        }

        // Palette and grid clicks need EDIT_FLAG; otherwise they fall through to return false.
        if (tab == FLAG && draft != null && ClientFactions.can(Faction.Perm.EDIT_FLAG)) {
            int px = panelX(), gy = gy();
            // palette
            if (mx >= px && my >= gy + 20 && my < gy + 46 && (mx - px) / 13 < 9) {
                int i = (int) (mx - px) / 13 + ((int) (my - gy - 20) / 13) * 9;
                if (i >= 0 && i < PALETTE.length) {
                    // Button 1 sets the right colour; any other button sets the left.
                    if (button == 1) secondary = PALETTE[i];
                    else primary = PALETTE[i];
                    return true;
                }
            }
            // grid
            int cs = cell();
            int x = (int) ((mx - gx()) / cs);
            int y = (int) ((my - gy) / cs);
            if (mx >= gx() && my >= gy && x < GRID && y < GRID) {
                int color = button == 1 ? secondary : primary;
                switch (tool) {
                    // Fill and pencil snapshot for Undo first; picking leaves the flag unchanged,
                    // so it needs neither a snapshot nor a rebuild.
                    case 1 -> { pushUndo(); fill(x, y, color); later(); }
                    case 2 -> { if (button == 1) secondary = draft[y * GRID + x]; else primary = draft[y * GRID + x]; }
                    // The pencil paints this cell now and sets painting, so the drag keeps
                    // painting with this colour until release.
                    default -> { pushUndo(); painting = true; paintColor = color; paintAt(mx, my, color); later(); }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // While painting, every drag event paints the cell under the cursor without a rebuild;
        // renderFlag reads the draft directly, so strokes show at once.
        if (painting) {
            paintAt(mx, my, paintColor);
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        if (painting) {
            // Release ends the stroke and rebuilds once, which enables Undo now that there is
            // history.
            painting = false;
            later();
        }
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // Scrollable widgets get the wheel first.
        if (super.m_6050_(mx, my, delta)) return true;
        // only the chooser and the members, relations and faction lists scroll
        if (choose || tab == MEMBERS || tab == RELATIONS || tab == LIST || ClientFactions.mine == null) {
            // One row per wheel event in the direction of delta, with no upper bound here; the
            // rebuild's init clamps it to the list shown.
            scroll = Math.max(0, scroll - (int) Math.signum(delta));
            later();
            return true;
        }
        return false;
    }
}
