// Stand-in for Fabric: only what ZalraLor calls.
package net.fabricmc.loader.api;

import java.nio.file.Path;

/** The loader as far as the program asks it: the config folder, config/ under the game folder. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of("");

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}
