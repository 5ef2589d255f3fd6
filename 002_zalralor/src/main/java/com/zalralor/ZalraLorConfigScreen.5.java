package com.zalralor;
import net.minecraft.client.gui.screens.Screen;

public final class ZalraLorConfigScreen extends Screen {
    private static final String TITLE = "screen.title";

    private static final String TAB_GENERAL = "tab.general";
    private static final String TAB_COMPASS = "tab.compasses";
    private static final String TAB_RECOVERY = "tab.recovery";
    private static final String TAB_CLOCK = "tab.clock";
    private static final String TAB_LOCATOR = "tab.locator";
    private static final String TAB_FORMAT = "tab.format";
    private static final String TAB_PROFILES = "tab.profiles";
    private static final String TAB_ADVANCED = "tab.advanced";

    private static final String SECTION_GENERAL = "section.general";
    private static final String SECTION_COMPASS = "section.compasses";
    private static final String SECTION_COMPASS_DISPLAY = "section.compass_display";
    private static final String SECTION_RECOVERY = "section.recovery";
    private static final String SECTION_DEATH_INFO = "section.death_info";
    private static final String SECTION_CLOCK = "section.clock";
    private static final String SECTION_LOCATOR = "section.locator";
    private static final String SECTION_FORMAT = "section.format";
    private static final String SECTION_TIMINGS = "section.timings";
    private static final String SECTION_PROFILES = "section.profiles";
    private static final String SECTION_F3 = "section.f3";
    private static final String SECTION_ADVANCED = "section.advanced";
    private static final String SECTION_DEBUG = "section.debug";

    private static final String LABEL_LANGUAGE = "label.language";
    private static final String LABEL_UPDATE_TICKS = "label.update_ticks";
    private static final String LABEL_CHECK_BOTH_HANDS = "label.check_both_hands";
    private static final String LABEL_SHORT_DIRECTIONS = "label.short_directions";
    private static final String LABEL_CLEAR_ACTIONBAR = "label.clear_actionbar";
    private static final String LABEL_DEATH_REMINDER = "label.death_reminder";
    private static final String LABEL_UPDATE_MOVE = "label.update_move";
    private static final String LABEL_COORDINATE_DECIMALS = "label.coordinate_decimals";
    private static final String LABEL_SEPARATOR = "label.separator";
    private static final String LABEL_PROFILE_SLOT = "label.profile_slot";
    private static final String LABEL_PROFILE_STATE = "label.profile_state";
    private static final String LABEL_MESSAGE_OUTPUT = "label.message_output";
    private static final String LABEL_OVERLAY_POSITION = "label.overlay_position";

