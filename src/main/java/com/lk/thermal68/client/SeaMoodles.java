/*
 * Turns each Sea and Body moodle id into an icon for the moodle framework. register() and
 * registerBody() make one visual per id from each module's list, and each visual reads its current
 * level and text from that module's client snapshot when it is drawn.
 */
package com.lk.thermal68.client;

import com.lk.thermal68.net.TraumaPacket;

import java.util.ArrayList;
import java.util.List;

import net.adinvas.prototype_pain.client.moodles.AbstractMoodleVisual;
import net.adinvas.prototype_pain.client.moodles.MoodleController;
import net.adinvas.prototype_pain.client.moodles.MoodleStatus;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public final class SeaMoodles {

    private SeaMoodles() {}

    public static void register() {
        // Sea ids come from SeaClient's list, and body ids from BodyClient's list.
        for (String id : SeaClient.MOODLES) MoodleController.registerMoodle(new One(id, false));
    }

    public static void registerBody() {
        for (String id : BodyClient.MOODLES) MoodleController.registerMoodle(new One(id, true));
    }

    /** One icon per moodle id; status and tooltip come from the server packet. */
    static final class One extends AbstractMoodleVisual {
        private final String id;
        private final ResourceLocation tex;
        private final boolean body;

        One(String id, boolean body) {
            this.id = id;
            this.body = body;
            // The texture name is prefixed b_ for body and s_ for sea, so the same id in both
            // lists loads different icons.
            this.tex = new ResourceLocation("thermal68",
                    "textures/gui/moodles/" + (body ? "b_" : "s_") + id + ".png");
        }

        private TraumaPacket.M now() {
            // The lookup runs on every call, so the status and tooltip follow the newest packet
            // with no cached copy.
            return body ? BodyClient.moodle(id) : SeaClient.moodle(id);
        }

        @Override
        public MoodleStatus calculateStatus(Player player) {
            // Only the local player has packet data, so any other player shows nothing.
            if (player != Minecraft.m_91087_().f_91074_) return MoodleStatus.NONE;
            TraumaPacket.M m = now();
            if (m == null) return MoodleStatus.NONE;
            // Levels 1 to 3 map to light, normal and heavy; every other value, including 0 and 4
            // or more, shows as critical.
            return switch (m.level()) {
                case 1 -> MoodleStatus.LIGHT;
                case 2 -> MoodleStatus.NORMAL;
                case 3 -> MoodleStatus.HEAVY;
                default -> MoodleStatus.CRITICAL;
            };
        }

        @Override
        public ResourceLocation renderIcon(GuiGraphics g, float pt, int x, int y) {
            g.m_280163_(tex, x, y, 0, 0, 16, 16, 16, 16);
            return tex;
        }

        @Override
        public List<Component> getTooltip(Player player) {
            List<Component> out = new ArrayList<>();
            TraumaPacket.M m = now();
            if (m == null) return out;
            out.add(Component.m_237113_(m.title()));
            // The title stays plain, and the detail lines are grey, or red at level 4 or above.
            for (String line : m.lines())
                out.add(Component.m_237113_(line)
                        .m_130940_(m.level() >= 4 ? ChatFormatting.RED : ChatFormatting.GRAY));
            return out;
        }
    }
}
