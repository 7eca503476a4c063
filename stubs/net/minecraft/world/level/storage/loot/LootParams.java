// Stand-in for Minecraft's LootParams: the parameters of a loot roll; no loot is rolled here.
package net.minecraft.world.level.storage.loot;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.storage.loot.parameters.LootContextParam;

public class LootParams {
    public static class Builder {
        private final ServerLevel level;

        public Builder(ServerLevel level) { this.level = level; }

        /** getLevel */
        public ServerLevel m_287258_() { return level; }

        /** getOptionalParameter: none are given here. */
        public <T> T m_287159_(LootContextParam<T> param) { return null; }
    }
}
