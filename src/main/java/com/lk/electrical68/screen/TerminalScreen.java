/*
 * Implements the client screen of a grid terminal: it parses an NBT snapshot of the terminal's
 * network into Node and Edge lists, lays them out in columns, and shows them either as a pannable,
 * zoomable diagram or as one of several list tabs. m_7856_ builds the tab buttons and the current
 * tab's widgets from the same snapshot the draw methods read, so row geometry in both places must
 * stay in step. Every button turns a click into an action name plus an NBT argument tag and sends
 * it as an ActionPacket for this terminal's position. m_86600_ sends a refresh action every 20
 * ticks. update swaps in a new snapshot while keeping the selected node and any focused text.
 */
package com.lk.electrical68.screen;

import com.lk.electrical68.network.ActionPacket;
import com.lk.electrical68.network.E68Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.IntConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;

/**
 * The Grid Terminal interface. It shows a data snapshot of the terminal's network and
 * sends its actions back to the server as {@link ActionPacket}s.
 */
public class TerminalScreen extends Screen {

    /**
     * Node width and column gap are in diagram units, before zoom. A node at column depth d starts
     * at x = d * 220.
     */
    private static final int NODE_W = 150;
    private static final int COL_GAP = 70;

    /**
     * Each value has its own label and draw method. CAMERAS gets a button only for computer
     * snapshots, while LIGHTS appears for both kinds of snapshot.
     */
    private enum Tab { NETWORK, DEVICES, LIGHTS, POWER, TRUST, ALERTS, CAMERAS }

    /**
     * pos goes into every ActionPacket. kind is copied into every argument tag by base, and it
     * also enables the kind-2 stand-up key and the kind-3 tablet badge.
     */
    private final BlockPos pos;
    private final int kind;
    /**
     * Current snapshot. m_7856_ and the draw methods read lists and flags from it directly; only
     * nodes and edges are derived from it, by parse.
     */
    private CompoundTag data;

    private Tab tab;
    /**
     * The panel rectangle is centred by m_7856_. The canvas inside it holds the diagram or the
     * list rows.
     */
    private int left, top, w, h;
    private int canvasX, canvasY, canvasW, canvasH;

    // Network view pan/zoom.
    private double panX = 10, panY = 10, zoom = 1.0;
    /**
     * dragging is armed only by a left click on empty canvas, so pressing on a node never pans.
     * selected indexes nodes, with -1 meaning none. listScroll is the first visible row on list
     * tabs.
     */
    private boolean dragging;
    private int selected = -1;
    private int listScroll;

    /**
     * Counts m_86600_ calls between refresh requests.
     */
    private int refreshTicks;
    private final List<Node> nodes = new ArrayList<>();
    private final List<Edge> edges = new ArrayList<>();

    /**
     * Holds the name or player field of the current tab, or null when the tab has none. m_7856_
     * clears it before building widgets.
     */
    private EditBox textBox;

    /**
     * Parsed diagram node. pos is a packed block position. charge stays -1 when the snapshot has
     * no charge key, and then drawNode omits the percentage. x and y are unscaled diagram
     * coordinates set by layout.
     */
    private static final class Node {
        long pos;
        String name, type, cat;
        int state, cost, charge = -1;
        boolean linked, toggle, active, light;
        List<String[]> ins = new ArrayList<>();   // {label, value}
        List<String[]> outs = new ArrayList<>();
        int x, y, hgt, depth;
    }

    /**
     * f and t index into nodes, fp and tp are port rows on the source and target, and v is the
     * value printed on the wire. layout and drawNetwork skip any edge whose index reaches past the
     * node list.
     */
    private record Edge(int f, int fp, int t, int tp, int v, int color) {}

    public TerminalScreen(BlockPos pos, int kind, CompoundTag data) {
        super(Component.m_237113_("Grid Terminal"));
        this.pos = pos;
        this.kind = kind;
        this.data = data;
        // Computers open on the camera list; everything else on the network diagram.
        this.tab = data.m_128471_("computer") ? Tab.CAMERAS : Tab.NETWORK;
        // parse runs before any widget exists, so the column layout is ready for the first draw.
        parse();
    }

    public BlockPos pos() { return pos; }
    public int kind() { return kind; }

    /** Replaces the data snapshot, keeping the selected node and any text being typed. */
    public void update(CompoundTag tag) {
        // The selection is remembered by block position rather than index, because the new
        // snapshot may order nodes differently. Long.MIN_VALUE marks no selection.
        long selPos = selected >= 0 && selected < nodes.size() ? nodes.get(selected).pos : Long.MIN_VALUE;
        String typed = textBox != null ? textBox.m_94155_() : "";
        boolean focused = textBox != null && textBox.m_93696_();

        this.data = tag;
        parse();
        // If the remembered node is gone, selected stays -1 and the selection panel and node
        // controls disappear.
        selected = -1;
        for (int i = 0; i < nodes.size(); i++) if (nodes.get(i).pos == selPos) selected = i;

        // m_232761_ is called so the widgets follow the new data. The text and focus saved above
        // are then applied to whatever textBox exists, so a refresh arriving mid-typing does not
        // wipe the field. Only a previously focused field gets this treatment.
        m_232761_();
        if (textBox != null && focused) {
            textBox.m_94144_(typed);
            textBox.m_93692_(true);
            m_7522_(textBox);
        }
    }

