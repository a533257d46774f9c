/*
 * Talks to the app's server over HttpUtils and turns its JSON replies into chat rows. Every reply
 * passes resultOf, which accepts only err_no 0 and err_code 0; parseImages and imageRows then
 * build image rows from the records. Image requests first go through upload, which reports
 * progress to RobotCallbackManager on the main thread and passes the uploaded address to the next
 * step. Rows for the chat go to a ChatModelCallback: sendText takes its own, while searchImage,
 * teachImage and upload failures use the one given to setCallback.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import cn.fenbedex.duitu.chat.ui.RobotCallbackManager;
import cn.fenbedex.duitu.chat.ui.WaRobotChatModel;
import cn.fenbedex.lib.utils.HttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chat's client of the app's server: the robot's replies, sticker search, uploads with their
 * progress, and teaching.
 */
public class RobotImageSearcher {

    /**
     * Base of every request path here and in RecentFetcher.
     */
    static final String SERVER = "https://api.service.example/doutu/";

    public interface SearchCallback {
        void onSearchResult(ArrayList<WaRobotChatModel> models);
    }

    /**
     * Progress is posted through this, so RobotCallbackManager sees each event on the main thread,
     * in order.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * searchImage and teachImage append to it directly, so setCallback must come before them.
     */
    private ChatModelCallback callback;

    public void setCallback(ChatModelCallback callback) {
        this.callback = callback;
    }

    public static WaRobotChatModel createTextRequest(String text) {
        // A type 0 row carrying the text as both its data and its text.
        return row(0, text, text);
    }

    public static WaRobotChatModel createImageRequest(String path, String text) {
        // A type 2 row whose data is the image path that upload sends.
        return row(2, path, text);
    }

    /**
     * Asks the robot for up to count stickers for text, and answers with a row of the first (its
     * more tile opens the search page) and a teach row, or says it has none.
     */
    public void sendText(final String text, int count, final ChatModelCallback callback) {
        HttpUtils.get(SERVER + "robot/reply?text=" + encode(text) + "&limit=" + count, new HttpUtils.Callback() {
            @Override
            public void onResult(Exception e, String body) {
                ArrayList<WaRobotChatModel> images = parseImages(e, body);
                // null means the request failed, unlike an empty list, which means no matches.
                if (images == null) {
                    callback.appendModel(textRow("网络不好，等下再来怼~"));
                } else if (images.isEmpty()) {
                    callback.appendModel(textRow("这个我还不会怼，教教我吧~"));
                    // The teach row carries no image and is flagged battle.
                    callback.appendModel(combinationRow("", text, true));
                } else {
                    callback.appendModel(combinationRow(images.get(0).mData, text, false));
                    // The second row uses the second image, or the first again when only one came
                    // back: for one image, min(1, 0) is 0.
                    callback.appendModel(combinationRow(images.get(Math.min(1, images.size() - 1)).mData, text, true));
                }
            }
        });
    }

    /**
     * Uploads the picked image of model, then answers with the stickers that look like it.
     */
    public void searchImage(final WaRobotChatModel model) {
        upload(model, new UploadCallback() {
            @Override
            public void onUploaded(final String url) {
                // The uploaded address starts the search at once, asking for up to 9 stickers.
                searchByImage(url, 9, new SearchCallback() {
                    @Override
                    public void onSearchResult(ArrayList<WaRobotChatModel> models) {
                        if (models.isEmpty()) {
                            callback.appendModel(textRow("没找到像这张的图~"));
                            return;
                        }
                        WaRobotChatModel row = combinationRow(models.get(0).mData, "", false);
                        // The row keeps the uploaded address next to the first match.
                        row.mRequestImage = url;
                        callback.appendModel(row);
                    }
                });
            }
        });
    }

