/*
 * Keeps the latest intoxication values from each IntoxPacket in static fields, which the High and
 * Lungs moodles read to pick a status and build their tooltip lines. The fields are overwritten as
 * a whole on each packet and reset when the client logs out, so a new world starts from zero. It
 * also rewrites two translatable item tooltip lines into plain descriptions. register adds the
 * tooltip and logout listeners, while registerMoodles separately adds the two moodles to
 * MoodleController.
 */
package com.lk.thermal68.client;

import com.lk.thermal68.net.IntoxPacket;

import java.util.ArrayList;
import java.util.List;

import net.adinvas.prototype_pain.client.moodles.AbstractMoodleVisual;
import net.adinvas.prototype_pain.client.moodles.MoodleController;
import net.adinvas.prototype_pain.client.moodles.MoodleStatus;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;

/** Client state for the intoxication moodles, and the tooltip rewrites. */
public final class WeedMoodles {

    /**
     * A fraction where 1 shows as 100%, since the tooltip multiplies it by 100 and rounds; the
     * moodle bands start at 0.05, 0.3 and 0.6.
     */
    public static float high;
    public static float cbd;
    public static float tolerance;
    /**
     * Unlike high, cbd and tolerance, this is already on a 0 to 100 scale: the tooltip rounds it
     * without scaling, and the Lungs bands start at 15, 30, 60 and 85.
     */
    public static float lungs;
    public static boolean edible;
    public static boolean green;

    private WeedMoodles() {}

