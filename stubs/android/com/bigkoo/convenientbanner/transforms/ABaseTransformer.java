// Stand-in for the ConvenientBanner library, which no registry serves: the base of the page
// transformers; onTransform moves a page for its position (-1 left, 0 shown, 1 right).
package com.bigkoo.convenientbanner.transforms;

import android.support.v4.view.ViewPager;
import android.view.View;

public abstract class ABaseTransformer implements ViewPager.PageTransformer {

	protected abstract void onTransform(View page, float position);

	@Override
	public void transformPage(View page, float position) {
		// Unlike the library's, this runs no pre- or post-transform step that resets the page's
		// rotation, scale, translation and alpha.
		onTransform(page, position);
	}
}