    private static final String TAB_OVERLAY = "tab.overlay";
    private static final String SECTION_OVERLAY = "section.overlay";
    private static final String LABEL_OVERLAY_X = "label.overlay_x";
    private static final String LABEL_OVERLAY_SPACING = "label.overlay_spacing";
    private static final String LABEL_OVERLAY_ANCHOR = "label.overlay_anchor";
    private static final String LABEL_OVERLAY_SCALE = "label.overlay_scale";
    private static final String LABEL_OVERLAY_ALIGNMENT = "label.overlay_alignment";
    private static final String LABEL_OVERLAY_BACKGROUND = "label.overlay_background";
    private static final String LABEL_OVERLAY_BG_OPACITY = "label.overlay_bg_opacity";
    private static final String LABEL_OVERLAY_SHADOW = "label.overlay_shadow";
    private static final String LABEL_LODESTONE_LOCATOR_BAR = "label.lodestone_locator_bar";
    private static final String HINT_OVERLAY_TAB = "hint.overlay_tab";
    private static final String HINT_OVERLAY = "hint.overlay";
    private static final String LABEL_NORMAL_COMPASS = "label.normal_compass";
    private static final String LABEL_RECOVERY_COMPASS = "label.recovery_compass";
    private static final String LABEL_LODESTONE_TARGET = "label.lodestone_target";
    private static final String LABEL_KEEP_AFTER_DEATH = "label.keep_after_death";
    private static final String LABEL_KEEP_LODESTONE_COORDS = "label.keep_lodestone_coords";
    private static final String LABEL_COMPASS_PRESET = "label.compass_preset";
    private static final String LABEL_RECOVERY_PRESET = "label.recovery_preset";
    private static final String LABEL_SHOW_COORDINATES = "label.show_coordinates";
    private static final String LABEL_SHOW_BIOME = "label.show_biome";
    private static final String LABEL_SHOW_DIRECTION = "label.show_direction";
    private static final String LABEL_SHOW_WORLD = "label.show_world";
    private static final String LABEL_SHOW_TIME = "label.show_time";
    private static final String LABEL_SHOW_DEATH_WORLD = "label.show_death_world";
    private static final String LABEL_SHOW_DEATH_TIME = "label.show_death_time";
    private static final String LABEL_SHOW_DEATH_DISTANCE = "label.show_death_distance";
    private static final String LABEL_SHOW_DEATH_HEIGHT = "label.show_death_height";
    private static final String LABEL_DUAL_MODE = "label.dual_mode";
    private static final String LABEL_DUAL_PRIORITY = "label.dual_priority";
    private static final String LABEL_DUAL_SHOW_COMPASS = "label.dual_show_compass";
    private static final String LABEL_DUAL_SHOW_RECOVERY = "label.dual_show_recovery";
    private static final String LABEL_LOCATOR_BAR = "label.locator_bar";
    private static final String LABEL_RANGE = "label.range";
    private static final String LABEL_RESTORE_GAMERULE = "label.restore_gamerule";
    private static final String LABEL_FORCE_GAMERULE = "label.force_gamerule";
    private static final String LABEL_TARGET_REQUIREMENT = "label.target_requirement";
    private static final String LABEL_HIDE_LOW_HEALTH = "label.hide_low_health";
    private static final String LABEL_DISABLED_WORLDS = "label.disabled_worlds";
    private static final String LABEL_REFRESH_VIEWERS = "label.refresh_viewers";
    private static final String LABEL_EQUIP_DELAY = "label.equip_delay";
    private static final String LABEL_REFRESH_DELAY = "label.refresh_delay";
    private static final String LABEL_UNEQUIP_DELAY = "label.unequip_delay";
    private static final String LABEL_FINAL_REFRESH_DELAY = "label.final_refresh_delay";

    private static final String BUTTON_SAVE_PROFILE = "button.save_profile";
    private static final String BUTTON_LOAD_PROFILE = "button.load_profile";

    private static final String LABEL_CLOCK_ENABLED = "label.clock_enabled";
    private static final String LABEL_CLOCK_24H = "label.clock_24h";
    private static final String LABEL_CLOCK_WEATHER = "label.clock_weather";
    private static final String LABEL_RECOVERY_ARROW = "label.recovery_arrow";
    private static final String LABEL_RECOVERY_WAYPOINT = "label.recovery_waypoint";
    private static final String LABEL_SYNC_NEEDLE = "label.sync_needle";
    private static final String LABEL_CLOCK_SHOW_TIME = "label.clock_show_time";
    private static final String LABEL_CLOCK_CUSTOM = "label.clock_custom";
    private static final String LABEL_CLOCK_CUSTOM_TOGGLE = "label.clock_custom_toggle";
    private static final String LABEL_COMPASS_CUSTOM = "label.compass_custom";
    private static final String LABEL_RECOVERY_CUSTOM = "label.recovery_custom";
    private static final String LABEL_CLOCK_SHOW_DAY = "label.clock_show_day";
    private static final String HINT_CLOCK = "hint.clock";
    private static final String HINT_FORMAT_CUSTOM = "hint.format_custom";
    private static final String LABEL_PREVIEW_SUBJECT = "label.preview_subject";
    private static final String HINT_HELP_SHIFT = "hint.help_shift";
    private static final String LABEL_HIDE_F3 = "label.hide_f3";
    private static final String LABEL_REFRESH_ON_CHANGE = "label.refresh_on_change";
    private static final String LABEL_DEBUG_MODE = "label.debug_mode";
    private static final String LABEL_DEBUG_EVENTS = "label.debug_events";
    private static final String LABEL_DEBUG_VIEWER_STATE = "label.debug_viewer_state";
    private static final String LABEL_DEBUG_TARGET_STATE = "label.debug_target_state";
    private static final String LABEL_DEBUG_ATTRIBUTE = "label.debug_attribute";
    private static final String LABEL_DEBUG_ACTIONBAR = "label.debug_actionbar";
    private static final String LABEL_DEBUG_REFRESHES = "label.debug_refreshes";
    private static final String HINT_F3 = "hint.f3";
    private static final String HINT_ADVANCED = "hint.advanced";
    private static final String BUTTON_EXPORT_CONFIG = "button.export_config";
    private static final String BUTTON_IMPORT_CONFIG = "button.import_config";
    private static final String PREVIEW_HEADER_COMPASS = "preview.compass_header";
    private static final String PREVIEW_HEADER_RECOVERY = "preview.recovery_header";

