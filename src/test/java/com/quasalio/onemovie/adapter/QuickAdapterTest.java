/*
 * Builds a QuickAdapter over a two-item list and calls replaceAll with that very list object.
 * Afterwards the count must still be 2 and item 1 still "b". The layout and the empty convert only
 * satisfy the constructor.
 */
package com.quasalio.onemovie.adapter;

import static org.junit.Assert.assertEquals;

import com.quasalio.onemovie.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickAdapterTest {

	/** Screens hand the adapter their list, then replaceAll with that same list. */
	@Test
	public void replaceAllWithTheListItWasGivenKeepsTheItems() {
		List<String> list = new ArrayList<String>(Arrays.asList("a", "b"));
		QuickAdapter<String> adapter = new QuickAdapter<String>(RuntimeEnvironment.getApplication(), R.layout.layout_loading, list) {
			@Override
			protected void convert(BaseAdapterHelper helper, String item) {
			}
		};
		// The same object, not a copy: if the adapter's list were cleared first, the argument
		// would be emptied with it.
		adapter.replaceAll(list);

		assertEquals(2, adapter.getCount());
		assertEquals("b", adapter.getItem(1));
	}
}
