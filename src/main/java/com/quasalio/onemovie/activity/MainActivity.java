/*
 * Hosts the bottom tabs. Each of the three tab views maps by index to a fragment that is created
 * the first time its tab is chosen and added into R.id.flContent; after that it is only hidden and
 * shown. Each switch runs one transaction that hides every existing fragment, adds the new one if
 * needed, and shows the chosen one, while marking only that tab as selected.
 */
package com.quasalio.onemovie.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.quasalio.onemovie.R;
import com.quasalio.onemovie.fragment.HomeFragment;
import com.quasalio.onemovie.fragment.UserFragment;

/**
 * 主界面：底部三个标签（首页、动态、我的），上层是首页的分享面板
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {

	private final int[] mTabIds = { R.id.tabHome, R.id.tabThread, R.id.tabUser };
	/**
	 * Indexed the same way as mTabIds; each slot stays null until its tab is first shown.
	 */
	private final Fragment[] mFragments = new Fragment[mTabIds.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		for (int id : mTabIds) {
			findViewById(id).setOnClickListener(this);
		}
		// The home tab, index 0, is shown on start.
		showTab(0);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < mTabIds.length; i++) {
			if (v.getId() == mTabIds[i]) {
				showTab(i);
			}
		}
	}

	/**
	 * 切换到第 index 个标签，标签的 Fragment 第一次显示时创建
	 */
	private void showTab(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < mTabIds.length; i++) {
			findViewById(mTabIds[i]).setSelected(i == index);
			if (mFragments[i] != null) {
				transaction.hide(mFragments[i]);
			}
		}
		// Fragments are kept once created, so switching back to a tab keeps its state instead of
		// rebuilding it.
		if (mFragments[index] == null) {
			mFragments[index] = createTab(index);
			if (mFragments[index] != null) {
				transaction.add(R.id.flContent, mFragments[index]);
			}
		}
		if (mFragments[index] != null) {
			transaction.show(mFragments[index]);
		}
		transaction.commit();
	}

	private Fragment createTab(int index) {
		switch (index) {
		case 0:
			return new HomeFragment();
		case 1:
			return new ThreadFragment();
		case 2:
			return new UserFragment();
		default:
			// An index with no fragment returns null, and showTab then only updates which tab is
			// selected.
			return null;
		}
	}
}
