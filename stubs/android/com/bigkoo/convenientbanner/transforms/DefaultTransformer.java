// Stand-in for the ConvenientBanner library, which no registry serves: the plain slide, where
// the pager's own scrolling moves the pages.
package com.bigkoo.convenientbanner.transforms;

import android.view.View;

public class DefaultTransformer extends ABaseTransformer {

	@Override
	protected void onTransform(View page, float position) {
		page.setAlpha(1f);
	}
}
