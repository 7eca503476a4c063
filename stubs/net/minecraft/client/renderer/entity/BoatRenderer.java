// Stand-in for Minecraft's BoatRenderer: the boat renderer and Forge's model lookup; draws nothing.
package net.minecraft.client.renderer.entity;

import com.mojang.datafixers.util.Pair;

import net.minecraft.client.model.ListModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.vehicle.Boat;

public class BoatRenderer extends EntityRenderer<Boat> {
    private static final ResourceLocation OAK = new ResourceLocation("textures/entity/boat/oak.png");

    public BoatRenderer(EntityRendererProvider.Context context, boolean chest) { super(context); }

    @Override
    public ResourceLocation m_5478_(Boat boat) { return OAK; }

    /**
     * Gives a null model and always oak; Forge looks both up by type.
     */
    public Pair<ResourceLocation, ListModel<Boat>> getModelWithLocation(Boat boat) { return Pair.of(OAK, null); }
}