    /**
     * Both lists are cleared first, so a snapshot with no nodes leaves an empty diagram. List type
     * 10 selects compound entries. Each port becomes a {label, value} pair, with the integer value
     * already turned into text.
     */
    private void parse() {
        nodes.clear();
        edges.clear();
        for (Tag t : data.m_128437_("nodes", 10)) {
            CompoundTag c = (CompoundTag) t;
            Node n = new Node();
            n.pos = c.m_128454_("pos");
            n.name = E68Gui.tr(c.m_128461_("name"));
            n.type = E68Gui.tr(c.m_128461_("type"));
            n.cat = c.m_128461_("cat");
            n.state = c.m_128451_("state");
            n.cost = c.m_128451_("cost");
            n.linked = c.m_128471_("linked");
            n.toggle = c.m_128471_("toggle");
            n.light = c.m_128471_("light");
            n.active = c.m_128471_("active");
            // charge is read only when the key is present. A stored 0 therefore still shows as 0%,
            // while a missing key leaves -1.
            if (c.m_128441_("charge")) n.charge = c.m_128451_("charge");
            for (Tag p : c.m_128437_("ins", 10))
                n.ins.add(new String[]{((CompoundTag) p).m_128461_("n"), Integer.toString(((CompoundTag) p).m_128451_("v"))});
            for (Tag p : c.m_128437_("outs", 10))
                n.outs.add(new String[]{((CompoundTag) p).m_128461_("n"), Integer.toString(((CompoundTag) p).m_128451_("v"))});
            // The height reserves 26 for the title, subtitle and padding, plus 10 for each row of
            // the longer port side. For example, two inputs and three outputs give 26 + 30 = 56.
            n.hgt = 26 + Math.max(n.ins.size(), n.outs.size()) * 10;
            nodes.add(n);
        }
        for (Tag t : data.m_128437_("edges", 10)) {
            CompoundTag c = (CompoundTag) t;
            edges.add(new Edge(c.m_128451_("f"), c.m_128451_("fp"), c.m_128451_("t"), c.m_128451_("tp"),
                    c.m_128451_("v"), c.m_128451_("color")));
        }
        // layout needs both lists complete, since depths come from the edges and heights from the
        // ports.
        layout();
    }

    /** Column layout: a node's column is the longest producer chain that feeds it. */
    private void layout() {
        // Depths are raised as in a longest-path pass: each round lifts every edge target to at
        // least its source depth + 1.
        int n = nodes.size();
        for (Node node : nodes) node.depth = 0;
        // At most n rounds run, and depths stay below n + 1, so a cycle in the edges cannot raise
        // depths forever. Example: edges 0→1, 1→2 and 0→2 give depths 0, 1 and 2, so node 2 lands
        // in the third column even though node 0 feeds it directly.
        for (int iter = 0; iter < n; iter++) {
            boolean changed = false;
            for (Edge e : edges) {
                if (e.f() >= n || e.t() >= n) continue;
                int d = nodes.get(e.f()).depth + 1;
                if (d > nodes.get(e.t()).depth && d < n + 1) {
                    nodes.get(e.t()).depth = d;
                    changed = true;
                }
            }
            // The loop stops early once a round changes nothing.
            if (!changed) break;
        }
        // colY holds the next free y in each column, so nodes stack top-down in list order with a
        // 14-unit gap. Nodes with no incoming edge stay in column 0.
        Map<Integer, Integer> colY = new HashMap<>();
        for (Node node : nodes) {
            int y = colY.getOrDefault(node.depth, 0);
            node.x = node.depth * (NODE_W + COL_GAP);
            node.y = y;
            colY.put(node.depth, y + node.hgt + 14);
        }
    }

    private boolean isComputerData() {
        return data.m_128471_("computer");
    }

