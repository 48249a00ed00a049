/*
 * Shows live scores for the watched matches in ten fixed slots, read from the Firebase Realtime
 * Database, and sends the list of watched match keys to a Cast receiver app. The static
 * FindMatches.watchList drives the display. Each onResume appends a database reference and value
 * listener for every new entry, and each listener redraws the slot whose index it finds by
 * comparing references. Long-pressing a slot's button removes that index from the watch list and
 * the three parallel lists, then redraws the cached matches into their shifted slots. Selecting a
 * Cast route builds a Google API client, connects it, launches the receiver app, opens a custom
 * message channel and sends one JSON message holding the screen name and the watched keys.
 */
package com.pelrorex.referee;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The state falls into two groups. The match lists and slot views are filled in onCreate and
 * onResume and changed by the remove listener. The Cast fields are set from route, connection and
 * launch callbacks and cleared by teardown. The two groups meet only in the launch callback, which
 * reads the watch list and the screen name to build its message.
 */
public class viewScoresCast extends AppCompatActivity {

    private static final String TAG = "ContentValues";

    /**
     * Number of slots looped over by setMatchVisibility. It equals the ten frames, ten remove
     * buttons and ten MatchViews that onCreate builds.
     */
    private static final int maxMatches = 10;
    /**
     * These lists are kept in step by position with FindMatches.watchList. Any add or remove
     * must touch all of them at the same index.
     */
    private List<MatchViews> matchViewsList = null;
    /**
     * Shared database instance. setDbRefs builds each reference under the matches path from it.
     */
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    private List<DatabaseReference> dbRefList = null;
    /**
     * Cached match per slot, null until that slot's first snapshot with data. The remove listener
     * redraws from these after indexes shift.
     */
    private List<FbMatch> matchList = null;
    /**
     * Listeners returned by addValueEventListener, kept so the same objects can be passed to
     * removeEventListener on removal and in onDestroy.
     */
    private List<ValueEventListener> listenerList = null;
    /**
     * Read from preferences in onCreate, with the text none when unset, and sent as
     * requestingDevice in the launch message.
     */
    private String screenName;

    /**
     * Outer frame per slot, shown or hidden by setMatchVisibility. The find button also treats
     * frame10 being gone as the sign that a slot is free.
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
     * Per-slot buttons. A tap only shows a hint, and a long press removes that slot's match.
     */
    private Button remove01;
    private Button remove02;
    private Button remove03;
    private Button remove04;
    private Button remove05;
    private Button remove06;
    private Button remove07;
    private Button remove08;
    private Button remove09;
    private Button remove10;
    private Button findMatches;

    private MediaRouter mMediaRouter;
    private MediaRouteSelector mMediaRouteSelector;
    private MyMediaRouterCallback mMediaRouterCallback;
    private RemoteMediaPlayer mRemoteMediaPlayer;
    private GoogleApiClient mApiClient;
    private Cast.Listener mCastListener;
    private CastDevice mSelectedDevice;
    private ConnectionCallbacks mConnectionCallbacks;
    private ConnectionFailedListener mConnectionFailedListener;
    /**
     * Set when the API client connection is suspended, so the next onConnected re-registers the
     * channel instead of launching the app again.
     */
    private boolean mWaitingForReconnect;
    /**
     * True once launchApplication succeeds. teardown reads it to decide whether to stop the app
     * before disconnecting.
     */
    private boolean mApplicationStarted;
    /**
     * Session of the launched receiver app, passed to stopApplication in teardown.
     */
    private String mSessionId;
    /**
     * Null until the app launches. While it is null, sendMessage shows a toast instead of sending.
     */
    private AceRefereeChannel mAceRefereeChannel;
    private String mRouteId;

