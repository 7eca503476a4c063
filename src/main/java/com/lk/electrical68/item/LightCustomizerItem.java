/*
 * Binds lights to the tool and changes their colour from a screen. Right-clicking a light toggles
 * a {Dim, Pos} entry in the stack's "Lights" list, with at most MAX_LIGHTS entries. Using the tool
 * in the air sends a snapshot of the linked lights, the palette and the current colour and
 * brightness to the client. Screen actions return through handleAction, which edits the stack tag
 * or the selected lights and then calls open again, so the screen always shows the state after the
 * change.
 */
package com.lk.electrical68.item;

import com.lk.electrical68.device.DeviceBlockEntity;
import com.lk.electrical68.grid.Ownership;
import com.lk.electrical68.network.E68Network;
import com.lk.electrical68.network.OpenScreenPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Remote light control: right-click a light to bind/unbind it to this tool.
 * Use it in the air to open a screen with an RGB picker and colour palette;
 * the colour applies to the selected linked lights (all of them when none is selected).
 */
public class LightCustomizerItem extends Item {

    /**
     * Only new links are checked against this cap; removing a link never is.
     */
    public static final int MAX_LIGHTS = 64;
    /**
     * Saving a colour trims the palette to this many entries, with the newest colour first.
     */
    public static final int MAX_PALETTE = 16;

    public LightCustomizerItem(Properties props) { super(props); }

    /** The linked lights of this tool; empty when none are bound. */
    private static ListTag lights(ItemStack stack) {
        // Entries are read as compound tags (tag type 10). Callers that edit the list write it
        // back under "Lights" themselves.
        return stack.m_41784_().m_128437_("Lights", 10);
    }

    private static boolean sameEntry(CompoundTag tag, String dim, BlockPos pos) {
        // Both the dimension id and the packed position must match, so the same coordinates in
        // another dimension count as a separate link.
        return tag.m_128461_("Dim").equals(dim) && tag.m_128454_("Pos") == pos.m_121878_();
    }

    // -- world interaction: bind / unbind a light ----------------------------------

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        // The client only reports success; the link state changes on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(ctx.m_43723_() instanceof ServerPlayer player)) return InteractionResult.PASS;

        BlockPos pos = ctx.m_8083_();
        // Only device block entities whose type is a light can be bound; any other block gets a
        // grey action-bar message and no change.
        if (!(level.m_7702_(pos) instanceof DeviceBlockEntity device)
                || !device.type().isLight()) {
            player.m_5661_(Component.m_237115_("msg.electrical68.lc_not_light").m_130940_(ChatFormatting.GRAY), true);
            return InteractionResult.SUCCESS;
        }
        // Ownership is checked before the list is read, so a light the player cannot manage can be
        // neither linked nor unlinked.
        if (!Ownership.canManage(player, device.getOwner())) {
            player.m_5661_(Component.m_237115_("msg.electrical68.not_owner").m_130940_(ChatFormatting.RED), true);
            return InteractionResult.SUCCESS;
        }

        ItemStack stack = ctx.m_43722_();
        String dim = level.m_46472_().m_135782_().toString();
        ListTag list = lights(stack);

        // A second click on a light that is already linked removes it, so the click toggles the
        // link and reports how many links are left.
        for (int i = 0; i < list.size(); i++) {
            if (sameEntry(list.m_128728_(i), dim, pos)) {
                list.remove(i);
                stack.m_41784_().m_128365_("Lights", list);
                player.m_5661_(Component.m_237110_("msg.electrical68.lc_unlinked",
                        device.displayComponent(), list.size()).m_130940_(ChatFormatting.GRAY), true);
                return InteractionResult.SUCCESS;
            }
        }
        // The cap applies only here, after the unlink search. With 64 entries a new light is
        // refused, but a linked one can still be removed.
        if (list.size() >= MAX_LIGHTS) {
            player.m_5661_(Component.m_237110_("msg.electrical68.lc_full", MAX_LIGHTS).m_130940_(ChatFormatting.RED), true);
            return InteractionResult.SUCCESS;
        }

