/*
 * Shows a list of the user's emoticon packs loaded from the network, with a "create" entry pinned
 * at the top, and reports which row was tapped. loadEmoticons fetches the list for the logged-in
 * user, filters it, prepends a blank bean and hands the list to the adapter. onItemClick then maps
 * position 0 to the create callback and any other position to the select callback with that row's
 * bean. Tapping outside the list hides the whole layout.
 */
package com.duowan.bi.doutu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.duowan.bi.R;
import com.duowan.bi.doutu.adapter.EmoticonPackListAdapter;
import com.duowan.bi.entity.EmoticonBeanRsp;
import com.duowan.bi.entity.GetEmoticonDataRsp;
import com.duowan.bi.model.UserModel;
import com.duowan.bi.net.ProtoCallback2;
import com.duowan.bi.net.ProtoRequest;
import com.duowan.bi.net.ProtoResponse;
import com.duowan.bi.proto.CreateEmoticonRequest;
import com.duowan.bi.proto.EmoticonListRequest;
import com.duowan.biger.BiBaseListView;
import com.funbox.lang.wup.CachePolicy;
import com.dralavo.commonutil.util.Method;

public class EmoticonSelectListLayout extends LinearLayout implements AdapterView.OnItemClickListener {
    private Method.Func<Void> emoticonCreateListener;
    private Method.Func1<EmoticonBeanRsp,Void> emoticonSelectListener;

    private BiBaseListView listView;
    private EmoticonPackListAdapter adapter;

    public EmoticonSelectListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout.inflate(context, R.layout.emoticon_select_list_layout, this);
        listView = (BiBaseListView)findViewById(R.id.emoticon_list);
        adapter = new EmoticonPackListAdapter(getContext());
        listView.setAdapter(adapter);
        // Any tap on the outside area hides this layout with GONE, so it takes no space until it
        // is shown again.
        findViewById(R.id.outside_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setVisibility(View.GONE);
            }
        });

        listView.setOnItemClickListener(this);
    }

    public void loadDataIfEmpty(int groupType, String excludeEmoticonId){
        // Only fetches while the adapter holds no rows; once a load has added rows, including the
        // create entry, later calls do nothing.
        if(adapter.getCount() <= 0){
            loadEmoticons(groupType, excludeEmoticonId);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is the blank bean that loadEmoticons puts at index 0, so that entry never
        // reaches the select callback.
        if(position == 0){
            if(emoticonCreateListener != null){
                emoticonCreateListener.invoke();
            }
        }else{
            if(emoticonSelectListener != null){
                emoticonSelectListener.invoke(adapter.getItem(position));
            }
        }
    }

    public void setEmoticonCreateClickListener(Method.Func<Void> listener) {
        this.emoticonCreateListener = listener;
    }

    public void setOnEmoticonSelectListener(Method.Func1<EmoticonBeanRsp, Void> listener) {
        this.emoticonSelectListener = listener;
    }

    public void loadEmoticons(int groupType, final String excludeEmoticonId){
        // Without a profile or its tId, no request is sent and the list stays as it is.
        if(UserModel.getUserProfile() == null || UserModel.getUserProfile().tId == null){
            return;
        }
        long uid = UserModel.getUserProfile().tId.lUid;
        EmoticonListRequest request = new EmoticonListRequest(uid, groupType);
        ProtoRequest.create(CreateEmoticonRequest.class.hashCode(),request).execute(CachePolicy.CACHE_NET, new ProtoCallback2() {
            @Override
            public void onResponse(ProtoResponse response) {
                GetEmoticonDataRsp getEmoticonDataRsp = response.getResponse(EmoticonListRequest.class);
                if(getEmoticonDataRsp == null || getEmoticonDataRsp.list == null){
                    return;
                }

                // 过滤掉喜欢表情包
                for (int i = getEmoticonDataRsp.list.size() - 1; i >= 0; i--) {
                    EmoticonBeanRsp emoticonBeanRsp = getEmoticonDataRsp.list.get(i);
                    // Drops the user's own uid + "_mystoreloveemoticon" pack, the pack matching
                    // excludeEmoticonId and every collection (isCollection == 1); a null
                    // excludeEmoticonId matches nothing.
                    if(emoticonBeanRsp.emoticonId.equals(UserModel.getUid() + "_mystoreloveemoticon") || emoticonBeanRsp.emoticonId.equals(excludeEmoticonId) || emoticonBeanRsp.isCollection == 1) {
                        getEmoticonDataRsp.list.remove(i);
                    }
                }

                // The blank bean fills position 0 as the create entry that onItemClick expects.
                getEmoticonDataRsp.list.add(0, new EmoticonBeanRsp());
                adapter.addAll(getEmoticonDataRsp.list, true);
            }
        });
    }

    public EmoticonBeanRsp buildEmoticonBean(long uid, String emoticonName, String emoticonId){
        EmoticonBeanRsp emoticonBeanRsp = new EmoticonBeanRsp();
        emoticonBeanRsp.uId = uid;
        emoticonBeanRsp.emoticonName = emoticonName;
        emoticonBeanRsp.emoticonId = emoticonId;

        // Index 1 puts the new pack right after the create entry, at the top of the real packs.
        adapter.insert(emoticonBeanRsp,1);

        return emoticonBeanRsp;
    }
}
