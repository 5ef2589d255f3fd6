/*
 * Shows the mod's settings help as a modal screen with two panes: a column of category buttons on
 * the left and the chosen category's word-wrapped text on the right, with a scroll bar when the
 * text runs long. The constructor picks the title and fills the section list once: from GuiI18n
 * for extra languages, otherwise from built-in English or Russian text. init() rebuilds one button
 * per section plus a back button. Each frame draws the backdrop, then the widgets, then the text.
 * The buttons, renderer and scroll handler share three fields: tab buttons set selected and zero
 * scrollY, rendering recomputes contentHeight, and mouseScrolled clamps scrollY against it.
 */
package com.zalralor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.InputWithModifiers;
import net.minecraft.network.chat.Component;

/** Split-pane help with category list on the left and detail area on the right. */
public final class ZalraLorHelpScreen extends Screen {

    /**
     * Screen restored by onClose, whether closed with the back button or Escape.
     */
    private final Screen parent;
    /**
     * True for every language code except "ru", null included. It only decides between English and
     * Russian when GuiI18n.isExtra is false.
     */
    private final boolean en;
    private final String lang;

    /**
     * One help category. The title serves both as the tab label and as the heading in the right
     * pane. Each entry in lines is one paragraph, wrapped on its own.
     */
    private static final class Section {
        final String title;
        final String[] lines;

        Section(String title, String[] lines) {
            this.title = title;
            this.lines = lines;
        }
    }

    /**
     * Filled once by the constructor; list order gives the index that tab buttons store and that
     * selected refers to.
     */
    private final List<Section> sections = new ArrayList<>();
    private int selected = 0;
    /**
     * Pixels the right pane's text is shifted upward. It is clamped against contentHeight, which
     * stays 0 until the first frame is drawn, so scrolling before then stays at 0.
     */
    private int scrollY = 0;
    private int contentHeight = 0;

    /**
     * buildSections runs here rather than in init, so the list is not rebuilt each time the screen
     * is resized.
     */
    public ZalraLorHelpScreen(Screen parent, String lang) {
        super(Component.literal(helpTitle(lang)));
        this.parent = parent;
        this.lang = lang;
        // Covers every non-"ru" code, so unknown languages without extra translations fall back to
        // English.
        this.en = !"ru".equals(lang);
        buildSections();
    }

    /**
     * Static because its result is passed to super(...), before any instance field exists. Extra
     * languages use their "help.title" string when GuiI18n has one; otherwise the Russian or
     * English literal is used.
     */
    private static String helpTitle(String lang) {
        if (GuiI18n.isExtra(lang)) {
            String t = GuiI18n.gui(lang, "help.title");
            if (t != null) return t;
        }
        return "ru".equals(lang) ? "Справка ZalraLor" : "ZalraLor Help";
    }

    /**
     * Looks up a GUI string for the language and returns fallback when GuiI18n yields null.
     */
    private static String gh(String lang, String key, String fallback) {
        String t = GuiI18n.gui(lang, key);
        return t != null ? t : fallback;
    }

    // -------------------------------------------------------------------------
    // layout
    // -------------------------------------------------------------------------

    private int leftX() {
        // The panel is 460 px wide and centred. For a 854 px wide screen, leftX is 197, rightX is
        // 657, contentX is 335 and contentW is 310.
        return this.width / 2 - 230;
    }

    private int rightX() {
        return this.width / 2 + 230;
    }

    private int contentX() {
        return leftX() + 138;
    }

    private int contentW() {
        // The 12 px held back on the right is room for the scroll track drawn at rightX() - 6.
        return rightX() - 12 - contentX();
    }

    private int contentTop() {
        return 44;
    }

    private int contentBottom() {
        // Stops 46 px above the bottom, leaving space for the separator line at height - 36 and
        // the back button at height - 30.
        return this.height - 46;
    }

    // -------------------------------------------------------------------------
    // init
    // -------------------------------------------------------------------------

