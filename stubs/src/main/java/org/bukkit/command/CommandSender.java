/* Stand-in for the Bukkit API's CommandSender: a message sent to it is printed by the server with its name in front. */
package org.bukkit.command;

import org.bukkit.Server;

public class CommandSender {
	protected final Server server;
	private final String name;
	private final boolean op;

	public CommandSender(Server server, String name, boolean op) {
		this.server = server;
		this.name = name;
		this.op = op;
	}

	public String getName() {
		return name;
	}

	public boolean isOp() {
		return op;
	}

	public void sendMessage(String message) {
		server.print("[" + name + "] " + message);
	}
}
