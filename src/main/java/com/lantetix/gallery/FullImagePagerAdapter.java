/*
 * Builds each page of a ViewPager from a list of story items. It inflates a page layout, finds its
 * TouchImageView and fills it either straight from a parsed URI or from a Glide bitmap load. The
 * inflated view is added to the container and returned as the page key, which isViewFromObject
 * matches by identity and destroyItem removes again. Page titles count pages as a label followed
 * by position and total.
 */
package com.lantetix.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cloudframz.lantetix.R;
import com.lantetix.components.TouchImageView;
import com.lantetix.models.StoryItem;

import java.util.ArrayList;

/**
 * Pages story items as full-size zoomable images, one inflated view per page. That view is also
 * the page key, so the layout root must stay a RelativeLayout or the cast in destroyItem throws.
 */
public class FullImagePagerAdapter extends PagerAdapter {
    /**
     * Serves as the context for the inflater service, the Glide request lifecycle and the title
     * string resource.
     */
    private AppCompatActivity activity;
    private ArrayList<StoryItem> items;
    private LayoutInflater inflater;

    public FullImagePagerAdapter(AppCompatActivity activity,  ArrayList<StoryItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        // The caller's list is held by reference, so its current size is the page count.
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because instantiateItem returns the same view object it adds to the
        // container.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without attaching so that container.addView below is the only attach; attaching
        // here as well would give the view two parents.
        View v = inflater.inflate(R.layout.view_item_gallery_full_image,
                container, false);

        final TouchImageView imageView = v.findViewById(R.id.imgDisplay);
        try {
            StoryItem item = items.get(position);
            // types 1 and 2 are local files shown by URI, anything else is loaded through Glide
            if (item.getType() == 1 || item.getType() == 2) {
                imageView.setImageURI(Uri.parse( item.getPath()));
            } else {
                BaseRequestOptions<RequestOptions> options = new RequestOptions();
                options.centerCrop();
                RequestBuilder loader = Glide.with(activity)
                        .asBitmap().apply(options);
                loader.load( item.getPath());
                loader.into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
            // Any exception above, such as a position outside the list, is printed, and the view
            // is still returned without being added to the container.
            container.addView(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return v;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // For position 0 of 5 items this yields the label, a space and "1/5".
        return activity.getResources().getString(R.string.lbl_images) + " " + (position +1 ) + "/" + getCount();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }
}
