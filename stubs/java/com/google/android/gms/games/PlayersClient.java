/* Stand-in for Play Games' PlayersClient: the signed-in player. */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        Player signedIn = PlayGames.player;
        return signedIn != null ? Task.forResult(signedIn) : Task.<Player>forException(new IllegalStateException("Not signed in"));
    }
}
