// Stand-in for Minecraft's ClickEvent: what clicking a piece of chat does.
package net.minecraft.network.chat;

public record ClickEvent(ClickEvent.Action f_130616_, String f_130617_) {
    /** getAction */
    public Action m_130622_() { return f_130616_; }

    /** getValue */
    public String m_130623_() { return f_130617_; }

    public enum Action { OPEN_URL, OPEN_FILE, RUN_COMMAND, SUGGEST_COMMAND, CHANGE_PAGE, COPY_TO_CLIPBOARD }
}