    /**
     * Replaces every field with the packet's values, so nothing from an earlier packet carries
     * over.
     */
    public static void receive(IntoxPacket packet) {
        high = packet.level;
        cbd = packet.cbd;
        tolerance = packet.tolerance;
        lungs = packet.lungs;
        edible = packet.edible;
        green = packet.green;
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(WeedMoodles::tooltip);
        // Don't show last world's values when you log into a fresh one.
        MinecraftForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> {
            // The chained assignment zeroes all four floats, leaving both moodles at NONE until
            // the next packet arrives.
            high = cbd = tolerance = lungs = 0;
            green = edible = false;
        });
    }

    public static void registerMoodles() {
        Moodles.register();
    }

    /** Rewrites the weed and bong tooltips to say what they do. */
    private static void tooltip(ItemTooltipEvent e) {
        List<Component> t = e.getToolTip();
        // An index loop lets set(i, ...) swap a line in place; the list never changes size, so the
        // indices stay valid.
        for (int i = 0; i < t.size(); i++) {
            // Only lines built from a translation key can match, and the key returned by
            // m_237508_() picks the replacement.
            if (!(t.get(i).m_214077_() instanceof TranslatableContents tc)) continue;
            switch (tc.m_237508_()) {
                case "tooltip.smokeleafindustry.base_weed" -> t.set(i, Component.m_237113_("Smoke it (joint, blunt, bong) or bake it. "
                        + "THC eases pain and gets you high; CBD calms")
                        .m_130940_(ChatFormatting.GRAY));
                case "tooltip.smokeleafindustry.bong" -> t.set(i, Component.m_237113_("Smokes the weed in your off hand. Gentler on the "
                        + "lungs than a joint, but a big hit")
                        .m_130940_(ChatFormatting.GRAY));
                // Lines with any other key are left as they were.
                default -> {
                }
            }
        }
    }

    static final class Moodles {

        private static final ResourceLocation HIGH = new ResourceLocation("thermal68", "textures/gui/moodles/high_moodle.png");
        private static final ResourceLocation LUNGS = new ResourceLocation("thermal68", "textures/gui/moodles/lungs_moodle.png");

        static void register() {
            MoodleController.registerMoodle(new High());
            MoodleController.registerMoodle(new Lungs());
        }

        /**
         * Compares by identity, so the moodles report NONE for any other player they are asked
         * about.
         */
        private static boolean mine(Player p) {
            return p == Minecraft.m_91087_().f_91074_;
        }

        static final class High extends AbstractMoodleVisual {

            /** An edible that has not kicked in yet still shows as a light status. */
            @Override
            public MoodleStatus calculateStatus(Player p) {
                // The checks run in order and the first match wins, so greening out beats any
                // level: green with high 0.7 gives CRITICAL, high 0.4 gives NORMAL, and high 0.01
                // with cbd 0.06 gives LIGHT.
                if (!mine(p)) return MoodleStatus.NONE;
                if (green) return MoodleStatus.CRITICAL;
                if (high >= 0.6f) return MoodleStatus.HEAVY;
                if (high >= 0.3f) return MoodleStatus.NORMAL;
                return high >= 0.05f || cbd >= 0.05f || edible
                        ? MoodleStatus.LIGHT : MoodleStatus.NONE;
            }

            @Override
            public ResourceLocation renderIcon(GuiGraphics g, float partialTicks, int x, int y) {
                g.m_280163_(HIGH, x, y, 0, 0, 16, 16, 16, 16);
                return HIGH;
            }

            @Override
            public List<Component> getTooltip(Player p) {
                List<Component> l = new ArrayList<>();
                // The title also falls through in order, ending at "CBD" when high is below 0.05
                // and no edible is pending.
                l.add(Component.m_237113_(green ? "Greened Out"
                        : high >= 0.6f ? "Very High"
                        : high >= 0.05f ? "High"
                        : edible ? "Waiting for the Edible" : "CBD"));

                if (high >= 0.05f) {
                    l.add(Component.m_237113_("THC " + Math.round(high * 100) + "%: pain eased, heart racing, "
                            + "hungry and thirsty").m_130940_(ChatFormatting.GREEN));
                }
                // This line uses a lower cutoff than the status does, so a CBD of 0.03 gets a
                // tooltip line but on its own leaves the moodle at NONE.
                if (cbd >= 0.02f) {
                    l.add(Component.m_237113_("CBD " + Math.round(cbd * 100) + "%: calmer, less pain and shock")
                            .m_130940_(ChatFormatting.AQUA));
                }
                if (edible) {
                    l.add(Component.m_237113_("An edible hasn't kicked in yet")
                            .m_130940_(ChatFormatting.YELLOW));
                }
                if (green) {
                    l.add(Component.m_237113_("Too much: dizzy, sick, you might throw up or pass out")
                            .m_130940_(ChatFormatting.DARK_GREEN));
                }
                // For example, a tolerance of 0.237 is shown as "Tolerance 24%".
                if (tolerance >= 0.05f) {
                    l.add(Component.m_237113_("Tolerance " + Math.round(tolerance * 100) + "%: each dose does less")
                            .m_130940_(ChatFormatting.GRAY));
                }
                l.add(Component.m_237113_("Low-CBD strains can make you paranoid; indicas slow you down.")
                        .m_130940_(ChatFormatting.DARK_GRAY));
                return l;
            }
        }

        static final class Lungs extends AbstractMoodleVisual {

            @Override
            public MoodleStatus calculateStatus(Player p) {
                // Below 15 the moodle stays hidden; for example, 72 falls past the 85 check and
                // lands on HEAVY.
                if (!mine(p) || lungs < 15) return MoodleStatus.NONE;
                return lungs >= 85 ? MoodleStatus.CRITICAL
                        : lungs >= 60 ? MoodleStatus.HEAVY
                        : lungs >= 30 ? MoodleStatus.NORMAL : MoodleStatus.LIGHT;
            }

            @Override
            public ResourceLocation renderIcon(GuiGraphics g, float partialTicks, int x, int y) {
                g.m_280163_(LUNGS, x, y, 0, 0, 16, 16, 16, 16);
                return LUNGS;
            }

            @Override
            public List<Component> getTooltip(Player p) {
                List<Component> l = new ArrayList<>();
                // The title switches at 60, the same point where the status becomes HEAVY.
                l.add(Component.m_237113_(lungs >= 60 ? "Smoker's Lungs" : "Irritated Lungs"));
                l.add(Component.m_237113_("Lung irritation " + Math.round(lungs) + "%")
                        .m_130940_(ChatFormatting.GRAY));
                // The extra lines build up as the value rises: 30 adds coughing, 60 adds shortness
                // of breath and 85 adds the full-breath warning.
                if (lungs >= 30) {
                    l.add(Component.m_237113_("You cough now and then (each cough costs some oxygen)")
                            .m_130940_(ChatFormatting.YELLOW));
                }
                if (lungs >= 60) {
                    l.add(Component.m_237113_("Running leaves you short of breath")
                            .m_130940_(ChatFormatting.GOLD));
                }
                if (lungs >= 85) {
                    l.add(Component.m_237113_("You can't get a full breath").m_130940_(ChatFormatting.RED));
                }
                l.add(Component.m_237113_("Clears slowly if you stop smoking.")
                        .m_130940_(ChatFormatting.DARK_GRAY));
                return l;
            }
        }
    }
}
