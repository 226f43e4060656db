/*
 * Turns a post page URL into a direct image or video URL. requestMediaUrl checks the URL and
 * queues a GET for JSON on the app-wide Volley queue. The response listener hands the JSON text to
 * UrlParseTask, which walks it off the main thread and reports through MediaCallback. Each path
 * ends in one callback: onImageUrl, onVideoUrl or onError. The static step field is shared by
 * every instance; each constructor and request overwrites it, so the listeners log whatever value
 * was set last.
 */
package com.lantetix.download;

import android.app.Activity;
import android.os.AsyncTask;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.cloudframz.lantetix.R;
import com.lantetix.MyApplication;
import com.lantetix.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class MediaDownloader {
    /**
     * Because step is static, a second instance created before the first one's response arrives
     * changes what the first one's listeners log.
     */
    public static String logTag = "API_MediaDownload", step = "";

    private Activity activity;
    private MediaCallback callback;
    /**
     * errorMessage keeps the last message set. When no error branch matches, the error listener
     * reports that earlier message, or the empty string.
     */
    private String errorMessage = "", url = "";

    public interface MediaCallback {
        void onImageUrl(String photoUrl);
        void onVideoUrl(String videoUrl);
        void onError(String errMsg);
    }

    public MediaDownloader(Activity activity, MediaCallback callback, String url) {
        step = "API_MediaDownload";
        Logger.logInfo(logTag, step);
        this.activity = activity;
        this.callback = callback;
        this.url = url;
    }

    public void requestMediaUrl() {
        step = "getMediaDownloadUrl";
        Logger.logInfo(logTag, step);

        // The URL is lowercased before the check, so the prefix match ignores case. A null URL, or
        // any URL without the fixed prefix, gets onError at once and no request is queued.
        if(url == null || !url.toLowerCase().contains("https://www.instagram.com/")) {
            callback.onError(activity.getResources().getString(R.string.msg_err_something_weird_happened));
            return;
        }

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null, responseListener, errorListener);
        // Sets a 30 s initial timeout with Volley's default retry count and backoff multiplier. A
        // TimeoutError reaches errorListener only after those retries are used up.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30*1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyApplication.getInstance().addToRequestQueue(jsonObjReq);
    }



    /**
     * Passes the response on as a string so that parsing runs in UrlParseTask on a worker thread.
     * The catch covers only logging and starting the task, not the parse itself.
     */
    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                Logger.logInfo(logTag, step+" response::: "+response.toString());
                new UrlParseTask().execute(response.toString());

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

            // Volley's ClientError extends ServerError, so it has to be tested before the
            // ServerError branch; otherwise 4xx responses would get the server message.
            if( error instanceof NetworkError) {
                errorMessage = activity.getResources().getString(R.string.msg_no_internet);
            } else if( error instanceof ClientError) {
                errorMessage = activity.getResources().getString(R.string.msg_private_post);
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
     * isImage is written in doInBackground and read in onPostExecute, and AsyncTask makes the
     * background writes visible on the main thread. A new task is created for each response
     * because an AsyncTask runs only once.
     */
    class UrlParseTask extends AsyncTask<String, Void, String> {
        boolean isImage = true;
        @Override
        protected String doInBackground(String... args) {
            String ret = "";
            try{
                // Example:
                // {"graphql":{"shortcode_media":{"__typename":"GraphVideo","video_url":"v"}}} sets
                // ret to "v" and isImage to false, so onVideoUrl("v") follows.
                JSONObject jo = new JSONObject(args[0]);
                JSONObject graphql = jo.getJSONObject("graphql");
                JSONObject shortcode_media = graphql.getJSONObject("shortcode_media");
                String typeName = shortcode_media.getString("__typename");
                if(typeName != null && typeName.equalsIgnoreCase("GraphImage")){
                    ret = shortcode_media.getString("display_url");
                    isImage = true;
                }
                else if(typeName != null && typeName.equalsIgnoreCase("GraphVideo")){
                    ret = shortcode_media.getString("video_url");
                    isImage = false;
                }
                else if(typeName != null && typeName.equalsIgnoreCase("GraphSidecar")){
                    JSONObject edge_sidecar_to_children = shortcode_media.getJSONObject("edge_sidecar_to_children");
                    if(edge_sidecar_to_children != null) {
                        JSONArray edges = edge_sidecar_to_children.getJSONArray("edges");
                        JSONObject edge0 = edges.getJSONObject(0);
                        if(edge0 != null && edge0.getJSONObject("node") != null) {
                            JSONObject node = edge0.getJSONObject("node");
                            String nodeType = node.getString("__typename");
                            if(nodeType != null && nodeType.equalsIgnoreCase("GraphVideo")) {
                                boolean is_video = node.getBoolean("is_video");
                                if(is_video) {
                                    ret = node.getString("video_url");
                                    isImage = false;
                                }
                            }
                        }
                    }
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }
            finally{
                return ret;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // An empty result covers unknown types, failed parses and unsupported first children
            // alike. All of them are reported with the same fixed English text rather than a
            // string resource.
            if(s != null && !s.equalsIgnoreCase("")) {
                if(isImage) {
                    callback.onImageUrl(s);
                } else {
                    callback.onVideoUrl(s);
                }
            } else {
                callback.onError("Something went wrong! Please try again.");
            }
        }
    }
}
