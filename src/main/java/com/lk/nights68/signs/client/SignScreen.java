/*
 * Lets a player paint a sign's pixel picture on a private copy of its pixels. When the screen
 * closes after any change, it sends the whole picture and the lock flag to the server in one Paint
 * packet. A mouse press goes to the palette, the eyedropper, flood fill or a stroke. A stroke
 * saves one undo snapshot on press, and drags then join each new point to the last with a line of
 * brush dabs. Every edit writes the shared px array and sets dirty, which the close handler
 * checks. The scale and board origin computed in init are used by drawing and by every
 * mouse-to-pixel conversion.
 */
package com.lk.nights68.signs.client;

import com.lk.factions68.client.ColorScreen;
import com.lk.nights68.signs.SignBlockEntity;
import com.lk.nights68.signs.SignKind;
import com.lk.nights68.signs.Signs;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.glfw.GLFW;

/**
 * Screen for painting a sign's picture. On close the edits go to the server
 * as a {@link com.lk.nights68.signs.Signs.Paint} packet.
 */
public class SignScreen extends Screen {
    // Sixteen preset colours; any other comes from the ColorScreen picker.
    private static final int[] PALETTE = { 0xFFFFFF, 0xC8C8C8, 0x7F7F7F,
            0x3C3C3C, 0x000000, 0x7A4A24, 0xD82A2A, 0xF0782A, 0xF5D33A,
            0x7BC043, 0x2E8B3E, 0x3AC0C8, 0x2F6FE0, 0x1B2F7A, 0x8A45C8,
            0xE86BB4 };

    // Opacity steps of the brush; the eraser uses the same steps.
    private static final float[] STRENGTH = { 1.00F, 0.75F, 0.50F, 0.25F };

    private enum Tool { BRUSH, ERASER, FILL, PICKER }

    private final SignBlockEntity be;
    private final SignKind kind;
    private final int pw, ph;
    private final int[] px;   // own copy, sent to the server on close
    /**
     * Snapshots of px, newest first, capped at 40 entries by push().
     */
    private final Deque<int[]> undo = new ArrayDeque<>();
    private boolean locked;

    /**
     * Set by every edit and by the lock toggle; a Paint packet is sent on close only while this is
     * true.
     */
    private boolean dirty;
    private Tool tool = Tool.BRUSH;
    private int colour = 0xFF000000;   // ARGB
    private int size = 1;              // brush edge in pixels
    private int strength = 0;          // index into STRENGTH
    private int scale;         // screen pixels per sign pixel
    private int cx, cy;        // board origin on the screen
    /**
     * Last pixel a stroke reached; Integer.MIN_VALUE on a press means the next stroke call makes a
     * single dab.
     */
    private int lastX = -1, lastY = -1;
    private boolean stroking;

    public SignScreen(SignBlockEntity be) {
        super(Component.m_237113_("Paint the sign"));
        this.be = be;
        this.kind = be.kind();
        this.pw = kind.pw();
        this.ph = kind.ph();
        this.px = be.picture().clone();
        this.locked = be.locked;
    }

    /**
     * True only when a player exists and the sign has no owner, the player's id matches it, or the
     * player passes the operator check.
     */
    private boolean owner() {
        return f_96541_ != null && f_96541_.f_91074_ != null
                && (be.owner == null
                || be.owner.equals(f_96541_.f_91074_.m_20148_())
                || f_96541_.f_91074_.m_20310_(2));
    }

