// Stand-in for Fabric: only what ZalraLor calls.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
