/*
 * Fetches up to count of the newest sticker records from the server and hands the callback their
 * records array.
 */
package unnamed;

import cn.fenbedex.lib.utils.HttpUtils;
import cn.fenbedex.lib.utils.ResultCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The newest sticker records on the app's server, newest first; null on failure.
 */
public class RecentFetcher {

    public static void fetch(int count, final ResultCallback<JSONArray> callback) {
        HttpUtils.get(RobotImageSearcher.SERVER + "recent?limit=" + count, new HttpUtils.Callback() {
            @Override
            public void onResult(Exception e, String body) {
                JSONObject result = RobotImageSearcher.resultOf(e, body);
                // A failed request and a reply without records both give the callback null.
                callback.onResult(result == null ? null : result.optJSONArray("records"));
            }
        });
    }
}
