package com.zalralor;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.function.IntConsumer;
import java.util.function.IntFunction;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.slf4j.LoggerFactory;

public final class ZalraLorConfigScreen extends Screen {

    private final Path configDir;

    private String language;
    private int coordinateDecimals;
    private long updateTicks;
    private String dualSeparator;
    private String dualPriority;
    private double locatorVisibleRange;
    private ConfigData.TargetRequirement locatorTargetRequirement;
    private String locatorDisabledWorlds;
    private int profileSlot = 1;

    private boolean dirty = false;

    private String compassFormatPreset;
    private String compassCustomFormat = "";
    private String recoveryFormatPreset;
    private String recoveryCustomFormat = "";

    private void noop() {
    }

    private void cycleLanguage() {
        language = switch (effectiveLanguage()) {
            case "auto" -> "ru";
            case "ru" -> "en";
            case "en" -> "es";
            case "es" -> "de";
            case "de" -> "fr";
            case "fr" -> "pt";
            case "pt" -> "it";
            default -> "auto";
        };
    }

    private void cycleUpdateTicks() {
        updateTicks = cycleLong(updateTicks, 1L, 5L, 10L, 20L);
    }

    private void cycleCoordinateDecimals() {
        coordinateDecimals = (coordinateDecimals + 1) % 3;
    }

    private void cycleSeparator() {
        dualSeparator = dualSeparator.contains("/") ? " §7║ " : dualSeparator.contains("║") ? " §7| " : " §7/ ";
    }

    private void cycleDualPriority() {
        dualPriority = "compass_first".equals(dualPriority) ? "recovery_first" : "compass_first";
    }

    private void cycleRequirement() {
        locatorTargetRequirement = switch (locatorTargetRequirement) {
            case EVERYONE -> ConfigData.TargetRequirement.NORMAL_COMPASS;
            case NORMAL_COMPASS -> ConfigData.TargetRequirement.ANY_COMPASS;
            case ANY_COMPASS -> ConfigData.TargetRequirement.EVERYONE;
        };
    }

    private void cycleRange() {
        if (locatorVisibleRange >= 60000000D) locatorVisibleRange = 128D;
        else if (locatorVisibleRange < 256D) locatorVisibleRange = 512D;
        else if (locatorVisibleRange < 1024D) locatorVisibleRange = 2048D;
        else locatorVisibleRange = 60000000D;
    }

    private void cycleCompassFormatPreset() {
        compassFormatPreset = nextPreset(compassFormatPreset);
        if ("custom".equals(compassFormatPreset) && (compassCustomFormat == null || compassCustomFormat.isBlank())) {
            compassCustomFormat = "&7{icon} &fX:{x} &7Y:{y} &7Z:{z} &8| &7{direction}";
        }
    }

    private void cycleRecoveryFormatPreset() {
        recoveryFormatPreset = nextPreset(recoveryFormatPreset);
        if ("custom".equals(recoveryFormatPreset) && (recoveryCustomFormat == null || recoveryCustomFormat.isBlank())) {
            recoveryCustomFormat = "&7{icon} &fX:{x} &7Y:{y} &7Z:{z} &8(&7{distance}&8)";
        }
    }

    private String nextPreset(String current) {
        return switch (current == null ? "classic" : current) {
            case "classic" -> "compact";
            case "compact" -> "minimal";
            case "minimal" -> "custom";
            default -> "classic";
        };
    }

    private void cycleDisabledWorlds() {
        String norm = locatorDisabledWorlds == null ? "" : locatorDisabledWorlds.trim();
        if (norm.isEmpty()) locatorDisabledWorlds = "minecraft:the_nether";
        else if (norm.equalsIgnoreCase("minecraft:the_nether")) locatorDisabledWorlds = "minecraft:the_end";
        else if (norm.equalsIgnoreCase("minecraft:the_end")) locatorDisabledWorlds = "minecraft:the_nether, minecraft:the_end";
        else locatorDisabledWorlds = "";
    }

    private String disabledWorldsName() {
        String gl = guiLang();
        boolean ex = GuiI18n.isExtra(gl);
        boolean en = !"ru".equals(gl);
        String norm = locatorDisabledWorlds == null ? "" : locatorDisabledWorlds.trim();
        if (norm.isEmpty()) return ex ? gi(gl, "worlds.none", "none") : (en ? "none" : "нет");
        if (norm.equalsIgnoreCase("minecraft:the_nether")) return ex ? gi(gl, "worlds.nether", "Nether") : (en ? "Nether" : "Незер");
        if (norm.equalsIgnoreCase("minecraft:the_end")) return ex ? gi(gl, "worlds.end", "The End") : (en ? "The End" : "Энд");
        if (norm.equalsIgnoreCase("minecraft:the_nether, minecraft:the_end")) return ex ? gi(gl, "worlds.both", "Nether + End") : (en ? "Nether + End" : "Незер + Энд");
        return ex ? gi(gl, "worlds.custom", "custom") : (en ? "custom" : "своё");
    }

