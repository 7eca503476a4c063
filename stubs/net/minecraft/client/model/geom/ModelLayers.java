// Stand-in for Minecraft's ModelLayers: the vanilla model layers the code names.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public class ModelLayers {
    /** PLAYER */
    public static final ModelLayerLocation f_171162_ = layer("player", "main");
    /** PLAYER_INNER_ARMOR */
    public static final ModelLayerLocation f_171164_ = layer("player", "inner_armor");
    /** PLAYER_OUTER_ARMOR */
    public static final ModelLayerLocation f_171165_ = layer("player", "outer_armor");
    /** ZOMBIE_INNER_ARMOR */
    public static final ModelLayerLocation f_171226_ = layer("zombie", "inner_armor");
    /** ZOMBIE_OUTER_ARMOR */
    public static final ModelLayerLocation f_171227_ = layer("zombie", "outer_armor");

    /**
     * Layers are not added to a set or checked for duplicates, unlike Minecraft's ModelLayers.
     */
    private static ModelLayerLocation layer(String model, String layer) { return new ModelLayerLocation(new ResourceLocation("minecraft", model), layer); }
}
