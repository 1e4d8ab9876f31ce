// Stand-in for Minecraft 1.16.5's ItemStack: an item, a count and an optional tag.
package net.minecraft.item;

import net.minecraft.nbt.CompoundNBT;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {

    /** EMPTY. */
    public static final ItemStack field_190927_a = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private CompoundNBT tag;

    public ItemStack(Item item) {
        this(item, 1);
    }

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    /** isEmpty. */
    public boolean func_190926_b() {
        return item == null || count <= 0;
    }

    /** getItem. */
    public Item func_77973_b() {
        return item;
    }

    /** copy. */
    public ItemStack func_77946_l() {
        ItemStack copy = new ItemStack(item, count);
        copy.tag = tag == null ? null : tag.func_74737_b();
        return copy;
    }

    /** setCount. */
    public void func_190920_e(int count) {
        this.count = count;
    }

    /** hasTag. */
    public boolean func_77942_o() {
        return tag != null;
    }

    /** getTag. */
    public CompoundNBT func_77978_p() {
        return tag;
    }

    /** getOrCreateTag. */
    public CompoundNBT func_196082_o() {
        if (tag == null) {
            tag = new CompoundNBT();
        }
        return tag;
    }

    /** removeChildTag: a tag left empty becomes no tag. */
    public void func_196083_e(String key) {
        if (tag != null) {
            tag.func_82580_o(key);
            if (tag.isEmpty()) {
                tag = null;
            }
        }
    }

    /** write: id, Count and, when present, tag. */
    public CompoundNBT func_77955_b(CompoundNBT nbt) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        nbt.func_74778_a("id", id == null ? "minecraft:air" : id.toString());
        nbt.func_74774_a("Count", (byte) count);
        if (tag != null) {
            nbt.func_218657_a("tag", tag.func_74737_b());
        }
        return nbt;
    }

    /** read: EMPTY for an unknown or malformed id. */
    public static ItemStack func_199557_a(CompoundNBT nbt) {
        ResourceLocation id = ResourceLocation.func_208304_a(nbt.func_74779_i("id"));
        Item item = id == null ? null : ForgeRegistries.ITEMS.getValue(id);
        if (item == null) {
            return field_190927_a;
        }
        ItemStack stack = new ItemStack(item, nbt.func_74771_c("Count"));
        if (nbt.func_150297_b("tag", 10)) {
            stack.tag = nbt.func_74775_l("tag").func_74737_b();
        }
        return stack;
    }

    /** The item id and tag, as the example prints stacks. */
    @Override
    public String toString() {
        return ForgeRegistries.ITEMS.getKey(item) + (tag == null ? "" : tag.toString());
    }
}
