/*
 * Checks the configuration readers against real input. The bundled language files are copied out
 * of the test classpath and loaded through LanguageData. A config.yml in the layout the settings
 * screen writes is loaded through ConfigData. A partial language file shows which values fall back
 * to the Russian defaults. Each test works in its own temporary directory and passes the same
 * logger to the loaders.
 */
package com.zalralor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class ConfigFilesTest {

    private static final Logger LOGGER = LoggerFactory.getLogger("test");

    @TempDir
    Path dir;

    private Path bundled(String name) throws IOException {
        // Flattening lang/en.yml to lang_en.yml keeps every copy directly in the temporary
        // directory without subdirectories; Files.copy without options fails if the target already
        // exists.
        Path target = dir.resolve(name.replace('/', '_'));
        // A resource missing from the classpath gives a null stream, and the copy then throws and
        // fails the test.
        try (InputStream in = ConfigFilesTest.class.getClassLoader().getResourceAsStream(name)) {
            Files.copy(in, target);
        }
        return target;
    }

    @Test
    void everyBundledLanguageLoadsItsOwnTexts() throws IOException {
        LanguageData en = LanguageData.load(bundled("lang/en.yml"), LOGGER);
        assertEquals("§e☠ §fDeath location saved!", en.messages.get("death-saved"));
        assertEquals("North", en.directions.get("north"));
        assertEquals("N", en.shortDirections.get("north"));
        assertEquals("Overworld", en.worldTranslations.get("minecraft:overworld"));
        assertEquals("%d sec", en.recoveryTimeFormats.get("seconds"));
        assertEquals("Равнины", LanguageData.load(bundled("lang/ru.yml"), LOGGER).biomeTranslations.get("plains"));
        for (String code : List.of("es", "de", "fr", "pt", "it")) {
            LanguageData data = LanguageData.load(bundled("lang/" + code + ".yml"), LOGGER);
            // North differing from the Russian default and a plains entry being present show that
            // each language file supplied its own texts instead of falling back.
            assertTrue(!data.directions.get("north").equals("Север") && data.biomeTranslations.containsKey("plains"), code);
        }
    }

    @Test
    void fileInTheScreensFormReadsBack() throws IOException {
        Path file = dir.resolve("config.yml");
        // Mixes a header comment, a blank line, a non-ASCII comment, quoted and plain scalars and
        // three levels of nesting.
        Files.writeString(file, """
                # ZalraLor 3.6.0 — config.yml
                config-version: "3.6.0"

                settings:
                  # Язык сообщений: auto / ru / en.
                  language: "EN"
                  coordinate-decimals: 2
                  dual-compass-separator: " §7/ "
                compass:
                  custom-format: "&6{x} \\"#1\\" \\\\ {z}"
                  show-biome: false
                locator-bar:
                  disabled-worlds: "world_nether, minecraft:the_end"
                  visible-range: 6.0E7
                  timings:
                    equip-pulse-delay-ticks: 10
                  targets:
                    requirement: "any_compass"
                debug:
                  enabled: true
                """, StandardCharsets.UTF_8);
        ConfigData config = ConfigData.load(file, LOGGER);
        // The quoted EN is expected back lower-cased.
        assertEquals("en", config.currentLanguage);
        assertEquals(2, config.coordinateDecimals);
        assertEquals(" §7/ ", config.dualSeparator);
        // After the text block's escapes, the file holds "&6{x} \"#1\" \\ {z}"; the quoted #
        // survives comment stripping, and unquoting leaves one quote for each \" and one backslash
        // for \\.
        assertEquals("&6{x} \"#1\" \\ {z}", config.compassCustomFormat);
        assertEquals(false, config.showBiome);
        // The comma-separated string is expected split into trimmed world names.
        assertEquals(List.of("world_nether", "minecraft:the_end"), config.locatorDisabledWorlds);
        // The exponent form 6.0E7 is expected as 60,000,000.
        assertEquals(60_000_000D, config.locatorVisibleRange);
        assertEquals(10L, config.locatorEquipPulseDelay);
        // No unequip delay is written, so this value is ConfigData's default.
        assertEquals(2L, config.locatorUnequipRestoreDelay);
        assertEquals(ConfigData.TargetRequirement.ANY_COMPASS, config.locatorTargetRequirement);
        assertTrue(config.debugMode);
    }

    @Test
    void missingFilesAndSectionsFallBack() throws IOException {
        Path lang = dir.resolve("partial.yml");
        Files.writeString(lang, "messages:\n  unknown: 'it''s unknown'\n", StandardCharsets.UTF_8);
        LanguageData data = LanguageData.load(lang, LOGGER);
        assertEquals("it's unknown", data.messages.get("unknown"));
        // The file has no directions section, so the Russian default is expected.
        assertEquals("Север", data.directions.get("north"));
        assertEquals(LanguageData.defaultsRu().compassFormat, data.compassFormat);
    }
}
