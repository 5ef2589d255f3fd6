// Stand-in for Fabric: only what ZalraLor calls.
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
