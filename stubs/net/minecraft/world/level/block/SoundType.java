// Stand-in for Minecraft's SoundType: a block's sounds. Nothing plays here.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    /** a vanilla sound set */
    public static final SoundType f_154659_ = new SoundType();
    /** a vanilla sound set */
    public static final SoundType f_154663_ = new SoundType();
    /** a vanilla sound set */
    public static final SoundType f_154677_ = new SoundType();
    /** a vanilla sound set */
    public static final SoundType f_56711_ = new SoundType();
    /** a vanilla sound set */
    public static final SoundType f_56718_ = new SoundType();
    /** a vanilla sound set */
    public static final SoundType f_56725_ = new SoundType();
    /** a vanilla sound set */
    public static final SoundType f_56728_ = new SoundType();
    /** WOOD */
    public static final SoundType f_56736_ = new SoundType();
    /** GRASS */
    public static final SoundType f_56740_ = new SoundType();
    /** STONE */
    public static final SoundType f_56742_ = new SoundType();
    /** METAL */
    public static final SoundType f_56743_ = new SoundType();
    /** GLASS */
    public static final SoundType f_56744_ = new SoundType();
    /** WOOL */
    public static final SoundType f_56745_ = new SoundType();
    /** SAND */
    public static final SoundType f_56746_ = new SoundType();
    /** a vanilla sound set */
    public static final SoundType f_56753_ = new SoundType();
    /** a vanilla sound set */
    public static final SoundType f_56758_ = new SoundType();
    /** a vanilla sound set */
    public static final SoundType f_56762_ = new SoundType();
    private static final SoundEvent BREAK = SoundEvent.m_262824_(new ResourceLocation("minecraft", "block.stone.break"));

    private SoundType() {}

    /** getBreakSound */
    public SoundEvent m_56775_() { return BREAK; }
}
