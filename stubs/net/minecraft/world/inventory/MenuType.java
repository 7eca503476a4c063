// Stand-in for Minecraft's MenuType: one kind of menu and how to make it; the vanilla ones used, registered under their ids.
package net.minecraft.world.inventory;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> implements IForgeMenuType<T> {
    /** GENERIC_9x3 */
    public static final MenuType<ChestMenu> f_39959_ = register("generic_9x3", ChestMenu::m_39237_);
    /** HOPPER */
    public static final MenuType<HopperMenu> f_39970_ = register("hopper", HopperMenu::new);
    private final MenuSupplier<T> constructor;

    /**
     * The flags are dropped here; Minecraft keeps them as the type's required features.
     */
    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet flags) { this.constructor = constructor; }

    /** create */
    public T m_39985_(int id, Inventory inventory) { return constructor.m_39994_(id, inventory); }

    @Override
    public T create(int windowId, Inventory playerInv, FriendlyByteBuf extraData) {
        return constructor instanceof IContainerFactory<T> f ? f.create(windowId, playerInv, extraData) : constructor.m_39994_(windowId, playerInv);
    }

    @SuppressWarnings("unchecked")
    private static <T extends AbstractContainerMenu> MenuType<T> register(String id, MenuSupplier<T> constructor) {
        // Registered with null flags; Minecraft gives the vanilla types the vanilla feature set.
        return (MenuType<T>) BuiltInRegistries.MENU.register(new ResourceLocation("minecraft", id), new MenuType<>(constructor, null));
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        /** create */
        T m_39994_(int id, Inventory inventory);
    }
}
