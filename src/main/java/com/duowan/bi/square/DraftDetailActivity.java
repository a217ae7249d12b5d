/*
 * Shows one Draft passed in the intent and pages through its comments. The user can like or
 * dislike the draft, report it, delete it when it is their own, and post a comment with text and
 * at most one picture. initViews reads the draft and finds the views, initData fills the header
 * and loads comment page 0, and bindListeners routes clicks to onClick. A post runs through
 * postComment, an optional image save and upload, then sendComment. The posting flag, the reply
 * ids and the picture panel's visibility are shared state. updatePostButton, onBackPressed and
 * onClick check them to block duplicate posts and to confirm before unsent input is discarded.
 */
package com.duowan.bi.square;

import android.content.Intent;
import com.google.android.material.appbar.AppBarLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.request.CommentAddRequest;
import com.duowan.bi.net.request.DraftCommentListRequest;
import com.duowan.bi.net.request.DraftDeleteRequest;
import com.duowan.bi.net.request.DraftOperateRequest;
import com.duowan.bi.square.view.CommentAddPictureView;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.DialogUtils;
import com.duowan.bi.utils.ImageFileUtils;
import com.duowan.bi.utils.ImageSaveUtils;
import com.duowan.bi.utils.KeyboardUtils;
import com.duowan.bi.utils.LogUtils;
import com.duowan.bi.utils.LoginChecker;
import com.duowan.bi.utils.UrlStringUtils;
import com.duowan.bi.view.ActionSheetDialog;
import com.duowan.bi.view.BiRecyclerView;
import com.duowan.bi.view.ToastUtils;
import com.duowan.bi.wup.ZB.Draft;
import com.facebook.drawee.view.SimpleDraweeView;
import com.funbox.lang.wup.CachePolicy;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * 投稿详情
 */
public class DraftDetailActivity extends BaseActivity implements View.OnClickListener {
    PtrClassicFrameLayout refreshLayout;
    BiRecyclerView commentList;
    CommentAddPictureView addPictureView;
    int maxCommentCount;
    /**
     * Begin id of the comment page last requested through loadComments; a begin id of -1 is never
     * stored here.
     */
    long nextBeginId;
    View commentButton;
    View commentInputShade;

    private SimpleDraweeView userIconView;
    private SimpleDraweeView materialImageView;
    private View likeButton;
    private View dislikeButton;
    private View postCommentButton;
    private TextView userNameView;
    private TextView likeNumView;
    private TextView dislikeNumView;
    TextView commentNumView;
    private TextView createTimeView;
    private TextView contentView;
    private TextView commentPicNumView;
    private ImageView moreButton;
    private View officialBadgeView;

    private View addPictureHandle;
    private View commentInputOutside;
    private EditText commentEdit;

    /**
     * Both reply ids are 0 when the comment is not a reply. setReplyTarget sets them, and
     * resetCommentInput puts them back to 0.
     */
    private long replyCommentId = 0;
    private long replyUserId = 0;

    private boolean fromCommentNotice = false;

    /**
     * postComment sets this to true and clears it only when saving the picture fails. While it is
     * true, updatePostButton disables posting and the shade and picture handle ignore clicks.
     */
    boolean posting = false;

    private String replyText = null;

