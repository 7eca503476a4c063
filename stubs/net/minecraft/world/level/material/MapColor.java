// Stand-in for Minecraft's MapColor: a block's colour on maps. No maps are drawn here.
package net.minecraft.world.level.material;

public class MapColor {
    /** a vanilla map colour */
    public static final MapColor f_283743_ = new MapColor();
    /** a vanilla map colour */
    public static final MapColor f_283748_ = new MapColor();
    /** a vanilla map colour */
    public static final MapColor f_283750_ = new MapColor();
    /** a vanilla map colour */
    public static final MapColor f_283761_ = new MapColor();
    /** a vanilla map colour */
    public static final MapColor f_283771_ = new MapColor();
    /** a vanilla map colour */
    public static final MapColor f_283811_ = new MapColor();
    /** a vanilla map colour */
    public static final MapColor f_283818_ = new MapColor();
    /** a vanilla map colour */
    public static final MapColor f_283825_ = new MapColor();
    /** a vanilla map colour */
    public static final MapColor f_283864_ = new MapColor();
    /** a vanilla map colour */
    public static final MapColor f_283889_ = new MapColor();
    /** a vanilla map colour */
    public static final MapColor f_283906_ = new MapColor();
    /** a vanilla map colour */
    public static final MapColor f_283913_ = new MapColor();
    /** a vanilla map colour */
    public static final MapColor f_283915_ = new MapColor();
    /** a vanilla map colour */
    public static final MapColor f_283916_ = new MapColor();
    /** a vanilla map colour */
    public static final MapColor f_283927_ = new MapColor();
    /** a vanilla map colour */
    public static final MapColor f_283930_ = new MapColor();
    /** a vanilla map colour */
    public static final MapColor f_283947_ = new MapColor();

    /** col */
    public final int f_283871_ = 0;

    private MapColor() {}
}
