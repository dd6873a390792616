package app.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.RemoteException;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.net.URLEncoder;

public class ExtraInitializer {

    public static void fetchInstallReferrer(final Context context) {
        try {
            long app_install_time = ConfigStore.get("appInstallTime", -1L);
            if(app_install_time != -1){
                // referrer already stored, only schedule the follow-up
                scheduleUpload(new Handler(), 2000);
                return;
            }
            final InstallReferrerClient client = InstallReferrerClient.newBuilder(context).build();
            client.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int i) {
                    if(i == InstallReferrerClient.InstallReferrerResponse.OK){
                        reportReferrer(client);
                    }else{
                        scheduleUpload(new Handler(), 2000);
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void reportReferrer(InstallReferrerClient client){
        long  referrerClickTime, appInstallTime;
        boolean instantExperienceLaunched;
        try {
            ReferrerDetails response = client.getInstallReferrer();
            String referrer = response.getInstallReferrer();

            referrerClickTime = response.getReferrerClickTimestampSeconds();
            appInstallTime = response.getInstallBeginTimestampSeconds();
            instantExperienceLaunched = response.getGooglePlayInstantParam();
            long referrerClickTimestampServerSeconds = response.getReferrerClickTimestampServerSeconds();
            long installBeginTimestampServerSeconds = response.getInstallBeginTimestampServerSeconds();
            String installVersion = response.getInstallVersion();

            String campaignInfo;
            ConfigStore.put("qwradslfkjalser", referrer);
            ConfigStore.put("appInstallTime", String.valueOf(appInstallTime));

            try{
                campaignInfo = String.format("appInstallTime=%s&referrerClickTime=%d&instantExperienceLaunched=%s&installVersion=%s" +
                                "&installBeginTimestampServerSeconds=%d&referrerClickTimestampServerSeconds=%d",
                        appInstallTime, referrerClickTime, Boolean.toString(instantExperienceLaunched),
                        installVersion, installBeginTimestampServerSeconds, referrerClickTimestampServerSeconds);
                campaignInfo = URLEncoder.encode(campaignInfo, "UTF-8");
            }catch (Exception e){
                campaignInfo = e.getLocalizedMessage();
            }
            ConfigStore.put("campaignOther", campaignInfo);
            scheduleUpload(new Handler(), 2000);
        } catch (RemoteException e) {
            e.printStackTrace();
            scheduleUpload(new Handler(), 2000);
        }finally {
            client.endConnection();
        }
    }

    public static void scheduleUpload(Handler h, final int delay) {
        if (h == null) SdkDataManager.getInstance().startTrackingInit();
        else h.postDelayed(new Runnable() {
            @Override
            public void run() {
                SdkDataManager.getInstance().startTrackingInit();
            }
        }, delay);
    }
}
