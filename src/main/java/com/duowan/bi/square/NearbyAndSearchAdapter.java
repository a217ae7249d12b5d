/*
 * Binds user rows of NearbyAndSearchActivity into a list view. Each row shows the avatar, nickname
 * and remark from the user's base info, plus a follow button whose state comes from the relation
 * value. The activity builds the follow button's click handler for each item, and a tap on the row
 * opens the user's profile.
 */
package com.duowan.bi.square;

import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.model.FollowButtonHelper;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * The users of NearbyAndSearchActivity: avatar, nickname, signature and a follow button. A tap on
 * a row opens the user's page.
 */
public class NearbyAndSearchAdapter extends BaseListAdapter<NearbyAndSearchItemData> {
    /**
     * Used to inflate rows, build the follow listeners and open profiles on row taps.
     */
    private final NearbyAndSearchActivity activity;

    public NearbyAndSearchAdapter(NearbyAndSearchActivity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * clears: the list replaces the rows; otherwise it is appended. An empty list changes nothing.
     */
    public void setData(List<NearbyAndSearchItemData> data, boolean clears) {
        addAll(data, clears);
    }

    public List<NearbyAndSearchItemData> getData() {
        // Returns the base adapter's items field itself rather than a copy.
        return items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, and a recycled view keeps its old content, so every field below is set
        // again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.nearby_and_search_item, parent, false);
        }
        final NearbyAndSearchItemData item = getItem(position);
        SimpleDraweeView avatarView = (SimpleDraweeView) convertView.findViewById(R.id.user_avatar_sdv);
        TextView nameView = (TextView) convertView.findViewById(R.id.user_nickname_tv);
        TextView remarkView = (TextView) convertView.findViewById(R.id.user_remark_tv);
        TextView followView = (TextView) convertView.findViewById(R.id.user_follow_tv);
        // With no base info, or with an empty icon, the avatar and texts are cleared, so a
        // recycled row shows nothing from its previous user.
        if (item.tBase != null) {
            if (!TextUtils.isEmpty(item.tBase.sIcon)) {
                avatarView.setImageURI(Uri.parse(item.tBase.sIcon));
            } else {
                avatarView.setImageURI((Uri) null);
            }
            nameView.setText(item.tBase.sNickname);
            remarkView.setText(item.tBase.sRemark);
        } else {
            avatarView.setImageURI((Uri) null);
            nameView.setText("");
            remarkView.setText("");
        }
        FollowButtonHelper.updateState(followView, item.iRelation);
        // Listeners are set anew on each bind, so a reused row acts for its current item.
        followView.setOnClickListener(activity.createItemClickListener(item));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row without a user id does nothing on tap.
                if (item.tId != null) {
                    ImageViewerLauncher.openUserProfile(activity, item.tId.lUid, "NearbyAndSearch");
                }
            }
        });
        return convertView;
    }
}