    @Override
    protected void m_7856_() {
        // The panel is at most 460 by 280 and keeps an 8-pixel margin on smaller screens. On a
        // 1000 by 500 screen it is 460 by 280 at left 270, top 110. That gives a 448 by 224 canvas
        // starting 50 below the top, under the header and the tab row at top + 22.
        w = Math.min(f_96543_ - 16, 460);
        h = Math.min(f_96544_ - 16, 280);
        left = (f_96543_ - w) / 2;
        top = (f_96544_ - h) / 2;
        canvasX = left + 6;
        canvasY = top + 50;
        canvasW = w - 12;
        canvasH = h - 56;
        // textBox is reset so that a tab without a field leaves it null. m_86600_, m_7933_ and
        // update all test it for null.
        textBox = null;
        int tx = left + 6;
        List<Tab> tabs = isComputerData()
                // A computer only offers cameras and lights.
                ? new ArrayList<>(List.of(Tab.CAMERAS, Tab.LIGHTS))
                : new ArrayList<>(List.of(Tab.NETWORK, Tab.DEVICES, Tab.LIGHTS, Tab.POWER, Tab.TRUST, Tab.ALERTS));
        for (Tab t : tabs) {
            String label = switch (t) {
                case NETWORK -> "Network";
                case DEVICES -> "Devices";
                case LIGHTS -> "Lights";
                case POWER -> "Power";
                case TRUST -> "Trust";
                // The alert count appears only when the string list is non-empty, for example
                // "Alerts (3)".
                case ALERTS -> "Alerts" + (data.m_128437_("alerts", 8).isEmpty() ? ""
                        : " (" + data.m_128437_("alerts", 8).size() + ")");
                case CAMERAS -> "Cameras";
            };
            // Each tab button is as wide as its label plus 14, and buttons run left to right with
            // 3 pixels between them.
            int bw = f_96547_.m_92895_(label) + 14;
            // Switching tabs resets listScroll so the new list starts at its first row, then calls
            // m_232761_ so the per-tab widgets change.
            Button b = Button.m_253074_(Component.m_237113_(label), btn -> {
                tab = t;
                listScroll = 0;
                m_232761_();
            }).m_252987_(tx, top + 22, bw, 18).m_253136_();
            // The button of the open tab gets f_93623_ false; all the others get true.
            b.f_93623_ = tab != t;
            m_142416_(b);
            tx += bw + 3;
        }

        // Per-tab widgets.
        boolean manage = data.m_128471_("canManage");
        boolean owner = data.m_128471_("isOwner");
        switch (tab) {
            case NETWORK -> {
                // Node controls need a selection still inside the node list and manage permission.
                // They sit in the bottom 24 pixels of the canvas, inside the selection panel that
                // drawNetwork paints from 46 above the bottom.
                if (selected >= 0 && selected < nodes.size() && manage) {
                    Node n = nodes.get(selected);
                    int by = canvasY + canvasH - 24;
                    int bx = canvasX + 6;
                    textBox = new EditBox(f_96547_, bx, by + 1, 110, 18, Component.m_237113_("Name"));
                    textBox.m_94199_(32);
                    textBox.m_257771_(Component.m_237113_("New name…").m_130940_(ChatFormatting.DARK_GRAY));
                    m_142416_(textBox);
                    // Rename reads textBox when clicked, so it sends whatever is typed at that
                    // moment, addressed to the node's position.
                    m_142416_(Button.m_253074_(Component.m_237113_("Rename"),
                            b -> act("term:rename", n.pos, textBox.m_94155_())).m_252987_(bx + 114, by, 50, 20).m_253136_());
                    bx += 168;
                    // The toggle button exists only for nodes flagged toggle. Its label follows
                    // active, with light wording when the node is a light.
                    if (n.toggle) {
                        String lbl = n.light ? (n.active ? "Light off" : "Light on")
                                : (n.active ? "Turn off" : "Turn on");
                        m_142416_(Button.m_253074_(Component.m_237113_(lbl),
                                b -> act("term:toggle", n.pos, "")).m_252987_(bx, by, 60, 20).m_253136_());
                        bx += 64;
                    }
                    // The label and the action both follow linked, so one button either links or
                    // unlinks.
                    m_142416_(Button.m_253074_(Component.m_237113_(n.linked ? "Unlink" : "Link"),
                            b -> act(n.linked ? "term:unlink" : "term:link", n.pos, ""))
                            .m_252987_(bx, by, 50, 20).m_253136_());
                }
            }
            case DEVICES -> {
                ListTag linked = data.m_128437_("linked", 10);
                // Rows use 20-pixel steps after a 6-pixel margin; a 224-tall canvas gives (224 -
                // 6) / 20 = 10 rows. The button y matches the row y in drawDevices.
                int rows = (canvasH - 6) / 20;
                for (int i = 0; i < rows && i + listScroll < linked.size(); i++) {
                    // The list index is offset by listScroll. p is captured per row, so each
                    // Unlink targets its own device.
                    CompoundTag c = linked.m_128728_(i + listScroll);
                    long p = c.m_128454_("pos");
                    if (manage) {
                        m_142416_(Button.m_253074_(Component.m_237113_("Unlink"),
                                b -> act("term:unlink", p, "")).m_252987_(canvasX + canvasW - 58,
                                canvasY + 4 + i * 20, 52, 18).m_253136_());
                    }
                }
            }
            case LIGHTS -> {
                ListTag lights = data.m_128437_("lights", 10);
                int rows = (canvasH - 6) / 20;
                for (int i = 0; i < rows && i + listScroll < lights.size(); i++) {
                    CompoundTag c = lights.m_128728_(i + listScroll);
                    long p = c.m_128454_("pos");
                    boolean alarm = c.m_128471_("alarm");
                    // Alarm entries read ARMED or OFF, and other lights read ON or OFF. The colour
                    // codes match the wording in drawLights.
                    String lbl = alarm ? (c.m_128471_("on") ? "§6ARMED" : "§7OFF")
                            : (c.m_128471_("on") ? "§aON" : "§7OFF");
                    Button b = Button.m_253074_(Component.m_237113_(lbl),
                            btn -> act("term:toggle", p, "")).m_252987_(canvasX + canvasW - 56,
                            canvasY + 4 + i * 20, 50, 18).m_253136_();
                    // Light buttons are enabled only with manage permission and a powered
                    // terminal. Disabled buttons still display the state.
                    b.f_93623_ = manage && data.m_128471_("powered");
                    m_142416_(b);
                }
            }
            case POWER -> {
                ListTag power = data.m_128437_("power", 10);
                boolean can = manage && data.m_128471_("powered");
                int y = canvasY + 4;
                // Rows are walked with the same heights drawPower uses and stop at the first row
                // that no longer fits, so the steppers land on the rows drawn there.
                for (int i = listScroll; i < power.size(); i++) {
                    CompoundTag c = power.m_128728_(i);
                    int rowH = powerRowHeight(c);
                    if (y + rowH > canvasY + canvasH) break;
                    long p = c.m_128454_("pos");
                    if (c.m_128461_("kind").equals("battery")) {
                        // The battery stepper spans 62 pixels from canvasW - 70, so its centre is
                        // canvasW - 39, where drawPower centres the set/max text.
                        addStepper(canvasX + canvasW - 70, y + 1, can, d -> {
                            CompoundTag a = base();
                            a.m_128356_("pos", p);
                            a.m_128405_("delta", d);
                            send("term:battery_out", a);
                        });
                    } else {
                        // Each of the three outputs gets a stepper, spaced 145 apart. For k = 0
                        // the buttons span canvasX + 50 to + 112 and centre on + 81, which is
                        // where drawPower centres the set value (x + 75 with x = canvasX + 6).
                        for (int k = 0; k < 3; k++) {
                            // idx copies k because the lambda needs a value that does not change
                            // with the loop.
                            int idx = k;
                            addStepper(canvasX + 50 + k * 145, y + 13, can, d -> {
                                CompoundTag a = base();
                                a.m_128356_("pos", p);
                                a.m_128405_("index", idx);
                                a.m_128405_("delta", d);
                                send("term:splitter_out", a);
                            });
                        }
                    }
                    y += rowH;
                }
            }
            case TRUST -> {
                // Only the owner gets the name field, the Trust button and the Remove buttons;
                // other players see text only.
                if (owner) {
                    textBox = new EditBox(f_96547_, canvasX + 6, canvasY + 6, 150, 18, Component.m_237113_("Player"));
                    textBox.m_94199_(16);
                    textBox.m_257771_(Component.m_237113_("Player name…").m_130940_(ChatFormatting.DARK_GRAY));
                    m_142416_(textBox);
                    // Passing Long.MIN_VALUE makes act omit the pos key, so only the typed player
                    // name travels, as text.
                    m_142416_(Button.m_253074_(Component.m_237113_("Trust"),
                            b -> act("term:trust_add", Long.MIN_VALUE, textBox.m_94155_()))
                            .m_252987_(canvasX + 160, canvasY + 5, 60, 20).m_253136_());
                    ListTag trust = data.m_128437_("trust", 10);
                    // Rows start 34 below the canvas top, under the name field, which matches y0
                    // in drawTrust for owners. 40 pixels are taken off the row budget.
                    int rows = (canvasH - 40) / 20;
                    for (int i = 0; i < rows && i + listScroll < trust.size(); i++) {
                        CompoundTag c = trust.m_128728_(i + listScroll);
                        // Removal is keyed by the stored UUID, not by the displayed name.
                        UUID id = c.m_128342_("id");
                        m_142416_(Button.m_253074_(Component.m_237113_("Remove"), b -> {
                            CompoundTag a = base();
                            a.m_128362_("id", id);
                            send("term:trust_remove", a);
                        }).m_252987_(canvasX + canvasW - 62, canvasY + 34 + i * 20, 56, 18).m_253136_());
                    }
                }
            }
            case ALERTS -> {
                // Only managers get the Clear button; the alert list itself is drawn for everyone.
                if (manage) {
                    m_142416_(Button.m_253074_(Component.m_237113_("Clear"),
                            b -> send("term:clear_alerts", base()))
                            .m_252987_(canvasX + canvasW - 52, canvasY + 4, 46, 18).m_253136_());
                }
            }
            case CAMERAS -> {
                ListTag cams = data.m_128437_("cameras", 10);
                int rows = (canvasH - 6) / 22;
                for (int i = 0; i < rows && i + listScroll < cams.size(); i++) {
                    // idx is the absolute list index including scroll, and it is the value the
                    // camera action sends.
                    int idx = i + listScroll;
                    CompoundTag c = cams.m_128728_(idx);
                    // Viewing sends the camera action and then calls m_7379_, as the stand-up key
                    // does.
                    Button b = Button.m_253074_(Component.m_237113_("View"), btn -> {
                        CompoundTag a = base();
                        a.m_128405_("index", idx);
                        send("term:camera", a);
                        m_7379_();
                    }).m_252987_(canvasX + canvasW - 52, canvasY + 4 + i * 22, 46, 18).m_253136_();
                    // A camera can be viewed only with manage permission, a camera state of 2
                    // (drawn as online) and a powered terminal.
                    b.f_93623_ = manage && c.m_128451_("state") == 2 && data.m_128471_("powered");
                    m_142416_(b);
                }
            }
        }
    }

