// Stand-in for Minecraft's EnumProperty: a property over an enum's values, named by their serialized names.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T>> extends Property<T> {
    protected EnumProperty(String name, Class<T> type, Collection<T> values) { super(name, type, List.copyOf(values)); }

    /** create */
    public static <T extends Enum<T>> EnumProperty<T> m_61587_(String name, Class<T> type) {
        return new EnumProperty<>(name, type, List.of(type.getEnumConstants()));
    }

    @Override
    public String m_6940_(T value) {
        return value instanceof StringRepresentable s ? s.m_7912_() : value.name().toLowerCase(Locale.ROOT);
    }
}
