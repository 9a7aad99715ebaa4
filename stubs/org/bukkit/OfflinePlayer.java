// Stand-in for the Bukkit API: only what VoteMenu calls.
package org.bukkit;

public class OfflinePlayer {
	private final Server server;
	private final String name;

	OfflinePlayer(Server server, String name) {
		this.server = server;
		this.name = name;
	}

	public void setBanned(boolean banned) {
		server.setBanned(name, banned);
	}
}
