// Stand-in for the Paper server: only what ZalraLor calls.
package org.bukkit.craftbukkit;

import com.github.retrooper.packetevents.PacketEvents;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.GameRule;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.attribute.Attribute;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.CompassMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in Paper server: loads the plugin named by plugin.yml, gives it plugins/NAME/ under the working
 * directory, reads one action a line and prints what players and the console see.
 * Worlds start with the locatorBar and reducedDebugInfo game rules off.
 */
public final class Main {
    private final Server server = new Server();
    private final Consumer<String> out;
    private final PluginDescriptionFile description;
    private final JavaPlugin plugin;
    private final CommandSender console;
    private final Map<String, Player> known = new HashMap<>();

    public Main(Path dir, boolean packetEvents, Consumer<String> out) throws IOException, ReflectiveOperationException {
        this.out = out;
        server.getWorlds().add(new World("world", new NamespacedKey("minecraft", "overworld"), "plains", out));
        server.getWorlds().add(new World("world_nether", new NamespacedKey("minecraft", "the_nether"), "nether_wastes", out));
        server.getWorlds().add(new World("world_the_end", new NamespacedKey("minecraft", "the_end"), "the_end", out));
        if (packetEvents) server.getPluginManager().addPlugin(() -> "packetevents");
        PacketEvents.getAPI().getPlayerManager().setConnection((player, packet) ->
                out.accept(((Player) player).getName() + " packet: " + packet));
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(in);
        }
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                // Records go to the output without the plugin-name prefix that Bukkit's plugin
                // logger puts before each message.
                out.accept("console " + record.getLevel() + ": " + record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        console = new CommandSender() {
            @Override
            public void sendMessage(String message) {
                out.accept("console: " + message);
            }

            @Override
            public boolean hasPermission(String permission) {
                return true;
            }

            @Override
            public String getName() {
                return "CONSOLE";
            }
        };
        // The main class is loaded from the host's own class path and onLoad is never called,
        // whereas Bukkit gives each plugin its own class loader and calls onLoad before onEnable.
        plugin = (JavaPlugin) Class.forName(description.getMain()).getConstructor().newInstance();
        plugin.init(server, dir.resolve("plugins").resolve(description.getName()).toFile(), description, logger);
        server.getPluginManager().addPlugin(plugin);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Main host = new Main(Path.of(""), Arrays.asList(args).contains("--packetevents"), System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!host.handle(line)) break;
        }
    }

    /** Runs one action; false after stop. */
    public boolean handle(String line) {
        String[] a = line.trim().split("\\s+");
        if (a[0].isEmpty() || a[0].startsWith("#")) return true;
        out.accept("> " + line.trim());
        Player player = a.length > 1 ? known.get(a[1]) : null;
        World world = server.getWorlds().get(0);
        switch (a[0]) {
            case "join" -> {
                Player joined = new Player(a[1], new Location(world, 0.5D, 64.0D, 0.5D), out);
                server.addPlayer(joined);
                known.put(a[1], joined);
                call(new PlayerJoinEvent(joined));
            }
            case "quit", "kick" -> {
                if (a[0].equals("kick")) call(new PlayerKickEvent(player));
                call(new PlayerQuitEvent(player));
                player.setOnline(false);
                server.removePlayer(player);
            }
            case "hold" -> {
                ItemStack item = new ItemStack(Material.valueOf(a[3].toUpperCase(Locale.ROOT)));
                if (a.length > 4 && a[4].equals("lodestone")) {
                    World target = server.getWorld(a[5]);
                    int x = Integer.parseInt(a[6]);
                    int y = Integer.parseInt(a[7]);
                    int z = Integer.parseInt(a[8]);
                    target.setType(x, y, z, Material.LODESTONE);
                    CompassMeta meta = (CompassMeta) item.getItemMeta();
                    meta.setLodestone(new Location(target, x, y, z));
                    meta.setLodestoneTracked(true);
                }
                if (a[2].equals("off")) {
                    player.getInventory().setItemInOffHand(item);
                } else {
                    player.getInventory().setItemInMainHand(item);
                }
                call(new PlayerItemHeldEvent(player));
            }
            case "swap" -> {
                ItemStack main = player.getInventory().getItemInMainHand();
                player.getInventory().setItemInMainHand(player.getInventory().getItemInOffHand());
                player.getInventory().setItemInOffHand(main);
                call(new PlayerSwapHandItemsEvent(player));
            }
            case "drop" -> {
                ItemStack dropped = player.getInventory().getItemInMainHand();
                player.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
                call(new PlayerDropItemEvent(player));
                player.getWorld().dropItemNaturally(player.getLocation(), dropped);
            }
            case "invclick", "invdrag" -> {
                ItemStack item = new ItemStack(Material.valueOf(a[3].toUpperCase(Locale.ROOT)));
                ItemStack current = a[2].equals("off") ? player.getInventory().getItemInOffHand() : player.getInventory().getItemInMainHand();
                if (a[2].equals("off")) {
                    player.getInventory().setItemInOffHand(item);
                } else {
                    player.getInventory().setItemInMainHand(item);
                }
                call(a[0].equals("invclick") ? new InventoryClickEvent(player, current, item) : new InventoryDragEvent(player, item));
            }
            case "block" -> server.getWorld(a[1]).setType(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]),
                    Material.valueOf(a[5].toUpperCase(Locale.ROOT)));
            case "move" -> {
                Location from = player.getLocation();
                player.teleport(new Location(from.getWorld(), Double.parseDouble(a[2]), Double.parseDouble(a[3]),
                        Double.parseDouble(a[4]), a.length > 5 ? Float.parseFloat(a[5]) : from.getYaw()));
                call(new PlayerMoveEvent(player, from, player.getLocation()));
            }
            case "world" -> {
                Location from = player.getLocation();
                player.teleport(new Location(server.getWorld(a[2]), from.getX(), from.getY(), from.getZ(), from.getYaw()));
                call(new PlayerChangedWorldEvent(player));
            }
            case "health" -> player.setHealth(Double.parseDouble(a[2]));
            case "time" -> server.getWorlds().forEach(w -> w.setFullTime(Long.parseLong(a[1])));
            case "weather" -> world.setWeather(!a[1].equals("clear"), a[1].equals("thunder"));
            case "die" -> {
                List<ItemStack> drops = new ArrayList<>(player.getInventory().takeAll());
                // The inventory is emptied before the event and keepInventory is always false,
                // whereas Bukkit calls the event first and clears the inventory only if
                // keepInventory stays false.
                call(new PlayerDeathEvent(player, drops, false));
                for (ItemStack drop : drops) player.getWorld().dropItemNaturally(player.getLocation(), drop);
            }
            case "respawn" -> {
                // Position and health are set before the event is called, whereas Bukkit calls
                // PlayerRespawnEvent first and then places the player at the location it ends
                // with.
                player.teleport(new Location(world, 0.5D, 64.0D, 0.5D));
                player.setHealth(20.0D);
                call(new PlayerRespawnEvent(player));
            }
            case "tick" -> {
                // Scheduled tasks advance only through this action, one tick per count, whereas a
                // real server ticks on its own about twenty times a second.
                for (int i = 0; i < (a.length > 1 ? Integer.parseInt(a[1]) : 1); i++) server.getScheduler().tick();
            }
            case "perm" -> player.addPermission(a[2]);
            case "cmd" -> command(a[1].equals("console") ? console : player, Arrays.copyOfRange(a, 2, a.length));
            case "inventory" -> out.accept(a[1] + " inventory: " + player.getInventory().contents());
            case "attrs" -> out.accept(a[1] + " attributes: receive=" + player.getAttribute(Attribute.WAYPOINT_RECEIVE_RANGE).getBaseValue()
                    + " transmit=" + player.getAttribute(Attribute.WAYPOINT_TRANSMIT_RANGE).getBaseValue());
            case "gamerules" -> server.getWorlds().forEach(w -> out.accept(w.getName() + " gamerules: locatorBar="
                    + w.getGameRuleValue(GameRule.LOCATOR_BAR) + " reducedDebugInfo=" + w.getGameRuleValue(GameRule.REDUCED_DEBUG_INFO)));
            case "stop" -> {
                plugin.onDisable();
                handle("gamerules");
                return false;
            }
            default -> out.accept("unknown action: " + a[0]);
        }
        return true;
    }

    private void command(CommandSender sender, String[] words) {
        String label = words[0].substring(1);
        String name = description.commandFor(label);
        // The permission named in plugin.yml is never checked, and a false from onCommand gives
        // the unknown-command line where Bukkit would send the command's usage text.
        if (name == null || !plugin.onCommand(sender, new Command(name), label, Arrays.copyOfRange(words, 1, words.length))) {
            sender.sendMessage("Unknown command: " + label);
        }
    }

    private void call(Event event) {
        server.getPluginManager().callEvent(event);
    }
}
