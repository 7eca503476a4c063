// Stand-in for Minecraft's I18n: translation, which answers the key here.
package net.minecraft.client.resources.language;

public class I18n {
    /** get */
    public static String m_118938_(String key, Object... args) { return key; }
}
