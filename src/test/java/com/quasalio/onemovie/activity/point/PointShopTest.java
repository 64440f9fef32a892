/*
 * Drives the points screens under Robolectric against a local backend started fresh for each test,
 * with a new mobile number signed in so each balance starts from what the test adds. Tests open
 * activities, then wait on adapter counts, label text or finishing state through
 * TestBackend.waitFor. Screens are chained by feeding the intent one screen starts into the next
 * one built. The paging tests read the request log from TestPull and swap the stored
 * remember_token so one page request is refused, then check that the retry asks for that same page
 * again.
 */
package com.quasalio.onemovie.activity.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.drarenor.base.SPUtils;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.quasalio.onemovie.TestPull;
import com.quasalio.onemovie.app.MyApplication;
import com.quasalio.onemovie.bean.PointGood;
import com.quasalio.onemovie.bean.PointOrder;

import java.util.List;
import java.util.concurrent.Callable;

import onemovie.backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The points shop: balance and gifts, exchanging a gift with an address, orders, tasks and invitations. */
@RunWith(RobolectricTestRunner.class)
public class PointShopTest {

	/**
	 * Used to give points on the backend side and to read the balance the backend holds after an
	 * exchange.
	 */
	private BackendServer server;
	private String mobile;
	/**
	 * The sign-in reply: its remember_token is written back after a test spoils the stored one,
	 * and its user_no is what a friend submits as an invitation.
	 */
	private JSONObject me;

	@Before
	public void setUp() throws Exception {
		server = TestBackend.start();
		mobile = TestBackend.mobile();
		me = TestBackend.signIn(mobile, "Me");
	}

