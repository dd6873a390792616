package app.sdk;

import android.app.Activity;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

/**
 * Wraps Play Games sign-in. Each path reports to the listener exactly once, with the server auth
 * code or with an empty string when sign-in or code retrieval does not succeed.
 */
public class GoogleSignInHelper {
    private GamesSignInClient signInClient;
    private boolean signInPending = false;
    public static GoogleSignInHelper getInstance(){
        return SingletonHolder.instance;
    }
    /**
     * Silent check that shows no sign-in UI. The client is created from the first activity passed
     * in and reused afterwards.
     */
    public void authenticate(final Activity activity, final MessageListener listener) {
        if (signInClient == null) {
            signInClient = PlayGames.getGamesSignInClient(activity);
        }
        signInClient.isAuthenticated().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                // A failed task counts as not authenticated, so getResult is read only after
                // success.
                boolean isAuthenticated = (task.isSuccessful() &&
                                task.getResult().isAuthenticated());
                if (isAuthenticated) {
                    DebugLog.log("games signed is authenticated");
                    signInPending = false;
                    // The display name fetch runs alongside the auth code request and is stored
                    // only on success. The listener does not wait for it.
                    PlayGames.getPlayersClient(activity).
                            getCurrentPlayer().addOnCompleteListener(new OnCompleteListener<Player>() {
                                @Override
                                public void onComplete(Task<Player> task) {
                                    if (task.isSuccessful()) {
                                        ConfigStore.put("google_btn_text",
                                                task.getResult().getDisplayName());
                                    }
                                }
                            });
                    requestAuthCode(listener);
                } else {
                    DebugLog.log("isAuthenticated false");
                    // An empty string tells the caller that no auth code is available.
                    listener.onMessage("");
                    signInPending = true;
                }
            }
        });
    }
    /**
     * Interactive sign-in. Any successful task is treated as signed in, without checking
     * isAuthenticated on the result.
     */
    public void signIn(final Activity activity, final MessageListener listener) {
        if (signInClient == null) {
            signInClient = PlayGames.getGamesSignInClient(activity);
        }
        signInClient.signIn().addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                boolean isAuthenticated = task.isSuccessful();
                if (isAuthenticated) {
                    DebugLog.log("games signed success");
                    requestAuthCode(listener);
                } else {
                    DebugLog.log("games signed failed");
                    listener.onMessage("");
                }
            }
        });
    }
    /**
     * Precondition: authenticate or signIn must have run first, since signInClient is only created
     * there. The false argument does not force a refresh token.
     */
    public void requestAuthCode(final MessageListener listener) {
        signInClient.requestServerSideAccess(ConfigStore.getString("googleWebClientId"), false)
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (task.isSuccessful()) {
                            String serverAuthCode = task.getResult();
                            DebugLog.log("retrieve authentication code");
                            listener.onMessage(serverAuthCode);
                        } else {
                            DebugLog.log("Failed to retrieve authentication code");
                            listener.onMessage("");
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        DebugLog.log("Failed to retrieve authentication code: ");
                    }
                });
    }

    static class SingletonHolder {
        private static final GoogleSignInHelper instance = new GoogleSignInHelper();
    }
}
