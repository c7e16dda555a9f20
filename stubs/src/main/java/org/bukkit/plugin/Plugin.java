/* Stand-in for the Bukkit API, written from this project's calls: a loaded plug-in. */
package org.bukkit.plugin;

import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {

    Server getServer();

    PluginDescriptionFile getDescription();

    Logger getLogger();
}
