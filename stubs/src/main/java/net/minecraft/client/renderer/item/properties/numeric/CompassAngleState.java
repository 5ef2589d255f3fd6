// Stand-in for the Minecraft client: only what ZalraLor calls.
package net.minecraft.client.renderer.item.properties.numeric;

/** The compass needle property that CompassNeedleMixin targets; no stand-in applies mixins. */
public class CompassAngleState {
    public enum CompassTarget {
        NONE, SPAWN, LODESTONE, RECOVERY
    }
}
