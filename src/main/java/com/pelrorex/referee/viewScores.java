/*
 * Displays a live scoreboard for each match in the shared FindMatches.watchList, with one slot per
 * match. On each resume it attaches a realtime-database value listener for every watch entry not
 * yet followed. It then shows as many slot frames as there are watched entries. Each listener
 * finds its slot by comparing references, parses the snapshot into an FbMatch, writes it into that
 * slot's text views and caches it. A long press on a slot drops that entry from every parallel
 * list, detaches its listener and redraws the remaining slots from the cache. Listeners still
 * attached are detached in onDestroy.
 */
package com.pelrorex.referee;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows live scores for up to maxMatches watched matches. FindMatches.watchList, dbRefList,
 * listenerList and matchList are parallel by index. Entry i of each list, frame i+1 and
 * matchViewsList.get(i) all describe the same slot, so every add or remove must touch all of them
 * at the same index.
 */
public class viewScores extends Activity {

    /**
     * One entry per on-screen slot, filled in slot order in onCreate and not changed afterwards,
     * so index i always names the text views of frame i+1 while the other lists shrink and grow.
     */
    private List<MatchViews> matchViewsList = null;
    /**
     * Number of slots in the layout; setMatchVisibility walks exactly this many frames.
     */
    private static final int maxMatches = 10;
    /**
     * Database handle that setDbRefs uses to build a reference for each watched match.
     */
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * References and their listeners are added together in setDbRefs and removed together, so
     * listenerList.get(i) is the listener attached to dbRefList.get(i).
     */
    private List<DatabaseReference> dbRefList = null;
    /**
     * Last parsed data for each slot, null until that slot's first snapshot arrives;
     * removeListener redraws from this cache without waiting for the database.
     */
    private List<FbMatch> matchList = null;
    private List<ValueEventListener> listenerList = null;

    /**
     * Slot containers. Only the first watchList.size() are visible, and frame10's visibility
     * doubles as the full-list test in findMatchesListener.
     */
    private FrameLayout frame01 = null;
    private FrameLayout frame02 = null;
    private FrameLayout frame03 = null;
    private FrameLayout frame04 = null;
    private FrameLayout frame05 = null;
    private FrameLayout frame06 = null;
    private FrameLayout frame07 = null;
    private FrameLayout frame08 = null;
    private FrameLayout frame09 = null;
    private FrameLayout frame10 = null;

