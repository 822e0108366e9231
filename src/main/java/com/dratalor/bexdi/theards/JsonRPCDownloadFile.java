/*
 * Downloads a stored document from a JSON-RPC service in numbered parts on a background thread and
 * writes it to path + name on the device. doInBackground fetches part 1, takes the file name and
 * part count from that reply, then requests each following part until a reply's part equals its
 * total. saveImage or saveFile decodes each base64 part; the first write replaces any old file,
 * and later saveFile parts are appended. Any call, parse or write failure lands in exception,
 * which makes the returned status false, and onPostExecute reports that status to the controller
 * on the UI thread.
 */
package com.dratalor.bexdi.theards;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;

import com.dratalor.bexdi.rpc.JSONRPCClient;
import com.dratalor.bexdi.rpc.JSONRPCException;
import com.dratalor.bexdi.rpc.JSONRPCParams;
import com.dratalor.bexdi.util.IJsonRPCResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRPCDownloadFile extends AsyncTask<Void, Void, Boolean>
{
	/**
	 * Receives the outcome; onPostExecute also casts it to a support Fragment to check that it is
	 * still attached to an activity.
	 */
	private IJsonRPCResult controller = null;
	private String token = "";
	private String document_id = "";
	/**
	 * Holds the latest failure from a call, a reply parse or a file write; the task succeeds only
	 * while this stays null.
	 */
	private Exception exception = null;
	private String url = "";
	private String name = "";
	private int total = 0;
	private int part = 0;
	private String base64 = "";
	private boolean status = false;
	/**
	 * The server's file name is appended to this with no separator, so the path must already end
	 * with one.
	 */
	private String path = "";
	private String extension = "";
	private boolean exceution = false;

	public JsonRPCDownloadFile(
			IJsonRPCResult aController,
			String aToken,
			String aDocumentId,
			String aUrl,
			String aPath,
			String aExtension)
	{
		controller = aController;
		token = aToken;
		document_id = aDocumentId;
		url = aUrl;
		path = aPath;
		extension = aExtension;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		try
		{
			Thread.sleep(200);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		JSONRPCClient client = JSONRPCClient.create(url, JSONRPCParams.Versions.VERSION_2);
		client.setConnectionTimeout(50000);
		client.setSoTimeout(50000);

		try
		{
			// Se crea objeto que se paso al servicio de jsonrpc
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("token", token);
			jsonObj.put("hash", "YOUR_API_HASH");
			jsonObj.put("document_id", document_id);
			// The first request sends the part as the string "1"; later requests send it as a
			// number.
			jsonObj.put("part", "1");

			// Se carga los parametro al objeto json
			JSONObject pjson = new JSONObject();
			// The service takes the whole request as one JSON string under the key "0".
			pjson.put("0", jsonObj.toString());

			// Se realiza la peticion al servicio con jsonrpc y los parametro
			JSONObject result = client.callJSONObject("downloadFileService", pjson);

			// Se rescata el resultado y se construye el objecto json
			JSONObject jitemresult = new JSONObject(result.getString("result").toString());

			// Obteniendo valores de la base64 obtenida
			total = jitemresult.getInt("total");
			// The reply's "result" is itself a JSON string, parsed again to read total, part, name
			// and data.
			part = jitemresult.getInt("part");
			name = jitemresult.getString("name");
			base64 = jitemresult.getString("data");

			Log.e("Total:", "" + total);
			Log.e("Part:", "" + part);
			Log.e("name:", "" + name);
			Log.e("Base64 :", "" + base64);
			Log.e("...", "................");

			Log.e("Path file", path + name);

			// Only a whole image, sent in one part, is decoded; parts are written as they come.
			if (isImage(extension) && total == 1)
			{
				// A whole image is decoded to a Bitmap and written back as JPEG at quality 100,
				// whatever its original format.
				saveImage(base64, path + name, false);
			}
			else
			{
				saveFile(path + name, base64, false);
			}

			// Example: a first reply with total 3 and part 1 enters the loop, which fetches parts
			// 2 and 3 and stops once a reply says part 3 of 3.
			if (total > part)
			{
				exceution = true;
				while (exceution)
				{
					try
					{
						// Se carga los parametro al objeto json
						JSONObject jsonObj1 = new JSONObject();
						jsonObj1.put("token", token);
						jsonObj1.put("hash", "YOUR_API_HASH");
						jsonObj1.put("document_id", document_id);
						jsonObj1.put("part", ++part);

						JSONObject pjson1 = new JSONObject();
						pjson1.put("0", jsonObj1.toString());

						// Se realiza la peticion al servicio con jsonrpc y los
						// parametro
						JSONObject result1 = client.callJSONObject("downloadFileService", pjson1);

						// Se rescata el resultado y se construye el objecto
						// json
						JSONObject rTemp = new JSONObject(result1.getString("result").toString());

						total = rTemp.getInt("total");
						part = rTemp.getInt("part");
						// name is not read again, so every later part goes to the file named by
						// the first reply.
						base64 = rTemp.getString("data");

						Log.e("Total:", "" + total);
						Log.e("Part:", "" + part);
						Log.e("Base64 :", "" + base64);
						Log.e("...", "................");
						if (isImage(extension) && total == 1)
						{
							saveImage(base64, path + name, true);
						}
						else
						{
							saveFile(path + name, base64, true);
							Log.e("Loop ", "writing file");
						}

						// Only an exact match ends the loop normally; otherwise it stops only when
						// a request or parse fails.
						if (total == part)
						{
							exceution = false;
						}

					}
					catch (JSONRPCException rpcEx)
					{
						exception = rpcEx;
						exceution = false;
						status = false;
					}
					catch (JSONException jsEx)
					{
						exception = jsEx;
						exceution = false;
						status = false;
					}
				}
			}
			// Write errors are caught inside saveImage and saveFile and only set exception, so
			// this check also turns them into a false status.
			status = exception == null;
		}
		catch (JSONRPCException rpcEx)
		{
			exception = rpcEx;
			status = false;
		}
		catch (JSONException jsEx)
		{
			exception = jsEx;
			status = false;
		}

		return status;
	}

	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);

		// Validar si el fragment no ha sido movido de la actividad
		if ((((Fragment) controller).getActivity() != null))
		{

			if (controller != null && controller instanceof IJsonRPCResult)
			{

				if (result)
				{
					// Only a fixed status JSON and -1 go back; the server data lives in the
					// written file.
					controller.resultJsonRPC("{\"jsonrpc\":\"2.0\", result:{\"status\": true}}", -1);
				}
				else
				{
					String json = "{\"jsonrpc\":\"2.0\", result:{\"status\": false}}";
					controller.resultJsonRPCError(json, -1);
				}
			}
		}
	}

	private void saveImage(String aBase64, String aPath, Boolean aIterator)
	{
		byte[] imageAsBytes = Base64.decode(aBase64.getBytes(), Base64.DEFAULT);
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);

		try
		{
			File file = new File(aPath);

			if (!aIterator && file.exists())
			{
				file.delete();
			}

			FileOutputStream ostream = null;

			try
			{
				ostream = new FileOutputStream(file);
			}
			catch (FileNotFoundException e)
			{
				Log.e("SAVE IMAGE ", "ERROR");
			}
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
			ostream.close();

			Log.e("SAVE IMAGE ", "OK");

		}
		catch (Exception e)
		{
			Log.e("SAVE IMAGE ", "Error");
			// A failed write fails the download.
			exception = e;
		}
	}

	private Boolean isImage(String aExtension)
	{
		Boolean image = false;

		// Matching is exact and case-sensitive, so "JPG", "PNG" or ".jpg" are saved as plain
		// files.
		if (aExtension.equals("jpg") || aExtension.equals("jpeg") || aExtension.equals("png"))
		{
			image = true;
		}

		return image;
	}

	private void saveFile(String aPath, String aBase64, boolean aIterator)
	{

		File file = new File(aPath);

		if (!aIterator && file.exists())
		{
			file.delete();
		}
		try
		{

			// Both branches decode the same way and differ only in the append flag: false
			// truncates the file, true adds to its end.
			if (!aIterator)
			{
				File dwldsPath = new File(aPath);
				// Convertir la base64 a bytes
				byte[] pdfAsBytes = Base64.decode(aBase64, Base64.DEFAULT);
				FileOutputStream os = new FileOutputStream(dwldsPath, false);
				os.write(pdfAsBytes);
				os.flush();
				os.close();
			}
			else
			{
				File dwldsPath = new File(aPath);
				// Convertir la base64 a bytes
				byte[] pdfAsBytes = Base64.decode(aBase64, Base64.DEFAULT);
				FileOutputStream os = new FileOutputStream(dwldsPath, aIterator);
				os.write(pdfAsBytes);
				os.flush();
				os.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A failed write fails the download.
			exception = e;
		}
	}

}
