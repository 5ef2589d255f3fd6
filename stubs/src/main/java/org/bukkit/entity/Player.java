// Stand-in for org.bukkit.entity.Player: only what ZalraLor calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

/** An online player; what it is sent goes to the host's output. */
public final class Player implements CommandSender, HumanEntity {
    private final String name;
    private final Consumer<String> output;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Set<String> permissions = new HashSet<>();
    private Location location;
    private double health = 20.0D;
    private boolean online = true;
    private int level;
    private float exp;

    public Player(String name, Location location, Consumer<String> output) {
        this.name = name;
        this.location = location;
        this.output = output;
        for (Attribute attribute : new Attribute[]{Attribute.WAYPOINT_RECEIVE_RANGE, Attribute.WAYPOINT_TRANSMIT_RANGE, Attribute.MAX_HEALTH}) {
            attributes.put(attribute, new AttributeInstance(attribute.getDefaultValue()));
        }
    }

    public UUID getUniqueId() {
        // Always the offline-mode UUID for the name, as a server in offline mode would give, not
        // an account UUID.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String getName() {
        return name;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    public void teleport(Location location) {
        this.location = location;
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        this.health = health;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * Attributes other than the three set up in the constructor give null here.
     */
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.get(attribute);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public float getExp() {
        return exp;
    }

    public void setExp(float exp) {
        this.exp = exp;
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    @Override
    public boolean hasPermission(String permission) {
        // Only permissions added through addPermission count here, whereas Bukkit also grants
        // permissions that default to true and those given to operators.
        return permissions.contains(permission);
    }

    @Override
    public void sendMessage(String message) {
        output.accept(name + " chat: " + message);
    }

    public void sendActionBar(Component message) {
        output.accept(name + " actionbar: " + LegacyComponentSerializer.legacySection().serialize(message));
    }
}
