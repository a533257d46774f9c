/*
 * Full-screen search page: a search bar above a four-column grid of image results. bind fills the
 * grid from one of three sources. A model with a request image runs an image search, a model of
 * type 6 loads a JSON array through JsonRecordLoader and parses it into models, and any other
 * model has its text put in the input field, whose watcher runs keyword search. Results return
 * through callbacks and are applied via post, so adapter changes run on the view's UI thread.
 * Tapping a result forwards its model to the ChatActionListener with action code 2.
 */
package cn.fenbedex.duitu.chat.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenbedex.duitu.R;
import cn.fenbedex.lib.ui.recycleview.WaBaseRecycleItem;
import cn.fenbedex.lib.ui.recycleview.WaRecycleAdapter;
import cn.fenbedex.lib.ui.recycleview.WaRecycleView;
import cn.fenbedex.lib.utils.ActivityRunnable;
import cn.fenbedex.lib.utils.ClickUtils;
import cn.fenbedex.lib.utils.ResultCallback;
import cn.fenbedex.lib.utils.ViewUtils;

import java.util.ArrayList;

import org.json.JSONArray;

import unnamed.AppController;
import unnamed.JsonRecordLoader;
import unnamed.RemoteSearchClient;
import unnamed.RobotImageSearcher;

public class RobotSearchView extends ViewGroup {

    /**
     * Set only by bind; every grid tap is forwarded to it.
     */
    private ChatActionListener callback;

    private SearchBarView searchBar;

    private WaRecycleView<WaRobotChatModel> resultView;
    private WaRecycleAdapter adapter;

    private int padding;
    private int headerHeight;

    private final RobotImageSearcher imageSearcher;
    private RemoteSearchClient remoteClient;

    /**
     * Stored by bind and passed to each keyword search.
     */
    private boolean battle;

    public RobotSearchView(Context context) {
        super(context);
        setBackgroundColor(Color.WHITE);

        remoteClient = new RemoteSearchClient();

        padding = ViewUtils.dpToPx(context, 6);
        // The header covers the status bar plus 60 dp, so the search bar's controls can sit below
        // the status bar.
        headerHeight = ViewUtils.dpToPx(context, 60) + ViewUtils.getStatusBarHeight(context);

        searchBar = new SearchBarView(context);
        addView(searchBar);

        // Every row uses the same item view, whatever the viewType.
        resultView = new WaRecycleView<WaRobotChatModel>(context) {
            @Override
            protected WaBaseRecycleItem<WaRobotChatModel> getItemView(ViewGroup parent, int viewType) {
                return new WaSearchMoreImageItemView(context);
            }
        };
        addView(resultView);
        resultView.setOnItemClickListener(new WaRecycleView.OnItemClickListener() {
            @Override
            public void onItemClick(Object data, View view) {
                WaRobotChatModel model = (WaRobotChatModel) data;
                callback.onRobotAction(2, model);
            }
        });
        resultView.setPadding(padding, padding, padding, padding);
        final GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        resultView.setLayoutManager(layoutManager);
        // Kept so the result callbacks can clear and refill the grid directly.
        adapter = resultView.getAdapter();

        imageSearcher = new RobotImageSearcher();
    }

    public void bind(ChatActionListener callback, WaRobotChatModel model, boolean battle) {
        this.callback = callback;
        this.battle = battle;

        // A request image takes priority: this branch returns before the type or text is looked
        // at.
        if (!ClickUtils.isEmpty(model.mRequestImage)) {
            imageSearcher.searchByImage(model.mRequestImage, 50, new RobotImageSearcher.SearchCallback() {
                @Override
                public void onSearchResult(final ArrayList<WaRobotChatModel> models) {
                    // requestLayout after the refill re-measures the grid for its new rows.
                    post(new ActivityRunnable(getContext()) {
                        @Override
                        public void execute() {
                            adapter.clear();
                            adapter.addAll(models);
                            requestLayout();
                        }
                    });
                }
            });
            return;
        }

        if (model.mType == 6) {
            JsonRecordLoader.load(100, new ResultCallback<JSONArray>() {
                @Override
                public void onResult(JSONArray result) {
                    // A null array leaves the grid as it was.
                    if (result == null) return;
                    WaRobotChatModel records = new WaRobotChatModel();
                    // The array is wrapped as a model's data string so
                    // RobotImageSearcher.parseModels can turn it into result models.
                    records.mData = result.toString();
                    RobotImageSearcher.parseModels(records, new RobotImageSearcher.SearchCallback() {
                        @Override
                        public void onSearchResult(final ArrayList<WaRobotChatModel> models) {
                            post(new ActivityRunnable(getContext()) {
                                @Override
                                public void execute() {
                                    adapter.clear();
                                    adapter.addAll(models);
                                    requestLayout();
                                }
                            });
                        }
                    });
                }
            });
            return;
        }

        // Setting the text fires the watcher's onTextChanged, which starts search; empty text
        // starts nothing.
        searchBar.inputField.setText(model.mText);
    }

