// Stand-in for Curios' CuriosApi: each living entity's curio slots, by slot type, one stack each.
package top.theillusivec4.curios.api;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemStackHandler;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public final class CuriosApi {
    private static final Map<LivingEntity, Map<String, ICurioStacksHandler>> SLOTS = new WeakHashMap<>();

    private CuriosApi() {}

    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        Map<String, ICurioStacksHandler> curios = SLOTS.computeIfAbsent(entity, e -> new HashMap<>());
        return LazyOptional.of(() -> () -> curios);
    }

    /** The host's part: the player puts a stack into the slot of this type. */
    public static void equip(LivingEntity entity, String type, ItemStack stack) {
        IItemHandlerModifiable stacks = new ItemStackHandler(1);
        stacks.setStackInSlot(0, stack);
        getCuriosInventory(entity).orElse(null).getCurios().put(type, () -> stacks);
    }
}
