/*
 * Sets up process-wide state when the app starts. It keeps the application context in a static
 * field and builds the two settings that other screens read. It then registers the chat-history
 * table in the duitu.db config and opens the database.
 */
package cn.fenbedex.duitu;

import android.app.Application;
import android.content.Context;

import cn.fenbedex.duitu.chat.ui.WaRobotChatModel;
import cn.fenbedex.lib.sqlite.DbConfig;
import cn.fenbedex.lib.sqlite.SqliteManager;
import cn.fenbedex.lib.sqlite.WaSqliteTableNew;

public class WaApplication extends Application {

    public static Context appContext;
    /** 自动怼图: the floating chat over WeChat and QQ. */
    public static SettingState accessibilityState;
    /** 保存到相册: shared copies are announced to the media scanner. */
    public static SettingState imageReportState;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        accessibilityState = new SettingState(this, "setting_accessibility");
        imageReportState = new SettingState(this, "setting_image_report");

        DbConfig config = new DbConfig("duitu.db", 1);
        // DatabaseHelper creates every table listed in the config, so this line is what gives
        // WaRobotChatModel rows a table in duitu.db at version 1.
        config.addTable(new WaSqliteTableNew(WaRobotChatModel.class));
        SqliteManager.getInstance().addDatabase(config);
        SqliteManager.getInstance().openDatabases(this);
    }
}
