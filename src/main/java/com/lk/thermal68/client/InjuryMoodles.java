/*
 * Registers five client-side moodle visuals with MoodleController, each of which reads injury
 * state from InjuryClient (or HearingClient for hearing) and turns it into a MoodleStatus, an icon
 * and a tooltip. The four InjuryClient-based moodles check mine() first, so they light only for
 * the client's own player and only while InjuryClient.enabled() is true. Burns and frostbite keep
 * one float per limb key in a CompoundTag, convert each through ExtraInjuries into a small stage,
 * and use the worst limb for the status while the tooltip lists every affected limb. register()
 * must run before any of these moodles can appear.
 */
package com.lk.thermal68.client;

import com.lk.thermal68.injury.ExtraInjuries;
import com.lk.thermal68.medical.LodgedBullets;

import java.util.ArrayList;
import java.util.List;

import net.adinvas.prototype_pain.client.moodles.AbstractMoodleVisual;
import net.adinvas.prototype_pain.client.moodles.MoodleController;
import net.adinvas.prototype_pain.client.moodles.MoodleStatus;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/** The moodle icons for injuries: arrest, burns, frostbite, concussion and deafness. */
public final class InjuryMoodles {

    private InjuryMoodles() {}

    /**
     * Must be called on the client before any of these moodles can be shown; each call hands
     * MoodleController a new instance of every moodle.
     */
    public static void register() {
        MoodleController.registerMoodle(new Arrest());
        MoodleController.registerMoodle(new Burns());
        MoodleController.registerMoodle(new Frost());
        MoodleController.registerMoodle(new Concussion());
        MoodleController.registerMoodle(new Deaf());
    }

    /**
     * True only when p is the client's own player instance, compared by reference rather than by
     * identity data, and InjuryClient's switch is on; any other player makes these moodles return
     * NONE.
     */
    private static boolean mine(Player p) {
        return p == Minecraft.m_91087_().f_91074_ && InjuryClient.enabled();
    }

    /**
     * Maps stage 1 to 4 onto LIGHT, NORMAL, HEAVY and CRITICAL; 0, a negative stage or anything
     * above 4 gives NONE, so callers can pass a raw stage without checking its range.
     */
    private static MoodleStatus status(int stage) {
        return switch (stage) {
            case 1 -> MoodleStatus.LIGHT;
            case 2 -> MoodleStatus.NORMAL;
            case 3 -> MoodleStatus.HEAVY;
            case 4 -> MoodleStatus.CRITICAL;
            default -> MoodleStatus.NONE;
        };
    }

    /** Cardiac arrest: the tooltip says what restarts the heart. */
    static final class Arrest extends AbstractMoodleVisual {
        private static final ResourceLocation TEX =
                new ResourceLocation("prototype_pain", "textures/gui/moodles/heartstop_moodle.png");

        /**
         * Has only two levels: CRITICAL while InjuryClient reports an arrest, otherwise NONE.
         */
        @Override public MoodleStatus calculateStatus(Player p) {
            return mine(p) && InjuryClient.arrest() ? MoodleStatus.CRITICAL : MoodleStatus.NONE;
        }

        @Override public ResourceLocation renderIcon(GuiGraphics g, float pt, int x, int y) {
            g.m_280411_(TEX, x, y, 16, 16, 0, 0, 32, 32, 32, 32);
            return TEX;
        }

        /**
         * The tooltip reads no state, so its text is the same whenever the moodle is shown.
         */
        @Override public List<Component> getTooltip(Player p) {
            List<Component> l = new ArrayList<>();
            l.add(Component.m_237113_("Cardiac Arrest"));
            l.add(Component.m_237113_("Your heart has stopped. Your oxygen is running out.").m_130940_(ChatFormatting.RED));
            l.add(Component.m_237113_("Someone needs to do CPR or use a Defibrillator. Blood alone won't restart it.")
                    .m_130940_(ChatFormatting.GRAY));
            return l;
        }
    }

    static final class Burns extends AbstractMoodleVisual {
        private static final ResourceLocation TEX =
                new ResourceLocation("thermal68", "textures/gui/moodles/burns_moodle.png");

        /**
         * Scans every limb key in the burns tag, converts each stored float to a burn degree with
         * ExtraInjuries.degree and keeps the maximum; an empty tag gives 0.
         */
        private static int worst() {
            int w = 0;
            CompoundTag t = InjuryClient.burns();
            for (String k : t.m_128431_()) w = Math.max(w, ExtraInjuries.degree(t.m_128457_(k)));
            return w;
        }

