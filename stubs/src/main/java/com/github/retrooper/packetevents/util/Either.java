// Stand-in for com.github.retrooper.packetevents.util.Either: only what ZalraLor calls.
package com.github.retrooper.packetevents.util;

public record Either<L, R>(L left, R right) {
    public static <L, R> Either<L, R> createRight(R right) {
        return new Either<>(null, right);
    }

    @Override
    public String toString() {
        return String.valueOf(left != null ? left : right);
    }
}
