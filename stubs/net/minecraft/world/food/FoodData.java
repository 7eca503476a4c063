// Stand-in for Minecraft's FoodData: a player's food, saturation and exhaustion.
package net.minecraft.world.food;

/**
 * Unlike Minecraft's, there is no tick, so exhaustion never drains saturation or food, and hunger
 * never heals or starves.
 */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    /** eat */
    public void m_38707_(int food, float saturationModifier) {
        foodLevel = Math.min(food + foodLevel, 20);
        saturationLevel = Math.min(saturationLevel + food * saturationModifier * 2.0F, foodLevel);
    }

    /** getFoodLevel */
    public int m_38702_() { return foodLevel; }

    /** setFoodLevel */
    public void m_38705_(int level) { foodLevel = level; }

    /** getSaturationLevel */
    public float m_38722_() { return saturationLevel; }

    /** setSaturation */
    public void m_38717_(float level) { saturationLevel = level; }

    /** addExhaustion */
    public void m_38703_(float amount) { exhaustionLevel = Math.min(exhaustionLevel + amount, 40.0F); }

    /** getExhaustionLevel */
    public float m_150380_() { return exhaustionLevel; }

    /** setExhaustion */
    public void m_150378_(float level) { exhaustionLevel = level; }
}
