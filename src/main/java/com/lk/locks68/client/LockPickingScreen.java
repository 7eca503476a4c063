package com.lk.locks68.client;

import com.lk.locks68.item.LockItem;
import com.lk.locks68.item.LockPickItem;
import com.lk.locks68.menu.LockPickingMenu;
import com.lk.locks68.net.LocksNetwork;
import com.lk.locks68.net.PinPackets;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class LockPickingScreen extends AbstractContainerScreen<LockPickingMenu> {

  // ---------------------------------------------------------------------
  // All geometry below is in lock units; the whole lock is drawn at 2x
  // gui scale.
  // ---------------------------------------------------------------------
  static final int FRONT = 4;   // margin left of the first column
  static final int COLUMN = 8;  // pin-column width
  static final int INNER = 4;   // gap below the columns, and right edge shade
  static final int BACK = 4;
  static final int HANDLE_W = 19;  // handle width, right of the lock
  static final int HANDLE_H = 73;  // handle height

  static final int COLUMN_H = 60;  // height of the lock body
  static final int STEP = 12;      // column-to-column spacing
  static final int PIN_W = 6;      // tumbler width, inset 1 each side

  static final int UPPER_H = 8;    // upper pin height

  // Pick size and resting y.
  static final int PICK_W = 160;
  static final int PICK_H = 12;
  static final int PICK_Y = 44;

  // Possible tumbler heights, picked at random per pin.
  static final int[] TUMBLER_H = {11, 13, 15};

  private final int length;
  private final boolean[] set;
  private final int[] tumblerH;
  private final Sprite[] tumblers;
  /** Upper pins; they stay lifted once their pin is set. */
  private final Sprite[] uppers;
  private final Sprite pick;
  /** The two halves of a broken pick, drawn split at breakAt. */
  private final Sprite leftPart, rightPart;
  /** Per-material palette (body, shade, inside). */
  private final int[] lockColors;
  private int[] pickColors;

  /** The pick can't move until it has slid in. */
  private boolean frozen = true;
  private boolean holdingLeft, holdingRight;
  private boolean broken;
  private float breakAt;
  /** The pin last sent to the server for checking. */
  private int currPin;
  /** Pins sent for checking whose verdicts have not arrived yet, oldest first. */
  private final ArrayDeque<Integer> pending = new ArrayDeque<>();

  static final int PAPER_W = 112;
  static final int PAPER_GAP = 10;

  /** Notes survive GUI reopens for the session. */
  private static final Map<String, List<Integer>> NOTES = new HashMap<>();

  private final boolean notes;
  /** Width of the lock drawing in screen units. */
  private final int lockW;

  public LockPickingScreen(LockPickingMenu menu, Inventory inv, Component title) {
    super(menu, inv, title);
    length = menu.lockable.length();
    set = new boolean[length];
    tumblerH = new int[length];
    tumblers = new Sprite[length];
    uppers = new Sprite[length];
    for (int a = 0; a < length; a++) {
      // Heights are re-rolled each time the screen opens and are never sent to the server.
      tumblerH[a] = TUMBLER_H[ThreadLocalRandom.current().nextInt(3)];
      // The tumbler bottom sits at 43, one unit above the pick top at 44. A height of 13 gives y =
      // 30, and its upper pin sits at 22.
      tumblers[a] = new Sprite(5 + a * STEP, PICK_Y - 1 - tumblerH[a]);
      uppers[a] = new Sprite(5 + a * STEP, PICK_Y - 1 - tumblerH[a] - UPPER_H);
    }
    pick = new Sprite(0, PICK_Y);
    leftPart = new Sprite(0, PICK_Y).alpha(0);
    rightPart = new Sprite(-10, PICK_Y).alpha(0);
    lockColors = lockColors(menu.lockable.stack);
    resetPick();
    notes = menu.lockable.found;
    // Two times lock units. With 5 pins: (4 + 60 + 19) * 2 = 166.
    lockW = (FRONT + length * STEP + HANDLE_W) * 2;
    // The notes pane adds 112 + 10 = 122 to the width.
    f_97726_ = lockW + (notes ? PAPER_W + PAPER_GAP : 0);
    f_97727_ = 146;
  }

  /** Body, shade and inside colours per lock material. */
  private static int[] lockColors(ItemStack stack) {
    String m = stack.m_41720_() instanceof LockItem l ? l.material : "iron";
    return switch (m) {
      case "wood" -> new int[] {0xFF96693F, 0xFF6E4C2A, 0xFF382616};
      case "copper" -> new int[] {0xFFD27D50, 0xFF9C5634, 0xFF3C2014};
      case "steel" -> new int[] {0xFF787C84, 0xFF50545C, 0xFF1E2024};
      case "gold" -> new int[] {0xFFF0C846, 0xFFBE9123, 0xFF463214};
      case "diamond" -> new int[] {0xFF78E6E1, 0xFF3CAAAA, 0xFF143C3C};
      default -> new int[] {0xFFBEBEC4, 0xFF82828A, 0xFF2E2E34};
    };
  }

  /** Metal, shade and grip colours per pick material. */
  private static int[] pickColors(ItemStack stack) {
    String m = stack.m_41720_() instanceof LockPickItem p ? p.material : "iron";
    return switch (m) {
      case "wood" -> new int[] {0xFF3C3C40, 0xFF26262A, 0xFF5A3C78};
      case "copper" -> new int[] {0xFFE08A5A, 0xFFA8613C, 0xFF3A2A1E};
      case "steel" -> new int[] {0xFF8C919B, 0xFF5F646E, 0xFF2A2A2E};
      case "gold" -> new int[] {0xFFF0C846, 0xFFBE9123, 0xFF5A3A14};
      case "diamond" -> new int[] {0xFF78E6E1, 0xFF3CAAAA, 0xFF1E3C3C};
      default -> new int[] {0xFFC8C8CD, 0xFF8C8C92, 0xFF3A2A1E};
    };
  }

  /** Tint {@code c} by a 0..1 alpha, for fading geometry in and out. */
  private static int withAlpha(int c, float a) {
    // Scales the colour's own alpha rather than replacing it. 0xFF at 0.5 gives 127.
    int aa = (int) (Mth.m_14036_(a, 0, 1) * (c >>> 24 & 0xFF));
    return aa << 24 | c & 0xFFFFFF;
  }

  @Override
  protected void m_181908_() {
    super.m_181908_();
    updatePickSpeed();
    for (Sprite s : tumblers) s.tick();
    for (Sprite s : uppers) s.tick();
    pick.tick();
    leftPart.tick();
    rightPart.tick();
    // Not bounded while frozen: during the slide-in the pick is left of the span and would snap
    // forward.
    if (!frozen) boundPick();
  }

  /** Holding both directions, or neither, stops the pick. */
  private void updatePickSpeed() {
    // Frozen overrides held keys. Held state is kept, so motion resumes when the slide-in ends and
    // this runs again.
    pick.speedX = frozen ? 0 :
        holdingLeft == holdingRight ? 0 :
        holdingLeft ? -4 : 4;
  }

  /** Bind to the span between the first and last pins. */
  private void boundPick() {
    // The tip sits at pick.x + 150 (150 = PICK_W - 10), so this clamps the tip to 0..(length - 1)
    // * STEP. With 5 pins, pick.x stays in -150..-102.
    pick.x = -150 + Mth.m_14036_(pick.x - 10 + PICK_W, 0, (length - 1) * STEP);
  }

  /** The pin nearest the pick tip. */
  private int selectedPin() {
    // Rounds the tip to the nearest column. A tip at 18 gives 18 / 12 + 0.5 = 2.0, so pin 2 is
    // picked; the result is clamped to a valid index.
    return Mth.m_14045_((int) ((pick.x - 10 + PICK_W) / (float) STEP + 0.5f), 0, length - 1);
  }

  private void resetPick() {
    // Update palette at new pick
    Minecraft mc = Minecraft.m_91087_();
    pickColors = pickColors(mc != null && mc.f_91074_ != null ?
        mc.f_91074_.m_21120_(f_97732_.hand) : ItemStack.f_41583_);
    broken = false;
    pick.clear();
    // Park left of the lock, then drive in.
    pick.position(-182, PICK_Y).alpha(1);
    pick.then(Sprite.accelerate(32, 4).whenDone(() -> {
      frozen = false;
      updatePickSpeed();
    }));
  }

  // --- controls ----------------------------------------------------------

  @Override
  public boolean m_7933_(int key, int scan, int mods) {
    if (f_96541_ != null) {
      if (f_96541_.f_91066_.f_92090_.m_90832_(key, scan)) {
        m_7379_();
        return true;
      }
      if (f_96541_.f_91066_.f_92086_.m_90832_(key, scan)) {
        holdingLeft = true;
        updatePickSpeed();
        return true;
      }
      if (f_96541_.f_91066_.f_92088_.m_90832_(key, scan)) {
        holdingRight = true;
        updatePickSpeed();
        return true;
      }
      if (f_96541_.f_91066_.f_92085_.m_90832_(key, scan)) {
        // A lift is only animated when the check request was actually sent. The key is consumed
        // either way.
        if (!frozen && !pick.busy() && liftPin(selectedPin()))
          pick.then(Sprite.moveBy(0, -2.5f, 3)).then(Sprite.moveBy(0, 2.5f, 3));
        return true;
      }
    }
    return super.m_7933_(key, scan, mods);
  }

  @Override
  public boolean m_7920_(int key, int scan, int mods) {
    if (f_96541_ != null) {
      if (f_96541_.f_91066_.f_92086_.m_90832_(key, scan)) {
        holdingLeft = false;
        updatePickSpeed();
        return true;
      }
      if (f_96541_.f_91066_.f_92088_.m_90832_(key, scan)) {
        holdingRight = false;
        updatePickSpeed();
        return true;
      }
    }
    return super.m_7920_(key, scan, mods);
  }

  /** @return {@code true} if the request was sent. */
  private boolean liftPin(int pin) {
    // Pins already set, or an open lock, send nothing.
    if (set[pin] || f_97732_.isOpen()) return false;
    // The reply does not name a pin, so handlePin takes pins from this queue in send order.
    currPin = pin;
    pending.add(pin);
    LocksNetwork.CHANNEL.sendToServer(new PinPackets.Check(pin));
    return true;
  }

  /** Server's verdict on the last lifted pin. */
  public void handlePin(boolean correct, boolean reset) {
    int pin = pending.isEmpty() ? currPin : pending.poll();
    // Bounce the tumbler and lift its upper pin; it only falls back if wrong.
    tumblers[pin].then(Sprite.moveBy(0, -6, 2)).then(Sprite.moveBy(0, 6, 2));
    // The upper pin goes up for any verdict. Only a wrong pin queues the drop back, so set pins
    // stay lifted while their tumbler bounces.
    uppers[pin].then(Sprite.moveBy(0, -6, 2));
    if (correct) set[pin] = true;
    else uppers[pin].then(Sprite.moveBy(0, 6, 2));
    // Runs after the verdict animations are queued. The pin just set is dropped as well.
    if (reset) breakPick();
  }

  /** A broken pick drops every set pin and splits into two fading halves. */
  private void breakPick() {
    for (int a = 0; a < length; a++) if (set[a]) {
      set[a] = false;
      // Upper pins fall back to rest.
      uppers[a].then(Sprite.moveTo(uppers[a].x, PICK_Y - 1 - tumblerH[a] - UPPER_H, 2));
    }
    broken = true;
    // Both halves are drawn at this x, so the split does not move with the halves.
    breakAt = pick.x;
    pick.alpha(0);
    rightPart.clear();
    leftPart.clear();
    rightPart.position(pick.x, pick.y).alpha(1).then(Sprite.waitTicks(10)).then(Sprite.fadeTo(0, 4));
    // Only the left half triggers the new pick. It comes after 10 waiting ticks plus a 4-tick
    // fade.
    leftPart.position(pick.x, pick.y).alpha(1).then(Sprite.waitTicks(10))
        .then(Sprite.fadeTo(0, 4).whenDone(this::resetPick));
    // The pick stays frozen until resetPick's slide-in finishes.
    frozen = true;
    updatePickSpeed();
  }

  // --- rendering ---------------------------------------------------------

  @Override
  public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
    m_280273_(g);
    super.m_88315_(g, mx, my, pt);
    if (notes) renderNotes(g, mx, my);
    renderPickDurability(g);
  }

  @Override
  protected void m_7286_(GuiGraphics g, float pt, int mx, int my) {
    RenderSystem.enableBlend();
    // Pushed here and popped at the end. Everything between is in 2x lock units relative to the
    // panel.
    g.m_280168_().m_85836_();
    g.m_280168_().m_252880_(f_97735_, f_97736_, 0);
    g.m_280168_().m_85841_(2, 2, 1);

    int bg = lockColors[0];
    int ink = lockColors[1];
    int hole = lockColors[2];

    // Lock body and one dark channel per column.
    int sx = FRONT + length * STEP;
    g.m_280509_(0, 0, sx, COLUMN_H, bg);
    // Channels stop INNER units above the body's bottom edge.
    for (int a = 0; a < length; a++) g.m_280509_(FRONT + a * STEP, 0, FRONT + a * STEP + COLUMN, COLUMN_H - INNER, hole);
    // Shade lines.
    g.m_280509_(0, 28, sx, 29, ink);
    g.m_280509_(0, 58, sx, COLUMN_H, ink);
    // Right edge shade.
    g.m_280509_(sx - INNER, 0, sx, COLUMN_H, ink);
    // Handle on the right.
    g.m_280509_(sx, 2, sx + HANDLE_W, HANDLE_H + 2, bg);
    g.m_280509_(sx + 2, 4, sx + HANDLE_W - 2, HANDLE_H, ink);
    g.m_280509_(sx + 6, 18, sx + HANDLE_W - 6, 59, hole);
    // Slot the pick runs through.
    g.m_280509_(0, 43, sx, 54, hole);

    // Springs, upper pins and tumblers.
    for (int a = 0; a < length; a++) {
      float shift = tumblers[a].y(pt);
      float usy = uppers[a].y(pt);
      float px = 5 + a * STEP;
      spring(g, px, 3, usy);
      fillF(g, px, usy, px + PIN_W, usy + UPPER_H, set[a] ? 0xFF7FD06A : 0xFFB4B4BA);
      fillF(g, px, usy + UPPER_H - 1, px + PIN_W, usy + UPPER_H, 0xFF6E6E74);
      fillF(g, px, shift, px + PIN_W, shift + tumblerH[a], 0xFFD2AA50);
      fillF(g, px + 1, shift + tumblerH[a] - 2, px + PIN_W - 1, shift + tumblerH[a], 0xFFA07830);
    }

    if (!broken) {
      drawPick(g, pick.x(pt), pick.y(pt), 0, PICK_W, pick.alphaAt(pt));
    } else {
      // Right half stays in place, left half is drawn rotated.
      float cut = -10 - breakAt;
      drawPick(g, breakAt, rightPart.y(pt), cut, PICK_W, rightPart.alphaAt(pt));
      g.m_280168_().m_85836_();
      // Translate, rotate, translate back: this turns the left half by -30 degrees about (-10, y +
      // 13) rather than about the origin.
      g.m_280168_().m_252880_(-10, leftPart.y(pt) + 13, 0);
      g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(-30));
      g.m_280168_().m_252880_(10, -(leftPart.y(pt) + 13), 0);
      drawPick(g, breakAt, leftPart.y(pt), 0, cut, leftPart.alphaAt(pt));
      g.m_280168_().m_85849_();
    }

    g.m_280168_().m_85849_();
  }

  /** A zigzag spring from {@code top} down to {@code bottom}. */
  private static void spring(GuiGraphics g, float x, float top, float bottom) {
    int coils = 5;
    // At least 2 units, so the coils never collapse or invert when the upper pin rises near the
    // top.
    float h = Math.max(2, bottom - top);
    float step = h / coils;
    for (int i = 0; i < coils; i++) {
      float y = top + i * step;
      fillF(g, x, y, x + PIN_W, y + 1, 0xFF9A9AA0);
      // Vertical bars alternate between the left and right edges to form the zigzag.
      fillF(g, i % 2 == 0 ? x : x + PIN_W - 1, y, i % 2 == 0 ? x + 1 : x + PIN_W, y + step, 0xFF7A7A80);
    }
  }

  /** Draw the pick, cropped to pick units in [clipLo, clipHi]. */
  private void drawPick(GuiGraphics g, float px, float py, float clipLo, float clipHi, float alpha) {
    // Nearly invisible halves are skipped entirely.
    if (alpha <= 0.01f) return;
    int metal = withAlpha(pickColors[0], alpha);
    int shade = withAlpha(pickColors[1], alpha);
    int grip = withAlpha(pickColors[2], alpha);
    // Grip with ridges.
    part(g, px, py, clipLo, clipHi, 0, 3, 96, 10, grip);
    for (int i = 4; i < 94; i += 6) part(g, px, py, clipLo, clipHi, i, 3, i + 2, 10, shade);
    // Collar, shaft and hooked tip.
    part(g, px, py, clipLo, clipHi, 96, 4, 104, 9, metal);
    part(g, px, py, clipLo, clipHi, 104, 6, 154, 8, metal);
    part(g, px, py, clipLo, clipHi, 104, 8, 154, 9, shade);
    part(g, px, py, clipLo, clipHi, 154, 2, 157, 8, metal);
    part(g, px, py, clipLo, clipHi, 157, 2, 160, 4, metal);
  }

  /** One rectangle in pick units, clipped to [clipLo, clipHi]. */
  private static void part(GuiGraphics g, float px, float py, float clipLo, float clipHi,
                           float x1, float y1, float x2, float y2, int color) {
    x1 = Math.max(x1, clipLo);
    x2 = Math.min(x2, clipHi);
    // Nothing is drawn when the clip removes the whole rectangle.
    if (x2 <= x1) return;
    fillF(g, px + x1, py + y1, px + x2, py + y2, color);
  }

  /** Fills a rectangle with float bounds by scaling a unit quad. */
  private static void fillF(GuiGraphics g, float x1, float y1, float x2, float y2, int color) {
    g.m_280168_().m_85836_();
    g.m_280168_().m_252880_(x1, y1, 0);
    // Keeps both scale factors above zero even for an empty rectangle.
    g.m_280168_().m_85841_(Math.max(0.01f, x2 - x1), Math.max(0.01f, y2 - y1), 1);
    g.m_280509_(0, 0, 1, 1, color);
    g.m_280168_().m_85849_();
  }

  // --- notes pane --------------------------------------------------------

  private List<Integer> notes() {
    String dim = f_96541_ != null && f_96541_.f_91073_ != null ?
        f_96541_.f_91073_.m_46472_().m_135782_().toString() : "?";
    // The key includes the dimension, so equal lock ids in different dimensions keep separate
    // notes. Entries are dropped only by Clear.
    return NOTES.computeIfAbsent(dim + "#" + f_97732_.lockable.id, k -> new ArrayList<>());
  }

  private int paperX() {
    return f_97735_ + lockW + PAPER_GAP;
  }

  private int colW() {
    // Column width is 96 / length, kept within 6..12. 5 pins give 12, 10 give 9, and 20 give 6.
    return Math.max(6, Math.min(12, 96 / Math.max(1, length)));
  }

  private int noteColumn(double mx, double my) {
    int x0 = paperX() + 8;
    int y0 = f_97736_ + 22;
    int cw = colW();
    // The hit area is 40 tall. The right edge is checked by the c < length test below.
    if (my < y0 || my > y0 + 40 || mx < x0) return -1;
    int c = (int) ((mx - x0) / cw);
    return c < length ? c : -1;
  }

  @Override
  public boolean m_6375_(double mx, double my, int button) {
    if (notes) {
      int c = noteColumn(mx, my);
      if (c >= 0) {
        List<Integer> n = notes();
        if (button == 1) {
          // Integer.valueOf makes this remove by value; remove(int) would remove by list index.
          n.remove(Integer.valueOf(c));
        } else if (!n.contains(c)) {
          n.add(c);
        }
        return true;
      }
      // Clear button.
      int cx = paperX() + PAPER_W - 34, cy = f_97736_ + f_97727_ - 12;
      // Matches the "Clear" label drawn at w - 34, h - 12.
      if (mx >= cx && mx < cx + 28 && my >= cy && my < cy + 10) {
        notes().clear();
        return true;
      }
    }
    return super.m_6375_(mx, my, button);
  }

  private void renderNotes(GuiGraphics g, int mx, int my) {
    int x = paperX(), y = f_97736_, w = PAPER_W, h = f_97727_;
    g.m_280509_(x + 2, y + 2, x + w + 2, y + h + 2, 0x60000000);
    g.m_280509_(x, y, x + w, y + h, 0xFFF3EBD2);
    for (int ly = y + 14; ly < y + h - 4; ly += 10) g.m_280509_(x + 2, ly, x + w - 2, ly + 1, 0xFFC9D6E8);
    g.m_280509_(x + 5, y, x + 6, y + h, 0xFFE4A0A0);
    g.m_280056_(f_96547_, "Notes", x + 9, y + 4, 0xFF3A3020, false);

    List<Integer> n = notes();
    int x0 = x + 8, y0 = y + 22, cw = colW();
    int hover = noteColumn(mx, my);
    g.m_280509_(x0 - 1, y0 - 1, x0 + cw * length + 1, y0 + 41, 0xFF5A4A36);
    for (int c = 0; c < length; c++) {
      int cx = x0 + c * cw;
      g.m_280509_(cx + 1, y0, cx + cw - 1, y0 + 40, c == hover ? 0xFFFFF6DA : 0xFFEDE2C4);
      // Pin glyph.
      g.m_280509_(cx + cw / 2 - 1, y0 + 4, cx + cw / 2 + 1, y0 + 18, 0xFF8A7A60);
      String num = String.valueOf(c + 1);
      g.m_280056_(f_96547_, num, cx + (cw - f_96547_.m_92895_(num)) / 2, y0 + 30, 0xFF5A4A36, false);
      // A position in click order; -1 means the pin is unmarked.
      int at = n.indexOf(c);
      if (at >= 0) {
        g.m_280056_(f_96547_, "X", cx + (cw - f_96547_.m_92895_("X")) / 2, y0 + 8, 0xFFB02020, false);
        String ord = String.valueOf(at + 1);
        g.m_280056_(f_96547_, ord, cx + (cw - f_96547_.m_92895_(ord)) / 2, y0 + 19, 0xFF2040A0, false);
      }
    }

    int ly = y0 + 46;
    g.m_280056_(f_96547_, "Order:", x + 9, ly, 0xFF3A3020, false);
    ly += 10;
    if (n.isEmpty()) g.m_280056_(f_96547_, "click a pin to mark it", x + 9, ly, 0xFF8A7A60, false);
    // Shows at most 10 entries in two columns of five, 50 apart with rows 9 apart.
    for (int i = 0; i < Math.min(n.size(), 10); i++) {
      g.m_280056_(f_96547_, (i + 1) + ". pin " + (n.get(i) + 1), x + 9 + (i / 5) * 50, ly + (i % 5) * 9, 0xFF2040A0, false);
    }
    if (n.size() > 10) g.m_280056_(f_96547_, "+" + (n.size() - 10) + " more", x + 59, ly + 45, 0xFF2040A0, false);
    g.m_280056_(f_96547_, "R-click: unmark", x + 9, y + h - 12, 0xFF8A7A60, false);
    g.m_280056_(f_96547_, "Clear", x + w - 34, y + h - 12, 0xFFB02020, false);
  }

  /** Pick durability text and bar below the lock. */
  private void renderPickDurability(GuiGraphics g) {
    if (f_96541_ == null || f_96541_.f_91074_ == null) return;
    ItemStack s = f_96541_.f_91074_.m_21120_(f_97732_.hand);
    if (!(s.m_41720_() instanceof LockPickItem)) return;
    int uses = LockPickItem.uses(s);
    int left = uses - LockPickItem.wear(s);
    int x = f_97735_, y = f_97736_ + f_97727_ + 28;
    int w = 80;
    g.m_280056_(f_96547_, "Pick: " + left + "/" + uses +
        (s.m_41613_() > 1 ? "  (x" + s.m_41613_() + ")" : ""), x, y, 0xFFC8C8C8, false);
    float f = Mth.m_14036_((float) left / uses, 0, 1);
    g.m_280509_(x, y + 10, x + w, y + 13, 0xFF202020);
    g.m_280509_(x, y + 10, x + Math.round(w * f), y + 13,
        0xFF000000 | Mth.m_14169_(f / 3, 1, 1));
  }

  @Override
  protected void m_280003_(GuiGraphics g, int mx, int my) {
    // The title sits 11 units above the panel.
    g.m_280614_(f_96547_, f_96539_, 0, -9 - 2, 0xFFFFFF, false);
    Component help = Component.m_237110_("locks68.gui.lockpicking.help",
        f_96541_.f_91066_.f_92086_.m_90863_(),
        f_96541_.f_91066_.f_92088_.m_90863_(),
        f_96541_.f_91066_.f_92085_.m_90863_());
    g.m_280614_(f_96547_, help, 0, f_97727_ + 4, 0xA0A0A0, false);
    if (f_97732_.isOpen()) {
      Component open = Component.m_237115_("locks68.gui.lockpicking.open");
      g.m_280614_(f_96547_, open, f_97726_ / 2 - f_96547_.m_92852_(open) / 2, f_97727_ + 16, 0x80FF80, false);
    }
  }

  @Override
  public boolean m_7043_() {
    return false;
  }
}
