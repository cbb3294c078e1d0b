// Stand-in for Minecraft's AttributeMap: the attribute instances of one living entity.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        // This builds an instance for every attribute up front; vanilla creates them on first use.
        supplier.values().forEach((a, v) -> attributes.put(a, new AttributeInstance(a, v)));
    }

    /** hasAttribute(Attribute) */
    public boolean m_22171_(Attribute attribute) {
        return attributes.containsKey(attribute);
    }

    /** getValue(Attribute) */
    public double m_22181_(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
        return instance.m_22135_();
    }
}
