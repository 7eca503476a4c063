// Stand-in for Minecraft's ServerPlayerGameMode: a player's game mode, and using items, entities and blocks and breaking blocks as a player does.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    /** getGameModeForPlayer */
    public GameType m_9290_() { return gameType; }

    /** Sets the game mode; false when it already was. */
    public boolean changeGameModeForPlayer(GameType type) {
        if (type == gameType) return false;
        gameType = type;
        return true;
    }

    /** destroyBlock: a block whose destroy speed is below 0 stands (but in creative); else Forge's BreakEvent, then the held tool mines it (in survival) and the block is removed. */
    public boolean m_9280_(BlockPos pos) {
        Level level = player.m_9236_();
        BlockState state = level.m_8055_(pos);
        if (gameType != GameType.CREATIVE && state.m_60800_(level, pos) < 0) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) return false;
        ItemStack tool = player.m_21205_();
        if (gameType != GameType.CREATIVE && !tool.m_41619_()) tool.m_41720_().m_6813_(tool, level, state, pos, player);
        state.m_60734_().m_5707_(level, pos, state, player);
        return level.m_7471_(pos, false);
    }

    /** The player uses the item on a block: Forge's RightClickBlock, the item's onItemUseFirst, the block's use, then the item's useOn. */
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        if (gameType == GameType.SPECTATOR) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, hit.m_82425_(), hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        UseOnContext context = new UseOnContext(level, player, hand, stack, hit) {};
        if (event.getUseItem() != Event.Result.DENY) {
            InteractionResult first = stack.m_41720_().onItemUseFirst(stack, context);
            if (first != InteractionResult.PASS) return first;
        }
        boolean bypass = player.m_6144_() && !(player.m_21205_().m_41619_() && player.m_21206_().m_41619_());
        if (event.getUseBlock() == Event.Result.ALLOW || event.getUseBlock() != Event.Result.DENY && !bypass) {
            InteractionResult used = level.m_8055_(hit.m_82425_()).m_60664_(level, player, hand, hit);
            if (used.m_19077_()) return used;
        }
        if (event.getUseItem() == Event.Result.ALLOW || !stack.m_41619_() && event.getUseItem() != Event.Result.DENY) return stack.m_41661_(context);
        return InteractionResult.PASS;
    }

    /** The player right-clicks an entity: Forge's EntityInteract, the entity's interact, then (if that passed) the held item's interactLivingEntity. */
    public InteractionResult interactOn(net.minecraft.world.entity.Entity target, InteractionHand hand) {
        if (gameType == GameType.SPECTATOR) return InteractionResult.PASS;
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, hand, target))) return InteractionResult.PASS;
        InteractionResult used = target.m_6096_(player, hand);
        ItemStack stack = player.m_21120_(hand);
        if (used.m_19077_() || !(target instanceof net.minecraft.world.entity.LivingEntity living) || stack.m_41619_()) return used;
        return stack.m_41720_().m_6880_(stack, player, living, hand);
    }

    /** The player hits an entity: Forge's AttackEntityEvent, then its CriticalHitEvent (a falling, airborne, not sprinting hit on a living one crits), then the entity takes the blow. */
    public boolean attack(net.minecraft.world.entity.Entity target, float damage) {
        if (gameType == GameType.SPECTATOR || MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.AttackEntityEvent(player, target))) return false;
        boolean vanilla = player.f_19789_ > 0 && !player.m_20096_() && !player.m_20142_() && target instanceof net.minecraft.world.entity.LivingEntity;
        var crit = new net.minecraftforge.event.entity.player.CriticalHitEvent(player, target, vanilla ? 1.5F : 1.0F, vanilla);
        MinecraftForge.EVENT_BUS.post(crit);
        if (crit.getResult() == net.minecraftforge.eventbus.api.Event.Result.ALLOW || vanilla && crit.getResult() == net.minecraftforge.eventbus.api.Event.Result.DEFAULT) damage *= crit.getDamageModifier();
        return target.m_6469_(player.m_269291_().m_269333_(player), damage);
    }

    /** The player uses the item in the air: Forge's RightClickItem, then the item's use; the hand then holds what the use gave back. */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (gameType == GameType.SPECTATOR) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        InteractionResultHolder<ItemStack> result = stack.m_41682_(level, player, hand);
        ItemStack now = result.m_19095_();
        if (now != stack || now.m_41619_()) player.m_21008_(hand, now.m_41619_() ? ItemStack.f_41583_ : now);
        return result.m_19089_();
    }
}
