package unnamed;

import cn.fenbedex.lib.utils.ResultCallback;

import org.json.JSONArray;

/**
 * Loads the records that the card of newest stickers opens on its search page.
 */
public class JsonRecordLoader {

    public static void load(int count, ResultCallback<JSONArray> callback) {
        // Same as RecentFetcher.fetch, including null on failure.
        RecentFetcher.fetch(count, callback);
    }
}
