// Stand-in for the Bukkit API: only what VoteMenu calls.
package org.bukkit;

public enum ChatColor {
	BLUE;

	@Override
	public String toString() {
		return "\u00A79";
	}
}
