// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

public record ClientboundSetExperiencePacket(float experienceProgress, int totalExperience, int experienceLevel) implements Packet<Object> {
    @Override
    public String toString() {
        // This text form belongs to the stub, where the game's record prints its default form.
        return "experience " + experienceProgress + " " + totalExperience + " " + experienceLevel;
    }
}
