/*
 * Binds one news list entry into views that the constructor looks up once: the title with an
 * optional album badge, the body text, the share, comment and favor counts, and up to two latest
 * comments. Taps are routed to the album, share, comment list, image viewer and user profile
 * screens. bind stores the item in newsItem, and every click handler, span and refresh method
 * reads that field again when it fires, so each acts on whatever item is bound at that moment.
 * Comment text is a SpannableString whose clickable parts use shared span fields, told apart by
 * the comment index kept in the view's tag.
 */
package com.duowan.bi.news;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.bi.R;
import com.duowan.bi.entity.NewsListItem;
import com.duowan.bi.entity.ShareEntity;
import com.duowan.bi.news.view.FavorView;
import com.duowan.bi.utils.AppContextHolder;
import com.duowan.bi.utils.ImageSelectorUtil;
import com.duowan.bi.utils.ImageViewerLauncher;
import com.duowan.bi.utils.ShareUtil;
import com.duowan.bi.wup.ZB.Comment;
import com.duowan.bi.wup.ZB.CommentReply;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class NewsViewHolder implements View.OnClickListener, FavorView.FavorCallback{
	/**
	 * Lets the owner react to a share tap; onShareClick is called before the share sheet is
	 * opened.
	 */
	public interface InterestClickCallback {

		public void onShareClick(View replyView, long newsId, int createTime); //分享,(replyView/newsId/createTime)
	}

	//控件
	protected LinearLayout titleLayout;
	protected TextView titleView;
	protected View albumBgView;
	protected TextView contentView;
	
	protected TextView shareView;
	protected TextView commentView;
	protected FavorView favorView;

	/**
	 * Visible only when the bound item has at least one comment.
	 */
	protected LinearLayout commentContainer;//跟贴container
	protected LinearLayout commentLayout0;//第一个（可能有图的）最新跟贴layout
	protected SimpleDraweeView commentAvatar0;
	protected TextView commentText0;
	protected SimpleDraweeView commentImage0;
	protected LinearLayout commentLayout1;//第二个（没图的）最新跟贴layout
	protected SimpleDraweeView commentAvatar1;
	protected TextView commentText1;

	protected Context context;

	protected InterestClickCallback interestCallback;
	
	protected NewsListItem newsItem;
	
	
	/**
	 * Finds every child view under parent and registers this holder as the click listener. Both
	 * comment text views get LinkMovementMethod plus LinkTouchListener, so taps on their spans
	 * reach the ClickableSpan fields below.
	 */
	NewsViewHolder(Context context, View parent) {
		this.context = context;

		ImageView removeButton = (ImageView) parent.findViewById(R.id.remove_news_iv);//小叉号
		titleLayout = (LinearLayout) parent.findViewById(R.id.news_title_ll);//标题布局
		titleView = (TextView) parent.findViewById(R.id.news_title_tv);//标题文本
		albumBgView = parent.findViewById(R.id.news_album_bg_view);//专辑名背景图
		contentView = (TextView) parent.findViewById(R.id.news_content_tv);

		shareView = (TextView) parent.findViewById(R.id.share_news_tv);
		commentView = (TextView) parent.findViewById(R.id.comment_news_tv);
		favorView = (FavorView) parent.findViewById(R.id.favor_news_tv);

		commentContainer = (LinearLayout) parent.findViewById(R.id.news_comment_ll);
		commentLayout0 = (LinearLayout) parent.findViewById(R.id.news_comment_layout0);
		commentAvatar0 = (SimpleDraweeView) parent.findViewById(R.id.news_comment_user_sdv0);
		commentText0 = (TextView) parent.findViewById(R.id.news_comment_text_tv0);
		commentText0.setMovementMethod(LinkMovementMethod.getInstance());
		commentText0.setOnTouchListener(new LinkTouchListener());
		commentImage0 = (SimpleDraweeView) parent.findViewById(R.id.news_comment_sdv0);
		commentLayout1 = (LinearLayout) parent.findViewById(R.id.news_comment_layout1);
		commentAvatar1 = (SimpleDraweeView) parent.findViewById(R.id.news_comment_user_sdv1);
		commentText1 = (TextView) parent.findViewById(R.id.news_comment_text_tv1);
		commentText1.setMovementMethod(LinkMovementMethod.getInstance());
		commentText1.setOnTouchListener(new LinkTouchListener());
		SimpleDraweeView commentImage1 = (SimpleDraweeView) parent.findViewById(R.id.news_comment_sdv1);

		shareView.setOnClickListener(this);
		albumBgView.setOnClickListener(this);
		commentView.setOnClickListener(this);
		commentLayout0.setOnClickListener(this);
		commentAvatar0.setOnClickListener(this);
		commentImage0.setOnClickListener(this);
		commentLayout1.setOnClickListener(this);
		commentAvatar1.setOnClickListener(this);
	}
	
	/**
	 * Only acts when the bound item still has the given id, so a late share result for another
	 * news entry leaves this row unchanged. The field is read into a local once, so the check and
	 * the update use the same object.
	 */
	public void incrementShareCount(long newsId) {//分享数+1
		NewsListItem newsItem_tmp = newsItem;
		if (newsItem_tmp!=null && newsItem_tmp.mNewsId==newsId) {
			newsItem_tmp.mShareI++;
			shareView.setText(String.valueOf(newsItem_tmp.mShareI));
		}
	}
	
	/**
	 * Each case rechecks newsItem for null, because a click can arrive before bind or after it was
	 * given null.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.news_album_bg_view:
			if (newsItem != null) NewsAlbumActivity.start(context, newsItem.mAlbum);
			break;
			
		case R.id.share_news_tv: //分享按钮
			if (newsItem != null) {
				InterestClickCallback interestCallback_tmp = interestCallback;
				if (interestCallback_tmp != null) {
					// Called with the tapped view, the news id and the item's mGetTimeI.
					interestCallback_tmp.onShareClick(v, newsItem.mNewsId, newsItem.mGetTimeI);
				}
				Activity activity_tmp = AppContextHolder.getActivity(context);
				// The shared link is a fixed prefix followed by the news id.
				String url = "http://news.example/app/index.php?r=binews/news&id=" + newsItem.mNewsId;
				ShareUtil.share(activity_tmp, url, newsItem.mTitle, newsItem.mContent, null, ShareEntity.SHARE_FROM_NEWS);
			}
			break;
		case R.id.comment_news_tv: //评论按钮
			if (newsItem != null) {
				MobclickAgent.onEvent(context, "newscommentclick");
				// The third argument is true only when the item has no comments yet, so the
				// comment screen can tell an empty thread apart.
				ImageViewerLauncher.openComments(context, newsItem.mNewsId, newsItem.mCommentI == 0);
			}
			break;
		case R.id.news_comment_layout0:
		case R.id.news_comment_layout1:
			if (newsItem != null) {
				MobclickAgent.onEvent(context, "newscommentlayoutclick");
				ImageViewerLauncher.openComments(context, newsItem.mNewsId, newsItem.mCommentI == 0);
			}
			break;
			
		// Opens the viewer at index 0 of the first comment's picture list, and only when that list
		// is non-empty.
		case R.id.news_comment_sdv0: //第一个跟贴（如果有图）的图片
			if (newsItem != null && newsItem.mComments != null && newsItem.mComments.size() > 0) {
				Comment comment = newsItem.mComments.get(0);
				if (comment!=null && comment.vPic!=null && comment.vPic.size()>0) {
					MobclickAgent.onEvent(context, "newscommentlayoutclick");
					ImageViewerLauncher.openImageViewer(context, comment.vPic, 0, 0);
				}
			}
			break;
		case R.id.news_comment_user_sdv0: //第一个跟贴的用户头像
			if (newsItem != null && newsItem.mComments != null && newsItem.mComments.size() > 0) {
				MobclickAgent.onEvent(context, "newscommentlayoutclick");
				// Opens the profile of the author of comment 0. Comment 1 uses the same call
				// behind a size() > 1 check.
				ImageViewerLauncher.openUserProfile(context, newsItem.mComments.get(0).lUid, "Other");
			}
			break;
		case R.id.news_comment_user_sdv1:
			if (newsItem != null && newsItem.mComments != null && newsItem.mComments.size() > 1) {
				MobclickAgent.onEvent(context, "newscommentlayoutclick");
				ImageViewerLauncher.openUserProfile(context, newsItem.mComments.get(1).lUid, "Other");
			}
			break;
		}
	}
	
	/**
	 * Called by favorView after a favor toggle. It moves mFavorI by one in the direction of
	 * favored and stores the new state and id on the bound item, so a later bind shows the same
	 * count.
	 */
	@Override
	public void onFavor(long newsId, boolean category, boolean favored) {
		
		newsItem.mFavorI = favored ? newsItem.mFavorI + 1 : newsItem.mFavorI - 1;
		//更新赞数和赞状态
		newsItem.mFavorI = newsItem.mFavorI;
		newsItem.mFavored = favored;
		newsItem.mNewsId = newsId;
	}
	
	/**
	 * Fills every view from item, so the holder can be reused for another entry. A null item is
	 * stored but leaves all views showing their previous content.
	 */
	protected void bind(final NewsListItem item, int pos) {
		newsItem = item;
		if(newsItem!=null){
			if (TextUtils.isEmpty(item.mTitle) && TextUtils.isEmpty(item.mAlbum)) {
				titleLayout.setVisibility(View.GONE);
			} else {
				titleLayout.setVisibility(View.VISIBLE);
				String album = item.mAlbum;//专辑名
				String title = item.mTitle != null ? item.mTitle : "";//标题
				if (!TextUtils.isEmpty(album)) {
					int albumLen = album.length();
					// Two leading spaces and three trailing spaces pad the album name inside its
					// background view. For album "AB" and title "Hi" the text is "  AB   Hi", 9
					// chars long.
					String albumTitle = "  " + album +"   "+title;//专辑名+标题
					float defaultSize = titleView.getTextSize();
					//设置title的背景图
					ViewGroup.LayoutParams layoutParams = albumBgView.getLayoutParams();
					// The badge width grows with the album length. At a 42px text size and a
					// 3-char album it is 42 × 3.7 = 155.4, which is cast to 155px.
					layoutParams.width = (int)((double) defaultSize * ( 0.7 + albumLen ));
					albumBgView.setLayoutParams(layoutParams);
					albumBgView.setVisibility(View.VISIBLE);
					SpannableString spannableString = new SpannableString(albumTitle);
					// The end is length − title length − 1, which is album length + 4. With "  AB
					// Hi" that is 6, so the white colour and the smaller size cover "  AB  " and
					// leave the last space and the title in the default style.
					spannableString.setSpan(whiteSpan, 0, albumTitle.length() - title.length()-1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					spannableString.setSpan(new AbsoluteSizeSpan((int) (defaultSize - 3)), 0, albumTitle.length() - title.length()-1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					titleView.setText(spannableString);
				} else {
					albumBgView.setVisibility(View.GONE);
					titleView.setText(title);
				}
			}
			String content = item.mContent;
			if (TextUtils.isEmpty(content)) {
				contentView.setVisibility(View.GONE);
			} else {
				contentView.setVisibility(View.VISIBLE);
				contentView.setText(content);
			}
			
			// A zero count shows a fixed label instead of the digit 0; the comment counter below
			// works the same way.
			if(item.mShareI==0)
				shareView.setText("分享");
			else
				shareView.setText(item.mShareI + "");
			
			if(item.mCommentI==0)
				commentView.setText("评论");
			else
				commentView.setText(item.mCommentI + "");
			
			// favorView gets the state first and then this holder as its callback, so a later tap
			// ends in onFavor.
			favorView.bindState(item.mNewsId, item.mFavorI, item.mGetTimeI, item.mFavored);
			favorView.setFavorCallback(this);
			
			bindComments();
		}
		
	}
	

	/**最新评论*/
	private void bindComments() {
		// The first comment row is always filled when the list is non-empty. A second row is
		// decided later, once the first row's line count is known.
		if (newsItem!=null && newsItem.mComments!=null && !newsItem.mComments.isEmpty()) {
			commentContainer.setVisibility(View.VISIBLE);
			commentLayout0.setVisibility(View.VISIBLE);

			//先设置第一个，如果有图，显示第一个图后再设置高度
			Comment comment0 = newsItem.mComments.get(0);
			commentAvatar0.setImageURI(Uri.parse(comment0.tUserInfo.sIcon));
			bindCommentText(commentText0, 0, comment0);
			boolean hasPic = comment0.vPic != null && !comment0.vPic.isEmpty();
			if (hasPic) {
				ImageSelectorUtil.displayImage(commentImage0, comment0.vPic.get(0));
				commentImage0.setVisibility(View.VISIBLE);
				// With a picture the first comment is limited to 3 lines, without one to 4. The
				// runnable below compares against 4 when it sizes the second row.
				commentText0.setMaxLines(3);
			}else{
				commentImage0.setVisibility(View.GONE);
				commentText0.setMaxLines(4);
			}

			//判断高度是否允许显示另一条跟贴
			if(newsItem.mComments.size()>1)
			commentText0.post(new Runnable() {
				public void run() {
					// The check is repeated because the holder may have been rebound, or its
					// comments changed, before the runnable runs.
					if (newsItem!=null && newsItem.mComments!=null && newsItem.mComments.size()>1) {
						Comment comment1 = newsItem.mComments.get(1);
						int line_0 = commentText0.getLineCount();
						// The second comment is shown only if the first used fewer than 4 lines
						// and the second has no picture.
						if (line_0 < 4
								&& (comment1.vPic == null || comment1.vPic
										.isEmpty())) {
							commentLayout1.setVisibility(View.VISIBLE);
							commentAvatar1.setImageURI(Uri
									.parse(comment1.tUserInfo.sIcon));
							// The second row gets the lines left of 4. If the first used 1 line,
							// the second may use 3.
							commentText1.setMaxLines(4 - line_0);
							commentText1.setTag(1);
							bindCommentText(commentText1, 1, comment1);
							
						} else {
							commentLayout1.setVisibility(View.GONE);
						}
					}
				}
			});

			// Hides the second row right away in these cases, so a recycled row does not show a
			// stale second comment in the meantime.
			if(hasPic || newsItem.mComments.size()<=1)
				commentLayout1.setVisibility(View.GONE);
			
		} else {
			commentContainer.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Colours are ARGB. The nickname and the reply target share the dark grey, and the lighter
	 * grey is applied to the comment body.
	 */
	private ForegroundColorSpan nickColorSpan = new ForegroundColorSpan(0xff262626);
	private ForegroundColorSpan replyColorSpan = new ForegroundColorSpan(0xff262626);
	private ForegroundColorSpan timeColorSpan = new ForegroundColorSpan(0xff999999);
	/**
	 * Makes the album-name prefix of the title white so it reads on top of albumBgView.
	 */
	private ForegroundColorSpan whiteSpan = new ForegroundColorSpan(0xffffffff);
	
	/**
	 * One instance is used in both comment text views. The comment index comes from the widget tag
	 * that bindCommentText sets, and the click is ignored when the tag is missing or not an
	 * Integer.
	 */
	private ClickableSpan userClickSpan = new ClickableSpan() {
		public void onClick(View widget) {
			MobclickAgent.onEvent(context, "newscommentlayoutclick");
			Object tag = widget.getTag();
			if (tag == null || !(tag instanceof Integer)) {
				return;
			}
			int pos = (Integer) tag;
			NewsListItem newsItem_tmp = newsItem;
			// The size check guards against the tag pointing past a comment list that has shrunk
			// since binding.
			if (newsItem_tmp != null && newsItem_tmp.mComments != null && newsItem_tmp.mComments.size() > pos) {
				Comment comment = newsItem_tmp.mComments.get(pos);
				ImageViewerLauncher.openUserProfile(context, comment.lUid, "Other");
			}
		}
		
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);//去掉下划线
		}
	};
	/**
	 * Same lookup as userClickSpan, but it opens the profile of the user being replied to, taken
	 * from comment.tReply.
	 */
	private ClickableSpan replyClickSpan = new ClickableSpan() {//@xxx
		public void onClick(View widget) {
			MobclickAgent.onEvent(context, "newscommentlayoutclick");
			Object tag = widget.getTag();
			if (tag == null || !(tag instanceof Integer)) {
				return;
			}
			int pos = (Integer) tag;
			NewsListItem newsItem_tmp = newsItem;
			if (newsItem_tmp != null && newsItem_tmp.mComments != null && newsItem_tmp.mComments.size() > pos) {
				Comment comment = newsItem_tmp.mComments.get(pos);
				ImageViewerLauncher.openUserProfile(context, comment.tReply.lUid, "Other");
			}
		}
		
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);//去掉下划线
		}
	};
	/**
	 * Any tap on the comment body opens the full comment list, not the single comment.
	 */
	private ClickableSpan contentClickSpan = new ClickableSpan() {
		public void onClick(View widget) {
			MobclickAgent.onEvent(context, "newscommentlayoutclick");
			NewsListItem newsItem_tmp = newsItem;
			if (newsItem_tmp != null) {
				ImageViewerLauncher.openComments(context, newsItem_tmp.mNewsId, newsItem_tmp.mCommentI==0);
			}
		}
		
		public void updateDrawState(TextPaint ds) {
			super.updateDrawState(ds);
			ds.setUnderlineText(false);//去掉下划线
		}
	};
	/**
	 * Builds "nick 回复 target：content" for a reply, or "nick：content" otherwise, then covers each
	 * part with a click span and a colour span. For nick "Tom" replying to "Ann" with "ok", the
	 * offsets are nick_end 3, reply_name_start 7 and reply_content_start 11.
	 */
	private void bindCommentText(TextView textView, int pos, Comment comment) {
		StringBuilder stringBuilder = new StringBuilder();
		
		stringBuilder.append(comment.tUserInfo.sNickname);//跟贴人名
		
		int nick_end_0 = -1, reply_name_start_0 = -1;
		int reply_content_start_0 = -1, comment_content_start_0 = 1;
		// A reply is recognised only by a positive lComId on tReply.
		if (comment.tReply!=null && comment.tReply.lComId>0) {//回复@某人
			nick_end_0 = stringBuilder.length();
			stringBuilder.append(" 回复 ");
			reply_name_start_0 = stringBuilder.length();
			stringBuilder.append(comment.tReply.sNickname);
			stringBuilder.append("：");
			reply_content_start_0 = stringBuilder.length();
		} else {//非回复
			stringBuilder.append("：");
			comment_content_start_0 = stringBuilder.length();
		}
		stringBuilder.append(comment.sContent);
		
		// Offsets were taken from the builder while appending, so they match this string exactly.
		SpannableString spannableString = new SpannableString(stringBuilder.toString());//不允许再变
		//设置Spans
		if (comment.tReply!=null && comment.tReply.lComId>0) {
			spannableString.setSpan(userClickSpan, 0, nick_end_0, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			spannableString.setSpan(replyClickSpan, reply_name_start_0, reply_content_start_0, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			spannableString.setSpan(contentClickSpan, reply_content_start_0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			spannableString.setSpan(nickColorSpan, 0, nick_end_0, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			spannableString.setSpan(replyColorSpan, reply_name_start_0, reply_content_start_0, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			spannableString.setSpan(timeColorSpan, reply_content_start_0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		} else {
			// Without a reply the user span also covers the colon. For "Tom：ok" the split is at 4.
			spannableString.setSpan(userClickSpan, 0, comment_content_start_0, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			spannableString.setSpan(contentClickSpan, comment_content_start_0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			spannableString.setSpan(nickColorSpan, 0, comment_content_start_0, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			spannableString.setSpan(timeColorSpan, comment_content_start_0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		// The tag carries the comment index to the shared ClickableSpans when they are tapped.
		textView.setTag(pos);
		textView.setText(spannableString);
	}
	
	public void setInterestClickCallback(InterestClickCallback interestCallback) {
		this.interestCallback = interestCallback;
	}

	/**
	 * Rebuilds the comment rows from the bound item's current mComments, only if it is still the
	 * given news id.
	 */
	public void refreshComments(long newsId){
		NewsListItem newsItem_tmp = newsItem;
		if (newsItem_tmp!=null && newsItem_tmp.mNewsId==newsId) {
			bindComments();
		}
	}
	
	/**
	 * Behaves like refreshComments; the comment rows are rebuilt from newsItem's own list.
	 */
	public void refreshCommentsWithList(long newsId, ArrayList<Comment> replyList) {
		NewsListItem newsItem_tmp = newsItem;
		if (newsItem_tmp!=null && newsItem_tmp.mNewsId==newsId) {
			bindComments();
		}
	}
	
	/**
	 * Maps a touch to a character offset and fires the first ClickableSpan found there. DOWN and
	 * UP over a span are consumed, and the click fires only on UP. Touches elsewhere return false,
	 * so the TextView's own handling and the parent row's click still run.
	 */
	private static class LinkTouchListener implements View.OnTouchListener {
		public boolean onTouch(View view, MotionEvent event) {
			TextView textView = (TextView) view;
			CharSequence text = textView.getText();
			if (!(text instanceof Spanned)) {
				return false;
			}
			
			Spanned spanned = (Spanned) text;
			int action = event.getAction();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				// Removes padding and adds scroll so x and y are in layout coordinates, as
				// getLineForVertical and getOffsetForHorizontal expect.
				x -= textView.getTotalPaddingLeft();
				y -= textView.getTotalPaddingTop();

				x += textView.getScrollX();
				y += textView.getScrollY();

				Layout layout = textView.getLayout();
				// The layout is null before the first measure, and a touch at that point is passed
				// on.
				if (layout == null) {
					return false;
				}
				int line = layout.getLineForVertical(y);
				int off = layout.getOffsetForHorizontal(line, x);

				ClickableSpan[] spans = spanned.getSpans(off, off, ClickableSpan.class);
				if (spans.length == 0) {
					return false;
				} else {
					if (action == MotionEvent.ACTION_UP) {
						spans[0].onClick(textView);
					}
					return true;
				}
			}
			return false;
		}
	}
}
