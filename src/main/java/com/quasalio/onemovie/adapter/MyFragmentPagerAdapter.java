/*
 * Supplies the three fixed pages of a view pager: position 0 is a PublishFragment, 1 a
 * FavoriteFragment, and any other position a VisitorFragment. Each fragment is created on first
 * request and kept in a field, so repeated getItem calls for a position return the same instance.
 */
package com.quasalio.onemovie.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quasalio.onemovie.fragment.BaseFragment;
import com.quasalio.onemovie.fragment.FavoriteFragment;
import com.quasalio.onemovie.fragment.PublishFragment;
import com.quasalio.onemovie.fragment.VisitorFragment;

/**
 * <p>管理我的fragment列表</p>
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {

    private PublishFragment publishFragment = null;
    private FavoriteFragment favoriteFragment = null;
    private VisitorFragment visitorFragment = null;
    public MyFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment;
        if (position == 0) {
            if (publishFragment == null) {
                publishFragment = new PublishFragment();
            }
            fragment = publishFragment;
        } else if (position == 1) {
            if (favoriteFragment == null) {
                favoriteFragment = new FavoriteFragment ();
            }
            fragment = favoriteFragment;
        } else  {
            if (visitorFragment == null) {
                visitorFragment = new VisitorFragment ();
            }
            fragment = visitorFragment;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must stay in step with getItem, which maps every position from 2 up to the visitor page.
        return 3;
    }
}
