/* Stand-in for Play Games' PlayersClient: the signed-in player. */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        Player signedIn = PlayGames.player;
        return signedIn != null ? new Task<>(signedIn, null) : new Task<Player>(null, new IllegalStateException("Not signed in"));
    }
}
