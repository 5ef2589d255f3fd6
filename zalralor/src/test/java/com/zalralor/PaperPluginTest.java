/*
 * Runs the Paper plugin inside the server host in org.bukkit.craftbukkit.Main, with its files
 * under plugins/ZalraLor. It checks the plugin through output lines, the files it writes and the
 * commands it answers. Each test may write config.yml first and then starts a host, with or
 * without PacketEvents present. Some tests clear out and start a second host on the same
 * directory, which shows what the first one saved. The tests cover config migration, game rules,
 * the compass, lodestone, recovery, dual and clock texts, locator ranges, death saving, waypoint
 * packets and command permissions.
 */
package com.zalralor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The Paper plugin as the stand-in Paper server starts it. */
final class PaperPluginTest {

    @TempDir
    Path dir;

    private final List<String> out = new ArrayList<>();

    private void config(String yaml) throws IOException {
        // The plugin keeps its files in plugins/ZalraLor rather than the config/zalralor folder
        // the mod builds use.
        Path file = dir.resolve("plugins/ZalraLor/config.yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, yaml, StandardCharsets.UTF_8);
    }

    private Main start(boolean packetEvents, String... lines) throws Exception {
        // packetEvents decides whether the host offers PacketEvents; without it the plugin logs a
        // warning, as the last test checks.
        Main host = new Main(dir, packetEvents, out::add);
        for (String line : lines) host.handle(line);
        return host;
    }

    /** The last line starting with the prefix, without colour codes. */
    private String last(String prefix) {
        for (int i = out.size() - 1; i >= 0; i--) {
            if (out.get(i).startsWith(prefix)) return out.get(i).substring(prefix.length()).replaceAll("§.", "");
        }
        return null;
    }

    @Test
    void enableWritesFilesMigratesConfigAndForcesGameRules() throws Exception {
        // A user config with a comment, an unquoted value and only two settings, to be migrated on
        // enable.
        config("settings:\n  # mine\n  language: en\n  coordinate-decimals: 2\n");
        Main host = start(false, "gamerules");
        // The migrated file is read back with Bukkit's YamlConfiguration, so it has to be valid
        // YAML for that parser.
        YamlConfiguration saved = YamlConfiguration.loadConfiguration(dir.resolve("plugins/ZalraLor/config.yml").toFile());
        assertEquals("en", saved.getString("settings.language"));
        assertEquals(2, saved.getInt("settings.coordinate-decimals", 0));
        // compass.enabled was absent from the user file, so true shows a default was merged in
        // while the user's own values stayed.
        assertTrue(saved.getBoolean("compass.enabled", false));
        assertEquals("3.6.0", saved.getString("config-version"));
        // The user's comment stays above its key, and keys added by migration bring their own
        // comments.
        assertEquals(List.of("mine"), saved.getComments("settings.language"));
        assertEquals(List.of("Action bar refresh period in ticks (20 ticks = 1 s)."), saved.getComments("settings.update-period-ticks"));
        assertTrue(Files.exists(dir.resolve("plugins/ZalraLor/lang/ru.yml")));
        assertTrue(Files.exists(dir.resolve("plugins/ZalraLor/lang/en.yml")));
        // Paper reports the rules under camelCase names, and stop sets both to false.
        assertTrue(out.contains("world gamerules: locatorBar=true reducedDebugInfo=true"));
        host.handle("stop");
        assertEquals("locatorBar=false reducedDebugInfo=false", last("world gamerules: "));
    }

    @Test
    void compassShowsCoordinatesBiomeAndDirectionByLanguageAndPreset() throws Exception {
        Main host = start(false, "join Steve", "hold Steve main compass", "move Steve -12.7 70 30.2 90");
        // No config is written, so defaults apply: Russian texts in the labelled format, ending
        // with the direction for yaw 90, which is west.
        assertEquals("➤ X: -13 Y: 70 Z: 30 | Равнины | З", last("Steve actionbar: "));
        Files.writeString(dir.resolve("plugins/ZalraLor/config.yml"), "settings:\n  language: en\n  coordinate-decimals: 1\n"
                + "  use-short-directions: false\n  check-both-hands: false\ncompass:\n  format-preset: compact\n", StandardCharsets.UTF_8);
        // Reload needs the zalralor.reload permission, and the new file takes effect after /cl
        // reload without restarting the host.
        host.handle("perm Steve zalralor.reload");
        host.handle("cmd Steve /cl reload");
        host.handle("move Steve -12.7 70 31.2 90");
        // One decimal gives -12.7 / 70.0 / 31.2, and the long direction name replaces the short
        // one; the move alone refreshes the text, with no tick.
        assertEquals("➤ -12.7 / 70.0 / 31.2 | West", last("Steve actionbar: "));
        // check-both-hands is now false, so the off-hand clock shows only after swap puts it in
        // the main hand.
        for (String line : List.of("hold Steve off clock", "tick 1", "swap Steve", "tick 1")) host.handle(line);
        assertTrue(last("Steve actionbar: ").startsWith("⌚ Time: "));
    }

    @Test
    void lodestoneCompassShowsTargetThenBrokenText() throws Exception {
        config("settings:\n  language: en\n");
        start(false, "join Steve", "hold Steve main compass lodestone world 100 64 -20", "tick 2");
        // The lodestone target is listed after the player's own position.
        assertEquals("➤ X: 0 Y: 64 Z: 0 | ⌂ X: 100 Y: 64 Z: -20 | E", last("Steve actionbar: "));
        out.clear();
        // A second host on the same directory, where the lodestone block is replaced by stone
        // before the tick.
        start(false, "join Alex", "hold Alex main compass lodestone world 100 64 -20", "block world 100 64 -20 stone", "tick 2");
        assertEquals("➤ X: 0 Y: 64 Z: 0 | Lodestone broken", last("Alex actionbar: "));
    }

    @Test
    void recoveryCompassShowsNoDeathThenTheDeathPoint() throws Exception {
        config("settings:\n  language: en\nrecovery_compass:\n  show-death-height: true\n");
        Main host = start(false, "join Steve", "hold Steve main recovery_compass", "tick 2");
        assertEquals("⚰ No saved death", last("Steve actionbar: "));
        host.handle("move Steve 10 64 10 0");
        host.handle("die Steve");
        host.handle("respawn Steve");
        host.handle("hold Steve main recovery_compass");
        host.handle("move Steve 100 70 -5 180");
        // Death at 10 64 10 seen from 100 70 -5: dx 90, dy 6 and dz 15 give about 91 m, and the
        // point lies 6 below. Facing yaw 180, which is north, the mostly-west point is on the
        // left, hence ← W.
        assertEquals("⚰ 10 64 10 (Overworld) (0 sec) (91m) ↓6m [← W]", last("Steve actionbar: "));
    }

    @Test
    void dualModeOrderAndClock() throws Exception {
        config("settings:\n  language: en\ndual-mode:\n  priority: recovery_first\nclock:\n  use-24-hour: false\n");
        Main host = start(false, "join Steve", "hold Steve main compass", "hold Steve off recovery_compass", "tick 2");
        // recovery_first puts the death text first even though the compass is in the main hand.
        assertEquals("⚰ No saved death ║ ➤ 0 64 0 Plains S", last("Steve actionbar: "));
        host.handle("time 13000");
        host.handle("weather thunder");
        host.handle("hold Steve main clock");
        host.handle("hold Steve off air");
        host.handle("tick 2");
        // With use-24-hour off, time 13000 shows as 7:00 PM.
        assertEquals("⌚ Time: Evening 7:00 PM | Day 1 | Thunder", last("Steve actionbar: "));
    }

    @Test
    void locatorRangesFollowCompassRequirementWorldAndHealth() throws Exception {
        // Here disabled-worlds is a YAML list, and players under 20 percent health lose the
        // locator.
        config("locator-bar:\n  visible-range: 128.0\n  disabled-worlds:\n  - world_nether\n  hide-below-health-20-percent: true\n"
                + "  targets:\n    requirement: normal_compass\n");
        Main host = start(false, "join Steve", "tick 5", "attrs Steve");
        assertEquals("receive=0.0 transmit=0.0", last("Steve attributes: "));
        host.handle("hold Steve main compass");
        host.handle("tick 5");
        host.handle("attrs Steve");
        assertEquals("receive=128.0 transmit=128.0", last("Steve attributes: "));
        // Health 3 of 20 is 15 percent, below the limit, so both ranges drop to 0 although a
        // compass is held.
        host.handle("health Steve 3");
        host.handle("hold Steve main compass");
        host.handle("tick 5");
        host.handle("attrs Steve");
        assertEquals("receive=0.0 transmit=0.0", last("Steve attributes: "));
        host.handle("health Steve 20");
        // At full health the nether world is listed as disabled, so the ranges stay 0.
        host.handle("world Steve world_nether");
        host.handle("tick 5");
        host.handle("attrs Steve");
        assertEquals("receive=0.0 transmit=0.0", last("Steve attributes: "));
        host.handle("quit Steve");
        host.handle("attrs Steve");
        // Quitting sets both ranges back to 6.0E7.
        assertEquals("receive=6.0E7 transmit=6.0E7", last("Steve attributes: "));
    }

    @Test
    void deathsAreSavedRemindedAndRecoveryCompassKept() throws Exception {
        config("settings:\n  language: en\nrecovery_compass:\n  keep-after-death: true\n");
        Main host = start(false, "join Steve", "hold Steve main recovery_compass", "hold Steve off compass", "die Steve");
        assertEquals("☠ Death location saved!", last("Steve chat: "));
        // Only the off-hand compass drops, at the death point 0 64 0.
        assertEquals("1x compass at 0 64 0", last("world drops "));
        host.handle("respawn Steve");
        host.handle("tick 2");
        host.handle("inventory Steve");
        assertEquals("[1x recovery_compass]", last("Steve inventory: "));
        host.handle("stop");
        // On stop the death point is saved in deaths.yml with the world name quoted.
        assertTrue(Files.readString(dir.resolve("plugins/ZalraLor/deaths.yml")).contains("world: \"world\""));
        out.clear();
        start(false, "join Steve", "hold Steve main recovery_compass", "tick 2");
        assertEquals("☠ You have a saved death location!", last("Steve chat: "));
        assertTrue(last("Steve actionbar: ").startsWith("⚰ 0 64 0 (Overworld)"));
    }

    @Test
    void packetEventsMarkersTrackUpdateAndUntrack() throws Exception {
        Main host = start(true, "join Steve", "die Steve", "respawn Steve", "hold Steve main recovery_compass", "tick 10");
        // With PacketEvents present, the first death sends a TRACK packet at 0 64 0.
        assertEquals("waypoint TRACK zalralor:death at 0 64 0 color #FF5555", last("Steve packet: "));
        host.handle("move Steve 30 64 30");
        host.handle("die Steve");
        host.handle("respawn Steve");
        host.handle("hold Steve main recovery_compass");
        host.handle("tick 10");
        // A second death at 30 64 30 updates the same marker instead of tracking a new one.
        assertEquals("waypoint UPDATE zalralor:death at 30 64 30 color #FF5555", last("Steve packet: "));
        host.handle("hold Steve main air");
        host.handle("tick 10");
        // Empty hands untrack the marker.
        assertEquals("waypoint UNTRACK zalralor:death at 30 64 30", last("Steve packet: "));
        out.clear();
        // A host without PacketEvents is expected to log a warning at start.
        start(false);
        assertTrue(last("console WARNING: ").contains("PacketEvents was not found"));
    }

    @Test
    void commandsAnswerWithPermissionsAndTargets() throws Exception {
        config("settings:\n  language: en\n");
        // Both /cl and /zalralor are accepted, and info answers a player who holds no permission.
        Main host = start(false, "join Steve", "join Alex", "cmd Steve /cl info");
        assertTrue(out.contains("Steve chat: §6§lZalraLor §7v3.6.0"));
        host.handle("cmd Steve /zalralor reload");
        // Steve has no permissions, so reload and status for another player are refused.
        assertEquals("Not enough permission.", last("Steve chat: "));
        host.handle("cmd Steve /cl status Alex");
        assertEquals("Not enough permission.", last("Steve chat: "));
        host.handle("cmd console /cl status");
        // The console must name a target for status, and an unknown name is reported back.
        assertEquals("This command can only be used by a player.", last("console: "));
        host.handle("cmd console /cl status Nobody");
        assertEquals("Player not found: Nobody", last("console: "));
        host.handle("cmd console /zalralor status Alex");
        // The console's status and reload requests are answered without a permission refusal.
        assertTrue(out.contains("console: §6ZalraLor status: §fAlex"));
        host.handle("cmd Steve /zalralor status");
        assertTrue(out.contains("Steve chat: §6ZalraLor status: §fSteve"));
        host.handle("cmd console /cl reload");
        assertEquals("ZalraLor reloaded.", last("console: "));
        host.handle("cmd console /cl refresh all");
        // refresh accepts either all or a player name.
        assertTrue(last("console: ").startsWith("Refresh requested."));
        host.handle("cmd console /cl refresh Alex");
        assertTrue(last("console: ").startsWith("Refresh requested."));
        host.handle("cmd console /cl debug on");
        assertEquals("Debug mode enabled.", last("console: "));
        host.handle("cmd console /cl debug toggle");
        // toggle switches debug back off, and off still reports disabled when it already is.
        assertEquals("Debug mode disabled.", last("console: "));
        host.handle("cmd console /cl debug off");
        assertEquals("Debug mode disabled.", last("console: "));
    }
}
