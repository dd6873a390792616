/*
 * Stand-in for Firebase Cloud Messaging (the member com.quatetia.fbmsg.FbMsgHandler calls): the registration
 * token of this install is made at random once; no network of its own.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        return new Task<>(token, null);
    }
}
