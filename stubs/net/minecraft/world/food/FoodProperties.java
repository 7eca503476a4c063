// Stand-in for Minecraft's FoodProperties: what a food gives.
package net.minecraft.world.food;

public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    private final boolean meat, fastFood;

    FoodProperties(int nutrition, float saturationModifier, boolean meat, boolean fastFood) {
        this.nutrition = nutrition;
        this.saturationModifier = saturationModifier;
        this.meat = meat;
        this.fastFood = fastFood;
    }

    /** getNutrition */
    public int m_38744_() { return nutrition; }

    /** getSaturationModifier */
    public float m_38745_() { return saturationModifier; }

    /** isMeat */
    public boolean m_38746_() { return meat; }

    /** isFastFood */
    public boolean m_38748_() { return fastFood; }

    /**
     * alwaysEat sets nothing in this stub; in Minecraft it lets the food be eaten at full hunger.
     */
    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean meat, fastFood;

        /** nutrition */
        public Builder m_38760_(int n) {
            nutrition = n;
            return this;
        }

        /** saturationMod */
        public Builder m_38758_(float s) {
            saturationModifier = s;
            return this;
        }

        /** meat */
        public Builder m_38757_() {
            meat = true;
            return this;
        }

        /** alwaysEat */
        public Builder m_38765_() { return this; }

        /** fast */
        public Builder m_38766_() {
            fastFood = true;
            return this;
        }

        /** build */
        public FoodProperties m_38767_() { return new FoodProperties(nutrition, saturationModifier, meat, fastFood); }
    }
}
