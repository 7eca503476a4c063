/*
 * Keeps one rack's state: how much flesh hangs on it, how far drying has got, and whether leather
 * is waiting. use() handles clicks: it adds flesh up to NEEDED, hands out finished leather, or
 * gives back all the flesh to a sneaking player. serverTick advances progress only while the rack
 * is full. Changes players should see go through changed(), which marks the entity for saving and
 * sends a block update. The update tag is the full save data, so clients receive all three fields.
 * status() builds the action-bar message, and drops() says what a broken rack yields.
 */
package dev.velvito;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * State for one drying rack (see {@link DryingRackBlock}): up to
 * {@link #NEEDED} rotten flesh, dries into a leather over {@link #DRY_TICKS}
 * ticks of drying (rain pauses it, progress is kept). All mutation happens
 * server-side; the contents are synced to clients.
 */
public class DryingRackBlockEntity extends BlockEntity {

    public static final int NEEDED = 20;
    public static final int DRY_TICKS = 6000; // 5 minutes

    /**
     * Held between 0 and NEEDED by use().
     */
    private int flesh;
    /**
     * Ticks of drying done. It only grows while flesh equals NEEDED and is reset whenever leather
     * appears or the flesh is taken back.
     */
    private int progress;
    /**
     * True once drying finishes. At that point flesh and progress are already 0, so the rack holds
     * either leather or flesh, never both.
     */
    private boolean leather;

    public DryingRackBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.DRYING_RACK_BE.get(), pos, state);
    }

    public int flesh() {
        return flesh;
    }

    public boolean hasLeather() {
        return leather;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, DryingRackBlockEntity be) {
        // Runs on one tick in 20 of level time, which is why each pass adds 20. It stops early
        // when leather is waiting or the rack is not yet full.
        if (be.leather || be.flesh < NEEDED || level.m_46467_() % 20 != 0) {
            return;
        }
        // Rain is checked both at the rack and at the block above it. The pause keeps progress
        // rather than resetting it.
        if (level.m_46758_(pos.m_7494_()) || level.m_46758_(pos)) {
            return; // paused while it rains on the rack
        }
        // 6000 / 20 = 300 counted passes, which is 300 seconds of dry weather.
        be.progress += 20;
        if (be.progress >= DRY_TICKS) {
            be.flesh = 0;
            be.progress = 0;
            be.leather = true;
            level.m_5594_(null, pos, SoundEvents.f_11678_, SoundSource.BLOCKS, 0.8f, 1.0f);
            be.changed();
        } else if (be.progress % 1200 == 0) {
            be.m_6596_(); // just marks dirty, no client update
        }
    }

    public void use(Player player, ItemStack held) {
        if (held.m_150930_(Items.f_42583_)) {
            if (leather) {
                status(player);
                return;
            }
            // Example: with 15 on the rack and a stack of 64, added is min(5, 64) = 5. With a full
            // rack, added is 0 and the player just sees the status.
            int added = Math.min(NEEDED - flesh, held.m_41613_());
            if (added <= 0) {
                status(player);
                return;
            }
            flesh += added;
            // Creative players keep their stack.
            if (!player.m_150110_().f_35937_) {
                held.m_41774_(added);
            }
            if (f_58857_ != null) {
                f_58857_.m_5594_(null, f_58858_, SoundEvents.f_12392_, SoundSource.BLOCKS, 0.6f, 0.8f);
            }
            changed();
            status(player);
            return;
        }
        if (!held.m_41619_()) {
            return; // other items: ignore the click
        }
        // An empty hand takes the leather first. Because flesh and progress were already cleared,
        // this leaves the rack empty.
        if (leather) {
            leather = false;
            ItemStack out = new ItemStack(Items.f_42454_);
            // If the inventory can't take the leather, it is dropped at the player instead.
            if (!player.m_150109_().m_36054_(out)) {
                player.m_36176_(out, false);
            }
            if (f_58857_ != null) {
                f_58857_.m_5594_(null, f_58858_, SoundEvents.f_12019_, SoundSource.BLOCKS, 0.6f, 1.0f);
            }
            changed();
        } else if (player.m_6144_() && flesh > 0) {
            ItemStack back = new ItemStack(Items.f_42583_, flesh);
            flesh = 0;
            progress = 0;
            if (!player.m_150109_().m_36054_(back)) {
                player.m_36176_(back, false);
            }
            changed();
        } else {
            status(player);
        }
    }

    public void status(Player player) {
        Component msg;
        if (leather) {
            msg = Component.m_237113_("Leather's ready: right-click to take it").m_130940_(ChatFormatting.GOLD);
        } else if (flesh < NEEDED) {
            msg = Component.m_237113_("Rotten flesh: " + flesh + " / " + NEEDED
                    + " (20 dry into 1 leather)").m_130940_(ChatFormatting.YELLOW);
        } else {
            // Seconds left. For example, progress 4800 gives (6000 - 4800) / 20 = 60, shown as
            // 1:00. The max keeps the value from going negative if progress ever passes DRY_TICKS.
            int left = Math.max(0, DRY_TICKS - progress) / 20;
            // Uses the same two-block rain test as serverTick, so the red warning appears exactly
            // when drying is paused.
            boolean raining = f_58857_ != null && (f_58857_.m_46758_(f_58858_.m_7494_()) || f_58857_.m_46758_(f_58858_));
            msg = Component.m_237113_(String.format("Drying: %d:%02d left%s", left / 60, left % 60,
                    raining ? " (it's getting rained on, put it under cover)" : ""))
                    .m_130940_(raining ? ChatFormatting.RED : ChatFormatting.GOLD);
        }
        // The true flag sends the message to the action bar rather than the chat.
        player.m_5661_(msg, true);
    }

    public ItemStack drops() {
        if (leather) {
            return new ItemStack(Items.f_42454_);
        }
        // Returns an empty stack when nothing hangs on the rack, which the block's removal check
        // treats as nothing to drop.
        return flesh > 0 ? new ItemStack(Items.f_42583_, flesh) : ItemStack.f_41583_;
    }

    private void changed() {
        m_6596_();
        if (f_58857_ != null) {
            // The state is passed as both old and new, so nothing about the block changes. Flag 3
            // is there to push the entity's data to clients and notify neighbours.
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128405_("Flesh", flesh);
        tag.m_128405_("Progress", progress);
        tag.m_128379_("Leather", leather);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Tags missing these keys read back as 0 and false, which is an empty rack.
        flesh = tag.m_128451_("Flesh");
        progress = tag.m_128451_("Progress");
        leather = tag.m_128471_("Leather");
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        // The update tag is filled from the save method, so clients learn flesh, progress and
        // leather exactly as saved.
        m_183515_(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
