/*
 * Stand-in for the U8 framework's IPush: a push plug-in (config key U8_PUSH_PLUGIN; this channel has none).
 */
package com.u8.sdk;

public interface IPush {
    void startPush();

    void stopPush();

    void addAlias(String alias);

    void removeAlias(String alias);

    void addTags(String tags);

    void removeTags(String tags);
}
