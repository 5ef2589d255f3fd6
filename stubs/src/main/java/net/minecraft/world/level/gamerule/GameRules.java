// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.world.level.gamerule;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

/** Boolean game rules by name; the host's worlds start with both rules off. */
public final class GameRules {
    public static final Key LOCATOR_BAR = new Key("locator_bar");
    public static final Key REDUCED_DEBUG_INFO = new Key("reduced_debug_info");

    private final Map<String, BooleanValue> rules = new LinkedHashMap<>();

    public GameRules() {
        // Both start false here; the game's locator_bar rule defaults to true.
        rules.put(LOCATOR_BAR.name(), new BooleanValue());
        rules.put(REDUCED_DEBUG_INFO.name(), new BooleanValue());
    }

    public BooleanValue getRule(Key key) {
        return rules.get(key.name());
    }

    public Map<String, BooleanValue> all() {
        return rules;
    }

    public record Key(String name) {
    }

    public static final class BooleanValue {
        private boolean value;

        public boolean get() {
            return value;
        }

        public void set(boolean value, MinecraftServer server) {
            this.value = value;
        }

        @Override
        public String toString() {
            return Boolean.toString(value);
        }
    }
}