    /**
     * Both the widget builder and drawPower use these heights: 22 for a battery row and 34 for a
     * splitter row, which holds a name line plus an output line.
     */
    private static int powerRowHeight(CompoundTag c) {
        return c.m_128461_("kind").equals("battery") ? 22 : 34;
    }

    /**
     * Adds a minus and a plus button placed 46 apart, each 16 wide, for 62 pixels in all. A click
     * passes ±1, or ±5 while m_96638_ is true, which drawPower labels as shift-click. The step
     * callback decides what gets sent.
     */
    private void addStepper(int x, int y, boolean active, IntConsumer step) {
        Button minus = Button.m_253074_(Component.m_237113_("-"), b -> step.accept(Screen.m_96638_() ? -5 : -1))
                .m_252987_(x, y, 16, 16).m_253136_();
        Button plus = Button.m_253074_(Component.m_237113_("+"), b -> step.accept(Screen.m_96638_() ? 5 : 1))
                .m_252987_(x + 46, y, 16, 16).m_253136_();
        minus.f_93623_ = active;
        plus.f_93623_ = active;
        m_142416_(minus);
        m_142416_(plus);
    }

    /**
     * Every action argument tag starts here, so each one carries kind.
     */
    private CompoundTag base() {
        CompoundTag a = new CompoundTag();
        a.m_128405_("kind", kind);
        return a;
    }

    /**
     * A target of Long.MIN_VALUE means no position. text is always written, and is empty for the
     * toggle and link actions.
     */
    private void act(String action, long target, String text) {
        CompoundTag a = base();
        if (target != Long.MIN_VALUE) a.m_128356_("pos", target);
        a.m_128359_("text", text);
        send(action, a);
    }

    private void send(String action, CompoundTag args) {
        E68Network.sendToServer(new ActionPacket(pos, action, args));
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // The field is ticked only while it exists.
        if (textBox != null) textBox.m_94120_();
        // On every 20th tick the counter resets and term:refresh goes out with only the kind.
        if (++refreshTicks >= 20) {
            refreshTicks = 0;
            send("term:refresh", base());
        }
    }

    /**
     * These convert screen to diagram coordinates, the inverse of the offset and scale applied in
     * drawNetwork. With pan 10 and zoom 2, a mouse 50 right of canvasX maps to x = 20.
     */
    private double gx(double mx) { return (mx - canvasX - panX) / zoom; }
    private double gy(double my) { return (my - canvasY - panY) / zoom; }

