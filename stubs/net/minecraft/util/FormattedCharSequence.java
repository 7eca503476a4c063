// Stand-in for Minecraft's FormattedCharSequence: a line of styled characters, as laid out for drawing.
package net.minecraft.util;

public interface FormattedCharSequence {
    /** EMPTY */
    FormattedCharSequence f_13691_ = new FormattedCharSequence() {};
}
