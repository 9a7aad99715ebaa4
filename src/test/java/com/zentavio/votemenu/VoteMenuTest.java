/*
 * Runs the VoteMenu plug-in end to end through the stub Server's text console and checks what it
 * prints. Each test starts a fresh server over a temporary folder, with Alice as op and Alice, Bob
 * and Carol online, after emptying the plug-in's static votes and players lists. run clears the
 * captured output first, so it returns only what its own lines printed.
 */
package com.zentavio.votemenu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class VoteMenuTest {
	@TempDir
	File dir;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	@BeforeEach
	void start() throws Exception {
		VoteMenu.votes.clear();
		VoteMenu.players.clear();
		server = new Server(dir, new PrintStream(out, true));
		run("op Alice", "join Alice", "join Bob", "join Carol");
	}

	/** Feeds the console its lines and returns what it printed. */
	private String run(String... lines) {
		out.reset();
		for (String line : lines) {
			server.console(line);
		}
		return out.toString();
	}

	@Test
	void enableWritesConfigAndReadsVoteTimeout() throws Exception {
		File config = new File(dir, "plugins/VoteMenu/config.yml");
		assertTrue(Files.readAllLines(config.toPath()).contains("vote-timeout: 60"));
		assertEquals(60, VoteMenu.voteTimeout);
		Files.write(config.toPath(), Collections.singleton("vote-timeout: 5"));
		// A second server enables the plug-in again over the same folder, so this checks that an
		// existing config.yml is read, not replaced.
		new Server(dir, new PrintStream(out));
		assertEquals(5, VoteMenu.voteTimeout);
	}

	@Test
	void voteKickPassesOnceEveryEligiblePlayerVoted() {
		run("Alice /votekick Carol spam");
		assertFalse(run("Alice /vote", "Alice click 1").contains("kicked"));
		// Carol, the target, cannot vote, so Bob's Yes completes the vote that Alice's Yes alone
		// did not.
		assertTrue(run("Bob /vote", "Bob click 1").contains("Carol was kicked: Vote Kick: spam \nCarol left"));
	}

	@Test
	void voteBanPassesAndBansTheName() {
		String ban = run("Alice /voteban Carol griefing", "Alice /vote", "Alice click 1", "Bob /vote", "Bob click 1");
		assertTrue(ban.contains("Carol was kicked: Vote Ban: griefing \nCarol left\nCarol is banned"));
		assertTrue(run("join Carol").contains("Carol may not join: banned"));
	}

	@Test
	void pollBroadcastsTheWinner() {
		String poll = run("/startvote \"Best map\" Forest Desert Swamp", "Alice /vote", "Alice click 2",
				"Bob /vote", "Bob click 2", "Carol /vote", "Carol click 1");
		// As the only vote, the poll has its title in slot 0, so click 2 is Desert; 2 of 3 votes
		// is shown as 67.0%.
		assertTrue(poll.contains("to Bob: Vote \"Best map\": \"Desert\" won with 2 votes (67.0%.)"));
	}

	@Test
	void voteMenuShowsARowAVote() {
		run("/votekick Carol spam", "/startvote Lunch Pizza Soup");
		// Each vote takes a nine-slot row: the kick from slot 0, the poll from slot 9.
		assertEquals("Alice opened Vote Menu:\n  0: Carol [Kick: spam ]\n  1: Yes.\n  2: No.\n"
				+ "  9: Lunch\n  10: Pizza\n  11: Soup\n", run("Alice /vote"));
		for (int i = 3; i < 8; i++) {
			run("/startvote P" + i + " a b");
		}
		// Of the seven votes now running, the six-row menu shows six, so P7 is left out.
		assertTrue(run("Alice /vote").endsWith("  45: P6\n  46: a\n  47: b\n"));
	}

	@Test
	void clickCastsTheVoteAndRefreshesTheMenu() {
		run("/votekick Carol spam", "/startvote Lunch Pizza Soup", "Alice /vote");
		assertEquals("to Alice: Vote cast.\n", run("Alice click 10"));
		// A second later the menu reopens without the poll Alice voted in.
		assertEquals("Alice opened Vote Menu:\n  0: Carol [Kick: spam ]\n  1: Yes.\n  2: No.\n", run("wait 1"));
	}

	@Test
	void voteEndsOnTimeout() {
		run("/votekick Carol spam", "Alice /vote", "Alice click 1", "wait 59");
		// The timeout is 60 seconds, so wait 59 ends nothing and the next second ends the vote on
		// Alice's lone Yes.
		assertTrue(run("wait 1").contains("Carol was kicked"));
	}

	@Test
	void joinGetsRunningVotesAndQuitLeavesTheCount() {
		run("/votekick Carol spam", "join Dave", "quit Bob");
		assertTrue(run("Dave /vote").contains("  0: Carol [Kick: spam ]"));
		// With Bob gone, Alice and Dave are the voters, and both vote Yes.
		assertTrue(run("Dave click 1", "Alice /vote", "Alice click 1").contains("Carol was kicked"));
	}

	@Test
	void kickAndBanFailWithoutAMajority() {
		run("/votekick Carol spam", "Alice /vote", "Alice click 1", "Bob /vote", "Bob click 2");
		// A 1-1 tie is not a majority.
		assertTrue(out.toString().contains("Carol was not kicked."));
		run("/voteban Carol spam", "Alice /vote", "Alice click 2", "wait 60");
		// Only Alice's No has been cast when the timeout ends the ban vote.
		assertTrue(out.toString().contains("Carol was not banned."));
	}

	@Test
	void targetAndRepeatVoterCannotVote() {
		run("/votekick Carol spam", "join Dave", "Alice /vote", "Alice click 1");
		assertEquals("to Carol: There are currently no votes.\n", run("Carol /vote"));
		Vote vote = VoteMenu.votes.get(0);
		out.reset();
		// These calls skip the menu: Carol is the target and Alice has already voted, so both are
		// refused.
		vote.castVote(server.getPlayer("Carol"), 0);
		vote.castVote(server.getPlayer("Alice"), 0);
		assertEquals("to Carol: You can not vote.\nto Alice: You can not vote.\n", out.toString());
		assertEquals(1, vote.getVoters().size());
	}

	@Test
	void startVoteNeedsTwoToEightOptions() {
		assertEquals("to console: You must specify a title and at least 2 options!\nto console: "
				+ "/startvote <title> <option> <option> [more options]\n", run("/startvote Lunch Pizza"));
		assertEquals("to console: You may only have 9 options!\n", run("/startvote Lunch 1 2 3 4 5 6 7 8 9"));
		assertTrue(run("/startvote Lunch 1 2 3 4 5 6 7 8").contains("A vote has started."));
	}

	@Test
	void commandsRefuseWhatTheyCannotDo() {
		assertEquals("to Bob: You do not have permission to start a vote kick.\n"
				+ "to Bob: You do not have permission to start a vote ban.\n"
				+ "to Bob: You do not have permission to start a poll.\n",
				run("Bob /votekick Carol spam", "Bob /voteban Carol spam", "Bob /startvote Lunch Pizza Soup"));
		// The plug-in's own message is followed by the usage line from plugin.yml, which the
		// server prints when the command returns false.
		assertTrue(run("Alice /voteban Carol").endsWith("and a reason.\nto Alice: /voteban <player> <reason>\n"));
		assertTrue(run("Alice /votekick Zed spam").contains("That player doesn't exist."));
		assertEquals("to console: You must be in-game to use this command.\nto Alice: There are currently no votes.\n",
				run("/vote", "Alice /vote"));
		run("/votekick Carol spam");
		assertEquals("to console: There is already a vote kick for that player.\n", run("/votekick Carol spam"));
	}
}
