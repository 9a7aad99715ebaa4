/*
 * Vote kinds: VoteKick and VoteBan target a player, while Other is a free poll.
 */
package com.zentavio.votemenu;

enum VoteType {
	VoteKick,
	VoteBan,
	Other;
}
