/*
 * Plugin entry point that holds all running votes in a static list and keeps one cached chest menu
 * per player. It turns commands and menu clicks into Vote operations. /votekick, /voteban and
 * /startvote create a Vote and schedule its timeout, while /vote opens the caller's cached menu.
 * updateVotes rebuilds a player's menu from eligibleVotes whenever votes start, end or get a
 * ballot. onInventoryClick maps a clicked slot back through that same eligibleVotes order to cast
 * a ballot. The static fields are shared with Vote and are only set in onEnable.
 */
package com.zentavio.votemenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

public class VoteMenu extends JavaPlugin implements Listener {
	
	/**
	 * Votes are kept in start order; eligibleVotes preserves this order, and both the menu rows
	 * and click handling rely on it.
	 */
	static List<Vote> votes = new ArrayList<Vote>();
	/**
	 * Keyed by player name, with the last menu built for that player as the value (null until one
	 * is built). Its size also serves as the electorate count in castVote.
	 */
	static HashMap<String, Inventory> players = new HashMap<String, Inventory>();
	static VoteMenu plugin;
	static Server server;
	static Logger log;
	static int voteTimeout;
	static FileConfiguration config;
	
	public void reloadConfiguration() {
		this.reloadConfig();
		VoteMenu.config = this.getConfig();
		// The timeout is in seconds; the commands multiply it by 20 to get server ticks, so 30
		// becomes 600.
		VoteMenu.voteTimeout = config.getInt("vote-timeout");
	}
	
	public void onEnable() {
		VoteMenu.plugin = this;
		VoteMenu.server = this.getServer();
		VoteMenu.log = this.getLogger();
		
		server.getPluginManager().registerEvents(this, this);
		
		// Writes the bundled config only when none exists, so vote-timeout can always be read.
		this.saveDefaultConfig();
		reloadConfiguration();
		
		log.info("Vote Menu enabled.");
		log.info("Created by Sam Sample (a.k.a., examplekeeper/exm)");
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		// The player is registered without a menu; updateVotes builds one if any votes are
		// eligible.
		players.put(e.getPlayer().getName(), null);
		VoteMenu.updateVotes(e.getPlayer());
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent e) {
		players.remove(e.getPlayer().getName());
	}
	
	/**
	 * A vote is eligible for p unless p is its target or has already voted. The result keeps the
	 * order of votes.
	 */
	public static List<Vote> eligibleVotes(Player p) {
		List<Vote> eligibleVotes = new ArrayList<Vote>();
		for (Vote vote : votes) {
			Boolean add = true;
			if (vote.getPlayer() == p) {
				add = false;
			}
			if (vote.getVoters().containsKey(p)) {
				add = false;
			}
			
			if (add) {
				eligibleVotes.add(vote);
			}
		}
		return eligibleVotes;
	}
	
