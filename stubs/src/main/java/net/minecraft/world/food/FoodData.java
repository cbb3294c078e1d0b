// Stand-in for Minecraft's FoodData: a player's hunger, saturation and exhaustion.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    /** getFoodLevel() */
    public int m_38702_() {
        return foodLevel;
    }

    /** setFoodLevel(int) */
    public void m_38705_(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    /** addExhaustion(float): every 4 points of exhaustion take one point of saturation, then of food */
    public void m_38703_(float exhaustion) {
        exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F);
        while (exhaustionLevel >= 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0) saturationLevel = Math.max(saturationLevel - 1.0F, 0);
            else foodLevel = Math.max(foodLevel - 1, 0);
        }
    }

    /** eat(int, float) */
    public void m_38707_(int nutrition, float saturationModifier) {
        foodLevel = Math.min(nutrition + foodLevel, 20);
        saturationLevel = Math.min(saturationLevel + nutrition * saturationModifier * 2.0F, foodLevel);
    }

    /** setSaturation(float) */
    public void m_38717_(float saturationLevel) {
        this.saturationLevel = saturationLevel;
    }

    /** getSaturationLevel() */
    public float m_38722_() {
        return saturationLevel;
    }
}
