/*
 * Starts the AdaptiveCamo plug-in of this module in a fresh scripted Server for each case, with
 * Alice already online when it loads, and compares the printed lines. An HTTP site, started once
 * for the class from the folder site, backs the plug-in's version check. The cases expect the
 * result to follow site/bukkit/adaptivecamo.txt, which clean resets to 1.0. Timer values in the
 * config are seconds of 20 ticks.
 */
package com.prinera.dex97;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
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

/** Drives this version through the stand-in server, from target/classes, in the working folder target/server. */
public class Dex97Test {

    private static final File CONFIG = new File("plugins/AdaptiveCamo/config.yml");
    /**
     * The newest version the plug-in's check is expected to find.
     */
    private static final File NEWEST = new File("site/bukkit/adaptivecamo.txt");
    private static final String HIDDEN = "Bob can't see Alice\n[Alice] \u00a72You blend into your surroundings.\n";
    private static final String SHOWN = "Bob sees Alice\n[Alice] \u00a7cYou are visible again.\n";
    /**
     * Leaves out join Alice, since start has already brought her online.
     */
    private static final String[] HIDE_ALICE = { "join Bob", "perm Alice adaptivecamo.use", "sneak Alice on",
            "wear Alice 298 299 300 301", "move Alice" };
    private static HttpServer site;

    private Server server;

    @BeforeClass
    public static void startUpdateSite() throws IOException {
        // Started once and stopped after the last case, so every case shares one site.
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
        NEWEST.getParentFile().mkdirs();
        // 1.0 is expected to count as not newer, so no case sees an update unless it rewrites this
        // file.
        Files.writeString(NEWEST.toPath(), "1.0\n");
    }

    /** Loads the plug-in with Alice already online, and returns what enabling printed. */
    private String start() {
        server = new Server(new File("."), new PrintStream(OutputStream.nullOutputStream()));
        // Alice joins before the plug-in loads, so enabling has to take in players who are already
        // online.
        server.send("join Alice");
        server.load(new File("../classes"));
        // A send with no lines returns just what loading and enabling printed.
        return server.send();
    }

    @Test
    public void enableWritesTheDefaultConfigReadsTheSuitsAndSetsUpWhoIsOnline() throws IOException {
        start();
        assertEquals(Files.readString(new File("../classes/config.yml").toPath()), Files.readString(CONFIG.toPath()));
        // Puts suit2 just ahead of timers:, so the second start reads two suits.
        Files.writeString(CONFIG.toPath(), Files.readString(CONFIG.toPath()).replace("timers:",
                "suit2: {head: 306, chest: 307, legs: 308, boots: 309}\ntimers:"));
        start();
        assertEquals(HIDDEN, server.send(HIDE_ALICE));
        // A broken suit shows her, and the full iron suit hides her at once even with the default
        // cooldown in place.
        assertEquals(SHOWN, server.send("wear Alice 306 307 308 0", "move Alice"));
        assertEquals(HIDDEN, server.send("wear Alice 306 307 308 309", "move Alice"));
    }

    @Test
    public void aSneakingPlayerInTheSuitIsHiddenFromThoseWhoCantSeeThrough() {
        start();
        server.send("join Carol", "perm Carol adaptivecamo.see");
        assertEquals(HIDDEN, server.send(HIDE_ALICE));
        assertEquals("Dan can't see Alice\n", server.send("move Alice", "join Dan"));
        assertEquals(SHOWN.replace("\n[", "\nDan sees Alice\n["), server.send("hold Alice 1", "move Alice"));
        assertEquals("", server.send("move Alice", "sneak Alice off", "hold Alice 0", "move Alice"));
    }

