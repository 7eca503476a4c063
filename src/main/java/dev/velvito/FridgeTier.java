package dev.velvito;

public enum FridgeTier {
    MINI("mini_fridge", 5),
    FRIDGE("fridge", 10),
    FREEZER("industrial_freezer", 15),
    // Commercial fridges; each shares its slowdown with a base tier.
    COMMERCIAL_1("commercial_fridge", 5),
    COMMERCIAL_2("commercial_fridge_2", 10),
    COMMERCIAL_3("commercial_fridge_3", 15);

    public final String id;
    public final int slots;

    FridgeTier(String id, int slots) {
        this.id = id;
        this.slots = slots;
    }

    public boolean commercial() {
        return this == COMMERCIAL_1 || this == COMMERCIAL_2 || this == COMMERCIAL_3;
    }

    /** The tier whose slowdown this one uses. */
    public FridgeTier base() {
        return switch (this) {
            case COMMERCIAL_1 -> MINI;
            case COMMERCIAL_2 -> FRIDGE;
            case COMMERCIAL_3 -> FREEZER;
            default -> this;
        };
    }

    /** Inventory rows, 5 slots each. */
    public int rows() {
        // Rounds up, so 15 slots give 3 rows.
        return (slots + 4) / 5;
    }

    /**
     * Velvito progresses this many times slower while cooling.
     * 1 = no slowdown.
     */
    public double slowdown() {
        // Commercial tiers resolve through base(). Changing a base tier's config key therefore
        // also changes its commercial counterpart.
        return switch (base()) {
            case MINI -> ShelfLifeConfig.get(ShelfLifeConfig.MINI_SLOWDOWN, 3.0);
            case FRIDGE -> ShelfLifeConfig.get(ShelfLifeConfig.FRIDGE_SLOWDOWN, 5.0);
            case FREEZER -> ShelfLifeConfig.get(ShelfLifeConfig.FREEZER_SLOWDOWN, 8.0);
            default -> 1.0; // unreachable: base() never returns a commercial tier
        };
    }
}