        @Override public MoodleStatus calculateStatus(Player p) {
            // Degrees are shifted up before mapping. Degree 3 becomes stage 4 (CRITICAL), degree 2
            // becomes stage 3 (HEAVY), and degree 1 stays stage 1 (LIGHT), so for degrees 0 to 3
            // NORMAL is never produced. worst() can be evaluated up to three times, and each call
            // rescans the tag.
            return mine(p) ? status(worst() == 3 ? 4 : worst() == 2 ? 3 : worst()) : MoodleStatus.NONE;
        }

        @Override public ResourceLocation renderIcon(GuiGraphics g, float pt, int x, int y) {
            g.m_280163_(TEX, x, y, 0, 0, 16, 16, 16, 16);
            return TEX;
        }

        @Override public List<Component> getTooltip(Player p) {
            List<Component> l = new ArrayList<>();
            l.add(Component.m_237113_("Burns"));
            CompoundTag t = InjuryClient.burns();
            // Indexed by degree; slot 0 is never read because the loop skips degrees of 0 or
            // below.
            String[] names = { "", "1st degree", "2nd degree", "3rd degree" };
            for (String k : t.m_128431_()) {
                int d = ExtraInjuries.degree(t.m_128457_(k));
                // Only burned limbs are listed, coloured by degree: dark red for 3rd, red for 2nd
                // and gold for 1st. Each key is passed through LodgedBullets.nice for display.
                if (d > 0) l.add(Component.m_237113_("- " + LodgedBullets.nice(k) + ": " + names[d])
                        .m_130940_(d == 3 ? ChatFormatting.DARK_RED : d == 2 ? ChatFormatting.RED : ChatFormatting.GOLD));
            }
            l.add(Component.m_237113_("1st: sore, heals in a minute or two. 2nd: blisters, can get infected. 3rd: the skin is gone,")
                    .m_130940_(ChatFormatting.GRAY));
            l.add(Component.m_237113_("numb, weeps fluid and heals very slowly. Cool water helps 1st and 2nd; keep them clean.")
                    .m_130940_(ChatFormatting.GRAY));
            return l;
        }
    }

    static final class Frost extends AbstractMoodleVisual {
        private static final ResourceLocation TEX =
                new ResourceLocation("thermal68", "textures/gui/moodles/frostbite_moodle.png");

        /**
         * Same scan as the one in Burns, but each limb value goes through
         * ExtraInjuries.frostStage.
         */
        private static int worst() {
            int w = 0;
            CompoundTag t = InjuryClient.frost();
            for (String k : t.m_128431_()) w = Math.max(w, ExtraInjuries.frostStage(t.m_128457_(k)));
            return w;
        }

        @Override public MoodleStatus calculateStatus(Player p) {
            // Unlike burns, the frost stage feeds status() unshifted, so stage 1 is LIGHT and
            // stage 4 is CRITICAL.
            return mine(p) ? status(worst()) : MoodleStatus.NONE;
        }

        @Override public ResourceLocation renderIcon(GuiGraphics g, float pt, int x, int y) {
            g.m_280163_(TEX, x, y, 0, 0, 16, 16, 16, 16);
            return TEX;
        }

        @Override public List<Component> getTooltip(Player p) {
            List<Component> l = new ArrayList<>();
            // The heading depends on the worst stage; anything below 2, including 0, gets the
            // "Minor" heading.
            int w = worst();
            l.add(Component.m_237113_(w >= 4 ? "Life-threatening Frostbite" : w == 3 ? "Severe Frostbite"
                    : w == 2 ? "Moderate Frostbite" : "Minor Frostbite"));
            CompoundTag t = InjuryClient.frost();
            // Indexed by stage 0 to 4; slot 0 is skipped by the s > 0 check, and the stage-4 entry
            // marks a limb that must be amputated.
            String[] names = { "", "minor (15% weaker)", "moderate (25% weaker)", "severe (65% weaker)", "DEAD: must be amputated" };
            for (String k : t.m_128431_()) {
                int s = ExtraInjuries.frostStage(t.m_128457_(k));
                if (s > 0) l.add(Component.m_237113_("- " + LodgedBullets.nice(k) + ": " + names[s])
                        .m_130940_(s == 4 ? ChatFormatting.GRAY : s == 3 ? ChatFormatting.DARK_AQUA : ChatFormatting.AQUA));
            }
            l.add(Component.m_237113_("Get somewhere warm (a heat pack thaws it faster, but it hurts). Boots, leggings,")
                    .m_130940_(ChatFormatting.GRAY));
            l.add(Component.m_237113_("a helmet, sleeves (a chestplate) and padding protect you. Wind and wet clothes make it worse.")
                    .m_130940_(ChatFormatting.GRAY));
            // The amputation warning is added only when some limb has reached stage 4 or higher.
            if (w >= 4) l.add(Component.m_237113_("A dead limb doesn't work at all and goes gangrenous: amputate it.")
                    .m_130940_(ChatFormatting.RED));
            return l;
        }
    }

