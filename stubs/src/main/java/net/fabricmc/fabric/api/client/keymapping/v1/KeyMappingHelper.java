// Stand-in for Fabric: only what ZalraLor calls.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
    private static final List<KeyMapping> MAPPINGS = new ArrayList<>();

    private KeyMappingHelper() {}

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        // Fabric refuses a second mapping with the same name; this list keeps both.
        MAPPINGS.add(mapping);
        return mapping;
    }

    public static List<KeyMapping> mappings() {
        return MAPPINGS;
    }
}
