/*
 * Runs the Fabric server side through the host game with a config written beforehand. It checks
 * the results through output lines, saved files and game rule reports. The tests cover start-up,
 * which writes the default config and language files and forces two game rules that stop restores.
 * They also cover the action-bar text for each held item, locator ranges, death waypoints, and
 * death saving with a kept recovery compass. Several tests stop one host and build a second on the
 * same directory, so saved files and config edits carry over while out is cleared.
 */
package com.zalralor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Fabric mod's server side as the stand-in Minecraft with the Fabric loader starts it. */
final class FabricServerTest {

    @TempDir
    Path dir;

    private final List<String> out = new ArrayList<>();

    /**
     * Must be called before start, since the host reads config.yml when it is built.
     */
    private void config(String yaml) throws IOException {
        Path file = dir.resolve("config/zalralor/config.yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, yaml, StandardCharsets.UTF_8);
    }

    private Main start(String... lines) throws Exception {
        Main host = new Main(dir, out::add);
        for (String line : lines) host.handle(line);
        return host;
    }

    private String last(String prefix) {
        for (int i = out.size() - 1; i >= 0; i--) {
            // Strips each § with its following character so expectations compare plain text;
            // returns null when no line has the prefix.
            if (out.get(i).startsWith(prefix)) return out.get(i).substring(prefix.length()).replaceAll("§.", "");
        }
        return null;
    }

    @Test
    void startWritesFilesForcesGameRulesAndStopRestoresThem() throws Exception {
        Main host = start("gamerules");
        // Start-up is expected to write the config and the seven bundled language files into
        // config/zalralor.
        for (String file : List.of("config.yml", "lang/ru.yml", "lang/en.yml", "lang/es.yml", "lang/de.yml", "lang/fr.yml",
                "lang/pt.yml", "lang/it.yml")) {
            assertTrue(Files.exists(dir.resolve("config/zalralor/" + file)), file);
        }
        assertTrue(out.contains("minecraft:overworld gamerules: locator_bar=true reduced_debug_info=true"));
        host.handle("stop");
        // Stop is expected to set both rules back to false.
        assertEquals("locator_bar=false reduced_debug_info=false", last("minecraft:overworld gamerules: "));
    }

    @Test
    void actionBarTextsForCompassLodestonesRecoveryDualAndClock() throws Exception {
        config("settings:\n  language: \"en\"\n");
        Main host = start("join Steve", "hold Steve main compass", "move Steve -12.7 70 30.2 west", "tick 10");
        // The position -12.7 70 30.2 is shown as -13 70 30, with W for the west facing.
        assertEquals("➤ -13 70 30 Plains W", last("Steve actionbar: "));
        host.handle("hold Steve main compass lodestone minecraft:overworld 100 64 -20");
        host.handle("hold Steve off compass lodestone minecraft:overworld -50 70 8");
        host.handle("tick 10");
        // With two lodestone compasses, the labelled coordinates of both targets follow the
        // player's own.
        assertEquals("➤ X: -13 Y: 70 Z: 30 | ⌂1 X: 100 Y: 64 Z: -20 | ⌂2 X: -50 Y: 70 Z: 8", last("Steve actionbar: "));
        host.handle("break minecraft:overworld 100 64 -20");
        host.handle("hold Steve off recovery_compass");
        host.handle("tick 10");
        // Breaking the main-hand lodestone turns its part into Lodestone broken, and the recovery
        // compass text follows after ║.
        assertEquals("➤ X: -13 Y: 70 Z: 30 | Lodestone broken ║ ⚰ No saved death", last("Steve actionbar: "));
        host.handle("time 13000");
        host.handle("weather rain");
        host.handle("hold Steve main clock");
        host.handle("hold Steve off air");
        host.handle("tick 10");
        // Time 13000 shows as 19:00, because day time starts at 6:00 and runs 1000 ticks per hour.
        assertEquals("⌚ Time: Evening 19:00 | Day 1 | Rain", last("Steve actionbar: "));
        // The edit is made while the host runs, and only the fresh host built after stop is
        // checked against it.
        Files.writeString(dir.resolve("config/zalralor/config.yml"), "settings:\n  language: \"ru\"\n"
                + "compass:\n  format-preset: \"minimal\"\n", StandardCharsets.UTF_8);
        host.handle("stop");
        out.clear();
        start("join Steve", "hold Steve main compass", "move Steve -12.7 70 30.2 west", "tick 10");
        // The minimal preset drops the biome and the direction.
        assertEquals("➤ -13 70 30", last("Steve actionbar: "));
    }

    @Test
    void locatorRangesWaypointsAndVanillaDeathNeedle() throws Exception {
        config("locator-bar:\n  visible-range: 128.0\n  targets:\n    requirement: \"normal_compass\"\n");
        Main host = start("join Steve", "tick 3", "attrs Steve");
        // Without a compass both locator ranges are 0, since the requirement is a normal compass.
        assertEquals("receive=0.0 transmit=0.0", last("Steve attributes: "));
        host.handle("hold Steve main compass");
        host.handle("tick 8");
        host.handle("attrs Steve");
        // Holding a compass raises both ranges to the configured 128.
        assertEquals("receive=128.0 transmit=128.0", last("Steve attributes: "));
        host.handle("hold Steve main air");
        host.handle("tick 6");
        host.handle("attrs Steve");
        assertEquals("receive=0.0 transmit=0.0", last("Steve attributes: "));
        host.handle("move Steve 10 64 -5");
        host.handle("die Steve");
        host.handle("respawn Steve");
        host.handle("hold Steve main recovery_compass");
        host.handle("tick 10");
        // The recovery compass is expected to send a tracking waypoint at the death point 10 64
        // -5.
        assertTrue(out.contains("Steve packet: waypoint track style zalralor:recovery color #D64545 at 10 64 -5"));
        host.handle("lastdeath Steve");
        assertEquals("minecraft:overworld 10 64 -5", last("Steve last death: "));
        host.handle("hold Steve main air");
        host.handle("tick 10");
        // Empty hands untrack the waypoint.
        assertEquals("untrack", last("Steve packet: waypoint "));
    }

    @Test
    void deathIsSavedRemindedAndRecoveryCompassKept() throws Exception {
        config("settings:\n  language: \"en\"\nrecovery_compass:\n  keep-after-death: true\n");
        Main host = start("join Steve", "hold Steve main recovery_compass", "hold Steve off clock", "move Steve 5 70 5", "die Steve");
        assertEquals("☠ Death location saved!", last("Steve chat: "));
        // Only the clock drops; keep-after-death holds the recovery compass back and returns it
        // after respawn.
        assertEquals("[1x clock]", last("Steve drops: "));
        host.handle("respawn Steve");
        host.handle("tick 3");
        host.handle("inventory Steve");
        assertEquals("[1x recovery_compass]", last("Steve inventory: "));
        host.handle("stop");
        // The death point is saved as semicolon-separated fields when the host stops.
        assertTrue(Files.readString(dir.resolve("config/zalralor/data/death-points.txt")).contains(";minecraft:overworld;5.0;70.0;5.0;"));
        out.clear();
        host = start("join Steve", "hold Steve main recovery_compass", "tick 10");
        // A new host loads the saved death and reminds the player on join.
        assertEquals("☠ You have a saved death location!", last("Steve chat: "));
        assertTrue(last("Steve actionbar: ").startsWith("⚰ 5 70 5 (Overworld)"));
        // Dying, quitting and rejoining is expected to still return the compass.
        for (String line : List.of("die Steve", "quit Steve", "join Steve", "tick 3", "inventory Steve")) host.handle(line);
        assertEquals("[1x recovery_compass]", last("Steve inventory: "));
    }
}
