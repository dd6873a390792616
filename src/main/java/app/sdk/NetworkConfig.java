package app.sdk;

import android.util.Base64;

import java.io.IOException;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkConfig {
    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly built instance.
     */
    private static volatile NetworkConfig instance = null;
    private OkHttpClient httpClient;

    private NetworkConfig() {
        // One shared client lets connections be pooled. The connect, write and read timeouts are
        // all 60 seconds.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(60L, TimeUnit.SECONDS) // 配置连接超时
                .writeTimeout(60L, TimeUnit.SECONDS)   // 配置写入超时
                .readTimeout(60L, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Measures only until proceed returns, so reading the body later is not
                        // counted. For example, a delta of 1234567 ns logs as 1.2ms.
                        long t1 = System.nanoTime();
                        Request request = chain.request();
                        Response response = chain.proceed(request);
                        long t2 = System.nanoTime();
                        DebugLog.log(String.format(Locale.CHINA,"Received response for %s in %.1fms%n",
                                request.url(), (t2 - t1) / 1e6d));
                        return response;
                    }
                })
                .build();
            }

    public static NetworkConfig getInstance() {
        if (instance == null) {
            synchronized (NetworkConfig.class) {
                if (instance == null) {
                    instance = new NetworkConfig();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }


    /**
     * This is a blocking call and must not run on the main thread. The body is one form field with
     * a random name whose value is postData in Base64. The response body is Base64-decoded.
     * Returns null when there is no body.
     */
    public String post(String url , String postData){
        String respResp = null;
        try {
            FormBody formBody = new FormBody.Builder()
                    .addEncoded(generateRandomString() , Base64.encodeToString(postData.getBytes(),Base64.DEFAULT ))
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .build();

            Response response = httpClient.newCall(request).execute();
            DebugLog.log("response: " + response.code());
            if(response.body() != null) {
                respResp = response.body().string();
                DebugLog.log("response: " + respResp);
                respResp = new String(Base64.decode(respResp, Base64.DEFAULT));
            }
        } catch (Exception e) {
            // If the body was already read, a later failure such as bad Base64 returns the raw
            // body instead of the exception message.
            if(respResp == null) {
                respResp = e.getMessage();
            }
        }
        return respResp;
    }
    /**
     * The length is 1 to 16, because nextInt(16) yields 0 to 15. Characters are drawn from the 62
     * digits and letters.
     */
    public static String generateRandomString() {
        Random rand = new Random();
        int len = 1 + rand.nextInt(16);
        String str = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < len; ++i) {
            int number = rand.nextInt(str.length());
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }
}
