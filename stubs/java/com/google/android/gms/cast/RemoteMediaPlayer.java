// Stand-in for Google Play services' remote media player, which the app declares but never uses.
package com.google.android.gms.cast;

public class RemoteMediaPlayer {
}
