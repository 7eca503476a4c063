// Stand-in for prototype_pain's medical mixer menu: the mixer a player has open.
package net.adinvas.prototype_pain.blocks.medical_mixer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public class MedicalMixerMenu extends AbstractContainerMenu {
    private final MedicalMixerBlockEntity blockEntity;

    public MedicalMixerMenu(int containerId, MedicalMixerBlockEntity blockEntity) {
        super(null, containerId);
        this.blockEntity = blockEntity;
    }

    @Override
    public boolean m_6875_(Player player) { return true; }

    @Override
    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }
}
