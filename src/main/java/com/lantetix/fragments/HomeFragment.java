/*
 * Shows saved photos and videos in two tabs. onCreate caches the activity and hides the soft
 * keyboard, then onCreateView finds the views, resets the toolbar, and calls setContent, which
 * starts loadGallery. loadGallery opens a progress dialog and runs GalleryLoadTask, which lists
 * the photo and video folders on a background thread, newest first, into StoryItem lists.
 * onPostExecute closes the dialog, builds TabsPagerAdapter from the titles and both lists, links
 * the TabLayout, and applies the font to the tab labels. The lists are written by the background
 * thread and read on the main thread only after the scan has finished.
 */
package com.lantetix.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.cloudframz.lantetix.R;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.tabs.TabLayout;
import com.lantetix.MyApplication;
import com.lantetix.gallery.TabsPagerAdapter;
import com.lantetix.models.StoryDetails;
import com.lantetix.models.StoryItem;
import com.lantetix.utils.DialogHelper;
import com.lantetix.utils.FontLoader;
import com.lantetix.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class HomeFragment extends Fragment {

    public static String TAG = "Fragment_Home";
    /**
     * Static and separate from DownloadStoryFragment's field; each step writes its own name here
     * before logging.
     */
    public static String currentStep = "";

    Bundle arguments;
    Toolbar toolbar;
    ViewPager viewPager;
    TabLayout tabLayout;
    CollapsingToolbarLayout collapsingToolbar;

    FragmentManager fragmentManager;
    AppCompatActivity activity;
    FontLoader fonts = MyApplication.getInstance().getTypefaceProvider();

    /**
     * Replaced by loadGallery before each scan, filled by GalleryLoadTask, and handed to the
     * adapter in onPostExecute.
     */
    private ArrayList<StoryItem> photos = new ArrayList<>();
    private ArrayList<StoryItem> videos = new ArrayList<>();
    private ArrayList<String> tabTitles = new ArrayList<>();

    public HomeFragment() {
    }

    View.OnClickListener clickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {

            }
        }
    }
    ;

    /**
     * Expects the TabLayout's first child to be a ViewGroup holding one ViewGroup per tab; any
     * other layout throws ClassCastException. Every TextView inside a tab gets the app typeface in
     * bold. It finds nothing to style until setupWithViewPager has created the tabs.
     */
    private void setTabTypefaces() {
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView)
                    ((TextView) tabViewChild).setTypeface(fonts.getTypeface(), Typeface.BOLD);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication.getInstance().logScreen(TAG);

    }

    @Override
    public void onStart() {
        super.onStart();

        currentStep = "onStart";
        Logger.logInfo(TAG, currentStep);
    }

    public void loadGallery() {
        currentStep = "getGallery";
        Logger.logInfo(TAG, currentStep);
        try {
            // Fresh lists for each scan keep a rerun from adding files again to the previous
            // results.
            photos = new ArrayList<>();
            videos = new ArrayList<>();
            DialogHelper.showProgress(activity, getString(R.string.lbl_loading), false);
            new GalleryLoadTask().execute();
        } catch (Exception e) {
            e.printStackTrace();
            MyApplication.getInstance().logException(e);
        }
    }

    public void setupActionBar() {
        currentStep = "setActionBar";
        Logger.logInfo(TAG, currentStep);
        try {
            // The toolbar belongs to the activity's layout, not this fragment's view, so it is
            // looked up on the activity. Registering it again and turning off the Up arrow undoes
            // DownloadStoryFragment's configureActionBar.
            toolbar = activity.findViewById(R.id.toolbar);
            toolbar.setTitle(R.string.app_name);
            collapsingToolbar = activity.findViewById(R.id.collapsing_toolbar);
            collapsingToolbar.setTitleEnabled(false);
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            MyApplication.getInstance().logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_home, container, false);
        currentStep = "onCreateView";
        Logger.logInfo(TAG, currentStep);
        initViews(view);
        setupActionBar();
        // This only starts the asynchronous scan; the tabs are filled later in onPostExecute,
        // after onCreateView has returned.
        setContent(null);
        return view;
    }

    public void initViews(View view) {
        currentStep = "initView";
        Logger.logInfo(TAG, currentStep);
        try {
            toolbar = activity.findViewById(R.id.toolbar);
            viewPager = view.findViewById(R.id.vp_home);
            tabLayout = view.findViewById(R.id.tab_layout);
        } catch (Exception e) {
            e.printStackTrace();
            MyApplication.getInstance().logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            currentStep = "onCreate";
            Logger.logInfo(TAG, currentStep);
            activity = (AppCompatActivity) getActivity();
            fragmentManager = activity.getSupportFragmentManager();
            activity.getSharedPreferences("MY_PREFERENCES", Context.MODE_PRIVATE);
            arguments = getArguments();
            // If any view in the activity still has focus, for example a text field left from an
            // earlier screen, the soft keyboard is closed using that view's window token.
            if (activity.getCurrentFocus() != null) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) activity.getSystemService(
                                Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyApplication.getInstance().logException(e);
        }
    }

    public void setContent(ArrayList<StoryDetails> selectedUsers) {
        currentStep = "setProperties";
        Logger.logInfo(TAG, currentStep);
        try {
            loadGallery();
        } catch (Exception e) {
            e.printStackTrace();
            MyApplication.getInstance().logException(e);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(false);
        menu.findItem(R.id.action_download).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        currentStep = "onOptionsItemSelected";
        Logger.logInfo(TAG, currentStep);
        if (item.getItemId() == android.R.id.home) {
            // The Up arrow returns to the previous back-stack entry.
            fragmentManager.popBackStack();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner class, so it reads the fragment's activity and writes the fragment's photos and
     * videos lists directly.
     */
    class GalleryLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                try {
                    File imagesPath = new File(DialogHelper.getPhotosDirectory(activity));
                    // A missing photo folder skips the photo scan and leaves photos empty, and the
                    // video scan still runs.
                    if (imagesPath.exists()) {
                        // listFiles returns null when the folder can't be listed: that counts as
                        // empty, so the video scan still runs.
                        File[] listFile = imagesPath.listFiles();
                        if (listFile == null) listFile = new File[0];
                        // Sorts by last-modified time, newest first: files stamped 200 and 100 end
                        // up in the order 200, 100. Arrays.sort is stable for objects, so files
                        // with equal times keep their listFiles order.
                        Arrays.sort(listFile, new Comparator<File>() {
                            public int compare(File o1, File o2) {

                                if (o1.lastModified() > o2.lastModified()) {
                                    return -1;
                                }
                                else if (o1.lastModified() < o2.lastModified()) {
                                    return +1;
                                }
                                else {
                                    return 0;
                                }
                            }
                        });

                        for (int i = 0; i < listFile.length; i++) {

                            Logger.logInfo(TAG, currentStep + " Path : " + listFile[i].getAbsolutePath());

                            if (listFile[i].getAbsolutePath() != null) {
                                StoryItem storyItem = new StoryItem();
                                storyItem.setUri("file://" + listFile[i].getAbsolutePath());
                                storyItem.setPath(listFile[i].getAbsolutePath());
                                // The id is the index in sorted order, so "0" is the newest file;
                                // type 1 marks photos. Video ids also start from "0".
                                storyItem.setId(Integer.toString(i));
                                storyItem.setType(1);
                                photos.add(storyItem);
                            }
                        }
                    }

                    // Any exception in either scan is caught below and ends both scans, but items
                    // already added stay in the lists.
                    File videosPath = new File(DialogHelper.getVideosDirectory(activity));
                    if (videosPath.exists()) {
                        File[] listFile = videosPath.listFiles();
                        if (listFile == null) listFile = new File[0];
                        Arrays.sort(listFile, new Comparator<File>() {
                            public int compare(File o1, File o2) {

                                if (o1.lastModified() > o2.lastModified()) {
                                    return -1;
                                }
                                else if (o1.lastModified() < o2.lastModified()) {
                                    return +1;
                                }
                                else {
                                    return 0;
                                }
                            }
                        });

                        for (int i = 0; i < listFile.length; i++) {

                            Logger.logInfo(TAG, currentStep + " Path : " + listFile[i].getAbsolutePath());

                            if (listFile[i].getAbsolutePath() != null) {
                                StoryItem storyItem = new StoryItem();
                                storyItem.setUri("file://" + listFile[i].getAbsolutePath());
                                storyItem.setPath(listFile[i].getAbsolutePath());
                                storyItem.setId(Integer.toString(i));
                                // Type 2 marks videos, as opposed to 1 for photos.
                                storyItem.setType(2);
                                videos.add(storyItem);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } catch (Throwable e) {

            }
            // Errors as well as exceptions are swallowed here, so onPostExecute always runs with
            // whatever was collected.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Closed before the isAdded check, so the dialog does not stay open when the fragment
            // is gone.
            DialogHelper.hideProgress();
            // The fragment may be gone by now, e.g. its activity was recreated during the scan.
            if (!isAdded()) return;

            tabTitles.add(getString(R.string.lbl_photos));
            tabTitles.add(getString(R.string.lbl_videos));

            // The page count of 2 matches the two titles added just above.
            TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager(), 2);
            adapter.setTitles(tabTitles);
            adapter.setImages(photos);
            adapter.setVideos(videos);
            adapter.setStories(null);

            viewPager.setAdapter(adapter);
            // Creates one tab per adapter page, titled from the adapter; setTabTypefaces has to
            // come after this, because the tab views exist only from this point.
            tabLayout.setupWithViewPager(viewPager);
            setTabTypefaces();
        }
    }
}
