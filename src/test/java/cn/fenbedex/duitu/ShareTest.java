package cn.fenbedex.duitu;

import static cn.fenbedex.duitu.TestApp.find;
import static cn.fenbedex.duitu.TestApp.launch;
import static cn.fenbedex.duitu.TestApp.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.fenbedex.duitu.chat.ui.ChatInputBar;
import cn.fenbedex.duitu.chat.ui.RobotChatView;
import cn.fenbedex.duitu.chat.ui.WaImageSelectActivity;
import cn.fenbedex.duitu.chat.ui.WaRobotChatModel;
import cn.fenbedex.duitu.chat.ui.WaRobotCombinationImageChatItem;
import cn.fenbedex.duitu.setting.WaPermissionActivity;
import cn.fenbedex.lib.ui.recycleview.WaRecycleAdapter;
import cn.fenbedex.lib.ui.viewpager.WaBaseViewPagerItem;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    public static void tapSticker(View root, WaRobotChatModel model) {
        cn.fenbedex.lib.ui.recycleview.WaRecycleView list = find(root, cn.fenbedex.lib.ui.recycleview.WaRecycleView.class);
        list.scrollToPosition(list.getAdapter().indexOf(model) + 1);
        TestApp.run(300);
        for (View item : TestApp.all(root, WaRobotCombinationImageChatItem.class)) {
            if (((WaBaseViewPagerItem) item).mModel == model) {
                ((ViewGroup) ((ViewGroup) item).getChildAt(0)).getChildAt(0).performClick();
                return;
            }
        }
        throw new AssertionError("no sticker for " + model.mData);
    }

    static PopupWindow popup(View root) throws Exception {
        Field field = RobotChatView.class.getDeclaredField("sharePopup");
        field.setAccessible(true);
        return (PopupWindow) field.get(find(root, RobotChatView.class));
    }

    @Test
    public void aTappedStickerIsSavedAndSharedToWeChatQqAndOthers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = launch();
        View root = activity.getWindow().getDecorView();
        WaApplication.imageReportState.setEnabled(true);
        WeChatSpy weChat = WeChatSpy.install();
        WaRecycleAdapter<WaRobotChatModel> rows = ChatScreenTest.rows(activity);
        runUntil(() -> rows.size() == 4, 10);

        find(root, android.widget.EditText.class).setText("哈哈");
        find(root, android.widget.EditText.class).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        runUntil(() -> rows.size() == 7, 10);
        tapSticker(root, rows.get(5));
        runUntil(() -> popup(root) != null && popup(root).isShowing(), 10);
        File[] saved = new File(FileUtils.getSaveDir()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("duitu\\d+\\.gif"));
        Intent scan = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());

        View dialog = popup(root).getContentView();
        ((View) find(dialog, "微信").getParent()).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) weChat.sent.get(0);
        assertTrue(req.message.mediaObject instanceof WXEmojiObject);
        assertEquals(saved[0].getAbsolutePath(), ((WXEmojiObject) req.message.mediaObject).emojiPath);
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertTrue(thumb.getWidth() <= 200 && thumb.getHeight() <= 200);
        assertFalse(popup(root).isShowing());

        WaApplication.imageReportState.setEnabled(false);
        int broadcasts = shadowOf(app).getBroadcastIntents().size();
        tapSticker(root, rows.get(1));
        runUntil(() -> popup(root).isShowing(), 10);
        assertEquals(broadcasts, shadowOf(app).getBroadcastIntents().size());
        ((View) find(popup(root).getContentView(), "微信").getParent()).performClick();
        Intent wechat = shadowOf(activity).getNextStartedActivity();
        Intent target = wechat.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", target.getComponent().getClassName());
        assertTrue(((Uri) target.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(".png"));

        tapSticker(root, rows.get(1));
        runUntil(() -> popup(root).isShowing(), 10);
        ((View) find(popup(root).getContentView(), "QQ").getParent()).performClick();
        target = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.tencent.mobileqq", target.getComponent().getPackageName());
        tapSticker(root, rows.get(1));
        runUntil(() -> popup(root).isShowing(), 10);
        ((View) find(popup(root).getContentView(), "其他").getParent()).performClick();
        target = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, target.getAction());
        assertEquals(null, target.getComponent());

        tapSticker(root, rows.get(1));
        runUntil(() -> popup(root).isShowing(), 10);
        find(popup(root).getContentView(), "取消").performClick();
        assertFalse(popup(root).isShowing());
        tapSticker(root, rows.get(1));
        runUntil(() -> popup(root).isShowing(), 10);
        popup(root).getContentView().performClick();
        assertFalse(popup(root).isShowing());
    }

    @Test
    public void withoutStoragePermissionTheRequestComesFirstAndARefusalIsShown() {
        MainActivity activity = launch();
        View root = activity.getWindow().getDecorView();
        WaRecycleAdapter<WaRobotChatModel> rows = ChatScreenTest.rows(activity);
        tapSticker(root, rows.get(1));
        TestApp.run(300);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(WaPermissionActivity.class.getName(), request.getComponent().getClassName());
        WaPermissionActivity permission = Robolectric.buildActivity(WaPermissionActivity.class, request).setup().get();
        permission.onRequestPermissionsResult(1002, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("权限打开失败", ShadowToast.getTextOfLatestToast());
        assertTrue(permission.isFinishing());
    }

    @Test
    public void thePickedImageBecomesTheChatsImageRow() throws Exception {
        MainActivity activity = launch();
        View root = activity.getWindow().getDecorView();
        WaRecycleAdapter<WaRobotChatModel> rows = ChatScreenTest.rows(activity);
        find(root, ChatInputBar.class).getChildAt(2).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        WaImageSelectActivity select = Robolectric.buildActivity(WaImageSelectActivity.class, pick).setup().get();
        Intent system = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, system.getAction());
        File image = RobotTest.image("laugh.gif");
        shadowOf(select).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertTrue(select.isFinishing());
        String url = shadowOf(select).getResultIntent().getStringExtra("url");
        assertTrue(url.endsWith(".gif") && url.startsWith(activity.getFilesDir().getAbsolutePath()));

        int before = rows.size();
        shadowOf(activity).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals(2, rows.get(before).mType);
        assertEquals(url, rows.get(before).mData);

        Intent crop = new Intent(activity, WaImageSelectActivity.class).putExtra(WaImageSelectActivity.EXTRA_CROP, true);
        select = Robolectric.buildActivity(WaImageSelectActivity.class, crop).setup().get();
        system = shadowOf(select).getNextStartedActivityForResult().intent;
        Bitmap wide = Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888);
        File wideFile = new File(activity.getFilesDir(), "wide.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(wideFile)) {
            wide.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(select).receiveResult(system, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(wideFile)));
        Bitmap square = BitmapFactory.decodeFile(shadowOf(select).getResultIntent().getStringExtra("url"));
        assertEquals(120, square.getWidth());
        assertEquals(120, square.getHeight());
    }
}