    /**
     * Uploads the image picked from a teach row and teaches it for that row's text.
     */
    public void teachImage(final WaRobotChatModel model) {
        upload(model, new UploadCallback() {
            @Override
            public void onUploaded(String url) {
                JSONObject body = new JSONObject();
                try {
                    body.put("url", url);
                    body.put("text", model.mText);
                    // A JSONException here only leaves that field out; the request is still sent.
                    body.put("uid", UserManager.getInstance().getUserId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                HttpUtils.post(SERVER + "teach", body.toString(), new HttpUtils.Callback() {
                    @Override
                    public void onResult(Exception e, String body) {
                        // Only failure is reported; a successful teach adds no row.
                        if (resultOf(e, body) == null) {
                            callback.appendModel(textRow("没学会，再教我一次吧~"));
                        }
                    }
                });
            }
        });
    }

    /**
     * The stickers like the image at path, a server address or a local file that is uploaded
     * first; an empty list on failure.
     */
    public void searchByImage(String path, final int limit, final SearchCallback callback) {
        // Anything not starting with http is taken as a local file, uploaded, and searched again
        // with the uploaded address; if that upload fails, callback is never called.
        if (!path.startsWith("http")) {
            WaRobotChatModel model = createImageRequest(path, "");
            upload(model, new UploadCallback() {
                @Override
                public void onUploaded(String url) {
                    searchByImage(url, limit, callback);
                }
            });
            return;
        }
        searchList("search/image?url=" + encode(path) + "&limit=" + limit, callback);
    }

    /**
     * The stickers for keyword; with battle set, only those taught for it.
     */
    public void searchByKeyword(boolean battle, String keyword, int limit, SearchCallback callback) {
        // battle is sent to the server as 1 or 0.
        searchList("search/keyword?keyword=" + encode(keyword) + "&limit=" + limit + "&battle=" + (battle ? 1 : 0),
                callback);
    }

    public static void search(WaRobotChatModel model, SearchCallback callback) {
        // Same as parseModels; nothing is fetched from the server.
        parseModels(model, callback);
    }

    /**
     * The image rows of the records held as a JSON array in model.mData.
     */
    public static void parseModels(WaRobotChatModel model, SearchCallback callback) {
        ArrayList<WaRobotChatModel> models = new ArrayList<>();
        try {
            // mData that isn't a JSON array leaves the list empty; the callback runs synchronously
            // either way.
            models = imageRows(new JSONArray(model.mData));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.onSearchResult(models);
    }

    static void searchList(String path, final SearchCallback callback) {
        HttpUtils.get(SERVER + path, new HttpUtils.Callback() {
            @Override
            public void onResult(Exception e, String body) {
                ArrayList<WaRobotChatModel> images = parseImages(e, body);
                // Failure becomes an empty list, so callers can't tell it from no matches.
                callback.onSearchResult(images == null ? new ArrayList<WaRobotChatModel>() : images);
            }
        });
    }

    interface UploadCallback {
        void onUploaded(String url);
    }

    /**
     * Uploads model's image, reporting each step to the row through RobotCallbackManager; a
     * failure is reported as progress -1.
     */
    private void upload(final WaRobotChatModel model, final UploadCallback uploaded) {
        HttpUtils.upload(SERVER + "upload", model.mData, new HttpUtils.UploadListener() {
            @Override
            public void onProgress(double progress) {
                // Each progress step from HttpUtils is forwarded to the row.
                dispatch(model, progress);
            }
        }, new HttpUtils.Callback() {
            @Override
            public void onResult(Exception e, String body) {
                JSONObject result = resultOf(e, body);
                // A reply without a url counts as a failure, the same as a rejected one.
                String url = result == null ? null : result.optString("url", null);
                if (url == null) {
                    // Progress -1 tells the row its upload failed, and the next step is skipped.
                    dispatch(model, -1);
                    if (callback != null) {
                        callback.appendModel(textRow("图片上传失败了~"));
                    }
                    return;
                }
                // Progress 1 marks completion before the next step starts.
                dispatch(model, 1);
                uploaded.onUploaded(url);
            }
        });
    }

    private static void dispatch(final WaRobotChatModel model, final double progress) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                RobotCallbackManager.getInstance().dispatchModelEvent(model, progress);
            }
        });
    }

    /** The "result" of a reply whose err_no and err_code are 0, else null. */
    static JSONObject resultOf(Exception e, String body) {
        if (e != null || body == null || body.isEmpty()) {
            return null;
        }
        try {
            JSONObject reply = new JSONObject(body);
            JSONObject result = reply.optJSONObject("result");
            // err_no must be present and 0 (missing gives -1), while a missing err_code inside
            // result counts as 0: {"err_no":0,"result":{}} passes, {"result":{}} does not.
            if (reply.optInt("err_no", -1) != 0 || result == null || result.optInt("err_code") != 0) {
                return null;
            }
            return result;
        } catch (JSONException ex) {
            // Malformed JSON is treated like a failed request.
            return null;
        }
    }

    /** The image rows of a reply's "images", or null when the request failed. */
    static ArrayList<WaRobotChatModel> parseImages(Exception e, String body) {
        JSONObject result = resultOf(e, body);
        if (result == null) {
            return null;
        }
        JSONArray images = result.optJSONArray("images");
        // A successful reply without images means no matches, so an empty list.
        return images == null ? new ArrayList<WaRobotChatModel>() : imageRows(images);
    }

    static ArrayList<WaRobotChatModel> imageRows(JSONArray records) {
        ArrayList<WaRobotChatModel> models = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject record = records.optJSONObject(i);
            // Entries that aren't objects or have no url are skipped, so the list can be shorter
            // than the records.
            if (record == null || record.optString("url").isEmpty()) {
                continue;
            }
            WaRobotChatModel model = new WaRobotChatModel();
            // Each record becomes a type 2 row on the left side, with its url as data.
            model.mType = 2;
            model.mIsLeft = true;
            model.mData = record.optString("url");
            model.mText = record.optString("text");
            models.add(model);
        }
        return models;
    }

    private static WaRobotChatModel textRow(String text) {
        // Robot text rows keep the text in data, leave text null, and show on the left with an
        // avatar.
        WaRobotChatModel model = row(1, text, null);
        model.mHasAvatar = true;
        model.mIsLeft = true;
        return model;
    }

    private static WaRobotChatModel combinationRow(String image, String text, boolean battle) {
        WaRobotChatModel model = row(3, image, text);
        model.mIsBattle = battle;
        return model;
    }

    private static WaRobotChatModel row(int type, String data, String text) {
        WaRobotChatModel model = new WaRobotChatModel();
        model.mType = type;
        model.mData = data;
        model.mText = text;
        // Each row is stamped with the current time when it is created.
        model.mTime = System.currentTimeMillis();
        return model;
    }

    static String encode(String text) {
        try {
            // null is encoded as empty; every Java platform must support UTF-8, so the catch is
            // not reached in practice.
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
