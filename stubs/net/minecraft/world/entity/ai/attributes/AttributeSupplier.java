// Stand-in for Minecraft's AttributeSupplier: the base attribute values of an entity type.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> bases;

    AttributeSupplier(Map<Attribute, Double> bases) { this.bases = Map.copyOf(bases); }

    /** A new instance of the attribute, with this type's base value or the attribute's default. */
    public AttributeInstance instance(Attribute attribute) { return new AttributeInstance(attribute, bases.getOrDefault(attribute, attribute.defaultValue)); }

    public static class Builder {
        private final Map<Attribute, Double> bases = new HashMap<>();

        /** add */
        public Builder m_22268_(Attribute attribute, double value) {
            bases.put(attribute, value);
            return this;
        }

        /** build */
        public AttributeSupplier m_22265_() { return new AttributeSupplier(bases); }
    }
}
