/*
 * Exercises MainActivity's settings page: opening it from the IconButtons, turning on the 自动怼图
 * switch through WaPermissionActivity and the system accessibility settings, the guide that opens
 * chat apps, the persisted 保存到相册 switch, and PermissionManager's listener bookkeeping. switchOn
 * reproduces the user's round trip: the settings request is captured, the accessibility service is
 * connected or not, and a cancelled result is delivered. The switch therefore ends up on only when
 * the service connected during that round trip.
 */
package cn.fenbedex.duitu.common.accessibility;

import static cn.fenbedex.duitu.TestApp.find;
import static cn.fenbedex.duitu.TestApp.launch;
import static cn.fenbedex.duitu.TestApp.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;

import cn.fenbedex.duitu.MainActivity;
import cn.fenbedex.duitu.TestApp;
import cn.fenbedex.duitu.WaApplication;
import cn.fenbedex.duitu.chat.ui.ChatHistoryTest;
import cn.fenbedex.duitu.setting.GuideContainer;
import cn.fenbedex.duitu.setting.PermissionManager;
import cn.fenbedex.duitu.setting.SettingsContainerView;
import cn.fenbedex.duitu.setting.WaPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import unnamed.AppController;
import unnamed.IconButton;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Settings is reached through the second-to-last IconButton on the main screen; with fewer
     * than two buttons the get call throws.
     */
    static SettingsContainerView openSettings(MainActivity activity) {
        View root = activity.getWindow().getDecorView();
        java.util.List<View> buttons = TestApp.all(root, IconButton.class);
        buttons.get(buttons.size() - 2).performClick();
        TestApp.run(600);
        return find(root, SettingsContainerView.class);
    }

    /**
     * Looks the switch up by its label through TestApp.find; the cast fails if the match is not a
     * Switch.
     */
    static Switch toggle(View page, String label) {
        return (Switch) find(page, label);
    }

    /** Turns 自动怼图 on; the service connects (or not) while the accessibility settings are open. */
    static WaPermissionActivity switchOn(MainActivity activity, boolean serviceConnects) {
        toggle(openSettings(activity), "自动怼图").performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        WaPermissionActivity permission = Robolectric.buildActivity(WaPermissionActivity.class, request).setup().get();
        // The permission activity must ask for ACTION_ACCESSIBILITY_SETTINGS for a result; this
        // call consumes that recorded request.
        Intent settings = shadowOf(permission).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());
        if (serviceConnects) {
            ServiceController<DuituAccessibilityService> service = Robolectric.buildService(DuituAccessibilityService.class).create();
            service.get().onServiceConnected();
        }
        // The result is RESULT_CANCELED in both cases, so the outcome rests only on the service
        // connection made just before.
        shadowOf(permission).receiveResult(settings, Activity.RESULT_CANCELED, null);
        TestApp.run(600);
        return permission;
    }

    @Test
    public void autoDuituTurnsOnOnceTheServiceConnectsAndShowsTheGuide() {
        MainActivity activity = launch();
        View root = activity.getWindow().getDecorView();
        // The connected flag lives in a shared singleton; clearing it makes the first switchOn
        // fail whatever earlier tests did.
        PermissionManager.getInstance().setServiceConnected(false);
        switchOn(activity, false);
        // Without a connection the state stays off, the switch unchecked, and no guide is pushed.
        assertFalse(WaApplication.accessibilityState.isEnabled());
        assertFalse(toggle(find(root, SettingsContainerView.class), "自动怼图").isChecked());
        assertNull(find(root, GuideContainer.class));

        switchOn(activity, true);
        assertTrue(WaApplication.accessibilityState.isEnabled());
        assertTrue(toggle(find(root, SettingsContainerView.class), "自动怼图").isChecked());
        GuideContainer guide = find(root, GuideContainer.class);
        java.util.List<View> apps = TestApp.all(guide, IconButton.class);
        // The guide's first IconButton starts com.tencent.mm's LauncherUI, after which the guide
        // removes itself.
        apps.get(0).performClick();
        Intent wechat = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"), wechat.getComponent());
        runUntil(() -> find(root, GuideContainer.class) == null, 5);

        // A MAIN/LAUNCHER activity is registered for com.tencent.mobileqq so the second guide
        // button has a component to start.
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.SplashActivity");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(qq);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(qq, launcher);
        // A fresh guide is pushed because the first one already closed.
        AppController.getInstance().push(new GuideContainer(activity), null);
        TestApp.run(600);
        apps = TestApp.all(find(root, GuideContainer.class), IconButton.class);
        apps.get(1).performClick();
        assertEquals(qq, shadowOf(activity).getNextStartedActivity().getComponent());
        runUntil(() -> find(root, GuideContainer.class) == null, 5);

        // Clicking the checked switch once more turns the state off.
        toggle(find(root, SettingsContainerView.class), "自动怼图").performClick();
        assertFalse(WaApplication.accessibilityState.isEnabled());
    }

    @Test
    public void saveToAlbumKeepsItsValueAcrossARestart() {
        MainActivity activity = launch();
        // The switch starts unchecked; after restartApp the value is still set in
        // imageReportState, and a new MainActivity shows it checked.
        Switch save = toggle(openSettings(activity), "保存到相册");
        assertFalse(save.isChecked());
        save.performClick();
        assertTrue(WaApplication.imageReportState.isEnabled());
        ChatHistoryTest.restartApp();
        assertTrue(WaApplication.imageReportState.isEnabled());
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestApp.watch(again.getWindow().getDecorView());
        assertTrue(toggle(openSettings(again), "保存到相册").isChecked());
    }

    @Test
    public void permissionListenersArePendingAndOneShotPerRequestCode() {
        MainActivity activity = launch();
        PermissionManager manager = PermissionManager.getInstance();
        final java.util.List<String> heard = new java.util.ArrayList<>();
        // Each request code keeps one listener that fires on its first notifyResult only; later
        // results for the same code are dropped, whatever order the codes were registered in.
        manager.requestPermission(activity, 1002, granted -> heard.add("1002:" + granted));
        manager.requestPermission(activity, 1001, granted -> heard.add("1001:" + granted));
        manager.notifyResult(1001, true);
        manager.notifyResult(1001, false);
        assertEquals(java.util.Arrays.asList("1001:true"), heard);
        manager.notifyResult(1002, false);
        manager.notifyResult(1002, true);
        assertEquals(java.util.Arrays.asList("1001:true", "1002:false"), heard);

        // The pending listener hears codes that have no listener of their own; setting it twice
        // still gives one call for 7, and after removal 8 is not heard, leaving three entries.
        cn.fenbedex.duitu.setting.PermissionResultCallback pending = (code, result) -> heard.add("pending:" + code);
        manager.setPendingListener(pending);
        manager.setPendingListener(pending);
        manager.notifyResult(7, true);
        manager.removePendingListener();
        manager.notifyResult(8, true);
        assertEquals("pending:7", heard.get(heard.size() - 1));
        assertEquals(3, heard.size());
    }
}
