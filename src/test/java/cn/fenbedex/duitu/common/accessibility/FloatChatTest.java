/*
 * Drives the floating chat end to end under Robolectric. setUp grants storage, allows overlays,
 * launches the app, enables the accessibility state and connects a DuituAccessibilityService whose
 * active window is a fake tree with one focused editable node and one clickable node labelled 发送.
 * Each test sends window-state events through inFront so the service picks a mode and shows or
 * hides the floating card, then taps the card, builds WaFloatActivity from the intent it started
 * and shares a sticker. typed and the shadow's recorded actions then show whether the saved path
 * reached the input and whether send was clicked. FloatWindowController, AccessibilityState and
 * UserManager are singletons shared across tests, so some tests reset them before returning.
 */
package cn.fenbedex.duitu.common.accessibility;

import static cn.fenbedex.duitu.TestApp.find;
import static cn.fenbedex.duitu.TestApp.launch;
import static cn.fenbedex.duitu.TestApp.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import cn.fenbedex.duitu.MainActivity;
import cn.fenbedex.duitu.ShareTest;
import cn.fenbedex.duitu.TestApp;
import cn.fenbedex.duitu.WaApplication;
import cn.fenbedex.duitu.chat.ui.WaRobotChatModel;
import cn.fenbedex.duitu.common.floatwindow.overlay.FloatBallView;
import cn.fenbedex.duitu.float_chat.WaFloatActivity;
import cn.fenbedex.lib.ui.recycleview.WaRecycleAdapter;
import cn.fenbedex.lib.ui.recycleview.WaRecycleView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import unnamed.FloatWindowController;
import unnamed.IconButton;
import unnamed.PressDimImageView;

@RunWith(RobolectricTestRunner.class)
public class FloatChatTest {

