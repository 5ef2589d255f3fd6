package com.zalralor;

import java.util.Locale;
import net.minecraft.client.gui.screens.Screen;

public final class ZalraLorConfigScreen extends Screen {
    private String language;
    private boolean debugMode;
    private boolean debugLogEvents;
    private boolean debugLogViewerStateChanges;
    private boolean debugLogTargetStateChanges;
    private boolean debugLogAttributeWrites;
    private boolean debugLogActionBarText;
    private boolean debugLogViewerRefreshes;
    private boolean hideF3Coordinates;

    private boolean checkBothHands;
    private boolean useShortDirections;
    private boolean clearActionbar;
    private boolean sendDeathReminderOnJoin;
    private boolean updateActionBarOnMove;
    private int coordinateDecimals;
    private String dualSeparator;
    private long updateTicks;
    private String messageOutputMode;
    private int overlayXOffset;
    private int overlayYOffset;
    private int overlayLineSpacing;

    private String overlayAnchor;
    private int overlayScalePercent;
    private String overlayAlignment;
    private boolean overlayBackground;
    private int overlayBackgroundOpacity;
    private boolean overlayShadow;
    private boolean compassEnabled;
    private boolean compassUseLodestoneTarget;
    private boolean compassLodestoneWaypoint;
    private boolean compassShowBrokenLodestoneLastKnown;
    private String compassFormatPreset;
    private boolean showCoordinates;
    private boolean showBiome;
    private boolean showDirection;
    private boolean showTimeOfDay;
    private boolean showCompassWorld;
    private boolean recoveryEnabled;
    private boolean recoveryKeepAfterDeath;
    private String recoveryFormatPreset;

    private String compassCustomFormat = "";
    private String recoveryCustomFormat = "";
    private boolean showDeathWorld;
    private boolean showDeathTime;
    private boolean showDeathDistance;
    private boolean showDeathHeight;
    private boolean recoveryShowDirectionArrow;
    private boolean recoverySyncVanillaNeedle;
    private boolean recoveryLocatorWaypoint;
    private boolean clockEnabled;
    private boolean clockShowTime;
    private boolean clockShowDay;
    private boolean clockUse24Hour;
    private boolean clockShowWeather;
    private String clockFormatPreset = "default";
    private String clockCustomFormat = "";
    private boolean dualEnabled;
    private boolean dualShowCompass;
    private boolean dualShowRecovery;
    private String dualPriority;
    private boolean locatorEnabled;
    private boolean restoreLocatorBarGameruleOnDisable;
    private boolean forceLocatorBarGamerule;
    private double locatorVisibleRange;
    private long locatorEquipPulseDelay;
    private long locatorUnequipRestoreDelay;
    private long locatorUnequipFinalRefreshDelay;
    private ConfigData.TargetRequirement locatorTargetRequirement;
    private boolean locatorRefreshAllViewersOnTargetChange;
    private long locatorRefreshAllViewersDelay;
    private boolean locatorHideBelowLowHealth;
    private String locatorDisabledWorlds;

