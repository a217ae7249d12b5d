/*
 * Shows one face slot for a role, where role 0 uses the single-face key and roles 1 and 2 the two
 * paired keys, with a role icon and a background that mark selection. setFaceObj shows the face
 * and stores its faceGroupId in preferences under the role's key, and findSavedFace finds that id
 * again in a list so a slot can be restored. setCandidateRole resets the look to state 1, so call
 * it before setCandidateState.
 */
package com.duowan.bi.floatwindow.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.duowan.bi.R;
import com.duowan.bi.entity.FaceObjImg;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dralavo.commonutil.util.PrefUtil;

import java.util.List;

public class FloatWinFaceCandidateLayoutNew extends RelativeLayout {
    private SimpleDraweeView faceImage;
    private  ImageView roleIcon;
    private int candidateRole = 0;
    private FaceObjImg faceObj;

    public FloatWinFaceCandidateLayoutNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        RelativeLayout.inflate(context, R.layout.float_window_face_candidate_layout_new, this);

        faceImage = (SimpleDraweeView)findViewById(R.id.user_face_sdv);
        roleIcon = (ImageView)findViewById(R.id.face_role_iv);
    }

    /**
     * Returns the first list entry whose faceGroupId equals the id saved for the role. Returns
     * null for a null list, a missing saved id or no match.
     */
    public static FaceObjImg findSavedFace(List<FaceObjImg> list, int candidateRole) {
        int id = 0;
        switch (candidateRole) {
            case 0:
                id = R.string.pref_key_last_single_face_id_s;
                break;
            case 1:
                id = R.string.pref_key_last_attacker_face_id_s;
                break;
            case 2:
                id = R.string.pref_key_last_victim_face_id_s;
                break;
        }

        String savedId = PrefUtil.getString(id, null);
        if (list != null && !TextUtils.isEmpty(savedId)) {
            for (int i = 0; i < list.size(); i++) {
                if (savedId.equals(list.get(i).faceGroupId)) {
                    return list.get(i);
                }
            }
        }

        return null;
    }

    public int getCandidateRole() {
        return candidateRole;
    }

    public FaceObjImg getCurrFaceGroup() {
        return faceObj;
    }

    /**
     * Role 0 shows no icon and only switches the background. Other roles set both the icon and the
     * background, where states 0 and 1 look normal and only state 2 looks selected. Any role
     * except 1 gets the role-2 drawables, because the checks test only for 1.
     */
    public void setCandidateState(int candidateState) {
        if (this.candidateRole == 0) {
            roleIcon.setVisibility(View.GONE);
            setBackgroundResource(candidateState == 2 ? R.drawable.face_candidate_attacker_selected_bg : R.drawable.face_candidate_white_circle_bg);
        } else {
            roleIcon.setVisibility(View.VISIBLE);
            int iconResId = R.drawable.face_candidate_role_attacker_normal;
            switch (candidateState) {
                case 0:
                case 1:
                    iconResId = this.candidateRole == 1 ? R.drawable.face_candidate_role_attacker_normal : R.drawable.face_candidate_role_victim_normal;
                    break;
                case 2:
                    iconResId =this.candidateRole == 1 ? R.drawable.face_candidate_role_attacker_selected : R.drawable.face_candidate_role_victim_selected;
                    break;
            }

            roleIcon.setImageResource(iconResId);
            int backgroundResId;
            switch (candidateState) {
                case 2:
                    backgroundResId = this.candidateRole == 1 ? R.drawable.face_candidate_attacker_selected_bg : R.drawable.face_candidate_victim_selected_bg;
                    break;
                default:
                    backgroundResId = R.drawable.face_candidate_white_circle_bg;
                    break;
            }

            setBackgroundResource(backgroundResId);
        }
    }

    public void onRoleChanged(int role) {

    }

    public FaceObjImg getFaceObj() {
        return faceObj;
    }

    /**
     * With face style 1, a face without colorFaceUrl counts as none, so the empty icon is shown
     * and nothing is saved. A null face leaves the saved id unchanged.
     */
    public void setFaceObj(FaceObjImg obj) {
        if (FaceObjImg.getFaceStyle() == 1) {
            if (obj != null && TextUtils.isEmpty(obj.colorFaceUrl)) {
                obj = null;
            }
        }
        this.faceObj = obj;
        if (obj == null) {
            ImageSelectorUtil.loadImage(faceImage, R.drawable.fw_face_candidate_empty_icon);
        } else {
            ImageSelectorUtil.loadImage(faceImage, this.faceObj.imgUrl);
            if (candidateRole == 1) {
                PrefUtil.putString(R.string.pref_key_last_attacker_face_id_s, obj.faceGroupId);
            } else if (candidateRole == 2) {
                PrefUtil.putString(R.string.pref_key_last_victim_face_id_s, obj.faceGroupId);
            } else if (candidateRole == 0) {
                PrefUtil.putString(R.string.pref_key_last_single_face_id_s, obj.faceGroupId);
            }
        }
    }

    /**
     * Resets to state 1, so a selected slot looks unselected after its role changes.
     */
    public void setCandidateRole(int candidateRole) {
        this.candidateRole = candidateRole;
        setCandidateState(1);
    }
}
