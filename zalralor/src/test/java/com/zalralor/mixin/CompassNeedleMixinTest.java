/*
 * Exercises the compass needle mixin's cross-dimension handler by calling it directly. A subclass
 * records the position it is asked to aim at, one reflective helper sets the mixin's private
 * target kind, and another invokes the handler with a fresh callback. The assertions on the
 * recorded position and the callback pass only if the handler converts coordinates between the
 * Nether and the Overworld, and steps aside when both are in one dimension.
 */
package com.zalralor.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Optional;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.properties.numeric.CompassAngleState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** No stand-in applies mixins: the injected handler runs here as Mixin would call it. */
final class CompassNeedleMixinTest {

    /**
     * Records the position the handler passes to the rotation method and returns a fixed 0.25, so
     * the test can tell that the callback's return value came from this call.
     */
    private static final class Needle extends CompassNeedleMixin {
        private BlockPos aimedAt;

        @Override
        protected float getRotationTowardsCompassTarget(ItemOwner owner, long gameTime, BlockPos pos) {
            aimedAt = pos;
            return 0.25F;
        }
    }

    private static Needle needle(CompassAngleState.CompassTarget target) throws ReflectiveOperationException {
        Needle needle = new Needle();
        // The field is private to the mixin, so it is set reflectively before each call, pairing
        // the recovery compass with RECOVERY and the lodestone compass with LODESTONE.
        Field field = CompassNeedleMixin.class.getDeclaredField("compassTarget");
        field.setAccessible(true);
        field.set(needle, target);
        return needle;
    }

    private static CallbackInfoReturnable<Float> point(Needle needle, ItemStack stack, LocalPlayer owner) throws ReflectiveOperationException {
        Method handler = CompassNeedleMixin.class.getDeclaredMethod("zalralor$pointAcrossDimensions",
                ItemStack.class, ClientLevel.class, int.class, ItemOwner.class, CallbackInfoReturnable.class);
        handler.setAccessible(true);
        CallbackInfoReturnable<Float> cir = new CallbackInfoReturnable<>();
        // The level comes from the owner, so the handler sees the player's own dimension.
        handler.invoke(needle, stack, owner.level(), 0, owner, cir);
        return cir;
    }

    @Test
    void targetsInTheOtherDimensionAreScaledAndTheSameDimensionIsLeftAlone() throws Exception {
        LocalPlayer inNether = new LocalPlayer(new ClientLevel(Level.NETHER), line -> { });
        inNether.setLastDeathLocation(Optional.of(GlobalPos.of(Level.OVERWORLD, new BlockPos(800, 64, -160))));
        Needle recovery = needle(CompassAngleState.CompassTarget.RECOVERY);
        CallbackInfoReturnable<Float> cir = point(recovery, new ItemStack(Items.RECOVERY_COMPASS, 1), inNether);
        // The Overworld death point is divided by 8 on x and z while y is kept: 800/8 = 100 and
        // -160/8 = -20.
        assertEquals(new BlockPos(100, 64, -20), recovery.aimedAt);
        assertEquals(0.25F, cir.getReturnValue());

        ItemStack lodestoneCompass = new ItemStack(Items.COMPASS, 1);
        lodestoneCompass.set(DataComponents.LODESTONE_TRACKER,
                new LodestoneTracker(Optional.of(GlobalPos.of(Level.NETHER, new BlockPos(10, 70, -3))), true));
        Needle lodestone = needle(CompassAngleState.CompassTarget.LODESTONE);
        point(lodestone, lodestoneCompass, new LocalPlayer(new ClientLevel(Level.OVERWORLD), line -> { }));
        // A Nether lodestone seen from the Overworld is multiplied by 8: 10*8 = 80 and -3*8 = -24,
        // with y 70 unchanged.
        assertEquals(new BlockPos(80, 70, -24), lodestone.aimedAt);

        Needle same = needle(CompassAngleState.CompassTarget.LODESTONE);
        // In the same dimension the callback stays uncancelled and the rotation method never runs,
        // so aimedAt remains null.
        assertFalse(point(same, lodestoneCompass, new LocalPlayer(new ClientLevel(Level.NETHER), line -> { })).isCancelled());
        assertNull(same.aimedAt);
    }
}
