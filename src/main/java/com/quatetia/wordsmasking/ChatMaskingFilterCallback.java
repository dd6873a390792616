package com.quatetia.wordsmasking;

/** Gets a chat message with its sensitive words masked. */
public interface ChatMaskingFilterCallback {
    void OnFiltered(String message);
}
