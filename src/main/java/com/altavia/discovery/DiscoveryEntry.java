/*
 * Represents one discovered item variant as a registry id plus a normalized stack tag, with
 * equality on both parts so entries work as set elements and map values. fromStack builds entries
 * from live stacks, and save and load convert them to and from a two-key compound. write and read
 * send that same compound through a PacketBuffer, and createStack turns an entry back into a
 * stack.
 */
package com.altavia.discovery;

import java.util.Objects;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.nbt.CompoundNBT;
import net.minecraft.network.PacketBuffer;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A single discovery fact.
 *
 * <p>The entry stores both the registry ID and the serialized stack NBT, so variants of
 * the same item, such as enchanted books with different enchantments, stay separate.</p>
 */
public final class DiscoveryEntry {

    private static final String NBT_ITEM_ID = "ItemId";
    private static final String NBT_STACK = "Stack";

    private final ResourceLocation itemId;
    private final CompoundNBT stackNbt;

    private DiscoveryEntry(ResourceLocation itemId, CompoundNBT stackNbt) {
        this.itemId = itemId;
        // A null tag becomes an empty compound, so stackNbt is never null and equals and hashCode
        // need no null case.
        this.stackNbt = stackNbt == null ? new CompoundNBT() : stackNbt.func_74737_b();
    }

    /**
     * Creates a discovery entry from an item stack.
     *
     * <p>Count, damage and repair cost are stripped, so stacks differing only in these
     * produce the same entry.</p>
     */
    public static DiscoveryEntry fromStack(ItemStack stack) {
        if (stack == null || stack.func_190926_b()) {
            // A null result means the stack cannot be a discovery; the recipe indexer counts such
            // results as recipes without output.
            return null;
        }

        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.func_77973_b());

        if (itemId == null) {
            return null;
        }

        ItemStack normalized = normalizeForDiscovery(stack);
        CompoundNBT stackNbt = new CompoundNBT();
        // equals later compares this whole tag, so two stacks give equal entries only when
        // everything left after normalization matches.
        normalized.func_77955_b(stackNbt);

        return new DiscoveryEntry(itemId, stackNbt);
    }

    public ResourceLocation getItemId() {
        return itemId;
    }

    public CompoundNBT getStackNbt() {
        return stackNbt.func_74737_b();
    }

    public ItemStack createStack() {
        // The stored tag is preferred so that NBT variants such as distinct enchantments survive.
        // An empty or unreadable tag, or one that yields an empty stack, falls back to a plain
        // stack of the registered item.
        if (!stackNbt.isEmpty()) {
            try {
                ItemStack stack = ItemStack.func_199557_a(stackNbt.func_74737_b());

                if (!stack.func_190926_b()) {
                    return stack;
                }
            } catch (Exception ignored) {
                // Fall back to reconstructing from the registry id below.
            }
        }

        Item item = ForgeRegistries.ITEMS.getValue(itemId);

        // An id that is no longer registered yields field_190927_a, which toString prints as the
        // bare id.
        if (item == null) {
            return ItemStack.field_190927_a;
        }

        return new ItemStack(item);
    }

    /**
     * Public so other code can apply the same normalization before comparing; for example, a
     * damaged stack of 16 and an undamaged stack of 1 normalize alike.
     */
    public static ItemStack normalizeForDiscovery(ItemStack stack) {
        ItemStack normalized = stack.func_77946_l();
        normalized.func_190920_e(1);
        normalized.func_196083_e("Damage");
        normalized.func_196083_e("RepairCost");
        return normalized;
    }

    /**
     * The stored format is ItemId as a string and Stack as a compound, and load reads the same two
     * keys.
     */
    public CompoundNBT save() {
        CompoundNBT nbt = new CompoundNBT();
        nbt.func_74778_a(NBT_ITEM_ID, itemId.toString());
        nbt.func_218657_a(NBT_STACK, stackNbt.func_74737_b());
        return nbt;
    }

    public static DiscoveryEntry load(CompoundNBT nbt) {
        if (nbt == null) {
            return null;
        }

        // 8 = NBT_TAG_STRING.
        if (!nbt.func_150297_b(NBT_ITEM_ID, 8)) {
            return null;
        }

        // If func_208304_a returns null, the whole entry is rejected instead of loading with a bad
        // id.
        ResourceLocation itemId = ResourceLocation.func_208304_a(nbt.func_74779_i(NBT_ITEM_ID));

        if (itemId == null) {
            return null;
        }

        // A missing or wrongly typed Stack key leaves an empty tag, so the entry still loads and
        // createStack builds a plain item.
        CompoundNBT stackNbt = new CompoundNBT();

        // 10 = NBT_TAG_COMPOUND.
        if (nbt.func_150297_b(NBT_STACK, 10)) {
            stackNbt = nbt.func_74775_l(NBT_STACK).func_74737_b();
        }

        return new DiscoveryEntry(itemId, stackNbt);
    }

    public void write(PacketBuffer buffer) {
        // Packets reuse the save format, so data from disk and from the network decode through the
        // same load path.
        buffer.func_150786_a(save());
    }

    public static DiscoveryEntry read(PacketBuffer buffer) {
        CompoundNBT nbt = buffer.func_150793_b();

        if (nbt == null) {
            return null;
        }

        return load(nbt);
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (!(object instanceof DiscoveryEntry)) {
            return false;
        }

        DiscoveryEntry other = (DiscoveryEntry) object;

        // Both parts must match, so the same item with different enchantments gives unequal
        // entries.
        return Objects.equals(itemId, other.itemId) && Objects.equals(stackNbt, other.stackNbt);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so hash-based sets and maps agree with
        // equality.
        return Objects.hash(itemId, stackNbt);
    }

    @Override
    public String toString() {
        // Goes through createStack, so an entry whose stored tag cannot be read prints like a
        // plain item.
        ItemStack stack = createStack();

        if (stack.func_190926_b()) {
            return itemId.toString();
        }

        if (!stack.func_77942_o()) {
            return itemId.toString();
        }

        return itemId + " " + stack.func_77978_p();
    }
}
