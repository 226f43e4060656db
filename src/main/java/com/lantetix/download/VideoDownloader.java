package com.lantetix.download;

import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.cloudframz.lantetix.R;
import com.lantetix.MyApplication;
import com.lantetix.utils.BytesRequest;
import com.lantetix.utils.DialogHelper;
import com.lantetix.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;

public class VideoDownloader {
    /**
     * Because step is static, all instances share it and each new constructor or request
     * overwrites what pending listeners log.
     */
    public static String logTag = "API_VideoDownload", step = "";

    private AppCompatActivity activity;
    private VideoCallback callback;
    private String errorMessage = "", url = "", fileName = "";

    public interface VideoCallback {
        void onVideoSaved(String videoUrl);
        void onError(String errMsg);
    }

    public VideoDownloader(AppCompatActivity activity, VideoCallback callback, String url, String fileName) {
        step = "API_VideoDownload";
        Logger.logInfo(logTag, step);
        this.activity = activity;
        this.callback = callback;
        this.url = url;
        this.fileName = fileName;
    }

    public void requestVideo() {
        step = "getVideoDownload";
        Logger.logInfo(logTag, step);
        if(!DialogHelper.isVideoSaved(activity, fileName)) {

            BytesRequest byteRequest = new BytesRequest(Request.Method.GET,
                    url, videoListener, errorListener, null);

            // Sets a 30 s initial timeout with Volley's default retry count and backoff multiplier
            // before errorListener sees a TimeoutError.
            byteRequest.setRetryPolicy(new DefaultRetryPolicy(30*1000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MyApplication.getInstance().addToRequestQueue(byteRequest);
        } else {
            String videoURI = "file://"+DialogHelper.getVideosDirectory(activity) + "/"+fileName+".mp4";
            callback.onVideoSaved(videoURI);
        }
    }

    Response.Listener<byte[]> videoListener = new Response.Listener<byte[]>() {
        @Override
        public void onResponse(byte[] byteArr) {
            try {
                // Logging the array prints its type and identity hash, not its contents or size.
                // The whole body arrives as one in-memory array, which VideoSaveTask writes off
                // the main thread.
                Logger.logInfo(logTag,  step+" response::: "+byteArr.toString());
                new VideoSaveTask().execute(byteArr);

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

    class VideoSaveTask extends AsyncTask<Object, Void, String> {
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if(s != null && !"".equalsIgnoreCase(s)) {
                callback.onVideoSaved("file://"+s);
            } else {
                callback.onError(activity.getResources().getString(R.string.save_error));
            }
        }

        @Override
        protected String doInBackground(Object... args) {
            String path = "";
            try{
                // The bytes are written unchanged, so the file holds whatever the server sent;
                // nothing here checks that it is an MP4.
                byte[] byteArr = (byte[]) args[0];
                File folder= new File(DialogHelper.getVideosDirectory(activity));
                File file= new File(folder, fileName+".mp4");

                // path is set before the stream opens, so the catch deletes this path even when
                // opening the file is the step that failed.
                path = file.getAbsolutePath();
                try (FileOutputStream fOut = new FileOutputStream(file)) {
                    fOut.write(byteArr);

                    fOut.flush();
                }
                // Runs after the stream is closed, so the scan sees the complete file. An
                // exception here also reaches the catch, which deletes the written file.
                DialogHelper.scanMediaFile(activity,file.getAbsolutePath());
            }
            catch(Exception e){
                e.printStackTrace();
                // A partial file would later count as saved.
                new File(path).delete();
                path = "";
            }
            finally{
                // Returning from finally means onPostExecute always gets a path, which is empty on
                // any failure and is then reported as a save error.
                return path;
            }
        }
    }
}
