// Stand-in for Forge: only what ZalraLor calls.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public final class LivingDeathEvent {
    private final LivingEntity entity;

    public LivingDeathEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntity() {
        return entity;
    }
}
