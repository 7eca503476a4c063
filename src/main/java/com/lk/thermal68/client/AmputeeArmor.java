package com.lk.thermal68.client;

import com.lk.thermal68.medical.PainData;
import com.lk.thermal68.medical.PvpLocational;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.EventPriority;

/**
 * Amputated feet can't wear shoes, lost legs can't wear trousers. Hides the boots (and,
 * for a lost leg, the leggings) while the player renders and puts them back afterwards.
 */
public final class AmputeeArmor {
    private AmputeeArmor() {
    }

    /**
     * Weak keys let a player who is gone without a Post be dropped; keyed by player so each Post
     * restores only that player's own stacks.
     */
    private static final Map<Player, ItemStack[]> HIDDEN = new WeakHashMap<>();

    public static void register() {
        // Pre runs last, so if an earlier listener cancels the render this one is skipped and
        // nothing stays hidden without a Post; Post runs first, so armour is back before other
        // listeners look.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, AmputeeArmor::pre);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, AmputeeArmor::post);
    }

    /**
     * Whether the named limb of the player is amputated, looked up reflectively.
     * Any failure counts as not amputated.*/
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean off(Player p, String limb) {
        // A limb name with no matching key counts as not amputated.
        Object limbKey = PvpLocational.limbOf(limb);
        if (limbKey == null) return false;
        // An array lets the callback write the result; it stays false if the callback never runs.
        boolean[] out = {false};
        PainData.with(p, data -> {
            try {
                // The limb's enum class is the parameter type, so this matches
                // isAmputated(thatEnum); a non-enum key or a missing method lands in the catch.
                out[0] = (Boolean) data.getClass().getMethod("isAmputated",
                        ((Enum) limbKey).getDeclaringClass()).invoke(data, limbKey);
            }
            catch (Throwable ignored) {
            }
        });
        return out[0];
    }

    private static void pre(RenderPlayerEvent.Pre e) {
        Player p = e.getEntity();
        // A lost leg also hides the boots, and the foot lookups are skipped once a leg is off.
        boolean leg=off(p, "LEFT_LEG")||off(p, "RIGHT_LEG");
        boolean foot=leg||off(p,"LEFT_FOOT")||off(p,"RIGHT_FOOT");
        if (!foot) return;
        NonNullList<ItemStack> armor = p.m_150109_().f_35975_;
        // Both are saved before clearing; kept[1] set to null means the leggings were left alone,
        // so Post must not overwrite them.
        ItemStack[] kept = {armor.get(0), armor.get(1)};
        armor.set(0, ItemStack.f_41583_);
        if (leg)
            armor.set(1, ItemStack.f_41583_);
        else kept[1] = null;
        HIDDEN.put(p, kept);
    }

    private static void post(RenderPlayerEvent.Post e) {
        // Removing consumes the entry, so each Pre is undone once; null means Pre hid nothing.
        ItemStack[] kept = HIDDEN.remove(e.getEntity());
        if (kept == null) return;
        NonNullList<ItemStack> armor = e.getEntity().m_150109_().f_35975_;
        armor.set(0, kept[0]);
        if (kept[1] != null)
            armor.set(1, kept[1]);
    }
}
