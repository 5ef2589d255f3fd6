/*
 * Runs the Forge build through the host game and checks that the same runtime works on Forge
 * events. It covers the compass action bar, death saving with a kept recovery compass, the
 * reminder after rejoining, and a config change made through the mod list screen. Everything
 * happens in one test on one host, so each step depends on the state the earlier ones left.
 */
package com.zalralor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Forge mod as the stand-in game with the Forge loader starts it. */
final class ForgeModTest {

    @TempDir
    Path dir;

    private final List<String> out = new ArrayList<>();

    private String last(String prefix) {
        for (int i = out.size() - 1; i >= 0; i--) {
            if (out.get(i).startsWith(prefix)) return out.get(i).substring(prefix.length()).replaceAll("§.", "");
        }
        return null;
    }

    @Test
    void runtimeRunsOnForgeEventsAndTheModListScreenWritesConfig() throws Exception {
        // The config is written before Main is built, since start-up reads it.
        Files.createDirectories(dir.resolve("config/zalralor"));
        Files.writeString(dir.resolve("config/zalralor/config.yml"), "settings:\n  language: \"en\"\n"
                + "recovery_compass:\n  keep-after-death: true\n", StandardCharsets.UTF_8);
        Main host = new Main(dir, true, out::add);
        assertTrue(Files.exists(dir.resolve("config/zalralor/lang/en.yml")));
        for (String line : List.of("join Steve", "hold Steve main compass", "move Steve -12.7 70 30.2 west", "tick 10")) host.handle(line);
        assertEquals("➤ -13 70 30 Plains W", last("Steve actionbar: "));
        for (String line : List.of("move Steve 20 64 20", "hold Steve off recovery_compass", "die Steve")) host.handle(line);
        assertEquals("☠ Death location saved!", last("Steve chat: "));
        // Only the compass drops, because keep-after-death holds the recovery compass back.
        assertEquals("[1x compass]", last("Steve drops: "));
        assertTrue(Files.readString(dir.resolve("config/zalralor/data/death-points.txt")).contains(";minecraft:overworld;20.0;64.0;20.0;"));
        // Marks where the respawn output begins, so the empty action-bar check below looks only at
        // later lines.
        int respawned = out.size();
        for (String line : List.of("respawn Steve", "tick 3", "inventory Steve", "tick 10")) host.handle(line);
        assertEquals("[1x recovery_compass]", last("Steve inventory: "));
        // An empty action-bar message is expected after respawn.
        assertTrue(out.subList(respawned, out.size()).contains("Steve actionbar: "));
        assertTrue(last("Steve actionbar: ").startsWith("⚰ 20 64 20 (Overworld)"));
        for (String line : List.of("quit Steve", "join Steve")) host.handle(line);
        assertEquals("☠ You have a saved death location!", last("Steve chat: "));
        for (String line : List.of("hold Steve main recovery_compass", "hold Steve off compass", "tick 10")) host.handle(line);
        // Holding both items joins the two texts, with the death part after ║.
        assertTrue(last("Steve actionbar: ").contains(" ║ ⚰ 20 64 20"));
        for (String line : List.of("modlist", "click Check both hands", "click Close", "tick 10")) host.handle(line);
        assertTrue(Files.readString(dir.resolve("config/zalralor/config.yml"), StandardCharsets.UTF_8).contains("check-both-hands: false"));
        // With check-both-hands off, only the main-hand recovery compass text is left.
        assertTrue(last("Steve actionbar: ").startsWith("⚰ 20 64 20 (Overworld)"));
        host.handle("stop");
        assertEquals("locator_bar=false reduced_debug_info=false", last("minecraft:overworld gamerules: "));
    }
}
