// Stand-in for Minecraft's AttributeSupplier: the attributes an entity type has, with their base values.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> instances;

    public AttributeSupplier(Map<Attribute, Double> instances) {
        this.instances = Map.copyOf(instances);
    }

    /** the attributes with their base values */
    public Map<Attribute, Double> values() {
        return instances;
    }

    public static class Builder {
        private final Map<Attribute, Double> builder = new LinkedHashMap<>();

        public Builder() {
        }

        public Builder(AttributeSupplier supplier) {
            builder.putAll(supplier.instances);
        }

        /** add(Attribute) */
        public Builder m_22266_(Attribute attribute) {
            builder.put(attribute, attribute.m_22082_());
            return this;
        }

        /** add(Attribute, double) */
        public Builder m_22268_(Attribute attribute, double value) {
            builder.put(attribute, value);
            return this;
        }

        /** build() */
        public AttributeSupplier m_22265_() {
            return new AttributeSupplier(builder);
        }
    }
}
