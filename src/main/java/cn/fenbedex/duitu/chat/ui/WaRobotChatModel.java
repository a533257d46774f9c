package cn.fenbedex.duitu.chat.ui;

import cn.fenbedex.lib.sqlite.ColumnIndex;
import cn.fenbedex.lib.sqlite.Transient;
import cn.fenbedex.lib.sqlite.WaSqliteEntity;
import cn.fenbedex.lib.sqlite.WaSqliteEntityNew;
import cn.fenbedex.lib.utils.ResultCallback;

import java.util.Collections;
import java.util.List;

import unnamed.UploadImageModel;
import unnamed.UploadProgressProxy;

/**
 * One chat row, stored in the chat history. mType: 0 request, 1 text, 2 image, 3 combination,
 * 4 combination image, 5 more action, 6 notification card.
 */
public class WaRobotChatModel extends WaSqliteEntityNew {

    /**
     * Shared by the mTime column and queryHistory's order column, so both name the same column.
     */
    public static final int INDEX_TIME = 3;
    /** Rows in one page of history. */
    public static final int PAGE_SIZE = 20;

    @ColumnIndex(index = 0) public int mType;
    @ColumnIndex(index = 1) public String mData;
    @ColumnIndex(index = 2) public String mText;
    @ColumnIndex(index = INDEX_TIME) public long mTime;
    @ColumnIndex(index = 4) public boolean mHasAvatar;
    @ColumnIndex(index = 5) public boolean mIsLeft;
    @ColumnIndex(index = 6) public boolean mIsBattle;
    @ColumnIndex(index = 7) public String mRequestImage;

    /**
     * Not stored: these exist only while the row is on screen.
     */
    @Transient public UploadProgressProxy mProgressProxy;
    @Transient public UploadImageModel mUploadImageModel;

    public String getData() {
        return mData;
    }

    public boolean isSameDbId(WaRobotChatModel other) {
        // A row not yet inserted has id -1 and matches nothing, not even another unsaved row.
        return other != null && getDbId() >= 0 && getDbId() == other.getDbId();
    }

    public static boolean insert(WaRobotChatModel model) {
        // 0 means unset. The row gets the current time so it sorts into the history by mTime.
        if (model.mTime == 0) {
            model.mTime = System.currentTimeMillis();
        }
        return model.insert();
    }

    /**
     * One page of the rows older than time, handed back oldest first; an empty list when there
     * are none, null on failure. A row stored at time itself is included, so rows that share the
     * oldest shown row's time are not skipped; prependHistory drops what it already shows.
     */
    public static void queryHistory(long time, final ResultCallback<List> callback) {
        // Newest first by mTime, then _id, at most 20 rows. Reversed, that is the 20 rows just
        // before time, oldest first. The callback runs on the database thread.
        WaSqliteEntity.queryAsync(WaRobotChatModel.class, "mTime <= ?", new String[]{String.valueOf(time)},
                getColumn(WaRobotChatModel.class, INDEX_TIME), true, PAGE_SIZE,
                new QueryCallback() {
                    @Override
                    public void onResult(List result) {
                        // null from a failed query is passed on as is.
                        if (result != null) {
                            Collections.reverse(result);
                        }
                        callback.onResult(result);
                    }
                });
    }
}
