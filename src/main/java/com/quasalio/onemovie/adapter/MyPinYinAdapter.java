/*
 * Adds alphabet-index lookups to a list of users sorted by letter. A section is the character code
 * of an entry's first letter, e.g. "B" gives 66; getPositionForSection scans from the top for the
 * first matching entry and returns -1 when none matches.
 */
package com.quasalio.onemovie.adapter;

import android.content.Context;

import com.quasalio.onemovie.bean.PYUserInfo;

import java.util.List;

/**
 * <p>用户根据字母排序</p>
 */
public abstract class MyPinYinAdapter extends QuickAdapter<PYUserInfo> {

    public MyPinYinAdapter(Context mContext, int layoutId, List<PYUserInfo> data) {
        super(mContext, layoutId, data);
    }

    public int getSectionForPosition(int position) {
        return data.get(position).getLetter().charAt(0);
    }

    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = data.get(i).getLetter();
            char firstChar = sortStr.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }
}
