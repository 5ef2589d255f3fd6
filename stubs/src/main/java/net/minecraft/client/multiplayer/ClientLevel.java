// Stand-in for the Minecraft client: only what ZalraLor calls.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class ClientLevel extends Level {
    private long gameTime;

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension);
    }

    public long getGameTime() {
        return gameTime;
    }
}
