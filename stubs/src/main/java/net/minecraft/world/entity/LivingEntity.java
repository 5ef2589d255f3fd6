// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity implements ItemOwner {
    @Override
    public abstract Level level();

    @Override
    public LivingEntity asLivingEntity() {
        return this;
    }
}
