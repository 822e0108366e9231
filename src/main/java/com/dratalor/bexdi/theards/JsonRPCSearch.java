/*
 * Runs a server-side search as the JSON-RPC 2.0 method searchService from an AsyncTask. The
 * constructor takes every filter as a string. doInBackground waits 200 ms, packs the filters into
 * one payload, turning the comma-separated photographer and catalog lists into JSON arrays, and
 * keeps the reply or the exception for onPostExecute on the UI thread. There is no refusal check
 * here: every non-null reply goes to the success callback and is also written to the error log
 * under the tag onsearch.
 */
package com.dratalor.bexdi.theards;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.dratalor.bexdi.rpc.JSONRPCClient;
import com.dratalor.bexdi.rpc.JSONRPCException;
import com.dratalor.bexdi.rpc.JSONRPCParams;
import com.dratalor.bexdi.util.IJsonRPCResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to perform JSON RPC request.
 * Need to pass RPC result controller, which implements IJsonRPCResult, and caught result returned in that callback.
 *
 */

public class JsonRPCSearch  extends AsyncTask<Void, Void, JSONObject> {

    private IJsonRPCResult controller;
    private String token;
    private String phrase;
    private String match_mode ;
    private String rangeDate;
    private String page;
    private String type;
    private String fotografos ;
    private String catalog;
    private String dateFrom;
    private String dateTo;
    private String dateOptionLabel;

    private Exception exception;

    private String url;

    public JsonRPCSearch(IJsonRPCResult aController, String aToken, String aPhrase,
                         String aMatch_mode, String aRangeDate, String aPage, String aType,
                         String aFotografos, String aCatalog, String aDateFrom, String aDateTo,
                         String aDateOptionLabel, String aUrl)
    {

        this.controller = null;
        this.token = "";
        this.phrase = "";
        // The match mode defaults to "1", but the argument below replaces it like every other
        // default.
        this.match_mode  = "1";
        this.rangeDate = "";
        this.page = "";
        this.type = "";
        this.fotografos  = "";
        this.catalog = "";
        this.dateFrom = "";
        this.dateTo = "";
        this.dateOptionLabel = "";

        this.exception = null;
        this.url = "";

        controller = aController;
        token = aToken;
        phrase = aPhrase;

        match_mode = aMatch_mode;
        rangeDate = aRangeDate;
        page = aPage;
        type = aType;
        fotografos  = aFotografos;
        catalog = aCatalog;
        dateFrom = aDateFrom;
        dateTo = aDateTo;
        dateOptionLabel = aDateOptionLabel;

        url = aUrl;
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

        JSONRPCClient client = JSONRPCClient.create(url,
                JSONRPCParams.Versions.VERSION_2);
        //Set Connection timeout to 50 seconds
        client.setConnectionTimeout(50000);
        //Set socket timeout to 50 seconds
        client.setSoTimeout(50000);

        try
        {
            JSONObject mainObj = new JSONObject();
            mainObj.put("token", token);
            mainObj.put("hash", "YOUR_API_HASH");
            mainObj.put("phrase", phrase);
            mainObj.put("rangeDate", rangeDate);
            mainObj.put("page", page);
            mainObj.put("type", type);

            JSONArray fotografosArray = new JSONArray();
            // split drops trailing empty pieces but keeps leading and inner ones: "a,b," gives
            // ["a","b"], ",a" gives ["","a"], and "" gives [""], so an empty filter still sends a
            // one-element array. The list strings must be non-null, since a NullPointerException
            // from split is not one of the two exceptions caught below.
            String[] fotografo = fotografos.split(",");
            for (String v : fotografo)
                fotografosArray.put(v);
            mainObj.put("fotografos", fotografosArray);

            JSONArray catalogArray = new JSONArray();
            // Splits the same way as the photographer list, so "x" becomes ["x"].
            String[] catalogos = catalog.split(",");
            for (String v : catalogos)
                catalogArray.put(v);
            mainObj.put("catalog", catalogArray);

            // The date bounds go out under the keys f0 and f1, not under their field names.
            mainObj.put("f0", dateFrom);
            mainObj.put("f1", dateTo);
            mainObj.put("dateOptionLabel", dateOptionLabel);

            JSONObject param = new JSONObject();
            param.put("0", mainObj.toString());

            result = client.callJSONObject("searchService", param);
        }
        catch (JSONRPCException e)
        {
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
                Log.e("onsearch", json.toString());
                controller.resultJsonRPC(json.toString(), -1);
            } else {
                // Throwable.toString gives the class name, then ": " and the message if there is
                // one. That same text is logged and passed on.
                Log.e("onsearch", exception.toString());
                controller.resultJsonRPCError(exception.toString(), -1);
            }
        }
    }

}
