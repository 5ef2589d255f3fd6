// Stand-in for com.github.retrooper.packetevents.util.Vector3i: only what ZalraLor calls.
package com.github.retrooper.packetevents.util;

public record Vector3i(int x, int y, int z) {
    @Override
    public String toString() {
        return x + " " + y + " " + z;
    }
}
