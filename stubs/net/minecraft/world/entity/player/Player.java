// Stand-in for Minecraft's Player: inventory, abilities, food, experience, cooldowns, open menu and every message shown to it.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    /** Forge: the key of the data a player keeps through death. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    /** Every message this player was shown, oldest first, for the start to print and tests to read. */
    public final List<Component> messages = new ArrayList<>();
    /** experienceLevel */
    public int f_36078_;
    /** totalExperience */
    public int f_36079_;
    /** experienceProgress */
    public float f_36080_;
    /** inventoryMenu */
    public final InventoryMenu f_36095_;
    /** containerMenu */
    public AbstractContainerMenu f_36096_;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final PlayerEnderChestContainer enderChest = new PlayerEnderChestContainer();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile profile;
    private Pose forcedPose;
    private int containerCounter;

    protected Player(Level level) { this(level, BlockPos.f_121853_, 0, null); }

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(net.minecraft.world.entity.EntityType.f_20532_, level);
        this.profile = profile;
        if (profile != null) m_20084_(profile.getId());
        this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        this.f_36096_ = f_36095_;
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0);
    }

    /** getGameProfile */
    public GameProfile m_36316_() { return profile; }

    @Override
    public Component m_7755_() { return m_36316_() == null ? super.m_7755_() : Component.m_237113_(m_36316_().getName()); }

    /** getDisplayName: the name, as Forge's NameFormat event leaves it. */
    @Override
    public Component m_5446_() {
        net.minecraftforge.event.entity.player.PlayerEvent.NameFormat e = new net.minecraftforge.event.entity.player.PlayerEvent.NameFormat(this, m_7755_());
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(e);
        return e.getDisplayname();
    }

    /** getInventory */
    public Inventory m_150109_() { return inventory; }

    /** getAbilities */
    public Abilities m_150110_() { return abilities; }

    /** getFoodData */
    public FoodData m_36324_() { return foodData; }

    /** getCooldowns */
    public ItemCooldowns m_36335_() { return cooldowns; }

    /** isCreative */
    public boolean m_7500_() { return false; }

    /** isLocalPlayer */
    public boolean m_7578_() { return false; }

    /** isSecondaryUseActive */
    public boolean m_36341_() { return m_6144_(); }

    /** Forge: the dig speed on a block, the held tool's speed as Forge's BreakSpeed event leaves it; -1 when a listener cancels it. */
    public float getDigSpeed(net.minecraft.world.level.block.state.BlockState state, BlockPos pos) {
        var event = new net.minecraftforge.event.entity.player.PlayerEvent.BreakSpeed(this, state, m_21205_().m_41691_(state), pos);
        return net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event) ? -1 : event.getNewSpeed();
    }

    /** Forge: the pose the player is held in, or null. */
    public Pose getForcedPose() { return forcedPose; }

    /** Forge: holds the player in a pose, or frees it with null. */
    public void setForcedPose(Pose pose) { forcedPose = pose; }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            case FEET -> inventory.f_35975_.get(0);
            case LEGS -> inventory.f_35975_.get(1);
            case CHEST -> inventory.f_35975_.get(2);
            case HEAD -> inventory.f_35975_.get(3);
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            case FEET -> inventory.f_35975_.set(0, stack);
            case LEGS -> inventory.f_35975_.set(1, stack);
            case CHEST -> inventory.f_35975_.set(2, stack);
            case HEAD -> inventory.f_35975_.set(3, stack);
        }
    }

    /** getEnderChestInventory */
    public PlayerEnderChestContainer m_36327_() { return enderChest; }

    /** respawn */
    public void m_7583_() {}

    /** Forge: the name shown above the player is worked out again; nothing is shown here. */
    public void refreshDisplayName() {}

    /** addItem */
    public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); }

    /** drop */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) { return m_7197_(stack, false, includeThrower); }

    /** drop */
    public ItemEntity m_7197_(ItemStack stack, boolean dropAround, boolean includeThrower) {
        if (stack.m_41619_()) return null;
        ItemEntity e = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        e.m_32010_(40);
        m_9236_().m_7967_(e);
        return e;
    }

    /** causeFoodExhaustion */
    public void m_36399_(float amount) {
        if (!abilities.f_35934_) foodData.m_38703_(amount);
    }

    /** giveExperiencePoints */
    public void m_6756_(int points) {
        f_36079_ = Math.max(0, f_36079_ + points);
        f_36080_ += (float) points / m_36323_();
        while (f_36080_ < 0) {
            float lost = f_36080_ * m_36323_();
            if (f_36078_ > 0) {
                m_6749_(-1);
                f_36080_ = 1.0F + lost / m_36323_();
            } else {
                m_6749_(-1);
                f_36080_ = 0;
            }
        }
        while (f_36080_ >= 1.0F) {
            f_36080_ = (f_36080_ - 1.0F) * m_36323_();
            m_6749_(1);
            f_36080_ /= m_36323_();
        }
    }

    /** giveExperienceLevels */
    public void m_6749_(int levels) {
        f_36078_ += levels;
        if (f_36078_ < 0) {
            f_36078_ = 0;
            f_36080_ = 0;
            f_36079_ = 0;
        }
    }

    /** getXpNeededForNextLevel */
    public int m_36323_() { return f_36078_ >= 30 ? 112 + (f_36078_ - 30) * 9 : f_36078_ >= 15 ? 37 + (f_36078_ - 15) * 5 : 7 + f_36078_ * 2; }

    /** awardStat: no statistics are kept here. */
    public void m_36246_(Stat<?> stat) {}

    /** openMenu */
    public OptionalInt m_5893_(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.m_7208_(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        f_36096_ = menu;
        return OptionalInt.of(containerCounter);
    }

    /** interactOn: Forge's EntityInteract event may take it; then the entity's own interact, then the held item's use on a living one. */
    public net.minecraft.world.InteractionResult m_36157_(net.minecraft.world.entity.Entity entity, net.minecraft.world.InteractionHand hand) {
        var event = new net.minecraftforge.event.entity.player.PlayerInteractEvent.EntityInteract(this, hand, entity);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        net.minecraft.world.InteractionResult r = entity.m_6096_(this, hand);
        if (r.m_19077_()) return r;
        ItemStack held = m_21120_(hand);
        return entity instanceof LivingEntity living && !held.m_41619_() ? held.m_41720_().m_6880_(held, this, living, hand) : r;
    }

    /** sendSystemMessage */
    public void m_213846_(Component message) { messages.add(message); }

    /** displayClientMessage */
    public void m_5661_(Component message, boolean actionBar) { messages.add(message); }

    /** playNotifySound: nothing is heard here. */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    @Override
    public void m_8119_() {
        super.m_8119_();
        cooldowns.m_41518_();
        // Inventory.tick: each carried stack's inventoryTick, the selected one told so
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack s = inventory.m_8020_(i);
            if (!s.m_41619_()) s.m_41720_().m_6883_(s, m_9236_(), this, i, i == inventory.f_35977_);
        }
    }

    public enum BedSleepingProblem { NOT_POSSIBLE_HERE, NOT_POSSIBLE_NOW, TOO_FAR_AWAY, OBSTRUCTED, OTHER_PROBLEM, NOT_SAFE }
}
