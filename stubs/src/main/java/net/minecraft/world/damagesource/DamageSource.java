// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.world.damagesource;

public final class DamageSource {
    private final String type;

    public DamageSource(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return type;
    }
}
