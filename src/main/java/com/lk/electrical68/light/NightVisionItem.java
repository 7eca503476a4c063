package com.lk.electrical68.light;

import com.lk.electrical68.compat.CuriosItems;
import com.lk.electrical68.item.ChargeableItem;
import com.lk.electrical68.item.Chargeables;
import com.lk.electrical68.registry.ModRegistry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import org.jetbrains.annotations.Nullable;

/** Night-vision goggles in five tiers: civilian (dim black-and-white, beeps quietly), military,
 *  professional, thermal, and the V.N.V. that needs no battery. The battery tiers drain while on,
 *  and all of them short out when the wearer's head goes under water. */
public class NightVisionItem extends ChargeableItem {
    public static final String ON = "e68_nv_on";
    /** Curios slot identifier. */
    public static final String SLOT = "night_vision";

    /**
     * Tiers start at 1 because active() uses 0 to mean none on.
     */
    public static final int CIVILIAN = 1, MILITARY = 2, PROFESSIONAL = 3, THERMAL = 4, VNV = 5;

    public final int gen;

    public NightVisionItem(int tier, Properties props) {
        super(props.m_41487_(1));
        this.gen = tier;
    }

    public int tier() { return gen; }

    /** All tiers but the V.N.V. run on a battery. */
    public boolean battery() { return gen != VNV; }

    /** The V.N.V. takes no charge, so it shows no battery bar. */
    @Override public boolean m_142522_(ItemStack stack) { return battery() && super.m_142522_(stack); }

    /** Seconds of use on a full charge. */
    public int seconds() {
        return switch (gen) {
            case CIVILIAN -> 600;    // 10 min
            case MILITARY -> 1800;   // 30 min
            case PROFESSIONAL -> 3600; // 60 min
            case THERMAL -> 1800;    // 30 min
            // MAX_VALUE keeps a division defined. The V.N.V. never drains, because battery() is
            // false for it. A tier outside 1–5 lands here with battery() true and loses only about
            // 4.7e-8 per second.
            default -> Integer.MAX_VALUE; // V.N.V.: no battery
        };
    }

    // ---- worn state ----

    public static boolean isOn(ItemStack s) {
        if (!(s.m_41720_() instanceof NightVisionItem nv)) return false;
        if (!s.m_41782_() || !s.m_41783_().m_128471_(ON)) return false;
        // The V.N.V. is on from its flag alone. Battery tiers also need a charge above zero.
        return !nv.battery() || Chargeables.getCharge(s) > 0;
    }

    /** Tier of the first switched-on goggles in the player's Curios slots; 0 when none is on. */
    public static int active(Player p) {
        // A one-slot array lets the lambda write the result. The best[0] == 0 test keeps the first
        // match, not the highest tier.
        int[] best = {0};
        com.lk.electrical68.compat.CuriosItems.forEachStack(p, (slot, s) -> {
            if (s.m_41720_() instanceof NightVisionItem nv && isOn(s) && best[0] == 0) best[0] = nv.gen;
        });
        return best[0];
    }

    /** Flips the first goggles found in the Curios slots on or off; tells the player when there are none. */
    public static void toggleWorn(ServerPlayer p) {
        boolean[] done = {false};
        com.lk.electrical68.compat.CuriosItems.forEach(p, (slot, s, replace) -> {
            // Only the first goggles found are flipped; any later ones are left as they are.
            if (done[0] || !(s.m_41720_() instanceof NightVisionItem)) return;
            done[0] = true;
            // The flip is written to c, and the slot takes it through replace.
            ItemStack c = s.m_41777_();
            toggle(p, c);
            replace.accept(c);
        });
        if (!done[0]) p.m_5661_(Component.m_237113_("No night vision in your Night Vision slot")
                .m_130940_(ChatFormatting.GRAY), true);
    }

