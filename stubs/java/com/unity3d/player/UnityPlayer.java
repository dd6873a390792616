/*
 * Stand-in for Unity's com.unity3d.player.UnityPlayer (from the Unity build's classes.jar).
 * The view the engine would draw into; UnitySendMessage prints each message the Java side sends to the
 * game's scripts and keeps it, so that the console and the tests can read what the game would receive.
 */
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static final List<String[]> messages = new ArrayList<String[]>();
    private boolean running;

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String msg) {
        synchronized (messages) {
            messages.add(new String[]{gameObject, method, msg});
        }
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + msg);
    }

    public void resume() {
        running = true;
    }

    public void pause() {
        running = false;
    }

    public void quit() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
