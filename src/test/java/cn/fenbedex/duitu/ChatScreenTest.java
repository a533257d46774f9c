/*
 * Robolectric tests of the main chat screen. They cover the default conversation on first start
 * and its reload from storage on a second start, and that reattaching the chat view does not add
 * the history again. They also cover the input bar taking a bubble's text and growing upward when
 * expanded, and the two navigation buttons opening the settings and help pages that back closes.
 * rows() is shared with AccountTest and RobotTest as the way to read the chat's adapter.
 */
package cn.fenbedex.duitu;

import static cn.fenbedex.duitu.TestApp.find;
import static cn.fenbedex.duitu.TestApp.launch;
import static cn.fenbedex.duitu.TestApp.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import cn.fenbedex.duitu.chat.ui.ChatInputBar;
import cn.fenbedex.duitu.chat.ui.RobotChatView;
import cn.fenbedex.duitu.chat.ui.WaRobotChatModel;
import cn.fenbedex.duitu.chat.ui.WebPageView;
import cn.fenbedex.duitu.setting.SettingsContainerView;
import cn.fenbedex.lib.ui.recycleview.WaRecycleAdapter;
import cn.fenbedex.lib.ui.recycleview.WaRecycleView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.IconButton;

@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    static WaRecycleAdapter<WaRobotChatModel> rows(MainActivity activity) {
        // The first WaRecycleView in tree order is taken to be the chat list.
        return TestApp.find(activity.getWindow().getDecorView(), WaRecycleView.class).getAdapter();
    }

    @Test
    public void firstStartShowsTheDefaultConversationAndASecondStartReadsItBack() {
        MainActivity first = launch();
        WaRecycleAdapter<WaRobotChatModel> rows = rows(first);
        // The default conversation is a request row of type 0, a type-3 answer that is not a
        // battle row, then a battle row with the same text. A fourth row of type 6 arrives later,
        // so its check waits.
        assertEquals("我好困啊", rows.get(0).mData);
        assertEquals(0, rows.get(0).mType);
        assertEquals(3, rows.get(1).mType);
        assertFalse(rows.get(1).mIsBattle);
        assertTrue(rows.get(2).mIsBattle);
        assertEquals("我好困啊", rows.get(2).mText);
        runUntil(() -> rows.size() == 4, 10);
        assertEquals(6, rows.get(3).mType);

        // A second activity in the same test reads back the stored history; rows match the first
        // run's rows by database id, type and data.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        WaRecycleAdapter<WaRobotChatModel> again = rows(second);
        runUntil(() -> again.size() == 4, 10);
        for (int i = 0; i < 4; i++) {
            assertTrue(again.get(i).isSameDbId(rows.get(i)));
            assertEquals(rows.get(i).mType, again.get(i).mType);
            assertEquals(rows.get(i).mData, again.get(i).mData);
        }
        assertTrue(again.get(0).getDbId() >= 0);

        // Attached again, the chat reads its history anew instead of adding it a second time.
        View chat = find(second.getWindow().getDecorView(), RobotChatView.class);
        ViewGroup parent = (ViewGroup) chat.getParent();
        parent.removeView(chat);
        // Removing the view and adding it back at index 0 detaches and reattaches it, which makes
        // it load its history again.
        parent.addView(chat, 0);
        // 1.5 s of looper time gives a duplicate load time to show; the count must still be 4.
        TestApp.run(1500);
        assertEquals(4, again.size());
    }

    @Test
    public void tappingARequestBubblePutsItsTextIntoTheInputBar() {
        MainActivity activity = launch();
        find(activity.getWindow().getDecorView(), "我好困啊").performClick();
        assertEquals("我好困啊", find(activity.getWindow().getDecorView(), EditText.class).getText().toString());

        // Expanded, the bar grows upward by the hint line and keeps the field on screen below it.
        ChatInputBar bar = find(activity.getWindow().getDecorView(), ChatInputBar.class);
        // Height taken before expanding, so growth can be compared.
        int collapsed = bar.getHeight();
        bar.setExpanded(true);
        TestApp.run(100);
        View field = find(bar, EditText.class);
        View hint = find(bar, "回答的不好？输入你想让它回答的话吧～");
        // The bar's bottom stays at its parent's bottom, so any growth goes upward.
        assertEquals(((View) bar.getParent()).getHeight(), bar.getBottom());
        assertTrue(bar.getHeight() > collapsed);
        // The hint must lie inside the bar and wholly above the field, and the field must end
        // inside the bar.
        assertTrue(hint.getTop() >= 0 && hint.getBottom() <= field.getTop());
        assertTrue(field.getBottom() <= bar.getHeight());
    }

    @Test
    public void navButtonsOpenSettingsAndHelpAndBackClosesThem() {
        MainActivity activity = launch();
        View root = activity.getWindow().getDecorView();
        java.util.List<View> buttons = TestApp.all(root, IconButton.class);
        // The last two IconButtons in tree order are taken as settings and help, so this depends
        // on view order.
        View help = buttons.get(buttons.size() - 1);
        View settings = buttons.get(buttons.size() - 2);

        settings.performClick();
        runUntil(() -> find(root, SettingsContainerView.class) != null, 5);
        assertNotNull(find(root, "设置"));
        // The page gets 600 ms to settle before back is pressed.
        TestApp.run(600);
        activity.onBackPressed();
        runUntil(() -> find(root, SettingsContainerView.class) == null, 5);

        help.performClick();
        runUntil(() -> find(root, WebPageView.class) != null, 5);
        WebView web = find(root, WebView.class);
        assertEquals("http://www.sticker-app.example/help/", shadowOf(web).getLastLoadedUrl());
        TestApp.run(600);
        // Help is closed through its title bar's back button rather than the system back key.
        find(find(root, WebPageView.class), unnamed.TitleBar.class).getBackButton().performClick();
        runUntil(() -> find(root, WebPageView.class) == null, 5);
        assertNull(find(root, WebView.class));
        // Closing the page must remove its WebView while the activity stays open.
        assertFalse(activity.isFinishing());
    }
}
