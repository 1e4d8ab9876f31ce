// Stand-in for Minecraft 1.16.5's Item: an item type, named by its entry in ForgeRegistries.ITEMS.
package net.minecraft.item;

public class Item {
}
