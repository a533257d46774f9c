package cn.fenbedex.duitu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.fenbedex.duitu.chat.ui.RobotCallbackManager;
import cn.fenbedex.lib.utils.ActivityRunnable;

import unnamed.AppController;
import unnamed.PageStackLayout;

/**
 * A screen that hosts the chat and a page stack: picker results go to its chat, back closes the
 * top page before it leaves the screen.
 */
public abstract class PageActivity extends Activity {

    /**
     * Set only by showPages. onBackPressed reads it unchecked, so every subclass must call
     * showPages in onCreate.
     */
    private PageStackLayout pages;

    /** Shows content, with pages as the stack that AppController pushes onto. */
    protected void showPages(View content, PageStackLayout pages) {
        this.pages = pages;
        setContentView(content);
        AppController.getInstance().attach(this, pages);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from pickers started here go on to the chat's callbacks.
        RobotCallbackManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // pop returns false when there is no page to close; only then does back leave the screen.
        if (!pages.pop()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release this activity from the singletons it was given to, so they stop reaching a
        // destroyed screen.
        RobotCallbackManager.getInstance().unregister(this);
        ActivityRunnable.markFinished(this);
        // Undoes the attach made in showPages.
        AppController.getInstance().detach(this);
    }
}
