// Stand-in for Minecraft's KeyMapping: a key binding, whether it is held and its pending clicks.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.IKeyConflictContext;

/**
 * The Forge constructors ignore their conflict context, and a new mapping joins no global list or
 * key map, unlike Minecraft's, whose constructor registers it by name.
 */
public class KeyMapping {
    private final String name;
    private final String category;
    private final InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int key, String category) { this(name, InputConstants.Type.KEYSYM, key, category); }

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.key = new InputConstants.Key(type, key);
        this.category = category;
    }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int key, String category) { this(name, type, key, category); }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Key key, String category) {
        this.name = name;
        this.key = key;
        this.category = category;
    }

    /** The key is pressed: it is held and counts one click. */
    public void click() {
        down = true;
        clickCount++;
    }

    /** consumeClick */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** isDown */
    public boolean m_90857_() { return down; }

    /** setDown */
    public void m_7249_(boolean down) { this.down = down; }

    /** matches */
    public boolean m_90832_(int keysym, int scancode) {
        return key.m_84868_() == InputConstants.Type.KEYSYM ? key.m_84873_() == keysym && keysym != -1 : key.m_84873_() == scancode;
    }

    /** getName */
    public String m_90860_() { return name; }

    /** getCategory */
    public String m_90858_() { return category; }

    /** getTranslatedKeyMessage */
    public Component m_90863_() { return Component.m_237115_("key.keyboard." + key.m_84873_()); }

    public InputConstants.Key getKey() { return key; }
}