    @Test
    public void theUsageTimerStartsTheCooldownAndTheCooldownEnds() throws IOException {
        start();
        server.send(HIDE_ALICE);
        // The default usage runs out at 600 ticks.
        assertEquals("", server.send("tick 599", "move Alice"));
        assertEquals(SHOWN, server.send("tick 1", "move Alice"));
        // The default cooldown of 10 then holds for 200 ticks.
        assertEquals("", server.send("tick 199", "move Alice"));
        assertEquals(HIDDEN, server.send("tick 1", "move Alice"));

        // Cooldown 0 is written into the default file and read by the next start.
        Files.writeString(CONFIG.toPath(), Files.readString(CONFIG.toPath()).replace("cooldown: 10", "cooldown: 0"));
        start();
        server.send(HIDE_ALICE);
        // With cooldown 0, 600 ticks pass without any visible change.
        assertEquals("", server.send("tick 600", "move Alice"));
        // Standing up and sneaking again show and hide her at once.
        assertEquals(SHOWN + HIDDEN, server.send("sneak Alice off", "move Alice", "sneak Alice on", "move Alice"));
    }

    @Test
    public void camouflageRestrictsClicksHitsAndBreaksWithoutPermission() {
        start();
        server.send("join Bob");
        assertEquals("damage 1\ndamage 1\n", server.send("click Alice LEVER", "break Alice 1", "hit Alice Bob", "hit Alice mob"));
        server.send(HIDE_ALICE);
        // Nine actions, five cancelled: the hits are not cancelled but arrive with damage 0, so
        // two of the seven click and break actions pass.
        assertEquals("cancelled\ncancelled\ncancelled\ncancelled\ncancelled\ndamage 0\ndamage 0\n", server.send("click Alice air",
                "click Alice LEVER", "click Alice WOODEN_DOOR", "click Alice WOOD_DOOR", "click Alice TRAP_DOOR",
                "click Alice STONE_BUTTON", "break Alice 1", "hit Alice Bob", "hit Alice mob"));
        // One permission each for the lever, doors, trap door, breaking, hitting players and
        // hitting other entities.
        server.send("perm Alice adaptivecamo.active.lever", "perm Alice adaptivecamo.active.door",
                "perm Alice adaptivecamo.active.trapdoor", "perm Alice adaptivecamo.active.break",
                "perm Alice adaptivecamo.active.players", "perm Alice adaptivecamo.active.entity");
        // With them no action is cancelled and hits deal full damage; the stone button and air
        // clicks are not tried again.
        assertEquals("damage 1\ndamage 1\n", server.send("click Alice LEVER", "click Alice WOODEN_DOOR",
                "click Alice WOOD_DOOR", "click Alice TRAP_DOOR", "break Alice 1", "hit Alice Bob", "hit Alice mob"));
    }

    @Test
    public void theFirstOperatorToJoinIsToldOfANewerVersionOnce() throws IOException {
        // With newest 1.0 the enable log has no update line, and an operator who joins hears
        // nothing.
        assertFalse(start().contains("New version available"));
        // op records Bob by name before he joins, so the join finds him an operator.
        assertEquals("", server.send("op Bob", "join Bob"));
        Files.writeString(NEWEST.toPath(), "1.1\n");
        assertTrue(start().contains("New version available: 1.1"));
        assertEquals("", server.send("join Carol"));
        assertEquals("[Bob] \u00a75New version of AdaptiveCamo available:\n"
                + "[Bob] \u00a75http://dev.bukkit.org/server-mods/adaptivecamo\n", server.send("op Bob", "join Bob"));
        // Once one operator has been told, no one is told again: neither Bob after rejoining nor
        // another operator.
        assertEquals("", server.send("quit Bob", "join Bob", "op Dan", "join Dan"));
        // An older version, and text that isn't a version at all, give no update line and leave
        // the camouflage working.
        for (String older : new String[] { "0.9.9", "none" }) {
            Files.writeString(NEWEST.toPath(), older);
            assertFalse(older, start().contains("New version available"));
            assertEquals(older, HIDDEN, server.send(HIDE_ALICE));
        }
    }
}
