/*
 * Lists story items as square thumbnails in a RecyclerView, loading each one as a centre-cropped
 * bitmap through Glide from the item's uri. Tapping a thumbnail opens a dialog fragment on the
 * host fragment's parent FragmentManager. Type 1 items open the image viewer with the whole list
 * and the tapped position. Type 2 items open the video viewer with that single item. Every entry
 * point records its name in the static lastAction and logs it under TAG.
 */
package com.lantetix.gallery;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cloudframz.lantetix.R;
import com.lantetix.MyApplication;
import com.lantetix.fragments.ImageViewerFragment;
import com.lantetix.fragments.VideoViewerFragment;
import com.lantetix.components.SquareImageView;
import com.lantetix.models.StoryItem;
import com.lantetix.utils.Logger;

import java.util.ArrayList;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.GalleryViewHolder> {

    /**
     * Replaced by the constructor argument; the caller's list is kept by reference, and the same
     * list is handed to the image viewer.
     */
    private ArrayList<StoryItem> items = new ArrayList<>();
    private AppCompatActivity activity;
    private LayoutInflater inflater;
    private Fragment fragment;
    private FragmentManager fragmentManager;
    /**
     * Static, so all instances write the same lastAction, and it holds the name of whichever
     * method ran last in any of them.
     */
    public static String lastAction = "", TAG = "GalleryItemAdapter";

    public GalleryAdapter(Fragment fragment, ArrayList<StoryItem> items) {
        lastAction = "GalleryAdapter";
        Logger.logInfo(TAG, "GalleryAdapter");
        this.fragment = fragment;
        // The fragment must already be attached to an AppCompatActivity: the cast fails on any
        // other host, and a null activity would make LayoutInflater.from throw.
        this.activity = (AppCompatActivity) fragment.getActivity();
        inflater = LayoutInflater.from(activity);
        this.items = items;
        MyApplication.getInstance().getTypefaceProvider();
    }

    private void openImageViewer(int position) {
        lastAction = "gotoImageViewer";
        Logger.logInfo(TAG, "gotoImageViewer");
        try {
            // Throws if the host fragment is not attached; the catch then prints the exception and
            // the tap opens nothing.
            fragmentManager = fragment.getParentFragmentManager();
            Bundle b = new Bundle();
            // These key strings must match what the viewer reads; StoryItemAdapter sends the same
            // two keys.
            b.putInt("Bundle_SelectedImagePostion", position);
            // The full list goes over, videos included, so the position indexes the same list the
            // adapter shows.
            b.putParcelableArrayList("Bundle_ImagesList", items);
            ImageViewerFragment imageViewerFragment = new ImageViewerFragment();
            // The host fragment becomes the target with request code 1234, the same code the video
            // viewer and StoryItemAdapter use.
            imageViewerFragment.setTargetFragment(fragment, 1234);
            imageViewerFragment.setArguments(b);
            imageViewerFragment.show(this.fragmentManager, ImageViewerFragment.class.getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openVideoPlayer(int position) {
        lastAction = "openVideo";
        Logger.logInfo(TAG, "openVideo");
        try {
            fragmentManager = fragment.getParentFragmentManager();
            Bundle b = new Bundle();
            // The path is sent twice, once as a plain string and once inside the parcelled item.
            b.putString("Bundle_Selected_Video_Path", items.get(position).getPath());
            b.putParcelable("Bundle_Selected_Video", items.get(position));
            VideoViewerFragment videoViewerFragment = new VideoViewerFragment();
            videoViewerFragment.setTargetFragment(fragment, 1234);
            videoViewerFragment.setArguments(b);
            videoViewerFragment.show(this.fragmentManager, VideoViewerFragment.class.getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(final GalleryViewHolder holder, final int position) {
        lastAction = "onBindViewHolder";
        Logger.logInfo(TAG, "onBindViewHolder");
        try {
            // position is captured at bind time and used both by the load callback's check and by
            // the click handler.
            final StoryItem item = items.get(position);
            Logger.logInfo(TAG, lastAction + " getPath : " + item.getPath());
            BaseRequestOptions<RequestOptions> options = new RequestOptions();
            options.centerCrop();
            // Glide.with on the activity ties the request to that activity's lifecycle.
            RequestBuilder loader = Glide.with(this.activity)
                    .asBitmap().apply(options);
            // Here the item's file:// uri is parsed into a Uri before loading, while the other
            // loaders in this package pass the raw string.
            loader.load(Uri.parse(item.getUri()));
            loader.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    // A load that ends after the row was recycled for another item is dropped.
                    if (holder.getAdapterPosition() == position)
                        holder.thumbnail.setImageBitmap(bitmap);
                }
            });
            // A new listener is set on each bind, so a recycled row never keeps the previous
            // item's handler; items whose type is neither 1 nor 2 get a listener that does
            // nothing.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // type 1 opens the image viewer, type 2 the video viewer
                    if (item.getType() == 1) {
                            openImageViewer(position);
                    } else if (item.getType() == 2) {
                            openVideoPlayer(position);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public GalleryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        lastAction = "onCreateViewHolder";
        Logger.logInfo(TAG, "onCreateViewHolder");
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = inflater.inflate(R.layout.view_item_gallery, parent, false);
        return new GalleryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once per inflated row so onBindViewHolder can reuse them;
     * findViewById gives null for an id missing from the layout.
     */
    class GalleryViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layoutRoot;
        SquareImageView thumbnail;
        ProgressBar progressBar;
        View itemView;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            try {
                this.itemView = itemView;
                layoutRoot = itemView.findViewById(R.id.layout_root);
                thumbnail = itemView.findViewById(R.id.iv_gallery);
                progressBar = itemView.findViewById(R.id.pb_gallery);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
