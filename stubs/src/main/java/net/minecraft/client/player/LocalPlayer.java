// Stand-in for the Minecraft client: only what ZalraLor calls.
package net.minecraft.client.player;

import java.util.function.Consumer;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** The client's own player; its chat goes to the host's output. */
public final class LocalPlayer extends Player {
    private final ClientLevel level;
    private final Consumer<String> output;

    public LocalPlayer(ClientLevel level, Consumer<String> output) {
        this.level = level;
        this.output = output;
    }

    @Override
    public ClientLevel level() {
        return level;
    }

    public void sendSystemMessage(Component message) {
        output.accept("client chat: " + message.toLegacy());
    }
}
