package com.lk.infected68.gates;

import com.mojang.blaze3d.vertex.PoseStack;

/**
 * Leaf geometry for each gate style, in block pixels.
 */
final class Leaf {

    private Leaf() {}

    static void draw(GateRenderer.Kit k, PoseStack ps, float len, int h, int style) {
        // len may be fractional; 2.5 blocks gives L = 40 px.
        float L = len * 16f;
        // For example, h = 3 gives H = 47.
        float H = h * 16f - 1; // leaf top
        switch (style) {
            case 0 -> picket(k, ps, L, H);
            case 1 -> farm(k, ps, L, H);
            case 2 -> boarded(k, ps, L, H);
            case 3 -> framed(k, ps, L, H);
            // Any style other than 0 to 3 falls back to studded.
            default -> studded(k, ps, L, H);
        }
    }

    // ——— shared parts ———

    /** Diagonal frame brace between two heights. */
    private static void brace(GateRenderer.Kit k, PoseStack ps, float L, float yLow, float yHigh, float z0, float z1) {
        // Keeps 2 px clear at each end. A bay with 1 px or less of width or height gets no brace.
        float dx = L - 4, dy = yHigh - yLow;
        if (dx <= 1 || dy <= 1) return;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        float deg = (float) Math.toDegrees(Math.atan2(dy, dx));
        // Shortened by 2 px so the 2.5 px-thick brace stays inside its bay.
        k.tilted(ps, k.frame, L / 2, (yLow + yHigh) / 2, len - 2, 2.5f, z0, z1, deg);
    }

    /** Iron hinge straps + pins on the leaf's hinge edge. */
    private static void hinges(GateRenderer.Kit k, PoseStack ps, float y1, float y2, float zFront, float len) {
        for (float y : new float[]{y1, y2}) {
            // Strap runs from just behind the hinge line out to len. The pin box straddles x = 0
            // and extends to the front face.
            k.box(ps, k.iron, -0.8f, y, zFront - 2.2f, len, y + 1.6f, zFront - 1.2f);
            k.box(ps, k.iron, -1.2f, y - 0.6f, zFront - 2.4f, 0.6f, y + 2.2f, zFront + 3.5f);
        }
    }

    // ——— styles ———

    /** 0 Picket: 3px pales, two rails and a brace. */
    private static void picket(GateRenderer.Kit k, PoseStack ps, float L, float H) {
        // 3 px pales on a 4 px pitch leave 1 px gaps. The last pale is clipped at L − 0.5.
        for (float x = 0.5f; x < L - 0.5f; x += 4) {
            k.box(ps, k.planks, x, 1, -1.0f, Math.min(L - 0.5f, x + 3), H, 1.0f);
        }
        float r1 = 3, r2 = H - 5;
        k.box(ps, k.frame, 0.5f, r1, -2.5f, L - 0.5f, r1 + 2.5f, -1.0f);
        k.box(ps, k.frame, 0.5f, r2, -2.5f, L - 0.5f, r2 + 2.5f, -1.0f);
        brace(k, ps, L, r1 + 2.5f, r2, -2.5f, -1.0f);
        hinges(k, ps, r1, r2, 0.0f, Math.min(L * 0.45f, 12));
    }

    /** 1 Farm: log posts, plank rails, brace. */
    private static void farm(GateRenderer.Kit k, PoseStack ps, float L, float H) {
        // Capped at 26 px, so taller farm gates keep the same post and rail height.
        float top = Math.min(H, 26);
        k.box(ps, k.frame, 0, 0, -1.5f, 2.5f, top + 1, 1.5f);
        k.box(ps, k.frame, L - 2.5f, 0, -1.5f, L, top + 1, 1.5f);
        int rails = 5;
        for (int i = 0; i < rails; i++) {
            // With top 26, rails sit at 2, 7.75, 13.5, 19.25 and 25.
            float y = 2 + i * (top - 3) / (rails - 1);
            k.box(ps, k.planks, 2.5f, y, -1.0f, L - 2.5f, y + 2.5f, 1.0f);
        }
        brace(k, ps, L - 2, 3, top - 2, -2.2f, -1.0f);
        hinges(k, ps, 4, top - 4, -0.5f, 6);
    }

