/*
 * Stand-in for the Minecraft server, written for this project (not Bukkit's or the game's code). It
 * loads plugins/*.jar from its working folder, enables them, and plays the host for them through the
 * console lines of shared/console.md, one line at a time, until "stop" or the end of input.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Bukkit's own Server is an interface that the server software implements; this class instead runs
 * the whole host itself, and its load, send, print and main have no counterpart there.
 */
public class Server {

    private final File folder;
    private final PrintStream out;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<JavaPlugin> plugins = new ArrayList<JavaPlugin>();
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final List<Creature> mobs = new ArrayList<Creature>();
    /** Like Bukkit's operator list, kept by name across joins. */
    private final Set<String> operators = new HashSet<String>();
    private final CommandSender console = message -> print("[console] " + message);
    private final StringBuilder printed = new StringBuilder();
    private int lastMob;
    private boolean stopped;

    /** A server in the working folder {@code folder}, printing to {@code out}. */
    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        new File(folder, "plugins").mkdirs();
        // Each new Server silently replaces the one Bukkit hands out, whereas Bukkit's own
        // setServer refuses a second server; the tests here rely on this, building a new Server
        // for every start.
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws IOException {
        Server server = new Server(new File("."), new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        Arrays.sort(jars);
        for (File jar : jars) {
            server.load(jar);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.stopped && (line = in.readLine()) != null) {
            server.send(line);
        }
        if (!server.stopped) {
            server.send("stop");
        }
    }

    /** Loads and enables the plug-in in a jar or classes folder. */
    public void load(File file) {
        JavaPlugin plugin;
        try {
            plugin = JavaPlugin.load(this, file, new File(folder, "plugins"));
        } catch (Exception e) {
            print("SEVERE Could not load " + file + ": " + e);
            return;
        }
        plugins.add(plugin);
        try {
            plugin.onEnable();
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling", e);
        }
    }

    /** Carries out the console lines, and returns what was printed since the last call. */
    public String send(String... lines) {
        for (String line : lines) {
            line(line);
        }
        String text = printed.toString();
        printed.setLength(0);
        return text;
    }

    private void line(String line) {
        if (line.isBlank()) {
            return;
        }
        String[] words = line.trim().split(" +");
        try {
            if (words[0].startsWith("/")) {
                command(console, line.trim().substring(1));
            } else if (words.length > 1 && words[1].startsWith("/")) {
                command(player(words[0]), line.trim().substring(words[0].length()).trim().substring(1));
            } else {
                event(words);
            }
        } catch (RuntimeException e) {
            print("can't read: " + line);
        }
    }

    private void event(String[] words) {
        switch (words[0]) {
        case "join":
            Player joined = new Player(this, words[1]);
            joined.setOp(operators.contains(words[1]));
            players.put(words[1], joined);
            call(new PlayerJoinEvent(joined));
            break;
        case "quit":
            call(new PlayerQuitEvent(player(words[1])));
            players.remove(words[1]);
            break;
        case "op":
            operators.add(words[1]);
            if (players.containsKey(words[1])) {
                players.get(words[1]).setOp(true);
            }
            break;
        case "perm":
            player(words[1]).addPermission(words[2]);
            break;
        case "sneak":
            player(words[1]).setSneaking(on(words[2]));
            break;
        case "hold":
            player(words[1]).setItemInHand(new ItemStack(type(words[2]), 1));
            break;
        case "wear":
            player(words[1]).getInventory().setArmorContents(new ItemStack[] { new ItemStack(type(words[5]), 1),
                    new ItemStack(type(words[4]), 1), new ItemStack(type(words[3]), 1), new ItemStack(type(words[2]), 1) });
            break;
        case "move":
            call(new PlayerMoveEvent(player(words[1])));
            break;
        case "click":
            Player clicker = player(words[1]);
            call(new PlayerInteractEvent(clicker, words[2].equals("air") ? null : new Block(type(words[2]))));
            break;
        case "hit":
            Player damager = player(words[1]);
            Entity hit = words[2].equals("mob") ? new Creature(this, ++lastMob) : player(words[2]);
            EntityDamageByEntityEvent damage = call(new EntityDamageByEntityEvent(damager, hit, 1));
            if (!damage.isCancelled()) {
                print("damage " + damage.getDamage());
            }
            break;
        case "target":
            Creature mob = new Creature(this, ++lastMob);
            EntityTargetEvent target = call(new EntityTargetEvent(player(words[1])));
            if (!target.isCancelled()) {
                mobs.add(mob);
                mob.setTarget(target.getTarget());
            }
            break;
        case "break":
            Player breaker = player(words[1]);
            call(new BlockBreakEvent(new Block(type(words[2])), breaker));
            break;
        case "place":
            Player placer = player(words[1]);
            call(new BlockPlaceEvent(new Block(type(words[2])), placer));
            break;
        case "craft":
            Player crafter = player(words[1]);
            ItemStack result = new ItemStack(type(words[2]), Integer.parseInt(words[3]));
            call(new CraftItemEvent(crafter, new CraftingInventory(result)));
            break;
        case "tick":
            for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                scheduler.tick();
            }
            break;
        case "stop":
            stopped = true;
            for (JavaPlugin plugin : plugins) {
                try {
                    plugin.onDisable();
                } catch (RuntimeException e) {
                    plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling", e);
                }
            }
            break;
        default:
            throw new IllegalArgumentException(words[0]);
        }
    }

    private <T extends Event> T call(T event) {
        pluginManager.callEvent(event);
        if (event.isCancelled()) {
            print("cancelled");
        }
        return event;
    }

    private void command(CommandSender sender, String text) {
        String[] words = text.split(" +");
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(words[0]);
            if (command != null) {
                command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        throw new IllegalArgumentException(words[0]);
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException(name);
        }
        return player;
    }

    private static boolean on(String word) {
        if (!word.equals("on") && !word.equals("off")) {
            throw new IllegalArgumentException(word);
        }
        return word.equals("on");
    }

    /** A type id, or the name of a Material. */
    private static int type(String word) {
        return word.matches("\\d+") ? Integer.parseInt(word) : Material.valueOf(word).getId();
    }

    /** One line of output. */
    public void print(String line) {
        out.println(line);
        printed.append(line).append('\n');
    }

    public Collection<Player> getOnlinePlayers() {
        return new ArrayList<Player>(players.values());
    }

    /** The players online and the mobs that stayed in the world. */
    public List<Entity> getEntities() {
        List<Entity> entities = new ArrayList<Entity>(players.values());
        entities.addAll(mobs);
        return entities;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }
}
