/*
 * Immutable holder for one match's setup: tournament and event ids, division, the two players and
 * their partners, a doubles flag, match, referee and court codes, sport id, and scoring rules
 * (best-of count, points to win, tie points). Every field is public and final, so it is set once
 * in the constructor and never changes.
 */
package com.pelrorex.referee;

public class MatchData {
	public MatchData(int _tournamentId, int _eventId, String _division, String _player1,
			String _player2, String _partner1, String _partner2,
			boolean _isDoubles, String _matchCode, String _refereeCode,
			String _courtName, int _sportId, int _bestOf, int _winPoints,
			int _tiePoints) {
		this.tournamentId = _tournamentId;
		this.eventId = _eventId;
		this.division = _division;
		this.player1 = _player1;
		this.player2 = _player2;
		this.partner1 = _partner1;
		this.partner2 = _partner2;
		this.isDoubles = _isDoubles;
		this.matchCode = _matchCode;
		this.refereeCode = _refereeCode;
		this.courtName = _courtName;
		this.sportId = _sportId;
		this.bestOf = _bestOf;
		this.winPoints = _winPoints;
		this.tiePoints = _tiePoints;
	}
	public final int tournamentId;
	public final int eventId;
	public final String division;
	public final String player1;
	public final String player2;
	public final String partner1;
	public final String partner2;
	public final boolean isDoubles;
	public final String matchCode;
	public final String refereeCode;
	public final String courtName;
	public final int sportId;
	public final int bestOf;
	public final int winPoints;
	public final int tiePoints;	
}