    /**
     * Builds the layout, the ad and the transparent action bar, reads preferences, prepares the
     * Cast route selector and collects every slot's views. Database listeners are added in
     * onResume instead of here, so matches added in FindMatches are picked up each time this
     * screen comes back.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_scores);
        AdView mAdView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        ColorDrawable colorDrawable = new  ColorDrawable(getResources().getColor(android.R.color.transparent));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(colorDrawable);

        SharedPreferences prefs = getSharedPreferences("aceRefereePrefs", MODE_PRIVATE);
        // When the stored screenLock flag is true, the window stays on while this screen is shown.
        // The default is off.
        boolean screenLock = prefs.getBoolean("screenLock", false);
        if (screenLock)
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        screenName = prefs.getString("screenName", "none");

        // List for our matchViews subclass
        matchViewsList = new ArrayList<MatchViews>();

        // List for database references
        dbRefList = new ArrayList<DatabaseReference>();

        // List for FbMatch references
        matchList = new ArrayList<FbMatch>();
        listenerList = new ArrayList<ValueEventListener>();

        // Discovery only finds routes that can run the receiver app whose id is the app_id string
        // resource.
        mMediaRouter = MediaRouter.getInstance(getApplicationContext());
        mMediaRouteSelector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(getResources().getString(R.string.app_id)))
                .build();
        mMediaRouterCallback = new MyMediaRouterCallback();

        frame01 = (FrameLayout) findViewById(R.id.FrameMatch01);
        frame02 = (FrameLayout) findViewById(R.id.FrameMatch02);
        frame03 = (FrameLayout) findViewById(R.id.FrameMatch03);
        frame04 = (FrameLayout) findViewById(R.id.FrameMatch04);
        frame05 = (FrameLayout) findViewById(R.id.FrameMatch05);
        frame06 = (FrameLayout) findViewById(R.id.FrameMatch06);
        frame07 = (FrameLayout) findViewById(R.id.FrameMatch07);
        frame08 = (FrameLayout) findViewById(R.id.FrameMatch08);
        frame09 = (FrameLayout) findViewById(R.id.FrameMatch09);
        frame10 = (FrameLayout) findViewById(R.id.FrameMatch10);

        remove01 = (Button) findViewById(R.id.ButtonMatch01);
        remove02 = (Button) findViewById(R.id.ButtonMatch02);
        remove03 = (Button) findViewById(R.id.ButtonMatch03);
        remove04 = (Button) findViewById(R.id.ButtonMatch04);
        remove05 = (Button) findViewById(R.id.ButtonMatch05);
        remove06 = (Button) findViewById(R.id.ButtonMatch06);
        remove07 = (Button) findViewById(R.id.ButtonMatch07);
        remove08 = (Button) findViewById(R.id.ButtonMatch08);
        remove09 = (Button) findViewById(R.id.ButtonMatch09);
        remove10 = (Button) findViewById(R.id.ButtonMatch10);

        // Every slot shares the same two listeners. removeListener tells slots apart by the id of
        // the clicked button.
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

        // For each possible match, collect its views.
        matchViewsList.add(new MatchViews(
                (TextView) findViewById(R.id.ServerMatch01),
                (TextView) findViewById(R.id.ReceiverMatch01),
                (TextView) findViewById(R.id.ServerScoreMatch01),
                (TextView) findViewById(R.id.ReceiverScoreMatch01),
                (TextView) findViewById(R.id.ServerWinsMatch01),
                (TextView) findViewById(R.id.ReceiverWinsMatch01),
                (TextView) findViewById(R.id.DivisionMatch01),
                (TextView) findViewById(R.id.CourtMatch01)
        ));

        // Slots are added in order from 01 to 10, so list index i is slot i+1. setScoresFb and the
        // remove cases both rely on this index.
        matchViewsList.add(new MatchViews(
                (TextView) findViewById(R.id.ServerMatch02),
                (TextView) findViewById(R.id.ReceiverMatch02),
                (TextView) findViewById(R.id.ServerScoreMatch02),
                (TextView) findViewById(R.id.ReceiverScoreMatch02),
                (TextView) findViewById(R.id.ServerWinsMatch02),
                (TextView) findViewById(R.id.ReceiverWinsMatch02),
                (TextView) findViewById(R.id.DivisionMatch02),
                (TextView) findViewById(R.id.CourtMatch02)
        ));

        matchViewsList.add(new MatchViews(
                (TextView) findViewById(R.id.ServerMatch03),
                (TextView) findViewById(R.id.ReceiverMatch03),
                (TextView) findViewById(R.id.ServerScoreMatch03),
                (TextView) findViewById(R.id.ReceiverScoreMatch03),
                (TextView) findViewById(R.id.ServerWinsMatch03),
                (TextView) findViewById(R.id.ReceiverWinsMatch03),
                (TextView) findViewById(R.id.DivisionMatch03),
                (TextView) findViewById(R.id.CourtMatch03)
        ));

        matchViewsList.add(new MatchViews(
                (TextView) findViewById(R.id.ServerMatch04),
                (TextView) findViewById(R.id.ReceiverMatch04),
                (TextView) findViewById(R.id.ServerScoreMatch04),
                (TextView) findViewById(R.id.ReceiverScoreMatch04),
                (TextView) findViewById(R.id.ServerWinsMatch04),
                (TextView) findViewById(R.id.ReceiverWinsMatch04),
                (TextView) findViewById(R.id.DivisionMatch04),
                (TextView) findViewById(R.id.CourtMatch04)
        ));

        matchViewsList.add(new MatchViews(
                (TextView) findViewById(R.id.ServerMatch05),
                (TextView) findViewById(R.id.ReceiverMatch05),
                (TextView) findViewById(R.id.ServerScoreMatch05),
                (TextView) findViewById(R.id.ReceiverScoreMatch05),
                (TextView) findViewById(R.id.ServerWinsMatch05),
                (TextView) findViewById(R.id.ReceiverWinsMatch05),
                (TextView) findViewById(R.id.DivisionMatch05),
                (TextView) findViewById(R.id.CourtMatch05)
        ));

        matchViewsList.add(new MatchViews(
                (TextView) findViewById(R.id.ServerMatch06),
                (TextView) findViewById(R.id.ReceiverMatch06),
                (TextView) findViewById(R.id.ServerScoreMatch06),
                (TextView) findViewById(R.id.ReceiverScoreMatch06),
                (TextView) findViewById(R.id.ServerWinsMatch06),
                (TextView) findViewById(R.id.ReceiverWinsMatch06),
                (TextView) findViewById(R.id.DivisionMatch06),
                (TextView) findViewById(R.id.CourtMatch06)
        ));

        matchViewsList.add(new MatchViews(
                (TextView) findViewById(R.id.ServerMatch07),
                (TextView) findViewById(R.id.ReceiverMatch07),
                (TextView) findViewById(R.id.ServerScoreMatch07),
                (TextView) findViewById(R.id.ReceiverScoreMatch07),
                (TextView) findViewById(R.id.ServerWinsMatch07),
                (TextView) findViewById(R.id.ReceiverWinsMatch07),
                (TextView) findViewById(R.id.DivisionMatch07),
                (TextView) findViewById(R.id.CourtMatch07)
        ));

        matchViewsList.add(new MatchViews(
                (TextView) findViewById(R.id.ServerMatch08),
                (TextView) findViewById(R.id.ReceiverMatch08),
                (TextView) findViewById(R.id.ServerScoreMatch08),
                (TextView) findViewById(R.id.ReceiverScoreMatch08),
                (TextView) findViewById(R.id.ServerWinsMatch08),
                (TextView) findViewById(R.id.ReceiverWinsMatch08),
                (TextView) findViewById(R.id.DivisionMatch08),
                (TextView) findViewById(R.id.CourtMatch08)
        ));

        matchViewsList.add(new MatchViews(
                (TextView) findViewById(R.id.ServerMatch09),
                (TextView) findViewById(R.id.ReceiverMatch09),
                (TextView) findViewById(R.id.ServerScoreMatch09),
                (TextView) findViewById(R.id.ReceiverScoreMatch09),
                (TextView) findViewById(R.id.ServerWinsMatch09),
                (TextView) findViewById(R.id.ReceiverWinsMatch09),
                (TextView) findViewById(R.id.DivisionMatch09),
                (TextView) findViewById(R.id.CourtMatch09)
        ));

        matchViewsList.add(new MatchViews(
                (TextView) findViewById(R.id.ServerMatch10),
                (TextView) findViewById(R.id.ReceiverMatch10),
                (TextView) findViewById(R.id.ServerScoreMatch10),
                (TextView) findViewById(R.id.ReceiverScoreMatch10),
                (TextView) findViewById(R.id.ServerWinsMatch10),
                (TextView) findViewById(R.id.ReceiverWinsMatch10),
                (TextView) findViewById(R.id.DivisionMatch10),
                (TextView) findViewById(R.id.CourtMatch10)
        ));

        findMatches = (Button) findViewById(R.id.FindMatches);
        findMatches.setOnClickListener(findMatchesListener);
    }

    /**
     * Both calls read the shared watch list afresh. Entries added elsewhere appear as new slots,
     * and entries that already have a reference are left as they are.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        setDbRefs();

        // Shows a frame for each watched match and hides the rest
        setMatchVisibility();
    }

    /**
     * Route discovery is requested only while the activity is visible. onStop removes the same
     * callback object.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mMediaRouter.addCallback(mMediaRouteSelector, mMediaRouterCallback,
                MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
    }

    @Override
    protected void onStop() {
        mMediaRouter.removeCallback(mMediaRouterCallback);
        super.onStop();
    }

    /**
     * Tears down any Cast session, then detaches every database listener by pairing dbRefList and
     * listenerList at the same index. This relies on the two lists having the same length.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        teardown();
        for (int i = 0; i < dbRefList.size(); i++)
            dbRefList.get(i).removeEventListener(listenerList.get(i));
        super.onDestroy();
    }

    /**
     * Creates the menu and hooks the route selector to its
     * {@link MediaRouteActionProvider}
     */
    @Override @SuppressWarnings("RestrictedApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_view_scores_media_route, menu);
        MenuItem mediaRouteMenuItem = menu.findItem(R.id.media_route_menu_item);
        // The provider behind this menu item draws the Cast button and lists routes that match
        // mMediaRouteSelector. Picking one reaches MyMediaRouterCallback.onRouteSelected.
        MediaRouteActionProvider mediaRouteActionProvider = (MediaRouteActionProvider) MenuItemCompat.getActionProvider(mediaRouteMenuItem);
        mediaRouteActionProvider.setRouteSelector(mMediaRouteSelector);
        // Return true to show the menu.
        return true;
    }

