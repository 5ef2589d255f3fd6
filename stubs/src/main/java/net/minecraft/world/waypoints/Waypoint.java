// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.world.waypoints;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Waypoint {
    final class Icon {
        /**
         * Starts null, unlike Minecraft's default style.
         */
        public ResourceKey<WaypointStyleAsset> style;
        public Optional<Integer> color = Optional.empty();

        @Override
        public String toString() {
            return "style " + (style == null ? "default" : style.location()) + color.map(c -> String.format(" color #%06X", c)).orElse("");
        }
    }
}