	public static void updateVotes(Player p) {
		Boolean reopen = false;
		// An open menu is closed so it can be replaced, and is reopened at the end.
		if ("Vote Menu".equals(p.getOpenInventory().getTitle())) {
			p.closeInventory();
			reopen = true;
		}
		
		List<Vote> eligibleVotes = eligibleVotes(p);
		
		// With nothing eligible the method returns here, so the cached menu stays as it was.
		if (eligibleVotes.size() <= 0) {
			return;
		}
		
		// Each vote gets one row of nine slots, up to six rows; with 8 eligible votes the menu has
		// 54 slots and shows the first six.
		final Inventory voteMenu = server.createInventory(p, Math.min(eligibleVotes.size(), 6)*9, "Vote Menu");
		final Player finalPlayer = p;
		
		for (int i = 0, m = voteMenu.getSize()/9; i < m; i++) {
			Vote vote = eligibleVotes.get(i);
			
			ItemStack voteIcon;
			if (vote.getType() == VoteType.Other) {
				voteIcon = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
				voteIcon = VoteMenu.setTags(voteIcon, vote.getTitle(), null);
			} else {
				voteIcon = new ItemStack(Material.SKULL_ITEM, 1, (short) 3);
				voteIcon = VoteMenu.setTags(voteIcon, vote.getPlayer().getDisplayName(), vote.getTitle());
			}
			
			// Column 0 holds the vote's icon and option j goes in column j + 1, so a row has room
			// for eight options.
			voteMenu.setItem(9*i, voteIcon);
			
			for (int j = 0, n = vote.getOptions().length; j < n; j++) {
				ItemStack option = new ItemStack(Material.REDSTONE_TORCH_ON, 1);
				option = VoteMenu.setTags(option, vote.getOptions()[j], null);
				voteMenu.setItem((9*i) + (j + 1), option);
			}
		}
		
		VoteMenu.players.remove(p.getName());
		VoteMenu.players.put(p.getName(), voteMenu);
		if (reopen) {
			final Runnable open = new Runnable() {
				public void run() {
					finalPlayer.openInventory(voteMenu);
				}
			};
			// The menu is reopened 5 ticks later on the main server thread.
			server.getScheduler().scheduleSyncDelayedTask(plugin, open, 5);
		}
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		Player player = null;
		if (sender instanceof Player) {
			player = (Player) sender;
		}
		
		if (cmd.getName().equalsIgnoreCase("vote")) {
			if (player != null) {
				if (eligibleVotes(player).size() > 0) {
					// Opens the menu that updateVotes cached in players.
					player.openInventory(players.get(player.getName()));
				} else {
					player.sendMessage(ChatColor.BLUE + "There are currently no votes.");
				}
			} else {
				sender.sendMessage(ChatColor.BLUE + "You must be in-game to use this command.");
			}
			
		} else if (cmd.getName().equalsIgnoreCase("votekick")) {
			
			if (sender.hasPermission("vm.votekick")) {
				// Needs a player name plus at least one word of reason; each word is appended
				// followed by a space.
				if (args.length > 1) { 
					Player p = server.getPlayer(args[0]);
					StringBuilder sb = new StringBuilder();
					for (int i = 1, m = args.length; i < m; i++) {
						sb.append(args[i]).append(" ");
					}
					String reason = sb.toString();
					
					if (p != null) {
						// getVote returns the first vote targeting p, and a new vote is refused
						// only when that vote is of the same type.
						if (getVote(p) != null) {
							if (getVote(p).getType() == VoteType.VoteKick) {
								sender.sendMessage(ChatColor.BLUE + "There is already a vote kick for that player.");
								return true;
							}
						}
						Vote vote = new Vote(VoteType.VoteKick, p, null, reason);
						// runTaskLater counts in ticks. The returned task is stored so that
						// endVote can cancel it.
						vote.scheduleTask(server.getScheduler().runTaskLater(this, vote, voteTimeout*20));
					} else {
						sender.sendMessage(ChatColor.BLUE + "That player doesn't exist.");
					}
					
					return true;
				} else {
					sender.sendMessage(ChatColor.BLUE + "You must specify a player and a reason.");
				}
				// Returning false makes Bukkit show the command's usage text.
				return false;
			} else {
				sender.sendMessage(ChatColor.BLUE + "You do not have permission to start a vote kick.");
			}
			
		} else if (cmd.getName().equalsIgnoreCase("voteban")) {
			
			if (sender.hasPermission("vm.voteban")) {
				if (args.length > 1) { 
					Player p = server.getPlayer(args[0]);
					StringBuilder sb = new StringBuilder();
					for (int i = 1, m = args.length; i < m; i++) {
						sb.append(args[i]).append(" ");
					}
					String reason = sb.toString();
					
					if (p != null) {
						if (getVote(p) != null) {
							if (getVote(p).getType() == VoteType.VoteBan) {
								sender.sendMessage(ChatColor.BLUE + "There is already a vote ban for that player.");
								return true;
							}
						}
						Vote vote = new Vote(VoteType.VoteBan, p, null, reason);
						vote.scheduleTask(server.getScheduler().runTaskLater(this, vote, voteTimeout*20));
					} else {
						sender.sendMessage(ChatColor.BLUE + "That player doesn't exist.");
					}
					
					return true;
				} else {
					sender.sendMessage(ChatColor.BLUE + "You must specify a player and a reason.");
				}
				return false;
			} else {
				sender.sendMessage(ChatColor.BLUE + "You do not have permission to start a vote ban.");
			}
			
		} else if (cmd.getName().equalsIgnoreCase("startvote")) {
			
			if (sender.hasPermission("vm.startvote")) {
				List<String> arguments = new ArrayList<String>();
				StringBuilder sb = new StringBuilder();
				for (String chunk : args) {
					sb.append(chunk).append(" ");
				}
				// Tokens are split on spaces, except that a double-quoted phrase stays one token
				// with its quotes removed: "Best map" Castle Desert gives a title of Best map and
				// the options Castle and Desert.
				Matcher m = Pattern.compile("([^\"]\\S*|\".+?\")\\s*").matcher(sb.toString());
				while (m.find()) {   
					arguments.add(m.group(1).replace("\"", ""));
				}
				
				// The first token is the title. More than two tokens means at least two options,
				// and fewer than ten means at most eight, which fits one menu row.
				if (arguments.size() > 2) {
					if (arguments.size() < 10) {
						String title = arguments.get(0);
						String[] options = new String[arguments.size() - 1];
						for (int i = 1, n = arguments.size(); i < n; i++) {
							options[i - 1] = arguments.get(i);
						}
						
						Vote vote = new Vote(VoteType.Other, title, options);
						vote.scheduleTask(server.getScheduler().runTaskLater(this, vote, voteTimeout*20));
						return true;
					} else {
						sender.sendMessage(ChatColor.BLUE + "You may only have 9 options!");
						return true;
					}
				} else {
					sender.sendMessage(ChatColor.BLUE + "You must specify a title and at least 2 options!");
				}
				
				return false;
			} else {
				sender.sendMessage(ChatColor.BLUE + "You do not have permission to start a poll.");
			}
			
		}
		
		return true;
	}
	
