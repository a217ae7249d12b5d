/*
 * Hosts one message-centre page, chosen by the int extra "ext_which_fragment" in the launch
 * intent. Values 1 to 5 select the comment, direct-message, received-like, new-fans and
 * system-message fragments. Any other value, or a missing extra, falls back to the comment
 * fragment. Activity results are forwarded to that fragment only when they are RESULT_OK.
 */
package com.duowan.bi.me;

import android.content.Intent;

import androidx.fragment.app.FragmentTransaction;

import com.duowan.bi.BaseActivity;
import com.duowan.bi.BaseFragment;
import com.duowan.bi.R;

public class UserMsgMainActivity extends BaseActivity {
    private BaseFragment currentFragment = null;

    private void showFragmentFromIntent() {
        int jumpFlag = getIntent().getIntExtra("ext_which_fragment", 1);

        switch (jumpFlag) {
            // The default label is grouped with case 1, so unknown values open
            // UserCommentFragment.
            default:
            case 1:
                currentFragment = new UserCommentFragment();
                break;
            case 2:
                currentFragment = new UserDirectMsgFragment();
                break;
            case 3:
                currentFragment = new UserReceivedLikeFragment();
                break;
            case 4:
                currentFragment = new UserNewFansFragment();
                break;
            case 5:
                currentFragment = new UserSystemMsgFragment();
                break;
        }

        FragmentTransaction fragmentUpdate = getSupportFragmentManager().beginTransaction();
        fragmentUpdate.replace(R.id.content_fl, currentFragment);
        // The commit is allowed to lose state, so the fragment swap still runs if the activity has
        // already saved its state.
        fragmentUpdate.commitAllowingStateLoss();
    }

    @Override
    public int getPageId() {
        return 4;
    }

    @Override
    public boolean initViews() {
        setContentView(R.layout.custom_user_msg_main_activity);
        return true;
    }

    @Override
    public void initData() {
        showFragmentFromIntent();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are not passed on. The hosted fragment only ever sees
        // RESULT_OK.
        if (RESULT_OK == resultCode) {
            if (null != currentFragment) {
                currentFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
