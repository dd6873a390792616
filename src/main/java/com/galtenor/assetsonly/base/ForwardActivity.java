/*
 * Acts as a trampoline. On resume it reads the "method" extra and relays the "param" Intent as an
 * activity start for 1, a service start for 2 or a package broadcast for 3, then finishes.
 */
package com.galtenor.assetsonly.base;

import android.app.Activity;
import android.content.Intent;

import com.galtenor.assetsonly.util.Logger;

public class ForwardActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Intent intent = getIntent();
            int method = intent.getIntExtra("method", 0);
            if (method == 1) {
                Intent param = intent.getParcelableExtra("param");
                startActivity(param);
            } else if (method == 2) {
                Intent param = intent.getParcelableExtra("param");
                BaseUtil.startService(param, this);
            } else if (method == 3) {
                Intent param = intent.getParcelableExtra("param");
                ReceiverCompat.sendPackageBroadcast(this, param);
            }
            Logger.debug("ForwardActivity", "method=" + method);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // finish sits outside the try, so the activity closes even when forwarding throws.
        finish();
    }
}
