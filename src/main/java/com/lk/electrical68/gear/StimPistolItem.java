/*
 * Implements a pistol that uses one Stim Dart from the player's inventory per shot (none in
 * creative). A sneaking player is stimmed directly; otherwise the pistol spawns a StimDart, which
 * calls stim() on what it hits. stim() is the shared effect: Regeneration for REGEN_TICKS, a hit
 * sound, particles at eye height and, for a player stimmed by someone else, a message naming the
 * source. m_7203_ checks for a dart and sets the cooldown on both sides, but only the server
 * removes the dart and fires; the client only plays GearClient.kick.
 */
package com.lk.electrical68.gear;

import com.lk.electrical68.gear.client.GearClient;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.fml.DistExecutor;

import org.jetbrains.annotations.Nullable;

/** Stim pistol: fires Stim Darts that give Regeneration I for 7 seconds; sneak to stim yourself. */
public class StimPistolItem extends Item {

    /**
     * 140 ticks, which is 7 seconds at 20 ticks per second.
     */
    public static final int REGEN_TICKS = 20 * 7;
    public static final int COOLDOWN = 40; // 2 seconds

    public StimPistolItem(Item.Properties props) {
        super(props);
    }

    /** Gives Regeneration I, with sound and particles, and tells a stimmed player who did it. */
    public static void stim(LivingEntity target, @Nullable LivingEntity by) {
        // Amplifier 0 is level I. by is passed on as the effect's source and may be null.
        target.m_147207_(new MobEffectInstance(MobEffects.f_19605_, REGEN_TICKS, 0), by);
        target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20188_(), target.m_20189_(),
                Gear.SND_STIM_HIT.get(), SoundSource.PLAYERS, 0.8f, 1.0f);
        if (target.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123750_, target.m_20185_(), target.m_20188_() + 0.3, target.m_20189_(),
                    3, 0.3, 0.2, 0.3, 0.0);
        }
        // Self-stims (by == target) send no message; a null source is shown as "Someone".
        if (target instanceof Player p && by != target) {
            p.m_5661_(Component.m_237113_((by == null ? "Someone" : by.m_7755_().getString()) + " stimmed you")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        }
    }

    /**
     * Returns on the first stack in slots 0 to m_6643_() - 1 that is a Stim Dart, removing one
     * only when take is true. Returns false if no slot matches.
     */
    private static boolean dart(Player p, boolean take) {
        if (p.m_150110_().f_35937_) return true; // creative needs no darts
        for (int i = 0; i < p.m_150109_().m_6643_(); i++) {
            ItemStack s = p.m_150109_().m_8020_(i);
            if (s.m_150930_(Gear.STIM_DART.get())) {
                if (take) s.m_41774_(1);
                return true;
            }
        }
        return false;
    }

    /**
     * Never takes a dart; false for null and for any non-player.
     */
    public static boolean loaded(@Nullable LivingEntity e) {
        return e instanceof Player p && dart(p, false);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Runs on both sides. The dry sound and message come from the server only, while the
        // 10-tick cooldown is set on both.
        if (!dart(player, false)) {
            if (!level.f_46443_) {
                level.m_6263_(null, player.m_20185_(), player.m_20188_(), player.m_20189_(),
                        Gear.SND_STIM_DRY.get(), SoundSource.PLAYERS, 0.6f, 1.0f);
                player.m_5661_(Component.m_237113_("No Stim Darts").m_130940_(ChatFormatting.RED), true);
            }
            player.m_36335_().m_41524_(this, 10);
            return InteractionResultHolder.m_19100_(stack);
        }

        // Set before the side split, so both sides apply the 40-tick cooldown.
        player.m_36335_().m_41524_(this, COOLDOWN);
        if (level.f_46443_) { // the client side only plays the kick
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> GearClient.kick(player));
            // The client returns success without touching the inventory; the server takes the dart
            // below.
            return InteractionResultHolder.m_19096_(stack);
        }
        // The check above passed, so this removes one dart unless the player is in creative.
        dart(player, true);
        // Pitch is 0.95 plus up to 0.1 of random variation.
        level.m_6263_(null, player.m_20185_(), player.m_20188_(), player.m_20189_(),
                Gear.SND_STIM_SHOT.get(), SoundSource.PLAYERS, 0.9f, 0.95f + level.f_46441_.m_188501_() * 0.1f);

        if (player.m_6144_()) {
            stim(player, player); // sneaking: stim yourself
        } else {
            StimDart dart = new StimDart(level, player);
            dart.m_37251_(player, player.m_146909_(), player.m_146908_(), 0f, 4f, 0.4f);
            level.m_7967_(dart);
            if (level instanceof ServerLevel sl) {
                // The muzzle puff appears 0.9 blocks along the look vector from the eyes and 0.15
                // lower.
                Vec3 look = player.m_20154_();
                sl.m_8767_(ParticleTypes.f_123759_, player.m_20185_() + look.f_82479_ * 0.9,
                        player.m_20188_() - 0.15 + look.f_82480_ * 0.9, player.m_20189_() + look.f_82481_ * 0.9,
                        2, 0.02, 0.02, 0.02, 0.01);
            }
        }
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Only a change of slot replays the re-equip animation.
        return slotChanged;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(GearClient.pistol());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237113_("Fires Stim Darts: Regeneration I for 7 seconds to whoever it hits")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        tip.add(Component.m_237113_("Sneak + use: stim yourself").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237113_("One Stim Dart a shot").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
