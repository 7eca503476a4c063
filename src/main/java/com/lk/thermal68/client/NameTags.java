package com.lk.thermal68.client;

import com.lk.nights68.CommandToggles;
import com.lk.thermal68.gear.BandanaItem;
import com.lk.thermal68.sea.Curio;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;

/** Hides the name tag of a restrained player or one with a bandana over the face. */
public final class NameTags {

    private NameTags() {}

    public static void register() {
        MinecraftForge.EVENT_BUS.addListener(NameTags::tag);
    }

    /** Restrained, or wearing a bandana in the face slot. */
    public static boolean hidden(Player p) {
        // Either condition alone hides the tag.
        return CommandToggles.restrained(p)
            || Curio.first(p, "face").m_41720_() instanceof BandanaItem;
    }

    private static void tag(RenderNameTagEvent e) {
        // DENY suppresses the name tag for any Player entity that meets hidden(), whoever is
        // viewing.
        if (e.getEntity() instanceof Player p && hidden(p)) e.setResult(Event.Result.DENY);
    }
}