    /**
     * Uses frame10's visibility as the test for a full list. setMatchVisibility shows that frame
     * only when the watch list holds ten or more entries. With nine entries FindMatches opens;
     * with ten, a toast is shown instead.
     */
    private View.OnClickListener findMatchesListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            if (frame10.getVisibility() == View.GONE)
            {
                Intent intent = new Intent();
                intent.setClass(viewScoresCast.this, FindMatches.class);
                startActivity(intent);
            }
            else
                Toast.makeText(viewScoresCast.this, "Maximum number of matches reached.", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * A tap on a slot button only explains how to remove the match, so a stray tap cannot drop
     * one.
     */
    private View.OnClickListener shortListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            Toast.makeText(viewScoresCast.this,
                    "Press and hold match to remove",
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Removes one slot by index and closes the gap. For slot 3's button, index 2 is removed from
     * the watch list, the reference list, the listener list and the match cache, and that listener
     * is detached from its reference. The former index 3 becomes index 2, and so on. Visibility is
     * then recomputed and every cached match is redrawn at its new index.
     */
    private View.OnLongClickListener removeListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId())
            {
                case R.id.ButtonMatch01:
                    FindMatches.watchList.remove(0);
                    // Both lists lose the same index, so the listener that is detached is the one
                    // registered on that reference.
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

            // Hides the last visible frame now that the watch list is one entry shorter.
            setMatchVisibility();

            // Slots whose data has not arrived yet are null and skipped. Their listener draws them
            // when data comes, finding the new index by reference.
            if (matchList != null)
                for (int i = 0; i < matchList.size(); i++) {
                    if (matchList.get(i) != null)
                        setScoresFb(i, matchList.get(i));
                }

            return true;
        }
    };

