// Stand-in for Minecraft's Boat: a boat of a wood type and its passengers; it does not float or move here.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Boat extends Entity {
    private Type variant = Type.OAK;

    public Boat(EntityType<? extends Boat> type, Level level) { super(type, level); }

    /** getVariant */
    public Type m_28554_() { return variant; }

    /** setVariant */
    public void m_28464_(Type type) { variant = type; }

    /** getDamage */
    public float m_38384_() { return 0; }

    /** getHurtTime */
    public int m_38385_() { return 0; }

    /** getHurtDir */
    public int m_38386_() { return 1; }

    /** getDropItem */
    public Item m_38369_() { return Items.f_42453_; }

    /** getMaxPassengers */
    protected int m_213801_() { return 2; }

    /** clampRotation */
    protected void m_38321_(Entity passenger) {}

    /** setPaddleState */
    public void m_38339_(boolean left, boolean right) {}

    @Override
    protected boolean m_7310_(Entity passenger) { return m_20197_().size() < m_213801_(); }

    @Override
    public boolean m_6087_() { return !m_213877_(); }

    /** getControllingPassenger: the first passenger, when it is living */
    @Override
    public net.minecraft.world.entity.LivingEntity m_6688_() { return m_146895_() instanceof net.minecraft.world.entity.LivingEntity l ? l : null; }

    /** interact: a player who isn't sneaking gets in, when there is room. */
    @Override
    public net.minecraft.world.InteractionResult m_6096_(net.minecraft.world.entity.player.Player player, net.minecraft.world.InteractionHand hand) {
        if (player.m_6144_()) return net.minecraft.world.InteractionResult.PASS;
        if (m_9236_().f_46443_) return net.minecraft.world.InteractionResult.SUCCESS;
        return player.m_20329_(this) ? net.minecraft.world.InteractionResult.CONSUME : net.minecraft.world.InteractionResult.PASS;
    }

    public enum Type {
        OAK("oak"), SPRUCE("spruce"), BIRCH("birch"), JUNGLE("jungle"), ACACIA("acacia"), CHERRY("cherry"), DARK_OAK("dark_oak"), MANGROVE("mangrove"), BAMBOO("bamboo");

        private final String name;

        Type(String name) { this.name = name; }

        /** getName */
        public String m_38429_() { return name; }
    }
}
