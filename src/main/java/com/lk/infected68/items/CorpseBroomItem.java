package com.lk.infected68.items;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Clears (deletes) empty corpses. Right-click a corpse, or hit one. Won't clear
 * a corpse that still has stuff in it.
 *
 * Corpse is optional (soft compat): its entity is matched by class name and
 * queried only reflectively.
 */
public class CorpseBroomItem extends Item {

    public CorpseBroomItem(Properties props) { super(props); }

    public static void register() {
        // Each call adds both listeners again, so call this once or every sweep is handled twice.
        MinecraftForge.EVENT_BUS.addListener(CorpseBroomItem::onInteract);
        MinecraftForge.EVENT_BUS.addListener(CorpseBroomItem::onAttack);
    }

    /** True if the entity is a Corpse mod corpse. */
    private static boolean isCorpse(Entity e) {
        // Matching by exact class name rather than instanceof loads nothing from the Corpse mod.
        // Subclasses of that entity are not matched.
        return e.getClass().getName().equals("de.maxhenkel.corpse.entities.CorpseEntity");
    }

    private static Method isEmpty;
    private static boolean tried;

    /** Reflectively asks the Corpse entity whether its inventory is empty (soft compat). */
    private static boolean empty(Entity corpse) {
        try {
            // The lookup runs once. tried is set first, so if getMethod throws, isEmpty stays null
            // and every later call returns false without retrying. The Method found on the first
            // corpse is reused for all later ones.
            if (!tried) { tried = true; isEmpty = corpse.getClass().getMethod("isEmpty"); }
            // Any reflection failure counts as "not empty", so a corpse whose contents can't be
            // read is never deleted.
            return isEmpty != null && (Boolean) isEmpty.invoke(corpse);
        } catch (Throwable t) { return false; }
    }

    /** If corpse + broom, tries to sweep. Returns true if handled. */
    private static boolean sweep(Player p, ItemStack broom, Entity corpse) {
        if (!(broom.m_41720_() instanceof CorpseBroomItem) || !isCorpse(corpse)) return false;
        if (p.m_9236_().f_46443_) return true; // visually consume; server does it
        if (!empty(corpse)) {
            p.m_5661_(
                Component.m_237113_("There's still stuff in this corpse: empty it first")
                    .m_130940_(ChatFormatting.RED),
                true);
            // Returning false leaves the event uncancelled, so the normal interaction or attack
            // goes ahead after the message.
            return false;
        }
        // vanish with a puff
        if (p.m_9236_() instanceof ServerLevel sl) {
            sl.m_8767_(ParticleTypes.f_123759_, corpse.m_20185_(), corpse.m_20186_() + 0.3,
                corpse.m_20189_(), 12, 0.4, 0.15, 0.4, 0.02);
            sl.m_6263_(null, corpse.m_20185_(), corpse.m_20186_(), corpse.m_20189_(),
                SoundEvents.f_276624_, SoundSource.PLAYERS, 1.0F, 0.8F);
        }
        corpse.m_146870_();
        EquipmentSlot slot = p.m_6844_(EquipmentSlot.OFFHAND) == broom ? EquipmentSlot.OFFHAND : EquipmentSlot.MAINHAND;
        broom.m_41622_(1, p, pl -> pl.m_21166_(slot));
        return true;
    }

    private static void onInteract(PlayerInteractEvent.EntityInteract e) {
        if (sweep(e.getEntity(), e.getItemStack(), e.getTarget())) {
            e.setCanceled(true);
            // Returns the same result kind as GunOilBottleItem's refusal path, chosen from the
            // side flag.
            e.setCancellationResult(InteractionResult.m_19078_(e.getLevel().f_46443_));
        }
    }

    private static void onAttack(AttackEntityEvent e) {
        Player p = e.getEntity();
        // Hitting counts only with the stack returned by m_21205_. Cancelling stops the attack
        // itself, so the corpse takes no hit.
        if (sweep(p, p.m_21205_(), e.getTarget())) e.setCanceled(true);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> lines, TooltipFlag flag) {
        lines.add(Component.m_237115_("tooltip.infected68.corpse_broom").m_130940_(ChatFormatting.GRAY));
    }
}