    /**
     * The touch target of each slot; its id tells removeListener which index to drop.
     */
    private Button remove01 = null;
    private Button remove02 = null;
    private Button remove03 = null;
    private Button remove04 = null;
    private Button remove05 = null;
    private Button remove06 = null;
    private Button remove07 = null;
    private Button remove08 = null;
    private Button remove09 = null;
    private Button remove10 = null;
    private Button findMatches = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_scores);

        // ads
        AdView mAdView = findViewById(R.id.adView);
        // A banner ad request is sent each time the activity is created.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //keep screen on
        SharedPreferences prefSet = getSharedPreferences("aceRefereePrefs", Activity.MODE_PRIVATE);
        // The keep-screen-on setting defaults to off when it has never been saved, and the window
        // flag only holds while this activity's window is shown.
        boolean screenSetting = prefSet.getBoolean("screenLock", false);
        if (screenSetting) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        
        // The lists start empty on each creation; listeners are attached later in onResume, not
        // here.
        matchViewsList = new ArrayList<>();
        dbRefList = new ArrayList<>();
        matchList = new ArrayList<>();
        listenerList = new ArrayList<>();

       // match containers for match buttons
       frame01 = findViewById(R.id.FrameMatch01);
       frame02 = findViewById(R.id.FrameMatch02);
       frame03 = findViewById(R.id.FrameMatch03);
       frame04 = findViewById(R.id.FrameMatch04);
       frame05 = findViewById(R.id.FrameMatch05);
       frame06 = findViewById(R.id.FrameMatch06);
       frame07 = findViewById(R.id.FrameMatch07);
       frame08 = findViewById(R.id.FrameMatch08);
       frame09 = findViewById(R.id.FrameMatch09);
       frame10 = findViewById(R.id.FrameMatch10);

        // match buttons
        remove01 = findViewById(R.id.ButtonMatch01);
        remove02 = findViewById(R.id.ButtonMatch02);
        remove03 = findViewById(R.id.ButtonMatch03);
        remove04 = findViewById(R.id.ButtonMatch04);
        remove05 = findViewById(R.id.ButtonMatch05);
        remove06 = findViewById(R.id.ButtonMatch06);
        remove07 = findViewById(R.id.ButtonMatch07);
        remove08 = findViewById(R.id.ButtonMatch08);
        remove09 = findViewById(R.id.ButtonMatch09);
        remove10 = findViewById(R.id.ButtonMatch10);

        // Every slot button gets both listeners: a short tap only shows a hint, and a long press
        // removes the match.
        remove01.setOnClickListener(shortListener);
        remove02.setOnClickListener(shortListener);
        remove03.setOnClickListener(shortListener);
        remove04.setOnClickListener(shortListener);
        remove05.setOnClickListener(shortListener);
        remove06.setOnClickListener(shortListener);
        remove07.setOnClickListener(shortListener);
        remove08.setOnClickListener(shortListener);
        remove09.setOnClickListener(shortListener);
        remove10.setOnClickListener(shortListener);

        remove01.setOnLongClickListener(removeListener);
        remove02.setOnLongClickListener(removeListener);
        remove03.setOnLongClickListener(removeListener);
        remove04.setOnLongClickListener(removeListener);
        remove05.setOnLongClickListener(removeListener);
        remove06.setOnLongClickListener(removeListener);
        remove07.setOnLongClickListener(removeListener);
        remove08.setOnLongClickListener(removeListener);
        remove09.setOnLongClickListener(removeListener);
        remove10.setOnLongClickListener(removeListener);


        // Slots are added in order, index 0 for Match01 through index 9 for Match10, which is the
        // same index removeListener derives from the button id.
        MatchViews matchView = null;

        // text views of each match slot
        matchView = new MatchViews(findViewById(R.id.ServerMatch01),findViewById(R.id.ReceiverMatch01),
                findViewById(R.id.ServerScoreMatch01),findViewById(R.id.ReceiverScoreMatch01),
                findViewById(R.id.ServerWinsMatch01),findViewById(R.id.ReceiverWinsMatch01),
                findViewById(R.id.DivisionMatch01),findViewById(R.id.CourtMatch01));
        matchViewsList.add(matchView);

        matchView = new MatchViews(findViewById(R.id.ServerMatch02),findViewById(R.id.ReceiverMatch02),
                findViewById(R.id.ServerScoreMatch02),findViewById(R.id.ReceiverScoreMatch02),
                findViewById(R.id.ServerWinsMatch02),findViewById(R.id.ReceiverWinsMatch02),
                findViewById(R.id.DivisionMatch02),findViewById(R.id.CourtMatch02));
        matchViewsList.add(matchView);

        matchView = new MatchViews(findViewById(R.id.ServerMatch03),findViewById(R.id.ReceiverMatch03),
                findViewById(R.id.ServerScoreMatch03),findViewById(R.id.ReceiverScoreMatch03),
                findViewById(R.id.ServerWinsMatch03),findViewById(R.id.ReceiverWinsMatch03),
                findViewById(R.id.DivisionMatch03),findViewById(R.id.CourtMatch03));
        matchViewsList.add(matchView);

        matchView = new MatchViews(findViewById(R.id.ServerMatch04),findViewById(R.id.ReceiverMatch04),
                findViewById(R.id.ServerScoreMatch04),findViewById(R.id.ReceiverScoreMatch04),
                findViewById(R.id.ServerWinsMatch04),findViewById(R.id.ReceiverWinsMatch04),
                findViewById(R.id.DivisionMatch04),findViewById(R.id.CourtMatch04));
        matchViewsList.add(matchView);

        matchView = new MatchViews(findViewById(R.id.ServerMatch05),findViewById(R.id.ReceiverMatch05),
                findViewById(R.id.ServerScoreMatch05),findViewById(R.id.ReceiverScoreMatch05),
                findViewById(R.id.ServerWinsMatch05),findViewById(R.id.ReceiverWinsMatch05),
                findViewById(R.id.DivisionMatch05),findViewById(R.id.CourtMatch05));
        matchViewsList.add(matchView);

        matchView = new MatchViews(findViewById(R.id.ServerMatch06),findViewById(R.id.ReceiverMatch06),
                findViewById(R.id.ServerScoreMatch06),findViewById(R.id.ReceiverScoreMatch06),
                findViewById(R.id.ServerWinsMatch06),findViewById(R.id.ReceiverWinsMatch06),
                findViewById(R.id.DivisionMatch06),findViewById(R.id.CourtMatch06));
        matchViewsList.add(matchView);

        matchView = new MatchViews(findViewById(R.id.ServerMatch07),findViewById(R.id.ReceiverMatch07),
                findViewById(R.id.ServerScoreMatch07),findViewById(R.id.ReceiverScoreMatch07),
                findViewById(R.id.ServerWinsMatch07),findViewById(R.id.ReceiverWinsMatch07),
                findViewById(R.id.DivisionMatch07),findViewById(R.id.CourtMatch07));
        matchViewsList.add(matchView);

        matchView = new MatchViews(findViewById(R.id.ServerMatch08),findViewById(R.id.ReceiverMatch08),
                findViewById(R.id.ServerScoreMatch08),findViewById(R.id.ReceiverScoreMatch08),
                findViewById(R.id.ServerWinsMatch08),findViewById(R.id.ReceiverWinsMatch08),
                findViewById(R.id.DivisionMatch08),findViewById(R.id.CourtMatch08));
        matchViewsList.add(matchView);

        matchView = new MatchViews(findViewById(R.id.ServerMatch09),findViewById(R.id.ReceiverMatch09),
                findViewById(R.id.ServerScoreMatch09),findViewById(R.id.ReceiverScoreMatch09),
                findViewById(R.id.ServerWinsMatch09),findViewById(R.id.ReceiverWinsMatch09),
                findViewById(R.id.DivisionMatch09),findViewById(R.id.CourtMatch09));
        matchViewsList.add(matchView);

        matchView = new MatchViews(findViewById(R.id.ServerMatch10),findViewById(R.id.ReceiverMatch10),
                findViewById(R.id.ServerScoreMatch10),findViewById(R.id.ReceiverScoreMatch10),
                findViewById(R.id.ServerWinsMatch10),findViewById(R.id.ReceiverWinsMatch10),
                findViewById(R.id.DivisionMatch10),findViewById(R.id.CourtMatch10));
        matchViewsList.add(matchView);


        // Opens the screen where more matches are added; findMatchesListener enforces the slot
        // limit.
        findMatches = findViewById(R.id.FindMatches);
        findMatches.setOnClickListener(findMatchesListener);


    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on first show and on each return from FindMatches, so entries added there get
        // listeners and frames. setDbRefs runs first, so every slot that becomes visible already
        // has a listener.
        setDbRefs();
        setMatchVisibility();
    }

    @Override
    protected void onDestroy() {
        // Detaches each remaining listener from the reference it was added to, pairing them by
        // index, so no callback writes to the views of a destroyed activity.
        for (int i = 0; i < dbRefList.size(); i++)
            dbRefList.get(i).removeEventListener(listenerList.get(i));
        super.onDestroy();
    }

    /**
     * Attaches a listener only for watch entries past the ones already followed. For example, if
     * watchList holds 3 keys and dbRefList holds 1, i runs over 1 and 2, and references are added
     * for those two entries. This requires the first refSize watch entries to be the same matches,
     * in the same order, as the existing references; removeListener keeps that true by removing
     * from both lists at one index.
     */
    private void setDbRefs() {
        int watchSize = 0;
        int refSize = 0;

        if (FindMatches.watchList != null) {
            watchSize = FindMatches.watchList.size();
        }

        if (dbRefList != null) {
            refSize = dbRefList.size();
        }

        for (int i = refSize; i < watchSize; i++) {
            // The path is the matches node plus the watched key, so the value listener fires on
            // changes anywhere under that one match.
            DatabaseReference dbRef = database.getReference("matches/" + FindMatches.watchList.get(i));
            dbRefList.add(dbRef);
            // Holds the slot until the match's data arrives.
            matchList.add(null);
            // addValueEventListener returns the listener it was given, and that listener is stored
            // so it can later be removed from this same reference.
            listenerList.add(dbRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // This method is called once with the initial value and again
                    // whenever the match data is updated
                    DatabaseReference db = dataSnapshot.getRef();

                    // find which watched match changed
                    for (int i = 0; i < dbRefList.size(); i++) {
                        // The index from the setDbRefs loop is not used here because removals
                        // shift slots; the slot is found by comparing reference strings instead.
                        // There is no break, so a match watched in two slots updates both.
                        if (db.toString().equals(dbRefList.get(i).toString())) {
                            Map matchMap = (Map) dataSnapshot.getValue();
                            // A match not yet written, or deleted, has nothing to show.
                            if (matchMap == null)
                                continue;
                            FbMatch newMatch = new FbMatch(matchMap);
                            // Views are drawn at the slot's current index before the parsed match
                            // is cached there.
                            setScoresFb(i, newMatch);
                            // Replaces the slot's cached match; setDbRefs holds a slot for each
                            // reference.
                            matchList.set(i, newMatch);
                        }
                    }

                }

                // A read failure is only logged; the slot keeps its current text and its cached
                // match.
                @Override
                public void onCancelled(DatabaseError error) {
                    // Failed to read value
                    Log.w("ContentValues", "Failed to read value.", error.toException());
                }
            }));

        }

    }


    /**
     * Shows frame i+1 exactly when i < watchSize. For example, with 3 watched entries frames 01 to
     * 03 become visible and 04 to 10 become gone; with no watch list all ten are gone.
     */
    private void setMatchVisibility() {
        int watchSize = 0;

        if (FindMatches.watchList != null) {
           watchSize = FindMatches.watchList.size();
        }

        for (int i = 0; i < maxMatches; i++) {
            switch (i) {
                case 0:
                    if (i < watchSize) {
                        frame01.setVisibility(View.VISIBLE);
                    } else {
                        frame01.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    if (i < watchSize) {
                        frame02.setVisibility(View.VISIBLE);
                    } else {
                        frame02.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    if (i < watchSize) {
                        frame03.setVisibility(View.VISIBLE);
                    } else {
                        frame03.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    if (i < watchSize) {
                        frame04.setVisibility(View.VISIBLE);
                    } else {
                        frame04.setVisibility(View.GONE);
                    }
                    break;
                case 4:
                    if (i < watchSize) {
                        frame05.setVisibility(View.VISIBLE);
                    } else {
                        frame05.setVisibility(View.GONE);
                    }
                    break;
                case 5:
                    if (i < watchSize) {
                        frame06.setVisibility(View.VISIBLE);
                    } else {
                        frame06.setVisibility(View.GONE);
                    }
                    break;
                case 6:
                    if (i < watchSize) {
                        frame07.setVisibility(View.VISIBLE);
                    } else {
                        frame07.setVisibility(View.GONE);
                    }
                    break;
                case 7:
                    if (i < watchSize) {
                        frame08.setVisibility(View.VISIBLE);
                    } else {
                        frame08.setVisibility(View.GONE);
                    }
                    break;
                case 8:
                    if (i < watchSize) {
                        frame09.setVisibility(View.VISIBLE);
                    } else {
                        frame09.setVisibility(View.GONE);
                    }
                    break;
                case 9:
                    if (i < watchSize) {
                        frame10.setVisibility(View.VISIBLE);
                    } else {
                        frame10.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    }

    /**
     * Writes one match into the text views of slot matchNum, which must be below maxMatches.
     */
    private void setScoresFb(int matchNum, FbMatch match) {

        final TextView server = matchViewsList.get(matchNum).server;
        final TextView serverScore = matchViewsList.get(matchNum).serverScore;
        final TextView serverWins = matchViewsList.get(matchNum).serverWins;
        final TextView receiver = matchViewsList.get(matchNum).receiver;
        final TextView receiverScore = matchViewsList.get(matchNum).receiverScore;
        final TextView receiverWins = matchViewsList.get(matchNum).receiverWins;
        final TextView division = matchViewsList.get(matchNum).division;
        final TextView court = matchViewsList.get(matchNum).court;

        server.setText(match.serverName);
        serverScore.setText(match.serverScore);
        // Game wins are shown as one to three stars, and 0 or any other parsed value leaves the
        // field blank; for example, serverWins "2" shows as "**".
        switch(Integer.parseInt(match.serverWins)) {
            case 1:
                serverWins.setText ("*");
                break;
            case 2:
                serverWins.setText ("**");
                break;
            case 3:
                serverWins.setText ("***");
                break;
            default:
                serverWins.setText ("");
                break;
        }
        receiver.setText(match.receiverName);
        receiverScore.setText(match.receiverScore);
        // The receiver's wins use the same star mapping.
        switch(Integer.parseInt(match.receiverWins)) {
            case 1:
                receiverWins.setText ("*");
                break;
            case 2:
                receiverWins.setText ("**");
                break;
            case 3:
                receiverWins.setText ("***");
                break;
            default:
                receiverWins.setText ("");
                break;
        }
        division.setText(match.division);
        // Only an all-digit court gets the prefix: "4" shows as "Court 4", while "Center" or "4A"
        // is shown as stored.
        if (match.court.matches("\\d+")) {
            court.setText("Court " + match.court);
        } else {
            court.setText(match.court);
        }
    }

    /**
     * Holds the eight text views of one slot, so setScoresFb can reach them by slot index.
     */
    private static class MatchViews {
        public final TextView server;
        public final TextView receiver;
        public final TextView serverScore;
        public final TextView receiverScore;
        public final TextView serverWins;
        public final TextView receiverWins;
        public final TextView division;
        public final TextView court;

        /**
         * Arguments come in the order server, receiver, serverScore, receiverScore, serverWins,
         * receiverWins, division, court, and onCreate follows that order for each slot; swapping
         * two would put data in the wrong view.
         */
        private MatchViews(TextView server, TextView receiver, TextView serverScore,
                           TextView receiverScore, TextView serverWins, TextView receiverWins,
                           TextView division, TextView court) {
            this.server = server;
            this.serverScore = serverScore;
            this.serverWins = serverWins;
            this.receiver = receiver;
            this.receiverScore = receiverScore;
            this.receiverWins = receiverWins;
            this.division = division;
            this.court = court;
        }
    }

    /**
     * One match's fields as text, built from a snapshot's map of values.
     */
    private class FbMatch {
        public final String serverName;
        public final String receiverName;
        public final String serverScore;
        public final String receiverScore;
        public final String serverTimeouts;
        public final String receiverTimeouts;
        public final String serverWins;
        public final String receiverWins;
        public final String division;
        public final String court;

        /**
         * Each value is turned into text with toString, so a numeric score of 7 becomes "7".
         * setScoresFb then either shows it directly or parses it for the win stars.
         */
        public FbMatch (Map map) {
            this.serverName = map.get("serverName").toString();
            this.receiverName = map.get("receiverName").toString();
            this.serverScore = map.get("serverScore").toString();
            this.receiverScore = map.get("receiverScore").toString();
            this.serverTimeouts = map.get("serverTimeouts").toString();
            this.receiverTimeouts = map.get("receiverTimeouts").toString();
            this.serverWins = map.get("serverWins").toString();
            this.receiverWins = map.get("receiverWins").toString();
            this.division = map.get("division").toString();
            this.court = map.get("court").toString();
        }

    }

    /**
     * Opens FindMatches only while frame10 is hidden, which after setMatchVisibility means fewer
     * than maxMatches entries are watched; with ten watched it shows a toast instead.
     */
    private View.OnClickListener findMatchesListener = new View.OnClickListener() {


        public void onClick(View v) {
            if (frame10.getVisibility() == View.GONE) {
                Intent intent = new Intent();
                intent.setClass(viewScores.this, FindMatches.class);
                startActivity(intent);

            } else {
                Toast.makeText(viewScores.this,"Maximum number of matches reached.", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private View.OnClickListener shortListener = new View.OnClickListener() {

        // A short tap never removes anything; it only tells the user that a long press is needed.
        public void onClick(View v) {

            Toast.makeText(viewScores.this, "Press and hold match to remove", Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * A long press removes the slot's match from all the parallel lists at the same index. It
     * then redraws, so later matches move up one slot.
     */
    private View.OnLongClickListener removeListener = new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {

                // The button id gives the slot: ButtonMatch01 is index 0, through ButtonMatch10 at
                // index 9.
                switch (v.getId()) {
                    case R.id.ButtonMatch01:
                        FindMatches.watchList.remove(0);
                        // remove on each list returns the removed reference and listener, and the
                        // listener is detached from that reference so the dropped match stops
                        // updating the screen.
                        dbRefList.remove(0).removeEventListener(listenerList.remove(0));
                        matchList.remove(0);
                        break;
                    case R.id.ButtonMatch02:
                        FindMatches.watchList.remove(1);
                        dbRefList.remove(1).removeEventListener(listenerList.remove(1));
                        matchList.remove(1);
                        break;
                    case R.id.ButtonMatch03:
                        FindMatches.watchList.remove(2);
                        dbRefList.remove(2).removeEventListener(listenerList.remove(2));
                        matchList.remove(2);
                        break;
                    case R.id.ButtonMatch04:
                        FindMatches.watchList.remove(3);
                        dbRefList.remove(3).removeEventListener(listenerList.remove(3));
                        matchList.remove(3);
                        break;
                    case R.id.ButtonMatch05:
                        FindMatches.watchList.remove(4);
                        dbRefList.remove(4).removeEventListener(listenerList.remove(4));
                        matchList.remove(4);
                        break;
                    case R.id.ButtonMatch06:
                        FindMatches.watchList.remove(5);
                        dbRefList.remove(5).removeEventListener(listenerList.remove(5));
                        matchList.remove(5);
                        break;
                    case R.id.ButtonMatch07:
                        FindMatches.watchList.remove(6);
                        dbRefList.remove(6).removeEventListener(listenerList.remove(6));
                        matchList.remove(6);
                        break;
                    case R.id.ButtonMatch08:
                        FindMatches.watchList.remove(7);
                        dbRefList.remove(7).removeEventListener(listenerList.remove(7));
                        matchList.remove(7);
                        break;
                    case R.id.ButtonMatch09:
                        FindMatches.watchList.remove(8);
                        dbRefList.remove(8).removeEventListener(listenerList.remove(8));
                        matchList.remove(8);
                        break;
                    case R.id.ButtonMatch10:
                        FindMatches.watchList.remove(9);
                        dbRefList.remove(9).removeEventListener(listenerList.remove(9));
                        matchList.remove(9);
                        break;

                }

                // Hides the last frame, which is no longer used, and then redraws the slots. For
                // example, removing slot 2 of 4 hides frame 04, and the matches that were in slots
                // 3 and 4 are drawn into slots 2 and 3.
                setMatchVisibility();
                if (matchList != null) {
                    for (int i = 0; i < matchList.size(); i++) {
                        // Entries that are still null have had no snapshot yet; they are drawn
                        // when their listener first fires.
                        if (matchList.get(i) != null)
                            setScoresFb(i, matchList.get(i));
                    }
                }
            // Returning true consumes the long press, so shortListener's hint does not also
            // appear.
            return true;
        }
    };








}
