/*
 * Robolectric tests of the daily read screens: DailyPaperActivity's list and banner,
 * WebViewActivity for one article, and DailyPaperOrderActivity for the ranking. The list helper
 * waits until the refreshable list holds five data rows. titles reads those rows, skipping header
 * and footer views, so the order can be compared. Clicks are followed through the Intents each
 * screen starts, and each Intent is used to build the next screen.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.quasalio.onemovie.bean.CommonBean;
import com.quasalio.onemovie.bean.DailyPaper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The daily read: the list and its banner, an article's page, and the ranking. */
@RunWith(RobolectricTestRunner.class)
public class DailyPaperTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
		TestBackend.signIn(TestBackend.mobile(), "Me");
	}

	/**
	 * Five rows is the size of the data the tests expect, and the same helper serves both the
	 * daily list and the ranking.
	 */
	private static ListView list(Activity activity) throws Exception {
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 5;
			}
		});
		return list;
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// Header and footer views are counted by the adapter but hold no DailyPaper, so the loop
		// covers only the positions between them.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((DailyPaper) list.getItemAtPosition(i)).getTitle());
		}
		return titles;
	}

	@Test
	public void aRowOpensItsArticlesPage() throws Exception {
		DailyPaperActivity activity = Robolectric.buildActivity(DailyPaperActivity.class).setup().get();
		ListView list = list(activity);
		assertEquals("一周新片：春天该看什么电影", titles(list).get(0));
		// The first data row sits just after the header views; a null view is enough for the item
		// click listener here.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		CommonBean bean = (CommonBean) page.getSerializableExtra("type_bean");
		// The article page URL is the onemovie.host property followed by "/article?id=5".
		assertEquals(System.getProperty("onemovie.host") + "/article?id=5", bean.getUrl());

		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		assertEquals("一周新片：春天该看什么电影", ((TextView) web.findViewById(R.id.tvTitle)).getText().toString());
		assertEquals(bean.getUrl(), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		// Back is expected to finish the page instead of navigating back within the WebView.
		web.onBackPressed();
		assertTrue(web.isFinishing());
	}

	@Test
	public void theBannersFirstPageOpensTheRankingWhichListsByViews() throws Exception {
		DailyPaperActivity activity = Robolectric.buildActivity(DailyPaperActivity.class).setup().get();
		ListView list = list(activity);
		// The banner pager is looked up in the list through TestBackend.bannerPager and filled
		// asynchronously, so the test waits for its three pages.
		final ViewPager pager = TestBackend.bannerPager(list);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter().getCount() == 3;
			}
		});
		((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DailyPaperOrderActivity.class.getName(), next.getComponent().getClassName());

		DailyPaperOrderActivity ranking = Robolectric.buildActivity(DailyPaperOrderActivity.class, next).setup().get();
		// These are the same five titles ordered by views, so the daily list's first title comes
		// last here.
		assertEquals("[重读林海音：城南旧事里的北京, 胶片时代的电影院, 张国荣：风华绝代的程蝶衣, 费穆与《小城之春》：被重新发现的经典, 一周新片：春天该看什么电影]",
				titles(list(ranking)).toString());
	}
}
