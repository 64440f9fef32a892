/*
 * Binds a list of card models to card views for a swipe container, one card per list entry.
 * getView inflates the card layout only when no recycled view is passed, keeps its child views in
 * a ViewHolder stored as the view's tag, then fills name, age, constellation, distance, a
 * gender-coloured age badge, up to five tags and a half-rounded image. Item ids are simply
 * positions, so they shift whenever the list changes.
 */
package com.quasalio.onemovie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quasalio.onemovie.R;
import com.quasalio.onemovie.bean.CardModel;
import com.quasalio.onemovie.view.SwipeFlingAdapterView;
import com.drarenor.base.UILUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>卡片适配器</p>
 */
public class MyCardAdapter extends BaseAdapter {

    private List<CardModel> mlist;
    private LayoutInflater inflater;
    private Context mContext;
    /**
     * Ids of the five tag views in display order; getView shows at most this many tags and hides
     * the rest.
     */
    private int[] tvTagsRes = new int[] { R.id.tvTag1,R.id.tvTag2,R.id.tvTag3,R.id.tvTag4,R.id.tvTag5};

    private ArrayList<ImageView> imgList = new ArrayList<>(3);

    public MyCardAdapter(Context context, List<CardModel> list, SwipeFlingAdapterView flingContainer) {
        this.mlist = list;
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getCount() {
        // Reads the list given to the constructor directly, so changes to that list appear only
        // after the adapter is told its data changed.
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled card, so the child views are looked up
        // once here and later binds of this view skip findViewById.
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.layout_card, parent, false);
            holder = new ViewHolder();

            holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.tvAge = (TextView) convertView.findViewById (R.id.tvAge);
            holder.tvConstellation = (TextView) convertView.findViewById (R.id.tvConstellation);
            holder.tvDistance = (TextView) convertView.findViewById (R.id.tvDistance);
            holder.rlAge = (RelativeLayout) convertView.findViewById(R.id.rlAge);
            holder.tvUser = (TextView) convertView.findViewById(R.id.user);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CardModel cardModel = mlist.get (position);
        String imgUrl = cardModel.getPicture();
        holder.tvConstellation.setText (cardModel.getConstellation()+"");
        holder.tvDistance.setText (cardModel.getDistance());
        holder.tvUser.setText(cardModel.getUseName()+"");
        final String gender = cardModel.getGender ();
        // Only the exact strings "Man" and "Female" pick a badge background; any other value sets
        // none here.
        if ("Man".equals (gender)) {
            holder.rlAge.setBackgroundResource(R.drawable.ic_near_man);
        } else if ("Female".equals (gender)) {
            holder.rlAge.setBackgroundResource(R.drawable.ic_near_woman);
        }
        // The literal string "null" marks a user with no personal tags, and then the tag views
        // are hidden, as for an empty tag.
        String tag = cardModel.getTag().trim();
        String[] tags = new String[0];

        if (TextUtils.equals ("null", tag)) {
            // 没有设置过个人标签
            for (int tvTagRes : tvTagsRes) {
                convertView.findViewById(tvTagRes).setVisibility(View.INVISIBLE);
            }
        } else {
            // Tags may be separated by an ASCII comma or a full-width comma, checked in that
            // order; a string with neither gives one tag, and an empty string gives none. Example:
            // "film,music" gives two tags, so tag views 1 and 2 show them and views 3 to 5 are
            // hidden.
            if (tag.contains(",")) {
                tags = tag.split("\\,");
            } else if (tag.contains("，")) {
                tags = tag.split("\\，");
            } else {
                if (!TextUtils.isEmpty(tag)) {
                    tags = tag.split("\\,");
                }
            }

            // Each tag view is made visible first because a recycled card may have hidden it; tags
            // after the fifth are not shown.
            for (int i = 0; i < 5; i++) {
                TextView tvTag = (TextView) convertView.findViewById (tvTagsRes[i]);
                tvTag.setVisibility(View.VISIBLE);
                if (i < tags.length) {

                    // Tag backgrounds follow the same gender rule as the age badge.
                    if ("Man".equals (gender)) {
                        tvTag.setBackgroundResource(R.drawable.rounded_corners_blue);
                    } else if ("Female".equals (gender)) {
                        tvTag.setBackgroundResource(R.drawable.rounded_corners_pink);
                    }
                    tvTag.setText(tags[i] + "");
                } else {
                    tvTag.setVisibility(View.INVISIBLE);
                }
            }
        }
        holder.tvAge.setText (cardModel.getAge ()+"");
        // An empty URL shows the transparent placeholder, and drops a load still pending for the
        // recycled view.
        if (!"".equals(imgUrl)) {
            // Appends width and height parameters of 400 to the URL; the corner radius comes from
            // the 10dip dimension.
            UILUtils.displayHalfRoundedImage (imgUrl + "&width=400&height=400", holder.iv_image, android.R.color.transparent, mContext.getResources().getDimensionPixelSize(R.dimen.dimen_10_dip));
        } else {
            UILUtils.displayHalfRoundedImage (imgUrl, holder.iv_image, android.R.color.transparent, mContext.getResources().getDimensionPixelSize(R.dimen.dimen_10_dip));
        }

        return convertView;
    }

    /**
     * Holds a card's child views, found once per inflated card and reused on every later bind of
     * that view.
     */
    static class ViewHolder {
        TextView tvUser;
        ImageView iv_image;
        TextView tvAge, tvConstellation, tvDistance,tvTag1, tvTag2,tvTag3,tvTag4,tvTag5;
        RelativeLayout rlAge;
    }


}
