/*
 * Gives every fragment three calls that switch the loading and error views. The views are found by
 * id in the fragment's own layout and then passed to BaseActivity's helper.
 */
package com.quasalio.onemovie.fragment;

import android.support.v4.app.Fragment;
import android.view.View;

import com.quasalio.onemovie.R;
import com.quasalio.onemovie.activity.BaseActivity;

/**
 * 所有 Fragment 的基类：加载中/加载成功/加载失败三种布局的切换
 */
public class BaseFragment extends Fragment {

	/** 显示加载中布局 */
	public void showLoadingLayout() {
		switchLoadLayout(View.VISIBLE, View.GONE);
	}

	/** 加载成功：隐藏加载中和加载失败布局 */
	public void showLoadSuccessLayout() {
		switchLoadLayout(View.GONE, View.GONE);
	}

	/** 显示加载失败布局 */
	public void showLoadErrorLayout() {
		switchLoadLayout(View.GONE, View.VISIBLE);
	}

	private void switchLoadLayout(int loadingVisibility, int errorVisibility) {
		View root = getView();
		// getView is null before the view is created and after it is destroyed. Returning here
		// makes these calls do nothing at those times instead of throwing.
		if (root == null) {
			return;
		}
		BaseActivity.switchLoadLayout(root.findViewById(R.id.rlLoading), root.findViewById(R.id.rlLoadError),
				loadingVisibility, errorVisibility);
	}
}
