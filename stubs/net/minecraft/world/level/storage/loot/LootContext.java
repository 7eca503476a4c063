// Stand-in for Minecraft's LootContext: a loot roll's parameters and random.
package net.minecraft.world.level.storage.loot;

import java.util.Map;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootContext {
    private final Map<LootContextParam<?>, Object> params;
    private final RandomSource random;

    /**
     * Minecraft builds LootContext through LootContext.Builder from LootParams, not from a plain
     * map.
     */
    public LootContext(Map<LootContextParam<?>, Object> params, RandomSource random) {
        this.params = params;
        this.random = random;
    }

    /** getParamOrNull */
    @SuppressWarnings("unchecked")
    public <T> T m_78953_(LootContextParam<T> param) { return (T) params.get(param); }

    /** getRandom */
    public RandomSource m_230907_() { return random; }
}
