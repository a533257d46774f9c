/*
 * Searches the server's remote source by keyword and hands back the matching image rows.
 */
package unnamed;

import cn.fenbedex.duitu.chat.ui.WaRobotChatModel;
import cn.fenbedex.lib.utils.ResultCallback;

import java.util.ArrayList;

/**
 * The second source of stickers, searched by keyword; an empty list on failure.
 */
public class RemoteSearchClient {

    public void search(String keyword, final ResultCallback<ArrayList<WaRobotChatModel>> callback) {
        // The keyword is URL-encoded, with null sent as empty; searchList turns any failure into
        // an empty list, so failure and no matches look the same.
        RobotImageSearcher.searchList("search/remote?keyword=" + RobotImageSearcher.encode(keyword),
                new RobotImageSearcher.SearchCallback() {
                    @Override
                    public void onSearchResult(ArrayList<WaRobotChatModel> models) {
                        callback.onResult(models);
                    }
                });
    }
}
