/*
 * Builds a chat input row with an image button on the left, a single-line text field, a send
 * button, and a centered hint line above them that is shown only when expanded. Send-button taps
 * and the keyboard's Done action both go through sendText, which hands the field text to the
 * ChatBarListener set by setChatBarInterface. The image button starts a picker activity for a
 * result, so the bar must be built with an Activity context. onMeasure computes both the collapsed
 * and the expanded height on each pass, and setExpanded switches between them.
 */
package cn.fenbedex.duitu.chat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.fenbedex.lib.utils.ClickUtils;
import cn.fenbedex.lib.utils.ViewUtils;

import unnamed.EventTracker;

public class ChatInputBar extends FrameLayout {
    private EditText mInputField;
    private View mImageButton;
    private View mSendButton;

    private final int mSpacing;
    private final int mLargeSpacing;
    private final int mInnerPadding;
    /**
     * mMinHeight and mMaxHeight are set only in onMeasure, so both getters return 0 until the bar
     * has been measured once.
     */
    private int mMinHeight;
    private final int mButtonSize;

    private ChatBarListener mListener;
    private boolean mExpanded = false;
    private int mMaxHeight;

    private TextView mHintView;
    private int mChatType;


    public ChatInputBar(@NonNull final Context context, int chatType) {
        super(context);

        mChatType = chatType;

        setBackgroundColor(0xff988dff);

        mSpacing = ViewUtils.dpToPx(context, 8);
        mLargeSpacing = ViewUtils.dpToPx(context, 12);
        mInnerPadding = ViewUtils.dpToPx(context, 16);
        mButtonSize = ViewUtils.dpToPx(context, 32);

        mHintView = new TextView(context);
        mHintView.setText("回答的不好？输入你想让它回答的话吧～");
        mHintView.setTextSize(14);
        mHintView.setTextColor(0xff96ecff);
        addView(mHintView);

        mInputField = (EditText) LayoutInflater.from(getContext()).inflate(2131361837, null);
        mInputField.setBackgroundResource(2131165352);
        mInputField.setTextColor(0xff000000);
        mInputField.setHintTextColor(0xff808080);
        mInputField.setTextSize(15);
        mInputField.setSingleLine();
        mInputField.setHint("怼点什么呢?");
        mInputField.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mInputField.setPadding(mInnerPadding, 0, mInnerPadding, 0);
        mInputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The Done action sends the same way the send button does; returning true consumes it, and
        // other actions fall through to default handling.
        mInputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    sendText();
                    return true;
                }
                return false;
            }
        });
        addView(mInputField);

        mImageButton = new View(context);
        mImageButton.setBackgroundResource(2131165357);
        mImageButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().track(getContext(),"chat_select_image", mChatType+"");
                // The picker result is not handled here; RobotCallbackManager.onActivityResult
                // maps this request code to the registered listener's onImageSelected.
                Intent intent = new Intent(context, WaImageSelectActivity.class);
                ((Activity) context).startActivityForResult(intent, WaImageSelectActivity.requestCodePick);
            }
        });
        addView(mImageButton);

        mSendButton = new View(context);
        mSendButton.setBackgroundResource(2131165358);
        mSendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance().track(getContext(),"chat_sent", mChatType+"");
                sendText();
            }
        });
        addView(mSendButton);
    }

    /**
     * Passes the field's current text, possibly empty, to the listener and leaves the field
     * unchanged; nothing happens while no listener is set.
     */
    private void sendText() {
        if (mListener != null) {
            Editable t = mInputField.getText();
            if (t == null) {
                return;
            }
            mListener.onSend(t.toString());
        }
    }

    public void setChatBarInterface(ChatBarListener listener) {
        mListener = listener;
    }

    /**
     * A call with the current state returns early; a change toggles the hint and requests layout,
     * because onMeasure picks mMaxHeight or mMinHeight from mExpanded.
     */
    public void setExpanded(boolean expanded) {
        if (mExpanded == expanded) {
            return;
        }
        mExpanded = expanded;
        if (mExpanded) {
            mHintView.setVisibility(View.VISIBLE);
        } else {
            mHintView.setVisibility(View.GONE);
        }
        requestLayout();
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public int getMinHeight() {
        return mMinHeight;
    }

    public int getMaxHeight() {
        return mMaxHeight;
    }

    /**
     * Only the width spec is used. The field gets the width left after two buttons and three
     * spacings, so at 360dp it is 360 - 24 - 64 = 272dp. Spec 0 (UNSPECIFIED) gives the hint its
     * natural size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);

        mHintView.measure(0, 0);

        ViewUtils.measureView(mInputField, w - mSpacing * 3 - mButtonSize * 2, mButtonSize);
        ViewUtils.measureView(mSendButton, mButtonSize, mButtonSize);
        ViewUtils.measureView(mImageButton, mButtonSize, mButtonSize);


        // Collapsed: the button plus three spacings (32 + 24 = 56dp). Expanded: the hint line and
        // a large spacing more above the field.
        mMinHeight = mButtonSize + mSpacing * 2 + mSpacing;
        mMaxHeight = mMinHeight + mLargeSpacing + mHintView.getMeasuredHeight();
        setMeasuredDimension(w, mExpanded ? mMaxHeight : mMinHeight);
    }

    /**
     * The field starts 40dp from the left. Collapsed, its top is 16dp, so it ends 8dp above the
     * 56dp bottom. Both buttons share its top: send is 8dp after it (320 to 352dp at 360dp wide)
     * and image is at 4dp.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mExpanded) {
            // When expanded, the field keeps its bottom spacing at the bottom of mMaxHeight.
            ViewUtils.layoutView(mInputField, mSpacing + mButtonSize, mMaxHeight - mSpacing - mInputField.getMeasuredHeight());
        } else {
            ViewUtils.layoutView(mInputField, mSpacing + mButtonSize, mSpacing * 2);
        }

        ViewUtils.layoutView(mSendButton, mInputField.getRight() + mSpacing, mInputField.getTop());
        ViewUtils.layoutView(mImageButton, mSpacing / 2, mInputField.getTop());
        if (mExpanded) {
            // The hint is centered 12dp above the field. Since the field top is mMaxHeight - 40dp,
            // the hint top works out to 16dp whatever the hint's height.
            ViewUtils.layoutView(mHintView, (getMeasuredWidth() - mHintView.getMeasuredWidth()) / 2, mInputField.getTop() - mLargeSpacing - mHintView.getMeasuredHeight());
        }
    }

    /**
     * Unlike setText, this moves the caret to the end of non-empty text so that further typing
     * appends.
     */
    public void setInput(String text) {
        mInputField.setText(text);
        if (!ClickUtils.isEmpty(text)) {
            mInputField.setSelection(text.length());
        }
    }

    /**
     * Uses this view's window token, so it acts only while the bar is attached. HIDE_NOT_ALWAYS
     * leaves open a keyboard that was shown with SHOW_FORCED.
     */
    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void setText(String text) {
        mInputField.setText(text);
    }
}
