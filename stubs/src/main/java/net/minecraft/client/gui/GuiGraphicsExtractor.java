// Stand-in for the Minecraft client: only what ZalraLor calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/** Records what is drawn: text with its place after the pose transform, fills and scissors. */
public final class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<String> drawn = new ArrayList<>();

    public Matrix3x2fStack pose() {
        return pose;
    }

    public List<String> drawn() {
        return drawn;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f b = pose.transformPosition(x2, y2, new Vector2f());
        drawn.add(String.format("fill %d,%d-%d,%d #%08X", Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y), color));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        Vector2f at = pose.transformPosition(x, y, new Vector2f());
        drawn.add(String.format("text %s at %d,%d scale %.2f #%08X%s", text.toLegacy(), Math.round(at.x), Math.round(at.y),
                pose.m00(), color, shadow ? " shadow" : ""));
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        drawn.add("scissor " + x1 + "," + y1 + "-" + x2 + "," + y2);
    }

    public void disableScissor() {
        drawn.add("scissor off");
    }
}
