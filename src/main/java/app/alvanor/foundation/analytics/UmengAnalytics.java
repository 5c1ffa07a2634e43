/*
 * Static wrappers over MobclickAgent and UMConfigure for event, session and page tracking.
 * initUmeng sets up the SDK. The event methods forward an event id, optionally with string
 * parameters, and log it through LogUtils. The resume, pause and page methods forward lifecycle
 * points.
 */
package app.alvanor.foundation.analytics;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import app.alvanor.foundation.util.LogUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

public class UmengAnalytics {

    private static final String LOG_TAG = "UmengAnalytics";


    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
        LogUtils.log(LOG_TAG, "umeng统计记录事件:" + eventId);
    }

    public static void onEventWithParams(Context context, String eventId, Map<String, String> map) {
        MobclickAgent.onEvent(context, eventId, map);
        LogUtils.log(LOG_TAG, "umeng统计记录事件:" + eventId);
    }

    public static void onEventWithKey(Context context, String eventId, String key, String value) {
        // Builds a one-entry map so that a single key/value pair is sent with the event.
        Map<String, String> map=new HashMap<String, String>();
        map.put(key, value);
        MobclickAgent.onEvent(context, eventId, map);
        LogUtils.log(LOG_TAG, "umeng统计记录事件:" + eventId);
    }

    public static void onResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void onPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }

    public static void onPageStart(Fragment fragment) {
        // The page name is the fragment's simple class name, so onPageStart and onPageEnd pair up
        // only for the same class.
        MobclickAgent.onPageStart(fragment.getClass().getSimpleName());
    }

    public static void onPageEnd(Fragment fragment) {
        MobclickAgent.onPageEnd(fragment.getClass().getSimpleName());
    }

    public static void initUmeng(Context context) {
        LogUtils.log(LOG_TAG, "当前设备的友盟集成测试信息：" + UmengDeviceInfo.getTestDeviceInfo(context));
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
        UMConfigure.setLogEnabled(true);
        // Turns off automatic activity page tracking, so page durations come from onPageStart and
        // onPageEnd.
        MobclickAgent.openActivityDurationTrack(false);
    }
}
