/*
 * Drives a modal dialog that creates or edits a cita for a document through a chain of JSON-RPC
 * requests, each tagged with an integer id whose reply comes back through resultJsonRPC. The
 * constructor sends request 1 (styles). Its reply sends 2 (reference types), and that reply sends
 * 4 (projects). After 4, create mode shows the form, while edit mode sends 7 to load the stored
 * cita and then 8 to fetch its fields prefilled from mCitaJson. The create button sends 3 for the
 * field list, and OK sends 5 (store) or 6 (update). The setters must run before the replies that
 * read their fields arrive.
 */
package com.dratalor.bexdi.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dratalor.bexdi.R;
import com.dratalor.bexdi.fragment.FragmentMisProyectos;
import com.dratalor.bexdi.theards.JsonRPCCitas;
import com.dratalor.bexdi.util.DratalorKeys;
import com.dratalor.bexdi.util.IJsonRPCResult;
import com.lanvitro.core.util.KMPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogCitas extends Dialog implements
		android.view.View.OnClickListener, IJsonRPCResult {

	private EditText editDescription;
	private EditText editNameAlbum;
	private RelativeLayout indicationRow5;
	private boolean stated = false;
	private int typeSelected = 1;
	private Fragment _controller = null;
	private boolean _actionEdit = false;
	private Integer _idFile = -1;
	private String _rename = "";
	private String _fileType = "dir";
	/**
	 * Each style map holds id, tipo, slug and nombre, added in the same loop that fills the
	 * spinner adapter, so entry i matches spinner position i.
	 */
	ArrayList<HashMap<String, String>> mListEstilos = new ArrayList<HashMap<String, String>>();
	/**
	 * Reference types, kept in step with spinnerTipoReferencia positions the same way as the
	 * styles.
	 */
	ArrayList<HashMap<String, String>> mListReferencia = new ArrayList<HashMap<String, String>>();
	/**
	 * Projects with id, nombre, descripcion, user_id and timestamps; the index matches
	 * spinnerProject positions.
	 */
	ArrayList<HashMap<String, String>> mListProject = new ArrayList<HashMap<String, String>>();
	/**
	 * Sent as document_id and as identifier; reply 7 overwrites it with the stored cita's
	 * identifier.
	 */
	String mId = "";
	String mIdCita = "";

	/**
	 * Sent as "type" when fields are requested and as "type_in_search" when a new cita is stored.
	 */
	int mTypeSearch = 2;
	/**
	 * 1 means create; any other value means edit, which loads the cita after the projects arrive
	 * and sends an update on OK.
	 */
	int mTypeDlg = 1;
	/**
	 * Stays "{}" until reply 7 stores the cita, so before then getValueCita returns "" for every
	 * key.
	 */
	String mCitaJson = "{}";
	ArrayList<String> mFields = new ArrayList<>();

	private Context _context;
	TextView txtTitle;
	private Button btnDlgCancel;
	private Button btnDlgOk;
	Button btnCreateCitas;

	RelativeLayout btnCloseDialog;
	Spinner spinnerEstiloCitacion;
	Spinner spinnerTipoReferencia;
	Spinner spinnerProject;

	RelativeLayout lytContent;
	ProgressBar progressabar;
	ProgressBar progressabar2;

	/**
	 * With the default preferences the window is 400 * 0.95 = 380 wide and 500 * 0.45 = 225 high,
	 * which is enough for the selection spinners alone.
	 */
	public DialogCitas(Context context, int aIdLayout, Fragment aController) {
		super(context, R.style.MyDialogTheme);
		this._context = context;
		this._controller = aController;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setContentView(aIdLayout);

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(getWindow().getAttributes());
		layoutParams.width = (int) ((float) KMPreferences.getIntPreference(
				getContext(), "lanvitro.framework.dimensioner.width", 400) * 0.950f);
		layoutParams.height = (int) ((float) KMPreferences
				.getIntPreference(getContext(),
						"lanvitro.framework.dimensioner.height", (500)) * 0.45f);
		layoutParams.gravity = Gravity.CENTER;
		getWindow().setAttributes(layoutParams);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		btnDlgCancel = (Button) findViewById(R.id.btnDlgCancel);
		btnDlgCancel.setOnClickListener(this);
		btnDlgOk = (Button) findViewById(R.id.btnDlgOk);
		btnDlgOk.setOnClickListener(this);
		btnCreateCitas = (Button) findViewById(R.id.btnCreateCitas);
		btnCreateCitas.setOnClickListener(this);
		btnCloseDialog = (RelativeLayout) findViewById(R.id.btnCloseDialog);
		btnCloseDialog.setOnClickListener(this);
		spinnerEstiloCitacion = (Spinner) findViewById(R.id.spinnerEstiloCitacion);
		spinnerTipoReferencia = (Spinner) findViewById(R.id.spinnerTipoReferencia);
		spinnerProject = (Spinner) findViewById(R.id.spinnerProject);

		lytContent = (RelativeLayout) findViewById(R.id.lytContent);
		// The content stays hidden and the main progress bar spins until reply 4 (create) or reply
		// 8 (edit) reveals it.
		lytContent.setVisibility(View.GONE);

		progressabar = (ProgressBar) findViewById(R.id.progressabar);
		progressabar.setVisibility(View.VISIBLE);

		progressabar2 = (ProgressBar) findViewById(R.id.progressabar2);
		progressabar2.setVisibility(View.GONE);

		// Starts the loading chain. The token comes from preferences and falls back to "" when
		// none is stored.
		JsonRPCCitas json = new JsonRPCCitas(this, KMPreferences.getStringPreference(getContext(), "com.dratalor.bexdi.token.key", ""),
				"getEstilosService", new HashMap<String, String>(), DratalorKeys.getUrl(getContext()), 1);
		json.execute();
	}

	/**
	 * The title is set right away, but the stored mode is first read when reply 4 arrives, so this
	 * must be called before that reply.
	 */
	public void setTypeDlg(int aType) {
		mTypeDlg = aType;

		if (aType == 1) {
			txtTitle.setText("Citas");
		} else {
			txtTitle.setText("Editando la cita");
		}
	}

	public void setDocumentId(String aId) {
		mId = aId;
	}

	public void setCitaId(String aId) {
		mIdCita = aId;
	}

	public void setTypeSearch(Integer aTypeSearch) {
		mTypeSearch = aTypeSearch;
	}

	/**
	 * Routes clicks from the four buttons bound in the constructor; the close and cancel buttons
	 * both cancel the dialog.
	 */
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btnCloseDialog:
			cancel();
			break;
		case R.id.btnCreateCitas:

			// The window grows to 85% of the stored height (500 becomes 425) to make room for the
			// generated field form.
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			layoutParams.copyFrom(getWindow().getAttributes());
			layoutParams.width = (int) ((float) KMPreferences.getIntPreference(
					getContext(), "lanvitro.framework.dimensioner.width", 400) * 0.950f);
			layoutParams.height = (int) ((float) KMPreferences
					.getIntPreference(getContext(),
							"lanvitro.framework.dimensioner.height", (500)) * 0.85f);
			layoutParams.gravity = Gravity.CENTER;
			getWindow().setAttributes(layoutParams);
			findViewById(R.id.frmContent).setVisibility(View.VISIBLE);

			((LinearLayout) findViewById(R.id.frmContent)).removeAllViews();

			HashMap<String, String> parameter = new HashMap<String, String>();
			// The selected spinner positions index straight into the lists built in replies 1 and
			// 2; the server receives slugs here but ids on store.
			parameter.put("estilo", mListEstilos.get(spinnerEstiloCitacion.getSelectedItemPosition()).get("slug"));
			parameter.put("tipo_referencia",
					mListReferencia.get(spinnerTipoReferencia.getSelectedItemPosition()).get("slug"));
			parameter.put("document_id", mId);
			parameter.put("type",String.valueOf(mTypeSearch) );

			// The buttons stay hidden and the second progress bar spins until reply 3 brings them
			// back.
			progressabar2.setVisibility(View.VISIBLE);
			findViewById(R.id.lytButtons).setVisibility(View.GONE);

			JsonRPCCitas json = new JsonRPCCitas(this,
					KMPreferences.getStringPreference(getContext(), "com.dratalor.bexdi.token.key", ""),
					"createCitaService", parameter, DratalorKeys.getUrl(
							getContext()), 3);
			json.execute();

			break;

		case R.id.btnDlgOk:

			// A cita belongs to a project, so with no project there is nothing to store.
			if (spinnerProject.getSelectedItemPosition() < 0) {
				Toast.makeText(_context, "Cree primero un proyecto.", Toast.LENGTH_LONG).show();
				break;
			}
			// Values are gathered only from the direct children that replies 3 and 8 placed in
			// frmContent.
			LinearLayout linerLy = (LinearLayout) findViewById(R.id.frmContent);
			HashMap<String, String> parameters = new HashMap<>();

			// Every EditTextCita child is read, SpinnerCita included, which gives its chosen entry.
			for (int i = 0; i < linerLy.getChildCount(); i++) {
				View component = linerLy.getChildAt(i);
				if (component instanceof EditTextCita) {
					Log.e("EditCita ", "Key: " + ((EditTextCita) component).getKey() + " - " +
							"Value: " + ((EditTextCita) component).getValue());
					// If two children share a key, the later one wins.
					parameters.put(((EditTextCita) component).getKey(), ((EditTextCita) component).getValue());
				}
			}

			// These entries are put after the field values, so they override any field that uses
			// the same key.
			parameters.put("id_proyecto", mListProject.get(spinnerProject.getSelectedItemPosition()).get("id"));
			parameters.put("estilo", mListEstilos.get(spinnerEstiloCitacion.getSelectedItemPosition()).get("id"));
			parameters.put("tipo_referencia", mListReferencia.get(spinnerTipoReferencia.getSelectedItemPosition()).get("id"));
			parameters.put("estilo_slug", mListEstilos.get(spinnerEstiloCitacion.getSelectedItemPosition()).get("slug"));
			parameters.put("tipo_referencia_slug", mListReferencia.get(spinnerTipoReferencia.getSelectedItemPosition()).get("slug"));
			parameters.put("identifier", mId);

			// The buttons hide until the reply, so the cita is sent once.
			progressabar2.setVisibility(View.VISIBLE);
			findViewById(R.id.lytButtons).setVisibility(View.GONE);

			// A store also carries type_in_search; an update instead carries id_cita, which reply
			// 7 refreshed from the stored cita.
			if (mTypeDlg == 1) {
				parameters.put("type_in_search", String.valueOf(mTypeSearch));
				JsonRPCCitas jsonCita = new JsonRPCCitas(this,
						KMPreferences.getStringPreference(getContext(), "com.dratalor.bexdi.token.key", ""),
						"storeCitaService", parameters, DratalorKeys.getUrl(
						getContext()), 5);
				jsonCita.execute();
			} else {

				parameters.put("id_cita", mIdCita);

				JsonRPCCitas jsonCita = new JsonRPCCitas(this,
						KMPreferences.getStringPreference(getContext(), "com.dratalor.bexdi.token.key", ""),
						"updateCitaService", parameters, DratalorKeys.getUrl(
						getContext()), 6);
				jsonCita.execute();
			}

			break;
		case R.id.btnDlgCancel:
			cancel();
			break;

		default:
			break;
		}

	}

	/**
	 * Every key release is reported as handled, so the default back-key handling never runs.
	 * Together with setCancelable(false), the dialog closes only through cancel() on its close or
	 * cancel button or dismiss() after reply 5 or 6.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}

	@SuppressLint("LongLogTag")
	@Override
	public void resultJsonRPC(String aResult, Integer aId) {
		try {
			JSONObject jsonResult = new JSONObject(aResult);

			JSONObject result = new JSONObject(jsonResult.getString("result"));

			if (aId == 1) {

				// The styles feed both mListEstilos and the display names, so the two lists stay
				// index-aligned.
				JSONArray array = new JSONArray(result.getString("estilos"));

				ArrayList<String> mList = new ArrayList<>();

				for (int i = 0; i < array.length(); i++) {
					JSONObject itemJson = new JSONObject(array.getString(i));

					HashMap<String, String> item = new HashMap<String, String>();
					item.put("id", itemJson.getString("id"));
					item.put("tipo", itemJson.getString("tipo"));
					item.put("slug", itemJson.getString("slug"));
					item.put("nombre", itemJson.getString("nombre"));

					mListEstilos.add(item);

					mList.add(itemJson.getString("nombre"));
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						this.getContext(), R.layout.lyt_spinner_text_black, mList);
				adapter.setDropDownViewResource(R.layout.lyt_spinner_dropdown_item);
				spinnerEstiloCitacion.setAdapter(adapter);
				spinnerEstiloCitacion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});

				spinnerEstiloCitacion.setSelection(0);

				// Reference types are requested only after the styles are in place, keeping the
				// loads in sequence.
				JsonRPCCitas json = new JsonRPCCitas(this, KMPreferences.getStringPreference(getContext(), "com.dratalor.bexdi.token.key", ""),
						"getTiposReferenciaService", new HashMap<String, String>(), DratalorKeys.getUrl(getContext()), 2);
				json.execute();
			} else if (aId == 2) {

				// Same parsing as the styles, into mListReferencia.
				JSONArray array = new JSONArray(result.getString("tipos_referencia"));

				ArrayList<String> mList = new ArrayList<>();

				for (int i = 0; i < array.length(); i++) {
					JSONObject itemJson = new JSONObject(array.getString(i));

					HashMap<String, String> item = new HashMap<String, String>();
					item.put("id", itemJson.getString("id"));
					item.put("tipo", itemJson.getString("tipo"));
					item.put("slug", itemJson.getString("slug"));
					item.put("nombre", itemJson.getString("nombre"));

					mListReferencia.add(item);

					mList.add(itemJson.getString("nombre"));
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						this.getContext(), R.layout.lyt_spinner_text_black, mList);
				adapter.setDropDownViewResource(R.layout.lyt_spinner_dropdown_item);
				spinnerTipoReferencia.setAdapter(adapter);
				spinnerTipoReferencia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});

				spinnerTipoReferencia.setSelection(0);

				// The next step is request 4 (projects); id 3 is reserved for the field list.
				JsonRPCCitas json = new JsonRPCCitas(this,
						KMPreferences.getStringPreference(getContext(), "com.dratalor.bexdi.token.key", ""),
						"getProjectsService", new HashMap<String, String>(), DratalorKeys.getUrl(getContext()), 4);
				json.execute();
			} else if (aId == 3) {

				// Reply to the create button: the buttons come back before the form is rebuilt.
				findViewById(R.id.lytButtons).setVisibility(View.VISIBLE);

				JSONArray array = new JSONArray(result.getString("fields"));

				((LinearLayout) findViewById(R.id.frmContent)).removeAllViews();

				for (int i = 0; i < array.length(); i++) {
					JSONObject item = new JSONObject(array.getString(i));
					// A field becomes a SpinnerCita when its "value" is non-empty and parses as a
					// JSON array of more than two entries. For example, ["a","b","c"] gives a
					// spinner, while ["a","b"] or "" gives a text field. A non-empty value that is
					// not an array throws into the catch.
					if (!item.getString("value").isEmpty() && (new JSONArray(item.getString("value")).length() > 2)) {
						SpinnerCita spinnerCita = new SpinnerCita(this.getContext());
						// Each widget receives the whole field object as a JSON string.
						spinnerCita.onUpdateData(array.getString(i).toString());

						((LinearLayout) findViewById(R.id.frmContent)).addView(spinnerCita);
					} else {
						EditTextCita editTextCita = new EditTextCita(this.getContext());
						editTextCita.onUpdateData(array.getString(i).toString());

						((LinearLayout) findViewById(R.id.frmContent)).addView(editTextCita);
					}

				}

				findViewById(R.id.frmContent).setVisibility(View.VISIBLE);
				progressabar2.setVisibility(View.GONE);

			} else if (aId == 4) {

				// Projects are the last list loaded. An empty array leaves spinnerProject with no
				// selection, which OK checks for.
				JSONArray array = new JSONArray(result.getString("projects"));

				ArrayList<String> mList = new ArrayList<>();

				for (int i = 0; i < array.length(); i++) {
					JSONObject itemJson = new JSONObject(array.getString(i));

					HashMap<String, String> item = new HashMap<String, String>();
					item.put("id", itemJson.getString("id"));
					item.put("nombre", itemJson.getString("nombre"));
					item.put("descripcion", itemJson.getString("descripcion"));
					item.put("user_id", itemJson.getString("user_id"));
					item.put("created_at", itemJson.getString("created_at"));
					item.put("updated_at", itemJson.getString("updated_at"));

					mListProject.add(item);

					mList.add(itemJson.getString("nombre"));
				}

				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						this.getContext(), R.layout.lyt_spinner_text_black, mList);
				adapter.setDropDownViewResource(R.layout.lyt_spinner_dropdown_item);
				spinnerProject.setAdapter(adapter);
				spinnerProject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});
				spinnerProject.setSelection(0);

				// In create mode loading ends here. In edit mode the stored cita is fetched with
				// its id.
				if (mTypeDlg == 1) {
					progressabar.setVisibility(View.GONE);
					lytContent.setVisibility(View.VISIBLE);
				} else {
					HashMap<String, String> parameters = new HashMap<>();
					parameters.put("cita_id", mIdCita);

					JsonRPCCitas jsonCita = new JsonRPCCitas(this,
							KMPreferences.getStringPreference(getContext(), "com.dratalor.bexdi.token.key", ""),
							"findCitaService", parameters, DratalorKeys.getUrl(getContext()), 7);
					jsonCita.execute();
				}

			} else if (aId == 5) {

				// "citado" true means the document was already cited. Either way the dialog closes
				// afterwards.
				if (result.getBoolean("citado"))
					Toast.makeText(_context, "El documento se encuentra citado.", Toast.LENGTH_LONG)
							.show();
				else
					Toast.makeText(_context, "El documento fue citado correctamente.", Toast.LENGTH_LONG)
							.show();

				progressabar2.setVisibility(View.GONE);
				dismiss();

			} else if (aId == 6) {

				if (result.getBoolean("success"))
					Toast.makeText(_context, "La cita ha sido actualizada.", Toast.LENGTH_LONG)
							.show();
				else
					Toast.makeText(_context, "Error al actualizar la cita.", Toast.LENGTH_LONG)
							.show();

				// After an update, only a FragmentMisProyectos controller is asked to refresh its
				// list.
				if (_controller instanceof FragmentMisProyectos)
					((FragmentMisProyectos) _controller).onRefreshListCita();

				progressabar2.setVisibility(View.GONE);
				dismiss();

			} else if (aId == 7) { //Get Cita
				// Selection
				String estilo_slug = "";
				String tipo_referencia_slug = "";
				
				// Finds the spinner position whose numeric id equals the cita's stored style and
				// captures its slug. Setting i to the size ends the loop after the first match. If
				// nothing matches, the slug stays "" and the spinner keeps position 0.
				for (int i = 0; i < mListEstilos.size(); i++) {
					int id = Integer.valueOf(mListEstilos.get(i).get("id").toString());
					// The int on the left unboxes the Integer, so this compares numbers rather
					// than references.
					if (id == Integer.valueOf(result.getJSONObject("cita").getString("estilo"))) {
						estilo_slug = mListEstilos.get(i).get("slug").toString();

						spinnerEstiloCitacion.setSelection(i);
						i = mListEstilos.size();
					}
				}

				for (int i = 0; i < mListReferencia.size(); i++) {
					int id = Integer.valueOf(mListReferencia.get(i).get("id").toString());
					if (id == Integer.valueOf(result.getJSONObject("cita").getString("tipo_referencia"))) {
						tipo_referencia_slug = mListReferencia.get(i).get("slug").toString();

						spinnerTipoReferencia.setSelection(i);
						i = mListReferencia.size();
					}
				}

				// Only the spinner selection is restored for the project; no slug is needed for
				// the field request.
				for (int i = 0; i < mListProject.size(); i++) {
					int id = Integer.valueOf(mListProject.get(i).get("id").toString());
					if (id == Integer.valueOf(result.getJSONObject("cita").getString("id_proyecto"))) {
						
						spinnerProject.setSelection(i);
						i = mListProject.size();
					}
				}

				// Asks for the same field list as the create button, but under id 8 so the reply
				// prefills the values.
				HashMap<String, String> parameter = new HashMap<String, String>();
				parameter.put("estilo", estilo_slug);
				parameter.put("tipo_referencia", tipo_referencia_slug);
				// mId and mIdCita are replaced by the server copy, so the later update uses the
				// stored identifier rather than what the caller set. mCitaJson is kept so
				// response 8 can prefill fields through getValueCita.
				mId = result.getJSONObject("cita").getString("identifier");
				mIdCita = result.getJSONObject("cita").getString("id");
				parameter.put("document_id", mId);
				// The search type comes from the stored cita, not from mTypeSearch.
				parameter.put("type",result.getJSONObject("cita").getString("type_in_search"));

				mCitaJson = result.getJSONObject("cita").toString();

				progressabar2.setVisibility(View.VISIBLE);
				findViewById(R.id.lytButtons).setVisibility(View.GONE);

				JsonRPCCitas json = new JsonRPCCitas(this,
						KMPreferences.getStringPreference(getContext(), "com.dratalor.bexdi.token.key", ""),
						"createCitaService", parameter, DratalorKeys.getUrl(
						getContext()), 8);
				json.execute();

			} else if (aId == 8) {
				// Rebuilds the form like reply 3, but each text field is prefilled from the stored
				// cita by its name. SpinnerCita fields get no stored value here.
				findViewById(R.id.lytButtons).setVisibility(View.VISIBLE);

				JSONArray array = new JSONArray(result.getString("fields"));

				((LinearLayout) findViewById(R.id.frmContent)).removeAllViews();

				for (int i = 0; i < array.length(); i++) {
					JSONObject item = new JSONObject(array.getString(i));
					if (!item.getString("value").isEmpty() && (new JSONArray(item.getString("value")).length() > 2)) {
						SpinnerCita spinnerCita = new SpinnerCita(this.getContext());
						spinnerCita.onUpdateData(array.getString(i).toString());

						((LinearLayout) findViewById(R.id.frmContent)).addView(spinnerCita);
					} else {
						EditTextCita editTextCita = new EditTextCita(this.getContext());
						editTextCita.onUpdateData(array.getString(i).toString());
						// Keys the cita lacks, or whose values are null or 0, come back as "" and
						// leave the field empty.
						editTextCita.onUpdateValue(getValueCita(item.getString("name")));

						((LinearLayout) findViewById(R.id.frmContent)).addView(editTextCita);
					}

				}

				// Enlarges the window as the create button does, because in edit mode the form
				// appears without that button being pressed.
				WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
				layoutParams.copyFrom(getWindow().getAttributes());
				layoutParams.width = (int) ((float) KMPreferences.getIntPreference(
						getContext(), "lanvitro.framework.dimensioner.width", 400) * 0.950f);
				layoutParams.height = (int) ((float) KMPreferences
						.getIntPreference(getContext(),
								"lanvitro.framework.dimensioner.height", (500)) * 0.85f);
				layoutParams.gravity = Gravity.CENTER;
				getWindow().setAttributes(layoutParams);

				progressabar.setVisibility(View.GONE);

				// In edit mode lytContent has been hidden since construction, so it is revealed
				// only now that the fields exist.
				findViewById(R.id.lytContent).setVisibility(View.VISIBLE);
				findViewById(R.id.frmContent).setVisibility(View.VISIBLE);
				progressabar2.setVisibility(View.GONE);

			}

		} catch (JSONException e) {
			Log.e("Error catch json - DialogCitas", e.toString());
			progressabar.setVisibility(View.GONE);
			progressabar2.setVisibility(View.GONE);

			// Only a failed store or update brings the form and buttons back. For other ids the
			// progress bars just hide, and lytContent stays as it was.
			if (aId == 5 || aId == 6) {
				findViewById(R.id.frmContent).setVisibility(View.VISIBLE);
				findViewById(R.id.lytButtons).setVisibility(View.VISIBLE);
			}

		}
	}

	/**
	 * Reads a value from the cita stored by reply 7. JSONObject.getString turns a JSON null into
	 * "null", so both that and "0" become "", as do a missing key and a parse failure. For
	 * example, {"pagina":0} yields "" for "pagina".
	 */
	private String getValueCita(String aKey) {
		String aValue = "";

		try {
			JSONObject citaJson = new JSONObject(mCitaJson);

			if (citaJson.has(aKey)) {
				aValue = citaJson.getString(aKey);
				if (aValue.equals("null") || aValue.equals("0"))
					aValue = "";
			}

		} catch (JSONException e) {
			Log.e("Error catch json", e.toString());
		}

		return aValue;
	}

	@Override
	public void resultJsonRPCError(String aResult, Integer aId) {
		progressabar.setVisibility(View.GONE);
		progressabar2.setVisibility(View.GONE);

		// Mirrors the parse-failure handling: both progress bars hide, and only requests 5 and 6
		// restore the form.
		if (aId == 5 || aId == 6) {
			findViewById(R.id.frmContent).setVisibility(View.VISIBLE);
			findViewById(R.id.lytButtons).setVisibility(View.VISIBLE);
		}
	}

}
