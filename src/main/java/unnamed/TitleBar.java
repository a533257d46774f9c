/*
 * Builds an Android title bar that paints its own status-bar strip above a title strip, with a
 * back button, a title and optional subtitle, an optional action button and a thin bottom divider.
 * Children are created once in the constructor, then sized in onMeasure and placed in onLayout
 * using pixel sizes cached by initDimensions. Calling setSubTitle switches both passes from a
 * single title line to two stacked lines. Button clicks run the registered ActivityRunnable, and
 * back falls through to AppController when no back action is set.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import cn.fenbedex.duitu.R;
import cn.fenbedex.lib.utils.ActivityRunnable;
import cn.fenbedex.lib.utils.ViewUtils;

public class TitleBar extends FrameLayout implements View.OnClickListener {

	private int statusBarHeight;
	private int lineHeight;
	private int iconSize;
	private int margin;
	private IconButton actionButton;
	private IconButton backButton;
	private TextView titleView;
	private TextView subTitleView;

	private View statusBarBackground;
	private View titleBarBackground;
	private int buttonSize;
	private int titleBarHeight;
	private ActivityRunnable action, backAction;
	private boolean hasSubTitle = false;

	private View shadowView;

	public TitleBar(Context context) {
		super(context);
		initDimensions(context);
		initViews(context);
	}

	/**
	 * Converts the fixed dp sizes to pixels once; statusBarHeight is stacked above the action-bar
	 * height so the bar also covers the system status bar area.
	 */
	private void initDimensions(Context context) {
		this.iconSize = ViewUtils.dpToPx(context, 36);
		this.titleBarHeight = ViewUtils.getActionBarHeight(context);
		this.buttonSize = ViewUtils.dpToPx(context, 56);
		this.margin = ViewUtils.dpToPx(context, 8);
		lineHeight = ViewUtils.dpToPx(context, 1);
		statusBarHeight = ViewUtils.getStatusBarHeight(this.getContext() );
	}

	/**
	 * Child add order is drawing order: both backgrounds go first so the buttons and text draw
	 * over them, and the divider goes last.
	 */
	private void initViews(Context context) {
		titleBarBackground = new View(context);
		titleBarBackground.setBackgroundColor(Color.WHITE);
		this.addView(titleBarBackground);

		statusBarBackground = new View(context);
		statusBarBackground.setBackgroundColor(Color.WHITE);
		this.addView(statusBarBackground);

		backButton = new IconButton(context);
		backButton.setImageResource(R.drawable.leanote_ic_slidemenu_7_day);

		backButton.setIconSize(24);
		backButton.setOnClickListener(this);
		this.addView(backButton);

		titleView = new TextView(context);
		titleView.setText("");
		titleView.setTextSize(18);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setTextColor(0xff383838);
		this.addView(titleView);
		
		subTitleView = new TextView(context);
		subTitleView.setText("");
		subTitleView.setTextSize(12);
		subTitleView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		subTitleView.setTextColor(0xff383838);
		this.addView(subTitleView);

		actionButton = new IconButton(context);
		actionButton.setOnClickListener(this);
		// Starts GONE and only becomes visible once setActionDrawable supplies an image.
		actionButton.setVisibility(View.GONE);
		this.addView(actionButton);

		shadowView = new View(getContext());
		shadowView.setBackgroundColor(0xffe5e5e5);
		this.addView(shadowView);
	}

	public void setAllBackViewColor(int color) {
		titleBarBackground.setBackgroundColor(color);
		statusBarBackground.setBackgroundColor(color);
	}
	
	public void setTitleBackgroundColor(int color){
		titleBarBackground.setBackgroundColor(color);
	}
	
	public void setStatusBarBackgroundColor(int color){
		statusBarBackground.setBackgroundColor(color);
	}
	
	/**
	 * Fades only the backgrounds and divider, so the buttons and titles stay fully opaque.
	 */
	public void setBgAlpha(float alpha){
		statusBarBackground.setAlpha(alpha);
		titleBarBackground.setAlpha(alpha);
		shadowView.setAlpha(alpha);
	}

	public void setTitle(String title) {
		if (null != titleView) {
			titleView.setText(title);
			this.postInvalidate();
		}
	}
	
	/**
	 * The flag is set before the null check and never cleared, so even an empty subtitle switches
	 * the bar to the two-line layout for good.
	 */
	public void setSubTitle(String subTitle){
		hasSubTitle = true;
		if(null != subTitleView){
			subTitleView.setText(subTitle);
			this.postInvalidate();
		}
	}
	
	public void setTitleColor(int color){
		titleView.setTextColor(color);
	}

    public TextView getTitle() {
        return titleView;
    }

	public void setActionDrawable(int id) {
		if (null != actionButton) {
			actionButton.setImageResource(id);
			actionButton.setVisibility(View.VISIBLE);
			this.postInvalidate();
		}
	}

	public void setEnableShadow(boolean enable) {
		if (enable) {
			shadowView.setVisibility(View.VISIBLE);
		} else {
			shadowView.setVisibility(View.GONE);
		}
	}

	public void setActionDrawable(Drawable d) {
		if (null != actionButton) {
			actionButton.setImageDrawable(d);
			actionButton.setVisibility(View.VISIBLE);
			this.postInvalidate();
		}
	}

	public void setBackDrawable(int id) {
		if (null != backButton) {
			backButton.setImageResource(id);
			this.postInvalidate();
		}
	}

	public void setBackDrawable(Drawable d) {
		if (null != backButton) {
			backButton.setImageDrawable(d);
			this.postInvalidate();
		}
	}

	public void setAction(ActivityRunnable action) {
		this.action = action;
	}

	public void setBackAction(ActivityRunnable backAction) {
		this.backAction = backAction;
	}

	public IconButton getBackButton() {
		return backButton;
	}

	public IconButton getActionButton() {
		return actionButton;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width follows the parent spec whatever its mode, but height is always fixed; e.g. a
		// 168px action bar plus a 72px status bar gives h = 240.
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = titleBarHeight;
		h += statusBarHeight;
		ViewUtils.measureView(statusBarBackground, w, statusBarHeight);
		ViewUtils.measureView(backButton, buttonSize, buttonSize);
		ViewUtils.measureView(actionButton, buttonSize, buttonSize);
		ViewUtils.measureView(titleBarBackground, w, this.titleBarHeight);
		if(hasSubTitle){
			// Titles may take at most the width left after two button slots, e.g. 1080 - 2*168 =
			// 744px, with fixed 24dp and 18dp line heights.
			titleView.measure(MeasureSpec.makeMeasureSpec(w - buttonSize * 2, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(ViewUtils.dpToPx(getContext(), 24), MeasureSpec.EXACTLY));
			subTitleView.measure(MeasureSpec.makeMeasureSpec(w - buttonSize * 2, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(ViewUtils.dpToPx(getContext(), 18), MeasureSpec.EXACTLY));
		}else{
			titleView.measure(MeasureSpec.makeMeasureSpec(w - buttonSize * 2, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(titleBarHeight, MeasureSpec.EXACTLY));
		}

		// A GONE divider is neither measured nor laid out; when shown it is exactly 1px tall.
		if (shadowView.getVisibility() != View.GONE) {
			ViewUtils.measureView(shadowView, w, 1);
		}

		this.setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean c, int l, int t, int r, int b) {
		int top = statusBarHeight;
		ViewUtils.layoutView(statusBarBackground, 0, 0);// 系统的statusbar
		ViewUtils.layoutView(titleBarBackground, 0, top);
		// Centres the back button in the title strip below the status bar; a 168px button in a
		// 168px strip gets offset 0, so top = statusBarHeight.
		top = statusBarHeight + (titleBarHeight - backButton.getMeasuredHeight()) / 2;
		ViewUtils.layoutView(backButton, 0, top);
		top = statusBarHeight;
		// Text starts one margin (8dp) to the right of the back button.
		int left = backButton.getRight() + margin;
		if(hasSubTitle){
			// The two lines stack from 7dp below the status bar, the subtitle directly under the
			// title's measured height.
			top += ViewUtils.dpToPx(getContext(), 7);
			ViewUtils.layoutView(titleView, left, top);
			top += titleView.getMeasuredHeight();
			ViewUtils.layoutView(subTitleView, left, top);
		}else{
			ViewUtils.layoutView(titleView, left, top);
		}
		// Pinned to the right edge and centred vertically in the title strip, even while the
		// button is GONE.
		left = this.getMeasuredWidth() - actionButton.getMeasuredWidth();
		top = statusBarHeight + (titleBarBackground.getMeasuredHeight() - actionButton.getMeasuredHeight()) / 2;
		ViewUtils.layoutView(actionButton, left, top);
		if (shadowView.getVisibility() != View.GONE) {
			// Sits on the last pixel row of the bar, which is also the bottom row of the title
			// strip.
			ViewUtils.layoutView(shadowView, 0, this.getMeasuredHeight() - 1);
		}
	}

	/**
	 * Includes the status-bar height and is 0 until the first measure pass.
	 */
	public int getTitleBarHeight() {
		return this.getMeasuredHeight();
	}

	@Override
	public void onClick(View v) {
		// A custom backAction replaces the default navigation completely; without one, prepareBack
		// runs before goBack.
		if (v.equals(backButton)) {
			if (null != backAction) {
 				backAction.execute();
			} else {
				AppController.getInstance().prepareBack();
				AppController.getInstance().goBack();
			}
		} else if (v.equals(actionButton) && null != action) {
			action.execute();
		}
	}

	/**
	 * Toggles the same divider as setEnableShadow, with the opposite flag meaning.
	 */
	public void setLineHidden(boolean hidden){
		if (hidden) {
			shadowView.setVisibility(View.GONE);
		} else {
			shadowView.setVisibility(View.VISIBLE);
		}
	}

	public int getShadowHeight() {
		return 0;
	}

}
