// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.world.entity.player;

import java.util.Optional;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
    private Optional<GlobalPos> lastDeathLocation = Optional.empty();

    public Optional<GlobalPos> getLastDeathLocation() {
        return lastDeathLocation;
    }

    public void setLastDeathLocation(Optional<GlobalPos> location) {
        lastDeathLocation = location;
    }
}
