// Stand-in for Minecraft 1.16.5's ListNBT: a list of compound (or list) tags, compared by content.
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListNBT extends ArrayList<INBT> implements INBT {

    /** getCompound: the element when it is a compound, otherwise a new empty one. */
    public CompoundNBT func_150305_b(int index) {
        if (index >= 0 && index < size() && get(index) instanceof CompoundNBT) {
            return (CompoundNBT) get(index);
        }
        return new CompoundNBT();
    }

    @Override
    public ListNBT func_74737_b() {
        ListNBT copy = new ListNBT();
        for (INBT tag : this) {
            copy.add(tag.func_74737_b());
        }
        return copy;
    }
}
