package com.zalralor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ZalraLorConfigScreen extends Screen {
    private final Path configDir;
    private final PlatformHooks hooks;

    private int profileSlot = 1;
    private boolean dirty = false;
    private boolean closingHandled = false;

    private String dualSeparator;
    private String messageOutputMode;

    private int overlayXOffset;
    private int overlayYOffset;
    private int overlayLineSpacing;
    private String overlayAnchor;
    private int overlayScalePercent;
    private String overlayAlignment;
    private int overlayBackgroundOpacity;

    private boolean compassUseLodestoneTarget;
    private String compassFormatPreset;
    private String recoveryFormatPreset;
    private String compassCustomFormat = "";
    private String recoveryCustomFormat = "";
    private String dualPriority;
    private double locatorVisibleRange;
    private ConfigData.TargetRequirement locatorTargetRequirement;

    private String messageOutputName() {
        String gl = guiLang();
        if (GuiI18n.isExtra(gl)) {
            String t = GuiI18n.gui(gl, "overlay".equalsIgnoreCase(messageOutputMode) ? "msgout.overlay" : "msgout.actionbar");
            if (t != null) return t;
        }
        boolean en = !"ru".equals(gl);
        return "overlay".equalsIgnoreCase(messageOutputMode)
                ? (en ? "overlay" : "оверлей")
                : (en ? "action bar" : "экшен-бар");
    }

    private String overlayPositionName() {
        String gl = guiLang();
        boolean ex = GuiI18n.isExtra(gl);
        boolean en = !"ru".equals(gl);
        if (overlayYOffset <= -18) return ex ? gi(gl, "overlaypos.higher", "higher") : (en ? "higher" : "выше");
        if (overlayYOffset >= 18) return ex ? gi(gl, "overlaypos.lower", "lower") : (en ? "lower" : "ниже");
        return ex ? gi(gl, "overlaypos.default", "default") : (en ? "default" : "по умолчанию");
    }

    private void cycleMessageOutput() {
        messageOutputMode = "overlay".equalsIgnoreCase(messageOutputMode) ? "actionbar" : "overlay";
    }

    private void cycleOverlayYOffset() {
        overlayYOffset = switch (overlayYOffset) {
            case -18 -> 0;
            case 0 -> 18;
            default -> -18;
        };
    }

    private void cycleOverlayXOffset() {
        overlayXOffset = switch (overlayXOffset) {
            case -20 -> 0;
            case 0 -> 20;
            default -> -20;
        };
    }

    private void cycleOverlayLineSpacing() {
        overlayLineSpacing = switch (overlayLineSpacing) {
            case 9 -> 11;
            case 11 -> 13;
            default -> 9;
        };
    }

    private void cycleOverlayAnchor() {
        String[] order = {"hotbar","top_left","top_center","top_right","middle_left","center","middle_right","bottom_left","bottom_center","bottom_right"};
        int idx = 0; for (int i=0;i<order.length;i++){ if (order[i].equals(overlayAnchor)) {idx=i;break;} }
        overlayAnchor = order[(idx+1)%order.length];
    }

    private void cycleOverlayScale() {
        overlayScalePercent = switch (overlayScalePercent) {
            case 50 -> 75;
            case 75 -> 100;
            case 100 -> 125;
            case 125 -> 150;
            case 150 -> 175;
            case 175 -> 200;
            default -> 50;
        };
    }

    private void cycleOverlayAlignment() {
        overlayAlignment = switch (overlayAlignment == null ? "left" : overlayAlignment) {
            case "left" -> "center";
            case "center" -> "right";
            default -> "left";
        };
    }

    private void cycleOverlayBgOpacity() {
        overlayBackgroundOpacity = switch (overlayBackgroundOpacity) {
            case 0 -> 20;
            case 20 -> 40;
            case 40 -> 60;
            case 60 -> 80;
            case 80 -> 100;
            default -> 0;
        };
    }

    private String overlayAnchorName() {
        String gl = guiLang();
        String anc = overlayAnchor == null ? "hotbar" : overlayAnchor;
        if (GuiI18n.isExtra(gl)) {
            String t = GuiI18n.gui(gl, "anchor." + anc);
            if (t != null) return t;
        }
        boolean en = !"ru".equals(gl);
        return switch (anc) {
            case "top_left" -> en ? "top left" : "сверху слева";
            case "top_center" -> en ? "top center" : "сверху по центру";
            case "top_right" -> en ? "top right" : "сверху справа";
            case "middle_left" -> en ? "middle left" : "по центру слева";
            case "center" -> en ? "screen center" : "центр экрана";
            case "middle_right" -> en ? "middle right" : "по центру справа";
            case "bottom_left" -> en ? "bottom left" : "снизу слева";
            case "bottom_center" -> en ? "bottom center" : "снизу по центру";
            case "bottom_right" -> en ? "bottom right" : "снизу справа";
            default -> en ? "near hotbar" : "у хотбара";
        };
    }

    private String overlayAlignmentName() {
        String gl = guiLang();
        String al = overlayAlignment == null ? "left" : overlayAlignment;
        if (GuiI18n.isExtra(gl)) {
            String t = GuiI18n.gui(gl, "align." + al);
            if (t != null) return t;
        }
        boolean en = !"ru".equals(gl);
        return switch (al) {
            case "center" -> en ? "center" : "по центру";
            case "right" -> en ? "right" : "справа";
            default -> en ? "left" : "слева";
        };
    }

    private String overlayPreviewText() {
        String gl = guiLang();
        String prefix = GuiI18n.isExtra(gl) ? gi(gl, "preview.prefix", "Preview: ")
                : ("ru".equals(gl) ? "Пример: " : "Preview: ");
        return prefix + overlayAnchorName() + " · " + overlayScalePercent + "% · " + overlayAlignmentName();
    }

    private String languageName() {
        return switch (effectiveLanguage()) {
            case "en" -> "English";
            case "ru" -> "Русский";
            case "es" -> "Español";
            case "de" -> "Deutsch";
            case "fr" -> "Français";
            case "pt" -> "Português";
            case "it" -> "Italiano";
            default -> {
                String gl = guiLang();
                if (GuiI18n.isExtra(gl)) {
                    String t = GuiI18n.gui(gl, "language.auto");
                    if (t != null) yield t;
                }
                yield "ru".equals(gl) ? "Авто (Minecraft)" : "Auto (Minecraft)";
            }
        };
    }

    private String presetName(String preset) {
        String gl = guiLang();
        String pp = preset == null ? "classic" : preset;
        if (GuiI18n.isExtra(gl)) {
            String key = switch (pp) {
                case "compact" -> "preset.compact";
                case "minimal" -> "preset.minimal";
                case "custom" -> "preset.custom";
                default -> "preset.classic";
            };
            String t = GuiI18n.gui(gl, key);
            if (t != null) return t;
        }
        boolean en = !"ru".equals(gl);
        return switch (pp) {
            case "compact" -> en ? "Compact" : "Компактный";
            case "minimal" -> en ? "Minimal" : "Минимальный";
            case "custom" -> en ? "Custom" : "Свой";
            default -> en ? "Classic" : "Классический";
        };
    }

    private String dualPriorityName() {
        String gl = guiLang();
        if (GuiI18n.isExtra(gl)) {
            String t = GuiI18n.gui(gl, "recovery_first".equals(dualPriority) ? "dualpri.recovery_first" : "dualpri.compass_first");
            if (t != null) return t;
        }
        boolean en = !"ru".equals(gl);
        return switch (dualPriority) {
            case "recovery_first" -> en ? "Recovery first" : "Сначала смерть";
            default -> en ? "Compass first" : "Сначала компас";
        };
    }

    private String targetRequirementName() {
        String gl = guiLang();
        if (GuiI18n.isExtra(gl)) {
            String key = switch (locatorTargetRequirement) {
                case NORMAL_COMPASS -> "target.normal";
                case ANY_COMPASS -> "target.any";
                default -> "target.everyone";
            };
            String t = GuiI18n.gui(gl, key);
            if (t != null) return t;
        }
        boolean en = !"ru".equals(gl);
        return switch (locatorTargetRequirement) {
            case NORMAL_COMPASS -> en ? "normal compass" : "обычный компас";
            case ANY_COMPASS -> en ? "any compass" : "любой компас";
            default -> en ? "everyone" : "Все";
        };
    }

    private String rangeName() {
        if (locatorVisibleRange < 60_000_000D) return String.valueOf((int) locatorVisibleRange);
        String gl = guiLang();
        return GuiI18n.isExtra(gl) ? gi(gl, "range.unlimited", "unlimited")
                : ("ru".equals(gl) ? "без лимита" : "unlimited");
    }

    private String separatorName() {
        return dualSeparator.replace('§', '&');
    }

    private String profileName() {
        String gl = guiLang();
        String prefix = GuiI18n.isExtra(gl) ? gi(gl, "profile.prefix", "Profile ")
                : ("ru".equals(gl) ? "Профиль " : "Profile ");
        return prefix + profileSlot;
    }

    private String profileState() {
        String gl = guiLang();
        boolean exists = Files.exists(profilePath());
        if (GuiI18n.isExtra(gl)) {
            String t = GuiI18n.gui(gl, exists ? "profile.saved" : "profile.empty");
            if (t != null) return t;
        }
        boolean en = !"ru".equals(gl);
        return exists ? (en ? "saved" : "сохранён") : (en ? "empty" : "пустой");
    }

    private String previewCompassText() {
        if ("custom".equals(compassFormatPreset)) {
            return renderCustomSample(compassCustomFormat, false);
        }
        if (compassUseLodestoneTarget) {
            return "classic".equals(compassFormatPreset)
                    ? "➤ X: 128 Y: 64 Z: -32 | ⌂ X: 220 Y: 70 Z: -96 | East"
                    : "compact".equals(compassFormatPreset)
                    ? "➤ 128 / 64 / -32 | ⌂ 220 / 70 / -96"
                    : "➤ 128 64 -32 | ⌂ 220 70 -96";
        }
        return "classic".equals(compassFormatPreset)
                ? "➤ X: 128 Y: 64 Z: -32 | Plains | East"
                : "compact".equals(compassFormatPreset)
                ? "➤ 128 / 64 / -32 | East"
                : "➤ 128 64 -32";
    }

    private String previewRecoveryText() {
        if ("custom".equals(recoveryFormatPreset)) {
            return renderCustomSample(recoveryCustomFormat, true);
        }
        return switch (recoveryFormatPreset) {
            case "compact" -> "⚰ 145 / 63 / -912 (87m)";
            case "minimal" -> "⚰ 145 63 -912";
            default -> "⚰ Last death: X 145 Y 63 Z -912 (87m)";
        };
    }

    private static String translateAmp(String s) {
        if (s == null || s.indexOf('&') < 0) return s;
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length - 1; i++) {
            if (c[i] == '&' && "0123456789abcdefklmnorABCDEFKLMNOR".indexOf(c[i + 1]) > -1) {
                c[i] = '§';
                c[i + 1] = Character.toLowerCase(c[i + 1]);
            }
        }
        return new String(c);
    }

    private String renderCustomSample(String template, boolean recovery) {
        String t = template == null || template.isBlank() ? "{icon} {x} {y} {z}" : template;
        t = t.replace("{icon}", recovery ? "⚰" : "➤")
             .replace("{x}", "128").replace("{y}", "64").replace("{z}", recovery ? "-912" : "-32")
             .replace("{direction}", "East").replace("{world}", "Overworld")
             .replace("{distance}", "87m").replace("{biome}", "Plains").replace("{time}", "06:30");
        return translateAmp(t);
    }

    private void markDirtyAndPersist() {
        dirty = true;
        saveSnapshot(false);
    }

    private void saveSnapshot(boolean reloadRuntime) {
        try {
            Files.createDirectories(configDir);
            Files.writeString(configDir.resolve("config.yml"), buildYaml(), StandardCharsets.UTF_8);
            if (reloadRuntime) {
                hooks.reloadRuntimeFromConfigScreen();
                dirty = false;
            }
        } catch (IOException ignored) {
        }
    }

    private void applyOnly() {
        saveSnapshot(true);
        notifySaved();
        init(); // пересобрать UI под новый текст/состояния
    }

    private void resetToDefaults() {
        loadFromSnapshot(ConfigData.defaults());
        profileSlot = 1;
        dirty = true;
    }

    @Override
    public void onClose() {
        if (closingHandled) return;
        saveAndClose();
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }

    private void notifySaved() {
        try {
            if (this.minecraft == null || this.minecraft.player == null) return;
            String gl = guiLang();
            String savedMsg = GuiI18n.isExtra(gl) ? gi(gl, "msg.saved", "ZalraLor: settings saved.")
                    : ("ru".equals(gl) ? "ZalraLor: настройки сохранены." : "ZalraLor: settings saved.");
            Component component = Component.literal(savedMsg);
            Object player = this.minecraft.player;

            try {
                player.getClass().getMethod("sendSystemMessage", Component.class).invoke(player, component);
                return;
            } catch (Throwable ignored) {
            }

            try {
                player.getClass().getMethod("displayClientMessage", Component.class, boolean.class).invoke(player, component, false);
                return;
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {
        }
    }

    private void onHelpPressed() {
        if (this.minecraft != null && this.minecraft.hasShiftDown()) {
            openHelpDirectory();
            return;
        }
        if (this.minecraft != null) {
            this.minecraft.setScreen(new ZalraLorHelpScreen(this, guiLang()));
        }
    }

    private void sendChatMessage(String text) {
        try {
            if (this.minecraft == null || this.minecraft.player == null) return;
            Component component = Component.literal(text);
            Object player = this.minecraft.player;
            try {
                player.getClass().getMethod("displayClientMessage", Component.class, boolean.class)
                        .invoke(player, component, false);
                return;
            } catch (Throwable ignored) {
            }
            try {
                player.getClass().getMethod("sendSystemMessage", Component.class).invoke(player, component);
                return;
            } catch (Throwable ignored) {
            }
        } catch (Throwable ignored) {
        }
    }
}
