/*
 * A ListView adapter for the resources attached to a comment, each shown as one tile: an add
 * button (mType 0), a picture (1) or a video (2). getView reuses row views through a
 * ResourceViewHolder kept in each row's tag and sets which overlays are visible from mType. All
 * rows share one row listener and one delete listener. These read the position back from view tags
 * and pass it to operateListener. getView and the holder use the inherited context to inflate
 * views and convert dp values.
 */
package com.duowan.bi.biz.discovery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.bi.R;
import com.duowan.bi.biz.discovery.bean.PostSelectedResourceBean;
import com.duowan.bi.common.BaseListAdapter;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ScreenUtil;
import com.facebook.drawee.view.SimpleDraweeView;

public class  CommentAddResourceAdapter extends BaseListAdapter<PostSelectedResourceBean> {

	public interface OnItemOperateListener{
		public void itemClick(int position);
		public void itemDel(int position);
	}

	/**
	 * Package-visible so the listener classes can reach it; when it is null, clicks and deletes
	 * are ignored.
	 */
	OnItemOperateListener operateListener;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ResourceViewHolder rvHolder = null;
		
		if(convertView == null){
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView  = inflater.inflate(R.layout.comment_selected_res_item, parent, false);
			
			rvHolder = new ResourceViewHolder(convertView);
			// The holder kept in the row's tag is what ItemClickListener reads to learn the row's
			// position.
			convertView.setTag(rvHolder);
		}else{
			rvHolder = (ResourceViewHolder) convertView.getTag();
		}

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rvHolder.contentLayout.getLayoutParams();
		// Only the last tile gets a 10dp right margin; the margin is reset to 0 otherwise because
		// a recycled view may have been last before. With 3 items, only position 2 gets it.
		if (position == getCount() - 1)
			lp.rightMargin = ScreenUtil.dip2px(context, 10);
		else
			lp.rightMargin = 0;
		rvHolder.contentLayout.setLayoutParams(lp);
		
		// Refreshed on each bind, since a reused holder would otherwise report its old position on
		// click.
		rvHolder.position = position;

		PostSelectedResourceBean item = getItem(position);

		// 0: add button, 1: picture, 2: video
		switch (item.mType) {
		case 0:
			rvHolder.coverView.setVisibility(View.GONE);
			rvHolder.addButton.setVisibility(View.VISIBLE);
			rvHolder.playButton.setVisibility(View.GONE);
			rvHolder.deleteButton.setVisibility(View.GONE);
			break;
		case 1:
			rvHolder.coverView.setVisibility(View.VISIBLE);
			rvHolder.addButton.setVisibility(View.GONE);
			rvHolder.playButton.setVisibility(View.GONE);
			rvHolder.deleteButton.setVisibility(View.VISIBLE);
			break;
		case 2:
			rvHolder.coverView.setVisibility(View.VISIBLE);
			rvHolder.addButton.setVisibility(View.GONE);
			rvHolder.playButton.setVisibility(View.VISIBLE);
			rvHolder.deleteButton.setVisibility(View.VISIBLE);
			break;
		}
		// The delete button's tag is a boxed Integer position, which ItemDelListener unboxes.
		rvHolder.deleteButton.setTag(position);
		rvHolder.deleteButton.setOnClickListener(delClickListener);
		convertView.setOnClickListener(rowClickListener);

		// The cover is loaded for every type, including the add tile, whose cover view is hidden.
		ImageSelectorUtil.displayImage(rvHolder.coverView, item.mPath);
		
		return convertView;
	}
	
	/**
	 * One listener instance serves every row; it tells rows apart by their tags, not by its own
	 * fields.
	 */
	private View.OnClickListener rowClickListener = new ItemClickListener(this);
	
	private View.OnClickListener delClickListener = new ItemDelListener(this);

	class ResourceViewHolder {
		View deleteButton;
		View addButton;
		View playButton;
		SimpleDraweeView coverView;
		View contentLayout;
		int position;
		
		public ResourceViewHolder(View v){
			deleteButton = v.findViewById(R.id.btn_del_res);
			addButton = v.findViewById(R.id.btn_add_res);
			playButton = v.findViewById(R.id.btn_play_video);
			coverView = (SimpleDraweeView) v.findViewById(R.id.res_cover);
			contentLayout = v.findViewById(R.id.content_layout);

			// Each tile is 100dp tall and 100 - 10 = 90dp wide, with the size set once when the
			// holder is created; getView changes only the right margin later.
			int width = ScreenUtil.dip2px(context, 100);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width - ScreenUtil.dip2px(context, 10), width);
			contentLayout.setLayoutParams(lp);

			int padding = ScreenUtil.dip2px(context, 3);
			deleteButton.setPadding(padding, padding, padding, padding);

		}
	}

	/**
	 * Protected, so it can only be created within this package or by subclasses.
	 */
	protected CommentAddResourceAdapter() {
		super(null);
	}
}
