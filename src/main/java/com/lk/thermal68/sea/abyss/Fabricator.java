/*
 * Lets a player craft recipes at a placed block by spending items straight from their main
 * inventory, with no crafting grid. The serializer reads recipes of a custom type from JSON or the
 * network. Right-clicking the block opens a client screen, and a MakePacket carries the client's
 * request back to make on the server thread. make re-checks reach, block, recipe and feature gate,
 * then calls canMake and take, which both use have and blockOf so that listed storage blocks stand
 * in for nine of their item.
 */
package com.lk.thermal68.sea.abyss;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lk.nights68.SeaTypes;
import com.lk.thermal68.Thermal68;
import com.lk.thermal68.client.sea.FabricatorScreen;
import com.lk.thermal68.sea.SeaItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.crafting.CraftingHelper;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The fabricator. It crafts the {@code fabricating} recipes straight out of the player's inventory: it takes
 * exactly what a recipe needs, only when the player asks for it, and only if the player has it all. Every recipe
 * is gated by a {@link SeaTypes} feature.
 */
public final class Fabricator {
    private Fabricator() {}

    /**
     * The recipe type and serializer are only reachable through get(), so nothing may ask for them
     * before registration has run.
     */
    public static final DeferredRegister<RecipeType<?>> TYPES = DeferredRegister.create(Registries.f_256954_, "thermal68");
    public static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS = DeferredRegister.create(ForgeRegistries.RECIPE_SERIALIZERS, "thermal68");
    public static final RegistryObject<RecipeType<FabRecipe>> TYPE = TYPES.register("fabricating", () -> RecipeType.simple(new ResourceLocation("thermal68", "fabricating")));
    public static final RegistryObject<RecipeSerializer<FabRecipe>> SERIALIZER = SERIALIZERS.register("fabricating", Serializer::new);

    /**
     * Both fields are null until init runs. The item's supplier reads BLOCK.get(), so the block
     * must be registered first, as init does.
     */
    public static RegistryObject<Block> BLOCK;
    public static RegistryObject<Item> BLOCK_ITEM;