    private boolean inCanvas(double mx, double my) {
        return mx >= canvasX && mx < canvasX + canvasW && my >= canvasY && my < canvasY + canvasH;
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Widgets get the click first, so pressing a node control does not also change the
        // selection.
        if (super.m_6375_(mx, my, button)) return true;
        if (tab == Tab.NETWORK && inCanvas(mx, my) && button == 0) {
            double x = gx(mx), y = gy(my);
            int hit = -1;
            // Every node is tested and the last hit wins, which matches drawing order, since later
            // nodes are painted on top.
            for (int i = 0; i < nodes.size(); i++) {
                Node n = nodes.get(i);
                if (x >= n.x && x < n.x + NODE_W && y >= n.y && y < n.y + n.hgt) hit = i;
            }
            // A selection change calls m_232761_ so the node controls appear or go. A click on
            // empty canvas clears the selection and arms panning.
            if (hit != selected) {
                selected = hit;
                m_232761_();
            }
            dragging = hit < 0;
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // On the network tab, right and middle drags always pan, and left drags pan only when
        // armed. Pan moves in screen pixels whatever the zoom.
        if (tab == Tab.NETWORK && (dragging || button == 1 || button == 2)) {
            panX += dx;
            panY += dy;
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        // Any release ends left-drag panning.
        dragging = false;
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        if (tab == Tab.NETWORK && inCanvas(mx, my)) {
            // Zoom is anchored at the mouse. The diagram point under the cursor is kept fixed by
            // recomputing pan. Example: zoom 1, panX 10 and a mouse 110 right of canvasX give gx =
            // 100; zoom 1.1 then sets panX = 110 - 110 = 0, and gx is still 100.
            double gxBefore = gx(mx), gyBefore = gy(my);
            // Each step multiplies zoom by 1.1 or its inverse, and the result stays within 0.4 to
            // 1.6.
            zoom = Math.max(0.4, Math.min(1.6, zoom * (delta > 0 ? 1.1 : 0.9090909090909091)));
            panX = mx - canvasX - gxBefore * zoom;
            panY = my - canvasY - gyBefore * zoom;
            return true;
        }
        if (tab != Tab.NETWORK) {
            // On list tabs, scrolling up (positive delta) moves toward row 0 and never below it.
            // Widgets are rebuilt because the row buttons depend on listScroll.
            listScroll = Math.max(0, listScroll - (int) Math.signum(delta));
            m_232761_();
            return true;
        }
        return super.m_6050_(mx, my, delta);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        // While the field has focus, Shift goes to the field instead of standing the player up.
        boolean typing = textBox != null && textBox.m_93696_();
        // On kind 2 either Shift key stands the player up.
        if (!typing && kind == 2 && (key == 340 || key == 344)) {
            send("term:standup", base());
            m_7379_();
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // Drawing order is background, panel, header, canvas, totals, tab content and hint.
        // Widgets are drawn last by super, on top of everything.
        m_280273_(g);
        E68Gui.panel(g, left, top, w, h);

        boolean powered = data.m_128471_("powered");
        String right = powered ? "§aONLINE" : "§cNO POWER";
        // Tablets (kind 3) prefix the power status with a badge.
        if (kind == 3) right = "§bTABLET  " + right;
        E68Gui.header(g, f_96547_, left, top, w, E68Gui.tr(data.m_128461_("title")), right, 0xFFFFFF);

        // Canvas.
        g.m_280509_(canvasX, canvasY, canvasX + canvasW, canvasY + canvasH, 0xFF20252D);

        // Production / usage / battery totals under the header.
        if (powered && data.m_128441_("totals")) {
            int[] t = data.m_128465_("totals");
            // t[0] and t[1] print as producing and using, and t[2] / t[3] as the battery
            // percentage. The percentage appears only when t[3] is positive, which avoids dividing
            // by zero; for example, 250 of 1000 shows 25%.
            if (t.length >= 4) {
                String s = "§7Producing §a" + t[0] + " rW  §7Using §e" + t[1] + " rW"
                        + (t[3] > 0 ? "  §7Batteries §b" + Math.round(t[2] * 100.0 / t[3]) + "%" : "");
                // The totals line is right-aligned 8 pixels in from the panel edge.
                g.m_280056_(f_96547_, s, left + w - 8 - f_96547_.m_92895_(s), top + 27, 0xFFFFFF, false);
            }
        }

        switch (tab) {
            case NETWORK -> drawNetwork(g, mx, my, powered);
            case DEVICES -> drawDevices(g);
            case LIGHTS -> drawLights(g);
            case POWER -> drawPower(g);
            case TRUST -> drawTrust(g);
            case ALERTS -> drawAlerts(g);
            case CAMERAS -> drawCameras(g);
        }

        if (kind == 2) {
            // Only kind 2 shows the stand-up hint, matching the key handled in m_7933_.
            g.m_280056_(f_96547_, "§8Shift: stand up", left + 6, top + h - 4 - 8 + 6, 0xFFFFFF, false);
        }
        super.m_88315_(g, mx, my, partial);
    }

    // --- Network diagram -------------------------------------------------------

    private void drawNetwork(GuiGraphics g, int mx, int my, boolean powered) {
        // With no power, or with no nodes, the canvas shows a centred message and nothing is
        // clipped or transformed.
        if (!powered) {
            g.m_280137_(f_96547_, "§cThe terminal has no power", canvasX + canvasW / 2, canvasY + canvasH / 2 - 10, 0xFFFFFF);
            g.m_280137_(f_96547_, "§7Wire power into its input to see the network",
                    canvasX + canvasW / 2, canvasY + canvasH / 2 + 4, 0xFFFFFF);
            return;
        }
        if (nodes.isEmpty()) {
            g.m_280137_(f_96547_, "§7No linked devices yet", canvasX + canvasW / 2, canvasY + canvasH / 2 - 10, 0xFFFFFF);
            g.m_280137_(f_96547_, "§8Use a Network Linker: click this terminal, then click devices",
                    canvasX + canvasW / 2, canvasY + canvasH / 2 + 4, 0xFFFFFF);
            return;
        }

        // Until m_280618_ below, drawing is clipped to the canvas and uses diagram coordinates.
        // The offset canvasX + panX, canvasY + panY and the zoom factor are the same ones gx and
        // gy invert, so hit tests agree with what is drawn.
        g.m_280588_(canvasX, canvasY, canvasX + canvasW, canvasY + canvasH);
        g.m_280168_().m_85836_();
        g.m_280168_().m_85837_(canvasX + panX, canvasY + panY, 0);
        g.m_280168_().m_85841_((float) zoom, (float) zoom, 1);

        // Edges first, under the nodes (orthogonal routes, 2px wide).
        for (Edge e : edges) {
            // Edges with an index past the node list are skipped, as in layout.
            if (e.f() >= nodes.size() || e.t() >= nodes.size()) continue;
            Node a = nodes.get(e.f());
            Node b = nodes.get(e.t());
            int x1 = a.x + NODE_W;
            // Port y is 26 + 10 per row below the node top, the same formula drawNode uses for
            // socket markers, so wires meet the sockets.
            int y1 = a.y + 22 + e.fp() * 10 + 4;
            int x2 = b.x;
            int y2 = b.y + 22 + e.tp() * 10 + 4;
            // Wires with a positive value are drawn in gold; wires with zero or less are grey.
            int col = e.v() > 0 ? 0xFFE8C040 : 0xFF59606C;
            // A forward edge bends halfway between the columns. For a back edge midX is recomputed
            // below.
            int midX = x2 > x1 ? (x1 + x2) / 2 : x1 + 18;

            if (x2 > x1) {
                E68Gui.hline(g, x1, midX, y1, 2, col);
                E68Gui.vline(g, midX, y1, y2, 2, col);
                E68Gui.hline(g, midX, x2, y2, 2, col);
            } else { // back-edge: route around the bottom
                // A back edge leaves 12 to the right of its source, drops 8 below the lower of the
                // two node bottoms, runs back under both nodes and rises into the target from 12
                // to its left, so it never crosses a node body.
                int lowY = Math.max(a.y + a.hgt, b.y + b.hgt) + 8;
                E68Gui.hline(g, x1, x1 + 12, y1, 2, col);
                E68Gui.vline(g, x1 + 12, y1, lowY, 2, col);
                E68Gui.hline(g, x2 - 12, x1 + 12, lowY, 2, col);
                E68Gui.vline(g, x2 - 12, y2, lowY, 2, col);
                E68Gui.hline(g, x2 - 12, x2, y2, 2, col);
                // Setting y1 and y2 to lowY places the value label on the bottom run.
                midX = (x1 + x2) / 2;
                y2 = lowY;
                y1 = lowY;
            }
            // Value box on the wire.
            String label = e.v() + " rW";
            int lx = midX - f_96547_.m_92895_(label) / 2;
            int ly = (y1 + y2) / 2 - 4;
            // The dark box behind the label keeps the value readable over crossing wires.
            g.m_280509_(lx - 2, ly - 1, lx + f_96547_.m_92895_(label) + 2, ly + 9, 0xE0101317);
            g.m_280056_(f_96547_, label, lx, ly, e.v() > 0 ? 0xFFE8D04A : 0xFF8C95A3, false);
            // Source socket marker.
            g.m_280056_(f_96547_, "§6›", x1 + 1, a.y + 22 + e.fp() * 10, 0xFFFFFF, false);
        }

        // Nodes.
        for (int i = 0; i < nodes.size(); i++) drawNode(g, nodes.get(i), i == selected);

        // Restores the transform and clip, so the legend and the selection panel are drawn in
        // screen space and do not zoom.
        g.m_280168_().m_85849_();
        g.m_280618_();

        g.m_280056_(f_96547_, "§aIN §7power arrives  §6OUT §7power leaves  §8drag: pan · scroll: zoom",
                canvasX + 4, canvasY + 3, 0xFFFFFF, false);

        // Selection panel (near the bottom).
        if (selected >= 0 && selected < nodes.size()) {
            Node n = nodes.get(selected);
            // The panel starts 46 above the canvas bottom, so it covers both the info line and the
            // buttons m_7856_ places 24 above the bottom.
            int by = canvasY + canvasH - 46;
            g.m_280509_(canvasX, by - 2, canvasX + canvasW, canvasY + canvasH, 0xE0161A20);
            String info = "§f" + n.name + " §8· " + n.type + " §8· " + BlockPos.m_122022_(n.pos).m_123344_()
                    + (n.cost > 0 ? " §8· uses " + n.cost + " rW" : "");
            g.m_280056_(f_96547_, E68Gui.trim(f_96547_, info, canvasW - 10), canvasX + 6, by + 2, 0xFFFFFF, false);
        }
    }

    private void drawNode(GuiGraphics g, Node n, boolean sel) {
        // Sources and storage use green for state 2 and grey otherwise. Other categories take
        // E68Gui.stateColor.
        int stateCol = (n.cat.equals("SOURCE") || n.cat.equals("STORAGE"))
                ? (n.state == 2 ? 0xFF5BD46A : 0xFF8C95A3) : E68Gui.stateColor(n.state);
        // Frame: highlighted when selected, dark otherwise.
        g.m_280509_(n.x - 1, n.y - 1, n.x + NODE_W + 1, n.y + n.hgt + 1, sel ? 0xFFE8B04A : 0xFF3C4654);
        g.m_280509_(n.x, n.y, n.x + NODE_W, n.y + n.hgt, 0xFF262C35);
        g.m_280509_(n.x, n.y, n.x + NODE_W, n.y + 12, 0xFF313945);
        g.m_280509_(n.x, n.y, n.x + 3, n.y + n.hgt, stateCol);

        // Title + subtitle.
        String title = (n.linked ? "§b★ §f" : "§f") + n.name;
        g.m_280056_(f_96547_, E68Gui.trim(f_96547_, title, NODE_W - 10), n.x + 6, n.y + 2, 0xFFFFFF, false);
        // The subtitle words for states 2 and other depend on whether the node is a source or
        // storage. State 1 reads the same for every category.
        String sub = switch (n.state) {
            case 1 -> "§eunderpowered";
            case 2 -> (n.cat.equals("SOURCE") || n.cat.equals("STORAGE")) ? "§asupplying" : "§apowered";
            default -> (n.cat.equals("SOURCE") || n.cat.equals("STORAGE")) ? "§7idle" : "§cno power";
        };
        if (n.charge >= 0) sub += " §7· §b" + n.charge + "%";
        g.m_280056_(f_96547_, sub, n.x + 6, n.y + 13, 0xFFFFFF, false);

        // Ports: socket markers + values on each line end.
        for (int i = 0; i < n.ins.size(); i++) {
            String[] p = n.ins.get(i);
            // Inputs and outputs share row offsets, so row i of both sides sits at the same y as
            // the wires in drawNetwork.
            int y = n.y + 22 + i * 10 + 4;
            g.m_280509_(n.x - 3, y - 1, n.x + 1, y + 3, 0xFF5BD46A);
            g.m_280056_(f_96547_, E68Gui.trim(f_96547_, "§aIN §7" + p[0] + " §f" + p[1], NODE_W - 65),
                    n.x + 5, y - 3, 0xFFFFFF, false);
        }
        for (int i = 0; i < n.outs.size(); i++) {
            String[] p = n.outs.get(i);
            int y = n.y + 22 + i * 10 + 4;
            g.m_280509_(n.x + NODE_W - 1, y - 1, n.x + NODE_W + 3, y + 3, 0xFFF09A3A);
            String s = "§f" + p[1] + " §7" + p[0] + " §6OUT";
            s = E68Gui.trim(f_96547_, s, NODE_W - 65);
            // Output text is trimmed first and then right-aligned 5 pixels inside the node edge,
            // opposite the left-aligned inputs.
            g.m_280056_(f_96547_, s, n.x + NODE_W - 5 - f_96547_.m_92895_(s), y - 3, 0xFFFFFF, false);
        }
    }

    // --- Device list ------------------------------------------------------------

    private void drawDevices(GuiGraphics g) {
        ListTag linked = data.m_128437_("linked", 10);
        if (linked.isEmpty()) {
            g.m_280137_(f_96547_, "§7Nothing linked. Use a Network Linker.",
                    canvasX + canvasW / 2, canvasY + canvasH / 2, 0xFFFFFF);
            return;
        }
        // Same row count and y steps as the Unlink buttons in m_7856_.
        int rows = (canvasH - 6) / 20;
        for (int i = 0; i < rows && i + listScroll < linked.size(); i++) {
            CompoundTag c = linked.m_128728_(i + listScroll);
            int y = canvasY + 4 + i * 20;
            int st = c.m_128451_("state");
            g.m_280509_(canvasX + 4, y + 2, canvasX + 8, y + 14, E68Gui.stateColor(st));
            String state = switch (st) {
                case 2 -> "§apowered";
                // State 3 is labelled source/storage here, while stateColor supplies the marker
                // colour.
                case 3 -> "§7source/storage";
                default -> "§cnot powered";
            };
            g.m_280056_(f_96547_, "§f" + E68Gui.tr(c.m_128461_("name")) + "  §8"
                    + BlockPos.m_122022_(c.m_128454_("pos")).m_123344_() + "  " + state, canvasX + 12, y + 5, 0xFFFFFF, false);
        }
    }

    // --- Lights -----------------------------------------------------------------

    private void drawLights(GuiGraphics g) {
        ListTag lights = data.m_128437_("lights", 10);
        if (lights.isEmpty()) {
            g.m_280137_(f_96547_, "§7No linked lights.", canvasX + canvasW / 2, canvasY + canvasH / 2 - 6, 0xFFFFFF);
            g.m_280137_(f_96547_, "§8Link lights with a Network Linker to switch them from here.",
                    canvasX + canvasW / 2, canvasY + canvasH / 2 + 6, 0xFFFFFF);
            return;
        }
        int rows = (canvasH - 6) / 20;
        for (int i = 0; i < rows && i + listScroll < lights.size(); i++) {
            CompoundTag c = lights.m_128728_(i + listScroll);
            int y = canvasY + 4 + i * 20;
            boolean on = c.m_128471_("on");
            boolean pw = c.m_128471_("powered");
            // The marker is yellow when the light is on and powered, grey when it is powered but
            // off, and red with no power.
            g.m_280509_(canvasX + 4, y + 2, canvasX + 8, y + 14,
                    on && pw ? 0xFFE8D04A : pw ? 0xFF8C95A3 : 0xFFE05A4A);
            String st = pw ? (on ? (c.m_128471_("alarm") ? "§6armed" : "§eon") : "§7off") : "§cno power";
            g.m_280056_(f_96547_, "§f" + E68Gui.tr(c.m_128461_("name")) + "  §8"
                    + BlockPos.m_122022_(c.m_128454_("pos")).m_123344_() + "  " + st, canvasX + 12, y + 5, 0xFFFFFF, false);
        }
    }

    // --- Power control ----------------------------------------------------------

    private void drawPower(GuiGraphics g) {
        ListTag power = data.m_128437_("power", 10);
        if (power.isEmpty()) {
            g.m_280137_(f_96547_, "§7No linked batteries or advanced splitters.",
                    canvasX + canvasW / 2, canvasY + canvasH / 2 - 6, 0xFFFFFF);
            g.m_280137_(f_96547_, "§8Link them with a Network Linker to set their outputs here.",
                    canvasX + canvasW / 2, canvasY + canvasH / 2 + 6, 0xFFFFFF);
            return;
        }
        int y = canvasY + 4;
        for (int i = listScroll; i < power.size(); i++) {
            CompoundTag c = power.m_128728_(i);
            int rowH = powerRowHeight(c);
            if (y + rowH > canvasY + canvasH) break;
            String name = E68Gui.tr(c.m_128461_("name"));
            if (c.m_128461_("kind").equals("battery")) {
                double ch = c.m_128459_("charge");
                // Charge bar.
                int barW = 60;
                g.m_280509_(canvasX + 6, y + 4, canvasX + 6 + barW, y + 12, 0xFF12151A);
                // charge is a 0 to 100 percentage scaled onto the 60-pixel bar, so 50 fills 30
                // pixels. The fill turns yellow at 25 or below.
                g.m_280509_(canvasX + 6, y + 4, canvasX + 6 + (int) Math.round(barW * ch / 100), y + 12,
                        ch > 25 ? 0xFF5BD46A : 0xFFE8D04A);
                // The chained warning takes priority over the charging amount.
                String st = c.m_128471_("chained") ? "§cfed by a battery!"
                        : (c.m_128451_("charging") > 0 ? "§acharging " + c.m_128451_("charging") + " rW" : "§7idle");
                g.m_280056_(f_96547_, E68Gui.trim(f_96547_, String.format("§f%s §b%.0f%% §8· %s", name, ch, st), canvasW - 170),
                        canvasX + 72, y + 5, 0xFFFFFF, false);
                String out = "§6" + c.m_128451_("set") + "§7/" + c.m_128451_("max");
                g.m_280056_(f_96547_, "§7Output", canvasX + canvasW - 118, y + 5, 0xFFFFFF, false);
                g.m_280137_(f_96547_, out, canvasX + canvasW - 39, y + 5, 0xFFFFFF);
            } else {
                g.m_280056_(f_96547_, "§f" + name + " §8· §7in §f" + c.m_128451_("in") + " rW", canvasX + 6, y + 2, 0xFFFFFF, false);
                for (int k = 0; k < 3; k++) {
                    int x = canvasX + 6 + k * 145;
                    g.m_280056_(f_96547_, "§6Out " + (k + 1), x, y + 17, 0xFFFFFF, false);
                    g.m_280137_(f_96547_, "§f" + c.m_128451_("set" + k), x + 75, y + 17, 0xFFFFFF);
                    g.m_280056_(f_96547_, "§8(" + c.m_128451_("out" + k) + ")", x + 110, y + 17, 0xFFFFFF, false);
                }
            }
            g.m_280509_(canvasX + 4, y + rowH - 2, canvasX + canvasW - 4, y + rowH - 1, 0x30FFFFFF);
            y += rowH;
        }
        // The hint is right-aligned at the canvas bottom and measured on the text without its
        // colour code.
        g.m_280056_(f_96547_, "§8shift-click: steps of 5",
                canvasX + canvasW - 4 - f_96547_.m_92895_("shift-click: steps of 5"), canvasY + canvasH - 10, 0xFFFFFF, false);
    }

    // --- Trust ------------------------------------------------------------------

    private void drawTrust(GuiGraphics g) {
        ListTag trust = data.m_128437_("trust", 10);
        boolean owner = data.m_128471_("isOwner");
        // y0 starts 34 below the canvas top, matching the Remove buttons, or 28 for non-owners
        // under the owner line.
        int y0 = canvasY + 34;
        if (!owner) {
            g.m_280056_(f_96547_, "§7Owner: §f" + data.m_128461_("owner") + "§7 — only the owner can change trust.",
                    canvasX + 6, canvasY + 10, 0xFFFFFF, false);
            y0 = canvasY + 28;
        }
        g.m_280056_(f_96547_, "§8Trusted players can rewire, cut wires instantly and change settings on all of "
                + (owner ? "your" : "the owner's") + " devices.", canvasX + 6, canvasY + canvasH - 12, 0xFFFFFF, false);
        if (trust.isEmpty()) {
            g.m_280056_(f_96547_, "§7Nobody is trusted yet.", canvasX + 6, y0 + 4, 0xFFFFFF, false);
            return;
        }
        // Same row budget as the Remove buttons in m_7856_.
        int rows = (canvasH - 40) / 20;
        for (int i = 0; i < rows && i + listScroll < trust.size(); i++) {
            CompoundTag c = trust.m_128728_(i + listScroll);
            g.m_280056_(f_96547_, "§f" + c.m_128461_("name"), canvasX + 10, y0 + i * 20 + 5, 0xFFFFFF, false);
        }
    }

    // --- Alerts -----------------------------------------------------------------

    private void drawAlerts(GuiGraphics g) {
        ListTag alerts = data.m_128437_("alerts", 8);
        if (alerts.isEmpty()) {
            g.m_280137_(f_96547_, "§7No alerts. Linked devices that lose power, and linked motion / laser sensors that go off, show up here.",
                    canvasX + canvasW / 2, canvasY + canvasH / 2, 0xFFFFFF);
            return;
        }
        // Alerts are single text lines at 12-pixel steps; a 224 canvas gives 18 rows.
        int rows = (canvasH - 8) / 12;
        for (int i = 0; i < rows && i + listScroll < alerts.size(); i++) {
            // An alert string is split on '|' into at most four parts, so any further '|' stays
            // inside the fourth. Missing parts fall back to empty text, or "?" for the name.
            String[] parts = alerts.m_128778_(i + listScroll).split("\\|", 4);
            String when = parts.length > 0 ? parts[0] : "";
            String name = parts.length > 1 ? E68Gui.tr(parts[1]) : "?";
            String where = parts.length > 2 ? parts[2] : "";
            int y = canvasY + 6 + i * 12;
            // A fourth part starting with sec: marks a tripped sensor, and the text after those
            // four characters is shown as the cause. Every other alert reads as a loss of power.
            if (parts.length > 3 && parts[3].startsWith("sec:")) { // sensor tripped
                g.m_280056_(f_96547_, "§8" + when + "  §6⚠ " + name + " §etripped by "
                        + parts[3].substring(4) + "  §8" + where, canvasX + 6, y, 0xFFFFFF, false);
            } else {
                g.m_280056_(f_96547_, "§8" + when + "  §c" + name + " §7is not powered  §8" + where,
                        canvasX + 6, y, 0xFFFFFF, false);
            }
        }
    }

    // --- Cameras ----------------------------------------------------------------

    private void drawCameras(GuiGraphics g) {
        ListTag cams = data.m_128437_("cameras", 10);
        if (cams.isEmpty()) {
            g.m_280137_(f_96547_, "§7No cameras linked.", canvasX + canvasW / 2, canvasY + canvasH / 2 - 6, 0xFFFFFF);
            g.m_280137_(f_96547_, "§8Right-click the computer with a SecurityCraft Camera Monitor to copy its cameras.",
                    canvasX + canvasW / 2, canvasY + canvasH / 2 + 6, 0xFFFFFF);
            return;
        }
        // Camera rows are 22 pixels tall, matching the View buttons in m_7856_.
        int rows = (canvasH - 6) / 22;
        for (int i = 0; i < rows && i + listScroll < cams.size(); i++) {
            CompoundTag c = cams.m_128728_(i + listScroll);
            int y = canvasY + 4 + i * 22;
            int st = c.m_128451_("state");
            String state = switch (st) {
                case 1 -> "§cno power";
                case 2 -> "§aonline";
                default -> "§8missing / not loaded";
            };
            // The marker is green for state 2, red for state 1 and grey for anything else,
            // matching the state words above.
            g.m_280509_(canvasX + 4, y + 2, canvasX + 8, y + 16, st == 2 ? 0xFF5BD46A : st == 1 ? 0xFFE05A4A : 0xFF8C95A3);
            g.m_280056_(f_96547_, "§f" + c.m_128461_("name") + "  §8" + BlockPos.m_122022_(c.m_128454_("pos")).m_123344_()
                    + "  " + state, canvasX + 12, y + 6, 0xFFFFFF, false);
        }
    }
}
