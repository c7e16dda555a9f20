/*
 * Starts the ControlProduction plug-in in a fresh scripted Server with Alice online in the miners
 * group, and checks which breaks, places and crafts it cancels. clean writes the config before
 * every case: time-restriction 1, miners with limits of 2 for breaking and placing type 4 and 4
 * for crafting type 5, and builders with a limit of 1 for breaking type 4. A player at a limit
 * gets a red message and the event is cancelled.
 */
package au.com.pelrovik.jared.controlproduction;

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
import org.junit.Before;
import org.junit.Test;

/** Drives the plug-in through the stand-in server, from target/classes, in the working folder target/server. */
public class ControlProductionTest {

    private static final File CONFIG = new File("plugins/ControlProduction/config.yml");
    /**
     * The red message to Alice, then the cancelled line the server prints.
     */
    private static final String LIMIT = "[Alice] \u00a7cYou have reached your limit for this block / item today\ncancelled\n";

    private Server server;

    @Before
    public void clean() throws IOException {
        if (new File("plugins").exists()) {
            // The reverse order deletes files and subfolders before the folders that hold them.
            Files.walk(new File("plugins").toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
        CONFIG.getParentFile().mkdirs();
        Files.writeString(CONFIG.toPath(), "time-restriction: 1\ngroups:\n"
                + "  miners: {break: {4: 2}, place: {4: 2}, craft: {5: 4}}\n"
                + "  builders: {break: {4: 1}}\n");
    }

    private void start() {
        server = new Server(new File("."), new PrintStream(OutputStream.nullOutputStream()));
        server.load(new File("../classes"));
        server.send("join Alice", "perm Alice controlproduction.group.miners");
    }

    @Test
    public void enableWritesTheDefaultConfigOnlyWhenThereIsNone() throws IOException {
        String kept = Files.readString(CONFIG.toPath());
        start();
        // An existing config is left as it is.
        assertEquals(kept, Files.readString(CONFIG.toPath()));
        CONFIG.delete();
        start();
        // With none, enabling copies the default from target/classes.
        assertEquals(Files.readString(new File("../classes/config.yml").toPath()), Files.readString(CONFIG.toPath()));
    }

    @Test
    public void breakingAndPlacingStopAtTheGroupsLimit() {
        start();
        for (String action : new String[] { "break", "place" }) {
            // Type 1 has no limit, and break and place counts are kept apart, so placing still has
            // its own 2 after breaking used its 2.
            assertEquals("", server.send(action + " Alice 4", action + " Alice 4", action + " Alice 1"));
            assertEquals(LIMIT, server.send(action + " Alice 4"));
            assertEquals(LIMIT, server.send(action + " Alice 4"));
            assertEquals("", server.send(action + " Alice 1"));
        }
    }

    @Test
    public void aCraftCountsItsWholeResultAndIsAllowedWhileUnderTheLimit() {
        start();
        // The first craft takes the count from 0 to 3, still under 4, so the second is allowed and
        // ends at 6.
        assertEquals("", server.send("craft Alice 5 3", "craft Alice 5 3"));
        // At 6 even a single item is refused.
        assertEquals(LIMIT, server.send("craft Alice 5 1"));
        // Type 4 has no craft limit.
        assertEquals("", server.send("craft Alice 4 64"));
    }

    @Test
    public void onlyTheFirstGroupThePlayerHoldsCounts() {
        start();
        server.send("join Bob", "join Carol", "perm Carol controlproduction.group.builders");
        // Bob holds no group and has no limits; Carol's one break uses up the builders' limit.
        assertEquals("", server.send("break Bob 4", "break Bob 4", "break Bob 4", "break Carol 4"));
        // The message line is stripped, leaving the cancel.
        assertEquals("cancelled\n", server.send("break Carol 4").replaceAll("\\[.*\n", ""));
        server.send("perm Alice controlproduction.group.builders");
        // Alice now holds both groups but keeps miners' limit of 2.
        assertEquals("", server.send("break Alice 4", "break Alice 4"));
    }

    @Test
    public void everyCountStartsAgainEachPeriod() {
        start();
        server.send("tick 1", "break Alice 4", "break Alice 4");
        // After 72000 ticks in all, the counts still stand.
        assertEquals(LIMIT, server.send("tick 71999", "break Alice 4"));
        // The 72001st tick clears them, and the limit applies again from zero.
        assertEquals("", server.send("tick 1", "break Alice 4", "break Alice 4"));
        assertEquals(LIMIT, server.send("break Alice 4"));
    }

    @Test
    public void joiningMakesAnEmptyDataFileAndKeepsAnExistingOne() throws IOException {
        File alice = new File("plugins/ControlProduction/players/Alice.yml");
        start();
        assertTrue(alice.exists());
        // The first join creates the player's file empty.
        assertEquals(0, alice.length());
        Files.writeString(alice.toPath(), "kept: true\n");
        // Rejoining keeps the file, and Bob's first join creates his.
        server.send("quit Alice", "join Alice", "join Bob");
        assertEquals("kept: true\n", Files.readString(alice.toPath()));
        // Carol never joins in this case, so she gets no file.
        assertFalse(new File("plugins/ControlProduction/players/Carol.yml").exists());
        assertTrue(new File("plugins/ControlProduction/players/Bob.yml").exists());
    }
}
