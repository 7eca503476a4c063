// Stand-in for Forge's ItemFishedEvent: a player reels in a catch.
package net.minecraftforge.event.entity.player;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ItemFishedEvent extends PlayerEvent {
    private final List<ItemStack> stacks;
    private final FishingHook hook;
    /**
     * No getter here; Forge's getRodDamage reads what damageRodBy last set.
     */
    private int rodDamage;

    public ItemFishedEvent(Player player, List<ItemStack> stacks, int rodDamage, FishingHook hook) {
        super(player);
        this.stacks = stacks;
        this.rodDamage = rodDamage;
        this.hook = hook;
    }

    public void damageRodBy(int rodDamage) { this.rodDamage = rodDamage; }

    public List<ItemStack> getDrops() { return stacks; }

    public FishingHook getHookEntity() { return hook; }
}
