/* Stand-in for the Bukkit API's Player: a CommandSender in the server's world. */
package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {

	public Player(Server server, String name, boolean op) {
		super(server, name, op);
	}

	public String getDisplayName() {
		return getName();
	}

	public World getWorld() {
		return server.getWorld();
	}
}
