/*
 * Stand-in for Play Games Services v2 (PlayGames): the player signed in to Play Games on this device. Nobody is
 * signed in unless a test sets `player`; then sign-in is not granted and no server auth code is issued.
 */
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {
    /** The player signed in on this device, or null. */
    public static volatile Player player;

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient();
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient();
    }
}
