/*
 * Registers one guide item, adds it to a single creative tab and hands it to each player at most
 * once, at server-side login. The login handler checks a flag kept in a nested tag of the player's
 * persistent data, sets it, then either swaps an old written-book copy for the guide in the same
 * slot, skips players who show signs of having had one, or gives a fresh guide with a chat
 * message. Right-clicking the item opens the guide screen, but only on the client side.
 */
package com.lk.nights68.guide;

import com.lk.nights68.client.GuideScreen68;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/**
 * The "68 Guide" item: registered, added to a creative tab, and handed out once per player on
 * login. The once-only flag lives in the player's persisted data.
 */
public final class Guide68 {

    public static final int VERSION = 3;

    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "nights68");
    public static final RegistryObject<Item> GUIDE = ITEMS.register("guide_68",
            () -> new Book(new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    private Guide68() {
    }

    public static void register(IEventBus bus) {
        ITEMS.register(bus);
        bus.addListener((BuildCreativeModeTabContentsEvent event) -> {
            // Only this one tab gets the item; every other tab build passes through untouched.
            if (event.getTabKey() == CreativeModeTabs.f_256869_) event.m_246326_(GUIDE.get());
        });
        MinecraftForge.EVENT_BUS.addListener(Guide68::login);
    }

    /** Right-click opens the guide screen on the client. */
    public static final class Book extends Item {
        Book(Properties properties) {
            super(properties);
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            // The screen is reached through DistExecutor so the client-only screen class is
            // touched only when running on the client; the server side opens nothing.
            if (level.f_46443_) DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> GuideScreen68::open);
            return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
        }

        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.m_237113_("Everything in 68: The Redo. Right-click to read.")
                    .m_130940_(ChatFormatting.GRAY));
            tooltip.add(Component.m_237113_("by example_author").m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
    }

    private static void login(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server players go on, so the once-only flag is read and written solely on the
        // server's copy of the player.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        CompoundTag root = player.getPersistentData();
        CompoundTag keep = root.m_128469_("PlayerPersisted");
        if (keep.m_128471_("guide68Given")) return;
        // Computed before the flag is set: two older markers in the root tag, or a guide already
        // held in either container that owns scans, all count as having had one.
        boolean hadOne = root.m_128451_("guide68Version") > 0 || root.m_128471_("receivedGuide68")
                || owns(player);
        // The flag is set before the replace-or-give steps, so every later login returns early
        // even when this one ends up giving nothing.
        keep.m_128379_("guide68Given", true);
        // The nested tag is stored back into the root so the flag is kept with it.
        root.m_128365_("PlayerPersisted", keep);

        // Replace an old written-book copy of the guide in place, keeping its slot.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            // A stack matches only by both item and exact title; the first match is replaced and
            // the method returns, so that player gets no message and no second copy.
            if (stack.m_150930_(Items.f_42615_) && stack.m_41782_()
                    && "68: The Redo".equals(stack.m_41783_().m_128461_("title"))) {
                player.m_150109_().m_6836_(i, new ItemStack(GUIDE.get()));
                return;
            }
        }
        if (hadOne) return; // players who already had a guide get no new one
        ItemHandlerHelper.giveItemToPlayer(player, new ItemStack(GUIDE.get()));
        player.m_213846_(Component.m_237113_("You've been given the 68 Guide: everything about 68: The Redo. Check your inventory, or type /guide.")
                .m_130940_(ChatFormatting.YELLOW));
    }

    /**
     * Scans two containers in turn and stops at the first guide found; empty or guide-free
     * containers give false.
     */
    private static boolean owns(ServerPlayer player) {
        for (int i = 0; i < player.m_150109_().m_6643_(); i++)
            if (player.m_150109_().m_8020_(i).m_150930_(GUIDE.get())) return true;
        for (int i = 0; i < player.m_36327_().m_6643_(); i++)
            if (player.m_36327_().m_8020_(i).m_150930_(GUIDE.get())) return true;
        return false;
    }
}
