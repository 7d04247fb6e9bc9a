package com.weltario.play.support;

import com.weltario.play.bean.TrackingBean;
import com.weltario.play.callback.JsonCallback;

/**
 * Sends the SDK's tracking records (install, launch, login, pay...) to the Nuts server as the
 * request "NutsTracking". Needs no NutsGameSDK instance; the answer is only logged.
 */
public class NutsTracking {

    public static void tracking(final TrackingBean bean) {
        NutsAPI.post("NutsTracking", new JsonCallback() {
            @Override
            public void onSuccess(String result) {
                NutsLogger.d("NutsTracking", bean.getAction() + " -> " + result);
            }

            @Override
            public void onFailure(Exception ex) {
                NutsLogger.w("NutsTracking " + bean.getAction() + " failed: " + ex);
            }
        }, "action", bean.getAction(), "action_id", bean.getActionId(), "machine_id", bean.getMachineId(),
                "time", bean.getTime(), "userid", bean.getUserid(), "track_data", bean.getTrackData());
    }
}
