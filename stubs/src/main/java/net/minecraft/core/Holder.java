// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    Optional<ResourceKey<T>> unwrapKey();

    T value();

    /**
     * Minecraft's direct holders have no key; this one returns the given key.
     */
    static <T> Holder<T> direct(ResourceKey<T> key, T value) {
        return new Holder<>() {
            @Override
            public Optional<ResourceKey<T>> unwrapKey() {
                return Optional.of(key);
            }

            @Override
            public T value() {
                return value;
            }
        };
    }
}
