/*
 * Builds the "me" tab from a fixed set of clickable entries that all route to one onClick.
 * showUser fills the header from UserModel's profile; it runs on the first data load and again
 * each time the tab becomes visible. onClick first handles the three entries that work without an
 * account and sends every other tap to sign-in when signed out. Otherwise it opens the matching
 * screen with the current uid, and sign-out clears local state and redraws the header at once.
 */
package com.duowan.bi.me;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.duowan.bi.AboutUsActivity;
import com.duowan.bi.BaseFragment;
import com.duowan.bi.R;
import com.duowan.bi.biz.user.UsedMaterialListActivity;
import com.duowan.bi.biz.user.UserCustomMaterialListActivity;
import com.duowan.bi.ebevent.CacheClearEvent;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.wup.ZB.UserProfile;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

/**
 * The "me" tab: the signed-in user's header (or a sign-in prompt), the message centre, the user's
 * materials, local saves and liked moments, and the account and app settings. Entries that need an
 * account open the sign-in screen while signed out.
 */
public class MeMainFragment extends BaseFragment implements View.OnClickListener {
    private SimpleDraweeView avatarView;
    private TextView nicknameView;
    private TextView userIdView;
    private TextView signView;
    private View logoutView;

    @Override
    protected View createView(@NotNull LayoutInflater inflater) {
        return inflater.inflate(R.layout.me_main_fragment, null);
    }

    @Override
    protected void initViews() {
        avatarView = findView(R.id.me_avatar_sdv);
        nicknameView = findView(R.id.me_nickname_tv);
        userIdView = findView(R.id.me_userid_tv);
        signView = findView(R.id.me_sign_tv);
        logoutView = findView(R.id.me_logout_tv);
        // Every id here gets this fragment as its click listener, so each one needs a branch in
        // onClick.
        int[] entries = {R.id.me_header_layout, R.id.me_msg_comment_tv, R.id.me_msg_chat_tv, R.id.me_msg_like_tv,
                R.id.me_msg_fans_tv, R.id.me_msg_system_tv, R.id.me_custom_material_tv, R.id.me_used_material_tv,
                R.id.me_local_edited_tv, R.id.me_given_favor_tv, R.id.me_permission_center_tv,
                R.id.me_safe_center_tv, R.id.me_info_export_tv, R.id.me_about_tv, R.id.me_logout_tv};
        for (int id : entries) {
            findView(id).setOnClickListener(this);
        }
    }

    @Override
    protected void initData() {
        showUser();
    }

    @Override
    protected void onVisible() {
        // Sign-in, profile edits and log-off happen on other screens: read the user again on return.
        showUser();
    }

    private void showUser() {
        // Guards calls made before initViews has looked up the views.
        if (nicknameView == null) {
            return;
        }
        // A profile lacking tBase or tId is shown the same way as a signed-out user.
        UserProfile profile = UserModel.isLogined() ? UserModel.getUserProfile() : null;
        if (profile != null && profile.tBase != null && profile.tId != null) {
            nicknameView.setText(profile.tBase.sNickname);
            userIdView.setText("装B号：" + profile.tId.lUid);
            userIdView.setVisibility(View.VISIBLE);
            signView.setText(profile.tBase.sRemark);
            // A null or empty icon leaves the avatar showing whatever image it already had.
            if (profile.tBase.sIcon != null && !profile.tBase.sIcon.isEmpty()) {
                avatarView.setImageURI(Uri.parse(profile.tBase.sIcon));
            }
            logoutView.setVisibility(View.VISIBLE);
        } else {
            nicknameView.setText("点击登录");
            userIdView.setVisibility(View.GONE);
            signView.setText("");
            // Clearing with a null Uri removes the previous user's avatar after sign-out.
            avatarView.setImageURI((Uri) null);
            logoutView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        int id = v.getId();
        // These three branches return before the sign-in check, so they open even when signed out.
        if (id == R.id.me_local_edited_tv) {
            startActivity(new Intent(context, LocalEditedBrowseActivity.class));
            return;
        } else if (id == R.id.me_permission_center_tv) {
            PermissionCenterActivity.Starter.start(context);
            return;
        } else if (id == R.id.me_about_tv) {
            startActivity(new Intent(context, AboutUsActivity.class));
            return;
        }
        // Everything below belongs to an account.
        if (!UserModel.isLogined()) {
            ImageViewerLauncher.toLogin(context);
            return;
        }
        // Read only after the sign-in check, so each branch below gets the signed-in uid.
        long uid = UserModel.getUid();
        if (id == R.id.me_header_layout) {
            ImageViewerLauncher.openUserProfile(context, uid, "me");
        } else if (id == R.id.me_msg_comment_tv) {
            openMessages(context, 1);
        } else if (id == R.id.me_msg_chat_tv) {
            openMessages(context, 2);
        } else if (id == R.id.me_msg_like_tv) {
            openMessages(context, 3);
        } else if (id == R.id.me_msg_fans_tv) {
            openMessages(context, 4);
        } else if (id == R.id.me_msg_system_tv) {
            openMessages(context, 5);
        } else if (id == R.id.me_custom_material_tv) {
            UserCustomMaterialListActivity.start(context, uid);
        } else if (id == R.id.me_used_material_tv) {
            UsedMaterialListActivity.start(context, uid);
        } else if (id == R.id.me_given_favor_tv) {
            GivenMomentFavorActivity.start(context);
        } else if (id == R.id.me_safe_center_tv) {
            SafeCenterActivity.Launcher.launch(context);
        } else if (id == R.id.me_info_export_tv) {
            UserInfoExportActivity.Starter.start(context);
        } else if (id == R.id.me_logout_tv) {
            // The local sign-out that the account screens use (see SafeCenterActivity).
            UserModel.logout(context);
            // Posts CacheClearEvent to any subscribers, then redraws the header in its signed-out
            // form without waiting for onVisible.
            EventBus.getDefault().post(new CacheClearEvent());
            showUser();
        }
    }

    /**
     * The message centre shows one list: 1 comments, 2 private messages, 3 likes, 4 new fans, 5 notices.
     */
    private void openMessages(Context context, int which) {
        Intent intent = new Intent(context, UserMsgMainActivity.class);
        intent.putExtra("ext_which_fragment", which);
        startActivity(intent);
    }
}
