/*
 * Turns the XML stream into a list of ViewedMatch holders, one per match element, each holding the
 * text of its player1, player2 and referee children. Three local strings carry the current match's
 * values. A match start tag resets them to null and the match end tag copies them into a new
 * ViewedMatch. A child missing from one match therefore stays null and never takes the value from
 * the match before it.
 */
package com.pelrorex.referee.parsers;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads getMatches.pl's answer: <matches><match><player1/><player2/><referee/></match>…</matches>.
 * Unknown tags are skipped.
 */
public class GetMatchesXmlParser {

	/**
	 * Immutable holder; its constructor is private, so only this parser creates instances.
	 */
	public static class ViewedMatch {
		public final String player1;
		public final String player2;
		public final String referee;

		private ViewedMatch(String player1, String player2, String referee) {
			this.player1 = player1;
			this.player2 = player2;
			this.referee = referee;
		}
	}

	public List<ViewedMatch> parse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		List<ViewedMatch> matches = new ArrayList<ViewedMatch>();
		String player1 = null, player2 = null, referee = null;
		for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG) {
				String tag = parser.getName();
				if (tag.equals("match")) {
					// Without this reset, a match lacking a child would repeat the previous
					// match's value.
					player1 = player2 = referee = null;
				} else if (tag.equals("player1")) {
					// Unlike the barcode parser, these tags match at any depth inside the
					// document. nextText moves the parser to the tag's end, so no END_TAG event is
					// seen for it.
					player1 = parser.nextText();
				} else if (tag.equals("player2")) {
					player2 = parser.nextText();
				} else if (tag.equals("referee")) {
					referee = parser.nextText();
				}
			} else if (event == XmlPullParser.END_TAG && parser.getName().equals("match")) {
				matches.add(new ViewedMatch(player1, player2, referee));
			}
		}
		return matches;
	}
}
