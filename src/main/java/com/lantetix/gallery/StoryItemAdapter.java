/*
 * Shows story details as square thumbnails in a RecyclerView, loading each one as a centre-cropped
 * Glide bitmap from the story's path. Tapping any thumbnail converts every story into a StoryItem
 * and opens the image viewer dialog at the tapped index. The dialog is shown on the host
 * fragment's parent FragmentManager. Every entry point records its name in the static lastAction
 * and logs it under TAG.
 */
package com.lantetix.gallery;

import android.graphics.Bitmap;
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
import com.lantetix.components.SquareImageView;
import com.lantetix.fragments.ImageViewerFragment;
import com.lantetix.models.StoryDetails;
import com.lantetix.models.StoryItem;
import com.lantetix.utils.Logger;

import java.util.ArrayList;

public class StoryItemAdapter extends RecyclerView.Adapter<StoryItemAdapter.StoryViewHolder> {

    /**
     * Replaced by the constructor argument and kept by reference, so the row count follows the
     * caller's list.
     */
    private ArrayList<StoryDetails> items = new ArrayList<>();
    private AppCompatActivity activity;
    private LayoutInflater inflater;
    private Fragment fragment;
    private FragmentManager fragmentManager;
    /**
     * Static and shared by every instance, and separate from the field of the same name in
     * GalleryAdapter.
     */
    public static String lastAction = "", TAG = "StoryItemAdapter";

    public StoryItemAdapter(Fragment fragment, ArrayList<StoryDetails> items) {
        lastAction = "StoryItemAdapter";
        Logger.logInfo(TAG, "StoryItemAdapter");
        this.fragment = fragment;
        // The fragment must be attached to an AppCompatActivity when the adapter is built: the
        // cast fails on any other host, and a null activity makes LayoutInflater.from throw.
        this.activity = (AppCompatActivity) fragment.getActivity();
        inflater = LayoutInflater.from(activity);
        this.items = items;
        MyApplication.getInstance().getTypefaceProvider();
    }

    private void openImageViewer(int position) {
        lastAction = "gotoImageViewer";
        Logger.logInfo(TAG, "gotoImageViewer");
        try {
            // wrap every story path as an item the image viewer can page through
            ArrayList<StoryItem> list = new ArrayList<>();
            // The list is rebuilt on each tap with one entry per story, in the same order, so the
            // tapped position still indexes it; tapping the third of five stories sends five items
            // and position 2.
            for (StoryDetails data : items) {
                StoryItem item = new StoryItem();
                item.setPath(data.getPath());
                // The story path fills both path and uri.
                item.setUri(data.getPath());
                // Type -1 matches neither the type 1 nor the type 2 checks used elsewhere in this
                // package.
                item.setType(-1);
                list.add(item);
            }
            // Throws if the host fragment is not attached; the catch prints the exception and the
            // tap opens nothing.
            fragmentManager = fragment.getParentFragmentManager();
            Bundle b = new Bundle();
            // Uses the same keys and request code 1234 as GalleryAdapter, so the image viewer
            // receives both lists in one format.
            b.putInt("Bundle_SelectedImagePostion", position);
            b.putParcelableArrayList("Bundle_ImagesList", list);
            ImageViewerFragment imageViewerFragment = new ImageViewerFragment();
            imageViewerFragment.setTargetFragment(fragment, 1234);
            imageViewerFragment.setArguments(b);
            imageViewerFragment.show(this.fragmentManager, ImageViewerFragment.class.getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(final StoryViewHolder holder, final int position) {
        lastAction = "onBindViewHolder";
        Logger.logInfo(TAG, "onBindViewHolder");
        try {
            final StoryDetails item = items.get(position);
            Logger.logInfo(TAG, lastAction + " getPath : " + item.getPath());
            BaseRequestOptions<RequestOptions> options = new RequestOptions();
            options.centerCrop();
            RequestBuilder loader = Glide.with(this.activity)
                    .asBitmap().apply(options);
            // The raw path string is loaded without being parsed into a Uri first.
            loader.load(item.getPath());
            loader.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    // A load that ends after the row was recycled for another item is dropped.
                    if (holder.getAdapterPosition() == position)
                        holder.thumbnail.setImageBitmap(bitmap);
                }
            });
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Every story opens the image viewer; there is no type check here.
                    openImageViewer(position);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        lastAction = "onCreateViewHolder";
        Logger.logInfo(TAG, "onCreateViewHolder");
        // Reuses the gallery row layout, which RecyclerView attaches later rather than here.
        View itemView = inflater.inflate(R.layout.view_item_gallery, parent, false);
        return new StoryViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the row's views, found once per inflated row; an id missing from the layout leaves its
     * field null.
     */
    class StoryViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layoutRoot;
        SquareImageView thumbnail;
        ProgressBar progressBar;
        View itemView;

        public StoryViewHolder(View itemView) {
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
