package com.zalrabex.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrabex.AppTest;
import com.zalrabex.android.R;
import com.zalrabex.content.ClipContentActivity;
import com.zalrabex.external.PullToRefreshListView;
import com.zalrabex.util.constants.GlobalCache;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


/** The editor's carousel and the best-clips list of the Selections section. */
public class SelectionsTest extends AppTest {

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	@Test
	public void carouselPagesAdvanceAndTapOpensTheirClip() throws Exception {
		Activity sel = openSection(1, "B");
		ViewPager pager = (ViewPager) sel.findViewById(R.id.topic_pager);
		TextView title = (TextView) sel.findViewById(R.id.title_tv);
		waitUntil("carousel", () -> pager.getAdapter().getCount() == 3 && pager.getChildCount() == 3);
		assertEquals("Pocket phones compared", title.getText().toString());
		assertEquals(3, ((LinearLayout) sel.findViewById(R.id.ll_point)).getChildCount());
		// swipe to the next page, then tap it
		drag(pager, 300, 100, 20, 110);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("A weekend by the lake", title.getText().toString());
		touch(pager, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pager, MotionEvent.ACTION_UP, 102, 101);
		Intent open = nextStarted(sel);
		assertEquals(ClipContentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("TRV01", open.getStringExtra("ClipID"));
		assertEquals(3, GlobalCache.sharedCache().getSelectClips().size());
		// auto-advance every 4 s, back to the first page after the last
		waitUntil("page 3", () -> pager.getCurrentItem() == 2);
		waitUntil("wrap to page 1", () -> pager.getCurrentItem() == 0);
	}

	@Test
	public void bestClipsListOpensClipsAndLoadsMore() throws Exception {
		Activity sel = openSection(1, "B");
		ListView list = ((PullToRefreshListView) sel.findViewById(R.id.lv_main)).getRefreshableView();
		waitUntil("best clips", () -> "Tiny servers at home".equals(title(list, 2)) && list.getAdapter().getCount() == 34);
		list.performItemClick(list.getChildAt(2 - list.getFirstVisiblePosition()), 2, 2);
		Intent open = nextStarted(sel);
		assertEquals(ClipContentActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("TCH03", open.getStringExtra("ClipID"));
		// the footer row after the 30 clips loads the 4 older ones
		list.setSelection(32);
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(32 - list.getFirstVisiblePosition()), 32, 32);
		// a second tap while the page loads adds nothing
		list.performItemClick(list.getChildAt(32 - list.getFirstVisiblePosition()), 32, 32);
		waitUntil("more", () -> list.getAdapter().getCount() == 37);
		assertEquals("获取到4条新剪报", ShadowToast.getTextOfLatestToast());
		// the older page comes newest first; all loaded, the last row opens its clip
		list.setSelection(35);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Daily pick 1", title(list, 35));
		list.performItemClick(list.getChildAt(35 - list.getFirstVisiblePosition()), 35, 35);
		assertEquals("Daily pick 1", nextStarted(sel).getStringExtra("ClipTitle"));
		assertEquals(37, list.getAdapter().getCount());
	}

	@Test
	public void cachedListGivesWayToNewClipsAndPullDownAddsMore() throws Exception {
		openSection(1, "B");
		settle(2000);
		reclip("TRV01");
		// opened again: the cached list first, then the server's
		Activity sel = openSection(1, "B");
		View pull = sel.findViewById(R.id.lv_main);
		ListView list = ((PullToRefreshListView) pull).getRefreshableView();
		ViewPager pager = (ViewPager) sel.findViewById(R.id.topic_pager);
		waitUntil("new list", () -> "A weekend by the lake".equals(title(list, 2)) && pager.getAdapter().getCount() == 3);
		reclip("TCH02");
		pullDown(pull);
		waitUntil("refresh", () -> "有1条更新".equals(ShadowToast.getTextOfLatestToast()));
		waitUntil("new clip on top", () -> "Quiet keyboards".equals(title(list, 2)));
	}

	/** Title shown in list row pos, "" when that row is not on screen. */
	private static String title(ListView list, int pos) {
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		TextView t = row == null ? null : (TextView) row.findViewById(R.id.clipHeader);
		return t == null ? "" : t.getText().toString();
	}

	/** bob, the owner of the best-clips board, puts a clip into it. */
	private static void reclip(String clip) throws Exception {
		server("bob@example.com", "VFanRequest.ashx?MsgType=ReClip&ClipId=" + clip
				+ "&Board=%5B%22d78d22c5030d45329f65357b5b10ed72%22%5D");
	}
}
