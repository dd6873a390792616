/*
 * Runs network diagnostics once the SDK reports its config ready and uploads the results. Loading
 * the class registers a state listener whose onConfigReady starts startNetAnalysis on a new
 * thread. That call starts the analysis manager with a listener that logs state changes, uploads
 * each trace report and then re-runs the traceroute, and sends a ping request for each warned IP.
 * The traceroute reads a bracketed list of quoted IPs from config, probes each entry through
 * NetTraceTask, and uploads per-hop IP and time with the target's resolved address; the same list
 * also becomes the manager's target IPs.
 */
package com.quatetia.netanalysis;

import android.text.TextUtils;

import com.quatetia.sdk.network.HttpRequest;

import app.sdk.ActivityTracker;
import app.sdk.ApiRequestFactory;
import app.sdk.ConfigStore;
import app.sdk.DebugLog;
import app.sdk.DnsResolver;
import app.sdk.HttpCallback;
import app.sdk.ModuleRegistry;
import app.sdk.NetProbeResult;
import app.sdk.NetTraceTask;
import app.sdk.NetworkState;
import app.sdk.NetworkStateListener;
import app.sdk.SdkStateListener;
import app.sdk.ThreadUtil;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetAnalysisHandler {
    static {
        ModuleRegistry.getInstance().addStateListener(new SdkStateListener() {
            @Override
            public void onLoggedIn() {
            }

            @Override
            public void onConfigReady() {
                // Each config-ready event starts a fresh analysis on its own thread.
                ThreadUtil.runOnNewThread(new Runnable() {
                    @Override
                    public void run() {
                        startNetAnalysis();
                    }
                });
            }
        });
    }

    public static void startNetAnalysis() {
        UCNetAnalysisManager.init(ActivityTracker.getContext()).startAnalysis(new NetworkStateListener() {
            @Override
            public void onStateChanged(NetworkState networkState) {
                DebugLog.log("onNetworkStatusChanged--->" + networkState.toString());
            }

            @Override
            public void onInfo(String traceJson) {
                // Each trace report is uploaded unchanged; the response is only logged, and errors
                // lead to no action.
                HttpRequest httpRequest = ApiRequestFactory.trackEvent(traceJson);
                httpRequest.setListener(new HttpCallback() {
                    @Override
                    public void onResponse(HttpRequest request, JSONObject rsp) {
                        DebugLog.log("Upload analysis result: " + rsp);
                    }

                    @Override
                    public void onStart(HttpRequest request) {

                    }

                    @Override
                    public void onError(HttpRequest request, Exception e) {

                    }
                });
                httpRequest.start();

                // Every trace report also re-runs the traceroute over the configured IP list.
                startNetAnalysisAgain();
            }

            @Override
            public void onWarning(String ip) {
                // A warning's IP is sent in a ping request, and only the response is logged.
                HttpRequest httpRequest = ApiRequestFactory.pingNetwork(ip);
                httpRequest.setListener(new HttpCallback() {
                    @Override
                    public void onResponse(HttpRequest request, JSONObject rsp) {
                        DebugLog.log("Upload net-ping result: " + rsp);
                    }

                    @Override
                    public void onStart(HttpRequest request) {

                    }

                    @Override
                    public void onError(HttpRequest request, Exception e) {

                    }
                });
                httpRequest.start();
            }
        });


        // If the config value under this key is empty or shorter than three characters, the
        // traceroute starts right away instead of waiting for the first trace report.
        if (TextUtils.isEmpty(ConfigStore.getStringValue("adsadas123123")) || ConfigStore.getStringValue("adsadas123123").length() < 3) {
            startNetAnalysisAgain();
        }
    }

    private static void startNetAnalysisAgain() {

        //判空
        if (null == ConfigStore.getStringOrDefault("sadhakjdhaskjdh1232143", null)) {
            return;
        }
        String ips = ConfigStore.getStringValue("sadhakjdhaskjdh1232143");

        try {
            //判空
            if (TextUtils.isEmpty(ips) || ips.length() <= 2) {
                return;
            }

            DebugLog.log("ips " + ips);

            // Strips the surrounding brackets and the quotes around each entry
            String[] ips1 = ips.substring(1, ips.length() - 1).split(",");

            List<String> ips2 = new ArrayList<>(ips1.length);
            for (String ip : ips1) {
                // Each entry loses its first and last character: ["a","b"] becomes "a","b" after
                // the outer strip, and then a and b.
                DebugLog.log(ip.substring(1, ip.length() - 1));
                ips2.add(ip.substring(1, ip.length() - 1));
            }

            // The callback receives the probed target and its hops. It builds target, targetIp,
            // index and a result array of ip/time objects, then starts a traceroute upload with no
            // listener set.
            NetTraceTask.getInstance().setIps(ips2).setCallback(new NetTraceTask.TraceCallback() {
                @Override
                public void onResultsReady(String s, List<NetProbeResult> list) {
                    try {
                        JSONObject data = new JSONObject();
                        data.put("target", s);

                        //拼接每一跳的链路检测数据
                        JSONArray jsonArray = new JSONArray();

                        for (NetProbeResult r : list) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ip", r.getIp());
                            jsonObject.put("time", r.getTime());

                            jsonArray.put(jsonObject);
                        }

                        try {
                            // If resolution throws UnknownHostException, the target string itself
                            // is reported as targetIp.
                            data.put("targetIp", DnsResolver.resolve(s).getHostAddress());
                        } catch (UnknownHostException e) {
                            data.put("targetIp", s);
                        }

                        data.put("index", UCNetAnalysisManager.index);
                        data.put("result", jsonArray);

                        DebugLog.log("data: " + data.toString());

                        ApiRequestFactory.tracerouteNetwork(data.toString()).start();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

            // The same parsed list is also handed to the analysis manager as its target IPs.
            UCNetAnalysisManager.getInstance().setTargetIps(ips2);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
