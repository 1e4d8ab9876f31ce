// Stand-in for Minecraft 1.16.5's TextFormatting: only the colour this mod uses.
package net.minecraft.util.text;

public enum TextFormatting {
    GOLD
}
