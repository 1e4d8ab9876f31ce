// Stand-in for Forge 36's ForgeRegistries: the item registry.
package net.minecraftforge.registries;

import net.minecraft.item.Item;

public final class ForgeRegistries {

    public static final ForgeRegistry<Item> ITEMS = new ForgeRegistry<>();

    private ForgeRegistries() {
    }
}