    /** The on/off flip for one stack, shared by the key and right-click paths. */
    private static void toggle(Player p, ItemStack s) {
        NightVisionItem nv = (NightVisionItem) s.m_41720_();
        boolean want = !s.m_41782_() || !s.m_41783_().m_128471_(ON);
        // Switching on is refused under water before the battery is checked. Switching off is
        // always allowed.
        if (want && p.m_204029_(net.minecraft.tags.FluidTags.f_13131_)) {
            p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20188_(), p.m_20189_(),
                    ModRegistry.SND_NV_SHORT.get(), SoundSource.PLAYERS, 0.4f, 1.2f);
            p.m_5661_(Component.m_237113_("They won't switch on underwater")
                    .m_130940_(ChatFormatting.RED), true);
            return;
        }
        if (want && nv.battery() && Chargeables.getCharge(s) <= 0) {
            p.m_5661_(Component.m_237113_("Flat battery: charge them at a Device Charging Station")
                    .m_130940_(ChatFormatting.RED), true);
            want = false;
        }
        s.m_41784_().m_128379_(ON, want);
        // Civilian goggles click louder (0.45 against 0.3). Thermal is pitched 0.8 and the V.N.V.
        // 0.7.
        float vol = nv.gen == CIVILIAN ? 0.45f : 0.3f;
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20188_(), p.m_20189_(),
                want ? ModRegistry.SND_NV_ON.get() : ModRegistry.SND_NV_OFF.get(),
                SoundSource.PLAYERS, vol, nv.gen == THERMAL ? 0.8f : (nv.gen == VNV ? 0.7f : 1.0f));
        // Switching off clears the effect at once; otherwise the 400-tick effect from tick would
        // linger for up to 20 s.
        if (!want && nv.gen == VNV) p.m_21195_(MobEffects.f_19611_);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack s = player.m_21120_(hand);
        // This flips the stack in hand, worn or not. The key goes through toggleWorn instead.
        if (!level.f_46443_) toggle(player, s);
        return InteractionResultHolder.m_19092_(s, level.f_46443_);
    }

    // ---- server ticks: drain while on, beep, apply the V.N.V. night-vision effect ----

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(NightVisionItem::tick);
    }

    private static void tick(TickEvent.PlayerTickEvent e) {
        // Only the end phase for server players is handled, so each tick runs once.
        if (e.phase != TickEvent.Phase.END || !(e.player instanceof ServerPlayer p)) return;

        // Goggles are not waterproof: they short out once the player's head is under water
        // (checked every 4 ticks)
        if (p.f_19797_ % 4 == 0 && p.m_204029_(net.minecraft.tags.FluidTags.f_13131_)) {
            // This runs before the once-a-second block, so goggles shorted this tick neither drain
            // nor renew the effect.
            shortOut(p);
        }
        if (p.f_19797_ % 20 != 0) return; // the rest runs once a second

        // every switched-on goggles in a Curios slot drains its own battery
        boolean[] beep = {false};
        boolean[] vnv = {false};
        com.lk.electrical68.compat.CuriosItems.forEach(p, (slot, s, replace) -> {
            if (!(s.m_41720_() instanceof NightVisionItem nv) || !isOn(s)) return;
            if (nv.gen == CIVILIAN) beep[0] = true;
            if (nv.gen == VNV) vnv[0] = true;
            ItemStack c = s.m_41777_();
            // Only battery goggles return true, so a V.N.V. stack is never replaced here.
            if (drain(p, c, nv)) replace.accept(c);
        });

        // switched-on goggles in the inventory drain as well
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            ItemStack s = p.m_150109_().m_8020_(i);
            // Inventory stacks are changed in place. V.N.V. goggles here set no vnv flag, so they
            // give no effect.
            if (s.m_41720_() instanceof NightVisionItem nv && isOn(s)) drain(p, s, nv);
        }

        // This sits inside the once-a-second block, so it fires on every 200th tick: once in 10 s.
        if (beep[0] && p.f_19797_ % 200 == 0) { // civilian: soft beep every 10 s while active
            p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20188_(), p.m_20189_(),
                    ModRegistry.SND_NV_BEEP.get(), SoundSource.PLAYERS, 0.25f, 1.0f);
        }

        if (vnv[0]) { // V.N.V.: keep the night vision effect topped up while worn and on
            MobEffectInstance cur = p.m_21124_(MobEffects.f_19611_);
            // The effect is renewed to 400 ticks (20 s) once it falls below 240 (12 s). Checked
            // every second, it stays above the last 10 s, where the game makes night vision
            // flicker.
            if (cur == null || cur.m_19557_() < 240) {
                p.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 400, 0, false, false, true));
            }
        }
    }

    /** Switches off all goggles the player carries, in the Curios slots and the inventory, and
     *  removes the V.N.V. effect with them. */
    private static void shortOut(ServerPlayer p) {
        boolean[] any = {false};
        com.lk.electrical68.compat.CuriosItems.forEach(p, (slot, s, replace) -> {
            // This tests the raw flag, not isOn, so flat goggles whose flag is still set are
            // switched off too.
            if (!(s.m_41720_() instanceof NightVisionItem nv) || !(s.m_41782_() && s.m_41783_().m_128471_(ON))) return;
            ItemStack c = s.m_41777_();
            c.m_41784_().m_128379_(ON, false);
            if (nv.gen == VNV) p.m_21195_(MobEffects.f_19611_);
            replace.accept(c);
            any[0] = true;
        });
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            ItemStack s = p.m_150109_().m_8020_(i);
            if (!(s.m_41720_() instanceof NightVisionItem) || !(s.m_41782_() && s.m_41783_().m_128471_(ON))) continue;
            s.m_41784_().m_128379_(ON, false);
            any[0] = true;
        }
        // Sound and message come only when something was switched off.
        if (!any[0]) return;
        p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20188_(), p.m_20189_(),
                ModRegistry.SND_NV_SHORT.get(), SoundSource.PLAYERS, 0.5f, 1.0f);
        p.m_5661_(Component.m_237113_("Your night vision shorted out in the water")
                .m_130940_(ChatFormatting.RED), true);
    }

    /** Drains one second of charge; when the battery runs flat, switches the goggles off. Returns
     *  false for goggles without a battery. */
    private static boolean drain(ServerPlayer p, ItemStack s, NightVisionItem nv) {
        if (!nv.battery()) return false;
        // Each second drains 100/seconds, clamped at 0. For civilian goggles that is 100/600 ≈
        // 0.167, so a charge of 100 lasts 600 s.
        Chargeables.setCharge(s, Math.max(0f, Chargeables.getCharge(s) - 100f / nv.seconds()));
        if (Chargeables.getCharge(s) <= 0) {
            s.m_41784_().m_128379_(ON, false);
            p.m_5661_(Component.m_237113_(s.m_41786_().getString() + ": battery flat")
                    .m_130940_(ChatFormatting.RED), true);
            p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20188_(), p.m_20189_(),
                    ModRegistry.SND_NV_OFF.get(), SoundSource.PLAYERS, 0.3f, 0.6f);
        }
        // This returns true even when charge is left, because the charge changed and the slot must
        // take the copy.
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        if (battery()) lines.add(ChargeableItem.batteryLine(stack));
        String desc = switch (gen) {
            case CIVILIAN -> "Civilian: black and white, dim; beeps quietly";
            case MILITARY -> "Military: bright green";
            case PROFESSIONAL -> "Professional: brightest, blue-cyan";
            case THERMAL -> "Thermal: warm bodies glow orange through walls";
            default -> "V.N.V.: plain night vision, no battery";
        };
        lines.add(Component.m_237113_(desc).m_130940_(ChatFormatting.GREEN));
        lines.add(Component.m_237113_("Wear in the Night Vision slot; N (Night Vision key) turns them on/off")
                .m_130940_(ChatFormatting.GRAY));
        lines.add(Component.m_237113_("Not waterproof: they cut out if your head goes under")
                .m_130940_(ChatFormatting.DARK_GRAY));
        // Integer division: 600 → 10, 1800 → 30, 3600 → 60 minutes.
        if (battery()) lines.add(Component.m_237113_((seconds() / 60) + " minutes on a charge (it runs down whenever it's on)")
                .m_130940_(ChatFormatting.DARK_GRAY));
        if (isOn(stack)) lines.add(Component.m_237113_("ON").m_130944_(ChatFormatting.GREEN, ChatFormatting.BOLD));
    }
}