    private void cycleProfileSlot() {
        profileSlot = profileSlot >= 3 ? 1 : profileSlot + 1;
    }

    private long cycleLong(long current, long... values) {
        for (int i = 0; i < values.length; i++) {
            if (current == values[i]) return values[(i + 1) % values.length];
        }
        return values[0];
    }

    private void exportConfigToClipboard() {
        boolean en = "en".equals(uiLang());
        try {
            String yaml = buildYaml();
            Files.createDirectories(configDir);
            Path out = configDir.resolve("zalralor-export.yml");
            Files.writeString(out, yaml, StandardCharsets.UTF_8);
            boolean clip = false;
            if (minecraft != null && minecraft.keyboardHandler != null) {
                minecraft.keyboardHandler.setClipboard(yaml);
                clip = true;
            }
            sendChatMessage("§a[ZalraLor] " + (en ? "Config exported to " : "Конфиг экспортирован в ") + out.toAbsolutePath() + (clip ? (en ? " (and clipboard)" : " (и в буфер обмена)") : ""));
        } catch (Throwable t) {
            sendChatMessage("§c[ZalraLor] " + (en ? "Export failed: " : "Ошибка экспорта: ") + t.getClass().getSimpleName());
        }
    }

    private void importConfigFromClipboard() {
        boolean en = "en".equals(uiLang());
        try {
            String yaml = null;
            String source = en ? "clipboard" : "буфера обмена";
            if (minecraft != null && minecraft.keyboardHandler != null) {
                yaml = minecraft.keyboardHandler.getClipboard();
            }
            if (!looksLikeConfig(yaml)) {
                Path exported = configDir.resolve("zalralor-export.yml");
                Path legacy = configDir.resolve("export").resolve("zalralor-config-export.yml");
                Path use = Files.exists(exported) ? exported : (Files.exists(legacy) ? legacy : null);
                if (use != null) {
                    yaml = Files.readString(use, StandardCharsets.UTF_8);
                    source = use.getFileName().toString();
                }
            }
            if (!looksLikeConfig(yaml)) {
                sendChatMessage("§c[ZalraLor] " + (en ? "Nothing to import. Copy a config to the clipboard or put zalralor-export.yml in the config folder." : "Нечего импортировать. Скопируйте конфиг в буфер обмена или положите zalralor-export.yml в папку конфига."));
                return;
            }
            Files.createDirectories(configDir);
            Path temp = configDir.resolve("zalralor-import-temp.yml");
            Files.writeString(temp, yaml, StandardCharsets.UTF_8);
            loadFromSnapshot(ConfigData.load(temp, LoggerFactory.getLogger("zalralor")));
            markDirtyAndPersist();
            init();
            sendChatMessage("§a[ZalraLor] " + (en ? "Config imported from " : "Конфиг импортирован из ") + source);
        } catch (Throwable t) {
            sendChatMessage("§c[ZalraLor] " + (en ? "Import failed: " : "Ошибка импорта: ") + t.getClass().getSimpleName());
        }
    }

    private boolean looksLikeConfig(String yaml) {
        if (yaml == null || yaml.isBlank()) return false;
        String lower = yaml.toLowerCase(Locale.ROOT);
        return lower.contains("config-version") || lower.contains("settings:") || lower.contains("recovery_compass") || lower.contains("locator-bar");
    }


    private void saveProfileSlot() {
        try {
            Files.createDirectories(configDir.resolve("profiles"));
            Files.writeString(profilePath(), buildYaml(), StandardCharsets.UTF_8);
            dirty = false;
        } catch (IOException ignored) {
        }
    }

    private void loadProfileSlot() {
        if (!Files.exists(profilePath())) return;
        try {
            loadFromSnapshot(ConfigData.load(profilePath(), LoggerFactory.getLogger("zalralor")));
            markDirtyAndPersist();
        } catch (Throwable ignored) {
        }
    }

    private Path profilePath() {
        return configDir.resolve("profiles").resolve("slot" + profileSlot + ".yml");
    }

    private Component boolLabel(String key, boolean value) {
        return Component.literal("[" + (value ? tr("value.on") : tr("value.off")) + "] " + tr(key));
    }

    private Component valueLabel(String key, String value) {
        return Component.literal(tr(key) + ": " + value);
    }

    private Component toggleValueLabel(String key, boolean value) {
        return Component.literal(tr(key) + ": " + (value ? tr("value.on") : tr("value.off")));
    }

    private Component text(String key) {
        return Component.literal(tr(key));
    }

    private String effectiveLanguage() {
        return language == null ? "auto" : language.toLowerCase(Locale.ROOT);
    }

    private String uiLang() {
        String effective = effectiveLanguage();
        if ("ru".equals(effective) || "en".equals(effective)) return effective;
        String gameLang = detectMinecraftLanguage();
        return gameLang.startsWith("ru") ? "ru" : "en";
    }