    static final class Concussion extends AbstractMoodleVisual {
        private static final ResourceLocation TEX =
                new ResourceLocation("thermal68", "textures/gui/moodles/concussion_moodle.png");

        @Override public MoodleStatus calculateStatus(Player p) {
            if (!mine(p)) return MoodleStatus.NONE;
            // The level is shifted up by one before mapping, so level 1 shows NORMAL, 2 HEAVY and
            // 3 CRITICAL; LIGHT is never produced because level 0 returns NONE first.
            int lvl = ExtraInjuries.concussionLevel(InjuryClient.concussion());
            return lvl == 0 ? MoodleStatus.NONE : status(lvl + 1);
        }

        @Override public ResourceLocation renderIcon(GuiGraphics g, float pt, int x, int y) {
            g.m_280163_(TEX, x, y, 0, 0, 16, 16, 16, 16);
            return TEX;
        }

        @Override public List<Component> getTooltip(Player p) {
            List<Component> l = new ArrayList<>();
            int lvl = ExtraInjuries.concussionLevel(InjuryClient.concussion());
            // Any level other than 2 or 3 gets the mild heading, wording and light-purple colour.
            l.add(Component.m_237113_(lvl == 3 ? "Severe Concussion" : lvl == 2 ? "Moderate Concussion" : "Mild Concussion"));
            l.add(Component.m_237113_(switch (lvl) {
                case 2 -> "Pounding headache, double vision, waves of nausea, ringing ears; slower.";
                case 3 -> "Blinding headache, throwing up, staggering, blacking out. You can't run.";
                default -> "Headache and dizziness; the world swims a little.";
            }).m_130940_(lvl == 3 ? ChatFormatting.DARK_PURPLE : ChatFormatting.LIGHT_PURPLE));
            l.add(Component.m_237113_("It wears off by itself (a severe one takes the better part of half an hour). Avoid another knock.")
                    .m_130940_(ChatFormatting.GRAY));
            return l;
        }
    }

    /** Hearing loss as one moodle: heavy while deafened, critical once it is permanent. */
    static final class Deaf extends AbstractMoodleVisual {
        private static final ResourceLocation TEX =
                new ResourceLocation("prototype_pain", "textures/gui/moodles/sound_loss_moodle.png");

        @Override public MoodleStatus calculateStatus(Player p) {
            // Gated on HearingClient's own switch rather than mine(), so it shows even when the
            // injury system is off.
            if (p != Minecraft.m_91087_().f_91074_ || !HearingClient.enabled()) return MoodleStatus.NONE;
            int st = HearingClient.stage(p);
            // Only stages 4 and 5 show: stage 5 (permanent) is CRITICAL and stage 4 is HEAVY;
            // lower stages give NONE, so partial hearing loss has no icon.
            return st == 5 ? MoodleStatus.CRITICAL : st == 4 ? MoodleStatus.HEAVY : MoodleStatus.NONE;
        }

        @Override public ResourceLocation renderIcon(GuiGraphics g, float pt, int x, int y) {
            g.m_280411_(TEX, x, y, 16, 16, 0, 0, 32, 32, 32, 32);
            return TEX;
        }

        @Override public List<Component> getTooltip(Player p) {
            List<Component> l = new ArrayList<>();
            // The stage is read again here rather than taken from calculateStatus; only stage 5
            // picks the permanent wording.
            boolean deaf = HearingClient.stage(p) == 5;
            l.add(Component.m_237113_(deaf ? "Permanently Deaf" : "Deafened"));
            // The percentage is rounded to a whole number, for example 37.6 shows as "Hearing
            // 38%".
            l.add(Component.m_237113_("Hearing " + Math.round(HearingClient.percent(p)) + "%").m_130940_(ChatFormatting.RED));
            l.add(Component.m_237113_(deaf ? "Your eardrums are destroyed. You hear nothing."
                    : "You can barely hear anything. Past -150% it's permanent.").m_130940_(ChatFormatting.GRAY));
            l.add(Component.m_237113_(deaf ? "Until you die, or an Ear Drum Surgery Kit fixes it."
                    : "Heals very slowly (about 15% an hour), or an Ear Drum Surgery Kit fixes it.").m_130940_(ChatFormatting.DARK_GRAY));
            return l;
        }
    }
}
