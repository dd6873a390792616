package com.quatetia.wordsmasking;

/** Gets a chat message that holds sensitive words and is not to be shown as it is. */
public interface ChatMaskingShieldCallback {
    void OnShielded(String message);
}
