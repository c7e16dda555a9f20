/* Stand-in for the Bukkit API, written from this project's calls: what a plug-in hands its commands to. */
package org.bukkit.command;

public interface CommandExecutor {

    /** Returns false when the command was misused, and the sender is then shown its usage. */
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