    Draft draft = null;
    DraftCommentAdapter adapter = null;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1002 with a result is handled. Only the last returned path is added,
        // so picking three images attaches just the third one.
        if (requestCode == 1002 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> pictures = data.getStringArrayListExtra("select_result");
            if (pictures != null && pictures.size() > 0) {
                String imagePath = pictures.get(pictures.size() - 1);
                addPictureView.addPicture(imagePath);
                updatePostButton();
            }
        }
    }

    @Override
    protected void onBackClicked() {
        // Calls super.onBackPressed directly, which skips this class's override: no panel or
        // posting check, only the discard prompt when text or a picture is pending.
        KeyboardUtils.hideKeyboard(this, commentEdit);
        if (TextUtils.isEmpty(commentEdit.getText().toString()) && !addPictureView.hasPictures()) {
            super.onBackPressed();
        } else {
            DialogUtils.showConfirmDialog(this, null, "确认放弃评论内容？", "不发了", "继续编辑");
        }
    }

    @Override
    public void onBackPressed() {
        // The order matters. An open picture panel is closed without leaving the screen. An active
        // post leaves without a prompt. Otherwise the screen closes directly only when there is
        // neither text nor picture.
        if (addPictureView.getVisibility() == View.VISIBLE) {
            addPictureView.setVisibility(View.GONE);
        } else if (posting) {
            super.onBackPressed();
        } else if (TextUtils.isEmpty(commentEdit.getText().toString()) && !addPictureView.hasPictures()) {
            super.onBackPressed();
        } else {
            DialogUtils.showConfirmDialog(this, null, "确认放弃评论内容？", "不发了", "继续编辑");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (commentEdit != null) {
            KeyboardUtils.hideKeyboard(this, commentEdit);
        }
    }

    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    public boolean initViews() {
        // Every later step uses this draft, so a missing extra returns false before the layout is
        // set.
        draft = (Draft) getIntent().getSerializableExtra("draft");
        fromCommentNotice = getIntent().getBooleanExtra("comment", false);
        if (draft == null) {
            return false;
        } else {
            setContentView(R.layout.square_draft_detail_activity);
            likeButton = findView(R.id.btn_like);
            moreButton = findView(R.id.btn_more);
            dislikeButton = findView(R.id.btn_dislike);
            commentButton = findView(R.id.btn_comment);
            postCommentButton = findView(R.id.draft_btn_post_comment);
            likeNumView = findView(R.id.draft_like_num_tv);
            dislikeNumView = findView(R.id.draft_dislike_num_tv);
            commentNumView = findView(R.id.draft_comment_num_tv);
            createTimeView = findView(R.id.create_time);
            commentPicNumView = findView(R.id.comment_added_pic_num_tv);
            materialImageView = findView(R.id.material_img);
            userNameView = findView(R.id.user_name);
            userIconView = findView(R.id.user_icon);
            contentView = findView(R.id.material_content);
            officialBadgeView = findView(R.id.official_accept);

            commentList = findView(R.id.draft_comment_listview);
            refreshLayout = findView(R.id.ptr_frame_layout);

            addPictureHandle = findView(R.id.comment_add_pic_handle);
            addPictureView = findView(R.id.comment_add_pic_view);
            commentEdit = findView(R.id.draft_comment_et);
            commentInputShade = findView(R.id.draft_comment_et_shade);
            commentInputOutside = findView(R.id.comment_input_outside);

            commentList.setLayoutManager(new LinearLayoutManager(this));
            // The list's own pull-refresh is off; pulling is handled by refreshLayout's
            // DraftPtrHandler.
            commentList.setPullRefreshEnabled(false);

            if (fromCommentNotice) {
                // When the screen is opened from a comment notice, ScrollToCommentRunnable is
                // posted on the list with a 600 ms delay.
                commentList.postDelayed(new ScrollToCommentRunnable(this), 600);
            }
            return true;
        }
    }

    @Override
    public void initData() {
        super.initData();
        setTitleText("详情");
        // The delete icon appears only when the logged-in user's uid equals the draft's lUid;
        // onClickRightImage handles that icon.
        if (UserModel.isLogined() && UserModel.getUserProfile() != null && draft != null && UserModel.getUserProfile().tId.lUid == draft.lUid) {
            showRightImage(R.mipmap.btn_remove_draft);
        }
        addPictureView.init(this, commentPicNumView);
        // The adapter is kept in a field and receives the same draft shown in the header.
        commentList.setAdapter(adapter = new DraftCommentAdapter(this, draft));
        showDraft(draft);
        showLoading();
        // Begin id 0 asks for the first page of comments.
        loadComments(0);
    }

    @Override
    public void bindListeners() {
        super.bindListeners();
        userIconView.setOnClickListener(this);
        materialImageView.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        postCommentButton.setOnClickListener(this);
        likeButton.setOnClickListener(this);
        dislikeButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        addPictureHandle.setOnClickListener(this);
        commentInputShade.setOnClickListener(this);
        refreshLayout.setOnClickListener(this);

        ((AppBarLayout) findViewById(R.id.app_bar)).addOnOffsetChangedListener(new AppBarOffsetListener(this));

        refreshLayout.setPtrHandler(new DraftPtrHandler(this));
        refreshLayout.setOnClickListener(this);
        commentEdit.addTextChangedListener(new CommentTextWatcher());

        commentList.setOnScrollListener(new DraftScrollListener(this));
        commentList.setLoadingListener(new DraftLoadMoreListener(this));
    }


    public class CommentTextWatcher implements TextWatcher {
        /**
         * This 60-character limit matches the default hint and the toast text.
         */
        private int maxLength = 60;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text longer than 60 characters is cut back to the first 60. The watcher removes
            // itself around setText so its own edit does not run afterTextChanged again. For
            // example, pasting 75 characters leaves 60 with the cursor at position 60.
            updatePostButton();
            if (s.toString().length() > maxLength) {
                ToastUtils.show("评论超过了60字");
                commentEdit.removeTextChangedListener(this);
                commentEdit.setText(s.toString().substring(0, maxLength));
                commentEdit.setSelection(maxLength);
                commentEdit.addTextChangedListener(this);
            }
        }
    }

    public void updatePostButton() {
        // && binds tighter than ||. So the button is disabled when there is neither text nor
        // picture, and also whenever a post is in progress, whatever the content.
        if (TextUtils.isEmpty(commentEdit.getText().toString()) && !addPictureView.hasPictures() || posting) {
            postCommentButton.setEnabled(false);
        } else {
            postCommentButton.setEnabled(true);
        }
    }


    public void showDraft(Draft s) {
        // A null argument leaves the current draft and all views unchanged.
        if (s != null) {
            draft = s;
            DraftListAdapter.bindDraftView(draft, userNameView, userIconView, createTimeView, contentView, commentNumView, officialBadgeView, materialImageView);
            DraftListAdapter.bindLikeDislikeNum(draft, likeNumView, dislikeNumView);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == userIconView) {
            Intent intent = new Intent();
            intent.setClass(this, UserDraftListActivity.class);
            intent.putExtra("auto_info", draft.tAuthorInfo);
            intent.putExtra("user_id", draft.lUid);
            startActivity(intent);
        } else if (v == materialImageView) {
            //大图查看
            String pic = draft.vPic.get(0);
            if (UrlStringUtils.isGifUrl(pic)) {
                LoginChecker.openGifViewer(this, pic);
            } else {
                ArrayList<String> draftImageUrls = new ArrayList<>();
                draftImageUrls.add(pic);
                LoginChecker.openImageViewer(this, draftImageUrls);
            }
        } else if (v == likeButton) {
            if (UserModel.isLogined()) {
                // iOperate 0 means the user has not rated the draft yet. The count and view update
                // before the request: a like sets iOperate 1 and sends operate 0, and a dislike
                // sets iOperate 2 and sends operate 1. An already rated draft ignores both
                // buttons.
                if (draft.iOperate == 0) {
                    draft.iLikeNum = draft.iLikeNum + 1;
                    draft.iOperate = 1;
                    DraftListAdapter.bindLikeDislikeNum(draft, likeNumView, dislikeNumView);
                    operateDraft(draft, 0);
                }
            } else {
                LoginChecker.goLogin(this);
            }
        } else if (v == dislikeButton) {
            if (UserModel.isLogined()) {
                if (draft.iOperate == 0) {
                    draft.iDislikeNum = draft.iDislikeNum + 1;
                    draft.iOperate = 2;
                    DraftListAdapter.bindLikeDislikeNum(draft, likeNumView, dislikeNumView);
                    operateDraft(draft, 1);
                }
            } else {
                LoginChecker.goLogin(this);
            }
        } else if (v == commentButton) {
            // Opening the keyboard does not change the reply target, so a pending reply stays
            // active.
            KeyboardUtils.showKeyboard(this, commentEdit);
        } else if (v == refreshLayout) {
            // A tap on the refresh layout passes fromUser false, so typed text is kept. The
            // picture panel is closed.
            resetCommentInput(false);
            addPictureView.setVisibility(View.GONE);
        } else if (v == postCommentButton) {
            if (UserModel.isLogined()) {
                postComment(commentEdit.getText().toString(), replyCommentId, replyUserId);
            } else {
                LoginChecker.goLogin(this);
            }
        } else if (v == commentInputShade && !posting) {
            // The shade covers the input while the panel is open or a post is running. Tapping it
            // brings back the keyboard and closes the panel, but the posting check blocks this
            // during a post.
            KeyboardUtils.showKeyboard(this, commentEdit);
            commentInputShade.setVisibility(View.GONE);
            addPictureView.setVisibility(View.GONE);
            commentEdit.requestFocus();
        } else if (v == addPictureHandle && !posting) {
            KeyboardUtils.hideKeyboard(this, commentEdit);
            if (addPictureView.getVisibility() == View.VISIBLE) {
                addPictureView.setVisibility(View.GONE);
                commentInputShade.setVisibility(View.GONE);
            } else {
                // Showing the panel also raises the shade and moves focus from the edit text to
                // it, so typing stops until the shade is tapped.
                addPictureView.setVisibility(View.VISIBLE);
                commentInputShade.setVisibility(View.VISIBLE);
                commentEdit.clearFocus();
                commentInputShade.requestFocus();
            }
        } else if (v == moreButton) {
            // Reporting requires login, and MenuItemClickListener handles the confirm button.
            if (UserModel.isLogined()) {
                ActionSheetDialog sheetDialog = new ActionSheetDialog(this);
                sheetDialog.setMessageText("确定举报该动态");
                sheetDialog.setCancelText("取消");
                sheetDialog.setConfirmText("确定");
                sheetDialog.setButtonTextColor(0xff999999);
                sheetDialog.setOnActionClickListener(new MenuItemClickListener(this));
                sheetDialog.showDialog();
            } else {
                LoginChecker.goLogin(this);
            }
        }
    }

    //点赞or拍砖
    private void operateDraft(Draft draft, final int operate) {
        DraftOperateRequest operateRequest = new DraftOperateRequest(draft.lDraftId, operate);
        // Unlike the other requests, this goes through WupMaster, tagged with this activity's
        // hashCode. OperateDraftCallback is given the operate code and the draft.
        com.funbox.lang.wup.WupMaster.create((Integer) hashCode(), operateRequest).execute(CachePolicy.ONLY_NET, new OperateDraftCallback(this ,operate,draft));
    }


    //查询评论
    void loadComments(long beginId) {
        LogUtils.log("getDraftList beginId: " + beginId);
        // A begin id of -1 only shows the no-more footer and sends no request. Any other value
        // resets the footer, records nextBeginId and fetches that page.
        if (beginId == -1) {
            commentList.showNoMore();
        } else {
            commentList.resetLoadMore();
            nextBeginId = beginId;
            DraftCommentListRequest request = new DraftCommentListRequest(draft.lDraftId, beginId);
            // The callback receives the begin id it asked for, so it can tell the first page from
            // later pages.
            sendRequest(new CommentListCallback(this ,beginId,request), CachePolicy.ONLY_NET, request);
        }
    }

    public void setReplyTarget(long replyCommentId, long replyUserId, String replyText) {
        // The ids stored here are read when the post button is tapped. The picture panel closes so
        // the keyboard can show.
        this.replyText = replyText;
        this.replyCommentId = replyCommentId;
        this.replyUserId = replyUserId;

        commentEdit.setHint("回复 " + replyText);
        commentEdit.requestFocus();
        KeyboardUtils.showKeyboard(this, commentEdit);
        addPictureView.setVisibility(View.GONE);
    }

    private void postComment(String content, long replyCommentId, long replyUserId) {
        // Input that is empty or only whitespace is refused unless a picture is attached; a
        // picture alone is allowed.
        if ((TextUtils.isEmpty(content) || content.trim().equals("")) && !addPictureView.hasPictures()) {
            ToastUtils.show("请输入点东西吧~");
            return;
        }
        showLoading();
        postCommentButton.setEnabled(false);
        // These steps lock the input before any work starts, so a second tap cannot post twice.
        posting = true;
        commentInputShade.setVisibility(View.VISIBLE);
        addPictureView.setVisibility(View.GONE);
        ArrayList<String> pictures = addPictureView.getPictures();
        // Only the first attached picture is used. It is saved again into the temp cache, under a
        // file named after the current time in milliseconds. An empty result path counts as a
        // storage failure and undoes the posting state set above.
        if (pictures.size() > 0) {
            File cacheFileDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.TMP);
            File outFile = new File(cacheFileDir, String.valueOf(System.currentTimeMillis()));
            String outFileName = outFile.getAbsolutePath();
            String commentPhoto = ImageFileUtils.saveImage(pictures.get(0), outFileName);
            if (TextUtils.isEmpty(commentPhoto)) {
                dismissLoading();
                posting = false;
                postCommentButton.setEnabled(true);
                ToastUtils.show("请检查SD卡");
            } else {
                // The callback carries the text and reply ids, because the upload result arrives
                // after this method has returned.
                ImageSaveUtils.upload( null, new File(commentPhoto), "http://res.example/upload")
                .execute( new ImageUploadCallback(this ,content ,replyCommentId ,replyUserId));
            }
        } else {
            sendComment(content, null, replyCommentId, replyUserId);
        }
    }


    void sendComment(String content, String pictureUrl, long replyCommentId, long replyUserId) {
        // A null or empty pictureUrl sends an empty picture list; the no-picture branch of
        // postComment passes null.
        ArrayList<String> vCommentPic = new ArrayList<>();
        if (!TextUtils.isEmpty(pictureUrl)) {
            vCommentPic.add(pictureUrl);
        }
        CommentAddRequest commentAddRequest = new CommentAddRequest(draft.lDraftId, content, vCommentPic, replyCommentId, replyUserId);
        sendRequest(new PostCommentCallback(this), CachePolicy.ONLY_NET, commentAddRequest);
    }


    @Override
    public void onClickRightImage(View rightImage) {
        // The confirm action goes to DeleteConfirmListener, which is given the dialog itself.
        ActionSheetDialog sheetDialog = new ActionSheetDialog(this);
        sheetDialog.setTitleText("提示").setMessageText("你确定要删除这条投稿吗？").setConfirmText("确定").setCancelText("取消").setButtonTextColor(0xff999999).setOnActionClickListener(new DeleteConfirmListener(this ,sheetDialog)).showDialog();
    }

    //删除投稿
    final void deleteDraft() {
        // A null draft sends nothing.
        if (draft != null) {
            DraftDeleteRequest deleteRequest = new DraftDeleteRequest(draft.lDraftId);
            sendRequest(new DeleteDraftCallback(this ), CachePolicy.ONLY_NET, deleteRequest);
        }
    }
    void resetCommentInput(boolean fromUser) {
        // fromUser true always clears the text and the reply target. False clears them only when
        // the input is already empty, so typed text survives a tap outside. The keyboard is hidden
        // in both cases.
        boolean inputNotEmpty = !TextUtils.isEmpty(commentEdit.getText().toString());
        if (fromUser || !inputNotEmpty) {
            commentEdit.setText("");
            commentEdit.setHint("发评论（不超过60字）");
            replyCommentId = 0;
            replyUserId = 0;
            replyText = null;
        }
        KeyboardUtils.hideKeyboard(this, commentEdit);
    }
}
