/*
 * Lists the image files of one directory in a four-column sectioned grid, grouped by the day each
 * file was last modified, and handles selection and deletion for the browse activity. Files count
 * as images if they end in .jpg, .png, .jpeg or .gif, in any letter case. initData reads the
 * directory path from the arguments set by newInstance, then scans and groups the files on a
 * TaskExecutor worker. It builds the grid on the UI thread. updateSelectedNumUI turns a selection
 * count into the labels kept in bottomState, and notifyActivity pushes that state to the host
 * activity.
 */
package com.duowan.bi.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import com.duowan.bi.R;
import com.duowan.bi.common.BiLazyFragment;
import com.duowan.bi.me.bean.BottomButtonState;
import com.duowan.bi.me.bean.Img;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.ScreenUtil;
import com.duowan.biger.BiBaseListView;
import com.duowan.biger.SectionedAdapter;
import com.funbox.lang.utils.TaskExecutor;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 本地图片浏览界面
 */

public class LocalEditedImgBrowseFragment extends BiLazyFragment
 implements CompoundButton.OnCheckedChangeListener, LocalEditedBrowseActivity.IDeleteState, LocalEditedBrowseActivity.IBottomState{
    private BiBaseListView listView;

    private String dirPath;
    private ImgGridAdapter gridAdapter;
    private BottomButtonState bottomState;

    /**
     * Returned to the activity through isDeleteState. It is stored even before the grid exists.
     */
    private boolean deleteState = false;
    /**
     * Set to the host activity when that activity implements OnCheckedChangeListener.
     * onCheckedChanged forwards each check change to it.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;

    //image list sorted by date
    private HashMap<String, ArrayList<Img>> imgsByDate;


    @Override
    protected void lazyLoad() {

    }

    /**
     * Pushes state only while attached to a LocalEditedBrowseActivity. Otherwise the update is
     * dropped, and the activity can still read it later through getBottomState.
     */
    private void  notifyActivity() {
        FragmentActivity activity = getActivity();
        if(isAdded() && activity instanceof LocalEditedBrowseActivity) {
            ((LocalEditedBrowseActivity)activity).updateBottomState(bottomState);
        }
    }

    @Override
    public BottomButtonState getBottomState() {
        return bottomState;
    }

    @Override
    protected void initData() {
        // Expects the arguments that newInstance sets.
        Bundle bundle = getArguments();
        // Each initData starts from a fresh BottomButtonState, so labels from an earlier load are
        // not kept.
        bottomState = new BottomButtonState();

        dirPath = bundle.getString(ARG_IMG_DIR_PATH);
        // LinkedHashMap keeps insertion order. Because the files are sorted newest first, the
        // section for the newest day comes first and the others follow in descending order.
        imgsByDate = new LinkedHashMap<>();


        if(isAdded() && getActivity() instanceof CompoundButton.OnCheckedChangeListener) {
            checkedListener = (CompoundButton.OnCheckedChangeListener) getActivity();
        }

        final File dirObj = new File(dirPath);

        // Without a directory nothing loads and gridAdapter stays null, so the delete and
        // select-all handlers do nothing.
        if(!dirObj.isDirectory() || !dirObj.exists()) {
            return;
        }

        showLoading();

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Skips the scan when the fragment was detached before the worker ran.
                if(!LocalEditedImgBrowseFragment.this.isAdded()) {
                    return;
                }

                // Only names are listed here. Full paths are rebuilt below by joining dirPath and
                // the file separator.
                String[] fileNames = dirObj.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File file, String name) {
                        return name.toLowerCase().endsWith(".jpg")
                        || name.toLowerCase().endsWith(".png")
                        || name.toLowerCase().endsWith(".jpeg")
                        || name.toLowerCase().endsWith(".gif");
                    }
                });

                List<String> sortedFiles = sortFileNames(fileNames);


                Img img;

                // Day keys use the yyyy-MM-dd form, so all files modified on the same calendar day
                // fall into one section.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

                String filePath;

                for(String fileName : sortedFiles) {
                    filePath = dirPath + File.separator + fileName;

                    File imgFile = new File(filePath);

                    long lastModifyTime = imgFile.lastModified();
                    img = new Img(filePath,imgFile.getName(), lastModifyTime);

                    String date = dateFormat.format(new Date(lastModifyTime));
                    // Get-or-create: the first file of a day starts a new list, and later files of
                    // that day add to it.
                    ArrayList<Img> imgsInDate = imgsByDate.get(date);
                    if(imgsInDate == null) {
                        imgsInDate = new ArrayList<>();
                    }

                    imgsInDate.add(img);
                    imgsByDate.put(date,imgsInDate);
                }

                // Views may only be touched on the UI thread, so hiding the loader and building
                // the grid are posted there.
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        showGrid(imgsByDate);
                    }
                });
            }
        });
    }

    @Override
    public boolean isDeleteState() {
        return deleteState;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if(checkedListener != null) {
            checkedListener.onCheckedChanged(compoundButton, b);
        }
    }

    //---------------------对应BottomBtnState的交互-------------
    @Override
    public void setDeleteState(boolean deleteState) {
        this.deleteState = deleteState;

        if(gridAdapter != null) {
            gridAdapter.setDeleteState(deleteState);
        }
    }

    @Override
    public void onDeleteBtnClick() {
        if(gridAdapter != null) {
            // The delete button stays enabled only when deleteSelected returns non-zero.
            int state = gridAdapter.deleteSelected();
            bottomState.setDeleteEnabled(state != 0);

            notifyActivity();
        }
    }

    @Override
    public void onSelectAllBtnClick() {
        if(gridAdapter==null || gridAdapter.getImgCount() == 0) return;

        // Select-all works as a toggle. When everything is selected it clears the selection and
        // reports 0. Otherwise it selects all items and reports the adapter's selected count.
        if(gridAdapter.isAllSelected()) {
            gridAdapter.setAllSelected(false);
            updateSelectedNumUI(0);
        } else {
            gridAdapter.setAllSelected(true);
            updateSelectedNumUI(gridAdapter.getSelectedCount());
        }
    }

    @Override
    public void updateSelectedNumUI(int size) {
        // For example, 3 of 10 selected gives colour 0xffff6464, the text 删除(3) and an enabled
        // button, with select-all reading 全选. 10 of 10 changes select-all to 全不选. 0 gives
        // 0xff999999, plain 删除 and a disabled button.
        int color = 0xffff6464;

        boolean isZero = size==0;
        if(isZero) {
            color = 0xff999999;
        }

        bottomState.setDeleteTextColor(color);

        String str = "删除";
        if(!isZero) {
            str += ("(" + String.valueOf(size) + ")");
        }

        bottomState.setDeleteText(str);

        bottomState.setDeleteEnabled(!isZero);

        boolean selectAll = !isZero && size == gridAdapter.getImgCount();
        bottomState.setSelectAllText(selectAll?"全不选":"全选");

        notifyActivity();
    }

    /**
     * Android needs a public no-argument constructor to recreate fragments. Arguments are supplied
     * through newInstance.
     */
    public LocalEditedImgBrowseFragment() {
    }

    private static final String ARG_IMG_DIR_PATH = "arg_img_dir_path";

    public static LocalEditedImgBrowseFragment newInstance(String dirPath) {
        LocalEditedImgBrowseFragment fragment = new LocalEditedImgBrowseFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ARG_IMG_DIR_PATH, dirPath);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sorts the list backed by the given array in place, newest last-modified time first. A
     * comparison involving an empty name, or a path that is not an existing file, returns 0, so
     * such entries count as equal to their neighbour. Each comparison reads both timestamps from
     * disk.
     */
    private List<String> sortFileNames(String[] files) {
        List<String> environmentNames = Arrays.asList(files);
        Collections.sort(environmentNames,  new Comparator<String>() {
            @Override
            public int compare(String x, String y) {
                if(TextUtils.isEmpty(x) || TextUtils.isEmpty(y)) {
                    return 0;
                }

                File fx = new File(dirPath + File.separator + x);
                File fy = new File(dirPath + File.separator + y);

                if(!fx.isFile() || !fx.exists() || !fy.isFile() || !fy.exists()) {
                    return 0;
                }

                // newest first
                return Long.compare(fy.lastModified(), fx.lastModified());
            }
        });

        return environmentNames;
    }

    /**
     * Builds the adapter only once, so later calls with new data are ignored.
     */
    private void showGrid(HashMap<String, ArrayList<Img>> imgsWithDateTitle) {
        if(gridAdapter == null) {
            int numColumns = 4;

            List<SectionedAdapter.Section<String,Img>> list = ImgGridAdapter.buildSections(imgsWithDateTitle);
            // The cell size splits the screen width less 70 px across four columns. For example, a
            // 1080 px screen gives (1080 - 70) / 4 = 252 px, with integer division.
            int imgSize = (ScreenUtil.getScreenWidth(AppContextHolder.getContext()) - 70) / 4;

            gridAdapter = new ImgGridAdapter(getActivity(), list, numColumns, imgSize);
            gridAdapter.setListener(this);

            listView.setAdapter(gridAdapter);
        }
    }

    @Override
    protected View onCreateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.me_local_edited_img_fragment, null);

        listView = view.findViewById(R.id.local_edited_img_lv);

        // The empty view shows when the list has no items to display.
        listView.setEmptyView(view.findViewById(R.id.empty_view));

        return view;
    }
}
