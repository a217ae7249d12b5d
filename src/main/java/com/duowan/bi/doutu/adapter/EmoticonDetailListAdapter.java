/*
 * Drives the emoticon detail list, which mixes its own row kinds with the comment rows of the
 * material list adapter it extends. Emoticon lists are first turned into rows of up to three image
 * URLs by buildCommentRows or buildCommentRowsLimited. Item types -1 to -4 mark an emoticon row,
 * the empty placeholder, the action bar and its divider. getView switches on that type and binds
 * emoticon rows through EmoticonRowHolder, using the current unfold settings and click listener.
 * It binds the action bar with the moment, favors and action listener set through the setters;
 * other types fall back to the parent adapter.
 */
package com.duowan.bi.doutu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.bi.R;
import com.duowan.bi.entity.EmoticonImgBean;
import com.duowan.bi.tool.MaterialEditListAdapter;
import com.duowan.bi.tool.bean.MaterialListComment;
import com.duowan.bi.wup.ZB.CommentEx;
import com.duowan.bi.wup.ZB.ContentItem;
import com.duowan.bi.wup.ZB.Favor;
import com.duowan.bi.wup.ZB.Moment;
import com.duowan.biger.BiBaseListView;

import java.util.ArrayList;
import java.util.List;

public class EmoticonDetailListAdapter extends MaterialEditListAdapter {

    //表情项点击回调
    private OnEmoticonItemClickListener emoticonClickListener;

    //收起/展开回调
    private OnChangeUnfoldStateCallback unfoldStateCallback;

    //详情操作事件回调
    private OnDetailActionListener detailActionListener;

    //展开按钮显示模式
    private int unfoldMode=-1;

    //收起/展开显示在第几行
    private int unfoldRowIndex=2;

    //隐藏操作栏
    private boolean hideOperateBar;

    //展开按钮文字中显示的表情总数（查看全部XX张表情图）
    private int totalEmoticonCount;

    //操作栏绑定的moment数据
    private Moment moment;

    //点赞信息列表
    private List<Favor> favors;
    // The bar that shows the current favors; setFavors clears it so the next bind applies them.
    private EmoticonDetailActionBar favorsBar;

    public EmoticonDetailListAdapter(Context context) {
        super(context, 3);
    }

    /**
     * Splits the emoticons into rows of three, copying only each image URL into a ContentItem; the
     * last row takes whatever remains. Example: 7 emoticons give ceil(7/3) = 3 rows, covering
     * indices 0-2, 3-5 and 6. A null or empty list yields a single -2 row, so the empty view is
     * shown.
     */
    public static ArrayList<MaterialListComment> buildCommentRows(List<EmoticonImgBean> emoticonList){
        ArrayList<MaterialListComment> result = new ArrayList<>();
        if(emoticonList!=null&&emoticonList.size()>0){
            int rowCount = (int) Math.ceil(emoticonList.size() / 3.0);
            for (int i = 0; i < rowCount; ++i) {
                CommentEx comment = new CommentEx();
                comment.vItem = new ArrayList<>(3);
                int start = i * 3;
                int end = (i + 1) * 3;
                if (i == rowCount - 1) {
                    end = emoticonList.size();
                }
                List<EmoticonImgBean> rowEmoticonList = emoticonList.subList(start, end);
                ArrayList<ContentItem> contentItems = new ArrayList<>(end - start);
                for (int j = 0; j < rowEmoticonList.size(); ++j) {
                    EmoticonImgBean emoticon = rowEmoticonList.get(j);
                    ContentItem item = new ContentItem();
                    item.sPicUrl = emoticon.imgUrl;
                    contentItems.add(item);
                }
                comment.vItem.addAll(contentItems);
                result.add(new MaterialListComment(-1,"",comment));
            }
        }else{
            result.add(new MaterialListComment(-2,"",null));
        }
        return result;
    }


    public void setOnEmoticonItemClickListener(OnEmoticonItemClickListener listener) {
        this.emoticonClickListener = listener;
    }

