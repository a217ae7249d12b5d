/*
 * Runs a music search screen. The user types a keyword, the presenter runs the search, and the
 * results fill a list where each row can be previewed, downloaded, applied or unapplied. The
 * chosen item goes back to the caller as the activity result. Playback goes through a
 * MusicPlayerController bound to MusicPlayerInnerService, MusicManager reports download progress,
 * and EventBus events update each row's play and apply state. Keyboard visibility decides when the
 * keyword history panel shows. initView and bindListeners register the EventBus subscriber, the
 * service binding, the download listener and the keyboard listener, and onDestroy releases each of
 * them.
 */
package com.yy.bimodule.music;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.yy.bimodule.music.model.MusicItem;
import com.yy.bimodule.music.adapter.KeywordHistoryAdapter;
import com.yy.bimodule.music.adapter.MusicEntryUtils;
import com.yy.bimodule.music.adapter.MusicListAdapter;
import com.yy.bimodule.music.event.MusicApplyEvent;
import com.yy.bimodule.music.event.MusicPauseEvent;
import com.yy.bimodule.music.event.MusicPrepareEvent;
import com.yy.bimodule.music.event.MusicStartEvent;
import com.yy.bimodule.music.event.MusicUnApplyEvent;
import com.yy.bimodule.music.base.BaseSupportWrapperActivity;
import com.bi.basesdk.mvp.presenter.BasePresenter;
import com.yy.bimodule.music.data.SearchDataSource;
import com.yy.bimodule.music.util.KeyboardVisibilityHelper;
import com.yy.bimodule.music.view.MusicSearchView;
import com.yy.bimodule.music.presenter.SearchPresenter;
import com.yy.bimodule.music.presenter.SearchPresenterImpl;
import com.yy.bimodule.music.service.MusicPlayerController;
import com.yy.bimodule.music.service.MusicPlayerInnerService;
import com.yy.bimodule.music.widget.MusicMultiStatusView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements MusicSearchView so the presenter can drive loading, results, paging and error
 * display, and serves as the click listener for the four header buttons, which onClick tells apart
 * by identity.
 */
public class MusicSearchActivity extends BaseSupportWrapperActivity implements View.OnClickListener, MusicSearchView {
    /**
     * The same key carries the default music in the launch intent and in the saved instance state.
     */
    public static final String KEY_DEFAULT_MUSIC = "key_default_music";
    /**
     * Result extra holding the selected MusicItem; returnResult(null) stores a null value under
     * this key.
     */
    public static final String EXTRA_MUSIC_ENTRY = "extra_music_entry";

    /**
     * afterTextChanged cuts any longer input back to this many characters.
     */
    public static final int MAX_KEYWORD_LENGTH = 50;

    /**
     * Created with no service; onServiceConnected installs the bound player service and
     * onServiceDisconnected clears it again.
     */
    private MusicPlayerController playerController = new MusicPlayerController(null);
    private RelativeLayout rootLayout;
    private ImageView returnButton;
    private ImageView deleteKeywordButton;//remove the text you has entered
    private EditText keywordInput;//the keyword which you want search
    private TextView searchButton;//click after you has entered the keyword

    private RecyclerView resultsRecycler;//the list  which display result you has search
    private MusicMultiStatusView statusView;

    private MusicListAdapter resultAdapter;
    private KeywordHistoryAdapter historyAdapter;

    private ViewGroup keywordRecordLayout;//the history list which contains the resent keyword textview and history record list view
    private TextView recentLabel;//display "recent" text
    private ImageView deleteHistoryButton;//click is removed history
    private RecyclerView historyRecycler;//contains all history record

    /**
     * Holds the last accepted trimmed keyword; the retry click reuses it, and an empty submission
     * leaves it unchanged.
     */
    private String keyword;
    /**
     * Music the caller passed in as its current choice; its local path decides which result rows
     * get state 4 in updateEntryState.
     */
    private MusicItem defaultMusic;
    private KeyboardVisibilityHelper.KeyboardVisibilityListener keyboardListener;

