/*
 * Sends edited profile fields to the JSON-RPC 2.0 method updateProfileService from an AsyncTask.
 * The constructor stores the token, nine profile strings and the endpoint. doInBackground starts
 * the call at once, with no preliminary pause, and keeps the reply or the caught exception.
 * onPostExecute hands the outcome to the controller on the UI thread with no fragment check, so
 * the controller need not be a Fragment and is called even if its screen is gone.
 */
package com.dratalor.bexdi.theards;

import android.os.AsyncTask;

import com.dratalor.bexdi.rpc.JSONRPCClient;
import com.dratalor.bexdi.rpc.JSONRPCException;
import com.dratalor.bexdi.rpc.JSONRPCParams;
import com.dratalor.bexdi.util.DratalorKeys;
import com.dratalor.bexdi.util.IJsonRPCResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to perform JSON RPC request.
 * Need to pass RPC result controller, which implements IJsonRPCResult, and caught result returned in that callback.
 *
 */

public class JsonRPCUpdateProfile extends AsyncTask<Void, Void, JSONObject>
{

    private IJsonRPCResult controller;
    private String token;
    private Exception exception;

    private String url;

    private  String country;
    private String fullname;
    private String phone;
    private String city;
    private String gender;
    private String signature;
    private String facebook;
    private String linkedin;
    private String address;

    public JsonRPCUpdateProfile(IJsonRPCResult aController, String aToken,
                                String aCountry, String aFullname, String aPhone,
                                String aCity, String aGender, String aSignature,
                                String aFacebook, String aLinkedin, String aAddress, String aUrl)
    {

        // The matching arguments below overwrite every default here, so these empty strings never
        // reach the payload.
        this.controller = null;
        this.token = "";
        this.exception = null;
        this.url = "";

        this.country = "";
        this.fullname = "";
        this.phone = "";
        this.city = "";
        this.gender = "";
        this.signature = "";
        this.facebook = "";
        this.linkedin = "";
        this.address = "";

        controller = aController;
        token = aToken;
        url = aUrl;

        country = aCountry;
        fullname = aFullname;
        phone = aPhone;
        city = aCity;
        gender = aGender;
        signature = aSignature;
        facebook = aFacebook;
        linkedin = aLinkedin;
        address = aAddress;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        JSONObject result = null;

        JSONRPCClient client = JSONRPCClient.create(url,
                JSONRPCParams.Versions.VERSION_2);
        //Set Connection timeout to 50 seconds
        client.setConnectionTimeout(50000);
        //Set socket timeout to 50 seconds
        client.setSoTimeout(50000);

        try {
            JSONObject mainObj = new JSONObject();
            mainObj.put("token", token);
            mainObj.put("hash", "YOUR_API_HASH");

            // All nine fields are sent on every call. A blank field goes out as whatever string
            // the caller passed, and a null one is left out, because JSONObject.put with null
            // removes the key.
            mainObj.put("country", country);
            mainObj.put("fullname", fullname);
            mainObj.put("phone", phone);
            mainObj.put("city", city);
            mainObj.put("gender", gender);
            mainObj.put("signature", signature);
            mainObj.put("facebook", facebook);
            mainObj.put("linkedin", linkedin);
            mainObj.put("address", address);

            JSONObject param = new JSONObject();
            // The payload travels as text, so the params become {"0": "<payload JSON as a
            // string>"}.
            param.put("0", mainObj.toString());

            result = client.callJSONObject("updateProfileService", param);
        } catch (JSONRPCException e) {
            exception = e;
        } catch (JSONException e) {
            exception = e;
        }

        return result;
    }

    @Override
    protected void onPostExecute(JSONObject json) {
        super.onPostExecute(json);
        // For a non-null controller of the declared type, the instanceof test is always true, so
        // only the two null checks decide this branch.
        if (json != null && controller != null && controller instanceof IJsonRPCResult) {
            // A refusal, a reply with a "code" key, is treated as an error.
            if (DratalorKeys.isRefusal(json))
                controller.resultJsonRPCError(json.toString(), -1);
            else
                controller.resultJsonRPC(json.toString(), -1);
        } else {
            // Reached on a null reply; the exception text then comes from whichever catch ran in
            // doInBackground.
            controller.resultJsonRPCError(exception.toString(), -1);
        }
    }
}