    @Override
    protected void m_7856_() {
        // fit the board to the left of the tool column
        int side = 118;            // tool column + gutter
        // Largest whole scale at which the board fits both ways, never below 1; e.g. a 480 by 270
        // screen with a 32 by 16 board gives min(338/32, 206/16) = min(10, 12) = 10.
        scale = Math.max(1, Math.min((f_96543_ - side - 24) / pw,
                (f_96544_ - 40 - 24) / ph));
        cx = (f_96543_ - side - pw * scale) / 2;
        cy = 28 + (f_96544_ - 24 - 40 - ph * scale) / 2;

        int x = f_96543_ - side, y = 24, w = 54, h = 18;
        // Net layout: Brush and Eraser on the row at y 24, Fill and Picker at y 44, leaving x at
        // the column start and y at 64 for the size and strength buttons.
        for (Tool t : Tool.values()) {
            Tool tt = t;
            m_142416_(Button.m_253074_(
                    Component.m_237113_((tool == t ? "> " : "") + name(t)),
                    b -> { tool = tt; m_232761_(); })
                    .m_252987_(x, y, w, h).m_253136_());
            // two columns: paint, erase / fill, pick
            if (t == Tool.ERASER || t == Tool.PICKER) { y += 20; }
            else x += w + 2;
            if (t == Tool.ERASER) x = f_96543_ - side;
            if (t == Tool.PICKER) x = f_96543_ - side;
        }
        // and the size of the stroke
        m_142416_(Button.m_253074_(
                Component.m_237113_("Size: " + size), b -> {
                    // Cycles 1, 2, 3, 4, then back to 1.
                    size = size % 4 + 1;
                    b.m_93666_(Component.m_237113_("Size: " + size));
                }).m_252987_(x, y, w, h).m_253136_());
        m_142416_(Button.m_253074_(
                Component.m_237113_(pct()), b -> {
                    strength = (strength + 1) % STRENGTH.length;
                    b.m_93666_(Component.m_237113_(pct()));
                }).m_252987_(x + w + 2, y, w, h).m_253136_());
        y += 20;

        // below the palette, four columns of four
        y += 60;
        m_142416_(Button.m_253074_(
                Component.m_237113_("Other colour..."), b ->
                        f_96541_.m_91152_(new ColorScreen(this,
                                colour & 0xFFFFFF, c -> {
                                    colour = 0xFF000000 | c;
                                    // A new colour is meant to be painted, so a tool that doesn't
                                    // lay colour switches back to the brush.
                                    if (tool == Tool.ERASER || tool == Tool.PICKER)
                                        tool = Tool.BRUSH;
                                })))
                .m_252987_(x, y, 110, 18).m_253136_());

        // bottom row: undo, clear, lock, cancel, done
        int by = f_96544_ - 26, bx = 8;
        m_142416_(Button.m_253074_(Component.m_237113_("Undo"),
                b -> undo()).m_252987_(bx, by, 50, 20).m_253136_());
        // Saves an undo snapshot first, so the clear can be taken back; 0 makes every pixel fully
        // transparent.
        m_142416_(Button.m_253074_(Component.m_237113_("Clear"),
                b -> { push(); Arrays.fill(px, 0); }).m_252987_(bx + 54, by, 50, 20).m_253136_());
        Button lock = m_142416_(Button.m_253074_(
                Component.m_237113_(locked ? "Locked" : "Unlocked"), b -> {
                    locked = !locked; dirty = true;
                    b.m_93666_(Component.m_237113_(locked ? "Locked" : "Unlocked"));
                }).m_252987_(bx + 108, by, 70, 20).m_253136_());
        lock.f_93623_ = owner();  // only the owner or an operator may change the lock
        // Clears dirty so closing after Cancel sends none of this session's edits.
        m_142416_(Button.m_253074_(Component.m_237113_("Cancel"),
                b -> { dirty = false; f_96541_.m_91152_(null); })
                .m_252987_(f_96543_ - 116, by, 54, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Done"),
                b -> m_7379_()).m_252987_(f_96543_ - 60, by, 54, 20).m_253136_());
    }

    private static String name(Tool t) {
        return switch (t) {
            case BRUSH -> "Brush"; case ERASER -> "Eraser";
            case FILL -> "Fill"; case PICKER -> "Picker";
        };
    }

    private String pct() {
        return Math.round(STRENGTH[strength] * 100) + "%";
    }

    private int paletteX() { return f_96543_ - 118; }
    private int paletteY() { return 84; }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        m_280273_(g);
        g.m_280137_(f_96547_, f_96539_.getString() + "  ("
                + pw + " x " + ph + ")", (f_96543_ - 8 - 110) / 2, 10, 0xFFFFFF);

