/*
 * Runs the item slots and burn state of slot-based devices, which are generators and charging
 * stations. A generator, each server tick, takes one fuel item from slot 0 when its burn counter
 * is empty, counts that down, and reports active state and production. A powered charging station,
 * on each slow tick, adds charge to every chargeable item in its slots. Sneak-use toggles the "on"
 * setting of a generator, and a plain use opens the SlotDeviceMenu, which reads the six
 * ContainerData values. Slots and burn counters are saved to NBT, and the slots drop their items
 * when the block is removed.
 */
package com.lk.electrical68.device;

import com.lk.electrical68.E68Config;
import com.lk.electrical68.item.Chargeables;
import com.lk.electrical68.menu.SlotDeviceMenu;
import com.lk.electrical68.registry.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.ForgeHooks;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SlotDeviceBlockEntity extends DeviceBlockEntity implements MenuProvider {
    private final ItemStackHandler items;
    private final LazyOptional<IItemHandler> itemCap;

    // Burn counters (ticks) for generators. cfg["on"] = toggled by the player.
    private int burnLeft;
    /**
     * The total length of the current fuel in ticks. It is kept only to show progress against
     * burnLeft.
     */
    private int burnTotal;

    // Synced to the menu: powered, burn left/total (seconds), production, on switch, cost.
    public final ContainerData data = new ContainerData() {
        @Override
        public int m_6413_(int i) {
            // Burn values are sent in seconds (ticks / 20). The total is never below 1, even
            // before any fuel has burned.
            return switch (i) {
                case 0 -> powered ? 1 : 0;
                case 1 -> burnLeft / 20;
                case 2 -> Math.max(1, burnTotal / 20);
                case 3 -> production;
                case 4 -> cfgBool("on", true) ? 1 : 0;
                case 5 -> cost();
                default -> 0;
            };
        }

        @Override
        public void m_8050_(int i, int v) {}

        @Override
        public int m_6499_() {
            // Index count: get answers 0 to 5, and any other index gives 0.
            return 6;
        }
    };

    public SlotDeviceBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.SLOT_BE.get(), pos, state);
        // The slot count comes from the block state at construction. Every change to the contents
        // marks the entity dirty, so it is saved.
        this.items = new ItemStackHandler(slotCount(state)) {
            @Override
            protected void onContentsChanged(int slot) {
                m_6596_();
            }

            @Override
            public boolean isItemValid(int slot, @NotNull ItemStack stack) {
                return isValid(stack);
            }

            @Override
            public int getSlotLimit(int slot) {
                // generators stack their fuel; other devices hold a single item
                return type().isGenerator() ? 64 : 1;
            }
        };
        this.itemCap = LazyOptional.of(() -> items);
    }

    public static int slotCount(BlockState state) {
        // Blocks without a device type get a single slot.
        if (!(state.m_60734_() instanceof HasDeviceType holder)) return 1;
        return switch (holder.deviceType()) {
            case CHARGING_STATION -> 4;
            default -> 1;
        };
    }

    public ItemStackHandler items() {
        return items;
    }

    public boolean isValid(ItemStack stack) {
        // Generator tiers accept anything with a smelting burn time. The waste generator accepts
        // only rot. The heavy station accepts only the raid drill, which every other type rejects
        // even if it can be charged.
        return switch (type()) {
            case SMALL_GENERATOR, MEDIUM_GENERATOR, LARGE_GENERATOR, MASSIVE_GENERATOR,
                    INDUSTRIAL_GENERATOR -> ForgeHooks.getBurnTime(stack, RecipeType.f_44108_) > 0;
            case WASTE_GENERATOR -> isRot(stack);
            case HEAVY_CHARGING_STATION -> stack.m_150930_(ModRegistry.RAID_DRILL.get());
            default -> Chargeables.isChargeable(stack)
                    && !stack.m_150930_(ModRegistry.RAID_DRILL.get());
        };
    }

    // Matched by registry id (velvito:rot).
    private static boolean isRot(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        // An item with no registry key is never rot.
        return id != null && id.m_135827_().equals("velvito") && id.m_135815_().equals("rot");
    }

    @Override
    public void serverTick() {
        super.serverTick();
        // Generators are ticked only on a ServerLevel.
        if (!(f_58857_ instanceof ServerLevel sl)) return;
        if (type().isGenerator()) {
            tickGenerator(sl);
        }
    }

    private void tickGenerator(ServerLevel sl) {
        // Running needs both the player's "on" setting and switchedOn(). New fuel is taken only
        // when the counter has run out.
        boolean on = cfgBool("on", true) && switchedOn();
        if (on && burnLeft <= 0) {
            ItemStack fuel = items.getStackInSlot(0);
            // The waste generator only accepts rot, counted as one coal's worth.
            int burnTime = type() == DeviceType.WASTE_GENERATOR
                    ? (isRot(fuel) ? 1600 : 0)
                    : ForgeHooks.getBurnTime(fuel, RecipeType.f_44108_);
            // Example for a small generator at its default of 8 minutes: coal (1600) gives
            // 1600/1600*8*1200 = 9600 ticks, and a fuel worth 2400 gives 14400. The waste
            // generator always gets WASTE_SECONDS*20, which is 600 ticks at the default of 30. The
            // floor of 1 keeps tiny burn times from giving zero.
            if (burnTime > 0) {
                // waste burns for the configured seconds; other tiers stretch one coal
                // over the configured minutes
                burnTotal = burnLeft = type() == DeviceType.WASTE_GENERATOR
                        ? E68Config.safe(E68Config.WASTE_SECONDS, 30) * 20
                        : (int) Math.max(1, burnTime / 1600.0 * minutesPerCoal() * 1200);
                // leave the fuel's remainder item behind, if any
                if (fuel.hasCraftingRemainingItem()) {
                    // The whole slot becomes the remainder item.
                    items.setStackInSlot(0, fuel.getCraftingRemainingItem());
                } else {
                    items.extractItem(0, 1, false);
                }
            }
        }
        // A tick counts as running if it starts with burn left, so the last tick still produces.
        // Active state and production are set on every tick, including when the generator is off.
        boolean running = on && burnLeft > 0;
        if (running) burnLeft--;
        setActive(running);
        setProduction(running ? generatorOutput() : 0);
    }

    /** Surplus this generator feeds the grid while running, in power. */
    public int generatorOutput() {
        // Device types that are not generators fall back to the small generator's output.
        return switch (type()) {
            case SMALL_GENERATOR -> E68Config.safe(E68Config.GEN_SMALL_OUT, 16);
            case MEDIUM_GENERATOR -> E68Config.safe(E68Config.GEN_MEDIUM_OUT, 40);
            case LARGE_GENERATOR -> E68Config.safe(E68Config.GEN_LARGE_OUT, 65);
            case MASSIVE_GENERATOR -> E68Config.safe(E68Config.GEN_MASSIVE_OUT, 150);
            case INDUSTRIAL_GENERATOR -> E68Config.safe(E68Config.GEN_INDUSTRIAL_OUT, 320);
            case WASTE_GENERATOR -> E68Config.safe(E68Config.WASTE_OUTPUT, 7);
            default -> E68Config.safe(E68Config.GEN_SMALL_OUT, 16);
        };
    }

    /** Minutes of runtime per coal equivalent, per tier. */
    public double minutesPerCoal() {
        // The waste tier converts seconds to minutes, so 30 seconds gives 0.5. tickGenerator does
        // not read this value for waste.
        return switch (type()) {
            case MEDIUM_GENERATOR -> E68Config.safe(E68Config.GEN_MEDIUM_MINUTES, 6.0);
            case LARGE_GENERATOR -> E68Config.safe(E68Config.GEN_LARGE_MINUTES, 4.0);
            case MASSIVE_GENERATOR -> E68Config.safe(E68Config.GEN_MASSIVE_MINUTES, 2.5);
            case INDUSTRIAL_GENERATOR -> E68Config.safe(E68Config.GEN_INDUSTRIAL_MINUTES, 1.5);
            case WASTE_GENERATOR -> E68Config.safe(E68Config.WASTE_SECONDS, 30) / 60.0;
            default -> E68Config.safe(E68Config.GEN_SMALL_MINUTES, 8.0);
        };
    }

    @Override
    protected void slowTick(ServerLevel sl, DeviceType type) {
        super.slowTick(sl, type);
        // When unpowered, this method changes no charge and no active state.
        if (!powered) return;

        if (type == DeviceType.CHARGING_STATION || type == DeviceType.HEAVY_CHARGING_STATION) {
            // For example, at the default rate of 5 an item at 97 goes to 100. The cap stops it
            // there.
            float rate = type == DeviceType.HEAVY_CHARGING_STATION
                    ? (float) E68Config.safe(E68Config.HEAVY_CHARGE_PER_SECOND, 2)
                    : (float) E68Config.safe(E68Config.CHARGE_PER_SECOND, 5);
            boolean any = false;
            // The station is active only if some item gained charge on this pass. Items that are
            // already full do not count.
            for (int i = 0; i < items.getSlots(); i++) {
                ItemStack s = items.getStackInSlot(i);
                if (!s.m_41619_() && Chargeables.isChargeable(s)) {
                    float cur = Chargeables.getCharge(s);
                    if (cur < 100.0F) {
                        Chargeables.setCharge(s, Math.min(100.0F, cur + rate));
                        any = true;
                        m_6596_();
                    }
                }
            }
            setActive(any);
        }
    }

    @Override
    public InteractionResult onUse(Player player, InteractionHand hand, BlockHitResult hit) {
        // Sneak-use on a generator flips "on" and reports the new state on the action bar, with no
        // menu.
        if (type().isGenerator() && player.m_6144_()) {
            cfg.m_128379_("on", !cfgBool("on", true));
            player.m_5661_(Component.m_237115_(cfgBool("on", true)
                    ? "msg.electrical68.generator_on" : "msg.electrical68.generator_off"), true);
            m_6596_();
            return InteractionResult.SUCCESS;
        }
        if (player instanceof ServerPlayer sp) {
            // The position is written to the open-screen buffer for the menu the client builds.
            NetworkHooks.openScreen(sp, this, buf -> buf.m_130064_(f_58858_));
        }
        return InteractionResult.SUCCESS;
    }

    public void toggleGenerator() {
        // Makes the same flip as sneak-use, without the message.
        cfg.m_128379_("on", !cfgBool("on", true));
        m_6596_();
    }

    // --- MenuProvider ---
    @Override
    public Component m_5446_() {
        return displayComponent();
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) {
        // The menu is built around this block entity.
        return new SlotDeviceMenu(id, inv, this);
    }

    @Override
    public void onRemoved() {
        super.onRemoved();
        // Each non-empty stack drops as a copy, and then its slot is emptied, so a second call
        // drops nothing.
        if (f_58857_ != null) {
            for (int i = 0; i < items.getSlots(); i++) {
                ItemStack s = items.getStackInSlot(i);
                if (!s.m_41619_()) Block.m_49840_(f_58857_, f_58858_, s.m_41777_());
                items.setStackInSlot(i, ItemStack.f_41583_);
            }
        }
    }

    // --- Capabilities ---
    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // The same item handler is offered on every side, because side is ignored.
        if (cap == ForgeCapabilities.ITEM_HANDLER) return itemCap.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // The item capability is invalidated together with the parent's capabilities.
        itemCap.invalidate();
    }

    // --- NBT ---
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // These keys must match the ones read in the load method below.
        tag.m_128365_("Items", items.serializeNBT());
        tag.m_128405_("BurnLeft", burnLeft);
        tag.m_128405_("BurnTotal", burnTotal);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Slots are replaced only when "Items" is present. Missing burn keys read as 0, which
        // leaves the generator idle until it takes new fuel.
        if (tag.m_128441_("Items")) items.deserializeNBT(tag.m_128469_("Items"));
        burnLeft = tag.m_128451_("BurnLeft");
        burnTotal = tag.m_128451_("BurnTotal");
    }

}