	/**
	 * Sets the lore to the single line l and the display name to n, skipping whichever is null.
	 * Changes s and returns it.
	 */
	public static ItemStack setTags(ItemStack s, String n, String l) {
		ItemMeta meta = s.getItemMeta();
		if (l != null) {
			List<String> desc = new ArrayList<String>();
			desc.add(l);
			meta.setLore(desc);
		}
		if (n != null) {
			meta.setDisplayName(n);
		}
		s.setItemMeta(meta);
		return s;
	}
	
	/**
	 * Returns the first running vote whose target is p, compared by reference, or null. Polls have
	 * no target.
	 */
	public static Vote getVote(Player p) {
		for (Vote vote : votes) {
			if (vote.getPlayer() == p) {
				return vote;
			}
		}
		return null;
	}
	
	@EventHandler
	public void onInventoryClick(InventoryClickEvent e) {
		Player player = (Player) e.getWhoClicked();
		if ("Vote Menu".equals(e.getInventory().getTitle())) {
			e.setCancelled(true);
			
			int clickedSlot = e.getSlot();
			// Bukkit reports a click outside the window as slot -999.
			if (clickedSlot == -999) { return; }
			Inventory voteMenu = e.getInventory();
			
			// Raw slots below the menu size belong to the menu rather than the player's own
			// inventory, and empty slots are ignored.
			if (e.getRawSlot() < voteMenu.getSize() && voteMenu.getItem(clickedSlot) != null) {
				// Each row is one vote: column 0 is its icon, the following columns its options
				if (clickedSlot % 9 != 0) {
					// The row picks the vote from eligibleVotes, the same list and order the menu
					// was built from, and the column minus one is the option index. For example,
					// slot 11 is row 1, option 1.
					eligibleVotes(player).get(clickedSlot/9).castVote(player, clickedSlot%9 - 1);
					// Rebuilding removes the row for the vote this player just answered.
					VoteMenu.updateVotes(player);
				}
			}
		}
	}
	
}
