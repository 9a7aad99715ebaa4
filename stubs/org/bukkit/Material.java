// Stand-in for the Bukkit API: only what VoteMenu calls.
package org.bukkit;

public enum Material {
	SKULL_ITEM, REDSTONE_TORCH_ON
}
