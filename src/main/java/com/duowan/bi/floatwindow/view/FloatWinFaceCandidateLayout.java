/*
 * Shows one face slot, with an image, a name and a delete button, for the face group chosen for a
 * role. setUser shows the group's image for that role, stores the group id in preferences and
 * shows the name. setCandidateState picks the backgrounds for the current state and shows the
 * delete button only when the slot is selected and a group is set.
 */
package com.duowan.bi.floatwindow.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.entity.FaceGroupRsp;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dralavo.commonutil.util.PrefUtil;

public class FloatWinFaceCandidateLayout extends RelativeLayout {
    private RelativeLayout userFaceLayout;
    private RelativeLayout userNameLayout;
    private SimpleDraweeView userFaceView;
    private TextView userNameView;
    public ImageView deleteButton;
    /**
     * Chooses between the role-1 drawables and the others, and selects the preference key that
     * setUser writes; no setter here changes it from 1.
     */
    private int role = 1; 	//执行者
    /**
     * 0 is empty, 1 normal and 2 selected, matching the drawables chosen in setCandidateState.
     */
    private int candidateState = 0;

    private FaceGroupRsp faceGroup;
    private String userImgUrl;

    public FloatWinFaceCandidateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(context, R.layout.float_window_face_candidate_layout, this);

        userNameLayout = (RelativeLayout)findViewById(R.id.user_name_layout);
        userNameView = (TextView)findViewById(R.id.user_name);
        userFaceView = (SimpleDraweeView)findViewById(R.id.user_face_sdv);
        userFaceLayout = (RelativeLayout)findViewById(R.id.user_face_layout);
        deleteButton = (ImageView)findViewById(R.id.btn_del_face);
    }

    public FaceGroupRsp getCurrFaceGroup() {
        return faceGroup;
    }

    public String getCurrUserImgUrl() {
        return userImgUrl;
    }

    /**
     * Any state other than 0, 1 or 2 falls back to the role-1 empty name background. Only state 2
     * gets a role-specific circle background.
     */
    public void setCandidateState(int candidateState) {
        this.candidateState = candidateState;
        int nameDrawable = R.drawable.face_candidate_attacker_name_bg_empty;
        switch (candidateState) {
            case 0:
                nameDrawable = (role == 1 ? R.drawable.face_candidate_attacker_name_bg_empty : R.drawable.face_candidate_victim_name_bg_empty);
                break;
            case 1:
                nameDrawable = (role == 1 ? R.drawable.face_candidate_attacker_name_bg_normal : R.drawable.face_candidate_victim_name_bg_normal);
                break;
            case 2:
                nameDrawable = (role == 1 ? R.drawable.face_candidate_attacker_name_bg_selected : R.drawable.face_candidate_victim_name_bg_selected);
                break;
            default:
                nameDrawable = R.drawable.face_candidate_attacker_name_bg_empty;
                break;
        }

        // The delete button is visible only in state 2 with a group set.
        deleteButton.setVisibility(candidateState == 2 && faceGroup != null ? View.VISIBLE : View.GONE);
        userFaceLayout.setBackgroundResource(candidateState != 2 ? R.drawable.face_candidate_white_circle_bg : (role == 1 ? R.drawable.face_candidate_attacker_selected_bg : R.drawable.face_candidate_victim_selected_bg));
        userNameLayout.setBackgroundResource(nameDrawable);
    }

    public void setOnFaceDeleteListener(OnClickListener l) {
        deleteButton.setOnClickListener(l);
    }

    /**
     * setUser reads the candidateState set earlier, and setCandidateState reads the faceGroup set
     * earlier, so the delete button stays consistent whichever of the two is called first.
     */
    public void setUser(FaceGroupRsp faceGroup) {
        String userImgUrl = null;
        if (faceGroup != null) {
            userImgUrl = faceGroup.getCurrUserImgUrl(role);
            if (role == 1) {
                // FloatWinFaceCandidateLayoutNew.findSavedFace reads the same keys to restore a
                // face. A null group leaves the stored id unchanged.
                PrefUtil.putString(R.string.pref_key_last_attacker_face_id_s, faceGroup.faceGroupId);
            } else {
                PrefUtil.putString(R.string.pref_key_last_victim_face_id_s, faceGroup.faceGroupId);
            }
        }

        // A null group, or an empty URL for this role, shows the empty placeholder.
        if (TextUtils.isEmpty(userImgUrl)) {
            ImageSelectorUtil.loadImage(userFaceView, R.drawable.user_face_empty_icon);
        } else {
            ImageSelectorUtil.loadImage(userFaceView, userImgUrl);
        }

        this.faceGroup = faceGroup;
        this.userImgUrl = userImgUrl;

        if (this.faceGroup == null) {
            userNameView.setText("");
            deleteButton.setVisibility(View.INVISIBLE);
        } else {
            if (candidateState == 2) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.INVISIBLE);
            }
            userNameView.setText(faceGroup.faceGroupName);
        }
    }
}
