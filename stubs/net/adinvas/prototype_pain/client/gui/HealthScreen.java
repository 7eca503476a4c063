// Stand-in for prototype_pain's HealthScreen: the body screen of one player, whose own widgets are left out.
package net.adinvas.prototype_pain.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class HealthScreen extends Screen {
    private final Player target;

    public HealthScreen(Player target) {
        super(Component.m_237113_("Health"));
        this.target = target;
    }
}