    /**
     * Starts the receiver app
     */
    private void launchReceiver() {
        // Builds a Google API client for the selected device and starts connecting. The launch
        // itself happens in ConnectionCallbacks.onConnected. Any exception raised while building
        // is only logged.
        try {
            mCastListener = new Cast.Listener() {

                @Override
                public void onApplicationDisconnected(int errorCode) {
                    // If the receiver app stops on its own, the whole connection is torn down.
                    Log.d(TAG, "application has stopped");
                    teardown();
                }

            };
            // Connect to Google Play services
            mConnectionCallbacks = new ConnectionCallbacks();
            mConnectionFailedListener = new ConnectionFailedListener();
            // The options tie the client to mSelectedDevice, so onRouteSelected must set the
            // device before calling launchReceiver.
            Cast.CastOptions.Builder apiOptionsBuilder = Cast.CastOptions
                    .builder(mSelectedDevice, mCastListener);

            mApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Cast.API, apiOptionsBuilder.build())
                    .addConnectionCallbacks(mConnectionCallbacks)
                    .addOnConnectionFailedListener(mConnectionFailedListener)
                    .build();

            // connect returns at once. Success arrives in onConnected and failure in
            // onConnectionFailed.
            mApiClient.connect();
        } catch (Exception e) {
            Log.e(TAG, "Failed launchReceiver", e);
        }
    }

    /**
     * Tear down the connection to the receiver
     */
    private void teardown() {
        Log.d(TAG, "teardown");
        // With no client, only the fields at the end are cleared. A second call after a teardown
        // therefore does nothing else.
        if (mApiClient != null) {
            // A started app is stopped and its channel removed only while the client can still
            // reach it. If the client is neither connected nor connecting, only the started flag
            // is cleared.
            if (mApplicationStarted) {
                if (mApiClient.isConnected()
                        || mApiClient.isConnecting()) {
                    try {
                        Cast.CastApi.stopApplication(mApiClient, mSessionId);
                        if (mAceRefereeChannel != null) {
                            Cast.CastApi.removeMessageReceivedCallbacks(
                                    mApiClient,
                                    mAceRefereeChannel.getNamespace());
                            mAceRefereeChannel = null;
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "Exception while removing channel", e);
                    }
                    mApiClient.disconnect();
                }
                mApplicationStarted = false;
            } else {
                // No app was launched, so there is no session to stop, only the connection to
                // close.
                mApiClient.disconnect();
            }
            mApiClient = null;
        }
        // These are cleared on every path, so the next route selection begins with no device, no
        // session and no pending reconnect.
        mSelectedDevice = null;
        mWaitingForReconnect = false;
        mSessionId = null;
    }

    /**
     * Send a text message to the receiver
     */
    private void sendMessage(String message) {
        // Messages go out only after the launch has set both the client and the channel. Otherwise
        // the text appears as a toast and nothing is sent.
        if (mApiClient != null && mAceRefereeChannel != null) {
            try {
                // The send is asynchronous. A failed result is only logged and is not retried.
                Cast.CastApi.sendMessage(mApiClient,
                        mAceRefereeChannel.getNamespace(), message)
                        .setResultCallback(new ResultCallback <Status>() {
                                               @Override
                                               public void onResult(Status result) {
                                                   if (!result.isSuccess()) {
                                                       Log.e(TAG, "Sending message failed");
                                                   }
                                               }
                                           }
                        );
            } catch (Exception e) {
                Log.e(TAG, "Exception while sending message", e);
            }
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Receiver app communication channel
     *
     */
    class AceRefereeChannel implements Cast.MessageReceivedCallback {

        /**
         * @return custom namespace
         */
        public String getNamespace() {
            // Fixed custom namespace. The same string is used to register the callback, to send,
            // and to remove the callback.
            return "urn:x-cast:com.acereferee.custom";
        }

        /*
         * Receive message from the receiver app
         */
        @Override
        public void onMessageReceived(CastDevice castDevice, String namespace,
                                      String message) {
            // Messages from the receiver are only logged.
            Log.d(TAG, "onMessageReceived: " + message);
        }

    }

    /**
     * Google Play services callbacks
     */
    private class ConnectionCallbacks implements
            GoogleApiClient.ConnectionCallbacks {

        /**
         * Runs after every successful connect or reconnect. After a suspension, it tears down if
         * the hint says the app stopped, and otherwise re-registers the channel. A first connect
         * launches the receiver app and, once that reports success, sends the watch list.
         */
        @Override
        public void onConnected(Bundle connectionHint) {
            Log.d(TAG, "onConnected");

            if (mApiClient == null) {
                // We got disconnected while this runnable was pending
                // execution.
                return;
            }

            try {
                if (mWaitingForReconnect) {
                    mWaitingForReconnect = false;

                    // Check if the receiver app is still running
                    if ((connectionHint != null)
                            && connectionHint
                            .getBoolean(Cast.EXTRA_APP_NO_LONGER_RUNNING)) {
                        Log.d(TAG, "App  is no longer running");
                        teardown();
                    } else {
                        // Re-create the custom message channel
                        try {
                            // The channel object from the first launch is reused, so the same
                            // namespace and callback are registered again.
                            Cast.CastApi.setMessageReceivedCallbacks(
                                    mApiClient,
                                    mAceRefereeChannel.getNamespace(),
                                    mAceRefereeChannel);
                        } catch (IOException e) {
                            Log.e(TAG, "Exception while creating channel", e);
                        }
                    }
                } else {
                    // Launch the receiver app
                    Cast.CastApi
                            .launchApplication(mApiClient,
                                    getString(R.string.app_id), false)
                            .setResultCallback(
                                    new ResultCallback<Cast.ApplicationConnectionResult>() {
                                        @Override
                                        public void onResult(
                                                Cast.ApplicationConnectionResult result) {
                                            // Result of the launch. Only a successful status
                                            // records the session and opens the channel; any other
                                            // status tears down.
                                            Status status = result.getStatus();
                                            Log.d(TAG,
                                                    "ApplicationConnectionResultCallback.onResult:"
                                                            + status.getStatusCode());
                                            if (status.isSuccess()) {
                                                ApplicationMetadata applicationMetadata = result.getApplicationMetadata();
                                                mSessionId = result.getSessionId();
                                                String applicationStatus = result.getApplicationStatus();
                                                boolean wasLaunched = result.getWasLaunched();
                                                Log.d(TAG, "application name: "
                                                        + applicationMetadata.getName()
                                                        + ", status: " + applicationStatus
                                                        + ", sessionId: " + mSessionId
                                                        + ", wasLaunched: " + wasLaunched);
                                                // Set before the channel is registered, so teardown
                                                // stops the app even if registering the channel
                                                // fails.
                                                mApplicationStarted = true;

                                                // Create the custom message
                                                // channel
                                                mAceRefereeChannel = new AceRefereeChannel();
                                                try {
                                                    Cast.CastApi.setMessageReceivedCallbacks(
                                                                    mApiClient,
                                                                    mAceRefereeChannel.getNamespace(),
                                                                    mAceRefereeChannel);
                                                } catch (IOException e) {
                                                    Log.e(TAG, "Exception while creating channel", e);
                                                    }

                                                // Builds the message by hand. With screen name Desk
                                                // and watch list m1, m2, the text is {
                                                // "requestingDevice":"Desk","matches":[ "m1", "m2" ]
                                                // }. Entries are inserted as their string form
                                                // between added quote marks.
                                                String jsonString = new String();
                                                // With no watch list, nothing is sent and the user
                                                // is asked to select a match. An empty list still
                                                // sends an empty matches array.
                                                if ((FindMatches.watchList != null))
                                                {
                                                    // The screen name is user-entered, so it is quoted and escaped
                                                    jsonString = "{ \"requestingDevice\":" + JSONObject.quote(screenName) + ",";
                                                    jsonString += "\"matches\":[";
                                                    for (int i = 0; i < FindMatches.watchList.size(); i++)
                                                    {
                                                        // A comma goes before each entry after the first, so
                                                        // none follows the last entry.
                                                        if (i > 0)
                                                            jsonString += ",";
                                                        jsonString += " \"" +FindMatches.watchList.get(i) + "\"";
                                                    }
                                                    jsonString += (" ] }");
                                                    // The channel was set just above, so this sends
                                                    // rather than showing a toast, as long as the client
                                                    // is still set.
                                                    sendMessage(jsonString);
                                                }
                                                else
                                                    Toast.makeText(viewScoresCast.this, R.string.ErrMatchMustBeSelected, Toast.LENGTH_SHORT).show();
                                            } else {
                                                Log.e(TAG, "application could not launch");
                                                teardown();
                                            }
                                        }
                                    });
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to launch application", e);
            }
        }

        @Override
        public void onConnectionSuspended(int cause) {
            Log.d(TAG, "onConnectionSuspended");
            // Only sets the flag. The client reconnects by itself, and onConnected then takes the
            // reconnect branch.
            mWaitingForReconnect = true;
        }
    }

    /**
     * Google Play services callbacks
     */
    private class ConnectionFailedListener implements
            GoogleApiClient.OnConnectionFailedListener {

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            Log.e(TAG, "onConnectionFailed ");

            // teardown clears the client and the selected device, so another route selection is
            // needed to try again.
            teardown();
        }
    }

    /**
     * Media Router callbacks
     */
    private class MyMediaRouterCallback extends MediaRouter.Callback {

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo info) {
            // Selecting a route starts the whole chain in order: device, client, connect, launch,
            // channel, message.
            Log.d(TAG, "onRouteSelected");
            // Handle the user route selection.
            mSelectedDevice = CastDevice.getFromBundle(info.getExtras());

            launchReceiver();
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo info) {
            Log.d(TAG, "onRouteUnselected: info=" + info);
            // Stops the receiver app and disconnects when the user leaves the route.
            teardown();
            mSelectedDevice = null;
        }
    }

    /**
     * The eight text views of one slot, bundled so setScoresFb can reach a slot by list index. The
     * constructor takes server, receiver, their scores, their wins, then division and court, which
     * is the order the calls in onCreate pass them.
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

        private MatchViews(TextView server, TextView receiver, TextView serverScore, TextView receiverScore, TextView serverWins, TextView receiverWins,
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
     * Unchanging string copy of one match node's fields, built from the map a snapshot returns.
     */
    private class FbMatch
    {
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
         * Each of the ten keys must be present with a non-null value, because toString is called
         * on each one. A whole-number score stored as 11 comes back as a Long and becomes the text
         * 11.
         */
        public FbMatch(Map map)
        {
            serverName = map.get("serverName").toString();
            receiverName = map.get("receiverName").toString();
            serverScore = map.get("serverScore").toString();
            receiverScore = map.get("receiverScore").toString();
            serverTimeouts  = map.get("serverTimeouts").toString();
            receiverTimeouts = map.get("receiverTimeouts").toString();
            serverWins = map.get("serverWins").toString();
            receiverWins = map.get("receiverWins").toString();
            division = map.get("division").toString();
            court = map.get("court").toString();
        }
    }

    // Adds a listener for each watched match that has no database reference yet
    private void setDbRefs()
    {

        // Both sizes stay zero when their list is null, so a missing watch list adds nothing.
        int watchRefListSize = 0;
        int dbRefListSize = 0;

        // If watchList is set, take its size
        if (FindMatches.watchList != null)
            watchRefListSize = FindMatches.watchList.size();

        // References already created are skipped
        if (dbRefList != null)
            dbRefListSize = dbRefList.size();

        // Appends only the entries past the last existing reference. With three references and
        // five watch list entries, indexes 3 and 4 get new references. With fewer entries than
        // references, the loop does not run.
        int i = dbRefListSize;
        int end = watchRefListSize;

        for (; i < end; i++)
        {
            // The path is the matches node plus the entry's string form, so entry m1 reads
            // matches/m1.
            final DatabaseReference dbRef = database.getReference("matches/" +FindMatches.watchList.get(i));
            dbRefList.add(dbRef);
            // Holds the slot until the match's data arrives.
            matchList.add(null);
            // Each new reference gets its own listener. The index i is not captured because
            // removals shift slots, so onDataChange looks up its slot each time.
            listenerList.add(dbRef.addValueEventListener(new ValueEventListener()
            {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    // The snapshot's own reference tells which watched match changed.
                    DatabaseReference dbRef = snapshot.getRef();

                    // Bounded by dbRefList, which lags the watch list until the next onResume.
                    for (int i = 0; i < dbRefList.size(); i++)
                    {
                        // References are compared by their string form, which is the full database
                        // location. The loop goes on after a hit, so a match watched in two slots
                        // updates both.
                        if (dbRef.toString().equals(dbRefList.get(i).toString()))
                        {
                            Map map = (Map) snapshot.getValue();
                            // A match not yet written, or deleted, has nothing to show.
                            if (map == null)
                                continue;

                            FbMatch match = new FbMatch(map);

                            // The slot is drawn first and cached after, which lets the remove
                            // listener redraw it from matchList later.
                            setScoresFb(i, match);

                            // Replaces the slot's cached match; setDbRefs holds a slot for each
                            // reference.
                            matchList.set(i, match);
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError firebaseError)
                {
                    // A cancelled read is only logged, and the slot keeps whatever it last showed.
                    Log.w(TAG, "Failed to read value.", firebaseError.toException());
                }
            }));
        }
    }

    // Method determines the visibility of match views, depending on if
    // it is in watchList.
    private void setMatchVisibility()
    {
        // Stays zero when there is no watch list, which hides all ten frames.
        int watchListSize = 0;

        if (FindMatches.watchList != null)
            watchListSize = FindMatches.watchList.size();

        // Frame j+1 is shown only when j is below the watch list size. With three entries, frames
        // 01 to 03 show and 04 to 10 are gone; with ten or more entries, all show.
        for (int j = 0; j < maxMatches; j++)
        {
            switch (j)
            {
                case 0:
                    if (j < watchListSize)
                        frame01.setVisibility(View.VISIBLE);
                    else
                        frame01.setVisibility(View.GONE);
                    break;
                case 1:
                    if (j < watchListSize)
                        frame02.setVisibility(View.VISIBLE);
                    else
                        frame02.setVisibility(View.GONE);
                    break;
                case 2:
                    if (j < watchListSize)
                        frame03.setVisibility(View.VISIBLE);
                    else
                        frame03.setVisibility(View.GONE);
                    break;
                case 3:
                    if (j < watchListSize)
                        frame04.setVisibility(View.VISIBLE);
                    else
                        frame04.setVisibility(View.GONE);
                    break;
                case 4:
                    if (j < watchListSize)
                        frame05.setVisibility(View.VISIBLE);
                    else
                        frame05.setVisibility(View.GONE);
                    break;
                case 5:
                    if (j < watchListSize)
                        frame06.setVisibility(View.VISIBLE);
                    else
                        frame06.setVisibility(View.GONE);
                    break;
                case 6:
                    if (j < watchListSize)
                        frame07.setVisibility(View.VISIBLE);
                    else
                        frame07.setVisibility(View.GONE);
                    break;
                case 7:
                    if (j < watchListSize)
                        frame08.setVisibility(View.VISIBLE);
                    else
                        frame08.setVisibility(View.GONE);
                    break;
                case 8:
                    if (j < watchListSize)
                        frame09.setVisibility(View.VISIBLE);
                    else
                        frame09.setVisibility(View.GONE);
                    break;
                case 9:
                    if (j < watchListSize)
                        frame10.setVisibility(View.VISIBLE);
                    else
                        frame10.setVisibility(View.GONE);
                    break;
            }
        }
    }

    // Set scores using information from Firebase.
    private void setScoresFb(int i, FbMatch fbMatch)
    {
        // Draws one match into slot i, which must be below the size of matchViewsList. Wins become
        // stars: 1 gives *, 2 gives **, 3 gives ***, and 0 or anything above 3 gives an empty
        // field. A court of 7 shows as Court 7 and Center shows as Center. An empty court stays
        // empty, since the pattern needs at least one digit.
        final TextView server = matchViewsList.get(i).server;
        final TextView serverScore = matchViewsList.get(i).serverScore;
        final TextView serverWins = matchViewsList.get(i).serverWins;
        final TextView receiver = matchViewsList.get(i).receiver;
        final TextView receiverScore = matchViewsList.get(i).receiverScore;
        final TextView receiverWins = matchViewsList.get(i).receiverWins;
        final TextView division = matchViewsList.get(i).division;
        final TextView court = matchViewsList.get(i).court;

        server.setText(fbMatch.serverName);
        serverScore.setText(fbMatch.serverScore);
        // The wins text must be a plain integer, because Integer.parseInt throws on anything else,
        // such as 2.0.
        switch (Integer.parseInt(fbMatch.serverWins))
        {
            case 1:
                serverWins.setText("*");
                break;
            case 2:
                serverWins.setText("**");
                break;
            case 3:
                serverWins.setText("***");
                break;
            default:
                serverWins.setText("");
                break;
        }
        receiver.setText(fbMatch.receiverName);
        receiverScore.setText(fbMatch.receiverScore);
        switch (Integer.parseInt(fbMatch.receiverWins))
        {
            case 1:
                receiverWins.setText("*");
                break;
            case 2:
                receiverWins.setText("**");
                break;
            case 3:
                receiverWins.setText("***");
                break;
            default:
                receiverWins.setText("");
                break;
        }
        division.setText(fbMatch.division);

        // A purely numeric court gets a "Court " prefix
        if (fbMatch.court.matches("\\d+"))
            court.setText("Court " + fbMatch.court);
        else
            court.setText(fbMatch.court);
    }
}
