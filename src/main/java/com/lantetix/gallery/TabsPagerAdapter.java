/*
 * Supplies the fragments for a fixed number of tabs, building each one fresh in getItem with a
 * Bundle that carries the tab index and the list set for that tab. Tabs 0 and 1 use
 * PhotoGalleryFragment with the image and video lists, and tab 2 uses a StoryDashboardFragment
 * with the stories. The lists and titles have to be set before a tab's fragment is first created,
 * because FragmentPagerAdapter keeps that fragment and does not call getItem for it again.
 */
package com.lantetix.gallery;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lantetix.fragments.PhotoGalleryFragment;
import com.lantetix.fragments.StoryDashboardFragment;
import com.lantetix.models.StoryDetails;
import com.lantetix.models.StoryItem;
import com.lantetix.utils.DialogHelper;

import java.util.ArrayList;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    /**
     * getItem handles only positions 0 to 2 and getPageTitle needs one title per position, so
     * count must fit both.
     */
    private int count;
    private ArrayList<String> titles = new ArrayList<>();
    private ArrayList<StoryItem> images = new ArrayList<>();
    private ArrayList<StoryItem> videos = new ArrayList<>();
    private ArrayList<StoryDetails> stories = new ArrayList<>();
    /**
     * Reassigned on every getItem call, so it only ever holds the latest tab's arguments.
     */
    Bundle args = new Bundle();

    public TabsPagerAdapter(FragmentManager fm, int count) {
        // With this behavior only the visible tab's fragment is resumed; the others stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.count = count;
    }

    public void setTitles(ArrayList<String> titles) {
        this.titles = titles;
    }

    public void setImages(ArrayList<StoryItem> images) {
        this.images = images;
    }

    public void setStories(ArrayList<StoryDetails> stories) {
        this.stories = stories;
    }

    public void setVideos(ArrayList<StoryItem> videos) {
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return count;
    }

    // tab 0 shows images, tab 1 videos, tab 2 stories
    @Override
    public Fragment getItem(int position) {
        // This is the default for tabs 0 and 1; case 2 swaps in a different fragment.
        Fragment fragment = new PhotoGalleryFragment();
        switch (position) {
            case 0:
                args = new Bundle();
                args.putInt(DialogHelper.viewPagerPositionKey, 0);
                args.putParcelableArrayList(DialogHelper.viewPagerModeKey, images);
                fragment.setArguments(args);
                return fragment;
            case 1:
                args = new Bundle();
                args.putInt(DialogHelper.viewPagerPositionKey, 1);
                args.putParcelableArrayList(DialogHelper.viewPagerModeKey, videos);
                fragment.setArguments(args);
                return fragment;
            case 2:
                fragment = new StoryDashboardFragment();
                args = new Bundle();
                args.putInt(DialogHelper.viewPagerPositionKey, 2);
                args.putParcelableArrayList(DialogHelper.viewPagerModeKey, stories);
                fragment.setArguments(args);
                return fragment;
        }
        // Positions outside 0 to 2 reach here and get null.
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
