/*
 * Shows a grid of StoryDetails entries from the arguments through a StoryItemAdapter, or an
 * empty-state layout when the list is null or empty. onCreate keeps the host activity and its
 * fragment manager and reads the list under DialogHelper.viewPagerModeKey. onCreateView looks up
 * the views, makes the activity's toolbar the action bar, then configureViews picks a column count
 * from the screen size and attaches the adapter. The up button pops the back stack, and the static
 * lastOperation names the latest step for logging.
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
import com.lantetix.gallery.StoryItemAdapter;
import com.lantetix.models.StoryDetails;
import com.lantetix.utils.DialogHelper;
import com.lantetix.utils.Logger;

import java.util.ArrayList;

public class StoryDashboardFragment extends Fragment {

    /**
     * Serves as both the log tag and the screen name sent by onResume.
     */
    public static String TAG = "Fragment_StoryDashboard";
    /**
     * Static, so it is shared by every instance and overwritten by each step.
     */
    public static String lastOperation = "";

    private AppCompatActivity activity;
    /**
     * The activity's support fragment manager, used only to go back when up is pressed.
     */
    private FragmentManager navigator;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;

    private RecyclerView storyView;
    private StoryItemAdapter storyAdapter;
    private RecyclerView.LayoutManager layoutManager;

    private RelativeLayout emptyLayout;

    /**
     * Starts empty; onCreate replaces it with whatever the arguments hold, which can be null.
     */
    private ArrayList<StoryDetails> stories;
    private Bundle arguments;

    public StoryDashboardFragment() {
        MyApplication.getInstance().getTypefaceProvider();
        stories = new ArrayList<>();
    }

    private void setupToolbar() {
        // The activity's layout, not this fragment's, must contain the toolbar and
        // collapsing-toolbar ids.
        toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);

        collapsingToolbar = activity.findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitleEnabled(false);
        activity.setSupportActionBar(toolbar);
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.getInstance().logScreen(TAG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reuses the photo gallery layout, so the ids rv_gallery and layout_empty that initView
        // needs come from it.
        View view = inflater.inflate(R.layout.fragment_photo_gallery, container, false);

        lastOperation = "onCreateView";
        Logger.logInfo(TAG, lastOperation);

        // initView assigns storyView and emptyLayout, which configureViews needs. setupToolbar
        // needs the activity that was assigned in onCreate.
        initView(view);
        setupToolbar();
        configureViews();

        return view;
    }

    public void initView(View view) {

        lastOperation = "initView";
        Logger.logInfo(TAG, lastOperation);

        try {
            // A missing id leaves the field null, and the later calls on it throw inside the catch
            // blocks of the configure methods.
            storyView = view.findViewById(R.id.rv_gallery);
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

            // Kept for setupToolbar and for building the layout manager later.
            activity = (AppCompatActivity) getActivity();
            navigator = activity.getSupportFragmentManager();
            arguments = getArguments();
            if (arguments != null) {
                arguments.getInt(DialogHelper.viewPagerPositionKey);
                // Bundle returns null when the key is absent, which setGallery handles.
                stories = arguments.getParcelableArrayList(DialogHelper.viewPagerModeKey);

            }

        } catch (Exception e) {
            e.printStackTrace();
            MyApplication.getInstance().logException(e);
        }

    }

    public void setGallery() {

        lastOperation = "setGallery";
        Logger.logInfo(TAG, lastOperation);

        try {

            // Both a missing list and an empty one end in showEmpty; for example, arguments
            // without viewPagerModeKey give null here and show layout_empty.
            if (stories != null && stories.size() > 0) {
                // The adapter receives this fragment together with the list.
                storyAdapter = new StoryItemAdapter(this, stories);
                storyView.setAdapter(storyAdapter);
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
     * The mask isolates the screen-size bits: LARGE gives 3 columns and XLARGE gives 4, while
     * SMALL, NORMAL and an undefined size keep 2.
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

            // With only a span count given, the grid scrolls vertically.
            layoutManager = new GridLayoutManager(activity, spanCount);
            storyView.setLayoutManager(layoutManager);
        } catch (Exception e) {
            e.printStackTrace();
            MyApplication.getInstance().logException(e);
        }
    }

    public void configureViews() {

        lastOperation = "setProperties";
        Logger.logInfo(TAG, lastOperation);

        try {
            // The layout manager is set first so the grid is in place when setGallery attaches the
            // adapter.
            setLayoutManager();
            setGallery();

        } catch (Exception e) {
            e.printStackTrace();
            MyApplication.getInstance().logException(e);
        }

    }

    public void showEmpty() {

        // showEmpty and showGallery each make one of the two views visible and hide the other.
        storyView.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);

    }

    public void showGallery() {

        storyView.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Neither item is offered on this screen.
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
                // Pops the last back-stack entry; returning false reports the event as not
                // consumed.
                navigator.popBackStack();
                return false;

        }

        return super.onOptionsItemSelected(item);
    }

}
