// Stand-in for the Minecraft client: only what ZalraLor calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<Object> widgets = new ArrayList<>();

    protected Screen(Component title) {
        this.title = title;
    }

    /** Sets the size and lays the screen out anew, as the game does when it opens a screen. */
    public final void init(int width, int height) {
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        clearWidgets();
        init();
    }

    protected void init() {
    }

    protected void clearWidgets() {
        widgets.clear();
    }

    protected <T extends GuiEventListener & Renderable & NarratableEntry> T addRenderableWidget(T widget) {
        widgets.add(widget);
        return widget;
    }

    public List<AbstractWidget> widgets() {
        List<AbstractWidget> list = new ArrayList<>();
        for (Object widget : widgets) if (widget instanceof AbstractWidget w) list.add(w);
        return list;
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (Object widget : new ArrayList<>(widgets)) ((Renderable) widget).extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Always false; Minecraft's screen passes the scroll to the child under the mouse.
        return false;
    }

    public boolean shouldCloseOnEsc() {
        return true;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }
}