    private static final String BUTTON_HELP = "button.help";
    private static final String BUTTON_RESET = "button.reset";
    private static final String BUTTON_APPLY = "button.apply";
    private static final String BUTTON_CLOSE = "button.close";
    private static final String VALUE_ON = "value.on";
    private static final String VALUE_OFF = "value.off";
    private static final String HINT_AUTO_LANGUAGE = "hint.auto_language";
    private static final String HINT_LODESTONE_ORDER = "hint.lodestone_order";
    private static final String HINT_PROFILE_USAGE = "hint.profile_usage";

    /*
     * Looks up a GUI label: an extra-language translation when one exists, otherwise the
     * built-in Russian text for "ru" and English for everything else. Unknown keys are
     * returned as they are.
     */
    private String tr(String key) {
        String gl = guiLang();
        if (com.zalralor.GuiI18n.isExtra(gl)) {
            String t = com.zalralor.GuiI18n.gui(gl, key);
            if (t != null) {
                return t;
            }
        }
        boolean en = !"ru".equals(gl);
        return switch (key) {
            case TITLE -> en ? "ZalraLor Settings" : "Настройки ZalraLor";
            case TAB_GENERAL -> en ? "General" : "Общее";
            case TAB_COMPASS -> en ? "Compasses" : "Компасы";
            case TAB_FORMAT -> en ? "Format" : "Формат";
            case TAB_PROFILES -> en ? "Profiles" : "Профили";
            case SECTION_GENERAL -> en ? "General settings" : "Общие настройки";
            case SECTION_COMPASS -> en ? "Compass behavior" : "Поведение компасов";
            case SECTION_FORMAT -> en ? "Display and preview" : "Отображение и предпросмотр";
            case SECTION_PROFILES -> en ? "Profiles and advanced" : "Профили и расширенные";
            case LABEL_LANGUAGE -> en ? "Language" : "Язык";
            case LABEL_UPDATE_TICKS -> en ? "Update period" : "Период обновления";
            case LABEL_CHECK_BOTH_HANDS -> en ? "Check both hands" : "Обе руки";
            case LABEL_SHORT_DIRECTIONS -> en ? "Short directions" : "Короткие направления";
            case LABEL_CLEAR_ACTIONBAR -> en ? "Clear action bar" : "Очищать action bar";
            case LABEL_DEATH_REMINDER -> en ? "Death reminder on join" : "Напоминать о смерти";
            case LABEL_UPDATE_MOVE -> en ? "Refresh while moving" : "Обновлять при движении";
            case LABEL_COORDINATE_DECIMALS -> en ? "Coordinate decimals" : "Десятичные координаты";
            case LABEL_SEPARATOR -> en ? "Dual separator" : "Разделитель dual";
            case LABEL_PROFILE_SLOT -> en ? "Profile" : "Профиль";
            case LABEL_PROFILE_STATE -> en ? "State" : "Состояние";
            case LABEL_MESSAGE_OUTPUT -> en ? "Message output" : "Вывод сообщений";
            case LABEL_OVERLAY_POSITION -> en ? "Overlay Y offset" : "Смещение Y";
            case TAB_OVERLAY -> en ? "Overlay" : "Оверлей";
            case SECTION_OVERLAY -> en ? "HUD overlay placement" : "Расположение HUD-оверлея";
            case PREVIEW_HEADER_COMPASS -> en ? "Compass preview" : "Пример обычного компаса";
            case PREVIEW_HEADER_RECOVERY -> en ? "Recovery compass preview" : "Пример компаса смерти";
            case TAB_RECOVERY -> en ? "Recovery" : "Смерть";
            case TAB_CLOCK -> en ? "Clock" : "Часы";
            case TAB_LOCATOR -> en ? "Locator" : "Локатор";
            case SECTION_COMPASS_DISPLAY -> en ? "Compass display" : "Отображение компаса";
            case SECTION_RECOVERY -> en ? "Recovery compass" : "Компас смерти";
            case SECTION_DEATH_INFO -> en ? "Death info" : "Информация о смерти";
            case SECTION_CLOCK -> en ? "Clock HUD" : "Часы (HUD)";
            case SECTION_LOCATOR -> en ? "Locator bar" : "Локатор-бар";
            case SECTION_TIMINGS -> en ? "Timings (advanced)" : "Тайминги (продвинутое)";
            case LABEL_OVERLAY_X -> en ? "Overlay X offset" : "Позиция X";
            case LABEL_OVERLAY_SPACING -> en ? "Line spacing" : "Интервал строк";
            case LABEL_OVERLAY_ANCHOR -> en ? "Anchor" : "Якорь";
            case LABEL_OVERLAY_SCALE -> en ? "Scale" : "Масштаб";
            case LABEL_OVERLAY_ALIGNMENT -> en ? "Alignment" : "Выравнивание";
            case LABEL_OVERLAY_BACKGROUND -> en ? "Background box" : "Подложка";
            case LABEL_OVERLAY_BG_OPACITY -> en ? "Background opacity" : "Прозрачность подложки";
            case LABEL_OVERLAY_SHADOW -> en ? "Text shadow" : "Тень текста";
            case LABEL_LODESTONE_LOCATOR_BAR -> en ? "Lodestone in locator bar" : "Магнетит в локатор-баре";
            case HINT_OVERLAY_TAB -> en ? "Use the Overlay tab to place it" : "Настрой на вкладке Оверлей";
            case HINT_OVERLAY -> en
                    ? "Overlay mode only. Pick an anchor, then fine-tune with X/Y offset. Scale, alignment and a background box make it readable anywhere."
                    : "Только для режима overlay. Выбери якорь, затем точно подстрой X/Y. Масштаб, выравнивание и подложка делают оверлей читаемым в любом месте.";
            case LABEL_NORMAL_COMPASS -> en ? "Normal compass" : "Обычный компас";
            case LABEL_RECOVERY_COMPASS -> en ? "Recovery compass" : "Компас смерти";
            case LABEL_LODESTONE_TARGET -> en ? "Use lodestone target" : "Использовать магнетит";
            case LABEL_KEEP_AFTER_DEATH -> en ? "Keep recovery compass" : "Не ронять компас смерти";
            case LABEL_KEEP_LODESTONE_COORDS -> en ? "Keep coordinates after break" : "Сохранять координаты после ломания";
            case LABEL_COMPASS_PRESET -> en ? "Compass preset" : "Пресет компаса";
            case LABEL_RECOVERY_PRESET -> en ? "Recovery preset" : "Пресет компаса смерти";
            case LABEL_SHOW_COORDINATES -> en ? "Show coordinates" : "Показывать координаты";
            case LABEL_SHOW_BIOME -> en ? "Show biome" : "Показывать биом";
            case LABEL_SHOW_DIRECTION -> en ? "Show direction" : "Показывать направление";
            case LABEL_SHOW_WORLD -> en ? "Show world" : "Показывать мир";
            case LABEL_SHOW_TIME -> en ? "Show time of day" : "Показывать время суток";
            case LABEL_SHOW_DEATH_WORLD -> en ? "Show death world" : "Показывать мир смерти";
            case LABEL_SHOW_DEATH_TIME -> en ? "Show death time" : "Показывать время смерти";
            case LABEL_SHOW_DEATH_DISTANCE -> en ? "Show death distance" : "Показывать дистанцию";
            case LABEL_SHOW_DEATH_HEIGHT -> en ? "Show death height" : "Показывать высоту смерти";
            case LABEL_DUAL_MODE -> en ? "Dual mode" : "Двойной режим";
            case LABEL_DUAL_PRIORITY -> en ? "Dual priority" : "Приоритет dual";
            case LABEL_DUAL_SHOW_COMPASS -> en ? "Dual: compass info" : "Dual: обычный компас";
            case LABEL_DUAL_SHOW_RECOVERY -> en ? "Dual: recovery info" : "Dual: компас смерти";
            case LABEL_LOCATOR_BAR -> en ? "Locator bar" : "Локатор-бар";
            case LABEL_RANGE -> en ? "Visible range" : "Дальность";
            case LABEL_RESTORE_GAMERULE -> en ? "Restore gamerule" : "Вернуть gamerule";
            case LABEL_FORCE_GAMERULE -> en ? "Force gamerule" : "Принудительный gamerule";
            case LABEL_TARGET_REQUIREMENT -> en ? "Target requirement" : "Требование целей";
            case LABEL_HIDE_LOW_HEALTH -> en ? "Hide on low HP" : "Скрывать при низком HP";
            case LABEL_DISABLED_WORLDS -> en ? "Disabled worlds" : "Отключённые миры";
            case LABEL_REFRESH_VIEWERS -> en ? "Refresh viewers" : "Обновлять зрителей";
            case LABEL_EQUIP_DELAY -> en ? "Equip delay" : "Задержка взятия";
            case LABEL_REFRESH_DELAY -> en ? "Refresh delay" : "Задержка refresh";
            case LABEL_UNEQUIP_DELAY -> en ? "Unequip delay" : "Задержка убирания";
            case LABEL_FINAL_REFRESH_DELAY -> en ? "Final refresh delay" : "Финальный refresh";
            case BUTTON_SAVE_PROFILE -> en ? "Save profile" : "Сохранить профиль";
            case BUTTON_LOAD_PROFILE -> en ? "Load profile" : "Загрузить профиль";
            case BUTTON_EXPORT_CONFIG -> en ? "Export (clipboard)" : "Экспорт (буфер)";
            case BUTTON_IMPORT_CONFIG -> en ? "Import (clipboard)" : "Импорт (буфер)";
            case LABEL_CLOCK_ENABLED -> en ? "Clock HUD" : "Часы (HUD)";
            case LABEL_CLOCK_24H -> en ? "24-hour time" : "24-часовой формат";
            case LABEL_CLOCK_WEATHER -> en ? "Clock weather" : "Часы: погода";
            case LABEL_RECOVERY_ARROW -> en ? "Death direction arrow" : "Стрелка к смерти";
            case LABEL_RECOVERY_WAYPOINT -> en ? "Death in locator bar" : "Смерть в локатор-баре";
            case HINT_AUTO_LANGUAGE -> en
                    ? "Auto uses the Minecraft language. If unsupported, English is used."
                    : "Авто использует язык Minecraft. Если перевода нет — используется English.";
            case HINT_LODESTONE_ORDER -> en
                    ? "Lodestone mode shows your coordinates first, then EVERY held lodestone compass: your X/Y/Z | \u23061 coords | \u23062 coords ... Each lodestone gets its own colour, matching its dot in the locator bar."
                    : "Режим магнетита показывает сначала твои координаты, а затем КАЖДЫЙ магнетитный компас в руках: твои X/Y/Z | \u23061 коорд. | \u23062 коорд. … У каждого магнетита свой цвет, совпадающий с его точкой в локатор-баре.";
            case HINT_PROFILE_USAGE -> en
                    ? "Profiles save the whole config. Use them as presets for different play styles."
                    : "Профили сохраняют весь config целиком. Используй их как пресеты для разных стилей игры.";
            case TAB_ADVANCED -> en ? "Advanced" : "Расширенные";
            case SECTION_F3 -> en ? "F3 debug screen" : "Экран отладки F3";
            case SECTION_ADVANCED -> en ? "Advanced" : "Дополнительно";
            case SECTION_DEBUG -> en ? "Debug logging" : "Отладочные логи";
            case LABEL_HIDE_F3 -> en ? "Hide coordinates in F3" : "Скрывать координаты в F3";
            case LABEL_REFRESH_ON_CHANGE -> en ? "Refresh viewers on change" : "Обновлять зрителей при смене";
            case LABEL_DEBUG_MODE -> en ? "Debug mode" : "Режим отладки";
            case LABEL_DEBUG_EVENTS -> en ? "Log events" : "Лог событий";
            case LABEL_DEBUG_VIEWER_STATE -> en ? "Log viewer state" : "Лог состояния зрителя";
            case LABEL_DEBUG_TARGET_STATE -> en ? "Log target state" : "Лог состояния цели";
            case LABEL_DEBUG_ATTRIBUTE -> en ? "Log attribute writes" : "Лог записи атрибутов";
            case LABEL_DEBUG_ACTIONBAR -> en ? "Log action bar text" : "Лог текста экшен-бара";
            case LABEL_DEBUG_REFRESHES -> en ? "Log viewer refreshes" : "Лог обновлений зрителей";
            case HINT_F3 -> en
                    ? "When the server enables this, the F3 debug screen hides coordinates (XYZ / Block / Chunk) for everyone on the server — even players without the mod."
                    : "Когда сервер включает это, экран F3 прячет координаты (XYZ / Block / Chunk) у всех игроков на сервере.";
            case HINT_ADVANCED -> en
                    ? "These switches mirror the rest of config.yml. Debug logging is only for troubleshooting and can spam the log."
                    : "Эти переключатели соответствуют остальным настройкам config.yml. Отладочные логи нужны только для диагностики и могут засорять лог.";
            case LABEL_PREVIEW_SUBJECT -> en ? "Preview item" : "Предмет превью";
            case HINT_HELP_SHIFT -> en
                    ? "Opens in-game help. Shift+click opens the help file."
                    : "Открывает справку в игре. Shift+клик откроет файл справки.";
            case BUTTON_HELP -> en ? "Help" : "Помощь";
            case BUTTON_RESET -> en ? "Reset all" : "Сбросить всё";
            case BUTTON_APPLY -> en ? "Apply" : "Применить";
            case BUTTON_CLOSE -> en ? "Close" : "Закрыть";
            case VALUE_ON -> en ? "ON" : "ВКЛ";
            case VALUE_OFF -> en ? "OFF" : "ВЫКЛ";
            case LABEL_CLOCK_SHOW_TIME -> en ? "Show time" : "Показывать время";
            case LABEL_SYNC_NEEDLE -> en ? "Sync vanilla needle" : "Синхр. ванильную стрелку";
            case LABEL_CLOCK_CUSTOM -> en ? "Custom clock format" : "Свой формат часов";
            case LABEL_CLOCK_CUSTOM_TOGGLE -> en ? "Use custom format" : "Свой формат (вкл.)";
            case LABEL_COMPASS_CUSTOM -> en ? "Custom compass format" : "Свой формат компаса";
            case LABEL_RECOVERY_CUSTOM -> en ? "Custom recovery format" : "Свой формат смерти";
            case LABEL_CLOCK_SHOW_DAY -> en ? "Show day number" : "Показывать номер дня";
            case HINT_CLOCK -> en
                    ? "The clock HUD shows the in-game time, day count and weather. Choose 12/24-hour format and what to display."
                    : "Часы (HUD) показывают игровое время, номер дня и погоду. Выбери формат 12/24 ч и что отображать.";
            case HINT_FORMAT_CUSTOM -> en
                    ? "Pick the \"Custom\" preset, then type your own format below. Placeholders: {icon} {x} {y} {z} {direction} {world} {distance} {biome} {time}. Use & for colour codes."
                    : "Выбери пресет «Свой», затем впиши свой формат ниже. Плейсхолдеры: {icon} {x} {y} {z} {direction} {world} {distance} {biome} {time}. Цвета — через &.";
            default -> key;
        };
    }

}
