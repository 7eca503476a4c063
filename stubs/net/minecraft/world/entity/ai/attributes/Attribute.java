// Stand-in for Minecraft's Attribute: one kind of attribute and its default value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    final double defaultValue;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    /** sanitizeValue */
    public double m_6740_(double value) { return value; }

    @Override
    public String toString() { return descriptionId; }
}
