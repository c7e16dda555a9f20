/*
 * When CPMain has no data for a joining player's name, creates an empty file named after that
 * player in the player data folder.
 */
package au.com.pelrovik.jared.lummox.controlproduction.listener;

import au.com.pelrovik.jared.controlproduction.CPMain;

import java.io.File;
import java.io.IOException;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PlayerListener implements Listener {

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		String playerName = e.getPlayer().getName();
		if (CPMain.getPlayerData(playerName) == null) {
			try {
				// createNewFile leaves an existing file untouched; an I/O failure is only printed,
				// and the join carries on.
				new File(CPMain.getPlayerDataFolder(), playerName + ".yml").createNewFile();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

}
