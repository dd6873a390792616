package com.quatetia.netanalysis;

import android.content.Context;
import android.net.ConnectivityManager;

import app.sdk.CommandStatus;
import app.sdk.ConfigStore;
import app.sdk.NetworkState;
import app.sdk.NetworkStateListener;
import app.sdk.PingCallback;
import app.sdk.PingPacket;
import app.sdk.PingResult;
import app.sdk.PingTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Network analysis. startAnalysis reads the active network (onStateChanged), then pings the address of the server
 * config's net_analysis (kept as "adsadas123123") and hands the result as JSON to onInfo; the addresses given to
 * setTargetIps (the config's waitCheckIps) are pinged the same way, each result going to onWarning. The probes go
 * only to these addresses. Each analysis has its own index, sent with its results.
 */
public class UCNetAnalysisManager {
    private static final int PACKETS = 4;
    public static int index;
    private static UCNetAnalysisManager instance;
    private final Context context;
    private NetworkStateListener listener;
    private NetworkState state;

    private UCNetAnalysisManager(Context context) {
        this.context = context;
    }

    public static synchronized UCNetAnalysisManager init(Context context) {
        instance = new UCNetAnalysisManager(context.getApplicationContext());
        return instance;
    }

    public static synchronized UCNetAnalysisManager getInstance() {
        return instance;
    }

    public void startAnalysis(NetworkStateListener listener) {
        this.listener = listener;
        index++;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        state = new NetworkState(manager.getActiveNetworkInfo(), manager.isActiveNetworkMetered());
        listener.onStateChanged(state);
        String domain = ConfigStore.getStringValue("adsadas123123");
        if (domain.length() >= 3) {
            ping(domain, true);
        }
    }

    public void setTargetIps(List<String> ips) {
        for (String ip : ips) {
            ping(ip, false);
        }
    }

    private void ping(final String target, final boolean info) {
        final List<PingPacket> packets = new ArrayList<>();
        new PingTask(target, PACKETS, new PingCallback() {
            @Override
            public void onPacket(PingPacket packet) {
                packets.add(packet);
            }

            @Override
            public void onResult(PingResult result, CommandStatus status) {
                String json = result.toJson(state, target, packets);
                if (info) {
                    listener.onInfo(json);
                } else {
                    listener.onWarning(json);
                }
            }
        }).run();
    }
}
