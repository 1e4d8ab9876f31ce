// Stand-in for Forge 36's ForgeRegistry: ids to entries, both ways.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.util.ResourceLocation;

public class ForgeRegistry<V> {

    private final Map<ResourceLocation, V> byId = new HashMap<>();
    private final Map<V, ResourceLocation> ids = new IdentityHashMap<>();

    public void register(ResourceLocation id, V value) {
        byId.put(id, value);
        ids.put(value, id);
    }

    /** Null for an unregistered entry. */
    public ResourceLocation getKey(V value) {
        return ids.get(value);
    }

    /** Null for an unknown id. */
    public V getValue(ResourceLocation id) {
        return byId.get(id);
    }
}
