/*
 * Lists every sign kit with its size in blocks, texture wood and rust flag. pw and ph turn the
 * size into a pixel grid at PX_PER_BLOCK per block, which SignBlockEntity.picture uses to size its
 * array, while planks and post build texture paths from wood.
 */
package com.lk.nights68.signs;

/**
 * Every sign kit in the mod. "width"/"height" are in blocks.
 */
public enum SignKind {
    // wooden sign kits in several sizes
    SMALL("small_wooden_sign", 1f, 0.5f, "spruce", true),
    MEDIUM("medium_wooden_sign", 1.5f, 0.75f, "spruce", true),
    LARGE("large_wooden_sign", 2f, 1f, "spruce", true),
    HUGE("huge_wooden_sign", 3f, 1.5f, "spruce", true),
    // paintable signs, one per wood type
    OAK("oak_paintable_sign", 1f, 0.5f, "oak", false),
    SPRUCE("spruce_paintable_sign", 1f, 0.5f, "spruce", false),
    BIRCH("birch_paintable_sign", 1f, 0.5f, "birch", false),
    JUNGLE("jungle_paintable_sign", 1f, 0.5f, "jungle", false),
    ACACIA("acacia_paintable_sign", 1f, 0.5f, "acacia", false),
    DARK_OAK("dark_oak_paintable_sign", 1f, 0.5f, "dark_oak", false),
    MANGROVE("mangrove_paintable_sign", 1f, 0.5f, "mangrove", false),
    CHERRY("cherry_paintable_sign", 1f, 0.5f, "cherry", false),
    BAMBOO("bamboo_paintable_sign", 1f, 0.5f, "bamboo", false),
    CRIMSON("crimson_paintable_sign", 1f, 0.5f, "crimson", false),
    WARPED("warped_paintable_sign", 1f, 0.5f, "warped", false);

    /**
     * Gives 32x16 for SMALL, 48x24 for MEDIUM, 64x32 for LARGE and 96x48 for HUGE.
     */
    public static final int PX_PER_BLOCK = 32;

    public final String id;
    /** Wood used for the kit's textures (planks and post). */
    public final String wood;
    public final float width;
    public final float height;
    /**
     * true for the four wooden kits, false for every paintable sign.
     */
    public final boolean rust;

    SignKind(String id, float width, float height, String wood, boolean rust) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.wood = wood;
        this.rust = rust;
    }

    public int pw() {
        // Math.round on the float product; every listed size yields a whole number.
        return Math.round(width * PX_PER_BLOCK);
    }

    public int ph() {
        return Math.round(height * PX_PER_BLOCK);
    }

    /**
     * Builds a path under minecraft:block; "oak" gives minecraft:block/oak_planks.
     */
    public String planks() {
        return "minecraft:block/" + (wood.equals("bamboo") ? "bamboo_planks"
            : wood.equals("crimson") ? "crimson_planks"
            : wood.equals("warped") ? "warped_planks" : wood + "_planks");
    }

    /**
     * bamboo maps to bamboo_block, crimson and warped to their stems, every other wood to wood +
     * "_log", so "spruce" gives spruce_log.
     */
    public String post() {
        return "minecraft:block/" + (wood.equals("bamboo") ? "bamboo_block"
            : wood.equals("crimson") ? "crimson_stem"
            : wood.equals("warped") ? "warped_stem" : wood + "_log");
    }
}
