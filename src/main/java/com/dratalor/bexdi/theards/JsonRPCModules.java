/*
 * Calls the getModulesService JSON-RPC method on a background thread with the session token and a
 * fixed hash, sent as one JSON string under the key "0". A reply comes back through resultJsonRPC,
 * or through resultJsonRPCError when isRefusal flags it; with no reply, the exception caught in
 * doInBackground is sent to resultJsonRPCError as text.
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

public class JsonRPCModules extends AsyncTask<Void, Void, JSONObject>
{
	private IJsonRPCResult controller = null;
	private String token = "";
	/**
	 * Set only when the call or the request building fails, and read by onPostExecute when no
	 * reply came back.
	 */
	private Exception exception = null;
	private String url = "";

	public JsonRPCModules(
			IJsonRPCResult aController,
			String aToken,
			String aUrl)
	{
		controller = aController;
		token = aToken;
		url = aUrl;
	}

	@Override
	protected JSONObject doInBackground(Void... params)
	{
		JSONObject object = null;

		try
		{
			Thread.sleep(200);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		JSONRPCClient client = JSONRPCClient.create(url, JSONRPCParams.Versions.VERSION_2);
		// Connect and read timeouts are both 50000, matching the other request tasks.
		client.setConnectionTimeout(50000);
		client.setSoTimeout(50000);

		try
		{
			///Se crea objeto que se paso a jsonrpc
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("token", token);
			jsonObj.put("hash", "YOUR_API_HASH");

			//Se carga los parametro a objecto json
			JSONObject pjson = new JSONObject();
			pjson.put("0", jsonObj.toString());

			//Se llama al servicio con los parametros
			object = client.callJSONObject("getModulesService", pjson);
		}
		catch (JSONRPCException rpcEx)
		{
			exception = rpcEx;
		}
		catch (JSONException jsEx)
		{
			exception = jsEx;
		}

		return object;
	}

	@Override
	protected void onPostExecute(JSONObject result)
	{
		super.onPostExecute(result);

		if (result != null && controller != null && controller instanceof IJsonRPCResult)
		{

			if (DratalorKeys.isRefusal(result))
			{
				controller.resultJsonRPCError(result.toString(), -1);
			}
			else
			{
				controller.resultJsonRPC(result.toString(), -1);
			}
		}
		else
		{
			controller.resultJsonRPCError(exception.toString(), -1);
		}
	}
}
