// Stand-in for Minecraft's Attribute: a numeric property of living entities with a default value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final double defaultValue;
    private final String descriptionId;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    /** getDefaultValue() */
    public double m_22082_() {
        return defaultValue;
    }

    /** sanitizeValue(double) */
    public double m_6740_(double value) {
        return value;
    }

    /** getDescriptionId() */
    public String m_22087_() {
        return descriptionId;
    }
}
