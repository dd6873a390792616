package com.galtenor.assetsonly.g;

/**
 * What an IntentLauncher reports back; BaseUtil launches without waiting for anything.
 */
public interface LaunchCallback {
}