        // The dimension id and the packed position identify the light; snapshot and handleAction
        // both read these two keys.
        CompoundTag entry = new CompoundTag();
        entry.m_128359_("Dim", dim);
        entry.m_128356_("Pos", pos.m_121878_());
        list.add(entry);
        stack.m_41784_().m_128365_("Lights", list);
        // The sound plays only when a light is linked, not when it is unlinked.
        level.m_5594_(null, pos, SoundEvents.f_11871_, SoundSource.PLAYERS, 0.3F, 1.6F);
        player.m_5661_(Component.m_237110_("msg.electrical68.lc_linked",
                device.displayComponent(), list.size()).m_130940_(ChatFormatting.AQUA), true);
        return InteractionResult.SUCCESS;
    }

    // -- open the customizer screen -----------------------------------------------

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_ && player instanceof ServerPlayer sp) open(sp, stack);
        return InteractionResultHolder.m_19090_(stack);
    }

    public static void open(ServerPlayer player, ItemStack stack) {
        // The snapshot is rebuilt on every call, so the screen always reflects the current world
        // state.
        E68Network.sendTo(player, new OpenScreenPacket(4,
                player.m_20183_(), snapshot(player, stack)));
    }

    /**
     * Each light entry carries "pos", "name" and "state", plus "rgb" only for a live light. The
     * state codes are -1 missing, 0 in another dimension or not loaded, 1 unpowered, 2 powered but
     * off, 3 powered and on.
     */
    public static CompoundTag snapshot(ServerPlayer player, ItemStack stack) {
        ServerLevel level = player.m_284548_();
        String dim = level.m_46472_().m_135782_().toString();

        CompoundTag data = new CompoundTag();
        ListTag entries = new ListTag();
        for (Tag t : lights(stack)) {
            CompoundTag tag = (CompoundTag) t;
            // The position is decoded and re-encoded, which gives the same packed value that
            // handleAction later matches against "targets".
            BlockPos pos = BlockPos.m_122022_(tag.m_128454_("Pos"));
            CompoundTag entry = new CompoundTag();
            entry.m_128356_("pos", pos.m_121878_());
            if (!tag.m_128461_("Dim").equals(dim)) {
                entry.m_128359_("name", "Other dimension");
                entry.m_128405_("state", 0);
            } else if (!level.m_46749_(pos)) {
                entry.m_128359_("name", "Not loaded");
                entry.m_128405_("state", 0);
            } else if (level.m_7702_(pos) instanceof DeviceBlockEntity d && d.type().isLight()) {
                entry.m_128359_("name", d.displayKey());
                entry.m_128405_("rgb", d.getLightRgb());
                // Power is checked first: an unpowered light is 1 whether it is switched on or
                // not, and a powered light gives 3 when it is on and 2 when it is off.
                entry.m_128405_("state", !d.isPowered() ? 1 : (d.lightOn() ? 3 : 2));
            } else {
                entry.m_128359_("name", "Missing");
                entry.m_128405_("state", -1);
            }
            entries.add(entry);
        }
        data.m_128365_("lights", entries);

        CompoundTag tag = stack.m_41784_();
        // A stack with no palette sends an empty array. "Current" defaults to white and
        // "Brightness" to 100.
        data.m_128385_("palette", tag.m_128465_("Palette"));
        data.m_128405_("current", tag.m_128441_("Current") ? tag.m_128451_("Current") : 0xFFFFFF);
        data.m_128405_("brightness", tag.m_128441_("Brightness") ? tag.m_128451_("Brightness") : 100);
        return data;
    }

    /** Screen actions from the client, applied to the customizer held by the player. */
    public static void handleAction(ServerPlayer player, String op, CompoundTag msg) {
        // The action applies only when the player holds a customizer in either hand; otherwise it
        // is dropped and the screen is not reopened.
        ItemStack stack = held(player);
        if (stack == null) return;
        ServerLevel level = player.m_284548_();
        String dim = level.m_46472_().m_135782_().toString();
        CompoundTag tag = stack.m_41784_();
        // Targets are packed positions. A message without them yields an empty array, which
        // selects every linked light.
        long[] target = msg.m_128467_("targets");

        // the selected lights (all linked lights when target is empty)
        List<BlockPos> selected = new ArrayList<>();
        ListTag links = lights(stack);
        for (Tag t : links) {
            CompoundTag et = (CompoundTag) t;
            // Links from other dimensions are never selected.
            if (!et.m_128461_("Dim").equals(dim)) continue;
            long p = et.m_128454_("Pos");
            boolean pick = target.length == 0;
            // Example: with links A and B and targets {A}, only A is selected; with no targets,
            // both are.
            for (long x : target) if (x == p) pick = true;
            if (pick) selected.add(BlockPos.m_122022_(p));
        }

        switch (op) {
            case "lc:apply", "lc:reset" -> {
                boolean reset = op.equals("lc:reset");
                // Apply keeps only the low 24 bits, so 0xFF123456 becomes 0x123456. Reset passes
                // -1 and brightness 100. Brightness is clamped to 5..100; if it is absent, the
                // value is -1 and the lights' brightness is left unchanged.
                int rgb = reset ? -1 : (msg.m_128451_("rgb") & 0xFFFFFF);
                int bright = reset ? 100 : msg.m_128441_("brightness")
                        ? Mth.m_14045_(msg.m_128451_("brightness"), 5, 100) : -1;
                // The -1 of a reset is not stored, so "Current" keeps its previous colour.
                if (rgb >= 0) tag.m_128405_("Current", rgb);
                if (bright > 0) tag.m_128405_("Brightness", bright);
                int n = 0;
                for (BlockPos p : selected) {
                    // Lights that are unloaded, no longer lights, or not manageable by this player
                    // are skipped, and n counts only the lights actually changed.
                    if (!level.m_46749_(p)) continue;
                    if (!(level.m_7702_(p) instanceof DeviceBlockEntity d)
                            || !d.type().isLight()
                            || !Ownership.canManage(player, d.getOwner())) continue;
                    d.setLightRgb(rgb);
                    if (bright > 0) d.setLightBrightness(bright);
                    n++;
                }
                player.m_5661_(Component.m_237110_("msg.electrical68.lc_applied", n)
                        .m_130940_(ChatFormatting.AQUA), true);
            }
            case "lc:toggle" -> {
                // Toggle uses the same filter as apply but sends no message.
                for (BlockPos p : selected) {
                    if (!level.m_46749_(p)) continue;
                    if (!(level.m_7702_(p) instanceof DeviceBlockEntity d)
                            || !d.type().isLight()
                            || !Ownership.canManage(player, d.getOwner())) continue;
                    d.remoteToggle();
                }
            }
            case "lc:unlink" -> {
                // An empty target list would otherwise mean all lights, so unlink requires
                // explicit targets and does nothing without them.
                if (target.length == 0) break;
                // The loop runs backwards so that removing an entry does not shift the indices
                // still to be visited.
                for (int i = links.size() - 1; i >= 0; i--) {
                    long p = links.m_128728_(i).m_128454_("Pos");
                    for (long x : target) if (x == p) { links.remove(i); break; }
                }
                tag.m_128365_("Lights", links);
            }
            case "lc:save" -> {
                // The saved colour goes first, and old colours follow without it and up to
                // MAX_PALETTE. Example: [A, B, C] with B saved becomes [B, A, C].
                int rgb = msg.m_128451_("rgb") & 0xFFFFFF;
                int[] old = tag.m_128465_("Palette");
                List<Integer> newPalette = new ArrayList<>();
                newPalette.add(rgb);
                for (int c : old) {
                    if (c != rgb && newPalette.size() < MAX_PALETTE) newPalette.add(c);
                }
                tag.m_128385_("Palette", newPalette.stream().mapToInt(Integer::intValue).toArray());
                tag.m_128405_("Current", rgb);
            }
            case "lc:delete" -> {
                int idx = msg.m_128451_("index");
                int[] old = tag.m_128465_("Palette");
                // An out-of-range index leaves the palette unchanged; otherwise every entry except
                // idx is copied in order.
                if (idx >= 0 && idx < old.length) {
                    int[] filtered = new int[old.length - 1];
                    int j = 0;
                    for (int i = 0; i < old.length; i++) if (i != idx) filtered[j++] = old[i];
                    tag.m_128385_("Palette", filtered);
                }
            }
            case "lc:current" -> tag.m_128405_("Current", msg.m_128451_("rgb") & 0xFFFFFF);
            default -> { }
        }
        // Every action, including an unknown op, resends the snapshot so the screen refreshes.
        open(player, stack);
    }

    /** The customizer in either hand, or null. */
    public static @Nullable ItemStack held(Player player) {
        // The main hand is checked before the off hand, so a customizer in the main hand wins.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack s = player.m_21120_(hand);
            if (s.m_41720_() instanceof LightCustomizerItem) return s;
        }
        return null;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.electrical68.light_customizer").m_130940_(ChatFormatting.GRAY));
        // The tag is read only when it exists, so showing the tooltip never creates one; a stack
        // without a tag shows 0 links.
        int n = stack.m_41782_() ? stack.m_41783_().m_128437_("Lights", 10).size() : 0;
        tooltip.add(Component.m_237110_("tooltip.electrical68.light_customizer.linked", n).m_130940_(ChatFormatting.DARK_AQUA));
    }
}
