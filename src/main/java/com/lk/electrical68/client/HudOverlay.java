/*
 * Builds a small text panel beside the crosshair each frame from the item in hand or in use, and
 * draws it. render first handles an item in use: for a WireStripperItem or RaidDrillItem it draws
 * only a progress bar through bar and returns. Otherwise it collects lines for the stripper
 * preview, a pending wire drag, and the hovered block's ports through describe, which reads port
 * values from a DeviceBlockEntity when one sits at the ports' position. name turns a wire owner's
 * UUID into display text. Nothing is drawn when no line was collected.
 */
package com.lk.electrical68.client;

import com.lk.electrical68.E68Config;
import com.lk.electrical68.device.DeviceBlockEntity;
import com.lk.electrical68.device.DeviceType;
import com.lk.electrical68.grid.GridPorts;
import com.lk.electrical68.grid.Ownership;
import com.lk.electrical68.grid.Wire;
import com.lk.electrical68.item.GogglesItem;
import com.lk.electrical68.item.RaidDrillItem;
import com.lk.electrical68.item.WireItem;
import com.lk.electrical68.item.WireStripperItem;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * 68 Electrical — HUD overlay:
 * <ul>
 *   <li>progress bar while cutting a wire or drilling,</li>
 *   <li>preview of the stripper action under the crosshair (owner aware),</li>
 *   <li>segment info while laying a wire or hose,</li>
 *   <li>wire <b>inspector</b>: hover an electrical block with a wiring tool in
 *       hand and its state, ports and per-port power are listed.</li>
 * </ul>
 */
public final class HudOverlay implements IGuiOverlay {

