package com.gardevik.appproduct.adapter;

import android.support.annotation.Keep;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talrolor.lib.widget.banner.BannerItemFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gardevik.appproduct.model.bean.MarqueeBean;
import com.gardevik.gzhjy.R;

/**
 * 首页 banner 的一页：新闻图片和标题
 */
@Keep
public class HomeBannerItem implements BannerItemFactory.BannerItem<MarqueeBean.DataBean.ContentBean> {
    private ImageView item_banner_img;
    private TextView item_banner_title;

    @Override
    public View createView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_banner, parent, false);
        item_banner_img = view.findViewById(R.id.item_banner_img);
        item_banner_title = view.findViewById(R.id.item_banner_title);
        return view;
    }

    @Override
    public void bindData(MarqueeBean.DataBean.ContentBean data, int position) {
        item_banner_title.setText(data.getDataTitle());
        Glide.with(item_banner_img.getContext())
                .load(data.getImgUrl())
                .apply(new RequestOptions().placeholder(R.drawable.app_banner_default))
                .into(item_banner_img);
    }
}
