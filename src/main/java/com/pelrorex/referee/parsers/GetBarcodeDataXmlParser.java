/*
 * Turns the XML stream into a list of MatchData, one per match element, in document order. A
 * single pull-parser pass fills one shared map from field name to text with the recognised fields
 * of the current match. The map is cleared at each match start tag and read into a new MatchData
 * at the match end tag, where number converts the numeric fields. Because the map is cleared, no
 * value leaks from one match into the next.
 */
package com.pelrorex.referee.parsers;

import android.util.Xml;

import com.pelrorex.referee.MatchData;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads getBarcodeData.pl's answer: <matches><match>…</match></matches>, each match holding one
 * element per MatchData field (isDoubles "true" or "false", numbers as digits). Unknown tags are
 * skipped; a missing number reads as 0.
 */
public class GetBarcodeDataXmlParser {
	/**
	 * Only these names are stored; any other tag directly under a match is passed over.
	 */
	private static final List<String> FIELDS = Arrays.asList("tournamentId", "eventId", "division", "player1",
			"player2", "partner1", "partner2", "isDoubles", "matchCode", "refereeCode", "courtName", "sportId",
			"bestOf", "winPoints", "tiePoints");

	public List<MatchData> parse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		List<MatchData> matches = new ArrayList<MatchData>();
		Map<String, String> fields = new HashMap<String, String>();
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				if (parser.getName().equals("match")) {
					// The match tag is recognised at any depth, and clearing here is what keeps
					// each MatchData limited to its own children.
					fields.clear();
				} else if (parser.getDepth() == 3 && FIELDS.contains(parser.getName())) {
					// Depth 3 means a direct child of match, with matches at 1 and match at 2, so
					// text inside nested elements such as venue/name is never read. nextText
					// leaves the parser on the field's end tag. A repeated field keeps its last
					// value.
					fields.put(parser.getName(), parser.nextText());
				}
			} else if (event == XmlPullParser.END_TAG && parser.getName().equals("match")) {
				// Fields absent from this match arrive as null. isDoubles is false unless its text
				// is true in any letter case.
				matches.add(new MatchData(number(fields, "tournamentId"), number(fields, "eventId"),
						fields.get("division"), fields.get("player1"), fields.get("player2"),
						fields.get("partner1"), fields.get("partner2"),
						Boolean.parseBoolean(fields.get("isDoubles")), fields.get("matchCode"),
						fields.get("refereeCode"), fields.get("courtName"), number(fields, "sportId"),
						number(fields, "bestOf"), number(fields, "winPoints"), number(fields, "tiePoints")));
			}
		}
		return matches;
	}

	private static int number(Map<String, String> fields, String name) {
		String value = fields.get(name);
		// Example: " 7 " is not empty and trims to 7, while null or "" gives 0. Any other text
		// that is not an integer throws NumberFormatException out of parse.
		return value == null || value.isEmpty() ? 0 : Integer.parseInt(value.trim());
	}
}
