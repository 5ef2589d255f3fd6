// Stand-in for the Minecraft client: only what ZalraLor calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public interface ItemOwner {
    Level level();

    LivingEntity asLivingEntity();
}
