/*
 * Robolectric tests of the robot chat against the stub server. They cover a text send that adds a
 * request row and two robot rows, an image upload whose progress rises until the robot answers,
 * and a taught image appearing in the next reply. They also cover the newest card and its search
 * page, the more tile's search with stale replies dropped, and the error rows. setUp waits for the
 * four default rows, so indexes 0 to 3 are stable. Upload progress is observed by registering, on
 * RobotCallbackManager, a listener that records each event and forwards it to the row's own proxy,
 * which still updates the row's upload state. send, tapMoreTile, pick and searchResults are also
 * used by the other tests.
 */
package cn.fenbedex.duitu;

import static cn.fenbedex.duitu.TestApp.find;
import static cn.fenbedex.duitu.TestApp.launch;
import static cn.fenbedex.duitu.TestApp.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.duitu.chat.ui.ChatInputBar;
import cn.fenbedex.duitu.chat.ui.RobotCallbackManager;
import cn.fenbedex.duitu.chat.ui.RobotSearchView;
import cn.fenbedex.duitu.chat.ui.WaImageSelectActivity;
import cn.fenbedex.duitu.chat.ui.WaRobotChatModel;
import cn.fenbedex.duitu.chat.ui.WaRobotMoreActionChatItem;
import cn.fenbedex.duitu.chat.ui.WaRobotNotificationItem;
import cn.fenbedex.lib.ui.recycleview.WaRecycleAdapter;
import cn.fenbedex.lib.ui.recycleview.WaRecycleView;
import cn.fenbedex.lib.ui.viewpager.WaBaseViewPagerItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ModelEventListener;
import unnamed.ProgressListener;
import unnamed.UploadImageModel;
import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class RobotTest {

    private MainActivity activity;
    private WaRecycleAdapter<WaRobotChatModel> rows;

    @Before
    public void setUp() {
        activity = launch();
        rows = ChatScreenTest.rows(activity);
        // The fourth row arrives asynchronously; waiting for it keeps indexes from shifting during
        // a test.
        runUntil(() -> rows.size() == 4, 10);
    }

    private View root() {
        return activity.getWindow().getDecorView();
    }

    /**
     * Returns the row count before sending, so the request lands at that index and the robot's
     * rows after it.
     */
    private int send(String text) {
        int before = rows.size();
        EditText input = find(root(), EditText.class);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        return before;
    }

    /** Scrolls the chat to the row of model and taps its more (or teach) tile. */
    public static void tapMoreTile(View root, WaRecycleAdapter<WaRobotChatModel> rows, WaRobotChatModel model) {
        WaRecycleView list = find(root, WaRecycleView.class);
        // The list scrolls to one past the row's index and runs 300 ms so the row's tile is laid
        // out before it is searched for.
        list.scrollToPosition(rows.indexOf(model) + 1);
        TestApp.run(300);
        for (View tile : TestApp.all(list, WaRobotMoreActionChatItem.class)) {
            // The tile is matched by identity with model, not by equal text, so two rows with the
            // same text are told apart.
            if (((WaBaseViewPagerItem) tile).mModel == model) {
                ((ViewGroup) tile).getChildAt(0).performClick();
                return;
            }
        }
        throw new AssertionError("no tile for " + model.mText);
    }

    static File image(String name) throws Exception {
        // Copies a stub image into the app's files directory, replacing any earlier copy, so the
        // picker answer points at a real local file.
        File file = new File(activityFiles(), name);
        Files.copy(new File("stubs/server/data/" + name).toPath(), file.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    private static File activityFiles() {
        return org.robolectric.RuntimeEnvironment.getApplication().getFilesDir();
    }

    /** Answers the picker that the chat opened with the image at path. */
    static void pick(Activity activity, String path) {
        // Fails unless the last activity started for a result is the picker; it is then answered
        // with RESULT_OK and the path in the "url" extra.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WaImageSelectActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("url", path));
    }

    @Test
    public void sendingATextAddsTheRequestAndTheRobotsRowsToHistory() throws Exception {
        int before = send("哈哈哈");
        // A known text gives three rows: the request, an image row ending in laugh.gif, and a
        // battle row.
        runUntil(() -> rows.size() == before + 3, 10);
        assertEquals("哈哈哈", rows.get(before).mData);
        assertTrue(rows.get(before + 1).mData.endsWith("/files/laugh.gif"));
        assertFalse(rows.get(before + 1).mIsBattle);
        assertTrue(rows.get(before + 2).mIsBattle);
        List history = cn.fenbedex.duitu.chat.ui.ChatHistoryTest.history(System.currentTimeMillis());
        // The stored history for the current time ends with the same three rows, the request being
        // third from the end.
        assertEquals("哈哈哈", ((WaRobotChatModel) history.get(history.size() - 3)).mData);

        int more = send("我好困啊");
        runUntil(() -> rows.size() == more + 3, 10);
        WaRecycleView list = find(root(), WaRecycleView.class);
        list.scrollToPosition(0);
        TestApp.run(300);
        // Every tile in view carries the teach label on battle rows and the more label on the
        // others.
        for (View tile : TestApp.all(list, WaRobotMoreActionChatItem.class)) {
            WaRobotChatModel model = (WaRobotChatModel) ((WaBaseViewPagerItem) tile).mModel;
            String label = model.mIsBattle ? "调教" : "更多";
            assertEquals(label, ((TextView) TestApp.all(tile, TextView.class).get(0)).getText().toString());
        }
    }

    @Test
    public void aPickedImageUploadsWithRisingProgressThenGetsItsStickers() throws Exception {
        File picked = File.createTempFile("big", ".png", activityFiles());
        byte[] png = Files.readAllBytes(new File("stubs/server/data/angry.png").toPath());
        // The stub PNG is padded with 20000 zero bytes, making the upload long enough to report
        // more than three progress events.
        byte[] big = new byte[png.length + 20000];
        System.arraycopy(png, 0, big, 0, png.length);
        Files.write(picked.toPath(), big);

        // The third child of the input bar opens the picker, so this depends on the bar's child
        // order.
        find(root(), ChatInputBar.class).getChildAt(2).performClick();
        int before = rows.size();
        pick(activity, picked.getAbsolutePath());
        final WaRobotChatModel row = rows.get(before);
        // The picked image shows at once as a type-2 row already in the uploading state.
        assertEquals(2, row.mType);
        assertEquals(UploadImageModel.STATE_UPLOADING, row.mUploadImageModel.state);
        final List<Double> seen = new ArrayList<>();
        // The original proxy is kept and called from the recorder, so the row's upload state is
        // still updated while seen collects every value.
        final ModelEventListener proxy = row.mProgressProxy;
        RobotCallbackManager.getInstance().addModelListener(row, new ModelEventListener() {
            @Override
            public void onEvent(WaRobotChatModel model, double progress) {
                seen.add(progress);
                proxy.onEvent(model, progress);
            }
        });
        runUntil(() -> rows.size() == before + 2, 10);
        assertTrue(seen.size() > 3);
        // Progress never goes down between events, and it ends at exactly 1.0, which the proxy
        // maps to the done state.
        for (int i = 1; i < seen.size(); i++) assertTrue(seen.get(i) >= seen.get(i - 1));
        assertEquals(1.0, row.mUploadImageModel.progress, 0);
        assertEquals(UploadImageModel.STATE_DONE, row.mUploadImageModel.state);
        WaRobotChatModel answer = rows.get(before + 1);
        assertTrue(answer.mData.endsWith("/files/angry.png"));
        // The answer row keeps the uploaded file's server address as its request image.
        assertTrue(answer.mRequestImage.contains("/files/upload"));

        tapMoreTile(root(), rows, answer);
        runUntil(() -> find(root(), RobotSearchView.class) != null && searchResults(root()).size() > 0, 10);
        assertTrue(searchResults(root()).get(0).mData.endsWith("/files/angry.png"));
    }

    static List<WaRobotChatModel> searchResults(View root) {
        RobotSearchView page = find(root, RobotSearchView.class);
        WaRecycleAdapter<WaRobotChatModel> adapter = find(page, WaRecycleView.class).getAdapter();
        List<WaRobotChatModel> result = new ArrayList<>();
        for (int i = 0; i < adapter.size(); i++) result.add(adapter.get(i));
        return result;
    }

    @Test
    public void aTaughtImageIsInTheNextReplyForThatText() throws Exception {
        // A nonzero user id counts as logged in, so the teach tile opens the picker instead of the
        // login page; the id is cleared at the end.
        UserManager.getInstance().setUserId(10001L);
        File taught = image("ok.png");
        tapMoreTile(root(), rows, rows.get(2));
        int before = rows.size();
        pick(activity, taught.getAbsolutePath());
        // Teaching adds a confirmation row, then a row for the taught image that carries the row's
        // text; its upload must finish before the same text is sent again.
        assertEquals("好的，以后我就这么怼~", rows.get(before).mData);
        assertEquals("我好困啊", rows.get(before + 1).mText);
        runUntil(() -> rows.get(before + 1).mUploadImageModel.state == UploadImageModel.STATE_DONE, 10);
        // 500 ms more lets the server finish storing the taught image.
        TestApp.run(500);

        int sent = send("我好困啊");
        runUntil(() -> rows.size() == sent + 3, 10);
        // The reply to the same text now uses the taught image.
        assertTrue(rows.get(sent + 1).mData.contains("/files/taught"));
        UserManager.getInstance().setUserId(0L);
    }

    @Test
    public void theNewestCardShowsFourAndOpensTheirSearchPage() {
        WaRobotChatModel card = rows.get(3);
        assertEquals(6, card.mType);
        WaRobotNotificationItem item = find(root(), WaRobotNotificationItem.class);
        runUntil(() -> TestApp.all(item, ImageView.class).size() >= 4, 10);
        assertEquals(4, TestApp.all(item, ImageView.class).size());
        // The row bound again, as a reused row is, still shows four.
        WaRobotChatModel again = new WaRobotChatModel();
        again.mType = 6;
        again.mData = card.mData;
        item.setModel(again);
        TestApp.run(300);
        assertEquals(4, TestApp.all(item, ImageView.class).size());
        ((ViewGroup) item).getChildAt(1).performClick();
        runUntil(() -> find(root(), RobotSearchView.class) != null && searchResults(root()).size() > 4, 10);
        assertTrue(searchResults(root()).get(0).mData.contains("/files/"));
    }

    @Test
    public void theMoreTileSearchesItsTextThenTheRemoteSource() {
        tapMoreTile(root(), rows, rows.get(1));
        runUntil(() -> find(root(), RobotSearchView.class) != null && searchResults(root()).size() >= 4, 10);
        List<WaRobotChatModel> results = searchResults(root());
        assertTrue(results.get(0).mData.contains("/files/"));
        // Local matches for the text come first and the remote source's results last.
        assertTrue(results.get(results.size() - 1).mData.contains("/files/remote_"));
        assertFalse(results.get(0).mData.contains("/files/remote_"));

        // Typed quickly, the earlier keystroke's replies do not reach the grid.
        EditText field = find(find(root(), RobotSearchView.class), EditText.class);
        // Two queries set back to back; only the reply to the second may fill the grid, and after
        // 1.5 s more a late reply to the first must still not have replaced it.
        field.setText("困");
        field.setText("哈哈");
        runUntil(() -> searchResults(root()).size() == 1
                && searchResults(root()).get(0).mData.endsWith("laugh.gif"), 10);
        TestApp.run(1500);
        assertEquals(1, searchResults(root()).size());
    }

    @Test
    public void errorPaths() throws Exception {
        int before = send("zzzz");
        runUntil(() -> rows.size() == before + 3, 10);
        // Unknown text gets the robot's ask-to-be-taught row followed by a battle row.
        assertEquals("这个我还不会怼，教教我吧~", rows.get(before + 1).mData);
        assertTrue(rows.get(before + 2).mIsBattle);

        File notAnImage = new File(activityFiles(), "note.txt");
        // A text file picked as an image makes the upload fail.
        Files.write(notAnImage.toPath(), "hello".getBytes());
        find(root(), ChatInputBar.class).getChildAt(2).performClick();
        int picked = rows.size();
        pick(activity, notAnImage.getAbsolutePath());
        final WaRobotChatModel row = rows.get(picked);
        final boolean[] failed = {false};
        final ProgressListener recorder = new ProgressListener() {
            @Override
            public void onEvent(WaRobotChatModel model, double progress) {
            }

            @Override
            public void onErr(WaRobotChatModel model) {
                failed[0] = true;
            }
        };
        final ModelEventListener proxy = row.mProgressProxy;
        // The row's view listens to the proxy once bound; the recorder takes its place for the failure.
        RobotCallbackManager.getInstance().addModelListener(row, (model, progress) -> {
            row.mProgressProxy.setListener(recorder);
            proxy.onEvent(model, progress);
        });
        // The failure must mark the upload failed and add one robot row reporting it.
        runUntil(() -> failed[0] && rows.size() == picked + 2, 10);
        assertEquals(UploadImageModel.STATE_FAILED, row.mUploadImageModel.state);
        assertEquals("图片上传失败了~", rows.get(picked + 1).mData);

        // Port 1 on the local host is expected to refuse connections, so the next send gets only
        // the request row and a network-error row.
        System.setProperty("duitu.server", "http://127.0.0.1:1");
        int down = send("哈哈");
        runUntil(() -> rows.size() == down + 2, 15);
        assertEquals("网络不好，等下再来怼~", rows.get(down + 1).mData);
    }
}
