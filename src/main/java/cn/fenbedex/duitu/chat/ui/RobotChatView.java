/*
 * Runs a chat screen with a robot: a pull-to-refresh list of WaRobotChatModel rows sits above a
 * ChatInputBar, with two round buttons that switch the floating window mode when chatType is 1.
 * Input from the bar arrives through the ChatBarListener methods. Each of these adds a request row
 * to the adapter, stores it with WaRobotChatModel.insert, scrolls to the bottom and hands the
 * request to the RobotImageSearcher presenter; rows that come back arrive through appendModel or
 * addModel. History is read from storage each time the view attaches, and pulling down prepends
 * older pages keyed by the time of oldestModel. Tapping an image row downloads it with Glide,
 * copies it into the save directory, and then passes the copy on according to the
 * AccessibilityState mode or through a share popup. Keyboard state, read from size changes,
 * decides whether the bar is expanded and where the list scrolls.
 */
package cn.fenbedex.duitu.chat.ui;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import cn.fenbedex.duitu.R;
import cn.fenbedex.duitu.WaApplication;
import cn.fenbedex.duitu.common.accessibility.AccessibilityState;
import cn.fenbedex.duitu.float_chat.WaFloatActivity;
import cn.fenbedex.duitu.setting.PermissionManager;
import cn.fenbedex.lib.ui.recycleview.WaBaseRecycleItem;
import cn.fenbedex.lib.ui.recycleview.WaPullRecycleView;
import cn.fenbedex.lib.ui.recycleview.WaRecycleAdapter;
import cn.fenbedex.lib.ui.recycleview.WaRecycleView;
import cn.fenbedex.lib.utils.BitmapUtils;
import cn.fenbedex.lib.utils.ClickUtils;
import cn.fenbedex.lib.utils.PreferenceValue;
import cn.fenbedex.lib.utils.ResultCallback;
import cn.fenbedex.lib.utils.ViewUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppController;
import unnamed.ChatModelCallback;
import unnamed.EventTracker;
import unnamed.FileTypeResolver;
import unnamed.FileUtils;
import unnamed.FloatWindowManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import unnamed.KeyboardDetector;
import unnamed.LoginView;
import unnamed.PressDimImageView;
import unnamed.RecentFetcher;
import com.bumptech.glide.request.animation.GlideAnimation;
import unnamed.RobotImageSearcher;
import unnamed.ThirdPartyAuth;
import unnamed.UploadImageModel;
import unnamed.UploadProgressProxy;
import unnamed.UserManager;

/**
 * Serves as both the input bar's listener and the presenter's callback, so one instance receives
 * user input and search results alike.
 */
