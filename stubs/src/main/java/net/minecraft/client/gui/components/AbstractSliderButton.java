// Stand-in for the Minecraft client: only what ZalraLor calls.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    /** Moves the slider as a drag does: clamps, applies and relabels when the value changes. */
    public void setValue(double value) {
        double old = this.value;
        this.value = Math.max(0.0D, Math.min(1.0D, value));
        if (old != this.value) applyValue();
        updateMessage();
    }
}
