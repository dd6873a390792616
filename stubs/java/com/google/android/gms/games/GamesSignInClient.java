/*
 * Stand-in for Play Games' GamesSignInClient: authenticated when a player is signed in on this device (PlayGames.player);
 * the sign-in screen grants nothing more; a signed-in player gets a new one-time server auth code on each request.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.atomic.AtomicInteger;

public class GamesSignInClient {
    private static final AtomicInteger codes = new AtomicInteger();

    public Task<AuthenticationResult> isAuthenticated() {
        return new Task<>(new AuthenticationResult(PlayGames.player != null), null);
    }

    public Task<AuthenticationResult> signIn() {
        return new Task<>(new AuthenticationResult(PlayGames.player != null), null);
    }

    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        Player signedIn = PlayGames.player;
        if (signedIn == null) {
            return new Task<>(null, new IllegalStateException("Not signed in"));
        }
        return new Task<>("pgs-" + signedIn.getPlayerId() + "-" + codes.incrementAndGet(), null);
    }
}
