package cn.fenbedex.duitu.chat.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import cn.fenbedex.duitu.WaApplication;
import cn.fenbedex.lib.sqlite.Query;
import cn.fenbedex.lib.sqlite.WaSqliteEntity;
import cn.fenbedex.lib.utils.ResultCallback;

import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ChatHistoryTest {

    public static List history(long time) throws InterruptedException {
        final BlockingQueue<Object> queue = new ArrayBlockingQueue<>(1);
        WaRobotChatModel.queryHistory(time, new ResultCallback<List>() {
            @Override
            public void onResult(List result) {
                queue.add(result == null ? "null" : result);
            }
        });
        Object result = queue.poll(10, TimeUnit.SECONDS);
        return result instanceof List ? (List) result : null;
    }

    /** A new start of the app on the same data dir, as a new process would make it. */
    public static void restartApp() {
        Context base = RuntimeEnvironment.getApplication().getBaseContext();
        WaApplication app = new WaApplication();
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                ClassParameter.from(Context.class, base));
        app.onCreate();
    }

    @Test
    public void insertedRowsComeBackAfterARestartPageByPage() throws Exception {
        long start = 1000000L;
        for (int i = 0; i < 25; i++) {
            WaRobotChatModel model = new WaRobotChatModel();
            model.mType = i % 2;
            model.mText = "row" + i;
            model.mTime = start + i;
            model.mIsLeft = i == 3;
            assertTrue(WaRobotChatModel.insert(model));
        }
        restartApp();

        List page = history(System.currentTimeMillis());
        assertEquals(WaRobotChatModel.PAGE_SIZE, page.size());
        WaRobotChatModel oldest = (WaRobotChatModel) page.get(0);
        assertEquals("row5", oldest.mText);
        assertEquals("row24", ((WaRobotChatModel) page.get(19)).mText);

        List older = history(oldest.mTime);
        assertEquals(6, older.size());
        assertEquals("row0", ((WaRobotChatModel) older.get(0)).mText);
        assertTrue(((WaRobotChatModel) older.get(5)).isSameDbId(oldest));
        assertTrue(((WaRobotChatModel) older.get(3)).mIsLeft);
        assertEquals(1, ((WaRobotChatModel) older.get(1)).mType);

        final BlockingQueue<List> queue = new ArrayBlockingQueue<>(1);
        new Query.QueryBuilder<>(WaRobotChatModel.class)
                .orderColumn(WaRobotChatModel.getColumn(WaRobotChatModel.class, WaRobotChatModel.INDEX_TIME))
                .descending(true).limit(WaRobotChatModel.PAGE_SIZE)
                .callback(new WaSqliteEntity.QueryCallback() {
                    @Override
                    public void onResult(List result) {
                        queue.add(result);
                    }
                }).build().execute();
        List viaQuery = queue.poll(10, TimeUnit.SECONDS);
        assertEquals(20, viaQuery.size());
        assertTrue(((WaRobotChatModel) viaQuery.get(19)).isSameDbId(oldest));
    }

    @Test
    public void emptyHistoryIsAnEmptyList() throws Exception {
        assertEquals(0, history(System.currentTimeMillis()).size());
    }
}
