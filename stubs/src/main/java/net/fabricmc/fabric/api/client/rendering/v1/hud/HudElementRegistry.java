// Stand-in for Fabric: only what ZalraLor calls.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.resources.Identifier;

/** The HUD layers in drawing order: the vanilla ones and those attached around them. */
public final class HudElementRegistry {
    private static final List<Map.Entry<Identifier, HudElement>> LAYERS = new ArrayList<>();

    static {
        clear();
    }

    private HudElementRegistry() {}

    public static void attachElementBefore(Identifier beforeThis, Identifier id, HudElement element) {
        for (int i = 0; i < LAYERS.size(); i++) {
            if (LAYERS.get(i).getKey().equals(beforeThis)) {
                LAYERS.add(i, Map.entry(id, element));
                return;
            }
        }
        throw new IllegalArgumentException("No HUD element " + beforeThis);
    }

    public static List<Map.Entry<Identifier, HudElement>> layers() {
        return LAYERS;
    }

    public static void clear() {
        LAYERS.clear();
        // Only these two vanilla layers exist here, so attaching before any other vanilla id
        // throws, while Fabric registers every vanilla HUD element.
        LAYERS.add(Map.entry(VanillaHudElements.HOTBAR, (graphics, delta) -> { }));
        LAYERS.add(Map.entry(VanillaHudElements.CHAT, (graphics, delta) -> { }));
    }
}