    /**
     * Assigned in createSearchPresenter; every search, paging and history call goes through it.
     */
    private SearchPresenter searchPresenter;

    public MusicSearchActivity() {
    }

    @Override
    public BasePresenter createPresenter() {
        return createSearchPresenter();
    }

    /**
     * The caller reads the picked item back from the result Intent with extractMusicEntry.
     */
    public static void start(final Activity activity, final int requestCode, final Parcelable defaultMusic) {
        Intent intent = new Intent(activity, MusicSearchActivity.class);
        intent.putExtra(MusicSearchActivity.KEY_DEFAULT_MUSIC, defaultMusic);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Returns null when the intent is null, when the extra is absent, or when the extra is not a
     * MusicItem, so a null written by the unapply path also comes back as null.
     */
    public static MusicItem extractMusicEntry(final Intent intent) {
        if (null != intent && intent.hasExtra(MusicSearchActivity.EXTRA_MUSIC_ENTRY)) {
            Parcelable parcelable = intent.getParcelableExtra(MusicSearchActivity.EXTRA_MUSIC_ENTRY);
            return parcelable instanceof MusicItem ? (MusicItem) parcelable : null;
        }
        return null;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.music_search_activity;
    }

    @Override
    public void initView(final Bundle savedInstanceState) {
        // The intent's value is read first, and restoreState then assigns the saved value even
        // when that value is null, so after recreation the saved state wins.
        if (null != getIntent()) {
            Bundle args = getIntent().getExtras();
            if (null != args && args.containsKey(KEY_DEFAULT_MUSIC)) {
                this.defaultMusic = getIntent().getParcelableExtra(KEY_DEFAULT_MUSIC);
            }
        }

        if (null != savedInstanceState) {
            restoreState(savedInstanceState);
        }

        rootLayout = (RelativeLayout) findView(R.id.root_layout);
        returnButton = (ImageView) findView(R.id.return_iv);
        deleteKeywordButton = (ImageView) findView(R.id.iv_delete_search_keyword_btn);
        keywordInput = (EditText) findView(R.id.keyword_et);
        searchButton = (TextView) findView(R.id.search_btn);
        resultsRecycler = (RecyclerView) findView(R.id.recycler_view);
        keywordRecordLayout = (ViewGroup) findView(R.id.keyword_record_vg);
        recentLabel = (TextView) findView(R.id.tv_recent_text);
        deleteHistoryButton = (ImageView) findView(R.id.iv_delete_history_keywords);
        historyRecycler = (RecyclerView) findView(R.id.history_rv);

        resultAdapter = new MusicListAdapter();
        // Used as the adapter's empty view, so it shows only while the result list has no rows;
        // status 0 with no text and no image gives a blank page until a search reports back.
        statusView = new MusicMultiStatusView(this);
        //Set empty page icon and text
        statusView.setEmptyText(null);
        statusView.setEmptyImage(null);
        statusView.setLoadingText("");
        statusView.setStatus(0);


        resultAdapter.setEmptyView(statusView);
        resultsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        resultsRecycler.setAdapter(resultAdapter);
        resultAdapter.bindToRecyclerView(resultsRecycler);

        // Pairs with unregister in onDestroy; the @Subscribe methods below receive player events
        // on the main thread.
        EventBus.getDefault().register(this);
        Intent intent = new Intent(this, MusicPlayerInnerService.class);
        // Binding is asynchronous, so the controller has no service until onServiceConnected runs.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        bindListeners();
        scheduleShowInput();
    }

    /**
     * Keeps a typed reference to the presenter, with the music store's search as its data source.
     */
    public SearchPresenter createSearchPresenter() {
        searchPresenter = new SearchPresenterImpl(this, this);
        searchPresenter.setDataSource(new SearchDataSource());
        return searchPresenter;
    }

    /**
     * The download and keyboard listeners registered here are removed in onDestroy; the other
     * listeners sit on this activity's own views and adapter.
     */
    public void bindListeners() {
        returnButton.setOnClickListener(this);
        deleteKeywordButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        deleteHistoryButton.setOnClickListener(this);

        MusicManager.getInstance().addDownloadListener(downloadListener);
        // While the keyboard shows, the cursor is visible and the history panel opens and reloads;
        // when it hides, both go away, so history only appears during typing.
        keyboardListener = new KeyboardVisibilityHelper.KeyboardVisibilityListener(this) {
            @Override
            public void onVisibilityChanged(boolean isVisible) {
                keywordInput.setCursorVisible(isVisible);
                setKeywordLayoutVisible(isVisible);
            }
        };
        KeyboardVisibilityHelper.addListener(rootLayout, keyboardListener);
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // status 2: error page, click to retry
                if (statusView.getStatus() == 2) {
                    // Retries with the stored keyword rather than the current input text, so edits
                    // made after the failed search are not used.
                    searchPresenter.search(keyword);
                    hideKeyboard();
                    setKeywordLayoutVisible(false);
                }
            }
        });

        resultAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                searchPresenter.loadMore();
            }
        }, resultsRecycler);

        //click on  the list item which display the music list
        resultAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Rows tag their clickable children with an Integer action code; a child without
                // an Integer tag, or a position with no item, is ignored.
                if (view.getTag() instanceof Integer) {
                    int action = (int) view.getTag();
                    MusicItem item = resultAdapter.getItem(position);
                    if (null != item) {

                        // tag 0: play, tag 1: download or apply
                        if (action == 0) {
                            handleItemPlay(item);
                        } else if (action == 1) {
                            handleItemAction(item);
                        }
                    }
                }
            }
        });

        keywordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows only while the input holds text.
                deleteKeywordButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
                // Example: pasting 60 characters shows the toast and keeps the first 50; setText
                // runs afterTextChanged again, but at length 50 this branch is skipped, so it does
                // not repeat.
                if (s.length() > MAX_KEYWORD_LENGTH) {
                    showToast(String.format(Locale.getDefault(), getString(R.string.ms_keyword_length_limited), MAX_KEYWORD_LENGTH));
                    //truncate and fix cursor position
                    keywordInput.setText(s.subSequence(0, MAX_KEYWORD_LENGTH));
                    // Puts the cursor after the last kept character.
                    keywordInput.setSelection(MAX_KEYWORD_LENGTH);
                }
            }
        });
        keywordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Acts only when a key event is present and is Enter; editor actions that arrive
                // with a null event return false and are left to the default handling.
                if (null != event && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    searchKeyword();
                    return true;
                }
                return false;
            }
        });
    }

    public void scheduleShowInput() {
        //popup keyboard
        returnButton.postDelayed(showInputRunnable, 450L);
    }

    private Runnable showInputRunnable = new Runnable() {
        @Override
        public void run() {
            showKeyboard();
        }
    };

    //display or update history record list view
    public void refreshHistory() {
        ArrayList<String> history = searchPresenter.getHistory();
        if (null == historyAdapter) {
            historyAdapter = new KeywordHistoryAdapter(null);
            historyRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            historyRecycler.setAdapter(historyAdapter);
            historyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    keywordInput.setText(historyAdapter.getItem(position));
                    searchKeyword();
                }
            });
        }
        // With no history, the label, clear button and list are hidden, but the adapter keeps
        // whatever data it last held.
        if (null != history && history.size() > 0) {
            recentLabel.setVisibility(View.VISIBLE);
            deleteHistoryButton.setVisibility(View.VISIBLE);
            historyRecycler.setVisibility(View.VISIBLE);
            // Reverses the returned list in place, so entries appear in the opposite order to the
            // one getHistory returns.
            Collections.reverse(history);
            historyAdapter.setNewData(history);
        } else {
            recentLabel.setVisibility(View.GONE);
            deleteHistoryButton.setVisibility(View.GONE);
            historyRecycler.setVisibility(View.GONE);
        }
    }

    /**
     * Runs before the views are looked up, so it only sets fields.
     */
    private void restoreState(final Bundle savedInstanceState) {
        defaultMusic = savedInstanceState.getParcelable(KEY_DEFAULT_MUSIC);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_DEFAULT_MUSIC, defaultMusic);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Preview playback pauses whenever the screen pauses; the service stays bound until onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (playerController.isPlaying()) {
            playerController.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideKeyboard();
        MusicManager.getInstance().removeDownloadListener(downloadListener);
        KeyboardVisibilityHelper.removeListener(rootLayout, keyboardListener);
        EventBus.getDefault().unregister(this);
        unbindService(serviceConnection);
    }

    /**
     * Sets RESULT_OK even for a null item; the unapply confirmation relies on this to report "no
     * music".
     */
    private void returnResult(MusicItem musicItem) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_MUSIC_ENTRY, musicItem);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v == returnButton) {
            onBackPressed();
            hideKeyboard();
        } else if (v == searchButton) {
            searchKeyword();
        } else if (v == deleteKeywordButton) {
            clearKeyword();
        } else if (v == deleteHistoryButton) {
            confirmClearHistory();
        }
    }

    //search keyword which user entered
    public void searchKeyword() {
        // Input is trimmed, so text made only of spaces counts as empty: it shows a toast and
        // leaves keyword as it was.
        String word = keywordInput.getText().toString().trim();
        if (TextUtils.isEmpty(word)) {
            showToast(R.string.ms_please_input_keyword);
        } else {
            keyword = word;
            searchPresenter.search(keyword);
            hideKeyboard();
            // Hides the history panel so the result list is visible while the search runs.
            setKeywordLayoutVisible(false);

            //report keyword event
            if (null != MusicEventDispatcher.getInstance()) {
                MusicEventDispatcher.getInstance().dispatch("event_key_search", keyword);
            }
        }
    }

    public void clearKeyword() {
        keywordInput.setText("");
        showKeyboard();
    }

    /**
     * History is cleared only on the positive button; refreshHistory then hides the history views
     * if the presenter returns no entries.
     */
    public void confirmClearHistory() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alertDialog = builder.setMessage(R.string.ms_are_you_sure_to_clear_all_records)
                .setNegativeButton(R.string.ms_no, null)
                .setPositiveButton(R.string.ms_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        searchPresenter.clearHistory();
                        refreshHistory();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Rows in state 2 or 4 play their local file, and all other rows play the remote URL.
     */
    private void handleItemPlay(MusicItem music) {
        String playUrl = music.getMusicUrl();
        // states 2 and 4 have a local file, play it instead of the remote url
        if (music.getState() == 2 || music.getState() == 4) {
            playUrl = music.getLocalPath();
        }

        // The play event is reported only when the URL differs from the current one or nothing is
        // playing, so tapping the row that is already playing sends no second report; playUrl is
        // called in both cases.
        if (null != playUrl && (!playUrl.equals(playerController.getPlayingUrl()) || !playerController.isPlaying())) {
            if (null != MusicEventDispatcher.getInstance()) {
                MusicEventDispatcher.getInstance().dispatch("event_key_play_music", music);
            }
        }
        playUrl(playUrl);
    }

    /**
     * Picks the action from the item state: 0 or 3 starts a download, 2 returns the item right
     * away, and 4 asks for confirmation before returning null; any other state does nothing.
     * Example: tapping the action on a state-2 row finishes the screen with that item as the
     * result.
     */
    private void handleItemAction(MusicItem musicItem) {
        if (null == musicItem) {
            return;
        }
        switch (musicItem.getState()) {
            case 0:
            case 3:
                MusicManager.getInstance().download(musicItem);
                break;

            case 4:
                new AlertDialog.Builder(this)
                        .setMessage(R.string.ms_are_you_sure_to_unapply)
                        .setPositiveButton(R.string.ms_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                returnResult(null);
                            }
                        })
                        .setNegativeButton(R.string.ms_cancel, null).create().show();

                break;

            case 2:
                returnResult(musicItem);
                break;

            default:
                break;
        }
    }

    /**
     * Every download callback redraws the matching row; a finished download also pauses the
     * preview and returns the item at once, so completing a download closes this screen.
     */
    MusicManager.DownloadListener downloadListener = new MusicManager.DownloadListener() {
        @Override
        public void onDownloadStart(MusicItem item) {
            resultAdapter.updateItem(item);
        }


        @Override
        public void onDownloadError(MusicItem item, String message) {
            resultAdapter.updateItem(item);
        }

        @Override
        public void onDownloadProgress(MusicItem item, int progress) {
            resultAdapter.updateItem(item);
        }

        @Override
        public void onDownloadFinish(MusicItem item, String localPath) {
            resultAdapter.updateItem(item);
            if (playerController.isPlaying()) {
                playerController.pause();
            }
            returnResult(item);
        }
    };

    /**
     * Uses the decor view's window token, so it does not depend on which view has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(keywordInput, 0);
        }
    }

    /**
     * Each time the panel opens, history is reloaded, so clears and new searches show up.
     */
    private void setKeywordLayoutVisible(boolean visible) {
        keywordRecordLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            refreshHistory();
        }
    }

    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog(getResources().getString(R.string.ms_searching));
    }

    /**
     * Existing rows are cleared first, because the status view only shows while the adapter is
     * empty; it then switches to the empty image and text at status 0.
     */
    public void showEmptyResult() {
        if (resultAdapter.getData().size() > 0) {
            resultAdapter.getData().clear();
            resultAdapter.notifyDataSetChanged();
        }
        statusView.setEmptyImage(R.drawable.music_icon_empty_comment);
        statusView.setEmptyText(R.string.ms_search_result_is_empty);
        statusView.setStatus(0);
    }

    /**
     * Status 2 is the state in which a click on the status view retries the search, as wired in
     * bindListeners.
     */
    @Override
    public void showLoadError() {
        if (resultAdapter.getData().size() > 0) {
            resultAdapter.getData().clear();
            resultAdapter.notifyDataSetChanged();
        }
        statusView.setErrorText(R.string.ms_loaded_fail_and_retry);
        statusView.setStatus(2);
    }

    @Override
    public void showNetworkError() {
        // Same steps as showLoadError; only the error text differs.
        if (resultAdapter.getData().size() > 0) {
            resultAdapter.getData().clear();
            resultAdapter.notifyDataSetChanged();
        }
        statusView.setErrorText(R.string.ms_network_error_and_retry);
        statusView.setStatus(2);
    }

    @Override
    public void showToast(CharSequence msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    @Override
    public void refreshEntries(List<MusicItem> entries) {
        // States are updated only when the dispatcher has a non-empty key; otherwise entries show
        // as they came. The default music is updated too, since its local path is what the applied
        // check compares against.
        String url = null != MusicEventDispatcher.getInstance() ? MusicEventDispatcher.getInstance().getKey() : null;
        // Only changes the item fields in place; this method neither stores the list nor notifies
        // the adapter.
        if (null != entries && !TextUtils.isEmpty(url)) {
            updateEntryState(getDefaultMusic());
            for (MusicItem entry : entries) {
                updateEntryState(entry);
            }
        }
    }

    /**
     * Derives a row's state from disk. If a file exists at MusicManager's path for the URL, the
     * row becomes 2 (downloaded), or 4 if it matches the default music's local path, in both cases
     * with progress 100. Without a file, an active download's progress and state are copied, and
     * otherwise the item is left as it was. Finally, music state 1 is set if this is the track now
     * playing.
     */
    public void updateEntryState(MusicItem item) {
        if (null == item) {
            return;
        }
        String localPath = MusicManager.getMusicFilePath(item.getMusicUrl());
        File file = new File(localPath);
        if (file.exists()) {
            // Empty when there is no default music, which makes isApplied false.
            String defaultLocalPath = getDefaultMusic() != null ? getDefaultMusic().getLocalPath() : "";
            boolean isApplied = !TextUtils.isEmpty(defaultLocalPath) && MusicEntryUtils.isSameMusic(defaultLocalPath, item);
            if (isApplied) {
                item.setState(4);
                item.setProgress(100);
                item.setLocalPath(localPath);
            } else {
                item.setState(2);
                item.setProgress(100);
                item.setLocalPath(localPath);
            }
        } else {
            MusicItem downloadingItem = MusicManager.getInstance().getDownloadItem(item.getMusicUrl());
            if (null != downloadingItem) {
                item.setProgress(downloadingItem.getProgress());
                item.setState(downloadingItem.getState());
            }
        }
        String playingUrl = getPlayingUrl();
        // Only sets the playing flag; an item that is not playing keeps whatever music state it
        // already had.
        if (!TextUtils.isEmpty(playingUrl) && MusicEntryUtils.isSameMusic(playingUrl, item) && isPlaying()) {
            item.setMusicState(1);
        }
    }

    @Override
    public void showResults(List<MusicItem> list) {
        setKeywordLayoutVisible(false);
        resultAdapter.getData().clear();
        if (null != list && list.size() > 0) {
            resultAdapter.getData().addAll(list);
            resultsRecycler.scrollToPosition(0);
        } else {
            showEmptyResult();
        }
        // Runs after both branches, so a cleared list is redrawn as well.
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    public void showMessage(String s) {
        showToast(s);
    }

    @Override
    public void setLoadMoreEnd(boolean enable) {
        resultAdapter.loadMoreEnd(enable);
    }

    @Override
    public void loadMoreComplete() {
        resultAdapter.loadMoreComplete();
    }

    @Override
    public void loadMoreFail() {
        resultAdapter.loadMoreFail();
    }

    @Override
    public void appendResults(List<MusicItem> list) {
        if (null != list && list.size() > 0) {
            resultAdapter.addData(list);
        }
    }

    @Override
    public void dismissLoading() {
        dismissLoadingDialog();
    }

    /**
     * Overridden so every exit, returnResult included, hides the keyboard before the activity
     * finishes.
     */
    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
    }

    public MusicItem getDefaultMusic() {
        return defaultMusic;
    }

    /**
     * Thin wrappers over the controller, used by handleItemPlay and updateEntryState.
     */
    public void playUrl(String url) {
        playerController.play(url);
    }

    public boolean isPlaying() {
        return playerController.isPlaying();
    }

    public String getPlayingUrl() {
        return playerController.getPlayingUrl();
    }

    /**
     * asInterface turns the binder into the player service interface; on disconnect the
     * controller's service is set back to null.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            playerController.setService(IMusicPlayerService.MusicPlayerStub.asInterface(service));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            playerController.setService(null);
        }
    };

    /**
     * Each handler updates the row whose URL matches the event: prepare sets play state 2, start
     * sets 1 and pause sets 0. Events with a null or empty URL are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicPrepareEvent(MusicPrepareEvent e) {
        if (null != resultAdapter && null != e && !TextUtils.isEmpty(e.url)) {
            resultAdapter.updatePlayState(e.url, 2);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicStartEvent(MusicStartEvent e) {
        if (null != resultAdapter && null != e && !TextUtils.isEmpty(e.url)) {
            resultAdapter.updatePlayState(e.url, 1);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicPauseEvent(MusicPauseEvent e) {
        if (null != resultAdapter && null != e && !TextUtils.isEmpty(e.url)) {
            resultAdapter.updatePlayState(e.url, 0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicApplyEvent(MusicApplyEvent e) {
        if (null != resultAdapter && null != e && !TextUtils.isEmpty(e.url)) {
            resultAdapter.updateApplyState(e.url, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicUnApplyEvent(MusicUnApplyEvent e) {
        if (null != resultAdapter && null != e && !TextUtils.isEmpty(e.url)) {
            resultAdapter.updateApplyState(e.url, false);
        }
    }
}
