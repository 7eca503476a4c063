// Stand-in for SecurityCraft's ConfigHandler: the server config's two block-breaking switches (defaults: tools can't break, others' blocks can).
package net.geforcemods.securitycraft;

import net.minecraftforge.common.ForgeConfigSpec;

public class ConfigHandler {
    public static final Server SERVER = new Server(new ForgeConfigSpec.Builder());

    public static class Server {
        public final ForgeConfigSpec.BooleanValue vanillaToolBlockBreaking, allowBreakingNonOwnedBlocks;

        Server(ForgeConfigSpec.Builder b) {
            vanillaToolBlockBreaking = b.define("vanillaToolBlockBreaking", false);
            allowBreakingNonOwnedBlocks = b.define("allowBreakingNonOwnedBlocks", true);
        }
    }
}