        // the board: planks behind the picture
        ResourceLocation wood = new ResourceLocation(kind.planks()
                .replace("minecraft:block/", "minecraft:textures/block/") + ".png");
        // Each plank tile covers 16 sign pixels, matching the 16 by 16 texture.
        int tile = 16 * scale;
        for (int ty = 0; ty < ph * scale; ty += tile)
            for (int tx = 0; tx < pw * scale; tx += tile) {
                // Edge tiles are cut short, and the texel count below shrinks with them so the
                // wood isn't squashed.
                int w = Math.min(tile, pw * scale - tx);
                int h2 = Math.min(tile, ph * scale - ty);
                g.m_280411_(wood, cx + tx, cy + ty, w, h2, 0, 0,
                        Math.max(1, w / scale), Math.max(1, h2 / scale), 16, 16);
            }
        // frame around the board
        g.m_280509_(cx - 2, cy - 2, cx + pw * scale + 2, cy, 0xFF2A1A0E);
        g.m_280509_(cx - 2, cy + ph * scale, cx + pw * scale + 2, cy + ph * scale + 2, 0xFF2A1A0E);
        g.m_280509_(cx - 2, cy, cx, cy + ph * scale, 0xFF2A1A0E);
        g.m_280509_(cx + pw * scale, cy, cx + pw * scale + 2, cy + ph * scale, 0xFF2A1A0E);

        // the picture, pixel by pixel
        g.m_286007_(() -> {
            for (int y = 0; y < ph; y++)
                for (int x = 0; x < pw; x++) {
                    int c = px[y * pw + x];
                    // Pixels with partial alpha are still drawn and blend over the planks.
                    if (c >>> 24 == 0) continue;  // transparent: the planks show through
                    g.m_280509_(cx + x * scale, cy + y * scale,
                            cx + (x + 1) * scale, cy + (y + 1) * scale, c);
                }
        });

        // the cursor, as the size it will make
        int hx = (mx - cx) / scale, hy = (my - cy) / scale;
        // mx >= cx is tested because integer division turns small negative offsets into 0, which
        // would place the cursor on column 0.
        if (mx >= cx && my >= cy && hx < pw && hy < ph) {
            int r = (tool == Tool.BRUSH || tool == Tool.ERASER) ? size : 1;
            // Same offset as dab, so the outline covers exactly the pixels a dab would touch; the
            // size-4 corner cut isn't shown.
            int o = (r - 1) / 2;
            int x0 = cx + (hx - o) * scale, y0 = cy + (hy - o) * scale;
            int x1 = x0 + r * scale, y1 = y0 + r * scale;
            int c = 0xC0FFFFFF;  // translucent white
            g.m_280509_(x0, y0, x1, y0 + 1, c); g.m_280509_(x0, y1 - 1, x1, y1, c);
            g.m_280509_(x0, y0, x0 + 1, y1, c); g.m_280509_(x1 - 1, y0, x1, y1, c);
        }

        // the palette
        int x = paletteX(), y = paletteY();
        for (int i = 0; i < PALETTE.length; i++) {
            int sx = x + (i % 4) * 28, sy = y + (i / 4) * 14;
            // Compares RGB only, since colour always carries full alpha.
            boolean sel = (colour & 0xFFFFFF) == PALETTE[i];
            g.m_280509_(sx, sy, sx + 26, sy + 12, sel ? 0xFFFFFFFF : 0xFF000000);
            g.m_280509_(sx + 1, sy + 1, sx + 25, sy + 11, 0xFF000000 | PALETTE[i]);
        }
        int ny = y + (PALETTE.length / 4) * 14 + 24;
        g.m_280488_(f_96547_, "Colour", x, ny, 0xFFFFFF);
        g.m_280509_(x + 40, ny - 2, x + 110, ny + 10, 0xFF000000);
        g.m_280509_(x + 41, ny - 1, x + 109, ny + 9, colour);

