// Stand-in for the Bukkit API: a click on a slot of the inventory open to a player.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent {
	private final Player player;
	private final Inventory inventory;
	private final int slot;

	public InventoryClickEvent(Player player, Inventory inventory, int slot) {
		this.player = player;
		this.inventory = inventory;
		this.slot = slot;
	}

	public Player getWhoClicked() {
		return player;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public int getSlot() {
		return slot;
	}

	/** Clicks reach only the open inventory. */
	public int getRawSlot() {
		return slot;
	}

	/** A click here moves no items. */
	public void setCancelled(boolean cancel) {
	}
}
