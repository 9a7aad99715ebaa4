/*
 * Runs one vote at a time: either a yes/no vote on kicking or banning a target player, or a free
 * poll with several options. Constructing a vote adds it to VoteMenu.votes, rebuilds every online
 * player's menu and announces it. The caller must then pass in the scheduled timeout task through
 * scheduleTask. Ballots arrive through castVote as option indexes, and the vote ends either when
 * enough players have voted or when the scheduler runs it, at which point endVote tallies the
 * result.
 */
package com.zentavio.votemenu;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class Vote implements Runnable {
	
	private BukkitTask task;
	/**
	 * Maps each voter to the index of the option they chose, so each player holds one ballot.
	 */
	private final Map<Player, Integer> voters = new HashMap<Player, Integer>();
	private Player player;
	private String title;
	private final String[] options;
	private final VoteType voteType;
	
	/**
	 * The title is the action prefix followed by the reason, e.g. "Kick: " + "griefing ". A
	 * non-null starter is recorded as having voted option 0, which counts as Yes.
	 */
	public Vote(VoteType voteType, Player p, Player starter, String reason) {
		player = p;
		this.voteType = voteType;
		
		switch (voteType) {
		case VoteKick: title = "Kick: "; break;
		case VoteBan: title = "Ban: "; break;
		default: break;
		}
		title = title + reason;
		
		options = new String[] { "Yes.", "No." };
		
		if (starter != null) {
			voters.put(starter, 0);
		}
		
		// This must be added before the menus are refreshed, because updateVotes reads
		// VoteMenu.votes to build each row.
		VoteMenu.votes.add(this);
		
		for (Player pl : VoteMenu.server.getOnlinePlayers()) {
			VoteMenu.updateVotes(pl);
		}
		VoteMenu.server.broadcastMessage(ChatColor.BLUE + "A vote has started. Type /vote to view current votes.");
	}
	
	public Vote(VoteType voteType, String title, String[] options) {
		this.voteType = voteType;
		this.title = title;
		this.options = options;
		
		VoteMenu.votes.add(this);
		
		for (Player pl : VoteMenu.server.getOnlinePlayers()) {
			VoteMenu.updateVotes(pl);
		}
		VoteMenu.server.broadcastMessage(ChatColor.BLUE + "A vote has started. Type /vote to view current votes.");
	}
	
	/**
	 * endVote calls cancel on this task, so it has to be set before the vote can end.
	 */
	public void scheduleTask(BukkitTask task) {
		this.task = task;
	}
	
	/**
	 * The vote is removed and the menus are refreshed before the tally, so no further ballots
	 * reach it. Passing cancel as true skips the tally entirely.
	 */
	public void endVote(Boolean cancel) {
		task.cancel();
		VoteMenu.votes.remove(this);
		for (Player pl : VoteMenu.server.getOnlinePlayers()) {
			VoteMenu.updateVotes(pl);
		}
		
		if (!cancel) {
			if (voteType == VoteType.Other) {
				int[] results = new int[options.length];
				for (int i = 0, m = results.length; i < m; i++) {
					results[i] = 0;
				}
				// Ballots 0, 2 and 2 over three options give results {1, 0, 2}.
				for (int option : voters.values()) {
					results[option] += 1;
				}
				
				// Only a strictly greater count replaces top, so a tie keeps the lower index.
				int top = 0;
				for (int i = 1, m = results.length; i < m; i++) {
					if (results[i] > results[top]) {
						top = i;
					}
				}
				
				// The percentage is taken over all online players rather than over ballots cast: 2
				// votes with 3 players online gives 67.0.
				float percent = (float) Math.round(((float) results[top] / VoteMenu.server.getOnlinePlayers().length)*100*100/100);
				VoteMenu.server.broadcastMessage(ChatColor.BLUE + "Vote \"" + title + "\": \"" + options[top] + "\" won with " + results[top] + " votes (" + percent + "%.)");
			} else {
				// Index 0 is "Yes." and any other index counts against. A strict majority is
				// needed, so a tie leaves the player alone.
				int votesFor = 0; int votesAgainst = 0;
				for (int option : voters.values()) {
					if (option == 0) {
						votesFor++;
					} else {
						votesAgainst++;
					}
				}
				
				switch (voteType) {
				case VoteKick:
					if (votesFor > votesAgainst) {
						player.kickPlayer("Vote " + title);
					} else {
						VoteMenu.server.broadcastMessage(player.getDisplayName() + ChatColor.BLUE + " was not kicked.");
					}
					break;
				case VoteBan:
					if (votesFor > votesAgainst) {
						OfflinePlayer oPlayer = VoteMenu.server.getOfflinePlayer(player.getName());
						player.kickPlayer("Vote " + title);
						oPlayer.setBanned(true);
					} else {
						VoteMenu.server.broadcastMessage(player.getDisplayName() + ChatColor.BLUE + " was not banned.");
					}
					break;
				default: break;
				}
			}
		}
	}
	
	public Map<Player, Integer> getVoters() {
		return voters;
	}
	
	/**
	 * The target and repeat voters are refused. For a kick or ban, the target's slot is excluded
	 * from the player count: with 5 tracked players, the vote closes at 4 ballots.
	 */
	public void castVote(Player p, Integer o) {
		if (p != this.player && !voters.containsKey(p)) {
			voters.put(p, o);
			p.sendMessage(ChatColor.BLUE + "Vote cast.");
			
			int exclude = (voteType == VoteType.Other) ? 0 : 1;
			if (voters.size() >= VoteMenu.players.size() - exclude) {
				endVote(false);
			}
		} else {
			p.sendMessage(ChatColor.BLUE + "You can not vote.");
		}
	}
	
	/**
	 * When the timeout fires, the vote ends with a tally.
	 */
	@Override
	public void run() {
		this.endVote(false);
	}
	
	public Player getPlayer() {
		return player;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String[] getOptions() {
		return options;
	}
	
	public VoteType getType() {
		return voteType;
	}
	
}
