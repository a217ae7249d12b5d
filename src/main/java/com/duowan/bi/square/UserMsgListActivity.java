/*
 * Shows a pull-to-refresh comment list with a reply box where a logged-in user posts text plus at
 * most one uploaded picture, the first one picked. initViews builds the list and adapter,
 * bindListeners wires the click, text, scroll and load listeners, and initData loads the first
 * page with id 0. The reply target (replyToName, replyCommentId, replyParentId) and the submitting
 * flag are shared by startReply, onClick and the submit path. submitComment either compresses and
 * uploads the picture and hands over to CommentUploadCallback, or calls sendComment directly.
 * While submitting is set, taps on the reply controls are ignored and back no longer asks to
 * discard the draft.
 */
package com.duowan.bi.square;

import android.content.Intent;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.R;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.comment.CommentAddRequest;
import com.duowan.bi.net.comment.CommentListRequest;
import com.duowan.bi.square.view.CommentAddPictureView;
import com.duowan.bi.utils.CommonUtils;
import com.duowan.bi.utils.DialogUtils;
import com.duowan.bi.utils.ImageFileUtils;
import com.duowan.bi.utils.ImageSaveUtils;
import com.duowan.bi.utils.KeyboardUtils;
import com.duowan.bi.utils.LoginChecker;
import com.duowan.bi.view.BiRecyclerView;
import com.duowan.bi.view.DividerItemDecoration;
import com.duowan.bi.view.ToastUtils;
import com.funbox.lang.wup.CachePolicy;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserMsgListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Caps the draft at maxLength characters and refreshes the post button on every edit, so the
     * button follows the text without a separate check.
     */
    public class ReplyTextWatcher implements TextWatcher {
        private int maxLength = 60;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updatePostButtonState();

            // Example: pasting 65 characters shows the toast, keeps the first 60 and puts the
            // cursor at 60. The watcher is removed around setText because setText would fire
            // afterTextChanged on this same watcher again.
            if(s.toString().length() > maxLength) {
                ToastUtils.show("评论超过了60字");
                draftEditText.removeTextChangedListener(this);
                draftEditText.setText(s.toString().substring(0, maxLength));
                draftEditText.setSelection(maxLength);
                draftEditText.addTextChangedListener(this);
            }
        }
    }

    /**
     * Handed to the adapter in initViews, so list rows can report which comment and name a reply
     * targets.
     */
    public interface ReplyCallback {
        void onReplySubmitted(long currentCommentId, long replyCommentId, long replyParentId, String replyToName);
    }


    private ReplyCallback callback = new CommentReplyCallback(this);

    long ownerId;
    CommentListAdapter adapter;

    /**
     * Id given to the last loadComments call; -1 means there is nothing more to load.
     */
    long currentCommentId = 0;
    /**
     * Set at the start of submitComment and cleared there again if compression fails; while true
     * the picture handle, shade and post button do nothing.
     */
    boolean submitting = false;

    BiRecyclerView recyclerView;
    private View replyInputView;
    private View addPicHandle;
    EditText draftEditText;
    private TextView addedPicNumText;
    View postButton;
    private TextView emptyView;
    View draftShade;
    CommentAddPictureView addPictureView;
    long replyCommentId;
    long replyParentId;
    /**
     * startReply compares against this, so the draft is kept when the same name is replied to
     * again and cleared when the name changes.
     */
    private String replyToName = "";

    /**
     * Title-bar back; unlike onBackPressed it does not close an open picture panel first, and it
     * hides the keyboard before deciding.
     */
    @Override
    protected void onBackClicked() {
        KeyboardUtils.hideKeyboard(this, draftEditText);
        // Asks only when not submitting and the reply box is shown and holds text or at least one
        // picture; otherwise it exits at once.
        if(!submitting && replyInputView.getVisibility() == View.VISIBLE && (!TextUtils.isEmpty(draftEditText.getText().toString()) || addPictureView.hasPictures()))
            DialogUtils.showConfirmDialog(this, null, "确认放弃回复？", "不回复了", "继续编辑");
        else
            super.onBackPressed();
    }

    /**
     * System back: an open picture panel is closed and the screen stays. Otherwise a submitting
     * screen exits at once, and a shown reply box with text or pictures asks before leaving.
     */
    @Override
    public void onBackPressed() {
        if(addPictureView.getVisibility() == View.VISIBLE)
            addPictureView.setVisibility(View.GONE);
        else {
            if (submitting)
                super.onBackPressed();
            else {
                if (replyInputView.getVisibility() == View.VISIBLE && (!TextUtils.isEmpty(draftEditText.getText().toString()) || addPictureView.hasPictures()))
                    DialogUtils.showConfirmDialog(this, null, "确认放弃回复？", "不回复了", "继续编辑");
                else
                    super.onBackPressed();
            }
        }
    }

    /**
     * Example: reply to "A", type some text, then reply to "A" again and the text stays; reply to
     * "B" and the text and pictures are cleared.
     */
    final void startReply(String name) {
        if (View.GONE == replyInputView.getVisibility())
            replyInputView.setVisibility(View.VISIBLE);
        if (!replyToName.equals(name)) {
            draftEditText.setText("");
            addPictureView.clearPictures();
            replyToName = name;
        }
        // The picture panel is hidden so the keyboard opened below replaces it.
        addPictureView.setVisibility(View.GONE);
        draftEditText.setHint("回复 " + name);
        draftEditText.requestFocus();
        KeyboardUtils.showKeyboard(this, draftEditText);
    }

    @Override
    public int getPageId() {
        return 0;
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.square_user_msg_list_activity);

        replyInputView = findViewById(R.id.replay_input_item);
        recyclerView = (BiRecyclerView)findView(R.id.msg_rv);
        addPicHandle = findView(R.id.comment_add_pic_handle);
        draftShade = findView(R.id.draft_comment_et_shade);
        addPictureView = (CommentAddPictureView) findView(R.id.comment_add_pic_view);
        draftEditText = (EditText) findView(R.id.draft_comment_et);
        addedPicNumText = (TextView) findView(R.id.comment_added_pic_num_tv);
        postButton = findView(R.id.draft_btn_post_comment);
        emptyView = (TextView) findView(R.id.msg_empty);
        // The reply box stays hidden until startReply opens it.
        replyInputView.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setPullRefreshEnabled(true);

        adapter = new CommentListAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setReplyCallback(callback);

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1002 with RESULT_OK is handled. Of the "select_result" list only the
        // last path is added: [a, b, c] adds c.
        if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                if(data != null) {
                    List<String> pickedPics = data.getStringArrayListExtra("select_result");

                    if(pickedPics != null && pickedPics.size() > 0) {
                        String path = pickedPics.get(pickedPics.size() - 1);
                        addPictureView.addPicture(path);
                        updatePostButtonState();
                    }
                }
            }
        }
    }

    @Override
    public void initData() {
        addPictureView.init(this, addedPicNumText);
        setTitleText("评论");
        loadComments(0);
    }

    /**
     * currentCommentId is updated in both branches, including the -1 case.
     */
    void loadComments(long replyId) {
        currentCommentId = replyId;
        // -1 marks that there is nothing more to load
        if(replyId == -1)
            recyclerView.showNoMore();
        else {
            // Clears an earlier end-of-list marker before fetching; comment lists are always read
            // from the network.
            recyclerView.resetNoMore();
            CommentListRequest req = new CommentListRequest(replyId);
            sendRequest(new LoadCommentsCallback(this, replyId), CachePolicy.ONLY_NET, req);
        }
    }

    @Override
    public void bindListeners() {
        addPicHandle.setOnClickListener(this);
        addPictureView.setOnClickListener(this);
        postButton.setOnClickListener(this);
        draftEditText.addTextChangedListener(new ReplyTextWatcher());
        draftShade.setOnClickListener(this);
        recyclerView.setOnScrollListener(new CommentScrollListener(this));

        recyclerView.setLoadingListener(new CommentRefreshListener(this));
    }

    /**
     * The keyboard is hidden while the edit text still has focus, then focus is cleared and the
     * box hidden.
     */
    final void hideReplyInput() {
        KeyboardUtils.hideKeyboard(this, draftEditText);
        draftEditText.clearFocus();
        replyInputView.setVisibility(View.GONE);
    }

    /**
     * Swaps the list for the empty text or back; the reply box is hidden in both cases.
     */
    void setEmptyState(boolean viewEmpty) {
        emptyView.setVisibility(viewEmpty ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(viewEmpty ? View.GONE : View.VISIBLE);
        replyInputView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_add_pic_handle:
                if (submitting) return;

                KeyboardUtils.hideKeyboard(this, draftEditText);
                // Toggles the picture panel together with the shade. When opening, the shade takes
                // focus from the edit text so typing stops while pictures are chosen.
                if(addPictureView.getVisibility() == View.VISIBLE) {
                    addPictureView.setVisibility(View.GONE);
                    draftShade.setVisibility(View.GONE);
                } else {
                    addPictureView.setVisibility(View.VISIBLE);
                    draftShade.setVisibility(View.VISIBLE);
                    draftEditText.clearFocus();
                    draftShade.requestFocus();
                }
                break;

            // A tap on the shade returns to text entry: keyboard shown, shade and picture panel
            // hidden.
            case R.id.draft_comment_et_shade:
                if(submitting) return;

                KeyboardUtils.showKeyboard(this, draftEditText);
                draftShade.setVisibility(View.GONE);
                addPictureView.setVisibility(View.GONE);

                draftEditText.requestFocus();
                break;

            case R.id.draft_btn_post_comment:
                if(submitting) return;

                // The text is trimmed, so "  " with no picture shows the toast instead of posting.
                String comment = draftEditText.getText().toString().trim();

                if((TextUtils.isEmpty(comment) || comment.trim().equals("")) && !addPictureView.hasPictures()) {
                    ToastUtils.show("请输入点东西吧~");
                } else {
                    // Without a login the login flow starts and the draft is kept; nothing is
                    // sent.
                    if(UserModel.isLogined()) {
                        submitComment(comment, replyCommentId, replyParentId);
                    } else {
                        LoginChecker.startLogin(this);
                    }
                }
                break;
        }
    }

    private void submitComment(final String content, final long replyId, final long parendId) {
        // Button, shade and flag are set before any work so repeated taps cannot start a second
        // post.
        submitting = true;
        showLoading();
        postButton.setEnabled(false);
        submitting = true;
        draftShade.setVisibility(View.VISIBLE);
        addPictureView.setVisibility(View.GONE);

        // Only the first picture in the list is compressed and uploaded.
        ArrayList<String> localFiles = addPictureView.getPictures();

        if(localFiles.size() > 0) {
            File tmpDir = CommonUtils.getCacheDir(CommonUtils.CacheFileType.TMP);
            // The compressed copy goes to the TMP cache directory, named by the current time in
            // milliseconds.
            String uploadPicPath = new File(tmpDir, String.valueOf(System.currentTimeMillis())).getAbsolutePath();
            String uploadedFilePath = ImageFileUtils.compressImage(localFiles.get(0), uploadPicPath);

            // An empty path from compressImage counts as failure: the loading view, flag and
            // button are restored and a toast is shown.
            if(TextUtils.isEmpty(uploadedFilePath)) {
                dismissLoading();
                submitting = false;
                postButton.setEnabled(true);
                ToastUtils.show("请检查SD卡");
            } else
                ImageSaveUtils.upload(null, new File(uploadedFilePath), "http://files.example/upload").execute(new CommentUploadCallback(this, content, replyId, parendId));
        } else
            sendComment(content, null, replyId, parendId);
    }

    /**
     * A null or empty piurl sends an empty picture list; ownerId is passed as the first request
     * field.
     */
    void sendComment(String content, String piurl, long replyId, long parendId) {
        ArrayList<String> pics = new ArrayList<>();
        if(!TextUtils.isEmpty(piurl))
            pics.add(piurl);
        CommentAddRequest req = new CommentAddRequest(ownerId, content, pics, replyId, parendId);
        sendRequest(new SendCommentCallback(this), CachePolicy.ONLY_NET, req);
    }

    @Override
    protected void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(this, draftEditText);
    }

    /**
     * Enabled when not submitting and there is text or at least one picture. The text is not
     * trimmed here, so whitespace alone enables the button.
     */
    public void updatePostButtonState() {
        final String currText = draftEditText.getText().toString();
        if((TextUtils.isEmpty(currText) && !addPictureView.hasPictures()) || submitting)
            postButton.setEnabled(false);
        else
            postButton.setEnabled(true);
    }
}