    @Override
    protected void init() {
        // Minecraft calls init again on resize, so widgets are cleared first; otherwise every
        // resize would stack a second set of buttons.
        this.clearWidgets();
        // scrollY is kept across re-inits, so a resize does not jump back to the top.
        scrollY = Math.max(0, scrollY);

        int tabX = leftX() + 8;
        int tabW = 122;
        int y = contentTop();
        for (int i = 0; i < sections.size(); i++) {
            // Copy of the loop counter, since the lambda can only capture an effectively final
            // variable.
            int idx = i;
            this.addRenderableWidget(new HelpButton(tabX, y, tabW, 18, Component.literal(sections.get(i).title), i,
                () -> {
                    // Switching categories resets the scroll, because the old offset may exceed
                    // the new section's height.
                    selected = idx;
                    scrollY = 0;
                }));
            // Each tab is 18 px tall with a 3 px gap.
            y += 21;
        }

        int backW = 122;
        // Index -1 tells HelpButton to draw this one in the green back-button style instead of as
        // a tab.
        this.addRenderableWidget(new HelpButton(tabX, this.height - 30, backW, 20,
            Component.literal(GuiI18n.isExtra(lang) ? gh(lang, "help.back", "Back") : (en ? "Back" : "Назад")),
            -1, this::onClose));
    }

