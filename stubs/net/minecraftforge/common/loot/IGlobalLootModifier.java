// Stand-in for Forge's IGlobalLootModifier: changes the loot of every table it applies to.
package net.minecraftforge.common.loot;

import com.mojang.serialization.Codec;

public interface IGlobalLootModifier {
    Codec<? extends IGlobalLootModifier> codec();
}
