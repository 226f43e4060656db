/*
 * Asks for storage permission on a fresh launch and adds HomeFragment to container_body only once
 * it is granted. A permanent denial opens the app's settings page instead. The system's answer
 * reaches the callbacks set here only through the forward in onRequestPermissionsResult. The
 * menu's download dialog turns a non-blank URL into the argument of a DownloadStoryFragment, which
 * is added over Home with a back-stack entry so that going back brings Home into view again.
 */
package com.lantetix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cloudframz.lantetix.R;
import com.lantetix.fragments.DownloadStoryFragment;
import com.lantetix.fragments.HomeFragment;
import com.lantetix.utils.DialogHelper;
import com.lantetix.utils.permissions.DetailedResultCallback;
import com.lantetix.utils.permissions.Permission;
import com.lantetix.utils.permissions.PermissionRequest;
import com.lantetix.utils.permissions.PermissionUtils;
import com.lantetix.utils.permissions.RationaleHandler;

/**
 * The start: asks for storage permission, then shows HomeFragment in container_body. Its menu
 * opens the download dialog and this app's page in the system settings.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        // A recreated activity gets its fragments back from the fragment manager.
        if (savedInstanceState == null) {
            requestStoragePermission();
        }
    }

    private void requestStoragePermission() {
        PermissionRequest.getInstance()
                .setPermissions(Permission.WRITE_EXTERNAL_STORAGE)
                .setRationaleEnabled(true)
                .setRationaleHandler(new RationaleHandler() {
                    @Override
                    public void showRationale(RationaleDecision rationaleDecision) {
                        DialogHelper.showStoragePermissionDialog(MainActivity.this, rationaleDecision);
                    }
                })
                .setDetailedCallback(new DetailedResultCallback() {
                    @Override
                    public void onResultDetailed(boolean allGranted, boolean permanentlyDenied) {
                        // Home is shown only when every requested permission was granted. A denial
                        // that is not permanent does nothing, so the container stays empty. A
                        // recreated activity does not ask again, because onCreate only requests
                        // when there is no saved state.
                        if (allGranted) {
                            showFragment(new HomeFragment(), false);
                        } else if (permanentlyDenied) {
                            // After a permanent denial the system no longer shows the prompt, so
                            // the settings page is the only place left where the permission can be
                            // granted.
                            PermissionUtils.openAppSettings(MainActivity.this, getPackageName());
                        }
                    }
                })
                .request(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionRequest's static handler gets the results here; it is the one route shown from
        // the system's answer to the rationale and result callbacks set above.
        PermissionRequest.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    private void showFragment(Fragment fragment, boolean onBackStack) {
        // The tag is the simple class name, such as HomeFragment or DownloadStoryFragment, and the
        // tests look fragments up by that tag.
        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .add(R.id.container_body, fragment, tag);
        if (onBackStack) {
            // Home is added without an entry, so back from Home leaves the activity rather than
            // emptying the container. Each download screen gets an entry, so back pops it and Home
            // shows again.
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    private void showDownloadDialog() {
        // Inflated with no parent because the dialog supplies the layout around it. The view is
        // final so the button listener can read its URL field later.
        final View view = getLayoutInflater().inflate(R.layout.custom_dialog, null);
        new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton(R.string.action_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Trimming makes input of only spaces count as empty.
                        String url = ((EditText) view.findViewById(R.id.et_url)).getText().toString().trim();
                        // With an empty field the dialog just closes and no download screen is
                        // added.
                        if (!url.isEmpty()) {
                            Bundle arguments = new Bundle();
                            arguments.putString("Bundle_Instagram_Url", url);
                            Fragment fragment = new DownloadStoryFragment();
                            fragment.setArguments(arguments);
                            showFragment(fragment, true);
                        }
                    }
                })
                .setNegativeButton(R.string.lbl_cancel, null)
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            PermissionUtils.openAppSettings(this, getPackageName());
            return true;
        }
        if (item.getItemId() == R.id.action_download) {
            showDownloadDialog();
            return true;
        }
        // Every other item, the Up button included, goes to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