    private String guiLang() {
        String effective = effectiveLanguage();
        switch (effective) {
            case "ru": case "en": case "es": case "de": case "fr": case "pt": case "it":
                return effective;
        }
        String g = detectMinecraftLanguage();
        if (g.startsWith("ru")) return "ru";
        if (g.startsWith("es")) return "es";
        if (g.startsWith("de")) return "de";
        if (g.startsWith("fr")) return "fr";
        if (g.startsWith("pt")) return "pt";
        if (g.startsWith("it")) return "it";
        return "en";
    }

    /** i18n lookup that falls back to a supplied string when a key is missing. */
    private String gi(String lang, String key, String fallback) {
        String t = GuiI18n.gui(lang, key);
        return t != null ? t : fallback;
    }

    /**
     * Resolve a key for the currently active GUI language: use the real translation when we have one,
     * otherwise the built-in English text for any non-Russian UI (en/es/de/fr/pt/it), and Russian only for ru.
     */
    private String extraOr(boolean en, String key, String enText, String ruText) {
        String gl = guiLang();
        if (GuiI18n.isExtra(gl)) {
            String t = GuiI18n.gui(gl, key);
            if (t != null) return t;
        }
        return "ru".equals(gl) ? ruText : enText;
    }

    private String detectMinecraftLanguage() {
        try {
            if (minecraft != null && minecraft.options != null) {
                Object options = minecraft.options;
                for (String fieldName : new String[]{"languageCode", "language"}) {
                    try {
                        Field field = options.getClass().getDeclaredField(fieldName);
                        field.setAccessible(true);
                        Object value = field.get(options);
                        if (value instanceof String s && !s.isBlank()) return s.toLowerCase(Locale.ROOT);
                    } catch (NoSuchFieldException ignored) {
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return Locale.getDefault().getLanguage().toLowerCase(Locale.ROOT);
    }

    private final class OptionSlider extends AbstractSliderButton {
        private final String labelKey;
        private final int min;
        private final int max;
        private final int step;
        private final IntConsumer setter;
        private final IntFunction<String> display;

        OptionSlider(
                int x,
                int y,
                int w,
                int h,
                String labelKey,
                int value,
                int min,
                int max,
                int step,
                IntConsumer setter,
                IntFunction<String> display
        ) {
            super(x, y, w, h, Component.empty(), (double) (value - min) / (double) (max - min));
            this.labelKey = labelKey;
            this.min = min;
            this.max = max;
            this.step = step <= 0 ? 1 : step;
            this.setter = setter;
            this.display = display;
            updateMessage();
        }

        private int snap() {
            double raw = min + value * (max - min);
            int snapped = (int) (min + Math.round((raw - min) / step) * step);
            return Math.max(min, Math.min(max, snapped));
        }

        @Override
        protected void updateMessage() {
            this.setMessage(Component.literal(tr(labelKey) + ": " + display.apply(snap())));
        }

        @Override
        protected void applyValue() {
            setter.accept(snap());
            markDirtyAndPersist();
        }

        @Override
        public void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
            int x = getX();
            int y = getY();
            int w = getWidth();
            int h = getHeight();
            boolean hovered = isHoveredOrFocused() && active;
            float sgl = anim("s" + x + "_" + y, hovered ? 1f : 0f, 12f);

            g.fill(x, y, x + w, y + h, active ? 0xFF1B2532 : 0xFF161D26);
            g.fill(x, y, x + w, y + 1, lerpColor(0x22FFFFFF, 0x55FFFFFF, sgl));
            g.fill(x, y + h - 1, x + w, y + h, 0x66000000);
            g.fill(x, y, x + 1, y + h, 0x44000000);
            g.fill(x + w - 1, y, x + w, y + h, 0x44000000);

            int innerW = w - 2;
            int fillW = (int) Math.round(value * innerW);
            if (fillW > 0) {
                g.fill(x + 1, y + 1, x + 1 + fillW, y + h - 1, lerpColor(0x554FC3F7, 0x804FC3F7, sgl));
            }

            int knobW = 6;
            int kx = x + 1 + Math.max(0, Math.min(innerW - knobW, fillW - knobW / 2));
            g.fill(kx, y + 1, kx + knobW, y + h - 1, active ? lerpColor(0xFF4FC3F7, 0xFF8FE0FF, sgl) : 0xFF55606C);

            int pad = 7;
            int ty = y + (h - 8) / 2;
            String value = display.apply(snap());
            int vw = strWidth(value);
            drawString(g, value, x + w - pad - vw, ty, active ? 0xFFEAF6FF : 0xFF6E7C8A, true);
            String lbl = trimToWidth(tr(labelKey), w - pad * 2 - vw - 8);
            drawString(g, lbl, x + pad, ty, active ? 0xFFE6ECF2 : 0xFF707E8C, true);
        }
    }
}
