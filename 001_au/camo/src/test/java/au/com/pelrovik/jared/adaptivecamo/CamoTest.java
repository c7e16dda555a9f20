/*
 * Starts the camouflage plug-in in a fresh scripted Server for each case and checks, line for
 * line, what the server prints: who can or can't see a player, Alice's chat messages, "cancelled"
 * for a cancelled event and "damage N" for a hit that goes through. clean empties the plugins
 * folder before every case, so each start writes the default config again. start(String) edits
 * that file and starts once more. Timer values in the config are seconds of 20 ticks, as the tick
 * counts below show.
 */
package au.com.pelrovik.jared.adaptivecamo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import org.bukkit.Server;
import org.junit.Before;
import org.junit.Test;

/** Drives this version through the stand-in server, from target/classes, in the working folder target/server. */
public class CamoTest {

    /**
     * Relative to the working folder that each Server is created in.
     */
    private static final File CONFIG = new File("plugins/AdaptiveCamo/config.yml");
    private static final String HIDDEN = "Bob can't see Alice\n[Alice] \u00a72You blend into your surroundings.\n";
    private static final String SHOWN = "Bob sees Alice\n[Alice] \u00a7cYou are visible again.\n";
    /**
     * Alice joins, gets the use permission, sneaks in the leather suit (helmet 298 to boots 301)
     * and moves; the move is what makes the plug-in check her.
     */
    private static final String[] HIDE_ALICE = { "join Alice", "join Bob", "perm Alice adaptivecamo.use",
            "sneak Alice on", "wear Alice 298 299 300 301", "move Alice" };

    private Server server;

