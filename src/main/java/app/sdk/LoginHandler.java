package app.sdk;

import android.app.Activity;

/**
 * <br>类描述:登录方式的接口
 */
public interface LoginHandler {

    /**
     * Reports the outcome through callBack, while login gives the caller no callback.
     */
    void loginWithCallback(Activity activity, final DataCallback callBack);

    void login(Activity activity);


}
