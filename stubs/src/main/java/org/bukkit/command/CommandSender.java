/* Stand-in for the Bukkit API, written from this project's calls: whoever runs a command, a player or the console. */
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);
}
