/* Stand-in for the Bukkit API, written from this project's calls: a command of a plug-in, run by its executor. */
package org.bukkit.command;

import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

public class PluginCommand extends Command {

    private final String usage;
    private final Plugin plugin;
    private CommandExecutor executor;

    public PluginCommand(String name, String usage, Plugin plugin) {
        super(name);
        this.usage = usage;
        this.plugin = plugin;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /** Runs the command; when the executor returns false the sender gets the usage, with the label for {@code <command>}. */
    public void execute(CommandSender sender, String label, String[] args) {
        try {
            if (!executor.onCommand(sender, this, label, args) && usage != null) {
                for (String line : usage.replace("<command>", label).split("\n")) {
                    sender.sendMessage(line);
                }
            }
        } catch (RuntimeException e) {
            plugin.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + label + "'", e);
        }
    }
}
