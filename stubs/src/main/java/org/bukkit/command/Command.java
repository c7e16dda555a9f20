/* Stand-in for the Bukkit API, written from this project's calls: a command by its name in plugin.yml. */
package org.bukkit.command;

public class Command {

    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