    private Application app;
    private DuituAccessibilityService service;
    /**
     * Focused, editable node that the service should type the saved sticker path into; typed()
     * inspects its recorded ACTION_SET_TEXT calls.
     */
    private AccessibilityNodeInfo input;
    /**
     * Clickable node labelled 发送 in the fake window; its list of performed actions shows whether
     * the service pressed send.
     */
    private AccessibilityNodeInfo sendButton;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted up front because shareFirstSticker reads the shared sticker back from
        // FileUtils.getSaveDir.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With overlays refused the card is never shown, which modeRulesAndTheRefusedOverlay
        // checks by flipping this to false.
        ShadowSettings.setCanDrawOverlays(true);
        launch();
        // The state has to be enabled before any event arrives; with it disabled the mode still
        // changes but the card stays hidden.
        WaApplication.accessibilityState.setEnabled(true);
        service = Robolectric.buildService(DuituAccessibilityService.class).create().get();
        // create() only runs onCreate, so the connect callback is invoked by hand to make the
        // service ready for events.
        service.onServiceConnected();
        AccessibilityNodeInfo window = AccessibilityNodeInfo.obtain();
        input = AccessibilityNodeInfo.obtain();
        input.setEditable(true);
        input.setFocused(true);
        sendButton = AccessibilityNodeInfo.obtain();
        sendButton.setText("发送");
        sendButton.setClickable(true);
        shadowOf(window).addChild(input);
        shadowOf(window).addChild(sendButton);
        // The service reads this tree as the active window, with input and sendButton as its two
        // children in that order.
        shadowOf(service).setRootInActiveWindow(window);
    }

    /**
     * Simulates an app coming to the front: a TYPE_WINDOW_STATE_CHANGED event carrying only the
     * package name, passed straight to the service.
     */
    private void inFront(String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        service.onAccessibilityEvent(event);
    }

    /**
     * Reads FloatWindowController's private ballView by reflection, returning whatever view the
     * singleton holds at the time of the call.
     */
    static FloatBallView card() throws Exception {
        Field field = FloatWindowController.class.getDeclaredField("ballView");
        field.setAccessible(true);
        return (FloatBallView) field.get(FloatWindowController.getInstance());
    }

    /** Taps the card and opens the floating chat it starts. */
    private WaFloatActivity openFloatChat() throws Exception {
        // The card must be showing; clicking it hides the floating window and starts
        // WaFloatActivity, which is then built from the recorded intent because Robolectric
        // records starts without running them.
        card().performClick();
        assertFalse(FloatWindowController.getInstance().isShowing());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WaFloatActivity.class.getName(), intent.getComponent().getClassName());
        WaFloatActivity activity = Robolectric.buildActivity(WaFloatActivity.class, intent).setup().get();
        // The decor view is registered with TestApp, and run(500) advances the app so the chat can
        // load its first rows.
        TestApp.watch(activity.getWindow().getDecorView());
        TestApp.run(500);
        return activity;
    }

    /**
     * Waits for at least three rows, taps the sticker in row 1, waits until the floating activity
     * finishes and returns the absolute path of the last entry listed in the save directory.
     */
    private String shareFirstSticker(WaFloatActivity activity) {
        View root = activity.getWindow().getDecorView();
        WaRecycleAdapter<WaRobotChatModel> rows = find(root, WaRecycleView.class).getAdapter();
        runUntil(() -> rows.size() >= 3, 10);
        ShareTest.tapSticker(root, rows.get(1));
        runUntil(activity::isFinishing, 10);
        // listFiles returns null when the directory does not exist, so this relies on the share
        // having written into it.
        File[] saved = new File(unnamed.FileUtils.getSaveDir()).listFiles();
        return saved[saved.length - 1].getAbsolutePath();
    }

    /**
     * True when any ACTION_SET_TEXT recorded on node carried text as its CharSequence argument;
     * other actions and other texts are skipped, and contentEquals compares characters, so a
     * spanned argument still matches.
     */
    private static boolean typed(AccessibilityNodeInfo node, String text) {
        for (android.util.Pair<Integer, android.os.Bundle> action : shadowOf(node).getPerformedActionsWithArgs()) {
            if (action.first == AccessibilityNodeInfo.ACTION_SET_TEXT && text.contentEquals(
                    action.second.getCharSequence(AccessibilityNodeInfo.ACTION_ARGUMENT_SET_TEXT_CHARSEQUENCE))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void weChatInFrontShowsTheCardWhoseChatSharesIntoWeChat() throws Exception {
        // The com.tencent.mm package selects mode 1, and the card shows at once.
        inFront("com.tencent.mm");
        assertEquals(1, AccessibilityState.getInstance().getMode());
        assertTrue(FloatWindowController.getInstance().isShowing());
        TestApp.run(100);
        assertTrue(card().isAttachedToWindow());
        // The first IconButton inside the card closes it; the next event for the same package
        // brings it back before openFloatChat.
        TestApp.all(card(), IconButton.class).get(0).performClick();
        assertFalse(FloatWindowController.getInstance().isShowing());

        inFront("com.tencent.mm");
        WaFloatActivity activity = openFloatChat();
        View root = activity.getWindow().getDecorView();
        WaRecycleAdapter<WaRobotChatModel> rows = find(root, WaRecycleView.class).getAdapter();
        runUntil(() -> rows.size() >= 3, 10);
        // Row count before sending, so the new rows can be located relative to it.
        int before = rows.size();
        EditText field = find(root, EditText.class);
        field.setText("哈哈");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The IME done action sends 哈哈, which adds three rows after before; the one at before + 1
        // must hold the laugh.gif sticker.
        runUntil(() -> rows.size() == before + 3, 10);
        assertTrue(rows.get(before + 1).mData.endsWith("laugh.gif"));

        String path = shareFirstSticker(activity);
        TestApp.run(600);
        // In mode 1 the path is typed into the focused input, but the send node records no action
        // at all.
        assertTrue(typed(input, path));
        assertTrue(shadowOf(sendButton).getPerformedActions().isEmpty());
    }

    @Test
    public void qqInFrontTypesTheStickerAndPressesSend() throws Exception {
        inFront("com.tencent.mobileqq");
        // The com.tencent.mobileqq package selects mode 2, in which the path is typed and the send
        // node is clicked exactly once.
        assertEquals(2, AccessibilityState.getInstance().getMode());
        WaFloatActivity activity = openFloatChat();
        String path = shareFirstSticker(activity);
        assertTrue(typed(input, path));
        assertEquals(List.of(AccessibilityNodeInfo.ACTION_CLICK), shadowOf(sendButton).getPerformedActions());
    }

    @Test
    public void minReturnsToTheCardAndMaxOpensTheMainScreen() throws Exception {
        inFront("com.tencent.mm");
        WaFloatActivity activity = openFloatChat();
        List<View> buttons = TestApp.all(activity.getWindow().getDecorView(), PressDimImageView.class);
        // Button 0 finishes the floating chat and shows the card again; button 1 below finishes
        // it, keeps the card hidden and opens MainActivity.
        buttons.get(0).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(FloatWindowController.getInstance().isShowing());

        activity = openFloatChat();
        TestApp.all(activity.getWindow().getDecorView(), PressDimImageView.class).get(1).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(FloatWindowController.getInstance().isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoginInTheFloatingChatReturnsToTheChat() throws Exception {
        // Starts from user id 0 and sets it back at the end, since UserManager is a singleton
        // shared with later tests.
        unnamed.UserManager.getInstance().setUserId(0L);
        inFront("com.tencent.mm");
        WaFloatActivity activity = openFloatChat();
        View root = activity.getWindow().getDecorView();
        WaRecycleAdapter<WaRobotChatModel> rows = find(root, WaRecycleView.class).getAdapter();
        runUntil(() -> rows.size() >= 3, 10);
        // Tapping the tile in row 2 brings up the FeatureView pages inside the floating chat.
        cn.fenbedex.duitu.RobotTest.tapMoreTile(root, rows, rows.get(2));
        TestApp.run(600);
        // The floating activity must share the same controller singleton that the card uses.
        assertTrue(activity.getFloatController() == FloatWindowController.getInstance());
        unnamed.FeatureView pages = find(root, unnamed.FeatureView.class);
        assertTrue(pages.isFeatureEnabled());
        unnamed.LoginFormView form = find(pages, unnamed.LoginFormView.class);
        // The phone number is typed, AccountTest.captcha fetches the code for it with the login
        // purpose, and the first form is submitted; a PhoneCodeView then appears holding a second
        // form for the password.
        cn.fenbedex.duitu.AccountTest.input(form, "请输入手机号").setText("13600000001");
        String code = cn.fenbedex.duitu.AccountTest.captcha(form, "13600000001", "login");
        cn.fenbedex.duitu.AccountTest.input(form, "请输入验证码").setText(code);
        cn.fenbedex.duitu.AccountTest.submit(form, "注册/登录");
        runUntil(() -> find(pages, unnamed.PhoneCodeView.class) != null, 10);
        unnamed.LoginFormView passwordForm = find(find(pages, unnamed.PhoneCodeView.class), unnamed.LoginFormView.class);
        cn.fenbedex.duitu.AccountTest.input(passwordForm, "密码").setText("secret");
        cn.fenbedex.duitu.AccountTest.submit(passwordForm, "提交");
        // Finishing the password form disables the pages, and the user must now be logged in.
        runUntil(() -> !pages.isFeatureEnabled(), 10);
        assertTrue(unnamed.UserManager.getInstance().isLoggedIn());
        unnamed.UserManager.getInstance().setUserId(0L);
    }

    @Test
    public void modeRulesAndTheRefusedOverlay() throws Exception {
        inFront("com.tencent.mm");
        assertTrue(FloatWindowController.getInstance().isShowing());
        // The app's own package leaves the mode at 1, as set by the previous event, while the
        // launcher package below gives mode 0 and hides the card.
        inFront(app.getPackageName());
        assertEquals(1, AccessibilityState.getInstance().getMode());
        inFront("com.android.launcher");
        assertEquals(0, AccessibilityState.getInstance().getMode());
        assertFalse(FloatWindowController.getInstance().isShowing());

        // With the state disabled the mode still follows the package (2 here), but the card does
        // not show.
        WaApplication.accessibilityState.setEnabled(false);
        inFront("com.tencent.mobileqq");
        assertEquals(2, AccessibilityState.getInstance().getMode());
        assertFalse(FloatWindowController.getInstance().isShowing());

        WaApplication.accessibilityState.setEnabled(true);
        // Overlays refused: mode 1 no longer shows the card; hide() then leaves the singleton
        // closed for other tests.
        ShadowSettings.setCanDrawOverlays(false);
        inFront("com.tencent.mm");
        assertFalse(FloatWindowController.getInstance().isShowing());
        FloatWindowController.getInstance().hide();
    }
}
