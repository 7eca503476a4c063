// Stand-in for Minecraft's LootParams: the parameters of a loot roll; no loot is rolled here.
package net.minecraft.world.level.storage.loot;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootParams {
    public static class Builder {
        private final ServerLevel level;
        private final Map<LootContextParam<?>, Object> params = new HashMap<>();

        public Builder(ServerLevel level) { this.level = level; }

        /** The host's part: a parameter of the roll (none when null). */
        public <T> Builder with(LootContextParam<T> param, T value) {
            if (value != null) params.put(param, value);
            return this;
        }

        /** getLevel */
        public ServerLevel m_287258_() { return level; }

        /** getOptionalParameter */
        @SuppressWarnings("unchecked")
        public <T> T m_287159_(LootContextParam<T> param) { return (T) params.get(param); }
    }
}
