/*
 * Feeds both XML parsers hand-written documents wrapped in a matches root by xml. The tests check
 * the parsers' branches: skipped tags, the reset between matches, empty input, entity text,
 * trimmed and missing numbers, and nested tags.
 */
package com.pelrorex.referee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrorex.referee.parsers.GetBarcodeDataXmlParser;
import com.pelrorex.referee.parsers.GetMatchesXmlParser;
import com.pelrorex.referee.parsers.GetMatchesXmlParser.ViewedMatch;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

/** The two XML parsers' own branches. */
public class ParsersTest extends Screens {

	/**
	 * Wraps body in an XML declaration and the matches root, encoded as UTF-8.
	 */
	private static InputStream xml(String body) {
		return new ByteArrayInputStream(("<?xml version=\"1.0\"?><matches>" + body + "</matches>")
				.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void matchesSkipUnknownTagsAndStartEachMatchAfresh() throws Exception {
		// count sits outside any match and court is unknown, so both are skipped. The second match
		// lacks player2 and referee, which must read null rather than C and r1.
		List<ViewedMatch> matches = new GetMatchesXmlParser().parse(xml("<count>2</count>"
				+ "<match><player1>A &amp; B</player1><court>3</court><player2>C</player2><referee>r1</referee></match>"
				+ "<match><player1>D</player1></match>"));
		assertEquals(2, matches.size());
		assertEquals("A & B", matches.get(0).player1);
		assertEquals("C", matches.get(0).player2);
		assertEquals("r1", matches.get(0).referee);
		assertEquals("D", matches.get(1).player1);
		assertEquals(null, matches.get(1).referee);
		// A root with no matches gives an empty list.
		assertTrue(new GetMatchesXmlParser().parse(xml("")).isEmpty());
	}

	@Test
	public void barcodeDataReadsTheDoublesFlagAndNumbers() throws Exception {
		// " 7 " trims to 7. Venue's nested name is at depth 4 and is ignored. The empty winPoints
		// and the missing numbers read 0.
		List<MatchData> matches = new GetBarcodeDataXmlParser().parse(xml(
				"<match><tournamentId> 7 </tournamentId><isDoubles>true</isDoubles><sportId>20</sportId>"
						+ "<venue><name>x</name></venue><bestOf>5</bestOf><player1>Kim</player1></match>"
						+ "<match><isDoubles>false</isDoubles><winPoints></winPoints></match>"));
		assertEquals(2, matches.size());
		MatchData first = matches.get(0);
		assertEquals(7, first.tournamentId);
		assertTrue(first.isDoubles);
		assertEquals(20, first.sportId);
		assertEquals(5, first.bestOf);
		assertEquals("Kim", first.player1);
		assertEquals(0, first.winPoints);
		assertFalse(matches.get(1).isDoubles);
		// player1 from the first match must not carry over into the second.
		assertEquals(null, matches.get(1).player1);
	}
}
