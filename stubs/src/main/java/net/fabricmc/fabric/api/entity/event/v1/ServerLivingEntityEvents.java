// Stand-in for Fabric: only what ZalraLor calls.
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

public final class ServerLivingEntityEvents {
    /**
     * This event has no invoker as Fabric's has; the host asks each listener in turn.
     */
    public static final Event<AllowDeath> ALLOW_DEATH = new Event<>();

    private ServerLivingEntityEvents() {}

    public interface AllowDeath {
        boolean allowDeath(LivingEntity entity, DamageSource damageSource, float damageAmount);
    }
}
