// Stand-in for Minecraft's FormattedCharSequence: a line of styled text as laid out by the font (nothing is drawn here).
package net.minecraft.util;

public interface FormattedCharSequence {
}