	/**
	 * The adapter can be null until the first reply arrives, so it is checked before getCount. For
	 * a ListView the count includes header and footer rows, which is why callers add those counts.
	 */
	private static void waitForItems(final AdapterView<?> view, final int count) throws Exception {
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return view.getAdapter() != null && view.getAdapter().getCount() == count;
			}
		});
	}

	/**
	 * Waits on the size of the whole log, so count is a running total. In the gift paging test it
	 * is 1 after the first page, 2 after the refused page and 3 after the retry.
	 */
	private static void waitForRequests(final List<String> requests, final int count) throws Exception {
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return requests.size() == count;
			}
		});
	}

	/**
	 * Opens a separate shop only to take a loaded gift, and expects the backend's first page to
	 * list exactly 3 of them.
	 */
	private PointGood gift(int index) throws Exception {
		PointActivity shop = Robolectric.buildActivity(PointActivity.class).setup().get();
		AdapterView<?> grid = ((PullToRefreshGridView) shop.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		waitForItems(grid, 3);
		return (PointGood) grid.getItemAtPosition(index);
	}

	@Test
	public void theBalanceAndTheGiftsShow() throws Exception {
		// The points are added before the screen opens, so its first balance read already shows
		// them.
		server.addIntegral(mobile, 200);
		final PointActivity shop = Robolectric.buildActivity(PointActivity.class).setup().get();
		shop.findViewById(R.id.rl_point).performClick();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The label must match exactly: the number, a space, then the unit.
				return ((TextView) shop.findViewById(R.id.tv_my_integral)).getText().toString().equals("200 积分");
			}
		});
		AdapterView<?> grid = ((PullToRefreshGridView) shop.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		waitForItems(grid, 3);

		// Clicking the first cell must start PointGoodActivity, carrying that gift under
		// "key_point_good". The gift is checked by its name.
		grid.performItemClick(null, 0, 0);
		Intent next = shadowOf(shop).getNextStartedActivity();
		assertEquals(PointGoodActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(((PointGood) grid.getItemAtPosition(0)).getName(), ((PointGood) next.getSerializableExtra("key_point_good")).getName());
	}

	@Test
	public void aPageOfGiftsThatFailedIsAskedForAgain() throws Exception {
		List<String> requests = TestPull.requests();
		PointActivity shop = Robolectric.buildActivity(PointActivity.class).setup().get();
		PullToRefreshGridView grid = (PullToRefreshGridView) shop.findViewById(R.id.pull_refresh_grid);
		waitForItems(grid.getRefreshableView(), 3);

		// With a token the backend does not know, the second page is refused, yet it still shows
		// as the second entry in the log.
		SPUtils.saveString(shop, "remember_token", "expired"); // the next page is refused
		TestPull.up(shop, grid);
		waitForRequests(requests, 2);
		SPUtils.saveString(shop, "remember_token", me.getString("remember_token"));
		TestBackend.pause();
		TestPull.up(shop, grid);
		waitForRequests(requests, 3);
		// The retry is the third request. It must ask for page=2 again, so the refused load did
		// not move the page on.
		assertTrue(requests.get(2).contains("page=2"));
	}

	@Test
	public void tooFewPointsAreRefusedBeforeAnyRequest() throws Exception {
		// No points were added, so the balance is 0 and any gift costs more.
		PointGoodActivity good = Robolectric.buildActivity(PointGoodActivity.class,
				new Intent().putExtra("key_point_good", gift(0))).setup().get();
		good.findViewById(R.id.btn_exchange).performClick();

		assertEquals("积分不足，不能兑换！", ShadowToast.getTextOfLatestToast());
		// Null means the exchange screen started nothing: the refusal toast came before any
		// address screen or request.
		assertEquals(null, shadowOf(good).getNextStartedActivity());
	}

	@Test
	public void anExchangeWithAnAddressLowersTheBalanceAndListsTheOrder() throws Exception {
		// Both the backend balance and the cached user info get 100, because the good screen
		// checks the cached balance before it asks anything.
		server.addIntegral(mobile, 100);
		MyApplication.getUserInfo().setIntegral(100);
		PointGood gift = gift(0);
		PointGoodActivity good = Robolectric.buildActivity(PointGoodActivity.class,
				new Intent().putExtra("key_point_good", gift)).setup().get();
		good.findViewById(R.id.btn_exchange).performClick();
		// With enough points, the exchange button starts the address screen, and that intent is
		// built on unchanged.
		Intent addressIntent = shadowOf(good).getNextStartedActivity();

		final PointOrderAddressActivity address = Robolectric.buildActivity(PointOrderAddressActivity.class, addressIntent).setup().get();
		((EditText) address.findViewById(R.id.etName)).setText("小明");
		((EditText) address.findViewById(R.id.etMobile)).setText("13912345678");
		((EditText) address.findViewById(R.id.etAddress)).setText("北京市东城区");
		address.findViewById(R.id.btnExchange).performClick();
		// Finishing is the sign that the exchange request succeeded.
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return address.isFinishing();
			}
		});
		// Both balances drop by the gift's price. For example, a gift costing 30 leaves 70 on the
		// backend and in the cached user info.
		assertEquals(100 - gift.getIntegral(), server.integral(mobile));
		assertEquals(100 - gift.getIntegral(), MyApplication.getUserInfo().getIntegral());
		Intent detailIntent = shadowOf(address).getNextStartedActivity();
		assertEquals(PointOrderInfoActivity.class.getName(), detailIntent.getComponent().getClassName());

		PointOrderListActivity orders = Robolectric.buildActivity(PointOrderListActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Exactly one order is expected besides the header and footer rows. It sits at the first
		// position after the headers.
		waitForItems(list, list.getHeaderViewsCount() + list.getFooterViewsCount() + 1);
		PointOrder order = (PointOrder) list.getItemAtPosition(list.getHeaderViewsCount());
		// The detail intent's order id must be that listed order's id.
		assertEquals(detailIntent.getStringExtra("key_point_order_id"), order.getId());

		final PointOrderInfoActivity detail = Robolectric.buildActivity(PointOrderInfoActivity.class, detailIntent).setup().get();
		// The detail loads after the screen opens, so the test waits until the consignee line
		// holds the name typed earlier.
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) detail.findViewById(R.id.tv_consignee)).getText().toString().contains("小明");
			}
		});
		assertEquals(gift.getName(), ((TextView) detail.findViewById(R.id.tv_integral_good_name)).getText().toString());
	}

	@Test
	public void anEmptyAddressFieldIsRefused() throws Exception {
		server.addIntegral(mobile, 100);
		PointOrderAddressActivity address = Robolectric.buildActivity(PointOrderAddressActivity.class,
				new Intent().putExtra("key_point_good", gift(0))).setup().get();
		((EditText) address.findViewById(R.id.etName)).setText("小明");
		// Only the name is filled in, so the empty mobile field is the one refused.
		address.findViewById(R.id.btnExchange).performClick();

		assertEquals("请输入可以收货的手机号", ShadowToast.getTextOfLatestToast());
		// The screen stays open and the backend balance is still 100, so no exchange reached the
		// backend.
		assertFalse(address.isFinishing());
		assertEquals(100, server.integral(mobile));
	}

	@Test
	public void theTasksAndTheInvitedFriendsList() throws Exception {
		// The friend submits my user_no, which makes me the inviter. That gives the invited list
		// one row and the total its 50.
		JSONObject friend = TestBackend.signUp(TestBackend.mobile(), "secret1", "Friend");
		TestBackend.as(friend, "/api/check-user_no", "user_no=" + me.getString("user_no"));

		EarnPointActivity1 earn = Robolectric.buildActivity(EarnPointActivity1.class).setup().get();
		// The earn screen lists two tasks.
		waitForItems((ListView) earn.findViewById(R.id.mListView), 2);

		final InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
		ListView invited = ((PullToRefreshListView) invite.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitForItems(invited, invited.getHeaderViewsCount() + invited.getFooterViewsCount() + 1);
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) invite.findViewById(R.id.tv_total_integral)).getText().toString().contains("50");
			}
		});
	}

	@Test
	public void theInvitedFriendsAskAgainForAFailedPageAndAReplyAfterTheScreenClosedIsLetGo() throws Exception {
		List<String> requests = TestPull.requests();
		InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) invite.findViewById(R.id.pull_refresh_list);
		// Opening the invite screen makes two requests, so the refused load more below is the
		// third and its retry the fourth.
		waitForRequests(requests, 2); // the total and the first page

		SPUtils.saveString(invite, "remember_token", "expired");
		TestPull.up(invite, list);
		waitForRequests(requests, 3);
		SPUtils.saveString(invite, "remember_token", me.getString("remember_token"));
		TestBackend.pause();
		TestPull.up(invite, list);
		waitForRequests(requests, 4);
		assertTrue(requests.get(3).contains("page=2"));

		// A second invite screen is created and then destroyed at once, before the replies to its
		// two opening requests arrive.
		ActivityController<InviteFriendActivity> closed = Robolectric.buildActivity(InviteFriendActivity.class).create().start().resume();
		closed.pause().stop().destroy(); // before its first page comes back
		// 4 earlier requests plus its total and first page make 6. The test fails only if handling
		// those late replies throws.
		waitForRequests(requests, 6);
	}
}