    public static void init() {
        BLOCK = Thermal68.BLOCKS.register("fabricator", () -> new FabBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283906_).m_60913_(4f, 8f).m_60918_(SoundType.f_56725_).m_60999_()));
        BLOCK_ITEM = SeaItems.reg("fabricator", "suits", () -> new BlockItem(BLOCK.get(), new Item.Properties()));
    }

    // ----- a fabricating recipe: a list of ingredient+count parts, a result stack, and a feature gate -----

    /** One component of a recipe: a thing (or tag) and how many. */
    public record Part(Ingredient ing, int count) {}

    /**
     * Holds a count for each part, which a plain Ingredient list cannot express. The result,
     * feature gate and group all round-trip through the serializer.
     */
    public static class FabRecipe implements Recipe<Container> {
        final ResourceLocation id;
        public final List<Part> parts;
        public final ItemStack result;
        /** The {@link SeaTypes} feature gate the recipe needs (defaults to "suits"). */
        public final String feature;
        public final String group;

        FabRecipe(ResourceLocation id, List<Part> parts, ItemStack result, String feature, String group) {
            this.id = id;
            this.parts = parts;
            this.result = result;
            this.feature = feature;
            this.group = group;
        }

        // not used like a vanilla crafting recipe (the fabricator has its own consume-from-inventory flow)
        @Override public boolean m_5818_(Container c, Level l) { return false; }
        /**
         * This method hands out a copy, while m_8043_ below returns the stored stack itself.
         * Callers of m_8043_ must not change it, which is why make copies it before giving it out.
         */
        @Override public ItemStack m_5874_(Container c, RegistryAccess r) { return result.m_41777_(); }
        @Override public boolean m_8004_(int w, int h) { return false; }
        @Override public ItemStack m_8043_(RegistryAccess r) { return result; }

        /**
         * The counts are dropped, so anything reading ingredients this way sees each part once,
         * whatever its count.
         */
        @Override public NonNullList<Ingredient> m_7527_() {
            NonNullList<Ingredient> out = NonNullList.m_122779_();
            for (Part p : parts) out.add(p.ing);
            return out;
        }
        @Override public ResourceLocation m_6423_() { return id; }
        @Override public RecipeSerializer<?> m_7707_() { return SERIALIZER.get(); }
        @Override public RecipeType<?> m_6671_() { return TYPE.get(); }
        @Override public String m_6076_() { return group; }
        @Override public boolean m_5598_() { return true; }
    }

    /** JSON: {@code {"type":"thermal68:fabricating", "feature":"suits", "group":"Gear",
     * "ingredients":[{"count":8,"item":"minecraft:iron_ingot"}, ...], "result":{"item":"thermal68:diving_suit_1_helmet","count":1}}}.
     * Ingredients accept {@code count}; results accept an {@code item}/{@code count} and optional {@code nbt}. */
    static class Serializer implements RecipeSerializer<FabRecipe> {
        /**
         * Count is stripped from a deep copy so the ingredient parser sees only its own keys and
         * the recipe JSON is left unchanged; a missing count means 1. An unknown result id falls
         * back to the placeholder item instead of failing. nbt is read only for a known item, by
         * re-parsing the whole result object.
         */
        @Override
        public FabRecipe m_6729_(ResourceLocation id, JsonObject json) {
            List<Part> parts = new ArrayList<>();
            JsonArray ings = GsonHelper.m_13933_(json, "ingredients");
            for (JsonElement e : ings) {
                JsonObject o = e.getAsJsonObject();
                int count = GsonHelper.m_13824_(o, "count", 1);
                JsonObject copy = o.deepCopy();
                copy.remove("count");
                parts.add(new Part(Ingredient.m_43917_(copy), count));
            }
            JsonObject res = GsonHelper.m_13930_(json, "result");
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(GsonHelper.m_13906_(res, "item")));
            ItemStack result = new ItemStack(item == null ? Items.f_41852_ : item, GsonHelper.m_13824_(res, "count", 1));
            if (item != null && item != Items.f_41852_ && res.has("nbt")) result = CraftingHelper.getItemStack(res, true);
            return new FabRecipe(id, parts, result,
                    GsonHelper.m_13851_(json, "feature", "suits"),
                    GsonHelper.m_13851_(json, "group", "Gear"));
        }

        /**
         * Reads in exactly the order m_6178_ writes: the number of parts, then each ingredient
         * followed by its count, then result, feature and group. Changing one side without the
         * other shifts every later field.
         */
        @Override
        public FabRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buf) {
            int n = buf.m_130242_();
            List<Part> parts = new ArrayList<>();
            for (int i = 0; i < n; i++) parts.add(new Part(Ingredient.m_43940_(buf), buf.m_130242_()));
            return new FabRecipe(id, parts, buf.m_130267_(), buf.m_130277_(), buf.m_130277_());
        }

        @Override
        public void m_6178_(FriendlyByteBuf buf, FabRecipe r) {
            buf.m_130130_(r.parts.size());
            for (Part p : r.parts) { p.ing.m_43923_(buf); buf.m_130130_(p.count); }
            buf.m_130055_(r.result);
            buf.m_130070_(r.feature);
            buf.m_130070_(r.group);
        }
    }

    // ----- items that also count 9-for-1 from their storage blocks -----

    private static final Item[][] BLOCKS = {
        {Items.f_42416_, Items.f_41913_}, {Items.f_42417_, Items.f_41912_}, {Items.f_151052_, Items.f_151000_},
        {Items.f_42415_, Items.f_41959_}, {Items.f_42451_, Items.f_42153_}, {Items.f_42616_, Items.f_42110_},
        {Items.f_42418_, Items.f_42791_}, {Items.f_42534_, Items.f_41854_}, {Items.f_42413_, Items.f_42200_}
    };
    /**
     * Pairs in BLOCKS are component item first, storage block second. Only an ingredient matching
     * exactly one item gets block credit, so tag or multi-item ingredients return null.
     */
    private static Item blockOf(Ingredient ing) {
        for (Item[] b : BLOCKS) if (ing.test(new ItemStack(b[0])) && ing.m_43908_().length == 1) return b[1];
        return null;
    }

    /** How many of one part the player has (counting blocks 9-for-1 where the part is a single known ore/mineral). */
    public static int have(Player player, Part part) {
        // Matching loose stacks count at face value and block stacks count nine each; a stack that
        // matches directly is never counted again as a block. Example: a part needing 20, with 5
        // loose items and 2 blocks, gives 5 + 2 × 9 = 23. Only the main inventory list is scanned.
        Item block = blockOf(part.ing);
        int n = 0;
        for (ItemStack s : player.m_150109_().f_35974_) {
            if (s.m_41619_()) continue;
            if (part.ing.test(s)) n += s.m_41613_();
            else if (block != null && s.m_150930_(block)) n += s.m_41613_() * 9;
        }
        return n;
    }

    public static boolean canMake(Player player, FabRecipe r) {
        // make skips take under the same flag, so creative crafting consumes nothing.
        if (player.m_150110_().f_35937_) return true;            // creative never needs the resources
        for (Part p : r.parts) if (have(player, p) < p.count) return false;
        return true;
    }

    /** Take exactly one part out of the inventory (straight items first, then blocks for the change). */
    private static void take(Player player, Part part) {
        // Loose items go first, so blocks are only broken for the remainder. Each block taken
        // lowers need by 9, which can push need below zero. Example: 5 loose items leave 15, one
        // block leaves 6, and a second leaves -3, so 3 items come back as change.
        int need = part.count;
        Item block = blockOf(part.ing);
        var inv = player.m_150109_().f_35974_;
        for (ItemStack s : inv) {
            if (need <= 0) return;
            if (s.m_41619_() || !part.ing.test(s)) continue;
            int d = Math.min(need, s.m_41613_());
            s.m_41774_(d);
            need -= d;
        }
        if (block == null) return;
        for (ItemStack s : inv) {
            while (need > 0 && !s.m_41619_() && s.m_150930_(block)) { s.m_41774_(1); need -= 9; }
        }
        // overshot: give the surplus back as the component itself
        if (need < 0) {
            // Change is only owed after blocks were used, and blockOf then guarantees a single
            // matching item to copy. If the inventory can't take it, it is dropped at the player.
            ItemStack change = part.ing.m_43908_()[0].m_41777_();
            change.m_41764_(-need);
            if (!player.m_150109_().m_36054_(change)) player.m_36176_(change, false);
        }
    }

    /** Server: the player hit Make on the fabricating recipe {@code id} at the fabricator block {@code pos}. */
    public static void make(ServerPlayer player, ResourceLocation id, BlockPos pos) {
        Level lvl = player.m_9236_();
        // The position comes from the client, so the server checks that the player is within 8
        // blocks (squared distance 64 to the block centre) and that the block is still a
        // fabricator.
        if (player.m_20238_(pos.m_252807_()) > 64 || !lvl.m_8055_(pos).m_60713_(BLOCK.get())) return;
        // Unknown ids and recipes of other types are ignored silently; only a switched-off feature
        // or missing resources get an action-bar message.
        Optional<? extends Recipe<?>> opt = lvl.m_7465_().m_44043_(id);
        if (opt.isEmpty() || !(opt.get() instanceof FabRecipe r)) return;
        if (!SeaTypes.on(r.feature)) {
            player.m_5661_(Component.m_237113_("That's switched off in this world.").m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        if (!canMake(player, r)) {
            player.m_5661_(Component.m_237113_("You don't have everything for that.").m_130940_(ChatFormatting.RED), true);
            return;
        }
        // This only runs after canMake has passed, and the parts are taken in recipe order.
        if (!player.m_150110_().f_35937_) for (Part p : r.parts) take(player, p);
        ItemStack out = r.result.m_41777_();
        // The result is copied so the recipe's stored stack is never handed out. Whatever the
        // inventory can't hold is dropped at the player.
        if (!player.m_150109_().m_36054_(out)) player.m_36176_(out, false);
        lvl.m_5594_(null, pos, SoundEvents.f_11671_, SoundSource.BLOCKS, 0.8f, 0.8f);
        lvl.m_5594_(null, pos, SoundEvents.f_12312_, SoundSource.BLOCKS, 0.7f, 0.6f);
        player.m_5661_(Component.m_237113_("Fabricated: " + r.result.m_41786_().getString()).m_130940_(ChatFormatting.GREEN), true);
    }

    // ----- the fabricator block: faces the player when placed, opens the screen on right-click -----

    public static class FabBlock extends HorizontalDirectionalBlock {
        FabBlock(BlockBehaviour.Properties props) {
            super(props);
            // The default state faces north. m_5573_ replaces it on placement with the opposite of
            // the placer's horizontal facing, so the front looks back at the player.
            m_49959_(f_49792_.m_61090_().m_61124_(f_54117_, Direction.NORTH));
        }
        @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> b) { b.m_61104_(f_54117_); }
        @Override public BlockState m_5573_(BlockPlaceContext c) {
            return m_49966_().m_61124_(f_54117_, c.m_8125_().m_122424_());
        }

        @Override
        public InteractionResult m_6227_(BlockState st, Level lvl, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
            // DistExecutor opens the screen only on the client, so a server never loads the screen
            // class. The crafting itself happens later, when the make packet reaches the server.
            if (lvl.f_46443_) DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> FabricatorScreen.open(pos));
            return InteractionResult.m_19078_(lvl.f_46443_);
        }
    }

    /** The client's "make this" request: which fabricating recipe, at which fabricator. */
    public static final class MakePacket {
        final ResourceLocation id;
        final BlockPos pos;

        public MakePacket(ResourceLocation id, BlockPos pos) { this.id = id; this.pos = pos; }
        public MakePacket(FriendlyByteBuf buf) { id = buf.m_130281_(); pos = buf.m_130135_(); }
        public void encode(FriendlyByteBuf buf) { buf.m_130085_(id); buf.m_130064_(pos); }

        /**
         * make touches the world and the inventory, so the work is queued onto the server's main
         * thread. A packet with no sending player is dropped.
         */
        public void handle(Supplier<NetworkEvent.Context> ctxIn) {
            NetworkEvent.Context ctx = ctxIn.get();
            ctx.setPacketHandled(true);
            ctx.enqueueWork(() -> { if (ctx.getSender() != null) make(ctx.getSender(), id, pos); });
        }
    }
}
