// Stand-in for Minecraft with the Fabric or the Forge loader: only what ZalraLor calls.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Stream;
import com.terraformersmc.modmenu.api.ModMenuApi;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.server.ServerLifecycleHooks;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in Minecraft with the Fabric loader (or, with --forge, the Forge loader: the @Mod class of the jar that
 * holds META-INF/mods.toml, and Forge's events): reads fabric.mod.json, creates the entrypoints, runs an integrated
 * server (levels minecraft:overworld, minecraft:the_nether, minecraft:the_end, which start with the locator_bar and
 * reduced_debug_info game rules off) and the client of the first player who joins; reads one action a line and
 * prints what each player sees, the HUD and the open screen.
 */
public final class Main {
    private final Consumer<String> out;
    private final MinecraftServer server;
    private final Minecraft client = new Minecraft(true);
    private final List<ModMenuApi> modMenu = new ArrayList<>();
    private final boolean forge;
    private String clientName;

    public Main(Path gameDir, Consumer<String> out) throws IOException, ReflectiveOperationException {
        this(gameDir, false, out);
    }

    public Main(Path gameDir, boolean forge, Consumer<String> out) throws IOException, ReflectiveOperationException {
        this.out = out;
        this.forge = forge;
        FabricLoader.getInstance().setGameDir(gameDir);
        FMLPaths.loadAbsolutePaths(gameDir);
        MinecraftForge.EVENT_BUS.clear();
        ServerLifecycleEvents.SERVER_STARTED.listeners().clear();
        ServerLifecycleEvents.SERVER_STOPPING.listeners().clear();
        ServerTickEvents.END_SERVER_TICK.listeners().clear();
        ServerPlayConnectionEvents.JOIN.listeners().clear();
        ServerPlayConnectionEvents.DISCONNECT.listeners().clear();
        ServerPlayerEvents.AFTER_RESPAWN.listeners().clear();
        ServerLivingEntityEvents.ALLOW_DEATH.listeners().clear();
        PayloadTypeRegistry.clientboundPlay().clear();
        ClientTickEvents.END_CLIENT_TICK.listeners().clear();
        ClientPlayNetworking.clear();
        HudElementRegistry.clear();
        KeyMappingHelper.mappings().clear();
        client.level = new ClientLevel(Level.OVERWORLD);
        client.player = new LocalPlayer(client.level, out);
        if (forge) {
            forgeModClass().getConstructor().newInstance();
        } else {
            for (String name : entrypoints("main")) {
                ((ModInitializer) Class.forName(name).getConstructor().newInstance()).onInitialize();
            }
            for (String name : entrypoints("client")) {
                ((ClientModInitializer) Class.forName(name).getConstructor().newInstance()).onInitializeClient();
            }
            for (String name : entrypoints("modmenu")) {
                modMenu.add((ModMenuApi) Class.forName(name).getConstructor().newInstance());
            }
        }
        server = new MinecraftServer(out);
        ServerLifecycleHooks.setCurrentServer(server);
        if (forge) {
            MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        } else {
            ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(l -> l.onServerStarted(server));
        }
    }

    /** The class of the jar (or class folder) holding META-INF/mods.toml whose @Mod names the mod id there. */
    private static Class<?> forgeModClass() throws IOException, ClassNotFoundException {
        URL toml = Main.class.getClassLoader().getResource("META-INF/mods.toml");
        String modId;
        try (InputStream in = toml.openStream()) {
            // The greedy leading pattern keeps only the last modId in the file, while Forge loads
            // every mods entry it declares.
            modId = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?s).*modId\\s*=\\s*\"([^\"]+)\".*", "$1");
        }
        List<String> classes = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            ((JarURLConnection) toml.openConnection()).getJarFile().stream().forEach(entry -> classes.add(entry.getName()));
        } else {
            try (Stream<Path> files = Files.walk(Path.of(toml.toURI()).getParent().getParent())) {
                Path root = Path.of(toml.toURI()).getParent().getParent();
                files.forEach(file -> classes.add(root.relativize(file).toString().replace('\\', '/')));
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        }
        for (String name : classes) {
            if (!name.endsWith(".class") || name.contains("$")) continue;
            // Each class is loaded to read its annotation; Forge scans annotations from the
            // bytecode without loading the classes.
            Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, Main.class.getClassLoader());
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) return type;
        }
        throw new ClassNotFoundException("No @Mod(\"" + modId + "\")");
    }

    @SuppressWarnings("unchecked")
    private static List<String> entrypoints(String kind) throws IOException {
        try (InputStream in = Main.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            Map<String, Object> mod = new Yaml().load(in);
            // Only plain class names are read; Fabric also accepts entries written as objects that
            // name a language adapter, and method or field references.
            return ((Map<String, List<String>>) mod.get("entrypoints")).getOrDefault(kind, List.of());
        }
    }

    /**
     * Unlike Minecraft's launcher entry, which parses launch options and opens the game window,
     * this reads actions from standard input until stop or end of input.
     */
    public static void main(String[] args) throws Exception {
        Main host = new Main(Path.of(""), Arrays.asList(args).contains("--forge"), System.out::println);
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
        ServerPlayer player = a.length > 1 ? server.getPlayerList().getPlayerByName(a[1]) : null;
        ServerLevel overworld = server.getLevel("minecraft:overworld");
        switch (a[0]) {
            case "join" -> {
                ServerPlayer joined = connect(new ServerPlayer(server, overworld, a[1]));
                if (forge) {
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(joined));
                } else {
                    ServerPlayConnectionEvents.JOIN.listeners().forEach(l -> l.onPlayReady(joined.connection, new PacketSender() { }, server));
                }
            }
            case "quit" -> {
                if (forge) {
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
                } else {
                    ServerPlayConnectionEvents.DISCONNECT.listeners().forEach(l -> l.onPlayDisconnect(player.connection, server));
                }
                server.getPlayerList().getPlayers().remove(player);
            }
            case "hold" -> {
                ItemStack stack = new ItemStack(Items.byName(a[3]), 1);
                if (a.length > 4 && a[4].equals("lodestone")) {
                    BlockPos pos = new BlockPos(Integer.parseInt(a[6]), Integer.parseInt(a[7]), Integer.parseInt(a[8]));
                    stack.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(Optional.of(GlobalPos.of(server.getLevel(a[5]).dimension(), pos)), true));
                }
                player.getInventory().setItem(a[2].equals("off") ? Inventory.SLOT_OFFHAND : player.getInventory().selected, stack);
            }
            case "break" -> {
                // Vanilla clears a tracked compass's target when the compass ticks in an inventory
                // in that dimension and finds the lodestone gone; here every matching stack in any
                // inventory is cleared at once.
                GlobalPos broken = GlobalPos.of(server.getLevel(a[1]).dimension(),
                        new BlockPos(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4])));
                for (ServerPlayer each : server.getPlayerList().getPlayers()) {
                    for (ItemStack stack : each.getInventory().contents()) {
                        LodestoneTracker tracker = stack.get(DataComponents.LODESTONE_TRACKER);
                        if (tracker != null && tracker.tracked() && tracker.target().equals(Optional.of(broken))) {
                            stack.set(DataComponents.LODESTONE_TRACKER, new LodestoneTracker(Optional.empty(), true));
                        }
                    }
                }
            }
            case "move" -> player.teleport(player.level(), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]),
                    a.length > 5 ? yaw(a[5]) : player.getYRot());
            case "dim" -> player.teleport(server.getLevel(a[2]), player.getX(), player.getY(), player.getZ(), player.getYRot());
            case "health" -> player.setHealth(Float.parseFloat(a[2]));
            case "time" -> server.setClockTime(Long.parseLong(a[1]));
            case "weather" -> overworld.setWeather(!a[1].equals("clear"), a[1].equals("thunder"));
            case "die" -> {
                DamageSource source = new DamageSource("generic");
                boolean dies = forge || ServerLivingEntityEvents.ALLOW_DEATH.listeners().stream().allMatch(l -> l.allowDeath(player, source, 20.0F));
                ItemStack totem = player.getMainHandItem().is(Items.TOTEM_OF_UNDYING) ? player.getMainHandItem() : player.getOffhandItem();
                if (dies && totem.is(Items.TOTEM_OF_UNDYING)) {
                    // Only the count and the health change; a vanilla totem also clears effects
                    // and grants regeneration, absorption and fire resistance.
                    totem.setCount(totem.getCount() - 1);
                    player.setHealth(1.0F);
                    out.accept(a[1] + " is saved by a totem of undying");
                } else if (dies) {
                    if (forge) MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(player));
                    player.setHealth(0.0F);
                    out.accept(a[1] + " drops: " + player.getInventory().dropAll());
                }
            }
            case "respawn" -> {
                ServerPlayer respawned = connect(new ServerPlayer(server, overworld, a[1]));
                respawned.setLastDeathLocation(player.getLastDeathLocation());
                server.getPlayerList().getPlayers().remove(player);
                if (forge) {
                    MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(respawned, false));
                } else {
                    ServerPlayerEvents.AFTER_RESPAWN.listeners().forEach(l -> l.afterRespawn(player, respawned, false));
                }
            }
            case "tick" -> {
                for (int i = 0; i < (a.length > 1 ? Integer.parseInt(a[1]) : 1); i++) {
                    if (forge) {
                        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent.Post());
                    } else {
                        ServerTickEvents.END_SERVER_TICK.listeners().forEach(l -> l.onEndTick(server));
                    }
                    // Each step ends one server tick and then one client tick, in that order,
                    // while in the game the integrated server ticks on its own thread at its own
                    // pace.
                    ClientTickEvents.END_CLIENT_TICK.listeners().forEach(l -> l.onEndTick(client));
                }
            }
            case "lang" -> client.options.languageCode = a[1];
            case "render" -> render();
            case "modmenu" -> client.setScreen(modMenu.get(0).getModConfigScreenFactory().create(client.screen));
            case "modlist" -> client.setScreen(MinecraftForge.configScreen().apply(client.screen));
            case "key" -> {
                KeyMappingHelper.mappings().stream().filter(k -> k.getName().equals(a[1])).forEach(KeyMapping::click);
                ClientTickEvents.END_CLIENT_TICK.listeners().forEach(l -> l.onEndTick(client));
            }
            case "screen" -> {
                out.accept("screen: " + (client.screen == null ? "none" : client.screen.getClass().getSimpleName()));
                if (client.screen != null) {
                    for (AbstractWidget widget : client.screen.widgets()) {
                        if (widget.visible) out.accept("widget: " + describe(widget));
                    }
                }
            }
            case "click" -> {
                boolean shift = line.trim().endsWith(" +shift");
                String label = line.trim().substring(6, line.trim().length() - (shift ? 7 : 0));
                if (widget(label) instanceof AbstractButton button) {
                    client.setShiftDown(shift);
                    button.onPress(() -> shift ? 1 : 0);
                    client.setShiftDown(false);
                }
            }
            case "type" -> {
                String rest = line.trim().substring(5);
                if (widget(rest.substring(0, rest.indexOf('='))) instanceof EditBox box) box.setValue(rest.substring(rest.indexOf('=') + 1));
            }
            case "slide" -> {
                String rest = line.trim().substring(6);
                if (widget(rest.substring(0, rest.indexOf('='))) instanceof AbstractSliderButton slider) {
                    slider.setValue(Double.parseDouble(rest.substring(rest.indexOf('=') + 1)));
                }
            }
            case "scroll" -> client.screen.mouseScrolled(0.0D, 0.0D, 0.0D, Double.parseDouble(a[1]));
            case "esc" -> {
                if (client.screen.shouldCloseOnEsc()) client.screen.onClose();
            }
            case "wait" -> {
                try {
                    Thread.sleep(Long.parseLong(a[1]));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            case "clipboard" -> {
                if (a.length > 1) client.keyboardHandler.setClipboard(line.trim().substring(10));
                out.accept("clipboard: " + client.keyboardHandler.getClipboard());
            }
            case "inventory" -> out.accept(a[1] + " inventory: " + player.getInventory().contents());
            case "attrs" -> out.accept(a[1] + " attributes: receive=" + player.getAttribute(Attributes.WAYPOINT_RECEIVE_RANGE).getBaseValue()
                    + " transmit=" + player.getAttribute(Attributes.WAYPOINT_TRANSMIT_RANGE).getBaseValue());
            case "lastdeath" -> out.accept(a[1] + " last death: " + player.getLastDeathLocation()
                    .map(p -> p.dimension().location() + " " + p.pos()).orElse("none"));
            case "gamerules" -> server.getAllLevels().forEach(level -> out.accept(level.dimension().location() + " gamerules: "
                    + level.getGameRules().all().toString().replace("{", "").replace("}", "").replace(", ", " ")));
            case "stop" -> {
                if (forge) {
                    MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
                } else {
                    ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(l -> l.onServerStopping(server));
                }
                handle("gamerules");
                return false;
            }
            default -> out.accept("unknown action: " + a[0]);
        }
        return true;
    }

    private void render() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // Every layer gets a fixed partial tick of 1, where in the game it changes from frame to
        // frame.
        HudElementRegistry.layers().forEach(layer -> layer.getValue().extractRenderState(graphics, DeltaTracker.ONE));
        graphics.drawn().forEach(drawn -> out.accept("hud: " + drawn));
        if (client.screen != null) {
            GuiGraphicsExtractor screen = new GuiGraphicsExtractor();
            client.screen.extractRenderState(screen, 0, 0, 0.0F);
            screen.drawn().stream().filter(drawn -> drawn.startsWith("text ")).forEach(drawn -> out.accept("screen: " + drawn));
        }
    }

    /** The first visible widget whose message starts with the label, or the visible widget #N. */
    private AbstractWidget widget(String label) {
        if (label.matches("#\\d+")) {
            return client.screen.widgets().stream().filter(w -> w.visible).toList().get(Integer.parseInt(label.substring(1)));
        }
        return client.screen.widgets().stream()
                .filter(w -> w.visible && w.getMessage().getString().replaceAll("\u00a7.", "").startsWith(label))
                .findFirst().orElseGet(() -> {
                    out.accept("no widget: " + label);
                    return null;
                });
    }

    private static String describe(AbstractWidget widget) {
        String text = widget.getMessage().getString().replaceAll("\u00a7.", "");
        if (widget instanceof EditBox box) text += " = " + box.getValue();
        return widget.getClass().getSimpleName() + " '" + text + "'" + (widget.active ? "" : " (inactive)");
    }

    private ServerPlayer connect(ServerPlayer player) {
        String name = player.getName().getString();
        if (clientName == null) clientName = name;
        // A joining player always starts at this fixed spot, where vanilla places a new player at
        // the level's spawn point.
        player.teleport(server.getLevel("minecraft:overworld"), 0.5D, 64.0D, 0.5D, 0.0F);
        // Only the first player to join has a client here, so only that player's custom payloads
        // reach client receivers; packets for the others are just printed.
        player.connection = new ServerGamePacketListenerImpl(player, packet -> {
            out.accept(name + " packet: " + packet);
            if (name.equals(clientName) && packet instanceof ClientboundCustomPayloadPacket custom) {
                ClientPlayNetworking.receive(custom.payload(), client);
            }
        });
        server.getPlayerList().getPlayers().add(player);
        return player;
    }

    private static float yaw(String facing) {
        return switch (facing) {
            case "south" -> 0.0F;
            case "west" -> 90.0F;
            case "north" -> 180.0F;
            case "east" -> 270.0F;
            default -> Float.parseFloat(facing);
        };
    }
}
