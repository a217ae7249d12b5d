/*
 * Shows a small popup menu anchored to a comment view and reports the tapped entry through
 * TipReportCallBack as an integer id: 3 for copy, 1 for delete, 2 for report. Owners see delete
 * and others see report, while copy is always offered. show inflates a fresh content view and
 * stores the callback on each call. The BiTooltip is built only on the first call, so its content
 * view, side and arrow come from that call.
 */
package com.duowan.bi.news;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.common.view.tooltip.BiTooltip;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.view.DensityUtil2;
import com.duowan.bi.utils.DensityUtil;
import com.funbox.lang.wup.WupMaster;

public class NewsCommentTip implements View.OnClickListener,
        BiTooltip.OnDismissListener {
	/**
	 * Built once in showTooltip and reused by later show calls.
	 */
	private BiTooltip tooltip;
	
	private boolean isOwner;
	private View reportDivider;
	private View deleteDivider;
	private TextView deleteTv;
	private TextView copyTv;
	private TextView reportTv;
	private View anchorView;
	
	/**
	 * Set by show and used in onClick, so show must run before any menu entry can be tapped.
	 */
	private TipReportCallBack callback;
    public interface TipReportCallBack {
        void onTipCallback(int tipsid);
    }

    public NewsCommentTip(View view, ViewGroup.LayoutParams layoutParams, boolean isOwner) {
        this.anchorView = view;
        this.isOwner = isOwner;
	}

	private void showTooltip(View contentView) {
		if (null == tooltip) {
			// Side and arrow are worked out from the anchor's position at first build only; later
			// shows keep them even if the anchor has moved.
			int gravity = getTooltipGravity(anchorView);
			Drawable arrowDrawable = getArrowDrawable(gravity);
			tooltip = new BiTooltip.Builder(AppContextHolder.getAppContext())
					.contentView(contentView, 0)// 文本，图标
					.anchorView(anchorView)
					.gravity(gravity)// 位置
					.closeToAnchor(false)// 是否趋近于view
					.dismissOnOutsideTouch(true)// 是否外部关闭
					.animated(true)// 动画
					.sound(true)// 声音
					.vibrate(true)// 震动
					.arrowWidth((float) arrowDrawable.getIntrinsicWidth())// 箭头宽度
					.arrowHeight((float) arrowDrawable.getIntrinsicHeight())// 箭头高度
					.arrowOffset(computeArrowOffset(arrowDrawable.getIntrinsicHeight(), gravity))// 箭头距离顶部的高度
					.arrowDrawable(arrowDrawable)// 箭头样式
					.onDismissListener(this)// 消失
					.autoDismiss(false)// 是否自动关闭
					.build();
		}
		tooltip.show();
	}

	public void show(TipReportCallBack callback) {
        this.callback = callback;
		View contentView = LayoutInflater.from(AppContextHolder.getAppContext()).inflate(R.layout.news_comment_tip_layout, null);
		deleteTv = (TextView)contentView.findViewById( R.id.tip_delete_tv ) ;
		deleteDivider = contentView.findViewById( R.id.tip_delete_divider ) ;
		copyTv = (TextView) contentView.findViewById( R.id.tip_copy_tv ) ;
		reportTv = (TextView) contentView.findViewById( R.id.tip_report_tv ) ;
		reportDivider = contentView.findViewById( R.id.tip_report_divider );
		// Delete with its divider and report with its divider are mutually exclusive, chosen by
		// the owner flag from the constructor.
		if ( isOwner ) {
			deleteTv.setVisibility( View.VISIBLE );
			deleteDivider.setVisibility( View.VISIBLE );
			reportTv.setVisibility( View.GONE );
			reportDivider.setVisibility( View.GONE );
		}
		else {
			deleteTv.setVisibility( View.GONE );
			deleteDivider.setVisibility( View.GONE );
			reportTv.setVisibility( View.VISIBLE );
			reportDivider.setVisibility( View.VISIBLE );
		}
		contentView.setLayoutParams( new LinearLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT ) ) ;
		deleteTv.setOnClickListener( this ) ;
        copyTv.setOnClickListener(this);
		reportTv.setOnClickListener( this ) ;
			showTooltip(contentView);
	}

	@Override
	public void onClick(View v) {
        int vid = v.getId();
        // Ids sent to the callback: copy → 3, delete → 1, report → 2. The popup is dismissed after
        // any tap on it.
        switch (vid) {
            case R.id.tip_copy_tv:
                callback.onTipCallback(3);
                break;
            case R.id.tip_delete_tv:
                callback.onTipCallback(1);
                break;
            case R.id.tip_report_tv:
                callback.onTipCallback(2);
                break;
        }
        if (tooltip.isShowing()) {
			tooltip.dismiss();
		}
	}

	// 关闭回调
	@Override
	public void onDismiss(BiTooltip tooltip) {
		// Cancels pending WUP requests registered under this object's hash code.
		WupMaster.cancel(Integer.valueOf(hashCode()));
	}

	private int getTooltipGravity(View target) {
		int[] arr = new int[2];
		target.getLocationOnScreen(arr);
		// An anchor whose top lies more than 123 dp below the screen top gets the popup above it
		// (TOP), otherwise below it. For example, at density 3 the limit is 369 px, so an anchor
		// at y = 400 px gets TOP.
		if (arr[1] > DensityUtil.dpToPx(AppContextHolder.getAppContext(), 123.0)) {
			return Gravity.TOP;
		}
		else {
			return Gravity.BOTTOM;
		}
	}

	@SuppressWarnings("deprecation")
	private Drawable getArrowDrawable(int gravity) {
		// A popup above the anchor uses the arrow_bottom drawable, and one below uses arrow_top.
		if (Gravity.TOP == gravity) {
			return AppContextHolder.getAppContext().getResources().getDrawable(R.drawable.news_comment_tip_arrow_bottom);
		}
		else {
			return AppContextHolder.getAppContext().getResources().getDrawable(R.drawable.news_comment_tip_arrow_top);
		}
	}
	
	private int computeArrowOffset(int height, int gravity) {
		int offset = 0;
		if (gravity == Gravity.TOP) {
			// TOP gives 3 dp plus the arrow height; BOTTOM gives the same value negated; any other
			// gravity gives 0. For example, at density 2 with a 30 px arrow this is 6 + 30 = 36,
			// or −36.
			offset = DensityUtil2.dpToPx(3.0F) + height;
		}
		else if (gravity == Gravity.BOTTOM) {
			offset = -DensityUtil2.dpToPx(3.0F) - height;
		}

		return offset;
	}
}
