/*
 * Starts the AdaptiveCamo plug-in in a fresh scripted Server for each case, feeds it console lines
 * through send and compares what it prints. config writes a complete config of its own, so cases
 * can change timers and suits; a new start or /adaptivecamo reload then reads it. An HTTP site,
 * started once for the class from the folder site, backs the version check, which the cases expect
 * to follow site/bukkit/adaptivecamo.txt. clean resets that file to 1.2, the version the check
 * reports as current. Timer values are seconds of 20 ticks.
 */
package au.com.pelrovik.jared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import org.bukkit.Server;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import standin.UpdateSite;

/** Drives the plug-in through the stand-in server, from target/classes, in the working folder target/server. */
public class AdaptiveCamoTest {

    private static final File CONFIG = new File("plugins/AdaptiveCamo/config.yml");
    /**
     * Alice in the leather suit, 298 to 301, at index 4, then the move at index 5, which
     * eachRequirementIsNeeded swaps out.
     */
    private static final String[] HIDE_ALICE = { "join Alice", "join Bob", "perm Alice adaptivecamo.use",
            "sneak Alice on", "wear Alice 298 299 300 301", "move Alice" };
    private static HttpServer site;

    private Server server;

    @BeforeClass
    public static void startUpdateSite() throws IOException {
        site = UpdateSite.startAsProxy(new File("site"));
    }

    @AfterClass
    public static void stopUpdateSite() {
        site.stop(0);
    }

