// Stand-in for the Bukkit API: only what VoteMenu calls. As itself it is the console.
package org.bukkit.command;

import org.bukkit.Server;

public class CommandSender {
	protected final Server server;
	private final String name;

	public CommandSender(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void sendMessage(String message) {
		server.print("to " + name + ": " + message);
	}

	/** The console holds every permission. */
	public boolean hasPermission(String permission) {
		return true;
	}
}