    /** 2 Boarded: vertical boards, three rails, two braces and a latch. */
    private static void boarded(GateRenderer.Kit k, PoseStack ps, float L, float H) {
        for (float x = 0; x < L; x += 4) {
            k.box(ps, k.planks, x + 0.1f, 0.5f, -1.0f, Math.min(L, x + 4) - 0.1f, H, 1.0f);
        }
        // The middle rail is centred on H/2, since each rail is 3 px tall.
        float r1 = 3, r2 = H / 2 - 1.5f, r3 = H - 6;
        for (float r : new float[]{r1, r2, r3}) {
            k.box(ps, k.frame, 0.5f, r, -2.5f, L - 0.5f, r + 3, -1.0f);
        }
        // one brace in each bay between the rails
        brace(k, ps, L, r1 + 3, r2, -2.5f, -1.0f);
        brace(k, ps, L, r2 + 3, r3, -2.5f, -1.0f);
        hinges(k, ps, r1 + 0.5f, r3 + 0.5f, -1.5f, Math.min(L * 0.6f, 20));
        // iron latch on the free edge
        k.box(ps, k.iron, L - 3, H / 2 + 2, -4.0f, L - 1, H / 2 + 5, -2.5f);
    }

    /** 3 Framed: horizontal planks in a dark frame, with an iron strap. */
    private static void framed(GateRenderer.Kit k, PoseStack ps, float L, float H) {
        // Slats are 3 px with 0.15 px gaps. The last slat is clipped to the inside of the frame.
        for (float y = 1.5f; y < H - 1.5f; y += 3) {
            k.box(ps, k.planks, 1.5f, y + 0.15f, -0.8f, L - 1.5f, Math.min(H - 1.5f, y + 3) - 0.15f, 0.8f);
        }
        k.box(ps, k.dark, 0, 0, -1.5f, L, 1.5f, 1.5f);
        k.box(ps, k.dark, 0, H - 1.5f, -1.5f, L, H, 1.5f);
        k.box(ps, k.dark, 0, 1.5f, -1.5f, 1.5f, H - 1.5f, 1.5f);
        k.box(ps, k.dark, L - 1.5f, 1.5f, -1.5f, L, H - 1.5f, 1.5f);
        // iron strap near the free edge
        k.box(ps, k.iron, L - 3.5f, H / 2 - 3, -2.5f, L - 1.5f, H / 2 + 3, -1.5f);
    }

    /** 4 Studded: vertical planks in a heavy frame, iron studs, hinges and a lock plate. */
    private static void studded(GateRenderer.Kit k, PoseStack ps, float L, float H) {
        for (float x = 3; x < L - 3; x += 4) {
            k.box(ps, k.planks, x + 0.1f, 3, -1.0f, Math.min(L - 3, x + 4) - 0.1f, H - 3, 1.0f);
        }
        // frame stands out past the planks
        k.box(ps, k.frame, 0, 0, -1.8f, L, 3, 1.8f);
        k.box(ps, k.frame, 0, H - 3, -1.8f, L, H, 1.8f);
        k.box(ps, k.frame, 0, 3, -1.8f, 3, H - 3, 1.8f);
        k.box(ps, k.frame, L - 3, 3, -1.8f, L, H - 3, 1.8f);
        // studs along all four frame members: top/bottom rows, then side columns
        for (float x = 1.5f; x < L; x += 4) {
            stud(k, ps, x, 1.5f);
            stud(k, ps, x, H - 1.5f);
        }
        // Side columns start above the bottom member and stop below the top, so corners are not
        // studded twice.
        for (float y = 5.5f; y < H - 3; y += 4) {
            stud(k, ps, 1.5f, y);
            stud(k, ps, L - 1.5f, y);
        }
        hinges(k, ps, 6, H - 9, -2.0f, Math.min(L * 0.5f, 18));
        k.box(ps, k.iron, L - 5, H / 2 - 4, -3.5f, L - 4, H / 2 + 4, -1.8f); // lock plate
    }

    /** One iron stud on the front of the frame. */
    private static void stud(GateRenderer.Kit k, PoseStack ps, float x, float y) {
        k.box(ps, k.iron, x - 0.6f, y - 0.6f, -2.6f, x + 0.6f, y + 0.6f, -1.8f);
    }
}
