/*
 * Keeps a newline-joined list of saved video paths in private preferences and shows it as a
 * three-column grid of square thumbnails. launch puts a path at the head of the stored list.
 * initData reads the list back, drops paths whose files are gone, and hands the list to
 * VideoAdapter, which works on it from then on. The host activity drives delete mode through
 * setDeleteState and the bottom-bar buttons, and each change to the selection rebuilds bottomState
 * and pushes it to the activity. Deleting removes the files, then writes the adapter's remaining
 * list back to preferences.
 */
package com.duowan.bi.me;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.common.BiLazyFragment;
import com.duowan.bi.me.bean.BottomButtonState;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.FileUriHelper;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.bi.view.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The video tab of the saved-materials screen: the videos that result pages saved, newest first.
 * A tap plays a video in the system player; in delete state it selects it.
 */
public class LocalEditedVideoBrowseFragment extends BiLazyFragment
        implements LocalEditedBrowseActivity.IDeleteState, LocalEditedBrowseActivity.IBottomState {
    /**
     * Name of the preference file and key under which every path is stored as one string, one path
     * per line.
     */
    private static final String PREF_NAME = "local_edited_video";
    private static final String KEY_PATHS = "video_paths";

    private GridView gridView;
    private TextView emptyView;
    private VideoAdapter adapter;
    private final BottomButtonState bottomState = new BottomButtonState();
    /**
     * Mirrors the host's delete mode. It may be set before initData creates the adapter, which
     * then copies it.
     */
    private boolean deleteState = false;

    /**
     * Adds a saved video to the list this tab shows (to the top; a path already there moves up).
     * With showTips the user is told where to find it.
     */
    public static void launch(BaseActivity activity, String videoPath, boolean showTips) {
        if (TextUtils.isEmpty(videoPath)) {
            return;
        }
        // Loading first drops paths whose files are missing, so each save also prunes stale
        // entries. Removing before inserting keeps a path at most once: with stored [b, a], saving
        // a yields [a, b].
        List<String> paths = loadPaths();
        paths.remove(videoPath);
        paths.add(0, videoPath);
        savePaths(paths);
        if (showTips && activity != null && !activity.isFinishing()) {
            ToastUtil.showSuccess("已保存成功\n可在【我 - 已保存素材】中查看~");
        }
    }

    private static SharedPreferences prefs() {
        return AppContextHolder.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored paths whose files still exist, newest first.
     */
    private static List<String> loadPaths() {
        List<String> paths = new ArrayList<>();
        String value = prefs().getString(KEY_PATHS, "");
        if (!TextUtils.isEmpty(value)) {
            // An empty stored string yields an empty list rather than one blank entry. Blank lines
            // and paths whose file no longer exists are skipped.
            for (String path : value.split("\n")) {
                if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    private static void savePaths(List<String> paths) {
        // apply writes to disk asynchronously, but the in-memory value changes at once, so a later
        // loadPaths in the same process already sees the new list.
        prefs().edit().putString(KEY_PATHS, TextUtils.join("\n", paths)).apply();
    }

    @Override
    protected View onCreateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.me_local_edited_video_fragment, null);
        gridView = view.findViewById(R.id.local_edited_video_gv);
        emptyView = view.findViewById(R.id.empty_view);
        // The grid hides itself and shows emptyView whenever the adapter reports zero items.
        gridView.setEmptyView(emptyView);
        return view;
    }

    @Override
    protected void initData() {
        // Cell side in pixels is the screen width less 70, split three ways with integer division.
        // On a 1080-pixel-wide screen that is (1080 - 70) / 3 = 336.
        int size = (ScreenUtil.getScreenWidth(AppContextHolder.getContext()) - 70) / 3;
        adapter = new VideoAdapter(getActivity(), loadPaths(), size);
        // Carries over a delete mode that was set before the view existed.
        adapter.deleteState = deleteState;
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = adapter.getItem(position);
                // Reads the fragment's flag, which setDeleteState keeps in step with the adapter's
                // copy. remove returns false when the path was not selected, so one tap toggles it
                // and a path is never added twice.
                if (deleteState) {
                    if (!adapter.selected.remove(path)) {
                        adapter.selected.add(path);
                    }
                    adapter.notifyDataSetChanged();
                    updateSelectedNumUI(adapter.selected.size());
                } else {
                    play(path);
                }
            }
        });
    }

    private void play(String path) {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileUriHelper.getUri(context, new File(path)), "video/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showError("没有可以播放视频的应用");
        }
    }

    private void notifyActivity() {
        FragmentActivity activity = getActivity();
        // Skipped when the fragment is detached or hosted elsewhere. Updates made then only change
        // bottomState, which getBottomState still returns.
        if (isAdded() && activity instanceof LocalEditedBrowseActivity) {
            ((LocalEditedBrowseActivity) activity).updateBottomState(bottomState);
        }
    }

    @Override
    public boolean isDeleteState() {
        return deleteState;
    }

    @Override
    public void setDeleteState(boolean delState) {
        deleteState = delState;
        if (adapter != null) {
            adapter.deleteState = delState;
            // Leaving delete mode drops the selection, so re-entering starts with nothing checked.
            // The redraw shows or hides every checkbox.
            if (!delState) {
                adapter.selected.clear();
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateSelectedNumUI(int size) {
        // Example: with 3 of 5 videos selected, the bar shows an enabled "删除(3)" in the second
        // colour and select-all text "全选"; with all 5 selected it shows "全不选". Zero restores the
        // grey, disabled defaults, and an empty grid never counts as all selected.
        boolean isZero = size == 0;
        bottomState.setDeleteTextColor(isZero ? 0xff999999 : 0xffff6464);
        bottomState.setDeleteText(isZero ? "删除" : "删除(" + size + ")");
        bottomState.setDeleteEnabled(!isZero);
        boolean selectAll = adapter != null && !isZero && size == adapter.getCount();
        bottomState.setSelectAllText(selectAll ? "全不选" : "全选");
        notifyActivity();
    }

    @Override
    public BottomButtonState getBottomState() {
        return bottomState;
    }

    /**
     * Deletes the selected videos' files and drops them from the list.
     */
    @Override
    public void onDeleteBtnClick() {
        if (adapter == null || adapter.selected.isEmpty()) {
            return;
        }
        // Iterates a copy because selected is changed inside the loop. A path counts as gone when
        // its file was already missing or is deleted now. A file that fails to delete stays listed
        // and selected, so the count shown afterwards still includes it.
        for (String path : new ArrayList<>(adapter.selected)) {
            File file = new File(path);
            if (!file.exists() || file.delete()) {
                adapter.paths.remove(path);
                adapter.selected.remove(path);
            }
        }
        // Writes the adapter's remaining list back in place of the stored one.
        savePaths(adapter.paths);
        adapter.notifyDataSetChanged();
        updateSelectedNumUI(adapter.selected.size());
    }

    @Override
    public void onSelectAllBtnClick() {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Toggles: when every item is selected it clears the selection, otherwise it selects them
        // all. Clearing before addAll avoids duplicate entries.
        if (adapter.selected.size() == adapter.getCount()) {
            adapter.selected.clear();
        } else {
            adapter.selected.clear();
            adapter.selected.addAll(adapter.paths);
        }
        adapter.notifyDataSetChanged();
        updateSelectedNumUI(adapter.selected.size());
    }

    /**
     * paths is the same list the fragment edits on delete. selected holds paths, not positions, so
     * it stays valid when rows are removed.
     */
    private static class VideoAdapter extends BaseAdapter {
        private final Context context;
        private final List<String> paths;
        private final List<String> selected = new ArrayList<>();
        private final int size;
        private boolean deleteState;

        VideoAdapter(Context context, List<String> paths, int size) {
            this.context = context;
            this.paths = paths;
            this.size = size;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public String getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell keeps its two children, cover first and checkbox second, which is
            // the order the getChildAt calls below rely on.
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(context);
                cell.setLayoutParams(new GridView.LayoutParams(size, size));
                SimpleDraweeView coverView = new SimpleDraweeView(context);
                cell.addView(coverView, new FrameLayout.LayoutParams(size, size));
                CheckBox checkBox = new CheckBox(context);
                // A checkbox that is neither clickable nor focusable lets taps fall through to the
                // grid's item click listener, which does the toggling.
                checkBox.setClickable(false);
                checkBox.setFocusable(false);
                cell.addView(checkBox, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            }
            String path = paths.get(position);
            SimpleDraweeView coverView = (SimpleDraweeView) cell.getChildAt(0);
            // Fresco makes the cover of a local video from its file.
            coverView.setImageURI(Uri.fromFile(new File(path)));
            CheckBox checkBox = (CheckBox) cell.getChildAt(1);
            // Visibility and checked state are set on every bind, because a recycled cell may
            // still carry another path's state.
            checkBox.setVisibility(deleteState ? View.VISIBLE : View.GONE);
            checkBox.setChecked(selected.contains(path));
            return cell;
        }
    }
}
