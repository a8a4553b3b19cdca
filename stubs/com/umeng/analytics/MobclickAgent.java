// Stand-in for UMeng analytics (com.umeng.analytics.MobclickAgent): events are only logged, nothing
// is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
        Log.d("MobclickAgent", "event " + eventId);
    }
}
