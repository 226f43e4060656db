/*
 * Shows a grid of StoryItem photos taken from the arguments, or an empty-state layout when there
 * are none. onCreate stores the host activity and its fragment manager and reads the list under
 * DialogHelper.viewPagerModeKey. onCreateView looks up the views, makes the activity's toolbar the
 * action bar, and calls configureViews, which sets a grid whose column count depends on screen
 * size before it attaches the adapter. The up button pops the fragment manager's back stack. The
 * static lastOperation records the latest step for logging.
 */
package com.lantetix.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cloudframz.lantetix.R;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lantetix.MyApplication;
import com.lantetix.gallery.GalleryAdapter;
import com.lantetix.models.StoryItem;
import com.lantetix.utils.DialogHelper;
import com.lantetix.utils.Logger;

import java.util.ArrayList;

public class PhotoGalleryFragment extends Fragment {

    /**
     * Used both as the log tag and as the screen name passed to logScreen.
     */
    public static String TAG = "Fragment_Photo_Gallery";
    /**
     * Static, so it is shared by every instance and overwritten by each step.
     */
    public static String lastOperation = "";

    private AppCompatActivity activity;
    /**
     * The activity's support fragment manager, used only to pop the back stack when up is pressed.
     */
    private FragmentManager navigator;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;

    private RecyclerView galleryView;
    private GalleryAdapter galleryAdapter;
    private RecyclerView.LayoutManager layoutManager;

    private RelativeLayout emptyLayout;

    /**
     * Set to an empty list in the constructor so that setGallery has a list to check when no
     * arguments are given.
     */
    private ArrayList<StoryItem> photos;
    private Bundle arguments;

    public PhotoGalleryFragment() {
        MyApplication.getInstance().getTypefaceProvider();
        photos = new ArrayList<>();
    }

    private void setupToolbar() {
        // The toolbar is looked up in the activity's layout, not the fragment's, so the activity
        // layout must contain these ids.
        toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);

        collapsingToolbar = activity.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitleEnabled(false);
        activity.setSupportActionBar(toolbar);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the screen is reported again each time the user comes back to
        // it.
        MyApplication.getInstance().logScreen(TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_photo_gallery, container, false);

        lastOperation = "onCreateView";
        Logger.logInfo(TAG, lastOperation);

        // initView assigns the views that configureViews uses, so it must run first. setupToolbar
        // needs the activity that was assigned in onCreate.
        initView(view);
        setupToolbar();
        configureViews();

        return view;
    }

    /**
     * If an id is missing from the layout, its field stays null, and the later calls on it throw
     * inside the catch blocks of the configure methods.
     */
    public void initView(View view) {

        lastOperation = "initView";
        Logger.logInfo(TAG, lastOperation);

        try {
            galleryView = view.findViewById(R.id.rv_gallery);
            emptyLayout = view.findViewById(R.id.layout_empty);

        } catch (Exception e) {
            e.printStackTrace();
            MyApplication.getInstance().logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {

            lastOperation = "onCreate";
            Logger.logInfo(TAG, lastOperation);

            // The activity is kept for later steps; onCreateView's setupToolbar relies on it.
            activity = (AppCompatActivity) getActivity();
            navigator = activity.getSupportFragmentManager();
            arguments = getArguments();
            if (arguments != null) {
                arguments.getInt(DialogHelper.viewPagerPositionKey);
                // Replaces the empty list that the constructor made.
                photos = arguments.getParcelableArrayList(DialogHelper.viewPagerModeKey);

            }

        } catch (Exception e) {
            e.printStackTrace();
            MyApplication.getInstance().logException(e);
        }

    }

    /**
     * A non-empty list gets an adapter, which receives this fragment, and the grid is shown; an
     * empty list shows the empty layout instead.
     */
    public void setGallery() {

        lastOperation = "setGallery";
        Logger.logInfo(TAG, lastOperation);

        try {

            // With 0 photos, showEmpty hides the RecyclerView and shows layout_empty.
            if (photos.size() > 0) {
                galleryAdapter = new GalleryAdapter(this, photos);
                galleryView.setAdapter(galleryAdapter);
                showGallery();
            } else {
                showEmpty();
            }

        } catch (Exception e) {
            e.printStackTrace();
            MyApplication.getInstance().logException(e);
        }
    }

    /**
     * The mask keeps only the screen-size bits: a LARGE screen gives 3 columns and an XLARGE
     * screen gives 4. SMALL, NORMAL and an undefined size all keep the default of 2.
     */
    public void setLayoutManager() {

        lastOperation = "setManager";
        Logger.logInfo(TAG, lastOperation);

        try {

            int spanCount = 2;

            //For device screen size check //

            int screenSize =
                    getResources().getConfiguration().screenLayout
                            & Configuration.SCREENLAYOUT_SIZE_MASK;

            switch (screenSize) {
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    // small screen size
                    spanCount = 2;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    // medium screen size
                    spanCount = 2;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    // large screen size
                    spanCount = 3;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    // xlarge screen size
                    spanCount = 4;
                    break;
            }


            // A GridLayoutManager built with only a span count scrolls vertically.
            layoutManager = new GridLayoutManager(activity, spanCount);
            galleryView.setLayoutManager(layoutManager);
        } catch (Exception e) {
            e.printStackTrace();
            MyApplication.getInstance().logException(e);
        }
    }

    public void configureViews() {

        lastOperation = "setProperties";
        Logger.logInfo(TAG, lastOperation);

        try {
            // The layout manager is set before the adapter, so items are laid out in the grid as
            // soon as they are attached.
            setLayoutManager();
            setGallery();

        } catch (Exception e) {
            e.printStackTrace();
            MyApplication.getInstance().logException(e);
        }

    }

    public void showEmpty() {

        // showEmpty and showGallery each make one of the two views visible and hide the other.
        galleryView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);

    }

    public void showGallery() {

        galleryView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Both items are hidden on this screen.
        menu.findItem(R.id.action_settings).setVisible(false);
        menu.findItem(R.id.action_download).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        lastOperation = "onOptionsItemSelected";
        Logger.logInfo(TAG, lastOperation);

        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:
                // Goes back to the previous fragment; returning false leaves the event unconsumed.
                navigator.popBackStack();
                return false;

        }

        return super.onOptionsItemSelected(item);
    }

}
