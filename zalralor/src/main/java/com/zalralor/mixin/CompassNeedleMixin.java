/*
 * Runs at the head of CompassAngleState.calculate to make recovery and lodestone compasses point
 * at a target in another dimension. zalralor$resolveTarget picks the target from the compass kind.
 * A target in the holder's current dimension, or no target at all, is left to the normal
 * calculation. Otherwise the target's X and Z are rescaled by 8 between Overworld and Nether, and
 * the needle angle toward that point is returned in place of the vanilla result.
 */
package com.zalralor.mixin;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.properties.numeric.CompassAngleState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(CompassAngleState.class)
public abstract class CompassNeedleMixin {

    @Shadow
    @Final
    private CompassAngleState.CompassTarget compassTarget;

    @Shadow
    protected abstract float getRotationTowardsCompassTarget(ItemOwner owner, long gameTime, BlockPos pos);

    /**
     * cancellable is required because setting a return value on the callback skips the rest of the
     * original method.
     */
    @Inject(method = "calculate", at = @At("HEAD"), cancellable = true)
    private void zalralor$pointAcrossDimensions(
            ItemStack itemStack,
            ClientLevel level,
            int seed,
            ItemOwner owner,
            CallbackInfoReturnable<Float> cir) {

        GlobalPos targetPos = zalralor$resolveTarget(itemStack, owner);
        // Returning without setting a value lets the vanilla calculation run unchanged.
        if (targetPos == null) {
            return;
        }

        ResourceKey<Level> currentDim = owner.level().dimension();
        ResourceKey<Level> targetDim = targetPos.dimension();

        if (targetDim == currentDim) {
            return;
        }

        BlockPos pos = targetPos.pos();
        double x = pos.getX();
        double z = pos.getZ();

        // Convert horizontal coordinates using the 8:1 Overworld/Nether scale
        if (targetDim == Level.OVERWORLD && currentDim == Level.NETHER) {
            x = x / 8.0;
            z = z / 8.0;
        } else if (targetDim == Level.NETHER && currentDim == Level.OVERWORLD) {
            x = x * 8.0;
            z = z * 8.0;
        }

        // containing floors each coordinate, so x=-1/8=-0.125 becomes block -1, not 0; Y is kept
        // unscaled.
        BlockPos scaled = BlockPos.containing(x, pos.getY(), z);
        cir.setReturnValue(getRotationTowardsCompassTarget(owner, level.getGameTime(), scaled));
    }

    private @Nullable GlobalPos zalralor$resolveTarget(ItemStack itemStack, ItemOwner owner) {
        // Recovery compasses aim at the player's last death; an owner that is not a Player yields
        // null.
        if (compassTarget == CompassAngleState.CompassTarget.RECOVERY) {
            return owner.asLivingEntity() instanceof Player player
                    ? player.getLastDeathLocation().orElse(null)
                    : null;
        }

        if (compassTarget == CompassAngleState.CompassTarget.LODESTONE) {
            // A lodestone compass without the tracker component, or with a tracker that has no
            // target, resolves to null.
            LodestoneTracker tracker = itemStack.get(DataComponents.LODESTONE_TRACKER);
            return tracker != null ? tracker.target().orElse(null) : null;
        }

        // Any other compass target is left entirely to vanilla.
        return null;
    }
}
