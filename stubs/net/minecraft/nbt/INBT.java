// Stand-in for Minecraft 1.16.5's INBT: a tag that can be deep-copied.
package net.minecraft.nbt;

public interface INBT {

    /** copy. */
    INBT func_74737_b();
}