    // Builds the config.yml text from the current field values.
    private String buildYaml() {
        return "# ZalraLor 3.6.0 — config.yml\n"
                + "# Этот файл создаётся и перезаписывается настройками в игре, но его можно править и вручную.\n"
                + "# true = вкл, false = выкл. После ручных правок перезапусти игру или сервер.\n"
                + "config-version: \"3.6.0\"\n\n"
                + "settings:\n"
                + "  # Язык сообщений: auto / ru / en.\n"
                + "  language: \"" + escape(language) + "\"\n"
                + "  # Проверять обе руки (true) или только основную (false).\n"
                + "  check-both-hands: " + checkBothHands + "\n"
                + "  # Короткие стороны света (С/Ю/В/З) вместо полных.\n"
                + "  use-short-directions: " + useShortDirections + "\n"
                + "  # Очищать экшен-бар, когда подходящего компаса нет в руках.\n"
                + "  clear-actionbar-when-no-compass: " + clearActionbar + "\n"
                + "  # При входе напоминать, что сохранена точка смерти.\n"
                + "  send-death-reminder-on-join: " + sendDeathReminderOnJoin + "\n"
                + "  # Дополнительно обновлять экшен-бар во время движения.\n"
                + "  update-actionbar-on-move: " + updateActionBarOnMove + "\n"
                + "  # Знаков после запятой в координатах (0-2).\n"
                + "  coordinate-decimals: " + coordinateDecimals + "\n"
                + "  # Как часто обновлять экшен-бар (в тиках; 20 тиков = 1 сек).\n"
                + "  update-period-ticks: " + updateTicks + "\n"
                + "  # Куда выводить текст: actionbar или overlay (HUD справа).\n"
                + "  message-output-mode: \"" + escape(messageOutputMode) + "\"\n"
                + "  # Смещение overlay по X/Y (в пикселях).\n"
                + "  overlay-x-offset: " + overlayXOffset + "\n  overlay-y-offset: " + overlayYOffset + "\n"
                + "  # Расстояние между строками overlay.\n"
                + "  overlay-line-spacing: " + overlayLineSpacing + "\n"
                + "  # Разделитель, если в руках сразу обычный и возвратный компас.\n"
                + "  dual-compass-separator: \"" + escape(dualSeparator) + "\"\n"
                + "  # Скрывать координаты (XYZ/Block/Chunk) в F3 у ВСЕХ игроков на сервере (ванильный gamerule reducedDebugInfo).\n"
                + "  hide-f3-coordinates: " + hideF3Coordinates + "\n\n"
                + "overlay:\n"
                + "  # Настройки HUD-overlay (когда message-output-mode: overlay).\n"
                + "  # Якорь: hotbar / top_left / top_center / top_right / middle_left / center / middle_right / bottom_left / bottom_center / bottom_right.\n"
                + "  anchor: \"" + escape(overlayAnchor) + "\"\n"
                + "  # Масштаб текста в процентах (50-200).\n"
                + "  scale-percent: " + overlayScalePercent + "\n"
                + "  # Выравнивание: left / center / right.\n"
                + "  alignment: \"" + escape(overlayAlignment) + "\"\n"
                + "  # Подложка под текстом и её прозрачность (0-100).\n"
                + "  background: " + overlayBackground + "\n  background-opacity: " + overlayBackgroundOpacity + "\n"
                + "  # Тень у текста overlay.\n"
                + "  text-shadow: " + overlayShadow + "\n\n"
                + "compass:\n"
                + "  # Обычный компас: координаты/биом/направление/время.\n"
                + "  enabled: " + compassEnabled + "\n"
                + "  # Если компас привязан к магнетиту — показывать координаты магнетита.\n"
                + "  use-lodestone-target: " + compassUseLodestoneTarget + "\n"
                + "  # Показывать привязанный магнетит в локатор-баре.\n"
                + "  lodestone-locator-bar-waypoint: " + compassLodestoneWaypoint + "\n"
                + "  # Если магнетит сломан — показывать последние известные координаты.\n"
                + "  show-last-known-lodestone-when-broken: " + compassShowBrokenLodestoneLastKnown + "\n"
                + "  # Пресет формата: classic / compact / minimal / custom.\n"
                + "  format-preset: \"" + escape(compassFormatPreset) + "\"\n"
                + "  # Своя строка (при format-preset: custom). Плейсхолдеры: {icon}{x}{y}{z}{direction}{world}{biome}{time}; цвета через & или §.\n"
                + "  custom-format: \"" + escape(compassCustomFormat) + "\"\n"
                + "  # Что показывать в строке компаса.\n"
                + "  show-coordinates: " + showCoordinates + "\n  show-biome: " + showBiome + "\n"
                + "  show-direction: " + showDirection + "\n  show-time-of-day: " + showTimeOfDay + "\n"
                + "  show-world: " + showCompassWorld + "\n\n"
                + "recovery_compass:\n"
                + "  # Возвратный компас (компас смерти): инфо о последней смерти.\n"
                + "  enabled: " + recoveryEnabled + "\n"
                + "  # Возвращать компас смерти после смерти, если он был в инвентаре.\n"
                + "  keep-after-death: " + recoveryKeepAfterDeath + "\n"
                + "  # Пресет формата: classic / compact / minimal / custom.\n"
                + "  format-preset: \"" + escape(recoveryFormatPreset) + "\"\n"
                + "  # Своя строка компаса смерти (при format-preset: custom).\n"
                + "  custom-format: \"" + escape(recoveryCustomFormat) + "\"\n"
                + "  # Что показывать о точке смерти.\n"
                + "  show-death-world: " + showDeathWorld + "\n  show-death-time: " + showDeathTime
                + "\n  show-death-distance: " + showDeathDistance + "\n"
                + "  # Стрелка вверх/вниз и разница по высоте.\n"
                + "  show-death-height: " + showDeathHeight + "\n"
                + "  # Стрелка направления на точку смерти.\n"
                + "  show-direction-arrow: " + recoveryShowDirectionArrow + "\n"
                + "  # Поворачивать стрелку ванильного компаса смерти на точку.\n"
                + "  sync-vanilla-needle: " + recoverySyncVanillaNeedle + "\n"
                + "  # Показывать точку смерти в локатор-баре.\n"
                + "  locator-bar-waypoint: " + recoveryLocatorWaypoint + "\n\n"
                + "clock:\n"
                + "  # HUD-часы: пока держишь «Часы», показывать время и день.\n"
                + "  enabled: " + clockEnabled + "\n"
                + "  show-time: " + clockShowTime + "\n"
                + "  show-day: " + clockShowDay + "\n"
                + "  # 24-часовой формат (true) или 12-часовой (false).\n"
                + "  use-24-hour: " + clockUse24Hour + "\n"
                + "  # Погода (только в обычном мире).\n"
                + "  show-weather: " + clockShowWeather + "\n"
                + "  # Формат часов: default — встроенный, custom — своя строка.\n"
                + "  format-preset: \"" + escape(clockFormatPreset) + "\"\n"
                + "  # Своя строка часов (при format-preset: custom). Плейсхолдеры: {icon}{time}{day}{weather}.\n"
                + "  custom-format: \"" + escape(clockCustomFormat) + "\"\n\n"
                + "dual-mode:\n"
                + "  # Когда в руках сразу обычный и возвратный компас.\n"
                + "  enabled: " + dualEnabled + "\n"
                + "  show-compass-info: " + dualShowCompass + "\n"
                + "  show-recovery-info: " + dualShowRecovery + "\n"
                + "  # Что показывать первым: compass_first / recovery_first.\n"
                + "  priority: \"" + escape(dualPriority) + "\"\n\n"
                + "locator-bar:\n"
                + "  # Ванильный локатор-бар для обычного компаса.\n"
                + "  enabled: " + locatorEnabled + "\n"
                + "  # Вернуть прежний gamerule при выключении мода.\n"
                + "  restore-gamerule-on-disable: " + restoreLocatorBarGameruleOnDisable + "\n"
                + "  # Принудительно включать gamerule locatorBar.\n"
                + "  force-world-gamerule: " + forceLocatorBarGamerule + "\n"
                + "  # Скрывать игрока из локатор-бара при здоровье <= 20%.\n"
                + "  hide-below-health-20-percent: " + locatorHideBelowLowHealth + "\n"
                + "  # Миры, где отслеживание выключено (через запятую). Пусто = везде.\n"
                + "  disabled-worlds: \"" + escape(locatorDisabledWorlds) + "\"\n"
                + "  # Дальность видимости целей.\n"
                + "  visible-range: " + locatorVisibleRange + "\n"
                + "  timings:\n"
                + "    # Внутренние тайминги; обычно менять не нужно.\n"
                + "    equip-pulse-delay-ticks: " + locatorEquipPulseDelay + "\n"
                + "    unequip-restore-delay-ticks: " + locatorUnequipRestoreDelay + "\n"
                + "    unequip-final-refresh-delay-ticks: " + locatorUnequipFinalRefreshDelay + "\n"
                + "  targets:\n"
                + "    # Кто виден как цель: everyone / normal_compass / any_compass.\n"
                + "    requirement: \"" + locatorTargetRequirement.name().toLowerCase(Locale.ROOT) + "\"\n"
                + "    # Дополнительно обновлять зрителей при смене цели.\n"
                + "    refresh-all-viewers-on-change: " + locatorRefreshAllViewersOnTargetChange + "\n"
                + "    refresh-viewers-delay-ticks: " + locatorRefreshAllViewersDelay + "\n\n"
                + "debug:\n"
                + "  # Расширенная отладка. Включай только для диагностики — логи могут засорять консоль.\n"
                + "  enabled: " + debugMode + "\n"
                + "  log-events: " + debugLogEvents + "\n"
                + "  log-viewer-state-changes: " + debugLogViewerStateChanges + "\n"
                + "  log-target-state-changes: " + debugLogTargetStateChanges + "\n"
                + "  log-attribute-writes: " + debugLogAttributeWrites + "\n"
                + "  log-actionbar-text: " + debugLogActionBarText + "\n"
                + "  log-viewer-refreshes: " + debugLogViewerRefreshes + "\n";
    }

    private String escape(String value) {
        return value == null ? "" : value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