    @Before
    public void clean() throws IOException {
        if (new File("plugins").exists()) {
            // Sorted in reverse, every path inside a folder comes before that folder, so entries
            // are deleted first; File.delete can't remove a folder that still holds anything.
            Files.walk(new File("plugins").toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    private void start() {
        // Printing goes to a null stream; the cases read the output back through send instead.
        server = new Server(new File("."), new PrintStream(OutputStream.nullOutputStream()));
        server.load(new File("../classes"));
    }

    /** The default config with these timers and a second suit of iron, given as item ids. */
    private void start(String timers) throws IOException {
        // The first start only creates the default config so that it can be edited; the second
        // start loads the edited file.
        start();
        String config = Files.readString(CONFIG.toPath());
        // Keeps the text before "timers:" and from "activation-message:" on, and puts suit2 and
        // the new timers between them, so the default config must list timers ahead of
        // activation-message.
        Files.writeString(CONFIG.toPath(), config.substring(0, config.indexOf("timers:")) + "suit2: {head: 306, chest: 307, legs: 308, boots: 309}\n"
                + "timers: {" + timers + "}\n" + config.substring(config.indexOf("activation-message:")));
        start();
    }

    @Test
    public void enableWritesTheDefaultConfigAndReadsTheSuits() throws IOException {
        start();
        assertEquals(Files.readString(new File("../classes/config.yml").toPath()), Files.readString(CONFIG.toPath()));
        start("default: {usage: 0, cooldown: 0}");
        server.send(HIDE_ALICE);
        // With cooldown 0, the iron suit without boots (0) shows Alice, and the full iron suit of
        // suit2 hides her again at once.
        assertEquals(SHOWN, server.send("wear Alice 306 307 308 0", "move Alice"));
        assertEquals(HIDDEN, server.send("wear Alice 306 307 308 309", "move Alice"));
    }

    @Test
    public void aSneakingPlayerInTheSuitIsHiddenFromThoseWhoCantSeeThrough() {
        start();
        // Carol can see through camouflage, so no line about her appears in HIDDEN.
        server.send("join Carol", "perm Carol adaptivecamo.see");
        assertEquals(HIDDEN, server.send(HIDE_ALICE));
        // Dan, joining while Alice is hidden, can't see her either; her move prints nothing
        // because her state doesn't change.
        assertEquals("Dan can't see Alice\n", server.send("move Alice", "join Dan"));
        // Holding item 1 breaks the requirements, so both Bob and Dan see her again before her
        // message.
        assertEquals(SHOWN.replace("\n[", "\nDan sees Alice\n["), server.send("hold Alice 1", "move Alice"));
        // Once she is visible, moves print nothing, and an empty hand alone doesn't hide her while
        // she isn't sneaking.
        assertEquals("", server.send("move Alice", "sneak Alice off", "hold Alice 0", "move Alice"));
        // Eve lacks adaptivecamo.use, so the suit and sneaking do nothing for her.
        assertEquals("", server.send("join Eve", "sneak Eve on", "wear Eve 298 299 300 301", "move Eve"));
    }

    @Test
    public void theTimersComeFromTheFirstGroupThePlayerHolds() throws IOException {
        start("default: {usage: 1, cooldown: 2}, vip: {usage: 0, cooldown: 1}, slow: {usage: 3, cooldown: 1}");
        server.send(HIDE_ALICE);
        // Usage 1 runs out at 20 ticks: 19 leave her hidden, the 20th shows her.
        assertEquals("", server.send("tick 19"));
        assertEquals(SHOWN, server.send("tick 1", "move Alice"));
        // Cooldown 2 holds for 40 ticks: 39 leave her visible and the 40th lets the move hide her
        // again.
        assertEquals("", server.send("tick 39", "move Alice"));
        assertEquals(HIDDEN, server.send("tick 1", "move Alice"));
        server.send("join Dan", "perm Dan adaptivecamo.use", "perm Dan adaptivecamo.timer.slow",
                "perm Dan adaptivecamo.timer.vip", "sneak Dan on", "wear Dan 298 299 300 301", "move Dan");
        // Dan holds slow and vip; he is expected to get vip's usage 0, which never runs out,
        // rather than slow's 3 seconds (60 ticks). Alice's own lines in those 100 ticks are
        // stripped first.
        assertEquals("", server.send("tick 100", "move Dan").replaceAll(".*Alice.*\n", ""));
    }

    @Test
    public void earlyCooldownStartsOnFailingTheRequirementsOrOnAHit() throws IOException {
        start("default: {usage: 2, cooldown: 1}");
        server.send(HIDE_ALICE);
        // With earlycooldown, standing up starts the 1-second cooldown at once instead of after
        // the usage time.
        assertEquals(SHOWN, server.send("perm Alice adaptivecamo.active.earlycooldown", "sneak Alice off", "move Alice"));
        // 19 ticks of the 20-tick cooldown keep her visible; the 20th lets her hide.
        assertEquals("", server.send("sneak Alice on", "tick 19", "move Alice"));
        assertEquals(HIDDEN, server.send("tick 1", "move Alice"));
        // 20 ticks into her 40-tick usage she is still hidden.
        assertEquals("", server.send("tick 20", "move Alice"));
        server.send("perm Alice adaptivecamo.active.earlycooldown.attack");
        // Without active.player the hit is cancelled, and a cancelled hit doesn't end her
        // camouflage.
        assertEquals("cancelled\n", server.send("hit Alice Bob"));
        // With the hit allowed, earlycooldown.attack shows her; SHOWN prints before the damage
        // line because the server prints damage only after the event handlers have run.
        assertEquals(SHOWN + "damage 1\n", server.send("perm Alice adaptivecamo.active.player", "hit Alice Bob"));
    }

    @Test
    public void camouflageRestrictsClicksHitsAndBreaksWithoutPermission() {
        start();
        server.send("join Alice", "join Bob");
        // Before camouflage nothing is cancelled; only the two hits print.
        assertEquals("damage 1\ndamage 1\n", server.send("click Alice 1", "break Alice 1", "hit Alice Bob", "hit Alice mob"));
        server.send(HIDE_ALICE);
        // Five actions give four cancelled lines. Neither hit prints damage, so both are
        // cancelled, and one of the three click and break actions passes.
        assertEquals("cancelled\ncancelled\ncancelled\ncancelled\n", server.send("click Alice air", "click Alice 1",
                "break Alice 1", "hit Alice Bob", "hit Alice mob"));
        server.send("perm Alice adaptivecamo.active.interact", "perm Alice adaptivecamo.active.break",
                "perm Alice adaptivecamo.active.player", "perm Alice adaptivecamo.active.entity");
        // Each of the four permissions lets its action through again.
        assertEquals("damage 1\ndamage 1\n", server.send("click Alice 1", "break Alice 1", "hit Alice Bob", "hit Alice mob"));
    }

    @Test
    public void mobDisguiseKeepsMobsOffACamouflagedPlayer() {
        start();
        server.send(HIDE_ALICE);
        // Without mobdisguise, a mob may still target her.
        assertEquals("mob 1 targets Alice\n", server.send("target Alice"));
        // The output is dropped: standing up shows her, and mob 2 targets her while she is
        // visible.
        server.send("sneak Alice off", "move Alice", "perm Alice adaptivecamo.active.mobdisguise", "target Alice");
        // Hiding her clears the target of every mob that stayed in the world, mobs 1 and 2.
        assertEquals(HIDDEN + "mob 1 targets nobody\nmob 2 targets nobody\n", server.send("sneak Alice on", "move Alice"));
        // Later targeting is cancelled, so that mob never joins the world's list.
        assertEquals("cancelled\n", server.send("target Alice"));
    }
}
