/*
 * Drives the Fabric client through the host game in net.minecraft.client.main.Main. The host reads
 * config/zalralor/config.yml under a temporary game directory, runs text commands through handle,
 * and reports everything it does as lines collected in out. The tests check the HUD overlay's
 * text, position, scale and colours. They check that the settings screen writes each change to
 * config.yml, applies it, and saves, exports, imports and loads profiles, and they check the
 * language button's cycle, the help screen's sections and the help file. Assertions read either
 * the output lines, often only those since a given command, or the config file itself.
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

/** The Fabric mod's client side: the HUD overlay and the settings and help screens, on the stand-in game. */
final class FabricClientTest {

    @TempDir
    Path dir;

    /**
     * Holds every line the host reports, in order; JUnit makes a fresh test instance for each
     * method, so each test starts with an empty list.
     */
    private final List<String> out = new ArrayList<>();

    private Main start(String yaml, String... lines) throws Exception {
        // The config is written before Main is built so the host reads it at startup.
        Path file = dir.resolve("config/zalralor/config.yml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, yaml, StandardCharsets.UTF_8);
        Main host = new Main(dir, out::add);
        for (String line : lines) host.handle(line);
        return host;
    }

    private List<String> since(String action, String prefix) {
        // Relies on the host echoing each command as "> " plus the command; if the command was
        // never echoed, from is -1 and subList throws.
        int from = out.lastIndexOf("> " + action);
        return out.subList(from, out.size()).stream().filter(l -> l.startsWith(prefix)).toList();
    }

    private String config() throws IOException {
        return Files.readString(dir.resolve("config/zalralor/config.yml"), StandardCharsets.UTF_8);
    }

    @Test
    void overlayPayloadIsDrawnByTheHudAndCleared() throws Exception {
        // Opacity 40 becomes alpha 0x66 in the background colour, since 40% of 255 is 102, and
        // scale-percent 150 appears as scale 1.50.
        Main host = start("settings:\n  language: \"en\"\n  message-output-mode: \"overlay\"\n  overlay-line-spacing: 12\n"
                + "overlay:\n  anchor: \"top_right\"\n  scale-percent: 150\n  background: true\n  background-opacity: 40\n"
                + "  text-shadow: false\n", "join Steve", "hold Steve main compass", "hold Steve off recovery_compass", "tick 10", "render");
        List<String> hud = since("render", "hud: ");
        assertTrue(hud.contains("hud: text §6➤§f §a0§f §a64§f §a0§f §fPlains§f §fS at 321,6 scale 1.50 #FFFFFFFF"), hud.toString());
        assertTrue(hud.contains("hud: text §e⚰§f §7No saved death at 330,24 scale 1.50 #FFFFFFFF"), hud.toString());
        // The first HUD line after the render is expected to be the background fill.
        assertTrue(hud.get(0).endsWith("#66000000"), hud.get(0));
        host.handle("hold Steve main air");
        host.handle("hold Steve off air");
        host.handle("tick 10");
        host.handle("render");
        // With both hands empty, the overlay is expected to draw nothing.
        assertTrue(since("render", "hud: ").isEmpty());
    }

    @Test
    void settingsScreenWritesConfigReloadsRuntimeAndKeepsProfiles() throws Exception {
        Main host = start("settings:\n  language: \"en\"\n", "join Steve", "hold Steve main compass", "tick 10",
                "key key.zalralor.open_settings", "screen");
        assertTrue(out.contains("screen: ZalraLorConfigScreen"));
        host.handle("click Check both hands");
        assertTrue(config().contains("check-both-hands: false"));
        host.handle("click Overlay");
        host.handle("slide Scale=1.0");
        // The full slider position is expected to write 200.
        assertTrue(config().contains("scale-percent: 200"));
        host.handle("click Format");
        for (int i = 0; i < 3; i++) host.handle("click Compass preset");
        host.handle("scroll -5");
        host.handle("type Custom compass format=&aAt {x}");
        // Each screen edit is expected in config.yml at once, before Apply.
        assertTrue(config().contains("custom-format: \"&aAt {x}\""));
        host.handle("click Apply");
        host.handle("tick 10");
        // After Apply and a tick, the action bar uses the typed format.
        assertEquals("Steve actionbar: §aAt §a0", out.get(out.size() - 1));
        host.handle("click Profiles");
        host.handle("click Save profile");
        assertTrue(Files.readString(dir.resolve("config/zalralor/profiles/slot1.yml")).contains("\"&aAt {x}\""));
        host.handle("click Export");
        assertTrue(Files.readString(dir.resolve("config/zalralor/zalralor-export.yml")).contains("\"&aAt {x}\""));
        host.handle("clipboard");
        assertTrue(out.get(out.size() - 1).contains("custom-format: \"&aAt {x}\""));
        host.handle("click Reset all");
        // Reset all blanks the custom format; Load profile and Import then each restore it, from
        // slot1.yml and from the export file.
        assertTrue(config().contains("custom-format: \"\""));
        host.handle("click Load profile");
        assertTrue(config().contains("custom-format: \"&aAt {x}\""));
        host.handle("click Reset all");
        host.handle("click Import");
        assertTrue(config().contains("custom-format: \"&aAt {x}\""));
        host.handle("click Close");
        host.handle("wait 200");
        host.handle("render");
        host.handle("screen");
        // After Close and a wait, no screen is left.
        assertEquals("screen: none", out.get(out.size() - 1));
        host.handle("modmenu");
        host.handle("click General");
        List<String> languages = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            host.handle("click #9");
            // The regex pulls the quoted value of the two-space-indented language key out of the
            // whole file.
            languages.add(config().replaceAll("(?s).*\n  language: \"(\\w+)\".*", "$1"));
        }
        // Starting from en, eight clicks on widget #9 walk the whole cycle and come back to en.
        assertEquals(List.of("es", "de", "fr", "pt", "it", "auto", "ru", "en"), languages);
        host.handle("click #9");
        host.handle("screen");
        // A ninth click selects es, and the rebuilt screen's widget labels change language with
        // it.
        assertTrue(out.contains("widget: StyledButton 'Comprobar ambas manos'"));
    }

    @Test
    void helpScreenSwitchesSectionsAndShiftWritesTheHelpFile() throws Exception {
        Main host = start("settings:\n  language: \"ru\"\n", "join Steve", "modmenu", "click Помощь", "screen");
        assertTrue(out.contains("screen: ZalraLorHelpScreen"));
        host.handle("click Часы");
        host.handle("render");
        // Clicking a section is expected to draw its title at 148,44.
        assertTrue(since("render", "screen: text ").stream().anyMatch(l -> l.startsWith("screen: text Часы at 148,44")));
        host.handle("click Назад");
        host.handle("screen");
        assertEquals("screen: ZalraLorConfigScreen", since("screen", "screen: ").get(0));
        host.handle("click Помощь +shift");
        // Shift-clicking the help button is expected to write the help text file in the current
        // language.
        assertTrue(Files.readString(dir.resolve("config/zalralor/help/ZalraLor-Help-RU.txt")).startsWith("ZalraLor 3.6.0 — Справка"));
    }
}
