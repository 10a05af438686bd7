/*
 * Flattens a TrackingBean into six named parameters and sends them through
 * NutsGameUtils.HttpgetWtthdata, which sorts, encodes and fetches them off the main thread. report
 * returns at once, and the caller never learns whether the send worked.
 */
package com.weltario.play.support;

import com.weltario.play.bean.TrackingBean;
import com.weltario.play.callback.ResultCallback;
import com.weltario.play.utils.NutsGameUtils;

import java.util.Map;
import java.util.TreeMap;

/**
 * 类说明：打点上报. Sends one tracking event's fields to the game API server; the reply is only
 * logged.
 */
public class TrackingReporter {
    public static void report(TrackingBean bean) {
        String url = "https://api.gameservice.example/SDKV2/tracking.do";
        // A null field is left out of the query by HttpgetWtthdata, so the server only sees the
        // fields the bean has set.
        Map<String, Object> tree_map = new TreeMap<String, Object>();
        tree_map.put("actionId", bean.getActionId());
        tree_map.put("action", bean.getAction());
        tree_map.put("time", bean.getTime());
        tree_map.put("machineId", bean.getMachineId());
        tree_map.put("userid", bean.getUserid());
        tree_map.put("trackData", bean.getTrackData());
        NutsGameUtils.HttpgetWtthdata(url, tree_map, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                NutsLogger.d("Tracking:" + result);
            }

            @Override
            public void onError(Exception e) {
                NutsLogger.w("Tracking:" + e);
            }
        });
    }
}
