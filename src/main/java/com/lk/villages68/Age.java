package com.lk.villages68;

import net.minecraft.ChatFormatting;

/**
 * Ordinals drive of, next and atLeast, so the constants must stay in ascending order.
 */
public enum Age {
    DARK("Scavenger Era", ChatFormatting.GRAY, 60, 1.20, 60, 0.6, Settlement.Size.VILLAGE),
    FEUDAL("Militia Era", ChatFormatting.GREEN, 150, 1.10, 130, 0.8, Settlement.Size.TOWN),
    CASTLE("Army Era", ChatFormatting.AQUA, 300, 1.00, 260, 1.0, Settlement.Size.CITY),
    /**
     * A devToNext of 0 fits next keeping IMPERIAL at IMPERIAL, since there is no later age.
     */
    IMPERIAL("Elite Era", ChatFormatting.GOLD, 0, 0.90, 480, 1.3, Settlement.Size.CAPITAL);

    public final String title;
    public final ChatFormatting color;
    public final int devToNext;
    public final double priceFactor;
    public final int purse;
    public final double stockFactor;
    public final Settlement.Size maxSize;  // the most a settlement of this age tops out at

    Age(String title, ChatFormatting color, int devToNext, double priceFactor, int purse,
            double stockFactor, Settlement.Size maxSize) {
        this.title = title;
        this.color = color;
        this.devToNext = devToNext;
        this.priceFactor = priceFactor;
        this.purse = purse;
        this.stockFactor = stockFactor;
        this.maxSize = maxSize;
    }

    public static Age of(int ordinal) {
        Age[] a = values();
        // Out-of-range input is clamped: -1 gives DARK and 9 gives IMPERIAL.
        return a[Math.max(0, Math.min(a.length - 1, ordinal))];
    }

    public Age next() {
        return this == IMPERIAL ? IMPERIAL : values()[ordinal() + 1];
    }

    public boolean atLeast(Age o) {
        return this.ordinal() >= o.ordinal();
    }

    // The earliest age whose maxSize allows a settlement of this size
    // (VILLAGE and below: DARK, TOWN: FEUDAL, CITY: CASTLE, CAPITAL: IMPERIAL).
    public static Age forSize(Settlement.Size s) {
        for (Age a : values()) if (a.maxSize.ordinal() >= s.ordinal()) return a;
        return IMPERIAL;
    }

    // Price multiplier by settlement size: a bigger town trades at cheaper prices,
    // and the smallest homesteads pay a premium.
    public static double sizeFactor(Settlement.Size s) {
        // Both switches list every size with no default, so a new Settlement.Size constant will
        // not compile until it has a factor in each.
        return switch (s) {
            case HOMESTEAD -> 1.10;
            case HAMLET -> 1.05;
            case VILLAGE -> 1.00;
            case TOWN -> 0.96;
            case CITY -> 0.92;
            case CAPITAL -> 0.88;
        };
    }

    // Purse multiplier by settlement size: a bigger town holds more coin to buy with.
    public static double purseFactor(Settlement.Size s) {
        return switch (s) {
            case HOMESTEAD -> 0.5;
            case HAMLET    -> 0.7;
            case VILLAGE   -> 1.0;
            case TOWN      -> 1.3;
            case CITY      -> 1.7;
            case CAPITAL   -> 2.2;
        };
    }
}
