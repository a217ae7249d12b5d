/*
 * Face picker panel for the floating window: a grid whose index 0 is always an add tile,
 * FaceObjImg(0), followed by the user's faces from cache or network. initList must run first,
 * because it creates the adapter every other method uses. show ties the panel to a candidate
 * layout and sets its state to 2; hide resets it to 1 and leaves edit mode. Item clicks open face
 * creation, delete a face in edit mode, or assign a face to the candidate, and results go to
 * OnFaceOperateListener. loadFaces saves the activity and listener that reloadFaces, show and the
 * delete flow reuse later.
 */
package com.duowan.bi.floatwindow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.ebevent.AddFaceEvent;
import com.duowan.bi.ebevent.FaceSelectEvent;
import com.duowan.bi.entity.FaceObjImg;
import com.duowan.bi.entity.GetFaceObjImgRsp;
import com.duowan.bi.floatwindow.FloatWinCreateFaceObjActivity;
import com.duowan.bi.floatwindow.NewFloatWindowActivity;
import com.duowan.bi.floatwindow.adapter.FloatWinFaceSelectAdapter;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.LoadType;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.net.ResponseCode2;
import com.duowan.bi.proto.FaceObjImgRequest;
import com.duowan.bi.proto.ManageFaceObjListRequest;
import com.duowan.bi.utils.StatisticsUtil2;
import com.duowan.bi.view.ToastUtil;
import com.funbox.lang.wup.CachePolicy;
import com.funbox.lang.wup.DataFrom;
import com.dralavo.commonutil.util.Method;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class FloatWinFaceSelectLayoutNew extends LinearLayout implements View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    private RecyclerView recyclerView;
    public TextView editButton;
    public TextView okButton;
    private View closeButton;
    private View btnLayout;
    private View loadingLayout;
    private BaseActivity activity;
    /**
     * Candidate the panel is open for; null while hidden, and show with the same layout closes the
     * panel instead.
     */
    private FloatWinFaceCandidateLayoutNew candidateLayout;
    private OnFaceOperateListener operateListener;
    private Method.Func<Void> closeListener;
    /**
     * Passed to FloatWinCreateFaceObjActivity.start when the add tile is tapped.
     */
    private String from = "from_fw";
    /**
     * Style 1 selects colorFaceUrl and any other value selects faceUrl when a face is reported as
     * selected.
     */
    private int faceStyle;
    private FloatWinFaceSelectAdapter adapter;
    /**
     * True while a delete request is pending; item clicks are ignored during that time.
     */
    private boolean deleting = false;

    public FloatWinFaceSelectLayoutNew(Context context) {
        this(context, null);
    }

    public FloatWinFaceSelectLayoutNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Tapping outside_layout is handled like the close button.
        inflate(context, R.layout.float_win_face_select_layout_new, this);
        recyclerView = (RecyclerView) findViewById(R.id.face_select_brv);
        closeButton = findViewById(R.id.btn_close);
        loadingLayout = findViewById(R.id.loading_layout);
        btnLayout = findViewById(R.id.btn_layout);
        editButton = (TextView) findViewById(R.id.btn_edit);
        okButton = (TextView) findViewById(R.id.btn_ok);
        editButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        findViewById(R.id.outside_layout).setOnClickListener(this);
    }

    /**
     * Index 0 is the add tile, so this is true once at least one user face is listed.
     */
    public boolean hasMultipleFaces() {
        return adapter.getData().size() > 1;
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * The user's faces, without the add tile at index 0. initList must have run first.
     */
    public List<FaceObjImg> getUserFaceList() {
        // Returns a copy, so callers cannot change the adapter's list through it.
        List<FaceObjImg> data = adapter.getData();
        return data.size() > 1 ? new ArrayList<>(data.subList(1, data.size())) : new ArrayList<FaceObjImg>();
    }

    /**
     * The first back press leaves delete mode and the next hides the panel; false means the panel
     * was already hidden and the caller should handle back.
     */
    public boolean handleBack() {
        if(adapter.isDeleteMode()) {
            okButton.performClick();
            return true;
        }
        if(isShowing()) {
            hide();
            return true;
        }
        return false;
    }

    public void addFaceFromEvent(FaceSelectEvent event) {
        FaceObjImg img = new FaceObjImg();
        img.colorFaceUrl = event.rsp.faceColorUrl;
        img.faceUrl = event.rsp.faceUrl;
        img.imgId = event.rsp.imgId;
        img.imgUrl = event.rsp.imgUrl;
        // Inserted at 1, right after the add tile, so the newest face comes first.
        adapter.addData(1, img);
    }

    public void initList(int cols, int spacePx) {
        // faceStyle is read again and the adapter replaced on each call, dropping any loaded
        // faces.
        faceStyle = FaceObjImg.getFaceStyle();
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), cols));
        adapter = new FloatWinFaceSelectAdapter(getContext(), faceStyle);
        recyclerView.setAdapter(adapter);
        adapter.setColumns(cols, spacePx);
        adapter.setOnItemClickListener(this);
    }

    public void show(FloatWinFaceCandidateLayoutNew layout) {
        if(candidateLayout == layout) {
            hide();
            return;
        }
        candidateLayout = layout;
        setVisibility(View.VISIBLE);
        if(candidateLayout != null) {
            candidateLayout.setCandidateState(2);
        }
        if(activity != null && activity instanceof NewFloatWindowActivity) {
            ((NewFloatWindowActivity) activity).onFaceSelectLayoutShow();
        }
        // Only the add tile is present, so faces are fetched from the network using the activity
        // and listener saved by an earlier loadFaces; if none was saved, activity is null and
        // loadFaces does nothing.
        if(adapter.getData().size() <= 1) {
            loadFaces(activity, operateListener, LoadType.PULL_DOWN);
        }
    }

    public void hide() {
        // The close listener is told first, before the views and candidate are reset.
        if(closeListener != null) {
            closeListener.invoke();
        }
        setVisibility(View.GONE);
        if(candidateLayout != null) {
            candidateLayout.setCandidateState(1);
        }
        if(activity != null && activity instanceof NewFloatWindowActivity) {
            ((NewFloatWindowActivity) activity).onFaceSelectLayoutHide();
        }
        loadingLayout.setVisibility(View.GONE);
        deleting = false;
        setEditStateUI(false);
        candidateLayout = null;
    }

    public void reloadFaces(LoadType loadType) {
        loadFaces(activity, operateListener, loadType);
    }

    /**
     * Stores activity and listener for later reloads, then loads only if both an activity exists
     * and a user is logged in. FIRST_IN maps to cache then network, CACHE_PRIORITY to cache only,
     * and every other type to network only.
     */
    public void loadFaces(final BaseActivity activity, final OnFaceOperateListener operateListener, final LoadType loadType) {
        this.activity = activity;
        this.operateListener = operateListener;
        if(activity != null && UserModel.isLogined()) {
            final CachePolicy cachePolicy;
            if (loadType == LoadType.FIRST_IN) {
                cachePolicy = CachePolicy.CACHE_NET;
            } else if (loadType == LoadType.CACHE_PRIORITY) {
                cachePolicy = CachePolicy.ONLY_CACHE;
            } else {
                cachePolicy = CachePolicy.ONLY_NET;
            }

            FaceObjImgRequest.load(UserModel.getUid(), cachePolicy, new ProtoCallback2() {
                @Override
                public void onResponse(ProtoResponse response) {
                    if(!activity.isDestroyed()) {
                        GetFaceObjImgRsp rsp = response.getResponse(FaceObjImgRequest.class);
                        ArrayList<FaceObjImg> faceObjImgs = new ArrayList<>();
                        // The add tile is rebuilt as the first entry on every response.
                        faceObjImgs.add(new FaceObjImg(0));
                        // A cache response always replaces the list, even with just the add tile;
                        // an empty cache under CACHE_PRIORITY also starts a network PULL_DOWN
                        // load.
                        if (response.dataFrom == DataFrom.Cache) {
                            if (rsp == null || rsp.list == null || rsp.list.size() <= 0) {
                                if (loadType == LoadType.CACHE_PRIORITY) {
                                    //缓存没数据，走拉取最新逻辑
                                    loadFaces(activity, operateListener, LoadType.PULL_DOWN);
                                }
                            }


                            if (rsp != null && rsp.list != null && rsp.list.size() > 0) {
                                // Downloads start right away so isFaceFileExist can succeed when
                                // the user taps a face.
                                downloadFaces(rsp.list);
                                faceObjImgs.addAll(rsp.list);
                                if (operateListener != null) {
                                    operateListener.faceLoadSuccess(faceObjImgs);
                                }
                            }

                            adapter.getData().clear();
                            adapter.addData(faceObjImgs);
                        } else {
                            // A network response replaces the list only when it carries faces; an
                            // empty or null result keeps what is already shown.
                            if (rsp != null) {
                                if(rsp.list != null && rsp.list.size() > 0) {
                                    downloadFaces(rsp.list);
                                    faceObjImgs.addAll(rsp.list);
                                    adapter.getData().clear();
                                    adapter.addData(faceObjImgs);
                                    if (operateListener != null) {
                                        operateListener.faceLoadSuccess(faceObjImgs);
                                    }
                                }
                            }
                        }
                    }

                }
            });
        }
    }

    private void downloadFaces(ArrayList<FaceObjImg> faces) {
        for(int i = 0; i < faces.size(); i ++) {
            FaceObjImg img = faces.get(i);
            img.downloadFace();
        }
    }

    /**
     * Keeps exactly one of edit and ok visible and switches the adapter's delete mode to match.
     */
    private void setEditStateUI(boolean editState) {
        adapter.setDeleteMode(editState);
        if(editState) {
            editButton.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        }else {
            editButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.GONE);
        }
    }

    public void setFaceStyle(int style) {
        // The adapter is updated only when the style actually changes.
        if(faceStyle != style) {
            faceStyle = style;
            adapter.setMode(faceStyle);
        }
    }

    /**
     * Deletes one face by imgId while showing the loading overlay, and does nothing when no user
     * is logged in. On success the row is removed locally, the listener is told, and the list is
     * reloaded from the network to resync; on failure the row stays and an error toast is shown.
     */
    private void deleteFace(final FaceObjImg img, final int position) {

        if(UserModel.isLogined()) {
            ArrayList<String> deleteList = new ArrayList<>();
            deleteList.add(img.imgId);
            loadingLayout.setVisibility(View.VISIBLE);
            deleting = true;
            ManageFaceObjListRequest.removeFaceObjImages(UserModel.getUid(), deleteList, new ProtoCallback2() {
                @Override
                public void onResponse(ProtoResponse response) {
                    if(!activity.isDestroyed()) {
                        int errcode = response.resultCode;
                        deleting = false;
                        loadingLayout.setVisibility(View.GONE);
                        if(errcode == ResponseCode2.SUCCESS) {
                            adapter.remove(position);
                            ToastUtil.showSuccess("删除成功");
                            if(operateListener != null) {
                                operateListener.faceDelete(img);
                            }
                            loadFaces(activity, operateListener, LoadType.PULL_DOWN);
                        }else {
                            ToastUtil.showError("删除失败");
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Close and outside taps both hide; ok leaves edit mode and clears the loading overlay.
        switch(v.getId()) {
            case R.id.btn_close:
            case R.id.outside_layout:
                hide();
                break;
            case R.id.btn_edit:
                setEditStateUI(true);
                StatisticsUtil2.onEvent("FWFaceSelectLayoutEditBtnClick");
                break;
            case R.id.btn_ok:
                setEditStateUI(false);
                loadingLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        // Clicks are dropped while a delete is pending and for positions past the data.
        if(deleting || position >= this.adapter.getData().size()) return;

        if(position == 0) {
            // Position 0 is the add tile: posts AddFaceEvent, then opens face creation with the
            // from value.
            EventBus.getDefault().post(new AddFaceEvent());
            FloatWinCreateFaceObjActivity.start(getContext(), from);
            StatisticsUtil2.onEvent("FWAddFaceBtnClick");
        }else {
            StatisticsUtil2.onEvent("FWFaceSelectLayoutItemClick");
            if(this.adapter.isDeleteMode()) {
                deleteFace(this.adapter.getItem(position), position);
            }else {
                FaceObjImg img = this.adapter.getData().get(position);
                // Tapping the face the candidate already has, or tapping with no candidate, only
                // hides the panel.
                if(candidateLayout != null && candidateLayout.getFaceObj() != img) {
                    // If the face file for the current style is not on disk yet, it starts the
                    // download and hides without selecting, so the user has to tap again.
                    if(img.isFaceFileExist(faceStyle)) {
                        candidateLayout.setFaceObj(this.adapter.getItem(position));
                        if(operateListener != null) {
                            // The role comes from the candidate layout, so the listener knows
                            // which slot the face was chosen for.
                            operateListener.faceSelected(img, faceStyle == 1 ? img.colorFaceUrl : img.faceUrl, candidateLayout.getCandidateRole());
                        }
                    }else {
                        img.downloadFace();
                    }
                }
                hide();
            }
        }
    }

    public void setBtnLayoutVisibility(int visibility) {
        btnLayout.setVisibility(visibility);
    }

    public void setFaceOperateListener(OnFaceOperateListener listener) {
        this.operateListener = listener;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setOnCloseListener(Method.Func<Void> closeListener) {
        this.closeListener = closeListener;
    }

    /**
     * Callbacks for selection, deletion and a successful face list load; faceLoadSuccess receives
     * the list with the add tile at index 0.
     */
    public interface OnFaceOperateListener {
        void faceSelected(FaceObjImg img, String path, int role);

        void faceDelete(FaceObjImg deleteImg);

        void faceLoadSuccess(List<FaceObjImg> faceList);
    }
}
