/*
 * Banner page holder that inflates one item layout and fills it from a TopicBean. createView must
 * run before UpdateUI, because it stores both the view and the context that UpdateUI later reads.
 */
package com.quasalio.onemovie.thirdlibrary.banner;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.bean.TopicBean;
import com.quasalio.onemovie.utils.glide.GlideImageHelp;

public class NetworkImageHolderView implements Holder<TopicBean> {
    private View view;
    private Context vContext;
    @Override
    public View createView(Context context) {
        vContext=context;
        // With a null root the attach flag has no effect, so the inflated layout itself is
        // returned and kept.
        view = LayoutInflater.from(context).inflate(R.layout.layout_cb_item, null, true);
        return view;
    }
    @Override
    public void UpdateUI(final Context context, int position, TopicBean data) {
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_segment);
        TextView tvDesc=(TextView) view.findViewById(R.id.tv_desc);
        imageView.setImageResource(R.drawable.ic_default_adimage);
        String logoUrl="";
        if(data.getLogo_url()!=null){
            logoUrl=data.getLogo_url();
        }
        // The default drawable set above shows until the loader replaces it. A null logo URL is
        // passed as an empty string, and the stored context must be a FragmentActivity or this
        // cast throws.
        GlideImageHelp.getInstance().display((FragmentActivity) vContext, logoUrl, imageView);
        tvDesc.setText(data.getTitle());
    }
}
