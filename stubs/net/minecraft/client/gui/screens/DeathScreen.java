// Stand-in for Minecraft's DeathScreen: the death screen and its respawn button; draws nothing.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    public DeathScreen(Component causeOfDeath, boolean hardcore) { super(Component.m_237115_("deathScreen.title")); }

    /** init: the respawn button, which asks for the respawn */
    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(Component.m_237115_("deathScreen.respawn"), b -> f_96541_.f_91074_.m_7583_())
                .m_252987_(f_96543_ / 2 - 100, f_96544_ / 4 + 72, 200, 20).m_253136_());
    }
}