        g.m_280488_(f_96547_, "LMB paint  RMB erase", x, ny + 18, 0xA0A0A0);
        g.m_280488_(f_96547_, "MMB pick  Ctrl+Z undo", x, ny + 28, 0xA0A0A0);
        if (!owner() && be.owner != null)
            g.m_280488_(f_96547_, "Only its owner can lock it", x, ny + 42, 0x808080);
        super.m_88315_(g, mx, my, pt);
    }

    // === The document. A stroke is one entry, undo takes back a stroke. ===

    private void push() {
        // Copies px, because edits overwrite px in place.
        undo.push(px.clone());
        while (undo.size() > 40) undo.removeLast();
        dirty = true;
    }

    private void undo() {
        if (undo.isEmpty()) return;
        int[] p = undo.pop();
        // Copies into px rather than replacing it, since px is final.
        System.arraycopy(p, 0, px, 0, px.length);
        dirty = true;
    }

    /**
     * Paints src over dst with coverage a.
     */
    private static int blend(int dst, int src, float a) {
        // At full strength the colour replaces the pixel, alpha included.
        if (a >= 1f) return src;
        float da = (dst >>> 24) / 255f;
        // Source-over alpha, with a standing in for the colour's alpha; e.g. red at 0.5 over a
        // transparent pixel gives oa 0.5, red (255 * 0.5) / 0.5 = 255, alpha round(127.5) = 128,
        // so 0x80FF0000.
        float oa = a + da * (1 - a);
        // Reached only when both the coverage and the pixel's alpha are zero.
        if (oa <= 0) return 0;
        int r = (int) (((src >> 16 & 255) * a + (dst >> 16 & 255) * da * (1 - a)) / oa);
        int g = (int) (((src >> 8 & 255) * a + (dst >> 8 & 255) * da * (1 - a)) / oa);
        int b = (int) (((src & 255) * a + (dst & 255) * da * (1 - a)) / oa);
        return Math.round(oa * 255) << 24 | r << 16 | g << 8 | b;
    }

    private void dab(int x, int y, boolean erase) {
        // Centre offset: size 3 covers x-1 to x+1, while even sizes reach further right and down
        // (size 4 covers x-1 to x+2).
        int o = (size - 1) / 2;
        for (int dy = 0; dy < size; dy++)
            for (int dx = 0; dx < size; dx++) {
                int ax = x - o + dx, ay = y - o + dy;
                // Dabs may be centred off the board during a drag, so each pixel is clipped here.
                if (ax < 0 || ay < 0 || ax >= pw || ay >= ph) continue;
                // clip the big brush to a round tip so it doesn't look like a stamp
                if (size == 4 && (dx == 0 || dx == 3) && (dy == 0 || dy == 3))
                    continue;
                int i = ay * pw + ax;
                // A full-strength erase clears the pixel outright; weaker erases only thin its
                // alpha.
                px[i] = erase
                        ? (STRENGTH[strength] >= 1f ? 0 : fade(px[i], STRENGTH[strength]))
                        : blend(px[i], colour, STRENGTH[strength]);
            }
    }

    /**
     * Takes away the given share of the pixel's alpha, for erasing below full strength.
     */
    private static int fade(int c, float by) {
        // Scales the alpha down and keeps the RGB; e.g. alpha 200 at strength 0.25 becomes
        // round(150) = 150.
        int a = Math.round((c >>> 24) * (1 - by));
        return a <= 0 ? 0 : a << 24 | (c & 0xFFFFFF);
    }

    /**
     * Paints along a line from the last point, so a fast drag leaves no gaps.
     */
    private void stroke(int x, int y, boolean erase) {
        // A lastX of Integer.MIN_VALUE means there is no earlier point, so only one dab is made.
        // Otherwise a line is walked from the last point; its first point is skipped because the
        // previous call already painted it.
        if (lastX != Integer.MIN_VALUE) {
            // Bresenham line walk; from (0,0) to (3,1): dx 3, dy -1, err 2, and the loop dabs
            // (1,0), (2,1), (3,1), skipping the start.
            int dx = Math.abs(x - lastX), dy = -Math.abs(y - lastY);
            int sx = lastX < x ? 1 : -1, sy = lastY < y ? 1 : -1;
            int err = dx + dy, ax = lastX, ay = lastY;
            while (true) {
                // Skips the start, which the previous call already painted.
                if (!(ax == lastX && ay == lastY)) dab(ax, ay, erase);
                if (ax == x && ay == y) break;
                int e2 = 2 * err;
                if (e2 >= dy) { err += dy; ax += sx; }
                if (e2 <= dx) { err += dx; ay += sy; }
            }
        } else dab(x, y, erase);
        lastX = x;
        lastY = y;
    }

    private void fill(int x, int y) {
        // Callers pass a point on the board, so the index is in range.
        int start = px[y * pw + x];
        int to = blend(start, colour, STRENGTH[strength]);
        // Nothing would change, for instance an opaque red filled with red at any strength, so no
        // undo entry is made.
        if (start == to) return;
        push();
        boolean[] seen = new boolean[px.length];
        ArrayDeque<Integer> q = new ArrayDeque<>();
        q.add(y * pw + x);
        while (!q.isEmpty()) {
            int i = q.poll();
            // Four-way flood over pixels exactly equal to the start value; a cell may be queued
            // more than once, and seen makes repeats no-ops.
            if (seen[i] || px[i] != start) continue;
            seen[i] = true;
            px[i] = to;
            int ix = i % pw, iy = i / pw;
            if (ix > 0) q.add(i - 1);
            if (ix < pw - 1) q.add(i + 1);
            if (iy > 0) q.add(i - pw);
            if (iy < ph - 1) q.add(i + pw);
        }
    }

    /**
     * Screen coordinate to the pixel, or null if it is off the board.
     */
    private int[] at(double mx, double my) {
        // Tested before the cast, because casting truncates toward zero and small negative offsets
        // would map to pixel 0.
        if (mx < cx || my < cy) return null;
        int x = (int) ((mx - cx) / scale), y = (int) ((my - cy) / scale);
        return x >= pw || y >= ph ? null : new int[] { x, y };
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // the palette swatch
        int x = paletteX(), y = paletteY();
        // Swatches are tested first, with the same grid as the drawing code, so a swatch click
        // never paints.
        for (int i = 0; i < PALETTE.length; i++) {
            int sx = x + (i % 4) * 28, sy = y + (i / 4) * 14;
            if (mx >= sx && mx < sx + 26 && my >= sy && my < sy + 12) {
                colour = 0xFF000000 | PALETTE[i];
                if (tool == Tool.ERASER || tool == Tool.PICKER) {
                    tool = Tool.BRUSH;
                    m_232761_();
                }
                return true;
            }
        }
        int[] p = at(mx, my);
        if (p != null) {
            // Eyedropper: the middle button, or the picker tool, takes the
            // colour; the picker then goes back to the brush.
            if (button == 2 || button == 0 && tool == Tool.PICKER) {
                int c = px[p[1] * pw + p[0]];
                // Clicking a fully transparent pixel leaves the colour as it is; any other pixel
                // is taken at full alpha.
                if (c >>> 24 != 0) colour = 0xFF000000 | c;
                if (tool == Tool.PICKER) {
                    tool = Tool.BRUSH;
                    m_232761_();
                }
                return true;
            }
            // A fill pushes its own undo snapshot, and only when it changes something.
            if (button == 0 && tool == Tool.FILL) { fill(p[0], p[1]); return true; }
            if (button == 0 || button == 1) {
                // One snapshot per stroke; drags add none, so one undo takes back the whole
                // stroke.
                push();
                stroking = true;
                lastX = lastY = Integer.MIN_VALUE;
                // The right button always erases, whatever the tool.
                stroke(p[0], p[1], button == 1 || tool == Tool.ERASER);
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // Only drags that began with a press on the board continue a stroke.
        if (stroking && (button == 0 || button == 1)) {
            // clamp to just outside the board so a stroke can run off the edge
            int x = (int) Math.floor((mx - cx) / scale), y = (int) Math.floor((my - cy) / scale);
            // Clamped to one pixel beyond each edge, so the line runs off the board toward the
            // pointer and dab clips the rest, while far-off drags stay bounded.
            x = Math.max(-1, Math.min(pw, x));
            y = Math.max(-1, Math.min(ph, y));
            stroke(x, y, button == 1 || tool == Tool.ERASER);
            return true;
        }
        return super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        stroking = false;
        // Ends the stroke; the next press sets MIN_VALUE again before painting.
        lastX = lastY = -1;
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_7933_(int key, int scan, int mods) {
        if (key == GLFW.GLFW_KEY_Z && (mods & GLFW.GLFW_MOD_CONTROL) != 0) {
            undo();
            return true;
        }
        Tool t = switch (key) {
            case GLFW.GLFW_KEY_B -> Tool.BRUSH;
            case GLFW.GLFW_KEY_E -> Tool.ERASER;
            case GLFW.GLFW_KEY_F -> Tool.FILL;
            case GLFW.GLFW_KEY_I -> Tool.PICKER;
            default -> null;
        };
        if (t != null) { tool = t; m_232761_(); return true; }
        if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_4) {
            // GLFW number keys are consecutive, so keys 1 to 4 give sizes 1 to 4.
            size = key - GLFW.GLFW_KEY_0;
            m_232761_();
            return true;
        }
        return super.m_7933_(key, scan, mods);
    }

    /**
     * The game keeps running while the sign is painted.
     */
    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Sends a copy of px with the lock flag for this sign's position; dirty is cleared
        // afterwards so a second close sends nothing more.
        if (dirty)
            Signs.CHANNEL.sendToServer(new Signs.Paint(be.m_58899_(), px.clone(), locked));
        dirty = false;
        super.m_7379_();
    }
}
