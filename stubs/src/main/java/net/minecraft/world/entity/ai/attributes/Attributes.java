// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Attributes {
    private static final ResourceKey<Registry<Attribute>> REGISTRY = ResourceKey.createRegistryKey(Identifier.parse("attribute"));
    public static final Holder<Attribute> WAYPOINT_RECEIVE_RANGE = register("waypoint_receive_range", 60_000_000.0D);
    public static final Holder<Attribute> WAYPOINT_TRANSMIT_RANGE = register("waypoint_transmit_range", 60_000_000.0D);

    private Attributes() {}

    private static Holder<Attribute> register(String name, double defaultValue) {
        // The game registers each attribute with a bounded range, but here there is only a bare
        // default.
        return Holder.direct(ResourceKey.create(REGISTRY, Identifier.parse(name)), new Attribute(defaultValue));
    }
}
