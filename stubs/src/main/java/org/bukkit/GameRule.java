// Stand-in for org.bukkit.GameRule: only what ZalraLor calls.
package org.bukkit;

public final class GameRule<T> {
    public static final GameRule<Boolean> LOCATOR_BAR = new GameRule<>("locatorBar");
    public static final GameRule<Boolean> REDUCED_DEBUG_INFO = new GameRule<>("reducedDebugInfo");

    private final String name;

    private GameRule(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
