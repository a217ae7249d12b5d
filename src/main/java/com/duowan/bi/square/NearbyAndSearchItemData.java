package com.duowan.bi.square;

import com.duowan.bi.wup.ZB.UserBase;
import com.duowan.bi.wup.ZB.UserId;
import com.duowan.bi.wup.ZB.UserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * A user row of the nearby / search list: the user, and my relation to them (bit 0 set when I
 * follow them).
 */
public class NearbyAndSearchItemData {
    public UserId tId;
    public UserBase tBase;
    public int iRelation;

    public NearbyAndSearchItemData(UserProfile profile) {
        tId = profile.tId;
        tBase = profile.tBase;
    }

    public static List<NearbyAndSearchItemData> instanceNearbyData(List<UserProfile> users) {
        return fromProfiles(users);
    }

    public static List<NearbyAndSearchItemData> instanceSearchData(List<UserProfile> users) {
        return fromProfiles(users);
    }

    // null entries are skipped
    private static List<NearbyAndSearchItemData> fromProfiles(List<UserProfile> users) {
        ArrayList<NearbyAndSearchItemData> items = new ArrayList<>();
        if (users != null) {
            for (UserProfile profile : users) {
                if (profile != null) {
                    items.add(new NearbyAndSearchItemData(profile));
                }
            }
        }
        return items;
    }
}
