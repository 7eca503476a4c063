// Stand-in for Forge's FluidType: the properties a fluid has, and its name.
package net.minecraftforge.fluids;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;

public class FluidType {
    private final String descriptionId;
    private Object renderProperties;
    private boolean clientInitialized;

    public FluidType(Properties properties) {
        this.descriptionId = properties.descriptionId;
    }

    public Component getDescription(FluidStack stack) { return Component.m_237115_(descriptionId); }

    public int getLightLevel(FluidStack stack) { return 0; }

    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {}

    /** The client extensions this type hands initializeClient, asked for on first use. */
    public Object getRenderPropertiesInternal() {
        if (!clientInitialized) {
            clientInitialized = true;
            initializeClient(props -> renderProperties = props);
        }
        return renderProperties;
    }

    public static final class Properties {
        private String descriptionId = "fluid_type.minecraft.empty";

        private Properties() {}

        public static Properties create() { return new Properties(); }

        public Properties descriptionId(String descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }

        /**
         * These four setters ignore their argument and return the builder unchanged, unlike Forge,
         * which keeps each value on the type.
         */
        public Properties density(int density) { return this; }

        public Properties viscosity(int viscosity) { return this; }

        public Properties canSwim(boolean canSwim) { return this; }

        public Properties canDrown(boolean canDrown) { return this; }
    }
}
