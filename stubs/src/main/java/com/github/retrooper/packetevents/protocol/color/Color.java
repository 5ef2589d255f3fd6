// Stand-in for com.github.retrooper.packetevents.protocol.color.Color: only what ZalraLor calls.
package com.github.retrooper.packetevents.protocol.color;

public record Color(int red, int green, int blue) {
    @Override
    public String toString() {
        return String.format("#%02X%02X%02X", red, green, blue);
    }
}
