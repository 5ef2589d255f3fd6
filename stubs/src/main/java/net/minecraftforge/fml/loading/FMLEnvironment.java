// Stand-in for Forge: only what ZalraLor calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public final class FMLEnvironment {
    /**
     * Fixed to CLIENT in this stub; Forge sets it from the side the game was launched on.
     */
    public static Dist dist = Dist.CLIENT;

    private FMLEnvironment() {}
}
