// Stand-in for the Minecraft client: only what ZalraLor calls.
package net.minecraft.client.input;

public interface InputWithModifiers {
    int modifiers();
}
