/*
 * Pages a fixed array of drawable banner ids as full-width images in a ViewPager, with each page
 * inflated from pager_layout and filled by Picasso. instantiateItem returns the image view itself
 * as the page key. That is why isViewFromObject compares by identity and destroyItem removes that
 * same view.
 */
package com.telrotor.optp.app.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.telrotor.optp.app.R;

public class SliderPagerAdapter extends PagerAdapter {
    Integer banners[];
    private Context context;
    LayoutInflater layoutInflater;
    int width,height;
    public SliderPagerAdapter(Context context,Integer[] banners) {
        this.banners=banners;
        this.context=context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The screen width in pixels is applied to every page so that each banner spans the
        // display.
        width= context.getResources().getDisplayMetrics().widthPixels;
        height= (int) (width * 0.6837);
    }

    @Override
    public int getCount() {
        // A null array yields zero pages instead of throwing.
        return banners==null?0:banners.length;
    }

    @Override
    public boolean isViewFromObject( View view, Object o) {
        return view==(ImageView)o;
    }
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView= (ImageView) layoutInflater.inflate(R.layout.pager_layout,container,false);
        imageView.getLayoutParams().width = width;
        Picasso.with(context).load(banners[position]).into(imageView);
        // The pager expects the view added to the container before its key is returned.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView)object);
    }

}
