/*
 * Builds the settings page as a vertical list: a title bar, then two switches that each start from
 * their SettingState. The 保存到相册 switch writes its state straight through. Checking the 自动怼图 switch
 * turns it back off and asks PermissionManager for permission. Only on a grant does it store true,
 * check itself again and push the guide page.
 */
package cn.fenbedex.duitu.setting;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import cn.fenbedex.duitu.SettingState;
import cn.fenbedex.duitu.WaApplication;
import cn.fenbedex.lib.utils.ResultCallback;

import unnamed.AppController;
import unnamed.FloatWindowController;
import unnamed.TitleBar;

/**
 * The settings page: 自动怼图 and 保存到相册.
 */
public class SettingsContainerView extends LinearLayout {

    final Switch autoSwitch;
    final Switch saveSwitch;

    public SettingsContainerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xffffffff);
        // Clickable so taps on the page are not passed to the views behind it.
        setClickable(true);
        TitleBar titleBar = new TitleBar(context);
        titleBar.setTitle("设置");
        addView(titleBar);

        autoSwitch = addSwitch("自动怼图", WaApplication.accessibilityState);
        autoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Turning the switch off stores false and hides the floating card at once.
                if (!checked) {
                    WaApplication.accessibilityState.setEnabled(false);
                    FloatWindowController.getInstance().hide();
                    return;
                }
                // The setChecked(true) after a grant calls back here with the setting already
                // stored, so this return prevents a second permission request.
                if (WaApplication.accessibilityState.isEnabled()) {
                    return;
                }
                // The switch shows off until the grant arrives. This call runs the listener with
                // checked false, which stores false and hides the card before the request starts.
                autoSwitch.setChecked(false);
                PermissionManager.getInstance().requestPermission(getContext(), 1001, new ResultCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean granted) {
                        if (granted) {
                            WaApplication.accessibilityState.setEnabled(true);
                            autoSwitch.setChecked(true);
                            AppController.getInstance().push(new GuideContainer(getContext()), null);
                        }
                    }
                });
            }
        });

        saveSwitch = addSwitch("保存到相册", WaApplication.imageReportState);
        saveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                WaApplication.imageReportState.setEnabled(checked);
            }
        });
    }

    private Switch addSwitch(String text, SettingState state) {
        Switch view = new Switch(getContext());
        view.setText(text);
        view.setTextSize(16);
        view.setTextColor(0xff363636);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        // The state is set before the caller adds its listener, so showing the initial value does
        // not write back to the preference.
        view.setChecked(state.isEnabled());
        addView(view);
        return view;
    }
}
