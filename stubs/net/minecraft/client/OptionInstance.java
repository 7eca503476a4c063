// Stand-in for Minecraft's OptionInstance: an option's value.
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) { this.value = value; }

    /** get */
    public T m_231551_() { return value; }

    /** set: callers hand it values of any type */
    @SuppressWarnings("unchecked")
    public void m_231514_(Object value) { this.value = (T) value; }
}
