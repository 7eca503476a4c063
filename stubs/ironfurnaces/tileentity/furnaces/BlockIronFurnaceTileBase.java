// Stand-in for Iron Furnaces' BlockIronFurnaceTileBase: a furnace's tier, its factory upgrade, its factory slots and its energy.
package ironfurnaces.tileentity.furnaces;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.energy.IEnergyStorage;

public class BlockIronFurnaceTileBase extends BlockEntity {
    /** The container slots of the factory's inputs. */
    public static int[] FACTORY_INPUT = {0, 1, 2, 3, 4, 5};
    /** Cook time left in each factory slot; above 0 while it cooks. */
    public int[] factoryCookTime = new int[6];
    private final int tier;
    private final boolean factory;
    private int energy;

    public final IEnergyStorage energyStorage = new IEnergyStorage() {
        public int receiveEnergy(int maxReceive, boolean simulate) { return 0; }
        public int getEnergyStored() { return energy; }
        public int getMaxEnergyStored() { return 100_000; }
        public boolean canReceive() { return false; }
    };

    /** A furnace of this tier, with or without the factory upgrade. */
    public BlockIronFurnaceTileBase(BlockEntityType<?> type, BlockPos pos, BlockState state, int tier, boolean factory) {
        super(type, pos, state);
        this.tier = tier;
        this.factory = factory;
    }

    public boolean isFactory() { return factory; }

    public int getTier() { return tier; }

    public void setEnergy(int energy) { this.energy = energy; }
}
