// Stand-in for Minecraft: only what ZalraLor calls.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;

/** A player on the server: position, facing, health, inventory, attributes; messages go to the host's output. */
public final class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final String name;
    private final Inventory inventory = new Inventory();
    private final Map<Holder<Attribute>, AttributeInstance> attributes = Map.of(
            Attributes.WAYPOINT_RECEIVE_RANGE, new AttributeInstance(Attributes.WAYPOINT_RECEIVE_RANGE.value().getDefaultValue()),
            Attributes.WAYPOINT_TRANSMIT_RANGE, new AttributeInstance(Attributes.WAYPOINT_TRANSMIT_RANGE.value().getDefaultValue()));
    public ServerGamePacketListenerImpl connection;
    public final InventoryMenu inventoryMenu = new InventoryMenu();
    public AbstractContainerMenu containerMenu = inventoryMenu;
    public float experienceProgress;
    public int totalExperience;
    public int experienceLevel;
    private ServerLevel level;
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float health = 20.0F;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        this.server = server;
        this.level = level;
        this.name = name;
    }

    public UUID getUUID() {
        // Derived from the name on each call, as offline mode derives it; a Minecraft player keeps
        // the UUID it was created with, which in online mode comes from the account.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Component getName() {
        return Component.literal(name);
    }

    public ServerLevel level() {
        return level;
    }

    public void teleport(ServerLevel level, double x, double y, double z, float yRot) {
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public float getYRot() {
        return yRot;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        // Stored unclamped, where Minecraft clamps health between zero and the maximum.
        this.health = health;
    }

    public float getMaxHealth() {
        // Fixed at 20; Minecraft reads the max-health attribute, so modifiers that raise it go
        // unseen here.
        return 20.0F;
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getMainHandItem() {
        return inventory.getItem(inventory.selected);
    }

    public ItemStack getOffhandItem() {
        return inventory.getItem(Inventory.SLOT_OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        inventory.setItem(hand == InteractionHand.MAIN_HAND ? inventory.selected : Inventory.SLOT_OFFHAND, stack);
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        server.output().accept(name + (actionBar ? " actionbar: " : " chat: ") + message.toLegacy());
    }
}
