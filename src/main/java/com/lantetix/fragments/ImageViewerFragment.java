/*
 * Shows a list of StoryItem images as a full-screen dialog with a swipeable pager, a circle page
 * indicator, a toolbar with an up button and a banner ad. onCreate takes the list and starting
 * page from the arguments bundle, then lets any bundle that onSaveInstanceState wrote back into
 * those arguments under "IMGListSavedState" replace them. onCreateView inflates the layout and
 * runs initUI, setupToolbar and setupPager in that order, because the later two use the views
 * initUI looks up. onStart reads the saved bundle again. The static currentOperation names the
 * latest step and prefixes every log and error message.
 */
package com.lantetix.fragments;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.cloudframz.lantetix.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.lantetix.MyApplication;
import com.lantetix.components.ExtendedViewPager;
import com.lantetix.gallery.FullImagePagerAdapter;
import com.lantetix.models.StoryItem;
import com.lantetix.utils.Logger;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class ImageViewerFragment extends DialogFragment {

    /**
     * Static, so every instance shares it; each step overwrites it, and the catch blocks report
     * whatever step set it last.
     */
    public static String currentOperation = "";

    Context context;
    /**
     * The same host activity as context, cast so setupToolbar can call setSupportActionBar.
     */
    AppCompatActivity activity;

    FullImagePagerAdapter imageAdapter;

    private CircleIndicator pageIndicator;
    ExtendedViewPager viewPager;
    /**
     * Starts empty in onCreate and is then replaced by the list from the arguments or from the
     * saved bundle.
     */
    ArrayList<StoryItem> imageList;

    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Tinted in initUI and attached to the download menu item in onPrepareOptionsMenu.
     */
    private Drawable downloadIcon;

    private AdView adView;

    /**
     * Page shown first: read from the arguments, replaced by the saved bundle, and refreshed from
     * the pager in saveState.
     */
    int selectedPosition;
    Bundle savedState;
    /**
     * The fragment's own arguments, which the framework keeps across recreation;
     * onSaveInstanceState also stores the saved-state bundle here.
     */
    Bundle arguments;

    public ImageViewerFragment() {
    }

    /**
     * Any exception is logged and reported rather than thrown, so fields not yet reached stay null
     * and the later setup steps fail inside onCreateView's catch.
     */
    private void initUI(View view) {

        currentOperation = "initUI";
        Logger.logInfo("Fragment_ImageViewer", "initUI");

        try {

            viewPager = view.findViewById(R.id.pager);
            toolbar = view.findViewById(R.id.toolbar);
            collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
            pageIndicator = view.findViewById(R.id.indicator);

            downloadIcon = activity.getResources().getDrawable(R.drawable.ic_action_download);
            // SRC_IN keeps the icon's shape from its alpha and paints it entirely white.
            downloadIcon.setColorFilter(new PorterDuffColorFilter(activity.getResources()
                    .getColor(R.color.color_white), PorterDuff.Mode.SRC_IN));

            adView = view.findViewById(R.id.adView);

            // A default request with no extras; the banner starts loading as soon as the view is
            // set up.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);


        } catch (Exception e) {
            Logger.logError("Fragment_ImageViewer", currentOperation + ", Exception Occurs " + e);
            MyApplication.getInstance().logException(e);
        }
    }

    /**
     * Needs the toolbar and collapsing toolbar that initUI found; if either is null the
     * NullPointerException is caught in onCreateView. Turning off the collapsing title leaves only
     * the toolbar's own title visible.
     */
    private void setupToolbar() {
        toolbar.setTitle(R.string.lbl_photos);
        collapsingToolbar.setTitleEnabled(false);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void setupPager() {

        // Without a pager neither the adapter nor the indicator is set up, and the dialog shows no
        // images.
        if (viewPager != null) {
            imageAdapter = new FullImagePagerAdapter(activity, imageList);
            viewPager.setAdapter(imageAdapter);
            // Bundle.getInt returns 0 for a missing key, so without a position the first image is
            // shown.
            viewPager.setCurrentItem(selectedPosition);
            pageIndicator.setViewPager(viewPager);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // dismissAllowingStateLoss does not throw when the state has already been saved, which
        // plain dismiss would, because it commits a fragment transaction.
        dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        currentOperation = "onStart";
        Logger.logInfo("Fragment_ImageViewer", currentOperation);
        // Only selectedPosition and imageList change here; the pager keeps the adapter that
        // onCreateView gave it.
        restoreSavedState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_image_viewer, container, false);
        currentOperation = "CreateView";
        Logger.logInfo("Fragment_ImageViewer", currentOperation);

        if (view != null) {
            try {
                // A failure in one step skips the steps after it, but the inflated view is still
                // returned.
                initUI(view);
                setupToolbar();
                setupPager();

            } catch (Exception e) {
                Logger.logError("Fragment_ImageViewer", currentOperation + ", Exception Occurs " + e);
                MyApplication.getInstance().logException(e);
            }
        }

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        currentOperation = "onCreate";
        Logger.logInfo("Fragment_ImageViewer", currentOperation);

        try {

            /// Set Context //
            context = getActivity();
            ///

            //Set Activity//
            activity = (AppCompatActivity) getActivity();
            //

            setStyle(DialogFragment.STYLE_NORMAL, R.style.MyMaterialTheme);

            getTheme();

            // The theme has to be chosen before the dialog is created, which is why setStyle runs
            // in onCreate.
            arguments = getArguments();
            savedState = savedInstanceState;
            imageList = new ArrayList<>();

            if (arguments != null) {
                // The caller must use these exact keys; a missing list makes
                // getParcelableArrayList return null.
                selectedPosition = arguments.getInt("Bundle_SelectedImagePostion");
                imageList = arguments.getParcelableArrayList("Bundle_ImagesList");
                // A recreated viewer goes on from its saved list and position.
                restoreSavedState();
            }

            // Without this the fragment would get no onPrepareOptionsMenu or onOptionsItemSelected
            // calls.
            setHasOptionsMenu(true);

        } catch (Exception e) {
            Logger.logError("Fragment_ImageViewer", currentOperation + " Exception Occurs : " + e);
            MyApplication.getInstance().logException(e);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
        currentOperation = "onSaveInstanceState";
        Logger.logInfo("Fragment_ImageViewer", currentOperation);

        // The bundle is put into the arguments rather than outState, which is where
        // restoreSavedState looks for it.
        savedState = saveState();

        arguments.putBundle("IMGListSavedState", savedState);

    }

    /**
     * Reads the bundle stored by onSaveInstanceState. When it is absent, the position and list
     * taken from the original arguments stay in place. The keys "IMGLPosition" and "IMGList" must
     * match saveState.
     */
    public void restoreSavedState() {

        currentOperation = "PerformOnStartOperation";
        Logger.logInfo("Fragment_ImageViewer", currentOperation);
        // Fetched again on every call because this runs from both onCreate and onStart.
        arguments = getArguments();

        Logger.logInfo("Fragment_ImageViewer", currentOperation + "Saved Instance State is " + arguments);

        if (arguments != null) {
            savedState = arguments.getBundle("IMGListSavedState");

            if (savedState != null) {
                selectedPosition = savedState.getInt("IMGLPosition");
                imageList = savedState.getParcelableArrayList("IMGList");
                Logger.logInfo("Fragment_ImageViewer", currentOperation + " Selected Image List Position " + selectedPosition);
                Logger.logInfo("Fragment_ImageViewer", currentOperation + " imagePaths size " + imageList.size());
            }

        }


    }

    /**
     * If the user has swiped to the third image, getCurrentItem returns 2, which is stored under
     * "IMGLPosition", so a recreated viewer opens at index 2 with the same list.
     */
    public Bundle saveState() {
        Bundle currentState = new Bundle();

        currentOperation = "getSavedState";
        Logger.logInfo("Fragment_ImageViewer", currentOperation);

        // With no pager, the last known position is kept.
        if (viewPager != null) selectedPosition = viewPager.getCurrentItem();
        currentState.putInt("IMGLPosition", selectedPosition);
        currentState.putParcelableArrayList("IMGList", imageList);

        Logger.logInfo("Fragment_ImageViewer", currentOperation + " Image List Position Saved " + selectedPosition);
        Logger.logInfo("Fragment_ImageViewer", currentOperation + " Image List Size  " + imageList.size());

        return currentState;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        menu.findItem(R.id.action_settings).setVisible(false);
        // Both items stay hidden, and the white download icon is attached to its item all the
        // same.
        menu.findItem(R.id.action_download).setVisible(false).setIcon(downloadIcon);

        super.onPrepareOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        currentOperation = "onOptionsItemSelected";
        Logger.logInfo("Fragment_ImageViewer", currentOperation);

        int id = item.getItemId();

        switch (id) {

            // The up button dismisses the viewer, as onDestroyView does.
            case android.R.id.home:
                dismiss();
                // Returning false reports the event as not consumed, even though the dialog has
                // already been dismissed.
                return false;

            case R.id.action_download:
                downloadImage();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void downloadImage() {
    }
}
