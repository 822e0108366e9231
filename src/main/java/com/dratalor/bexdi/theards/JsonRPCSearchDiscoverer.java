/*
 * Posts a prepared JSON search body over HTTP with OkHttp instead of the JSON-RPC client, and
 * hands the parsed reply to a controller, as an AsyncTask. The constructor builds and configures
 * one OkHttpClient per task. doInBackground picks the simple or advanced search path, sends the
 * metadata string as the request body and keeps either the parsed reply or the exception.
 * onPostExecute routes the outcome on the UI thread while the controller fragment still has an
 * activity.
 */
package com.dratalor.bexdi.theards;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.dratalor.bexdi.util.DratalorKeys;
import com.dratalor.bexdi.util.IJsonRPCResult;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to perform JSON RPC request.
 * Need to pass RPC result controller, which implements IJsonRPCResult, and caught result returned in that callback.
 * Searh Discoverer
 */

public class JsonRPCSearchDiscoverer extends AsyncTask<Void, Void, JSONObject> {

    private IJsonRPCResult controller;

    private Exception exception;

    private String url;
    private String metadata;
    private boolean type;
    /**
     * One content type, shared by every instance, declares each request body as UTF-8 JSON.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private OkHttpClient client;

    public JsonRPCSearchDiscoverer(IJsonRPCResult aController, String aMetadata,
                                   String aUrl, boolean aTypeSearch)
    {

        this.controller = null;
        this.exception = null;
        this.url = "";
        this.metadata = "";
        this.type = false;
        this.client = null;

        controller = aController;
        metadata = aMetadata;
        url = aUrl;
        type = aTypeSearch;
        client = new OkHttpClient();

        // All three limits are 50000 ms: for connecting, for sending the body and for waiting on
        // the reply.
        client.setConnectTimeout(50000, TimeUnit.MILLISECONDS);
        client.setWriteTimeout(50000, TimeUnit.MILLISECONDS);
        client.setReadTimeout(50000, TimeUnit.MILLISECONDS);
    }

    @Override
    protected JSONObject doInBackground(Void... params)
    {
        JSONObject result = null;

        try {
            Thread.sleep(200);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        String method = "/search/simple";

        // true selects the advanced path, so the request goes to url + "/search/advanced"; false
        // keeps "/search/simple". The path is appended as is, so a url that ends in "/" yields a
        // double slash.
        if(type)
        {
            method = "/search/advanced";
        }


        // metadata is sent verbatim and is not checked to be JSON here.
        RequestBody body = RequestBody.create(JSON, metadata);

        Request request = new Request.Builder()
                .url(url+method)
                .post(body)
                .build();

        try
        {
            Response resp = client.newCall(request).execute();
            // Any HTTP status is read as a body, so a reply that is not a JSON object throws
            // JSONException and becomes the error text.
            result = new JSONObject(resp.body().string());
        }
        catch (IOException e)
        {
            e.printStackTrace();
            exception = e;
        }
        catch (JSONException e)
        {
            exception = e;
        }

        return result;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);

        if (((Fragment)controller).getActivity() != null) {
            if (json != null && controller != null && controller instanceof IJsonRPCResult) {
                if (DratalorKeys.isRefusal(json))
                {
                    Log.e("Aaaa", "aaaaaa");
                    controller.resultJsonRPCError(json.toString(), -1);
                }
                else
                    controller.resultJsonRPC(json.toString(), -1);

            } else {
                controller.resultJsonRPCError(exception.toString(), -1);
            }
        }
    }

}
