package com.lantetix.download;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageRequest;
import com.cloudframz.lantetix.R;
import com.lantetix.MyApplication;
import com.lantetix.utils.DialogHelper;
import com.lantetix.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoDownloader {
    /**
     * Because step is static, all instances share it and each new constructor or request
     * overwrites what pending listeners log.
     */
    public static String logTag = "API_PhotoDownload", step = "";

    private AppCompatActivity activity;
    private PhotoCallback callback;
    private String errorMessage = "", url = "", fileName = "";

    public interface PhotoCallback {
        void onPhotoSaved(String photoUrl);
        void onError(String errMsg);
    }

    public PhotoDownloader(AppCompatActivity activity, PhotoCallback callback, String url, String fileName) {
        step = "API_PhotoDownload";
        Logger.logInfo(logTag, step);
        this.activity = activity;
        this.callback = callback;
        this.url = url;
        this.fileName = fileName;
    }

    public void requestPhoto() {
        step = "getPhotoDownload";
        Logger.logInfo(logTag, step);
        if(!DialogHelper.isPhotoSaved(activity, fileName)) {
            // A max width and height of 0 make Volley's ImageRequest decode at full size without
            // scaling. ARGB_8888 keeps full colour until the JPEG compression step.
            ImageRequest imgRequest = new ImageRequest(url, photoListener, 0, 0, ImageView.ScaleType.CENTER_CROP,
                    Bitmap.Config.ARGB_8888, errorListener);
            imgRequest.setRetryPolicy(new DefaultRetryPolicy(30*1000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MyApplication.getInstance().addToRequestQueue(imgRequest);
        } else {
            String photoURI = "file://"+ DialogHelper.getPhotosDirectory(activity) + "/"+fileName+".jpeg";
            callback.onPhotoSaved(photoURI);
        }
    }

    Response.Listener<Bitmap> photoListener = new Response.Listener<Bitmap>() {
        @Override
        public void onResponse(Bitmap response) {
            // Hands the Bitmap to PhotoSaveTask so that compression and file writing stay off the
            // main thread. The catch covers only logging and starting the task.
            try {
                Logger.logInfo(logTag, step+" response::: "+response.toString());
                new PhotoSaveTask().execute(response);

            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = activity.getResources().getString(R.string.parse_error);
                callback.onError(errorMessage);
            }
        }
    };


    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Logger.logInfo(logTag,  step+" onErrorResponse "+error.getMessage());
            VolleyLog.e("Error: ", error.getMessage());
            error.printStackTrace();

            // Volley's ClientError extends ServerError, so 4xx responses get the server message
            // here. When no branch matches, errorMessage keeps its earlier value.
            if( error instanceof NetworkError) {
                errorMessage = activity.getResources().getString(R.string.msg_no_internet);
            } else if( error instanceof ServerError) {
                errorMessage = activity.getResources().getString(R.string.server_error);
            } else if( error instanceof AuthFailureError) {
                errorMessage = activity.getResources().getString(R.string.auth_error);
            } else if( error instanceof ParseError) {
                errorMessage = activity.getResources().getString(R.string.parse_error);
            } else if( error instanceof NoConnectionError) {
                errorMessage = activity.getResources().getString(R.string.msg_no_internet);
            } else if( error instanceof TimeoutError) {
                errorMessage = activity.getResources().getString(R.string.timeout_error);
            }

            callback.onError(errorMessage);
        }
    };

    /**
     * Writes to a target chosen by the fileName field, so two downloaders given the same name
     * write the same file.
     */
    class PhotoSaveTask extends AsyncTask<Object, Void, String> {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s != null && !s.equalsIgnoreCase("")) {
                callback.onPhotoSaved("file://"+s);
            } else {
                callback.onError(activity.getResources().getString(R.string.save_error));
            }
        }

        @Override
        protected String doInBackground(Object... args) {
            String path = "";
            try{
                Bitmap bmp = (Bitmap) args[0];
                File folder= new File(DialogHelper.getPhotosDirectory(activity));
                File file= new File(folder, fileName+".jpeg");

                try (FileOutputStream fOut = new FileOutputStream(file)) {
                    // path is set only after the stream opens. If the file cannot be opened, path
                    // stays empty and the catch deletes nothing.
                    path = file.getAbsolutePath();

                    // JPEG at quality 90. JPEG has no alpha, so any transparency in the ARGB_8888
                    // bitmap is lost. compress returns false, not throws, when writing fails.
                    if (!bmp.compress(Bitmap.CompressFormat.JPEG, 90, fOut))
                        throw new IOException("JPEG not written");
                    fOut.flush();
                }
                // Runs after the stream is closed, so the scan sees the complete file. An
                // exception here also reaches the catch, which deletes the finished file and leads
                // to a save error.
                DialogHelper.scanMediaFile(activity,file.getAbsolutePath());
            }
            catch(Exception e){
                e.printStackTrace();
                // A partial file would later count as saved.
                new File(path).delete();
                path = "";
            }
            finally{
                // Returning from finally means the caller always gets a path, which is empty on
                // any failure. onPostExecute turns that empty path into onError.
                return path;
            }
        }
    }
}
