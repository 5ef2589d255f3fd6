// Stand-in for Forge: only what ZalraLor calls.
package net.minecraftforge.event;

public abstract class TickEvent {
    public abstract static class ServerTickEvent extends TickEvent {
        public static final class Post extends ServerTickEvent {
        }
    }
}
