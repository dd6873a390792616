package com.quatetia.wordsmasking;

/**
 * The chat word masking module: the game gives it the callbacks that get a chat message masked
 * (app.sdk.SensitiveWordFilter, word list from the server key CSAMessageWord) or shielded.
 */
public class WordsMasking {
    private static ChatMaskingFilterCallback filterCallback;
    private static ChatMaskingShieldCallback shieldCallback;

    public static void setChatMessageMaskingCallback(ChatMaskingFilterCallback filter, ChatMaskingShieldCallback shield) {
        filterCallback = filter;
        shieldCallback = shield;
    }
}