    @Before
    public void clean() throws IOException {
        if (new File("plugins").exists()) {
            // The reverse order deletes files and subfolders before the folders that hold them.
            Files.walk(new File("plugins").toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        write(new File("site/bukkit/adaptivecamo.txt"), "1.2\n");
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        // The parent folders are made first because config can run before any start has created
        // the plug-in's folder.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /** A config like the default one, with other timers and suits. */
    private static void config(String timers, String suits) throws IOException {
        // The messages Hidden and Shown make the output tell this config from the default one.
        write(CONFIG, "timers: {" + timers + "}\n" + suits
                + "activation-message: {show: true, colour: dark_green, message: Hidden}\n"
                + "deactivation-message: {show: true, colour: red, message: Shown}\n"
                + "enable-version-checking: true\n");
    }

    /** Loads the plug-in into a new server and returns what enabling printed. */
    private String start() {
        server = new Server(new File("."), new PrintStream(OutputStream.nullOutputStream()));
        server.load(new File("../classes"));
        return server.send();
    }

    private String send(String... lines) {
        return server.send(lines);
    }

    @Test
    public void enableWritesTheDefaultConfigOnceAndReadsTheSuitsFromIt() throws IOException {
        start();
        assertTrue(Files.readString(CONFIG.toPath()).contains("enable-version-checking: true"));
        // Only an iron suit, named by armour, with both timers 0.
        config("usage: 0, cooldown: 0", "suit: {head: iron, chest: iron, legs: iron, boots: iron}\n");
        start();
        // Leather is no longer a suit, so nothing happens; the config written before start was
        // kept, not replaced by the default.
        assertEquals("", send("join Alice", "join Bob", "perm Alice adaptivecamo.use", "sneak Alice on",
                "wear Alice 298 299 300 301", "move Alice"));
        // Dark green and the text Hidden both come from the written config.
        assertEquals("Bob can't see Alice\n[Alice] \u00a72Hidden\n", send("wear Alice 306 307 308 309", "move Alice"));
        assertTrue(send("/adaptivecamo check").contains("up to date"));
    }

    @Test
    public void aSneakingPlayerInTheSuitIsHiddenFromThoseWhoCantSeeThrough() {
        start();
        assertEquals("", send("join Carol", "perm Carol adaptivecamo.see"));
        // Carol holds adaptivecamo.see, so only Bob loses sight of Alice.
        assertEquals("Bob can't see Alice\n[Alice] \u00a72You blend into your surroundings.\n", send(HIDE_ALICE));
        assertEquals("Dan can't see Alice\n", send("move Alice", "join Dan"));
        assertEquals("Bob sees Alice\nDan sees Alice\n[Alice] \u00a7cYou are visible again.\n", send("hold Alice 1", "move Alice"));
        // She is already visible, so another move prints nothing.
        assertEquals("", send("move Alice"));
    }

    @Test
    public void eachRequirementIsNeeded() {
        start();
        // Holding item 1, standing up, no boots, and chainmail boots (305) under leather.
        String[] breaks = { "hold Alice 1", "sneak Alice off", "wear Alice 298 299 300 0", "wear Alice 298 299 300 305" };
        for (String broken : breaks) {
            // On the first pass Alice and Bob aren't online, so these lines only print can't-read
            // lines, which are dropped with the return value.
            send("quit Alice", "quit Bob");
            String[] lines = HIDE_ALICE.clone();
            // Each broken line replaces the move, so it is the last thing set before the separate
            // move checks her.
            lines[5] = broken;
            assertEquals(broken, "", send(lines));
            assertEquals(broken, "", send("move Alice"));
        }
        send("quit Alice", "quit Bob");
        // Everything but the use permission.
        assertEquals("", send("join Alice", "join Bob", "sneak Alice on", "wear Alice 298 299 300 301", "move Alice"));
    }

    @Test
    public void theUsageTimerStartsTheCooldownAndTheCooldownEnds() {
        start();
        send(HIDE_ALICE);
        // The default usage runs out at 600 ticks, and the cooldown then holds for 200.
        assertEquals("", send("tick 599", "move Alice"));
        assertEquals("Bob sees Alice\n[Alice] \u00a7cYou are visible again.\n", send("tick 1", "move Alice"));
        assertEquals("", send("tick 199", "move Alice"));
        assertTrue(send("tick 1", "move Alice").contains("Bob can't see Alice"));
    }

    @Test
    public void deactivatingCanStartTheCooldownAndZeroTurnsATimerOff() throws IOException {
        // usage 0 turns the usage timer off, so 10000 ticks leave Alice hidden.
        config("usage: 0, cooldown: 5, start-cooldown-when-deactivates: true", "suit: {head: leather, chest: leather, legs: leather, boots: leather}\n");
        start();
        send(HIDE_ALICE);
        assertEquals("", send("tick 10000", "move Alice"));
        // With start-cooldown-when-deactivates, standing up starts the 5-second cooldown; sneaking
        // again without a move doesn't hide her.
        send("sneak Alice off", "move Alice", "sneak Alice on");
        // 99 of the cooldown's 100 ticks keep her visible; the 100th lets the move hide her.
        assertEquals("", send("tick 99", "move Alice"));
        assertTrue(send("tick 1", "move Alice").contains("Bob can't see Alice"));

        config("usage: 2, cooldown: 1, start-cooldown-when-deactivates: true", "suit: {head: leather, chest: leather, legs: leather, boots: leather}\n");
        // After the reload, standing up starts a 20-tick cooldown that the 20 ticks end, and the
        // move hides her for a usage of 40 ticks.
        send("/adaptivecamo reload", "move Alice", "sneak Alice off", "move Alice", "tick 20", "sneak Alice on", "move Alice");
        // Only 20 of the 40 usage ticks have passed.
        assertEquals("", send("tick 20", "move Alice"));

        config("usage: 1, cooldown: 0", "suit: {head: leather, chest: leather, legs: leather, boots: leather}\n");
        send("/adaptivecamo reload", "move Alice");
        // With usage 1 and cooldown 0, 10000 ticks still bring no visible change.
        assertEquals("", send("tick 10000", "move Alice"));
    }

    @Test
    public void camouflageRestrictsClicksHitsAndBreaksWithoutPermission() {
        start();
        send("join Alice", "join Bob");
        // Not camouflaged: clicks and breaks are left alone.
        assertEquals("", send("click Alice LEVER", "break Alice 1"));
        assertEquals("damage 1\ndamage 1\n", send("hit Alice Bob", "hit Alice mob"));
        send(HIDE_ALICE);
        // Lever, button, trap door, door and breaking are all cancelled while she is hidden.
        assertEquals("cancelled\ncancelled\ncancelled\ncancelled\ncancelled\n", send("click Alice LEVER",
                "click Alice STONE_BUTTON", "click Alice TRAP_DOOR", "click Alice WOODEN_DOOR", "break Alice 1"));
        // A click on air or on block 1 is not cancelled.
        assertEquals("", send("click Alice air", "click Alice 1"));
        // Hits go through with their damage set to 0 instead of being cancelled.
        assertEquals("damage 0\ndamage 0\n", send("hit Alice Bob", "hit Alice mob"));
        // One permission per restriction lifts every one of them.
        send("perm Alice adaptivecamo.active.lever", "perm Alice adaptivecamo.active.button",
                "perm Alice adaptivecamo.active.trapdoor", "perm Alice adaptivecamo.active.door",
                "perm Alice adaptivecamo.active.break", "perm Alice adaptivecamo.active.player",
                "perm Alice adaptivecamo.active.entity");
        assertEquals("", send("click Alice LEVER", "click Alice STONE_BUTTON", "click Alice TRAP_DOOR",
                "click Alice WOODEN_DOOR", "break Alice 1"));
        assertEquals("damage 1\ndamage 1\n", send("hit Alice Bob", "hit Alice mob"));
    }

    @Test
    public void leavingForgetsThePlayersState() {
        start();
        send(HIDE_ALICE);
        assertEquals("cancelled\n", send("click Alice LEVER"));
        // Joining makes a new Player without her earlier permissions, and the plug-in no longer
        // treats her as hidden.
        assertEquals("", send("quit Alice", "join Alice", "click Alice LEVER"));
    }

    @Test
    public void reloadReadsExactlyTheSuitsInTheFile() throws IOException {
        String leather = "suit: {head: 298, chest: 299, legs: 300, boots: 301}\n";
        // Two suits: leather given by item ids and gold given by armour name.
        config("usage: 0, cooldown: 0", leather + "suit2: {head: gold, chest: gold, legs: gold, boots: gold}\n");
        start();
        // Gold runs from 314 to 317.
        send("join Alice", "join Bob", "perm Alice adaptivecamo.use", "sneak Alice on", "wear Alice 314 315 316 317");
        assertTrue(send("move Alice").contains("Bob can't see Alice"));
        config("usage: 0, cooldown: 0", leather);
        // Without adaptivecamo.admin a player can't reload; the red line goes back to the sender.
        assertEquals("[Alice] \u00a7cNo permission!\n", send("Alice /adaptivecamo reload"));
        // Reloading from the console rereads the suits and checks players at once: gold is no
        // longer a suit, so Bob sees Alice before the success line.
        assertEquals("Bob sees Alice\n[console] \u00a7a[AdaptiveCamo] Successfully reloaded!\n", send("/adaptivecamo reload"));
        assertEquals("", send("move Alice"));
        // Leather, still in the file, hides her again.
        assertTrue(send("wear Alice 298 299 300 301", "move Alice").contains("[Alice] \u00a72Hidden"));
        send("perm Bob adaptivecamo.admin");
        // adaptivecamo.admin lets a player reload.
        assertTrue(send("Bob /adaptivecamo reload").contains("Successfully reloaded"));
    }

    @Test
    public void checkTellsOfANewerVersion() throws IOException {
        start();
        send("join Alice", "perm Alice adaptivecamo.admin", "join Bob");
        assertEquals("[Alice] \u00a7a[AdaptiveCamo] Plugin is up to date. (1.2)\n", send("Alice /adaptivecamo check"));
        assertEquals("[Bob] \u00a7cNo permission!\n", send("Bob /adaptivecamo check"));
        write(new File("site/bukkit/adaptivecamo.txt"), "1.3\n");
        // The console may check without a permission; 1.3 is newer than 1.2.
        assertEquals("[console] \u00a75[AdaptiveCamo] New update found: 1.3\n", send("/adaptivecamo check"));
        // "1.1.5" is older and "none" isn't a version; both count as up to date.
        for (String older : new String[] { "1.1.5", "none" }) {
            write(new File("site/bukkit/adaptivecamo.txt"), older);
            assertTrue(older, send("/adaptivecamo check").contains("up to date"));
        }
        // Printed both for no arguments and for too many.
        String usage = "[console] \u00a7c[AdaptiveCamo] Not enough arguments!\n[console] /adaptivecamo <reload|check>\n";
        assertEquals(usage, send("/adaptivecamo"));
        assertEquals(usage, send("/adaptivecamo check now"));
    }

    @Test
    public void enablingLogsANewerVersion() throws IOException {
        // With the newest at 1.2, enabling logs no update.
        assertFalse(start().contains("Newest Version"));
        write(new File("site/bukkit/adaptivecamo.txt"), "1.3\n");
        String log = start();
        assertTrue(log, log.contains("Current version: 1.2") && log.contains("Newest Version: 1.3"));
    }
}
