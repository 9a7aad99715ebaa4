// Stand-in for the Bukkit API: only what VoteMenu calls.
package org.bukkit.entity;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;

public class Player extends CommandSender {
	private Inventory open;

	public Player(Server server, String name) {
		super(server, name);
	}

	/** Only ops hold permissions. */
	@Override
	public boolean hasPermission(String permission) {
		return server.isOp(getName());
	}

	public String getDisplayName() {
		return getName();
	}

	public void kickPlayer(String reason) {
		server.print(getName() + " was kicked: " + reason);
		server.leave(this);
	}

	public void openInventory(Inventory inventory) {
		open = inventory;
		server.print(getName() + " opened " + inventory.getTitle() + ":");
		for (int i = 0; i < inventory.getSize(); i++) {
			if (inventory.getItem(i) != null) {
				server.print("  " + i + ": " + inventory.getItem(i));
			}
		}
	}

	public void closeInventory() {
		open = null;
	}

	/** With nothing open, a player looks at their own crafting view. */
	public Inventory getOpenInventory() {
		return open != null ? open : new Inventory("container.crafting", 0);
	}
}
