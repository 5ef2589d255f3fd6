// Stand-in for Fabric: only what ZalraLor calls.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
    public static final Identifier HOTBAR = Identifier.parse("hotbar");
    public static final Identifier CHAT = Identifier.parse("chat");

    private VanillaHudElements() {}
}