    /**
     * The class keeps no per-instance state, so this one shared object serves every render call.
     */
    public static final HudOverlay INSTANCE = new HudOverlay();

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float partial, int w, int h) {
        Minecraft mc = Minecraft.m_91087_();
        // Every later dereference of f_91074_ and f_91073_ relies on this early return having
        // checked both for null.
        if (mc.f_91074_ == null || mc.f_91073_ == null || mc.f_91066_.f_92062_ || mc.f_91080_ != null) return;

        ItemStack held = mc.f_91074_.m_21205_();
        Font font = mc.f_91062_;
        // The screen centre anchors both layouts: the bar sits 14 pixels below it, and the panel
        // starts 12 pixels right of and 8 pixels below it.
        int cx = w / 2, cy = h / 2;

        // active-use progress bar (cutting/drilling)
        if (mc.f_91074_.m_6117_()) {
            ItemStack using = mc.f_91074_.m_21211_();
            int ticks = mc.f_91074_.m_21252_();
            if (using.m_41720_() instanceof WireStripperItem) {
                // The fraction is elapsed ticks over cutTicks(), and bar clamps it to 0..1, while
                // the seconds use whole-number division by 20; for example, 45 ticks of a 100-tick
                // cut fills 45% and reads "2 / 5s".
                bar(g, font, cx, cy + 14, ticks / (float) WireStripperItem.cutTicks(),
                    "Cutting wire  " + (ticks / 20) + " / " + (WireStripperItem.cutTicks() / 20) + "s", 0xFFE0A030);
                // Returning here means the progress bar replaces the panel completely while the
                // item is in use.
                return;
            }
            if (using.m_41720_() instanceof RaidDrillItem) {
                bar(g, font, cx, cy + 14, ticks / (float) RaidDrillItem.drillTicks(),
                    "Drilling  " + (ticks / 20) + " / " + (RaidDrillItem.drillTicks() / 20) + "s", 0xFFE04030);
                return;
            }
        }

        List<String> lines = new ArrayList<>();

        if (held.m_41720_() instanceof WireStripperItem) {
            Vec3[] r = WireStripperItem.ray(mc.f_91074_);
            // The wire is picked along the stripper's ray from r[0] to r[1], with
            // GogglesItem.wearing passed as the last argument.
            Wire wire = ClientAccess.pickWire(r[0], r[1], GogglesItem.wearing(mc.f_91074_));
            if (wire != null) {
                // mine chooses the hint: a holder who can manage the wire is offered an instant
                // cut that yields its segment count, and anyone else is told to hold for
                // cutTicks()/20 seconds.
                boolean mine = Ownership.canManage(mc.f_91074_, wire.owner);
                lines.add("\u00a7fWire \u00a77(" + wire.segments() + " segment" + (wire.segments() == 1 ? "" : "s") + ")");
                lines.add("\u00a77Owner: \u00a7f" + name(mc, wire.owner));
                lines.add(mine
                    ? "\u00a7aRight-click: cut instantly (+" + wire.segments() + " wire)"
                    : "\u00a7eHold right-click " + (WireStripperItem.cutTicks() / 20) + "s to cut");
                lines.add("\u00a78Sneak + right-click the device behind it to strip all its wires");
            } else if (mc.f_91077_ instanceof BlockHitResult sb && sb.m_6662_() == HitResult.Type.BLOCK
                    && GridPorts.describe(mc.f_91073_, sb.m_82425_()) != null) {
                // With no wire on the ray, this hint appears only when the hit block is one
                // GridPorts.describe returns info for.
                lines.add("\u00a7aRight-click: strip all your wires and hoses off this");
            }
        } else if (WireRenderer.holdingTool(held)) {

        // ---- pending drag (power wire or hose) -----------------------------
        if (held.m_41720_() instanceof WireItem && ClientAccess.hasPending()) {
            // While laying, show what the segment limits mean for the next
            // right-click, so a rejected point is explained.
            CompoundTag t = ClientAccess.pending;
            // pts holds the points laid so far in the pending tag; laid is one less, so a drag
            // holding only its start point shows 0 segments.
            List<Vec3> pts = WireItem.points(t);
            lines.add("\u00a7eLaying wire \u00a77from \u00a7f" + t.m_128461_("StartName"));

            double max = E68Config.safe(
                E68Config.MAX_SEGMENT, 8.0);
            // The configured limit is replaced by WireItem.segmentMax only when a block is
            // targeted; that call also gets the start position, the point count, and the position
            // of the hit block's ports for the wire or hose kind when portsFor finds any.
            if (mc.f_91077_ instanceof BlockHitResult hb && hb.m_6662_() == HitResult.Type.BLOCK) {
                GridPorts.Info endInfo = WireItem.portsFor(mc.f_91073_,
                    hb.m_82425_(), t.m_128471_("Hose"));
                max = WireItem.segmentMax(mc.f_91073_,
                    BlockPos.m_122022_(t.m_128454_("StartPos")), pts.size(),
                    endInfo != null ? endInfo.pos() : null);
            }

            int maxSegs = E68Config.safe(
                E68Config.MAX_SEGMENTS, 25);
            int laid = pts.size() - 1;

            String next = "";
            if (mc.f_91077_ instanceof BlockHitResult bhr
                    && bhr.m_6662_() == HitResult.Type.BLOCK && !pts.isEmpty()) {
                Vec3 target = WireRenderer.segmentTarget(mc.f_91073_, t, bhr);
                if (target != null) {
                    // The distance runs from the last laid point to the snapped target, and the
                    // 1e-6 margin keeps a segment of exactly max length green; for example, max 8
                    // with d 8.3 shows a red "8.3 / 8 blocks".
                    double d = pts.get(pts.size() - 1).m_82554_(target);
                    next = (d > max + 1e-6 ? "\u00a7c" : "\u00a7a")
                        + String.format("%.1f", d) + "\u00a77 / " + String.format("%.0f", max) + " blocks";
                } else {
                    // A null target from segmentTarget is shown as the hit block having no free
                    // port.
                    next = "\u00a7cno free port";
                }
            }

            // The colour escalates near the cap; with maxSegs 25, 0 to 20 laid segments show
            // white, 21 to 23 yellow, and 24 or more red.
            String segCol = laid >= maxSegs - 1 ? "\u00a7c"
                : laid >= maxSegs - 4 ? "\u00a7e" : "\u00a7f";
            lines.add("\u00a77Segments: " + segCol + laid + "\u00a77 / " + maxSegs
                + "   next: " + next);

            // The extra warning uses the same threshold as the red colour.
            if (laid >= maxSegs - 1) {
                lines.add("\u00a7cLast segment: finish on a port");
            }

            lines.add("\u00a78Right-click air: undo \u00b7 Sneak: cancel");
            // StartOut from the drag's start decides which port kind the hint says must end it: an
            // input when it is true, an output otherwise.
            lines.add(t.m_128471_("StartOut")
                ? "\u00a78Finish on an \u00a7aINPUT \u00a78port"
                : "\u00a78Finish on an \u00a76OUTPUT \u00a78port");
        }

            // hovered block's ports
            if (mc.f_91077_ instanceof BlockHitResult bhr && bhr.m_6662_() == HitResult.Type.BLOCK) {
                GridPorts.Info info = GridPorts.describe(mc.f_91073_, bhr.m_82425_());
                if (info != null) {
                    // A blank line separates the inspector from any stripper or drag lines above
                    // it.
                    if (!lines.isEmpty()) lines.add("");
                    // The exact hit location is passed on so describe can mark the port nearest
                    // the crosshair.
                    describe(mc, info, bhr.m_82450_(), lines);
                }
            }
        }

        if (lines.isEmpty()) return;

        // draw panel
        int x = cx + 12, y = cy + 8, width = 0;
        // The panel is as wide as the widest line in pixels and 10 pixels tall per line, with a
        // few pixels of translucent padding around the text.
        for (String s : lines) width = Math.max(width, font.m_92895_(s));
        g.m_280509_(x - 3, y - 3, x + width + 3, y + lines.size() * 10 + 1, 0x90101418);
        for (String s : lines) { g.m_280056_(font, s, x, y, 0xFFFFFF, true); y += 10; }
    }

    /** The inspector proper: device name, state and a line per port. */
    private static void describe(Minecraft mc, GridPorts.Info info, Vec3 hit, List<String> lines) {
        // For a block that is not a DeviceBlockEntity these arrays stay empty, so every port value
        // then reads 0.
        int[] in = new int[0], out = new int[0];
        String title, status = "";

        if (mc.f_91073_.m_7702_(info.pos()) instanceof DeviceBlockEntity be) {
            // The title is the entity's custom name, falling back to the block's translated name
            // when that is empty.
            title = be.getCustomName().isEmpty()
                ? I18n.m_118938_(be.m_58900_().m_60734_().m_7705_(), new Object[0])
                : be.getCustomName();
            in = be.inputs();
            out = be.outputs();
            DeviceType t = be.type();
            // Source-like types read Supplying or Idle, while every other type reads Powered,
            // Underpowered or No power.
            if (t.isSourceLike()) {
                status = be.isPowered() ? "\u00a7aSupplying" : "\u00a77Idle";
            } else {
                status = be.isPowered() ? "\u00a7aPowered"
                    : (be.isUnderpowered() ? "\u00a7eUnderpowered" : "\u00a7cNo power");
            }
            if (t.cat == DeviceType.Cat.STORAGE) {
                // This is the charge as a rounded percentage, and Math.max(1, ...) keeps a zero
                // capacity from dividing by zero; for example, 750 of 2000 gives 38%.
                status += String.format(" \u00a77\u00b7 %d%%",
                    (int) Math.round(be.getCharge() * 100.0 / Math.max(1, be.batteryCapacity())));
            } else if (t.cat == DeviceType.Cat.SOURCE) {
                status += " \u00a77\u00b7 " + be.getProduction() + " rW";
            }
            if (!be.getOwnerName().isEmpty()) status += " \u00a78\u00b7 " + be.getOwnerName();
        } else {
            title = I18n.m_118938_(mc.f_91073_.m_8055_(info.pos()).m_60734_().m_7705_(), new Object[0]);
            status = "\u00a77Wireable";
        }
        lines.add("\u00a7f" + title);
        lines.add(status);

        // The port nearest the crosshair gets the pointer (\u25B6) in front of it.
        GridPorts.Port near = GridPorts.nearest(info, hit, null, p -> true);

        // count input ports so output port indices map into the outputs array
        int nIn = 0;
        // nIn counts the input ports, filtered by isInputPort when info.type() is set, and output
        // port indices are shifted down by it into out; for example, with 2 inputs the port with
        // index 3 reads out[1].
        for (GridPorts.Port p : info.ports()) {
            if (p.input() && (info.type() == null || info.type().isInputPort(p.index()))) nIn++;
        }
        for (GridPorts.Port p : info.ports()) {
            boolean control = info.type() != null && info.type().isControlPort(p.index());
            int v = 0;
            if (p.input()) {
                // An input index outside the in array shows 0 rather than failing.
                v = p.index() >= 0 && p.index() < in.length ? in[p.index()] : 0;
            } else if ((p.index() - nIn) >= 0 && (p.index() - nIn) < out.length) {
                v = out[p.index() - nIn];
            }
            boolean used = ClientAccess.isPortUsed(info.pos(), p.index());
            String arrow = (p == near) ? "\u00a7f\u25B6 " : "  ";
            // Control ports show "(control)" instead of a value, and when info.foreign() is
            // non-null no value is shown at all.
            String vs = control ? " \u00a7d(control)"
                : (info.foreign() == null ? " \u00a77" + v + " rW" : "");
            lines.add(arrow + (p.input() ? "\u00a7aIN  " : "\u00a76OUT ") + "\u00a7r" + p.name()
                + vs + (used ? " \u00a78(wired)" : ""));
        }
    }

    /**
     * Returns "you" when the id equals f_91074_'s m_20148_, otherwise the name from the PlayerInfo
     * that m_91403_() finds for the id, and "someone" when there is no such PlayerInfo or
     * m_91403_() is null.
     */
    private static String name(Minecraft mc, UUID id) {
        if (mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(id)) return "you";
        if (mc.m_91403_() != null) {
            PlayerInfo info = mc.m_91403_().m_104949_(id);
            if (info != null) return info.m_105312_().getName();
        }
        return "someone";
    }

    /**
     * Draws a 120-pixel bar centred on cx: a dark frame one pixel larger on each side, a fill of
     * w*frac pixels after frac is clamped, and the label centred 10 pixels below; for example,
     * frac 0.45 fills 54 pixels.
     */
    private static void bar(GuiGraphics g, Font font, int cx, int y, float frac, String label, int color) {
        frac = Math.max(0, Math.min(1, frac));
        int w = 120;
        g.m_280509_(cx - w / 2 - 1, y - 1, cx + w / 2 + 1, y + 7, 0xC0000000);
        g.m_280509_(cx - w / 2, y, cx - w / 2 + (int) (w * frac), y + 6, color);
        g.m_280137_(font, label, cx, y + 10, 0xFFFFFF);
    }
}
