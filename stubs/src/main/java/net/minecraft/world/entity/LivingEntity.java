// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.world.entity;

public abstract class LivingEntity {
}
