/*
 * One Robolectric test that follows a goods purchase from DetailsGoodActivity to OrderActivity. It
 * waits for the goods name to load, opens the buy popup, and picks a size and a quantity. It then
 * reads the MyOrder parcel from the started Intent and builds the order screen from that Intent to
 * check the prices.
 */
package com.quasalio.onemovie.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasalio.onemovie.R;
import com.quasalio.onemovie.TestBackend;
import com.quasalio.onemovie.bean.MyOrder;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A shop goods: picking a SKU and a quantity, then the order. */
@RunWith(RobolectricTestRunner.class)
public class DetailsGoodActivityTest {

	@Test
	public void aSkuAndAQuantityReachTheOrder() throws Exception {
		TestBackend.start();
		TestBackend.signIn(TestBackend.mobile(), "Me");
		final DetailsGoodActivity goods = Robolectric.buildActivity(DetailsGoodActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DetailsGoodActivity.class).putExtra("id", "11")).setup().get();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) goods.findViewById(R.id.tvGoodName)).getText().length() > 0;
			}
		});

		goods.findViewById(R.id.tvBuy).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ViewGroup) popup.findViewById(R.id.llSize)).getChildAt(2).performClick();
		// One press of add gives quantity 2, so the quantity starts at 1.
		popup.findViewById(R.id.rlGoodAdd).performClick();
		popup.findViewById(R.id.btnConfirm).performClick();
		Intent next = shadowOf(goods).getNextStartedActivity();
		MyOrder order = next.getParcelableExtra("order");
		assertEquals(11, order.getGood_id());
		assertEquals(3, order.getGoods_sku());
		assertEquals(2, order.getQuantity());
		assertEquals("黑色/L", order.getSku());

		final OrderActivity orderActivity = Robolectric.buildActivity(OrderActivity.class, next).setup().get();
		TestBackend.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) orderActivity.findViewById(R.id.tvTotal)).getText().length() > 0;
			}
		});
		assertEquals("单价：￥69.00", ((TextView) orderActivity.findViewById(R.id.tvPrice)).getText().toString());
		// The total is the unit price times the quantity: 69.00 × 2 = 138.00.
		assertEquals("合计：￥138.00", ((TextView) orderActivity.findViewById(R.id.tvTotal)).getText().toString());
	}
}