    // -------------------------------------------------------------------------
    // render
    // -------------------------------------------------------------------------

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        // Order sets the layering: panel backdrop underneath, buttons on top of it, then the title
        // and section text on top.
        drawChrome(graphics);
        super.extractRenderState(graphics, mouseX, mouseY, a);
        drawForeground(graphics);
    }

    private void drawChrome(GuiGraphicsExtractor g) {
        // Dims everything behind the help panel across the whole screen.
        g.fill(0, 0, this.width, this.height, 0xC0050709);

        int left = leftX() - 8;
        int right = rightX() + 8;
        int top = 6;
        int bottom = this.height - 6;
        int border = 0x66000000;
        // The panel extends 8 px past leftX/rightX on each side and leaves a 6 px margin at top
        // and bottom. A light top edge and dark borders on the other three sides follow.
        g.fill(left, top, right, bottom, 0xE6101319);
        g.fill(left, top, right, top + 1, 0x33FFFFFF);
        g.fill(left, bottom - 1, right, bottom, border);
        g.fill(left, top, left + 1, bottom, border);
        g.fill(right - 1, top, right, bottom, border);

        // A 26 px header band with a 1 px accent line below it, behind the centred title drawn at
        // y 13.
        g.fill(left, top, right, top + 26, 0x1FFFFFFF);
        g.fill(left, top + 26, right, top + 27, 0x554FC3F7);

        // Vertical divider 8 px left of the text column, separating the tabs from the content.
        int dx = contentX() - 8;
        g.fill(dx, contentTop() - 2, dx + 1, contentBottom() + 6, 0x22FFFFFF);

        // Horizontal rule just above the back button row.
        g.fill(left + 6, this.height - 36, right - 6, this.height - 35, 0x22FFFFFF);
    }

    private void drawForeground(GuiGraphicsExtractor g) {
        g.centeredText(font,
            Component.literal(GuiI18n.isExtra(lang) ? gh(lang, "help.title", "ZalraLor — Help")
                : (en ? "ZalraLor — Help" : "ZalraLor — Справка")),
            this.width / 2, 13, 0xFF8FE0FF);

        // The selected section is read fresh every frame, so a tab click shows up on the next draw
        // with no other update.
        Section sec = sections.get(selected);
        int cx = contentX();
        int cw = contentW();
        int top = contentTop();
        int bottom = contentBottom();

        // Text starts scrollY pixels above contentTop. A line is drawn only if its y lies between
        // a line height above top and bottom. Lines further out are skipped, but the text is not
        // clipped to the pane.
        int y = top - scrollY;
        // The heading uses 12 px rows and white text; paragraphs below use 11 px rows and grey
        // text.
        for (String ln : wrap(sec.title, cw)) {
            if (y >= top - 12 && y <= bottom) {
                g.text(font, Component.literal(ln), cx, y, 0xFFFFFFFF, false);
            }
            y += 12;
        }
        // Extra 6 px between the heading and the first paragraph.
        y += 6;
        for (String para : sec.lines) {
            List<String> wrapped = wrap(para, cw);
            for (String ln : wrapped) {
                if (y >= top - 11 && y <= bottom) {
                    g.text(font, Component.literal(ln), cx, y, 0xFFCFD8E0, false);
                }
                y += 11;
            }
            // 4 px gap after each paragraph, including the last one.
            y += 4;
        }
        // Full text height, independent of the scroll: y ended at top - scrollY + total, so adding
        // scrollY and subtracting top leaves the total. Example: a one-line heading (12 + 6) plus
        // two one-line paragraphs (2 × (11 + 4)) gives 48.
        contentHeight = y + scrollY - top;

        int visible = bottom - top;
        if (contentHeight > visible) {
            int trackX = rightX() - 6;
            g.fill(trackX, top, trackX + 2, bottom, 0x22FFFFFF);
            // Thumb length scales with the visible share of the text, at least 16 px. With visible
            // 300 and contentHeight 600, barH is 150 and maxScroll is 300. At scrollY 150, barY is
            // top + (300 - 150) × 150 / 300 = top + 75.
            int barH = Math.max(16, visible * visible / contentHeight);
            int maxScroll = contentHeight - visible;
            int barY = top + (maxScroll == 0 ? 0 : (bottom - top - barH) * scrollY / maxScroll);
            g.fill(trackX, barY, trackX + 2, barY + barH, 0x884FC3F7);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollDeltaY) {
        // Uses the contentHeight measured on the last frame; when the text fits, maxScroll is 0
        // and scrolling is pinned at the top.
        int visible = contentBottom() - contentTop();
        int maxScroll = Math.max(0, contentHeight - visible);
        // Each wheel step moves 14 px, and a negative delta (wheel down) raises scrollY. From 0, a
        // delta of -1 gives 14. The result is clamped to [0, maxScroll], and the event is always
        // reported as handled.
        scrollY = (int) Math.max(0, Math.min(maxScroll, scrollY - scrollDeltaY * 14));
        return true;
    }

    @Override
    public void onClose() {
        // Skips the screen change when no client is attached.
        if (this.minecraft != null) this.minecraft.setScreen(parent);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }

    // -------------------------------------------------------------------------
    // helpers
    // -------------------------------------------------------------------------

    private List<String> wrap(String text, int maxW) {
        // Greedy word wrap on single spaces, measured with the screen font. A null or empty text
        // yields one empty line, so it still takes a row.
        List<String> out = new ArrayList<>();
        if (text == null || text.isEmpty()) {
            out.add("");
            return out;
        }
        // Widths below 30 are raised to 30, so a very narrow pane still fits at least a few
        // characters per line.
        if (maxW < 30) maxW = 30;
        // A text made only of spaces splits into no words, so it returns an empty list and takes
        // no rows.
        String[] words = text.split(" ");
        StringBuilder cur = new StringBuilder();
        for (String word : words) {
            String cand = cur.length() == 0 ? word : cur + " " + word;
            // The cur.length() > 0 test always accepts the first word of a line, so a word wider
            // than maxW sits alone on its line, unbroken, instead of looping.
            if (cur.length() > 0 && font.width(cand) > maxW) {
                out.add(cur.toString());
                cur = new StringBuilder(word);
            } else {
                cur = new StringBuilder(cand);
            }
        }
        // Adds the line still being built, since the loop only adds a line when the next word
        // overflows.
        if (cur.length() > 0) out.add(cur.toString());
        return out;
    }

    /**
     * Shortens a label to maxW pixels with an ellipsis. Null gives an empty string, and text that
     * already fits is returned as is.
     */
    private String trim(String s, int maxW) {
        if (s == null) return "";
        if (font.width(s) <= maxW) return s;
        // Keeps the longest prefix that fits in maxW minus the ellipsis width, then appends the
        // ellipsis, so the result stays within maxW. The width is floored at 0 for tiny buttons.
        return font.plainSubstrByWidth(s, Math.max(0, maxW - font.width("…"))) + "…";
    }

    /**
     * Button drawn fully by hand. index -1 means the back button, and 0 or more is a section tab.
     * Tabs read the outer selected field each frame to decide their highlight.
     */
    private final class HelpButton extends AbstractButton {
        private final Runnable action;
        private final int index;

        HelpButton(int x, int y, int w, int h, Component label, int index, Runnable action) {
            super(x, y, w, h, label);
            this.index = index;
            this.action = action;
        }

        @Override
        public void onPress(InputWithModifiers input) {
            // The action runs on the screen's state: a tab click sets selected and zeroes scrollY,
            // and the back button calls onClose.
            action.run();
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            // Keeps the stock button narration, so screen readers announce the label.
            this.defaultButtonNarrationText(output);
        }

        @Override
        protected void extractContents(GuiGraphicsExtractor g, int mouseX, int mouseY, float a) {
            int x = getX(), y = getY(), w = getWidth(), h = getHeight();
            // Back and selected are exclusive: selected needs index >= 0, which the back button's
            // -1 never meets.
            boolean back = index == -1;
            boolean sel = index >= 0 && index == selected;
            boolean hov = isHoveredOrFocused();

            // Colour choice: back button green, lighter on hover. A selected tab keeps its blue
            // fill whether hovered or not. Other tabs get a dark fill that lightens on hover.
            int bg = back ? (hov ? 0xFF2E5C3A : 0xFF21412B)
                : sel ? 0xFF23344A
                : (hov ? 0xFF1B2735 : 0xFF131B25);
            g.fill(x, y, x + w, y + h, bg);
            // Faint highlight on each button's top edge.
            g.fill(x, y, x + w, y + 1, 0x22FFFFFF);

            if (back) {
                g.fill(x, y + h - 1, x + w, y + h, 0x55000000);
                String lbl = trim(getMessage().getString(), w - 10);
                int lw = font.width(lbl);
                // Centred label. (h - 8) / 2 places the text line vertically; for the 20 px back
                // button that is 6 px from the top.
                g.text(font, Component.literal(lbl), x + (w - lw) / 2, y + (h - 8) / 2,
                    hov ? 0xFFDFFCE6 : 0xFFBFF3C8, false);
                return;
            }

            // A selected tab gets a 2 px accent bar on its left edge; the others get a dark bottom
            // shadow.
            if (sel) g.fill(x, y, x + 2, y + h, 0xFF4FC3F7);
            else g.fill(x, y + h - 1, x + w, y + h, 0x55000000);

            // Tab labels are left-aligned with a 6 px inset and cut to fit w - 10, for example 112
            // px on a 122 px tab.
            String lbl = trim(getMessage().getString(), w - 10);
            int tc = sel ? 0xFFEAF6FF : (hov ? 0xFFD2DCE6 : 0xFF92A0AF);
            g.text(font, Component.literal(lbl), x + 6, y + (h - 8) / 2, tc, false);
        }
    }

    /**
     * Each extra-language entry from GuiI18n.help is a string array whose first element is the
     * title and whose remaining elements become the paragraphs. Otherwise eight fixed sections are
     * added in English or Russian, in the same order, so tab indexes match across both languages.
     */
    private void buildSections() {
        if (GuiI18n.isExtra(lang)) {
            for (String[] sec : GuiI18n.help(lang)) {
                // Math.max keeps the array size from going negative when an entry has no elements.
                String[] lines = new String[Math.max(0, sec.length - 1)];
                for (int i = 1; i < sec.length; i++) lines[i - 1] = sec[i];
                sections.add(new Section(sec[0], lines));
            }
            // Extra languages return here, so the built-in English or Russian sections are not
            // added as well.
            return;
        }
        if (en) {
            // Each built-in paragraph follows a "setting name — explanation" pattern, and each
            // section mirrors one group of the settings screen.
            sections.add(new Section("General", new String[] {
                "Language — interface language. Auto follows the Minecraft language; English is used when there is no translation.",
                "Update period — how often the compass text refreshes. Lower values update faster but add a little more load.",
                "Check both hands — also looks for a compass in the offhand, not only the main hand.",
                "Short directions — uses N/S/E/W instead of full direction names.",
                "Clear action bar — clears the old message when no compass is held.",
                "Death reminder on join — reminds you on login that a saved death point exists.",
                "Refresh while moving — also updates the text when you move, not only on the timer.",
                "Coordinate decimals — number of decimal places shown for coordinates."}));
            sections.add(new Section("Compasses", new String[] {
                "Normal compass — enables or disables the normal compass features.",
                "Use lodestone target — when the compass is bound to a lodestone, your coordinates are shown first and each lodestone is shown after with its own colour.",
                "Show coordinates / biome / direction / world / time of day — toggles each field of the normal compass output."}));
            sections.add(new Section("Recovery", new String[] {
                "Recovery compass — enables or disables the recovery (death) compass features.",
                "Keep after death — returns missing recovery compasses to your inventory after respawning.",
                "Show death world / time / distance — extra fields for the recovery compass.",
                "Show death height — an up/down arrow and the Y difference to the death point.",
                "Direction arrow & vanilla needle — a recovery direction arrow and syncing of the vanilla needle.",
                "Death persistence — the last death point is saved to a file, so it stays shown after relog or a server restart."}));
            sections.add(new Section("Clock", new String[] {
                "Clock HUD — shows the in-game time, day number and weather.",
                "Show time / day / weather — toggles each clock field.",
                "24-hour format — switches between 12h and 24h time."}));
            sections.add(new Section("Overlay", new String[] {
                "Message output — choose the action bar or the overlay card.",
                "Anchor / X / Y / line spacing — where the overlay sits and how its lines are spaced.",
                "Scale — size of the overlay card.",
                "Alignment — left / center / right alignment of the text.",
                "Background — turns the card backdrop on or off. When off, only the text is drawn.",
                "Background opacity — how strong the backdrop is (only when the background is on).",
                "Text shadow — toggles the drop shadow behind the text.",
                "Preview item — pick which subject (compass, lodestone, recovery, clock) the live preview shows."}));
            sections.add(new Section("Format", new String[] {
                "Compass preset — Classic, Compact or Minimal layout for the normal compass.",
                "Recovery preset — Classic, Compact or Minimal layout for the recovery compass.",
                "Dual separator — the separator shown between the two compasses in dual mode.",
                "Dual mode & priority — show both compasses together and choose which block comes first.",
                "Colours — the colour codes used for each part of the text."}));
            sections.add(new Section("Locator bar", new String[] {
                "Locator bar — enables the locator-bar features.",
                "Visible range — maximum range at which targets are shown.",
                "Force / restore gamerule — forces the world gamerule the locator needs and restores it afterwards.",
                "Target requirement — who counts as a valid target (everyone / normal compass / any compass).",
                "Hide on low HP — hides you from the locator bar at or below 20% health.",
                "Disabled worlds — disables locator tracking in selected dimensions.",
                "Lodestone in locator bar — shows bound lodestones as extra coloured dots in the locator bar (on by default).",
                "Death in locator bar — shows your death point as a marker in the locator bar (on by default)."}));
            sections.add(new Section("Profiles", new String[] {
                "Profiles save and load the whole config as presets.",
                "Save profile — stores the current settings in the selected slot.",
                "Load profile — loads the settings from the selected slot.",
                "Export config — writes zalralor-export.yml to the config folder and copies it to the clipboard.",
                "Import config — loads a config from the clipboard, or from zalralor-export.yml in the config folder."}));
            sections.add(new Section("Buttons", new String[] {
                "Help — opens this in-game help. Shift+click opens the help file on disk instead.",
                "Reset all — restores the default settings.",
                "Apply — saves settings to config.yml and reloads them immediately.",
                "Close — saves and closes the settings screen."}));
        } else {
            // Russian counterparts of the English sections above, in the same order and with the
            // same paragraph counts.
            sections.add(new Section("Общее", new String[] {
                "Язык — язык интерфейса. «Авто» берёт язык Minecraft; если перевода нет, используется English.",
                "Период обновления — как часто обновляется текст компаса. Чем меньше значение, тем быстрее обновление и выше нагрузка.",
                "Обе руки — искать компас также во второй руке, а не только в основной.",
                "Короткие направления — использовать С/Ю/В/З вместо длинных названий.",
                "Очищать action bar — убирать старое сообщение, когда компаса в руках нет.",
                "Напоминание о смерти — при входе напоминать, что есть сохранённая точка смерти.",
                "Обновлять при движении — обновлять текст не только по таймеру, но и при движении.",
                "Десятичные координаты — сколько знаков после запятой показывать в координатах."}));
            sections.add(new Section("Компасы", new String[] {
                "Обычный компас — включает или выключает функции обычного компаса.",
                "Использовать магнетит — если компас привязан к магнетиту, сначала показываются твои координаты, а затем каждый магнетит со своим цветом.",
                "Показывать координаты / биом / направление / мир / время суток — управляет полями обычного компаса."}));
            sections.add(new Section("Компас смерти", new String[] {
                "Компас смерти — включает или выключает функции компаса смерти.",
                "Сохранять после смерти — возвращает недостающие компасы смерти в инвентарь после респавна.",
                "Мир / время / дистанция смерти — дополнительные поля компаса смерти.",
                "Высота смерти — стрелка вверх/вниз и разница по Y до точки смерти.",
                "Стрелка направления и ванильная игла — стрелка к точке смерти и синхронизация ванильной стрелки.",
                "Сохранение смерти — последняя точка смерти записывается в файл, поэтому остаётся после перезахода или перезагрузки сервера."}));
            sections.add(new Section("Часы", new String[] {
                "Часы (HUD) — показывают игровое время, номер дня и погоду.",
                "Показывать время / день / погоду — управляет полями часов.",
                "Формат 24 часа — переключает между 12ч и 24ч."}));
            sections.add(new Section("Оверлей", new String[] {
                "Вывод сообщений — выбери action bar или карточку оверлея.",
                "Якорь / X / Y / интервал строк — где расположен оверлей и как расставлены его строки.",
                "Масштаб — размер карточки оверлея.",
                "Выравнивание — выравнивание текста влево / по центру / вправо.",
                "Подложка — включает или выключает фон карточки. Когда выкл., рисуется только текст.",
                "Прозрачность подложки — насколько плотный фон (только когда подложка вкл.).",
                "Тень текста — включает тень под текстом.",
                "Предмет превью — выбери, что показывает живой предпросмотр (компас, магнетит, смерть, часы)."}));
            sections.add(new Section("Формат", new String[] {
                "Пресет компаса — Classic, Compact или Minimal для обычного компаса.",
                "Пресет компаса смерти — Classic, Compact или Minimal для компаса смерти.",
                "Разделитель dual — разделитель между двумя компасами в двойном режиме.",
                "Двойной режим и приоритет — показывать оба компаса вместе и выбрать, какой блок первый.",
                "Цвета — цветовые коды для каждой части текста."}));
            sections.add(new Section("Локатор-бар", new String[] {
                "Локатор-бар — включает функции локатор-бара.",
                "Дальность — максимальная дальность видимости целей.",
                "Принуд. / вернуть gamerule — включает нужный gamerule мира и возвращает его обратно.",
                "Требование целей — кто считается допустимой целью (все / обычный компас / любой компас).",
                "Скрывать при низком HP — скрывает тебя из локатор-бара при здоровье ≤ 20%.",
                "Отключённые миры — отключает отслеживание в выбранных измерениях.",
                "Магнетит в локатор-баре — показывает привязанные магнетиты цветными точками (по умолчанию вкл.).",
                "Смерть в локатор-баре — показывает точку смерти маркером в локатор-баре (по умолчанию вкл.)."}));
            sections.add(new Section("Профили", new String[] {
                "Профили сохраняют и загружают весь конфиг как пресеты.",
                "Сохранить профиль — записывает текущие настройки в выбранный слот.",
                "Загрузить профиль — загружает настройки из выбранного слота.",
                "Экспорт конфига — записывает zalralor-export.yml в папку конфига и копирует в буфер обмена.",
                "Импорт конфига — загружает конфиг из буфера обмена или из файла zalralor-export.yml в папке конфига."}));
            sections.add(new Section("Кнопки", new String[] {
                "Помощь — открывает эту справку в игре. Shift+клик открывает файл справки на диске.",
                "Сбросить всё — возвращает настройки по умолчанию.",
                "Применить — сохраняет config.yml и сразу применяет его.",
                "Закрыть — сохраняет и закрывает экран настроек."}));
        }
    }
}