    public void setFavors(List<Favor> favors) {
        this.favors = favors;
        favorsBar = null;
    }

    public void setTotalEmoticonCount(int total) {
        this.totalEmoticonCount=total;
    }

    /**
     * 设置收起、展开按钮的位置
     */
    public void setUnfoldRowIndex(int rowIndex) {
        this.unfoldRowIndex=rowIndex;
    }

    /**
     * 设置收起、展开按钮的显示模式
     * @param mode 为0时显示收起、展开按钮
     */
    public void setUnfoldMode(int mode) {
        this.unfoldMode=mode;
    }

    @Override
    public int getItemViewType(int position) {
        // A null item maps to type 1, and any item type not listed here is resolved by the parent
        // adapter.
        if(items.get(position)!=null){
            switch (items.get(position).itemType){
                case -4://操作栏分隔行
                    return -4;
                case -3://操作栏
                    return -3;
                case -2://表情为空
                    return -2;
                case -1://表情行
                    return -1;
                default:
                    return super.getItemViewType(position);
            }
        }else{
            return 1;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 10;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The parent is cast to BiBaseListView, so this adapter has to be attached to that list
        // type.
        if (listView == null)
            listView = (BiBaseListView) parent;

        int type = getItemViewType(position);
        EmoticonDetailActionBar opBar=null;
        EmoticonRowHolder emoticonRowHolder=null;
        switch (type) {
            case -2:{
                // The empty placeholder row is inflated fresh on every call and ignores
                // convertView; the divider row below does the same.
                convertView = LayoutInflater.from(context).inflate(R.layout.emoticon_detail_emoticon_empty_item, parent, false);
            }break;
            case -1:{
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.emoticon_detail_emoticon_item, parent, false);
                    emoticonRowHolder = new EmoticonRowHolder(context,this,convertView);
                    convertView.setTag(emoticonRowHolder);
                }else{
                    emoticonRowHolder =(EmoticonRowHolder) convertView.getTag();
                }
                // The unfold settings and callback are pushed on every bind, so values changed
                // through the setters reach recycled rows at the next redraw.
                if(emoticonRowHolder!=null){
                    emoticonRowHolder.setUnfoldMode(unfoldMode);
                    emoticonRowHolder.setUnfoldRowIndex(unfoldRowIndex);
                    emoticonRowHolder.setTotalCount(totalEmoticonCount);
                    emoticonRowHolder.setOnChangeUnfoldStateCallback(unfoldStateCallback);
                }
            }break;
            case -3:{
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.emoticon_detail_operate_bar_layout, parent, false);
                    opBar = new EmoticonDetailActionBar(context, convertView);
                    convertView.setTag(opBar);
                }else{
                    opBar=(EmoticonDetailActionBar) convertView.getTag();
                }
                // Favors are applied to a new bar and after setFavors, so a recycled bar shows the
                // current favors and keeps the user's own favor between two loads.
                if(opBar!=null&&opBar!=favorsBar) {
                    opBar.showFavorPeople(favors);
                    favorsBar=opBar;
                }
                // The moment and the action listener are bound only once setOnDetailActionListener
                // has supplied a listener; until then the bar is left unbound.
                if(opBar!=null&&detailActionListener!=null) {
                    opBar.bind(moment);
                    opBar.setActionListener(detailActionListener);
                }
            }break;
            case -4:{
                convertView = LayoutInflater.from(context).inflate(R.layout.emoticon_detail_emoticon_comment_divider_item, parent, false);
            }break;
            default:{
                convertView= super.getView(position,convertView,parent);
            }
        }

        // Only the -1 branch creates a holder, so this binding runs for emoticon rows alone. The
        // last-row flag is measured against the full item count, comment rows included.
        if(emoticonRowHolder!=null){
            emoticonRowHolder.bind(getItem(position),position,position==getCount()-1);
            emoticonRowHolder.setOnEmoticonItemClickListener(emoticonClickListener);
        }
        return convertView;
    }

    public void setOnChangeUnfoldStateCallback(OnChangeUnfoldStateCallback callback) {
        this.unfoldStateCallback=callback;
    }

    @Override
    public List<MaterialListComment> getItems() {
        // Returns a new empty list when items is null, so callers can iterate without a null
        // check. Changes made to that fallback list never reach the adapter.
        return items==null?new ArrayList<MaterialListComment>():items;
    }

    public void setOnDetailActionListener(OnDetailActionListener listener){
        this.detailActionListener=listener;
    }

    /**
     * @param recommend 为true时只生成前9张之后的表情行，且不添加空视图和操作栏
     */
    public ArrayList<MaterialListComment> buildCommentRowsLimited(List<EmoticonImgBean> emoticonList,boolean recommend){
        ArrayList<MaterialListComment> result = new ArrayList<>();
        if(emoticonList!=null) {
            if ((!recommend && emoticonList.size() > 0) || (recommend && emoticonList.size() > 9)) {
                int rowCount = (int) (recommend ? Math.ceil(emoticonList.size() / 3.0) : Math.ceil((emoticonList.size() > 9 ? 9 : emoticonList.size()) / 3.0));
                for (int i = recommend ? 3 :0; i < rowCount; ++i) {
                    CommentEx comment = new CommentEx();
                    comment.vItem = new ArrayList<>();
                    int start = i * 3;
                    int end = (i + 1) * 3;
                    if (i == rowCount - 1) {
                        if (!recommend) {
                            // Caps the last row so that a list of nine or more never spills past
                            // index 9 into this first block.
                            if (emoticonList.size() < 9) {
                                end = emoticonList.size();
                            } else {
                                end = 9;
                            }
                        } else {
                            end = emoticonList.size();
                        }
                    }
                    List<EmoticonImgBean> rowEmoticonList = emoticonList.subList(start, end);
                    ArrayList<ContentItem> contentItems = new ArrayList<>(end - start);
                    for (int m = 0; m < rowEmoticonList.size(); ++m) {
                        EmoticonImgBean emoticon = rowEmoticonList.get(m);
                        ContentItem item = new ContentItem();
                        item.sPicUrl = emoticon.imgUrl;
                        contentItems.add(item);
                    }
                    comment.vItem.addAll(contentItems);
                    result.add(new MaterialListComment(-1, "", comment));
                }
            }else if(!recommend){
                result.add(new MaterialListComment(-2, "", null));
            }
            // The action bar rows are added whenever recommend is false, including after the -2
            // empty row.
            if(!recommend&&!hideOperateBar){
                result.add(new MaterialListComment(-3, "", null));
                result.add(new MaterialListComment(-4, "", null));
            }
        }
        return result;
    }


    /**
     * 表情项点击回调
     */
    public interface OnEmoticonItemClickListener {
        /**
         * Receives the clicked image view, the row's MaterialListComment and the index read from
         * that image with getIndex.
         */
        public void onEmoticonClick(View view, MaterialListComment comment, int emoticonIndex);
    }

    public void setMoment(Moment moment) {
        this.moment=moment;
    }

    /**
     * 详情操作事件回调
     */
    public interface OnDetailActionListener{
        public void onAction(Moment moment, int actionType);
    }

    /**
     * 收起/展开回调
     */
    public interface OnChangeUnfoldStateCallback{
        public void onChangeUnfoldState();
    }

    public void setHideOperateBar(boolean hide) {
        this.hideOperateBar=hide;
    }

    /**
     * 插入到前三行之后
     */
    public void insertCommentRows(ArrayList<MaterialListComment> commentExs) {
        if(commentExs!=null&&commentExs.size()>0) {
            // Inserts at index 3, after the first three rows, so rows built with recommend follow
            // the first nine images. items must already hold at least three rows, or List.addAll
            // throws IndexOutOfBoundsException.
            items.addAll(3, commentExs);
            notifyDataSetChanged();
        }
    }

    @Override
    public void clear() {
        // Notifies only when something was removed, so clearing an empty adapter triggers no
        // redraw.
        if(items!=null&&items.size()>0){
            items.clear();
            notifyDataSetChanged();
        }
    }
}
