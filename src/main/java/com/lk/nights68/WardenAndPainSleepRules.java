/*
 * Holds two rules on the Forge bus: entities of type EntityType.f_217015_ are refused when joining
 * a level, and a server player whose total pain exceeds 30 cannot sleep while the prototype_pain
 * mod is loaded.
 */
package com.lk.nights68;

import com.lk.thermal68.medical.PainData;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerSleepInBedEvent;
import net.minecraftforge.fml.ModList;

public final class WardenAndPainSleepRules {
    private WardenAndPainSleepRules() {
    }

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(WardenAndPainSleepRules::noWardens);
        MinecraftForge.EVENT_BUS.addListener(WardenAndPainSleepRules::sleep);
    }

    private static void noWardens(EntityJoinLevelEvent e) {
        // Acts only when m_5776_ is false on the event's level.
        if (e.getLevel().m_5776_()) return;
        if (e.getEntity().m_6095_() == EntityType.f_217015_) e.setCanceled(true);
    }

    private static void sleep(PlayerSleepInBedEvent e) {
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        // PainData is queried only when prototype_pain is present; otherwise sleeping is
        // unaffected.
        if (!ModList.get().isLoaded("prototype_pain")) return;
        float pain = PainData.get(sp, "getTotalPain", 0f);
        // Exactly 30 still allows sleep, while 30.6 blocks it and the message shows 31%.
        if (pain > 30f) {
            e.setResult(Player.BedSleepingProblem.OTHER_PROBLEM);
            sp.m_5661_(Component.m_237113_("You're in too much pain to sleep (" + Math.round(pain) + "%): treat your wounds first")
                    .m_130940_(ChatFormatting.RED), true);
        }
    }
}