    // Shows the keyword results first, then appends the remote results.
    private void search(final String keyword) {
        // Every non-empty edit starts a new search; replies for a keyword that is no longer the
        // field's text are dropped, so the grid always matches the current query.
        imageSearcher.searchByKeyword(battle, keyword, 50, new RobotImageSearcher.SearchCallback() {
            @Override
            public void onSearchResult(final ArrayList<WaRobotChatModel> models) {
                post(new ActivityRunnable(getContext()) {
                    @Override
                    public void execute() {
                        if (!keyword.equals(searchBar.inputField.getText().toString())) return;
                        adapter.clear();
                        adapter.addAll(models);
                        requestLayout();
                    }
                });

                // Issued only after the keyword results have come back, so its posted update
                // queues behind theirs and its rows land after the keyword rows.
                remoteClient.search(keyword, new ResultCallback<ArrayList<WaRobotChatModel>>() {
                    @Override
                    public void onResult(final ArrayList<WaRobotChatModel> result) {
                        post(new ActivityRunnable(getContext()) {
                            @Override
                            public void execute() {
                                if (!keyword.equals(searchBar.inputField.getText().toString())) return;
                                adapter.addAll(result);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The grid takes whatever height is left below the header.
        ViewUtils.measureView(searchBar, width, headerHeight);
        ViewUtils.measureView(resultView, width, height - headerHeight);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        int top = 0;

        ViewUtils.layoutView(searchBar, left, top);

        // The grid starts straight under the header, so the two views stack with no gap.
        top += searchBar.getMeasuredHeight();

        ViewUtils.layoutView(resultView, left, top);
    }

    /**
     * Search bar drawn at the bottom of the header: a pill-shaped input field with the search icon
     * over its left padding and a cancel label to its right. Edits drive the outer view's search.
     * The search key only hides the keyboard. Cancel clears the text, hides the keyboard and pops
     * this page.
     */
    class SearchBarView extends ViewGroup {

        private int iconPaddingH;
        private int iconPaddingV;

        private int inputPaddingLeft;
        private int cancelWidth;

        private int barHeight;
        private int iconGap;

        private ImageView searchIcon;
        private EditText inputField;
        private TextView cancelButton;

        public SearchBarView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);

            iconPaddingH = ViewUtils.dpToPx(context, 14);
            iconPaddingV = ViewUtils.dpToPx(context, 10);
            inputPaddingLeft = ViewUtils.dpToPx(context, 34);
            cancelWidth = ViewUtils.dpToPx(context, 52);

            barHeight = ViewUtils.dpToPx(context, 32);
            iconGap = ViewUtils.dpToPx(context, 8);

            inputField = new EditText(context);
            inputField.setHint("请输入搜索内容");
            inputField.setTextSize(15);
            inputField.setTextColor(0xff424242);
            inputField.setPadding(inputPaddingLeft, 0, 0, 0);
            inputField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            inputField.setSingleLine();
            inputField.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            inputField.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                }
            });
            inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Either the IME search action or a hardware Enter counts. The field already
                    // searches on each edit, so this only hides the keyboard and consumes the
                    // event.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH
                            || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        AppController.getInstance().hideKeyboard();
                        return true;
                    }
                    return false;
                }
            });
            inputField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Empty text, as after cancel clears the field, starts no search, so the grid
                    // keeps its last results.
                    if (s != null && s.toString() != null && s.toString().length() > 0) {
                        search(s.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            addView(inputField);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(0xfff1f3f5);
            // Half the 32 dp bar height (16 dp) gives fully rounded ends.
            drawable.setCornerRadius(barHeight / 2);
            inputField.setBackground(drawable);

            // The icon is drawn over the left padding of the input field.
            searchIcon = new ImageView(context);
            searchIcon.setImageResource(R.drawable.input_search);
            searchIcon.setPadding(iconPaddingH, iconPaddingV, 0, iconPaddingV);
            addView(searchIcon);

            cancelButton = new TextView(context);
            cancelButton.setText("取消");
            cancelButton.setTextColor(0xffa9a9a9);
            cancelButton.setTextSize(16);
            cancelButton.setGravity(Gravity.CENTER);
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing first leaves no text for a late reply to match, so pending results
                    // are dropped by the keyword check.
                    inputField.setText("");
                    AppController.getInstance().hideKeyboard();
                    AppController.getInstance().popView();
                }
            });
            addView(cancelButton);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // The field gets the width left after the 52 dp cancel label and the 8 dp left gap.
            ViewUtils.measureView(inputField, width - cancelWidth - iconGap, barHeight);
            // A spec of 0 is UNSPECIFIED on both axes, so the icon takes its drawable's size plus
            // its padding.
            searchIcon.measure(0, 0);
            ViewUtils.measureView(cancelButton, cancelWidth, barHeight);

            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int left = iconGap;
            // Bottom-aligned: the 32 dp bar ends 8 dp above the header's bottom, which puts its
            // top 20 dp below the status bar.
            int top = getMeasuredHeight() - barHeight - iconGap;

            ViewUtils.layoutView(inputField, left, top);
            ViewUtils.layoutView(searchIcon, left, top);

            // Cancel starts at the field's right edge, width − 52 dp, so field, gap and cancel
            // fill the bar's width exactly.
            left = inputField.getRight();
            ViewUtils.layoutView(cancelButton, left, top);
        }

    }

}
