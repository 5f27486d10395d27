/*
 * Feeds a ListView with clip cards and an optional trailing "load more" footer row. The adapter
 * holds its own list built from the clips passed in; callers append or prepend through the add and
 * insert methods. The read flag shown on each card comes from ClipCenter lookups made as single
 * clips arrive, plus one background pass over the initial list. Whether the footer row exists is
 * decided by the hasMore flag in getCount and getView, and its spinner is toggled by loadMoreBegin
 * and reloadEnd, which act on the footer view last built by getView. Tapping a card's author or
 * album label opens the user or album page for that clip.
 */
package com.zalrabex.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.zalrabex.android.R;
import com.zalrabex.business.ClipCenter;
import com.zalrabex.models.Clip;
import com.zalrabex.pages.AlbumPageActivity;
import com.zalrabex.pages.UserInfoActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClipAdapter extends BaseAdapter {

	private List<Clip> clipList = null;
	private Context mContext;
	/**
	 * True while a load is in progress; getLoadMoreView reads it so that a footer rebuilt mid-load
	 * still shows the spinner.
	 */
	private boolean isLoadMore = false;
	/**
	 * When true the footer row is left out: getCount adds the extra row only when this is false
	 * and the list is non-empty, and isHasMore reports the negation.
	 */
	private boolean hasMore = false;
	/**
	 * One spinner is shared by every footer instance and is moved with detachParent before each
	 * add, because Android rejects adding a view that already has a parent.
	 */
	private ProgressBar mMoreProgressBar;
	/**
	 * Footer most recently built by getLoadMoreView; it stays null until the footer has been
	 * rendered once, so loadMoreBegin and reloadEnd rely on that having happened.
	 */
	private LinearLayout mLoadmoreItem;

	private ClipCenter clipCenter;

	/** imageload **/
	protected com.nostra13.universalimageloader.core.ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions clipImageDisplayOptions = null;
	DisplayImageOptions userImageDisplayOptions = null;

	public boolean noHeader = false;
	
	/**
	 * @param clipList_ 初始的剪辑列表，会被复制
	 * @param noheader 是否使用不带头部的卡片布局*/
	public ClipAdapter(Context context,List<Clip> clipList_, ListView listview,boolean noheader) {
		clipList = new ArrayList<Clip>();
		clipList.addAll(clipList_);
		// An initial batch of 1 to 24 clips sets hasMore and so hides the footer; 25 or more keep
		// it, e.g. 25 clips give a count of 26, and an empty list shows no footer because getCount
		// also needs a non-empty list.
		if (clipList.size() < 25 && clipList.size() != 0) {
			hasMore = true;
		}

		noHeader = noheader;
		
		clipImageDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().showStubImage(R.drawable.pic_loading)
				.showImageOnFail(R.drawable.pic_loading).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		userImageDisplayOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().showStubImage(R.drawable.pic_avatar)
				.showImageOnFail(R.drawable.standby_image).imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.build();

		mContext = context;
		clipCenter = new ClipCenter(mContext);
		mMoreProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmallInverse);
		mMoreProgressBar.setBackgroundColor(mContext.getResources().getColor(android.R.color.transparent));

		
		// Fills in read flags for the initial clips off the UI thread, one ClipCenter lookup per
		// clip not already marked read; any exception ends the pass without reporting.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					// 已读状态
					for (Clip c : clipList) {
						if (!c.isIfClipRead()) {
							c.setIfClipRead(clipCenter.isClipContentRead(c.getId()));
						}
					}
				}catch (Exception e) {
				}
			}
		}).start();
		
	}

	/** 增加单条剪辑 * */
	public boolean addClip(Clip t) {
		// None of the list-changing methods call notifyDataSetChanged, so callers notify the
		// ListView themselves afterwards.
		t.setIfClipRead(clipCenter.isClipContentRead(t.getId()));
		return clipList.add(t);
	}

	/** 增加多条剪辑 * */
	public boolean addClips(List<Clip> clips) {
		// Unlike addClip, no read-state lookup is made here, so these clips keep whatever flag
		// they already carry.
		return clipList.addAll(clips);
	}

	/** 相对第一条插入多条剪辑 * */
	public boolean insertClipAtFront(Collection<Clip> clipList_) {
		// The collection keeps its order, so its first element becomes position 0.
		clipList.addAll(0, clipList_);
		return true;
	}

	/** 相对第一条插入单条剪辑 * */
	public boolean insertClipAtFront(Clip clip) {
		clip.setIfClipRead(clipCenter.isClipContentRead(clip.getId()));
		clipList.add(0, clip);
		return true;
	}

	/** 清除当前的列表 * */
	public void clear() {
		clipList.clear();
	}

	@Override
	public int getCount() {
		// Example: 10 clips with hasMore false give 11 rows, the last being the footer; with
		// hasMore true or an empty list the count is just the clip count.
		return (clipList != null && clipList.size() > 0 && !hasMore) ? clipList.size() + 1 : (clipList != null ? clipList.size() : 0);// 加载器

	}

	@Override
	public Object getItem(int position) {
		// Returns null for the footer position, which lies one past the last clip.
		return position >= clipList.size()? null : clipList.get(position);
	}

	@Override
	public long getItemId(int positon) {
		return positon;
	}

	public boolean isHasMore() {
		return !hasMore;
	}

	@Override
	public View getView(int position, View listItemLayout, ViewGroup parent) {
		// 拉到最后一条数据的判断
		if (clipList != null && clipList.size() > 0 && position == clipList.size() && !hasMore) {// 为最后一条数据
			return getLoadMoreView();
		} else {
			// Recycled views are reused only when they are RelativeLayouts, which excludes the
			// LinearLayout footer; anything else gets a freshly inflated card.
			if ((listItemLayout != null) && (listItemLayout instanceof RelativeLayout))
				;
			else {
				if(noHeader){
					listItemLayout = LayoutInflater.from(mContext).inflate(R.layout.clip_item_card_no_header, null);
				}
				else{
					listItemLayout = LayoutInflater.from(mContext).inflate(R.layout.clip_item_card,null);
				}
			}

			final ImageView imageView = (ImageView) listItemLayout.findViewById(R.id.titlePic);
			ImageView autherImageView = (ImageView) listItemLayout.findViewById(R.id.autherPic);
			TextView clipHeader = (TextView) listItemLayout.findViewById(R.id.clipHeader);

			TextView author = (TextView) listItemLayout.findViewById(R.id.clip_author);
			TextView clip_time = (TextView) listItemLayout.findViewById(R.id.clip_time_text);
			TextView clip_album = (TextView) listItemLayout.findViewById(R.id.clip_alubm);
			
			final Clip clip = clipList.get(position);
			listItemLayout.setTag(clip.getId());

			clipHeader.setText(clip.getTitle());

			// set others
			ImageView downLoadTag = (ImageView) listItemLayout.findViewById(R.id.downloadtag);

			// Both author views carry the clip as their tag, which onAutherClick reads to build
			// its intent.
			autherImageView.setOnClickListener(onAutherClick);
			author.setOnClickListener(onAutherClick);
			author.setTag(clip);
			autherImageView.setTag(clip);
			
			// Shows the last board name, else the first, else a fixed label; onAlbumClick uses the
			// same precedence to pick the board id.
			if(clip.lastBoardName!=null&&clip.lastBoardName.trim().length()>0)
				clip_album.setText(clip.lastBoardName);
			else if(clip.firstBoardName!=null&&clip.firstBoardName.trim().length()>0)
				clip_album.setText(clip.firstBoardName);
			else 
				clip_album.setText("剪客");
			clip_album.setTag(clip);
			clip_album.setOnClickListener(onAlbumClick);

			if (clip.isIfClipRead()) {
				downLoadTag.setVisibility(View.VISIBLE);
			} else {
				downLoadTag.setVisibility(View.GONE);
			}

			author.setText(clip.getUname());
			clip_time.setText(DateUtils.getDateDruing(clip.getCTime()));

			imageLoader.displayImage(clip.getUimage(), autherImageView, userImageDisplayOptions);
			final TextView content = (TextView) listItemLayout.findViewById(R.id.clipContent);
			// 有标题图时显示图片，否则显示摘要文字
			if (clip.getTitlePic().length() > 5) {
				String stp = clip.getTitlePic().replace("[\"", "").replace("\"]", "").trim();

				imageView.setVisibility(View.VISIBLE);
				content.setVisibility(View.GONE);

				// The stub or failure drawable is shown with CENTER and a loaded bitmap with
				// CENTER_CROP; since views are recycled, each load resets the scale type when it
				// starts.
				imageLoader.displayImage(stp, imageView, clipImageDisplayOptions, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						imageView.setScaleType(ScaleType.CENTER); // 把ScaleType还原为它本来的样子
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						imageView.setScaleType(ScaleType.CENTER_CROP); // 设置ScaleType
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						imageView.setScaleType(ScaleType.CENTER); // 把ScaleType还原为它本来的样子
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
			} else // content
			{
				imageView.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(clip.ContentBrief)) {
					content.setText(clip.ContentBrief);
				}
			}
			return listItemLayout;
		}
	}

	/**
	 * Drops the first </p><p> pair and turns each later one into a newline, e.g. a</p><p>b</p><p>c
	 * gives ab, a newline, then c; null or empty input gives an empty string.
	 */
	public String ContentFilter(String origin) {
		if (origin == null || origin.length() == 0)
			return "";

		origin = origin.replaceFirst("</p><p>", "");
		origin = origin.replaceAll("</p><p>", "\n");
		return origin;
	}

	/**
	 * Linear scan for the clip whose continued id is greatest by compareTo; on ties the earliest
	 * in list order wins, and an empty list gives null.
	 */
	public Clip getContinueClipUseContinueID() {
		Clip tmpclip = null;
		if (clipList == null || clipList.size() == 0) {
			tmpclip = null;
		} else if (clipList != null && clipList.size() != 0) {
			tmpclip = clipList.get(0);
			for (Clip clip : clipList) {
				if ((clip.getContinuedId()).compareTo(tmpclip.getContinuedId()) > 0) {
					tmpclip = clip;
				}
			}
		}
		return tmpclip;
	}

	
	/**
	 * Same scan as above but keeps the smallest continued id.
	 */
	public Clip getLatestClipUseContinueID() {
		Clip tmpclip = null;
		if (clipList == null || clipList.size() == 0) {
			tmpclip = null;
		} else if (clipList != null && clipList.size() != 0) {
			tmpclip = clipList.get(0);
			for (Clip clip : clipList) {
				if ((clip.getContinuedId()).compareTo(tmpclip.getContinuedId()) < 0) {
					tmpclip = clip;
				}
			}
		}
		return tmpclip;
	}
	
	/**
	 * Same scan keyed on the clip id, keeping the greatest.
	 */
	public Clip getContinueClipUseClipId() {
		Clip tmpclip = null;
		if (clipList == null || clipList.size() == 0) {
			tmpclip = null;
		} else if (clipList != null && clipList.size() != 0) {
			tmpclip = clipList.get(0);
			for (Clip clip : clipList) {
				if ((clip.getId()).compareTo(tmpclip.getId()) > 0) {
					tmpclip = clip;
				}
			}
		}
		return tmpclip;
	}

	/**
	 * Keyed on the clip id, keeping the smallest.
	 */
	public Clip getLatestClipUseClipId() {
		Clip tmpclip = null;
		if (clipList == null || clipList.size() == 0) {
			tmpclip = null;
		} else if (clipList != null && clipList.size() != 0) {
			tmpclip = clipList.get(0);
			for (Clip clip : clipList) {
				if ((clip.getId()).compareTo(tmpclip.getId()) < 0) {
					tmpclip = clip;
				}
			}
		}
		return tmpclip;
	}

	/**
	 * Returns the adapter's own list rather than a copy, so changes made through it show up in the
	 * adapter.
	 */
	public List<Clip> getClipList() {
		return clipList;
	}

	// 列表底部的“加载更多”项
	private View getLoadMoreView() {
		// A new footer is built on each call and remembered here, so loadMoreBegin and reloadEnd
		// only affect the most recent one.
		mLoadmoreItem = new LinearLayout(mContext);
		mLoadmoreItem.setBackgroundColor(mContext.getResources().getColor(R.color.morecolor));
		mLoadmoreItem.setOrientation(LinearLayout.HORIZONTAL);
		mLoadmoreItem.setGravity(Gravity.CENTER);
		mLoadmoreItem.removeAllViews();

		mLoadmoreItem.addView(setTextView(R.string.more));

		if (isLoadMore) {
			detachParent(mMoreProgressBar);
			mLoadmoreItem.addView(mMoreProgressBar);
		}
		return mLoadmoreItem;
	}

	public View setTextView(int res) {
		View v = new TextView(mContext);
		((TextView) v).setText(res);
		((TextView) v).setGravity(Gravity.CENTER);
		((TextView) v).setTextSize(18);
		// Only the more label wraps its width, leaving room for the spinner beside it in the
		// horizontal footer; other texts fill the parent.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(res == R.string.more ? LayoutParams.WRAP_CONTENT : LayoutParams.FILL_PARENT,
				mContext.getResources().getDimensionPixelSize(R.dimen.sta_height));
		((TextView) v).setLayoutParams(params);
		((TextView) v).setTextColor(mContext.getResources().getColor(R.color.list_more_item_text));
		return v;
	}

	/**
	 * Setting the flag first means later footer rebuilds also include the spinner; mLoadmoreItem
	 * must already exist here.
	 */
	public void loadMoreBegin() {
		isLoadMore = true;
		mLoadmoreItem.removeAllViews();
		mLoadmoreItem.addView(setTextView(R.string.more));
		detachParent(mMoreProgressBar);
		mLoadmoreItem.addView(mMoreProgressBar);
	}

	protected void detachParent(View childView) {
		ViewParent parent = childView.getParent();
		if (parent != null && parent instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) parent;
			vg.removeView(childView);
		}
	}

	/**
	 * Rebuilding the footer with the label alone is what removes the spinner.
	 */
	public void reloadEnd() {
		isLoadMore = false;
		mLoadmoreItem.removeAllViews();
		mLoadmoreItem.addView(setTextView(R.string.more));
	}

	/**
	 * The notify makes the ListView query getCount again, which adds or drops the footer row
	 * according to the new flag.
	 */
	public void loadMoreDataChanged(boolean hasMore) {
		this.hasMore = hasMore;
		notifyDataSetChanged();
	}

	/**
	 * listener
	 */
	private View.OnClickListener onAutherClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Clip cli = (Clip) v.getTag();

			Intent intent = new Intent(mContext, UserInfoActivity.class);
			intent.putExtra("userInfo_name", cli.getUname());
			intent.putExtra("userInfo_portrait", cli.getUimage());
			intent.putExtra("userInfo_id", cli.getUguid());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	};

	
	private View.OnClickListener onAlbumClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			String boardId=null;
			String boardName=null;

			Clip cli = (Clip) v.getTag();
			
			if(cli.lastBoardName!=null&&cli.lastBoardName.trim().length()>0){
				boardId=cli.lastBoardId;
				boardName=cli.lastBoardName;
				}
			else if(cli.firstBoardName!=null&&cli.firstBoardName.trim().length()>0){
				boardId=cli.firstBoardId;
				boardName=cli.firstBoardName;
				}
			
			// A missing id or the literal text null both count as no album and only show a toast.
			if(TextUtils.isEmpty(boardId)||"null".equals(boardId)){
				Toast.makeText(mContext, "找不到专辑", Toast.LENGTH_SHORT).show();
				return;
			}
			
			Intent intent = new Intent(mContext, AlbumPageActivity.class);
			intent.putExtra("ALBUM", boardId);
			
			intent.putExtra("album_name", boardName);
			intent.putExtra("showsub", true);
			
			// As for the author: lists may hand in the application context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			
		}
	};
	
}
