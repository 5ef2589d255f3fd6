// Stand-in for the Minecraft client: only what ZalraLor calls.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
}