public class RobotChatView extends FrameLayout implements ChatBarListener,
        ChatModelCallback
{
    /**
     * Side of the min and max buttons in pixels: 48 dp, converted once in the constructor.
     */
    private final int avatarSize;
    /**
     * 16 dp in pixels; onLayout places the min button four of these (64 dp) from the left edge and
     * the max button the same distance from the right edge.
     */
    private final int padding;
    /**
     * Pixels moved on each scrollAnimator update (6 dp); updates whose value is not above this
     * move nothing.
     */
    private final int scrollStep;

    /**
     * Copied from keyboardHelper on every size change; while true, the scroll listener counts the
     * list as at the bottom even when it could still scroll down.
     */
    private boolean keyboardShown;
    /**
     * True from a down or move event until the next up or cancel event, as set in
     * dispatchTouchEvent.
     */
    private boolean touching;
    /**
     * Cleared at the start of every scroll callback and forced true after each size change; the
     * scrollAnimator reads it on its final value to decide whether to jump to the end.
     */
    private boolean atBottom;
    /**
     * Checked against 0 and 1. With 1 the min and max buttons act, and an image share takes the
     * Glide and accessibility path; with 0 it goes straight to downloadAndShare. It is also sent
     * as the label of tracked events.
     */
    private int chatType;
    /**
     * Read from chatList after setLayoutManager, so it is the WaRobotListLinearManager set there,
     * cast to its LinearLayoutManager base.
     */
    private final LinearLayoutManager layoutManager;

    private Context context;
    private WaRecycleAdapter adapter;

    /**
     * Wraps chatList and adds pull-to-refresh; it is the view actually added to this layout, and
     * the list comes inside it.
     */
    private WaPullRecycleView pullRecycleView;
    private WaRecycleView<WaRobotChatModel> chatList;

    private PressDimImageView minButton;
    private PressDimImageView maxButton;
    private ChatInputBar chatBar;

    /**
     * Gets this view as its callback in the constructor, and each send or search call also passes
     * this view or the new row.
     */
    private RobotImageSearcher presenter;
    /**
     * Receives actions raised by list rows. Each WaRobotChatBaseItem gets it before every bind,
     * and RobotSearchView gets it too. Codes: 1 avatar tap, 2 image share, 3 teach or more, 4 put
     * text into the bar.
     */
    private ChatActionListener robotListBridge;

    private KeyboardDetector keyboardHelper;
    /**
     * Animates 0 to 500 over two seconds after each scrollToBottom. Its updates keep nudging the
     * list downward, and a touch down or a detach cancels it.
     */
    private final ValueAnimator scrollAnimator;

    /**
     * Row whose teach action opened the crop picker; onEmojiSelected copies its request image and
     * text into the new question row.
     */
    private WaRobotChatModel pendingModel;
    /**
     * First row of the loaded history. Its mTime is the cursor for the next pull-to-refresh query,
     * and its database id marks where a returned page starts to repeat rows already shown.
     */
    private WaRobotChatModel oldestModel;
    /**
     * Created on the first showSharePopup, sized to this view's measured size at that moment, and
     * reused on every later call.
     */
    private PopupWindow sharePopup;
    /**
     * Data of the image row being shared; it is set when the delayed share runs, and an empty
     * value stops the share.
     */
    private String currentData = null;
    /**
     * Time in ms of the last non-empty recent fetch; checkRecentUpdate does not fetch again within
     * six hours of it.
     */
    private PreferenceValue lastUpdatePref;
    /**
     * String form of the first object in the last fetched array. A fetch whose first object prints
     * the same is dropped without adding a row.
     */
    private PreferenceValue lastJsonPref;

    /**
     * Cleared when the keyboard hides or when text is sent in quote mode; while it is set, showing
     * the keyboard expands the bar and scrolls to the row after quotedModel.
     */
    private boolean quoteMode;
    private WaRobotChatModel quotedModel;

    /**
     * Path of the copy written by downloadAndShare. The popup's buttons read it only when clicked,
     * so it must be set before showSharePopup runs.
     */
    private String savedImagePath;

    /**
     * Builds the view tree and wires every listener. adapter and layoutManager are taken from
     * chatList, so they are read only after the list is created. Children are added in the order
     * list, bar, min button, max button, so the buttons draw above the bar and the list.
     */
    public RobotChatView(@NonNull Context context, int type)
    {
        super(context);
        // The recent-update time starts at 0L, so the first checkRecentUpdate call always fetches;
        // the stored JSON starts empty.
        lastUpdatePref = new PreferenceValue(context, "recent_last_update", 2,
                                             0L);
        lastJsonPref = new PreferenceValue(context, "recent_last_json", 0, "");

        this.context = context;
        this.avatarSize = ViewUtils.dpToPx(context, 48);
        this.padding = ViewUtils.dpToPx(context, 16);
        this.chatType = type;
        presenter = new RobotImageSearcher();
        presenter.setCallback(this);
        robotListBridge = new ChatActionListener()
        {
            @Override
            public void onRobotAction(int type, Object extra)
            {
                // The action code picks the behaviour, and extra is cast to what each case
                // expects: a WaRobotChatModel for 1 to 3 and a String for 4.
                switch (type) {
                    case 1:
                        EventTracker.getInstance().track(getContext(), "chat_click_avatar",
                                           chatType + "");
                        WaRobotChatModel avatarModel = (WaRobotChatModel) extra;
                        // Only for text rows (mType 1), and only when the keyboard is showing,
                        // does an avatar tap close the keyboard.
                        if (1 == avatarModel.mType
                                && keyboardHelper.isKeyboardShown()) {
                            chatBar.hideKeyboard();
                        }
                        break;
                    case 2:
                        EventTracker.getInstance().track(getContext(), "chat_click_img",
                                           chatType + "");
                        final WaRobotChatModel chatModel = (WaRobotChatModel) extra;
                        hideKeyboard();

                        // The image is copied into the save directory before it is shared, so
                        // storage write permission is checked first. Without it, the share runs
                        // from the permission callback only if the request is granted; otherwise a
                        // toast is shown.
                        boolean hasPermission = PermissionManager
                                .hasPermission(
                                        getContext(),
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (hasPermission) {
                            shareModel(chatModel);
                        } else {
                            PermissionManager.getInstance().requestPermission(
                                    context,
                                    1002,
                                    new ResultCallback<Boolean>()
                            {
                                @Override
                                public void onResult(Boolean hasPermission)
                                {
                                    if (hasPermission) {
                                        shareModel(chatModel);
                                    } else {
                                        ClickUtils
                                                .showToast(getContext(),
                                                              "权限打开失败");
                                    }
                                }
                            });
                        }
                        break;
                    case 3:
                        WaRobotChatModel model = (WaRobotChatModel) extra;
                        // Battle rows start the teach flow, and other rows open a search view
                        // bound to the same bridge.
                        if (model.mIsBattle) {
                            EventTracker.getInstance().track(getContext(),
                                               "chat_teach_click", chatType + "");
                            // Teaching needs a logged-in user. Without one, a toast and the login
                            // view are shown and the return leaves the handler before pendingModel
                            // changes.
                            if (!UserManager.getInstance().isLoggedIn()) {
                                AppController.getInstance().showToast("请先登录~");
                                AppController.getInstance().push(new LoginView(getContext()), null);
                                return;
                            }
                            // Kept so that onEmojiSelected can build the question from this row
                            // once a picked image comes back.
                            pendingModel = model;
                            Intent intent = new Intent(context,
                                                       WaImageSelectActivity.class);
                            intent.putExtra(WaImageSelectActivity.EXTRA_CROP, true);
                            ((Activity) context).startActivityForResult(intent,
                                                                        WaImageSelectActivity.requestCodeCrop);
                        } else {
                            EventTracker.getInstance().track(getContext(),
                                               "chat_more_click", chatType + "");
                            // The search view is pushed through AppController and keeps the
                            // bridge, so its rows can raise the same actions.
                            RobotSearchView searchView = new RobotSearchView(
                                    context);
                            searchView.bind(robotListBridge, model,
                                            model.mIsBattle);
                            AppController.getInstance().push(searchView, null);
                        }
                        break;
                    case 4:
                        // Fills the input bar with the given text without sending it.
                        chatBar.setText((String) extra);
                        break;
                    default:
                        break;
                }
            }
        };

        keyboardHelper = new KeyboardDetector(context);

        chatList = new WaRecycleView<WaRobotChatModel>(context)
        {
            @Override
            protected WaBaseRecycleItem<WaRobotChatModel> getItemView(ViewGroup parent,
                                                                      int type)
            {
                // The view type is the row's mType: 0 request, 1 text, 2 image, 3 combination, 4
                // combination image, 5 more action, 6 notification. Any other value falls back to
                // the text item.
                switch (type) {
                    case 0:
                        return new WaRobotRequestChatItem(parent.getContext());
                    case 1:
                        return new WaRobotTextChatItem(parent.getContext());
                    case 2:
                        return new WaRobotImageChatItem(parent.getContext());
                    case 3:
                        return new WaRobotCombinationChatItem(parent.getContext());
                    case 4:
                        return new WaRobotCombinationImageChatItem(
                                parent.getContext());
                    case 5:
                        return new WaRobotMoreActionChatItem(parent.getContext());
                    case 6:
                        return new WaRobotNotificationItem(getContext());
                    default:
                        return new WaRobotTextChatItem(parent.getContext());
                }
            }

            @Override
            protected int getViewType(int position)
            {
                // Returns the stored mType unchanged, so the mType values set in this class (1, 3
                // and 6) select the text, combination and notification items.
                return mAdapter.get(position).mType;
            }

            @Override
            protected void onBeforeBindModel(WaRobotChatModel model,
                                             MHolder holder)
            {
                // Items are recycled across rows, so the bridge is set again before every bind;
                // items that are not WaRobotChatBaseItem get none.
                WaBaseRecycleItem item = holder.getItem();
                if (item instanceof WaRobotChatBaseItem) {
                    ((WaRobotChatBaseItem) item)
                            .setRobotListBridge(robotListBridge);
                }
            }
        };
        chatList.setLayoutManager(new WaRobotListLinearManager(context, null));

        // Header row at the top of the list that holds a StatusBarSpacerView.
        chatList.setHeaderView(new StatusBarSpacerView(context));

        pullRecycleView = new WaPullRecycleView(context, chatList);

        pullRecycleView
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
                {
                    @Override
                    public void onRefresh()
                    {
                        // Before any history has loaded, the page is queried from the current time
                        // instead of from the oldest row.
                        long time = System.currentTimeMillis();
                        if (oldestModel != null) {
                            time = oldestModel.mTime;
                        }
                        // The result is handed to prependHistory, which posts its work, so the
                        // adapter is changed on the UI thread.
                        WaRobotChatModel.queryHistory(time,
                                                      new ResultCallback<List>()
                                                      {
                                                          @Override
                                                          public void onResult(List result)
                                                          {
                                                              prependHistory(
                                                                      result);
                                                          }
                                                      });
                    }
                });

        layoutManager = (LinearLayoutManager)chatList.getLayoutManager();
        chatList.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                // Recomputed on every scroll. atBottom is cleared first, so an early return leaves
                // it false. For example, if the last visible row ends at 1210 and the list ends at
                // 1200, the offset is 10 and the list is not at the bottom.
                int p = layoutManager.findLastVisibleItemPosition();
                View v = layoutManager.findViewByPosition(p);
                atBottom = false;
                if (v == null) {
                    return;
                }
                int offset = v.getBottom() - recyclerView.getBottom();
                if (offset > 0) {
                    return;
                }

                // Even with the last row fully shown, the list counts as at the bottom only if it
                // cannot scroll further down or the keyboard is up.
                if (!recyclerView.canScrollVertically(1) || keyboardShown)
                    atBottom = true;
            }
        });

        chatList.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Any touch on the list closes the keyboard; returning false leaves the event to
                // the list, so scrolling and clicks still work.
                hideKeyboard();
                return false;
            }
        });

        // Held directly, so rows can be added, cleared and counted without going through chatList
        // each time.
        adapter = chatList.getAdapter();

        addView(pullRecycleView);

        // The bar gets the chat type at creation; setType later changes only this view's copy.
        chatBar = new ChatInputBar(context, chatType);

        chatBar.setChatBarInterface(this);

        addView(chatBar);

        // Registers this view with RobotCallbackManager, which also tracks upload progress
        // listeners per row (see onImageSelected).
        RobotCallbackManager.getInstance().register(context, this);

        minButton = new PressDimImageView(context);
        minButton.setIconSize(35);
        minButton.setImageResource(R.drawable.weather_min);
        addView(minButton);
        minButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EventTracker.getInstance().track(getContext(),
                                   "float_chatbar_min");
                // Only the floating chat (type 1) reacts. The hosting Activity is finished and
                // then the float window switches to mode 0. The click is tracked for every type.
                if (chatType == 1) {
                    ((Activity) getContext()).finish();
                    FloatWindowManager.getInstance().switchMode(0);
                }
            }
        });

        maxButton = new PressDimImageView(context);
        maxButton.setIconSize(35);
        maxButton.setImageResource(R.drawable.weather_max);
        addView(maxButton);
        maxButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The same steps as the min button, but it switches to mode 1, and here tracking
                // happens only for type 1.
                if (chatType == 1) {
                    EventTracker.getInstance().track(getContext(),
                                       "float_chatbar_max");
                    ((Activity) getContext()).finish();
                    FloatWindowManager.getInstance().switchMode(1);
                }
            }
        });

        scrollStep = ViewUtils.dpToPx(context, 6);
        // A single int target makes the animator run from 0 to 500 in the default int evaluation,
        // and the last update reports exactly 500.
        scrollAnimator = ValueAnimator.ofInt(500);
        scrollAnimator.setDuration(2000);
        scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                int value = (int) animation.getAnimatedValue();
                // Each frame whose value is above scrollStep moves the list a further 6 dp, so the
                // list keeps moving downward for the two seconds after the smooth scroll starts.
                if (value > scrollStep)
                    chatList.scrollBy(0, scrollStep);
                // On the final value, if the scroll listener did not record the bottom, the list
                // jumps straight to position adapter.size().
                if (value == 500 && !atBottom) {
                    chatList.scrollToPosition(adapter.size());
                }
            }
        });
    }

    /**
     * Runs 100 ms later through postDelayed, after hideKeyboard has been called. An empty data
     * string ends it, and type 0 uses the popup path. Other types download the file, copy it under
     * a timestamped name, and then branch on the AccessibilityState mode.
     */
    private void shareModel(final WaRobotChatModel chatModel)
    {
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                currentData = chatModel.getData();
                if (ClickUtils.isEmpty(currentData))
                    return;

                if (chatType == 0) {
                    downloadAndShare(currentData);
                    return;
                }

                // Returns before Glide is used when ClickUtils reports the context unusable.
                if (ClickUtils.isContextInvalid(getContext()))
                    return;

                Glide.with(getContext()).load(currentData)
                                  .downloadOnly(new SimpleTarget<File>()
                                  {
                                      @Override
                                      public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation)
                                      {
                                          final String path = resource.getAbsolutePath();
                                          // The suffix is resolved from the downloaded file, and
                                          // the copy is made only inside that callback.
                                          FileTypeResolver.resolveSuffix(path,
                                                          new ResultCallback<String>()
                                                          {
                                                              @Override
                                                              public void onResult(String s)
                                                              {
                                                                  // Name is the save directory, then "duitu", the
                                                                  // current time in ms and the resolved suffix
                                                                  // appended directly, so two shares in different
                                                                  // milliseconds never overwrite each other.
                                                                  final String copyPath = FileUtils.getSaveDir() + "/"
                                                                          + "duitu" + System
                                                                          .currentTimeMillis()
                                                                          + s;
                                                                  FileUtils.prepareFile(copyPath);
                                                                  FileUtils.copyFile(path,
                                                                                 copyPath);

                                                                  // When image reporting is enabled, a media scanner
                                                                  // broadcast with a file URI is sent for the copy.
                                                                  if (WaApplication.imageReportState
                                                                          .isEnabled()) {
                                                                      getContext()
                                                                              .sendBroadcast(
                                                                                      new Intent(
                                                                                              Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                                                              Uri.parse(
                                                                                                      "file://" +
                                                                                                              copyPath)));
                                                                  }

                                                                  // The context is read before any branch finishes the
                                                                  // Activity, and the same reference is used for
                                                                  // tracking afterwards.
                                                                  Context c = getContext();
                                                                  if (AccessibilityState
                                                                          .getInstance()
                                                                          .getMode() == 1) {
                                                                      EventTracker.getInstance().track(c,
                                                                                         "share_wechat", chatType + "");
                                                                      ((Activity)c).finish();
                                                                      // The Activity is finished first, and the copy's
                                                                      // path goes to setInputText only 500 ms later,
                                                                      // through this view's postDelayed.
                                                                      postDelayed(new Runnable()
                                                                      {
                                                                          @Override
                                                                          public void run()
                                                                          {
                                                                              AccessibilityState.getInstance().setInputText(copyPath);
                                                                          }
                                                                      }, 500);
                                                                  } else if (AccessibilityState
                                                                          .getInstance()
                                                                          .getMode() == 2) {
                                                                      EventTracker.getInstance().track(c,
                                                                                         "share_qq", chatType + "");
                                                                      // Only a WaFloatActivity has a float controller to
                                                                      // hide before finishing; in both cases the path is
                                                                      // then passed to sendQqText.
                                                                      if (c instanceof WaFloatActivity) {
                                                                          WaFloatActivity activity = ((WaFloatActivity) c);
                                                                          activity.getFloatController().hide();
                                                                          activity.finish();
                                                                      }

                                                                      AccessibilityState.getInstance().sendQqText(copyPath);
                                                                  } else {
                                                                      EventTracker.getInstance().track(c,
                                                                                         "share_other", chatType + "");
                                                                      // In any other mode it falls back to
                                                                      // downloadAndShare, which downloads and copies the
                                                                      // image again and then shows the share popup.
                                                                      downloadAndShare(chatModel.getData());
                                                                  }
                                                              }
                                                          });
                                      }
                                  });
            }
        }, 100);
    }

    /**
     * Posted to the UI thread. The refresh spinner stops first, so it stops on every outcome. A
     * null page leaves pulling enabled, while an empty page, or one with nothing older, disables
     * further pulls.
     */
    private void prependHistory(final List models)
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                pullRecycleView.setRefreshing(false);
                if (models == null)
                    return;

                if (models.isEmpty()) {
                    pullRecycleView.setEnabled(false);
                    return;
                }

                ArrayList<WaRobotChatModel> list = new ArrayList<>();
                // Copies rows in order until it meets the current oldest row by database id. For
                // example, a page [a, b, c] where c has the same id as oldestModel yields [a, b].
                for (Object object : models) {
                    WaRobotChatModel model = (WaRobotChatModel) object;
                    if (model.isSameDbId(oldestModel))
                        break;

                    list.add(model);
                }

                if (list.isEmpty()) {
                    pullRecycleView.setEnabled(false);
                    return;
                }

                // The first kept row becomes the new cursor, which expects the query to return
                // rows oldest first.
                oldestModel = list.get(0);
                adapter.addAll(0, list);
                LinearLayoutManager layoutManager = (LinearLayoutManager) chatList
                        .getLayoutManager();
                // Puts the row that was first before the insert at the top, so the view keeps its
                // place instead of jumping to the new rows.
                layoutManager.scrollToPositionWithOffset(list.size(), 0);
            }
        });
    }

    /**
     * Uses this view's window token with HIDE_NOT_ALWAYS, which hides a keyboard the user opened
     * but not one shown with SHOW_FORCED.
     */
    private void hideKeyboard()
    {
        InputMethodManager manager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Downloads the image with Glide, copies it into the save directory under a timestamped name,
     * then shows the share popup; savedImagePath is set before the popup exists.
     */
    private void downloadAndShare(final String data)
    {
        Glide.with(getContext()).load(data)
                          .downloadOnly(new SimpleTarget<File>()
                          {
                              @Override
                              public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation)
                              {
                                  final String path = resource.getAbsolutePath();
                                  FileTypeResolver.resolveSuffix(path,
                                                  new ResultCallback<String>()
                                                  {
                                                      @Override
                                                      public void onResult(String s)
                                                      {
                                                          // Written to the field rather than a local variable,
                                                          // because the popup's click listeners read it later.
                                                          savedImagePath = FileUtils.getSaveDir() + "/"
                                                                  + "duitu" + System
                                                                  .currentTimeMillis()
                                                                  + s;
                                                          FileUtils.prepareFile(savedImagePath);
                                                          FileUtils.copyFile(path,
                                                                         savedImagePath);

                                                          if (WaApplication.imageReportState
                                                                  .isEnabled()) {
                                                              getContext()
                                                                      .sendBroadcast(
                                                                              new Intent(
                                                                                      Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                                                      Uri.parse(
                                                                                              "file://" +
                                                                                                      savedImagePath)));
                                                          }

                                                          showSharePopup();
                                                      }
                                                  });
                              }
                          });
    }

    private void showSharePopup()
    {
        // Four listeners in order: share as emoji, send to a fixed target component, send through
        // a plain chooser, and close. Each one reads savedImagePath when clicked and dismisses the
        // popup.
        ShareDialogView dialogView = new ShareDialogView(
                context,
                new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        shareEmoji(savedImagePath);
                        sharePopup.dismiss();
                    }
                },
                new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A file URI of the saved copy is sent with ACTION_SEND to a fixed
                        // component, wrapped in a chooser.
                        Uri imageUri = Uri.fromFile(new File(savedImagePath));
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        ComponentName cn = new ComponentName(
                                "com.tencent.mobileqq",
                                "com.tencent.mobileqq.activity.JumpActivity");
                        shareIntent.setComponent(cn);
                        shareIntent
                                .putExtra(Intent.EXTRA_STREAM,
                                          imageUri);
                        shareIntent.setType("image/*");
                        context.startActivity(Intent.createChooser(shareIntent,
                                                                   "分享图片"));
                        sharePopup.dismiss();
                    }
                },
                new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Same as the previous button but with no component set, so the chooser
                        // lists every app that accepts an image.
                        Uri imageUri = Uri.fromFile(new File(savedImagePath));
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        shareIntent.setType("image/*");
                        context.startActivity(Intent.createChooser(shareIntent,
                                                                   "分享图片"));
                        sharePopup.dismiss();
                    }
                }, new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sharePopup.dismiss();
            }
        });

        // The popup is built once, with this view's measured size at that time, and kept for later
        // calls.
        if (sharePopup == null) {
            sharePopup = new PopupWindow(dialogView, getMeasuredWidth(),
                                         getMeasuredHeight());
            // On API 21 and above, reflection sets the private mLayoutInScreen flag; if the field
            // is missing or cannot be set, only the stack trace is printed and the popup is shown
            // anyway.
            if (Build.VERSION.SDK_INT >= 21) {
                try {
                    Field field = PopupWindow.class
                            .getDeclaredField("mLayoutInScreen");
                    field.setAccessible(true);
                    field.set(sharePopup, true);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        // Focusable, so the popup takes key and touch focus while shown.
        sharePopup.setFocusable(true);
        sharePopup.showAtLocation(chatList, 2, 0, 0);
    }

    /**
     * Decodes the file fully into a bitmap to size a thumbnail that fits 200 by 200. Paths ending
     * in ".gif" (case-sensitive) go out as a WXEmojiObject request through ThirdPartyAuth, and any
     * other path goes out as an image send to a fixed component.
     */
    public void shareEmoji(String path)
    {
        Bitmap bmp = BitmapUtils.decodeBitmap(FileUtils.readBytes(path));
        int thumbWidth = 200;
        int thumbHeight = 200;
        if (bmp.getWidth() > bmp.getHeight()) {
            // The thumbnail is kept inside 200 by 200 with its aspect ratio kept. For example, a
            // 400×200 image gives thumbHeight = round(200/400×200) = 100, so the thumbnail comes
            // out 200×100.
            thumbHeight = Math.round(thumbWidth * 1.0f / bmp.getWidth() * bmp.getHeight());
        } else {
            // Portrait and square images fix the height at 200. For example, 200×400 gives
            // thumbWidth = round(200/400×200) = 100, and a square image stays 200×200.
            thumbWidth = Math.round(thumbHeight * 1.0f / bmp.getHeight() * bmp.getWidth());
        }
        if (path.endsWith(".gif")) {
            WXEmojiObject wxEmojiObject = new WXEmojiObject();
            wxEmojiObject.emojiPath = path;
            WXMediaMessage msg = new WXMediaMessage(wxEmojiObject);
            msg.title = "哈哈";
            msg.description = "牛逼";
            // The scaled copy becomes the message thumbnail, and the full file is referenced by
            // emojiPath.
            Bitmap thumb = Bitmap.createScaledBitmap(bmp, thumbWidth, thumbHeight, true);
            msg.setThumbImage(thumb);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in ms makes each request's transaction tag distinct.
            req.transaction = "emoji" + System.currentTimeMillis();
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            ThirdPartyAuth.getInstance().sendRequest(getContext(), req);
        } else {
            Uri imageUri = Uri.fromFile(new File(path));
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            ComponentName comp = new ComponentName("com.tencent.mm",
                                                   "com.tencent.mm.ui.tools.ShareImgUI");
            shareIntent.setComponent(comp);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("image/*");
            context.startActivity(Intent.createChooser(shareIntent, "分享图片"));
        }
    }

    /**
     * Later share and button clicks read the new value; the bar keeps the type it got in the
     * constructor.
     */
    public void setType(int type)
    {
        chatType = type;
    }

    /**
     * mType 1 makes the list show it with WaRobotTextChatItem; data and text are stored as given.
     */
    private WaRobotChatModel createTextModel(String data, boolean hasAvatar,
            String text)
    {
        WaRobotChatModel model = new WaRobotChatModel();
        model.mType = 1;
        model.mHasAvatar = hasAvatar;
        model.mText = text;
        model.mData = data;
        return model;
    }

    // 滚动至底部
    private void scrollToBottom()
    {
        // Posted so the row added just before is in the adapter's layout pass. It then
        // smooth-scrolls to the end and starts the nudge animator, which restarts if it is already
        // running.
        post(new Runnable()
        {
            @Override
            public void run()
            {
                chatList.smoothScrollToPosition(adapter.size());
                scrollAnimator.start();
            }
        });
    }

    private void cancelScroll()
    {
        scrollAnimator.cancel();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // ACTION_DOWN stops any auto scroll and falls through to set touching; up and cancel clear
        // it. Every event still reaches the children through super.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cancelScroll();
            case MotionEvent.ACTION_MOVE:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // History is loaded every time the view is attached; the load replaces the rows shown, so
        // a second attach does not add the same rows again.
        loadRecentHistory();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Stops the animator so its updates do not keep scrolling a list that is no longer on
        // screen.
        cancelScroll();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The bar gets the full width spec and an unspecified height, so it reports its own
        // height.
        chatBar.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        // 设置chatList和pullRecycleView的高度
        ViewUtils.measureView(pullRecycleView, width, height
                - chatBar.getMinHeight());
        ViewUtils.measureView(minButton, avatarSize, avatarSize);
        ViewUtils.measureView(maxButton, avatarSize, avatarSize);

        // This view always takes the full size offered by its parent.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // keyboardHelper decides from the size change whether the keyboard is up, so this call
        // must come before isKeyboardShown.
        keyboardHelper.onSizeChanged(w, h, oldw, oldh);
        if (keyboardHelper.isKeyboardShown()) {
            keyboardShown = true;
            // In quote mode with the keyboard up, the bar expands and the list shows the row after
            // the quoted one; otherwise it jumps to the end.
            if (quoteMode) {
                chatBar.setExpanded(true);
                if (quotedModel != null) {
                    chatList.scrollToPosition(adapter.indexOf(quotedModel) + 1);
                }
            } else {
                chatList.scrollToPosition(adapter.size());
            }
        } else {
            // When the keyboard hides, the bar collapses, its input is cleared and quote state is
            // dropped, so a half-typed quote does not survive.
            keyboardShown = false;
            chatBar.setExpanded(false);
            chatBar.setInput("");
            quotedModel = null;
            quoteMode = false;
        }
        // Set after every size change, so the next animator end does not force a jump until a
        // scroll recomputes it.
        atBottom = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // The bar is pinned to the bottom at its maximum or minimum height, and the list is placed
        // so its bottom meets the bar's top. For example, with height 1800, list height 1650 and
        // maximum 400, the bar starts at 1400 and the list at -250.
        if (chatBar.isExpanded()) {
            ViewUtils.layoutView(chatBar, 0, getMeasuredHeight()
                    - chatBar.getMaxHeight());
            ViewUtils.layoutView(pullRecycleView, 0, getMeasuredHeight()
                    - chatBar.getMaxHeight() - chatList.getMeasuredHeight());
        } else {
            ViewUtils.layoutView(chatBar, 0, getMeasuredHeight()
                    - chatBar.getMinHeight());
            ViewUtils.layoutView(pullRecycleView, 0, getMeasuredHeight()
                    - chatBar.getMinHeight() - chatList.getMeasuredHeight());
        }

        // The min button's top sits half a button above the bar's top, so it straddles the bar's
        // edge; the max button shares that top, mirrored from the right edge.
        ViewUtils.layoutView(minButton, padding * 4,
                             chatBar.getTop() - (avatarSize / 2));
        ViewUtils.layoutView(maxButton, getMeasuredWidth() - padding * 4
                                     - avatarSize, minButton.getTop());
    }

    @Override
    public void onSend(String text)
    {
        // Empty text is ignored and leaves the input as it is.
        if (ClickUtils.isEmpty(text))
            return;

        // In quote mode, sending only collapses the bar and clears the quote, and nothing is added
        // or sent; the input is cleared in both branches.
        if (quoteMode) {
            chatBar.setExpanded(false);
            quotedModel = null;
            quoteMode = false;
            requestLayout();
        } else {
            // The request row is shown and stored before the presenter is called, so it appears
            // even if the reply never comes.
            WaRobotChatModel model = RobotImageSearcher.createTextRequest(text);
            adapter.add(model);
            WaRobotChatModel.insert(model);
            scrollToBottom();
            presenter.sendText(text, 9, this);
        }
        chatBar.setInput("");
    }

    @Override
    public void onImageSelected(String path)
    {
        if (ClickUtils.isEmpty(path))
            return;

        // The row starts with an upload model at progress 0 and state 2. The proxy is registered
        // with RobotCallbackManager so that upload progress reaches this row.
        WaRobotChatModel model = RobotImageSearcher.createImageRequest(path, "ha");
        UploadProgressProxy progressProxy = new UploadProgressProxy(model);
        model.mProgressProxy = progressProxy;
        UploadImageModel uploadModel = new UploadImageModel(null);
        uploadModel.progress = 0.0;
        uploadModel.state = 2;
        model.mUploadImageModel = uploadModel;
        RobotCallbackManager.getInstance().addModelListener(model,
                                                            progressProxy);

        adapter.add(model);
        WaRobotChatModel.insert(model);
        scrollToBottom();
        // The search starts only after the row is in the adapter and stored.
        presenter.searchImage(model);
    }

    @Override
    public void onEmojiSelected(String path)
    {
        if (ClickUtils.isEmpty(path))
            return;

        // Only the robot's text row gets this time explicitly; the question row keeps the time
        // createImageRequest gives it.
        long time = System.currentTimeMillis();

        // 发送文字
        WaRobotChatModel model = createTextModel("好的，以后我就这么怼~", true, "");
        model.mTime = time;
        adapter.add(model);
        WaRobotChatModel.insert(model);

        // 发送图片
        WaRobotChatModel question = RobotImageSearcher.createImageRequest(path, "");
        UploadProgressProxy progressProxy = new UploadProgressProxy(question);
        question.mProgressProxy = progressProxy;
        // Marked left and without an avatar, unlike the request rows built in onImageSelected.
        question.mIsLeft = true;
        question.mHasAvatar = false;
        UploadImageModel uploadModel = new UploadImageModel(null);
        uploadModel.progress = 0.0;
        uploadModel.state = 2;
        question.mUploadImageModel = uploadModel;
        RobotCallbackManager.getInstance().addModelListener(question,
                                                            progressProxy);
        // Expects pendingModel to have been set by the teach action; the question carries that
        // row's request image and text to teachImage.
        question.mRequestImage = pendingModel.mRequestImage;
        question.mText = pendingModel.mText;

        adapter.add(question);
        WaRobotChatModel.insert(question);

        scrollToBottom();
        presenter.teachImage(question);
    }

    @Override
    public void appendModel(final WaRobotChatModel model)
    {
        // A null row is ignored; otherwise the work is posted, so the adapter is changed only on
        // this view's UI thread.
        if (model == null)
            return;
        post(new Runnable()
        {
            @Override
            public void run()
            {
                adapter.add(model);
                WaRobotChatModel.insert(model);
                scrollToBottom();
            }
        });
    }

    public void hideButtons()
    {
        minButton.setVisibility(View.GONE);
        maxButton.setVisibility(View.GONE);
    }

    /**
     * Queries every row older than now. A null result leaves the list as it is; otherwise the list
     * is replaced, and only then is the recent update checked.
     */
    public void loadRecentHistory()
    {
        WaRobotChatModel.queryHistory(System.currentTimeMillis(),
                                      new ResultCallback<List>()
                                      {
                                          @Override
                                          public void onResult(List result)
                                          {
                                              if (result == null)
                                                  return;
                                              setInitialHistory(result);
                                              checkRecentUpdate();
                                          }
                                      });
    }

    private void checkRecentUpdate()
    {
        long lastUpdate = lastUpdatePref.getLong();
        long time = System.currentTimeMillis();
        // Six hours in ms, 21,600,000. For example, a last update 5 hours ago returns at once, and
        // one 7 hours ago fetches again.
        long interval = 6 * 60 * 60 * 1000;
        if (time - lastUpdate < interval) {
            return;
        }

        RecentFetcher.fetch(4, new ResultCallback<JSONArray>()
        {
            @Override
            public void onResult(final JSONArray array)
            {
                if (array == null || array.length() == 0) {
                    return;
                }

                // The time is saved for any non-empty array, so an unchanged result also resets
                // the six-hour wait.
                lastUpdatePref.saveValue(System.currentTimeMillis());

                try {
                    JSONObject current = array.getJSONObject(0);
                    // Only the first object is compared. If it prints the same as last time, the
                    // fetch adds nothing even if later entries changed.
                    if (current.toString().equals(lastJsonPref.getString())) {
                        return;
                    }

                    lastJsonPref.saveValue(current.toString());
                    post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // mType 6 shows as WaRobotNotificationItem, and the whole array, not
                            // just its first object, is stored as the row's data.
                            WaRobotChatModel model = new WaRobotChatModel();
                            model.mType = 6;
                            model.mData = array.toString();

                            adapter.add(model);
                            WaRobotChatModel.insert(model);
                        }
                    });
                } catch (Exception e) {
                }
            }
        });
    }

    private void setInitialHistory(final List models)
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                // Clears the list first, so the result replaces whatever rows were shown before.
                adapter.clear();
                // 第一次初始化
                if (models.isEmpty()) {
                    pullRecycleView.setRefreshing(false);
                    pullRecycleView.setEnabled(false);
                    ArrayList<WaRobotChatModel> defaultModels = createDefaultModels();
                    adapter.addAll(defaultModels);

                    // Each default row is stored 1 ms after the one before it, ending 1 ms before
                    // now (t-3, t-2, t-1), so a time-ordered history query reads them back in the
                    // same order and before any row added from now on, such as the newest card.
                    long time = System.currentTimeMillis() - defaultModels.size();
                    for (WaRobotChatModel model : defaultModels) {
                        model.mTime = time;
                        WaRobotChatModel.insert(model);
                        time = time + 1;
                    }
                    return;
                }

                // Rows arrive oldest first, so the first one becomes the pull-to-refresh cursor.
                oldestModel = (WaRobotChatModel) models.get(0);
                adapter.addAll(models);
                // The scroll is posted a second time so that it runs after the list has taken in
                // the rows just added.
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        chatList.scrollToPosition(adapter.size());
                    }
                });
            }
        });
    }

    /**
     * Three starter rows, in order: a text request, then a search card and a battle card, both
     * built from asset files.
     */
    private ArrayList<WaRobotChatModel> createDefaultModels()
    {
        ArrayList<WaRobotChatModel> result = new ArrayList<>();
        result.add(RobotImageSearcher.createTextRequest("我好困啊"));
        result.add(createSearchModel());
        result.add(createBattleModel());
        return result;
    }

    private WaRobotChatModel createSearchModel()
    {
        String path = FileUtils.getAssetFilePath(getContext(),
                                          "first_search");
        WaRobotChatModel model = new WaRobotChatModel();
        model.mType = 3;
        model.mData = path;
        // Not a battle row, so tapping this card takes the search branch of action 3 and opens
        // RobotSearchView.
        model.mIsBattle = false;
        model.mText = "我好困啊";
        return model;
    }

    private WaRobotChatModel createBattleModel()
    {
        String path = FileUtils.getAssetFilePath(getContext(),
                                          "first_battle");
        WaRobotChatModel model = new WaRobotChatModel();
        model.mType = 3;
        model.mData = path;
        // Battle row, so tapping this card takes the teach branch of action 3, which needs a login
        // and opens the crop picker.
        model.mIsBattle = true;
        model.mText = "我好困啊";
        return model;
    }

    /**
     * Does the same as appendModel but runs through AppController.runOnUiThread instead of this
     * view's post; a null row is ignored.
     */
    public void addModel(final WaRobotChatModel model)
    {
        if (model == null)
            return;
        AppController.getInstance().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                adapter.add(model);
                WaRobotChatModel.insert(model);
                scrollToBottom();
            }
        });
    }
}
