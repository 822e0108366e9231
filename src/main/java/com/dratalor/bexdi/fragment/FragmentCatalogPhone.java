/*
 * Shows one page of a remote folder listing as a list or a grid and drives folder navigation,
 * paging, search, upload, download, rename, delete and new-folder requests. Each request is sent
 * with the stored token, and its answer comes back through resultJsonRPC or resultJsonRPCError.
 * Those two callbacks pick their branch from the thread field, which is set just before the
 * request is sent. Successful changes reload the current folder, so _data is rebuilt from the
 * server, except that a delete drops its row at once. A stack of folder and page pairs supports
 * going back, and search filters _data in place against a saved copy of the page.
 */
package com.dratalor.bexdi.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dratalor.bexdi.R;
import com.dratalor.bexdi.activity.DratalorPreview;
import com.dratalor.bexdi.adapter.DratalorAdapterCatalog;
import com.dratalor.bexdi.adapter.DratalorAdapterGridCatalog;
import com.dratalor.bexdi.theards.AsyncTaskFileParts;
import com.dratalor.bexdi.theards.JsonRPCAddNewFolder;
import com.dratalor.bexdi.theards.JsonRPCDeleteFile;
import com.dratalor.bexdi.theards.JsonRPCDeleteFolder;
import com.dratalor.bexdi.theards.JsonRPCDirectory;
import com.dratalor.bexdi.theards.JsonRPCDownloadFile;
import com.dratalor.bexdi.theards.JsonRPCRenameDocument;
import com.dratalor.bexdi.theards.JsonRPCRenameFolder;
import com.dratalor.bexdi.util.DratalorKeys;
import com.dratalor.bexdi.util.FileUtils;
import com.dratalor.bexdi.util.IBackToken;
import com.dratalor.bexdi.util.IEnableItemMenu;
import com.dratalor.bexdi.util.IJsonRPCResult;
import com.dratalor.bexdi.util.IKeyboard;
import com.dratalor.bexdi.util.ISearchData;
import com.dratalor.bexdi.util.RealPathUtils;
import com.dratalor.bexdi.widget.DialogNewFolder;
import com.dratalor.bexdi.widget.DlgLoading;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.lanvitro.core.util.KMDrawable;
import com.lanvitro.core.util.KMPreferences;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCatalogPhone extends Fragment implements IJsonRPCResult,
	ISearchData {
	/**
	 * Folder shown now and sent with every listing request; it starts at "1" unless the
	 * newInstance argument replaces it.
	 */
	private String folder_id = "1";
	/**
	 * Page sent with the listing request, kept as text; pagesReal holds the same number as an int.
	 */
	private String page_index = "1";

	private View view;
	
	 private RelativeLayout _actionPaginatorNext;
     private RelativeLayout _actionPaginatorPrevious;
    private TextView _paginatorText;
	private RelativeLayout imageEmpty;
		
	/**
	 * Cells-per-row preference, read in onCreateView; createPaginator divides the row count by it,
	 * while the grid itself is always laid out four columns wide.
	 */
	private int column = 0;
	/**
	 * True shows the list layout and false shows the grid. onCreateView sets it to the negation of
	 * the stored order preference, whose default is true, so the grid is the default.
	 */
	private boolean orderlayout = false;
	/**
	 * 1-based current page, stepped by the paginator buttons within 1 to pagesTotal.
	 */
	private int pagesReal = 1;
	/**
	 * Page count that createPaginator derives from totalRecords at 40 rows a page; it is never
	 * below 1.
	 */
	private int pagesTotal = 1;
	/**
	 * Rows of the shown page, each a map of the server's string fields plus a "search" flag of "0"
	 * or "1".
	 */
	private List<HashMap<String, Object>> _data = new ArrayList<>();
	/** The loaded page while a search shows only its matching rows in _data; null otherwise. */
	private List<HashMap<String, Object>> _dataPage = null;
	/**
	 * Back stack of (folder id, page) pairs: onCreateView pushes the starting folder, onOpen
	 * pushes each entered folder, and action 5 pops one.
	 */
	private List<Pair<String, String>> _historial = new ArrayList<>();;

	/**
	 * Shown while a request runs; reload branches leave it up until the next answer arrives.
	 */
	private DlgLoading loading;
	private FloatingActionMenu btnMenuFloating;
	private FloatingActionButton btnAddNewFolder;
	private FloatingActionButton btnFileUpload;

	/**
	 * Request code for the file picker opened in onUploadFile.
	 */
	private static final int FILE_SELECT_CODE = 0;
	/**
	 * Tag of the request in flight, read by both result callbacks: -1 full listing, 1 new folder,
	 * 2 rename, 3 folder delete, 4 file delete, 5 rows-only listing, 7 download, 8 upload.
	 */
	private int thread = -1;
	/**
	 * Record count reported by the last full listing; it drives the page count.
	 */
	private int totalRecords = 0;
	/**
	 * Only indices 1 and 4 are written, from the listing's "create" and "upload" flags, and
	 * updatePermissionsAction reads them.
	 */
	private int[] permissions = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	private int iterator = 0;
	private int row = 0;

	private IEnableItemMenu _callbackItemMenu = null;
	private IKeyboard _callbackKeyboard = null;
	private IBackToken _callBackToken = null;

	/**
	 * Selects the branch onUpdateGridLayout runs: 0 delete, 1 rename, 2 download, 3 details. The
	 * layout switches and going back reset it to -1.
	 */
	private int actionType = -1;
	/**
	 * Row whose name, id and extension fill the rename dialog.
	 */
	private int aPositionRename = -1;
	/**
	 * Must be true for actionType 1 to open the rename dialog; onRename's confirmation sets it and
	 * showing details clears it.
	 */
	private boolean _rename = false;
	private boolean _details = false;
	/**
	 * Set by onSearch and read once by the next layout build, which reports an empty result and
	 * then clears it.
	 */
	private boolean search = false;
	/**
	 * Filled by FragmentCatalogPhone$$ViewBinder during ButterKnife.bind in onCreateView.
	 */
	@Bind(R.id.recycleViewCatalog) RecyclerView recycleViewCatalog;

	DratalorAdapterCatalog adapterCatalog;
	DratalorAdapterGridCatalog adapterGridCatalog;

	HashMap<Integer, Integer> permissionsList = new HashMap<>();

	/**
	 * Passes the folder id as a fragment argument; onCreateView reads it back and starts the
	 * listing there at page 1.
	 */
	public static FragmentCatalogPhone newInstance(String forlderID) {
		Bundle bundle = new Bundle();
		bundle.putString("com.dratalor.bexdi.folder.id.search", forlderID);

		FragmentCatalogPhone fragment = new FragmentCatalogPhone();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
			view = inflater.inflate(R.layout.lyt_fragment_catalog, container,
    				false);
		// Binding must come before the first listing's answer draws into recycleViewCatalog.
		ButterKnife.bind(this, view);

		column = KMPreferences.getIntPreference(getActivity(),
				"com.dratalor.bexdi.cell.count.gridlayout", 3);
		orderlayout = !KMPreferences.getBooleanPreference(getActivity(),
				"com.dratalor.bexdi.order.layout", true);

		// Folder id in search.
		Bundle args = getArguments();
		// With arguments present, folder_id takes the argument's value, or null if the key was
		// never put, since Bundle.getString returns null for a missing key.
		if (args != null) {
			folder_id = args.getString("com.dratalor.bexdi.folder.id.search");
			page_index = "1";
		}

		// These lookups and the dialog below must exist before onActionCatalog(0), because
		// onRunService touches the floating menu, the empty image and the loading dialog.
		viewButtonFloating(view);
		viewButtonPaginator(view);
		// The start folder is the bottom of the back stack, and going back stops at this entry.
		_historial.add(Pair.create(folder_id, page_index));
		imageEmpty = (RelativeLayout) view.findViewById(R.id.imageEmpty);
		imageEmpty.setVisibility(View.GONE);

		loading = new DlgLoading(getActivity(), R.layout.dlg_loading);
		loading.setTextMessage("Cargando los catálogos");
		loading.hide();
		// -1 routes the first answer through the full-listing branch, which also reads the total
		// and the permissions.
		thread = -1;
		
		onActionCatalog(0);
		initPermission();
		return view;
	}

	/**
	 * Fills permissionsList with a number for each of five contextual action ids; preview and
	 * details both get 10.
	 */
	private void initPermission() {
		permissionsList.put(R.id.action_delete, 2);
		permissionsList.put(R.id.action_rename, 3);
		permissionsList.put(R.id.action_details, 10);
		permissionsList.put(R.id.action_download, 5);
		permissionsList.put(R.id.action_preview, 10);
	}

	/**
	 * Callback that toggles the back, search and search-cancel menu items; every call site checks
	 * it for null, so without it those items stay as they are.
	 */
	public void setOnEnableItemMenuContextual(IEnableItemMenu aCallback) {
		try {
			_callbackItemMenu = aCallback;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Activity must implement IEnableItemMenu...");
		}
	}

	/**
	 * Callback run when a folder is created, an item is renamed, or the new-folder dialog is
	 * cancelled.
	 */
	public void setOnKeyboard(IKeyboard aCallback) {
		try {
			_callbackKeyboard = aCallback;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Activity must implement IKeyboard...");
		}
	}

	/**
	 * Callback run when an error answer carries code 403.
	 */
	public void setOnBackToken(IBackToken aBackToken) {
		_callBackToken = aBackToken;
	}

	/**
	 * Requests the listing for folder_id and page_index with the stored token, or with an empty
	 * token if none was saved. thread is left as the caller set it.
	 */
	private void onRunService() {
		if (loading != null)
			loading.show();
		imageEmpty.setVisibility(View.GONE);
		Log.e("onRunService", "Despliegue");
		// The floating menu stays disabled until an answer or an error re-enables it.
		btnMenuFloating.setEnabled(false);
		// A fresh listing replaces any search, so the saved full page is dropped.
		_dataPage = null;
		new JsonRPCDirectory(
				this,
				KMPreferences.getStringPreference(getActivity()
						.getBaseContext(), "com.dratalor.bexdi.token.key", ""),
				folder_id, page_index, DratalorKeys.getUrl(getActivity()))
				.execute();
	}

	/**
	 * Runs a numbered catalog action: 0 reload, 5 back one folder, 8 switch to the list, 9 switch
	 * to the grid, 10 leave search. Any other number does nothing.
	 */
	public void onActionCatalog(int aAction) {
		switch (aAction) {
		case 0:
			onRunService();
			break;

		case 5:
			// Example: the stack [("1","1"),("7","1")] pops to [("1","1")] and loads folder "1" at
			// page "1"; with a single entry, the start folder is reloaded.
			if (_historial.size() > 1) {
				folder_id = _historial.get(_historial.size() - 2).first;
				page_index = _historial.get(_historial.size() - 2).second;
				_historial.remove(_historial.size() - 1);
			}
			// Keeps the paginator's page in step with the page restored from the stack.
			pagesReal = Integer.valueOf(page_index);

			// At the bottom entry there is nowhere left to go back to, so the back item is
			// disabled and the floating menu is closed.
			if (_historial.size() == 1) {
				folder_id = _historial.get(0).first;
				page_index = _historial.get(0).second;
				if (_callbackItemMenu != null)
					_callbackItemMenu.onEnableItemMenu(false,
							R.id.action_back_folder, 0);
				btnMenuFloating.close(true);
			}
			actionType = -1;
			_details = false;
			onRunService();
			break;

		case 8:
			actionType = -1;
			// Redraws the current _data as a list without a request; the back item comes back on
			// if the stack holds more than the start folder.
			row = 0;
			onCreateListLayout();
			_details = false;
			orderlayout = true;

			if (_historial.size() > 1)
				if (_callbackItemMenu != null)
					_callbackItemMenu.onEnableItemMenu(true,
							R.id.action_back_folder, 2);
			break;

		case 9:
			// Same as action 8 but draws the grid.
			actionType = -1;
			row = 1;
			onCreateGridLayout();
			_details = false;
			orderlayout = false;

			if (_callbackItemMenu != null)
				for (int i = 0; i < _data.size(); i++) {

				}

			if (_historial.size() > 1)
				if (_callbackItemMenu != null)
					_callbackItemMenu.onEnableItemMenu(true,
							R.id.action_back_folder, 2);
			break;

		case 10:
			if (_callbackItemMenu != null) {
				_callbackItemMenu
						.onEnableItemMenu(false, R.id.action_search_cancel, 0);
				_callbackItemMenu
						.onEnableItemMenu(true, R.id.action_search, 2);
			}

			search = false;
			// Restores the full page saved by onSearch before clearing the flags, so every loaded
			// row shows again.
			if (_dataPage != null) {
				_data.clear();
				_data.addAll(_dataPage);
				_dataPage = null;
			}
			for (int i = 0; i < _data.size(); i++) {
				_data.get(i).put("search", "0");
			}

			if (!orderlayout) {
				row = 1;
				onCreateGridLayout();
			} else {
				onCreateListLayout();
			}
			break;

		}
	}

	/**
	 * Builds a new grid adapter over _data, then shows the no-match notice once if a search left
	 * nothing, before clearing the search flag.
	 */
	private void onCreateGridLayout() {
		adapterGridCatalog = new DratalorAdapterGridCatalog(_data, this);
		recycleViewCatalog.setHasFixedSize(true);
		recycleViewCatalog.setLayoutManager(new GridLayoutManager(getContext(), 4));
		recycleViewCatalog.setAdapter(adapterGridCatalog);

		if (search == true && _data.isEmpty())
			Snackbar.make(getView(), "No se encontró ninguna coencidencia.",
					Snackbar.LENGTH_LONG).show();
		search = false;

	}

	/**
	 * Wires the previous and next buttons, with white-tinted icons, and the "N de M" page text.
	 */
	private void viewButtonPaginator(View view) {
		_actionPaginatorPrevious = (RelativeLayout) view
				.findViewById(R.id.actionPaginatorPrevious);
		ImageView imgPrevious = (ImageView) view
				.findViewById(R.id.imgPaginatorPrevious);
		imgPrevious.setImageDrawable(KMDrawable.getColorChange(getActivity(),
				R.drawable.ic_previous, Color.WHITE));
		_actionPaginatorPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				decreasePaginated();
			}
		});

		_actionPaginatorNext = (RelativeLayout) view
				.findViewById(R.id.actionPaginatorNext);
		ImageView imgNext = (ImageView) view
				.findViewById(R.id.imgPaginatorNext);
		imgNext.setImageDrawable(KMDrawable.getColorChange(getActivity(),
				R.drawable.ic_next, Color.WHITE));
		_actionPaginatorNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				increasePaginated();
			}
		});

		_paginatorText = (TextView) view.findViewById(R.id.paginatorText);
	}

	/**
	 * Steps back one page unless on the first, sets the text, and requests that page with thread 5
	 * so the answer rebuilds only rows. Example: at 2 de 3 it requests page 1 and shows 1 de 3.
	 */
	private void decreasePaginated() {
		if (pagesReal > 1) {
			pagesReal--;
			page_index = String.valueOf(pagesReal);
			_paginatorText.setText(pagesReal + " de " + pagesTotal);
			thread = 5;
			onActionCatalog(0);
		}
	}

	/**
	 * Mirror of decreasePaginated; at 3 de 3 nothing happens.
	 */
	private void increasePaginated() {
		if (pagesReal < pagesTotal) {
			pagesReal++;
			page_index = String.valueOf(pagesReal);
			_paginatorText.setText(pagesReal + " de " + pagesTotal);
			thread = 5;
			onActionCatalog(0);
		}
	}

	/**
	 * Finds the floating menu and its two buttons, all hidden until updatePermissionsAction shows
	 * them from the listing's permissions.
	 */
	private void viewButtonFloating(View view) {
		btnMenuFloating = (FloatingActionMenu) view
				.findViewById(R.id.btnMenuFloating);
		btnMenuFloating.setVisibility(View.GONE);

		btnFileUpload = (FloatingActionButton) view
				.findViewById(R.id.btnFileUpload);
		btnFileUpload.setVisibility(View.GONE);
		btnFileUpload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onUploadFile();
				btnMenuFloating.close(true);
			}
		});

		btnAddNewFolder = (FloatingActionButton) view
				.findViewById(R.id.btnAddNewFolder);
		btnAddNewFolder.setVisibility(View.GONE);
		btnAddNewFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogNewFolder dlg = new DialogNewFolder(getActivity(),
						R.layout.dlg_new_folder, FragmentCatalogPhone.this);
				dlg.show();
				btnMenuFloating.close(true);
			}
		});
	}

	/**
	 * Asks any app that opens content of any MIME type to pick a file, and the pick returns to
	 * onActivityResult. If no app can handle the request, a toast is shown instead.
	 */
	private void onUploadFile() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		try {
			startActivityForResult(
					Intent.createChooser(intent, "Select a File to Upload"),
					FILE_SELECT_CODE);
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(getActivity(), "Please install a File Manager.",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// No Intent means there is no picked file to upload.
		if (data == null)
			return;

		Log.e("onActivityResult", "requestCode " + requestCode
				+ " resultCode " + resultCode);
		// With FILE_SELECT_CODE at 0, every result code except 0 gets through, and 0 is the value
		// of Activity.RESULT_CANCELED. The request code itself is not checked.
		if (resultCode != requestCode) {
			// Get the Uri of the selected file
			Uri uri = data.getData();
			Log.e("onActivityResult", uri.toString());
			Log.e("onActivityResult", Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ uri.getPath());

			try {
				// FileUtils.getPath is tried first. A non-empty first element goes into the name
				// slot of the upload and the second into the path slot, the slots the fallback
				// fills with file name and path.
				Pair<String, String> result = FileUtils.getPath(getActivity(),
						uri);
				if (result != null && !result.first.isEmpty()) {
					// thread 8 makes a successful upload reload the folder with thread 5, and a
					// failed one show the upload error.
					thread = 8;
					loading.show();
					loading.setTextMessage("Cargando el documento");
					new AsyncTaskFileParts(
							this,
							KMPreferences
									.getStringPreference(getActivity()
											.getBaseContext(),
											"com.dratalor.bexdi.token.key", ""),
							result.first, result.second, folder_id,
							DratalorKeys.getUrl(getActivity())).execute();
				} else {
					// Fallback: resolve a filesystem path and upload only if that file exists;
					// otherwise nothing is sent and no message is shown.
					String path = RealPathUtils.getPath(getContext(), uri);
					if (path != null) {
						Log.e("File: ", path);
						File file = new File(path);
						if (file.exists()) {
							thread = 8;
							loading.show();
							// The name is the last path segment: "/sdcard/Download/a.pdf" gives
							// "a.pdf".
							String fileName = path.split("/")[path.split("/").length - 1];
							loading.setTextMessage("Cargando el documento");
							new AsyncTaskFileParts(
									this,
									KMPreferences
											.getStringPreference(getActivity()
													.getBaseContext(),
													"com.dratalor.bexdi.token.key",
													""), fileName, path,
									folder_id, DratalorKeys.getUrl(getActivity()))
									.execute();
						}
					}
				}
			} catch (URISyntaxException e) {
				// The exception is only logged; no upload starts and the dialog is not shown.
				Log.e("FragmentCatalogPhone", e.toString());
			}

		}
	}

	@SuppressLint("LongLogTag")
	@Override
	public void resultJsonRPC(String aResult, Integer aId) {
		try {
			Log.e("resultJsonRPC - FragmentPhone", aResult);
			if (thread == -1) {
				// Expects "result" to hold "total", a permission object "p", and an inner "result"
				// array of rows.
				JSONObject jresult = new JSONObject(aResult);
				JSONObject jitemresult = new JSONObject(jresult.getString(
						"result").toString());

				totalRecords = jitemresult.getInt("total");

				// Example: p {"create":true,"upload":false} shows only the new-folder button. A
				// missing or null create counts as false, but a missing upload throws and skips
				// the rest of the listing.
				if (((JSONObject) jitemresult.get("p")).isNull("create") == false
						&& ((JSONObject) jitemresult.get("p"))
								.getBoolean("create"))
					permissions[1] = 1;
				else
					permissions[1] = 0;

				if (((JSONObject) jitemresult.get("p")).getBoolean("upload"))
					permissions[4] = 1;
				else
					permissions[4] = 0;

				JSONArray jsonArray = new JSONArray(jitemresult.getString(
						"result").toString());
				// Rows are replaced, not merged. A row missing any of these keys throws, leaving
				// _data with only the rows read before it.
				_data.clear();

				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, Object> file = new HashMap<String, Object>();
					JSONObject item = jsonArray.getJSONObject(i);

					file.put("id", item.getString("id"));
					file.put("extension", item.getString("extension"));
					file.put("name", item.getString("name"));
					file.put("created_at", item.getString("created_at"));
					file.put("file_size", item.getString("file_size"));
					file.put("rights", item.getString("rights"));
					file.put("recursive", item.getString("recursive"));
					file.put("orden", item.getString("orden"));
					file.put("icon", item.getString("icon"));
					file.put("deleted", item.getString("deleted"));
					file.put("path", item.getString("path"));
					file.put("parent_folder_id",
							item.getString("parent_folder_id"));
					file.put("p", item.getString("p"));

					// Every fresh row starts outside any search.
					file.put("search", "0");
					_data.add(file);
				}

				btnMenuFloating.setEnabled(true);

				// Paging and buttons are refreshed only on a full listing; page changes keep the
				// earlier values.
				createPaginator();
				updatePermissionsAction();

				if (!orderlayout) {
					row = 1;
					onCreateGridLayout();
				} else {
					onCreateListLayout();
				}
			} else if (thread == 1) {
				// Create, rename and delete all reload the current folder as a full listing, so
				// the view follows the server.
				Snackbar.make(getView(), "Se ha creado el catálogo.",
						Snackbar.LENGTH_SHORT).show();
				Log.e("create folder - FragmentPhone", aResult);

				thread = -1;
				onRunService();
				return;
			} else if (thread == 2) {
				Snackbar.make(getView(), "Se ha renombrado el fichero.",
						Snackbar.LENGTH_SHORT).show();
				Log.e("cambiado el nombre al fichero - FragmentPhone", aResult);

				thread = -1;
				onRunService();
				return;
			} else if (thread == 3) {
				Snackbar.make(getView(), "Se ha eliminado el catálogo.",
						Snackbar.LENGTH_SHORT).show();
				Log.e("Se ha eliminado el catágolo - FragmentPhone", aResult);

				thread = -1;
				onRunService();
				return;
			} else if (thread == 4) {
				Snackbar.make(getView(), "Se ha eliminado el fichero",
						Snackbar.LENGTH_SHORT).show();
				Log.e("Se ha eliminado el fichero - FragmentPhone", aResult);

				thread = -1;
				onRunService();
				return;
			} else if (thread == 5) {
				// Same row parsing as the full listing, but total, permissions and paginator keep
				// their values. thread is reset first so later answers default to a full listing.
				Log.e("Thread 5", "Yes");
				thread = -1;
				JSONObject jresult = new JSONObject(aResult);
				JSONObject jitemresult = new JSONObject(jresult.getString(
						"result").toString());

				JSONArray jsonArray = new JSONArray(jitemresult.getString(
						"result").toString());
				_data.clear();

				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, Object> file = new HashMap<String, Object>();
					JSONObject item = jsonArray.getJSONObject(i);

					file.put("id", item.getString("id"));
					file.put("extension", item.getString("extension"));
					file.put("name", item.getString("name"));
					file.put("created_at", item.getString("created_at"));
					file.put("file_size", item.getString("file_size"));
					file.put("rights", item.getString("rights"));
					file.put("recursive", item.getString("recursive"));
					file.put("orden", item.getString("orden"));
					file.put("icon", item.getString("icon"));
					file.put("deleted", item.getString("deleted"));
					file.put("path", item.getString("path"));
					file.put("parent_folder_id",
							item.getString("parent_folder_id"));
					file.put("p", item.getString("p"));

					file.put("search", "0");
					_data.add(file);
				}

				btnMenuFloating.setEnabled(true);
				updatePermissionsAction();
				if (!orderlayout) {
					row = 1;
					onCreateGridLayout();
				} else {
					onCreateListLayout();
				}
			} else if (thread == 6) {
				// Reloads the folder with thread 5, so the next answer rebuilds only rows.
				Log.e("thread 6", aResult);
				thread = 5;
				onRunService();
				return;
			} else if (thread == 7) {
				// A download answer only clears thread; the dialog is hidden below.
				Log.e("Download - FragmentPhone", aResult);
				thread = -1;
			} else if (thread == 8) {
				// After an upload the folder reloads rows-only, with the loading text set back for
				// the listing.
				Log.e("Upload - FragmentPhone", aResult);
				thread = 5;
				loading.setTextMessage("Cargando los catálogos");
				onRunService();
				return;
			}

			// Runs after every branch but those that reload, which return above and keep the
			// loading dialog up until the new answer arrives.
			if (_data.isEmpty()) {
				imageEmpty.setVisibility(View.VISIBLE);
			} else {
				imageEmpty.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Also reached when parsing throws, so a bad answer still closes the dialog.
		loading.hide();
	}

	/**
	 * Shows the new-folder and upload buttons from permissions[1] and [4], and shows the floating
	 * menu only when at least one of them is visible.
	 */
	private void updatePermissionsAction() {
		boolean buttonFat = false;
		if (permissions[1] == 1) {
			btnAddNewFolder.setVisibility(View.VISIBLE);
			buttonFat = true;
		} else {
			btnAddNewFolder.setVisibility(View.GONE);
		}

		if (permissions[4] == 1) {
			btnFileUpload.setVisibility(View.VISIBLE);
			buttonFat = true;
		} else {
			btnFileUpload.setVisibility(View.GONE);
		}

		if (buttonFat) {
			btnMenuFloating.setVisibility(View.VISIBLE);
		} else {
			btnMenuFloating.setVisibility(View.GONE);
		}
	}

	@Override
	@SuppressLint("LongLogTag")
	public void resultJsonRPCError(String aResult, Integer aId) {
		Log.e("Catalog - resultJsonRPCError", aResult.toString());
		loading.hide();
		boolean errorDesconocido = true;

		// Re-enabled here because onRunService disabled it and no answer will follow.
		btnMenuFloating.setEnabled(true);
		try {
			JSONObject json = new JSONObject(aResult);
			// A failed page change or reload (5, 6) falls back to a full load and shows the 403 check
			// or the generic message.
			if (thread == -1) {
				Log.e("Error cargar los directorios.", aResult);
				Snackbar.make(getView(), "Error al cargar los directorios. ",
						Snackbar.LENGTH_SHORT).show();
				errorDesconocido = false;

			} else if (thread == 1) {
				Log.e("Error crear la carpeta.", aResult);
				Snackbar.make(getView(), "Error no se pudo crear la carpeta.",
						Snackbar.LENGTH_SHORT).show();
				thread = -1;
				errorDesconocido = false;
			} else if (thread == 2) {
				Log.e("Error renombrar el archivo.", aResult);
				Snackbar.make(getView(),
						"No se pudo cambiar el nombre al fichero seleccionado.",
						Snackbar.LENGTH_SHORT).show();
				thread = -1;
				errorDesconocido = false;
			} else if (thread == 3) {
				Log.e("Error  catálogo.", aResult);
				Snackbar.make(getView(), "Error no se puedo eliminar el catálogo.",
						Snackbar.LENGTH_SHORT).show();
				thread = -1;
				errorDesconocido = false;
			} else if (thread == 4) {
				Log.e("Eliminar el archivo.", aResult);
				Snackbar.make(getView(), "Error no se puedo eliminar el fichero.",
						Snackbar.LENGTH_SHORT).show();
				thread = -1;
				errorDesconocido = false;
			} else if (thread == 5 || thread == 6) {
				thread = -1;
			} else if (thread == 8) {
				Snackbar.make(getView(), "Error no se pudo subir el archivo.",
						Snackbar.LENGTH_SHORT).show();
				thread = -1;
				errorDesconocido = false;
			} else if (thread == 7) {
				// Download errors expect a result object with a status; if either is missing, the
				// outer catch shows the generic message.
				JSONObject jresult = new JSONObject(json.get("result").toString());
				Log.e("Download error", jresult.getString("status"));
				Snackbar.make(getView(), "Error al descargar la archivo. \nVuelva a interntarlo o Póngase en contacto con su administrador.",
						Snackbar.LENGTH_LONG).show();
				thread = -1;
				errorDesconocido = false;
			}
			// Checked on its own so a missing code skips only the 403 handling. Example:
			// {"result":{"code":403}} with a callback set calls onShowBackToken and suppresses the
			// generic message.
			try {
				JSONObject jError = new JSONObject(aResult);
				if (jError.getJSONObject("result").getInt("code") == 403
						&& _callBackToken != null) {
					errorDesconocido = false;
					_callBackToken.onShowBackToken();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (errorDesconocido)
				Snackbar.make(getView(),
						"Error cargar los catálogos. \nVuelva intentarlo.",
						Snackbar.LENGTH_LONG).show();
		} catch (JSONException e) {
			// Unparsable error text leaves thread unchanged and shows the generic message, since
			// no branch ran.
			if (errorDesconocido)
				Snackbar.make(getView(),
						"Error cargar los catálogos. \nVuelva intentarlo.",
						Snackbar.LENGTH_LONG).show();
			Log.e("Error desconocido", e.toString());
		}

	}

	/**
	 * Example: 85 records give 85 / 40 = 2 with remainder 5, so 3 pages; 0 records give 0, which
	 * is raised to 1. The paginator row shows only when there is more than one page.
	 */
	private void createPaginator() {
		int resto = totalRecords % 40;
		pagesTotal = totalRecords / 40;
		if (resto != 0) {
			pagesTotal++;
		}
		if (pagesTotal < 1) {
			pagesTotal = 1;
		}

		if (pagesTotal > 1) {
			getView().findViewById(R.id.lytPaginator).setVisibility(
					View.VISIBLE);
		} else {
			getView().findViewById(R.id.lytPaginator).setVisibility(View.GONE);
		}
		_paginatorText.setText(pagesReal + " de " + pagesTotal);

		// row becomes the count of full cells-per-row groups; for example, 10 rows with column 3
		// give 3.
		iterator = _data.size();
		row = iterator / column;
	}

	/**
	 * Builds a new list adapter over _data, with the same one-time empty-search notice as the
	 * grid.
	 */
	private void onCreateListLayout() {
		adapterCatalog = new DratalorAdapterCatalog(_data, this);
		recycleViewCatalog.setHasFixedSize(true);
		recycleViewCatalog.setLayoutManager(new LinearLayoutManager(getContext()));
		recycleViewCatalog.setAdapter(adapterCatalog);
		
		if (search == true && _data.isEmpty())
			Snackbar.make(getView(), "No se encontró ninguna coencidencia.",
					Snackbar.LENGTH_LONG).show();
		search = false;
	}

	/**
	 * Opens a folder, or previews a file.
	 * 
	 * @param aPosition position of the item in the list
	 */
	public void onOpen(int aPosition) {
		// A "dir" row pushes its id on the back stack with page 1 and loads it; any other row goes
		// to preview.
		if (_data.get(aPosition).get("extension").equals("dir")) {
			folder_id = _data.get(aPosition).get("id").toString();
			page_index = "1";
			pagesReal = 1;
			_historial.add(Pair.create(folder_id, "1"));
			onActionCatalog(0);
			if (_callbackItemMenu != null)
				_callbackItemMenu.onEnableItemMenu(true,
						R.id.action_back_folder, 2);
			btnMenuFloating.close(true);
		} else {
			onClickContextualMenu(R.id.action_preview, aPosition);
		}
	}

	/**
	 * Routes a contextual action id to its handler, with aIdObject as the row position in _data;
	 * unknown ids do nothing.
	 */
	public void onClickContextualMenu(int aIdAction, int aIdObject) {
		switch (aIdAction) {
		case R.id.action_delete:
			onDelete(aIdObject);
			break;
		case R.id.action_preview:
			onPreview(aIdObject);
			break;
		case R.id.action_rename:
			onRename(aIdObject);
			break;
		case R.id.action_details:
			onDetails(aIdObject);
			break;
		case R.id.action_download:
			onDownload(aIdObject);
			break;
		}
	}

	/**
	 * Sends the row's id and extension, with a local target folder from
	 * DratalorKeys.getPathFolder. thread 7 makes success only close the dialog and failure show
	 * the download error.
	 */
	private void onDownload(final int aId) {
		thread = 7;
		loading.show();
		loading.setTextMessage("Espere por favor.\nMientra se descarga el archivo.");
		String extension = _data.get(aId).get("extension").toString();
		String path = DratalorKeys.getPathFolder(getActivity(), extension);
		new JsonRPCDownloadFile(
				this,
				KMPreferences.getStringPreference(getActivity()
						.getBaseContext(), "com.dratalor.bexdi.token.key", ""),
						_data.get(aId).get("id").toString(), DratalorKeys.getUrl(getActivity()), path, extension).execute();
	}

	/**
	 * Only these lowercase extensions open the preview activity with the row's id; "PDF" or
	 * "docx", for example, do nothing.
	 */
	public void onPreview(final int aId) {
		String extension = _data.get(aId).get("extension").toString();
		if (extension.equals("pdf") || extension.equals("jpg") || extension.equals("gif")
				|| extension.equals("jpeg") || extension.equals("svg") || extension.equals("png")) {
			Intent intent = new Intent(getActivity(), DratalorPreview.class);
			intent.putExtra("com.dratalor.bexdi.id.object.priview",
					_data.get(aId).get("id").toString());
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.left_in,
					R.anim.left_out);
		}
	}

	/**
	 * Asks for confirmation; only Aceptar sets actionType 0 and runs the delete.
	 */
	public void onDelete(final int aId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				R.style.MyDialogTheme);
		builder.setTitle("Eliminar");
		builder.setMessage("¿Deseas realizar la acción?");

		String positiveText = "Aceptar";
		builder.setPositiveButton(positiveText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						actionType = 0;
						onUpdateGridLayout(aId);
					}
				});

		String negativeText = "Cancelar";
		builder.setNegativeButton(negativeText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Two steps: this confirmation, then the name dialog that onUpdateGridLayout opens with
	 * _rename set.
	 */
	public void onRename(final int aId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
				R.style.MyDialogTheme);
		builder.setTitle("Renombrar");
		builder.setMessage("¿Deseas realizar la acción?");

		String positiveText = "Aceptar";
		builder.setPositiveButton(positiveText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						actionType = 1;
						_rename = true;
						onUpdateGridLayout(aId);
					}
				});

		String negativeText = "Cancelar";
		builder.setNegativeButton(negativeText,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Shows the details at once, with no confirmation.
	 */
	public void onDetails(final int aId) {
		actionType = 3;
		onUpdateGridLayout(aId);
	}

	/**
	 * Runs the item action chosen by actionType for the row at aPosition in _data.
	 */
	private void onUpdateGridLayout(int aPosition) {
		if (actionType == 0) {
			loading.show();

			// Folders and files use different delete requests, and thread 3 or 4 picks the
			// matching success text.
			if (_data.get(aPosition).get("extension").toString().equals("dir")) {
				Log.e("Delete", "Folder");
				thread = 3;
				loading.setTextMessage("Eliminando el catálogo seleccionado.");
				new JsonRPCDeleteFolder(
						this,
						KMPreferences.getStringPreference(getActivity()
								.getBaseContext(),
								"com.dratalor.bexdi.token.key", ""),
						_data.get(aPosition).get("id").toString(), DratalorKeys.getUrl(getActivity()))
						.execute();
			} else {
				thread = 4;
				Log.e("Delete", "File");
				loading.setTextMessage("Eliminando el archivo seleccionado.");
				new JsonRPCDeleteFile(
						this,
						KMPreferences.getStringPreference(getActivity()
								.getBaseContext(),
								"com.dratalor.bexdi.token.key", ""),
						_data.get(aPosition).get("id").toString(), DratalorKeys.getUrl(getActivity()))
						.execute();
			}

			// The row is removed and redrawn before the answer arrives, and the success branch
			// then reloads the folder from the server.
			_data.remove(aPosition);

			if (!orderlayout) {
				row = 1;
				onCreateGridLayout();
			} else
				onCreateListLayout();
		} else if (actionType == 1) {
			if (_rename) {
				_details = false;
				aPositionRename = aPosition;
				DialogNewFolder dlg = new DialogNewFolder(getActivity(),
						R.layout.dlg_new_folder, this);
				// Fills the dialog with the row's name, numeric id and extension, the same trio
				// renameFolderCatalog takes. A non-numeric id throws NumberFormatException.
				dlg.setReNameFolder(_data.get(aPositionRename).get("name")
						.toString(), Integer.valueOf(_data
						.get(aPositionRename).get("id").toString()), _data
						.get(aPositionRename).get("extension").toString());
				dlg.show();
			}
		} else if (actionType == 2) {
			// Downloads without touching thread or the loading dialog, unlike onDownload.
			Toast.makeText(getActivity(), "Download Item", Toast.LENGTH_LONG)
					.show();
			String extension = _data.get(aPosition).get("extension").toString();
			String path = DratalorKeys.getPathFolder(getActivity(), extension);
			new JsonRPCDownloadFile(
					this,
					KMPreferences.getStringPreference(getActivity()
							.getBaseContext(), "com.dratalor.bexdi.token.key",
							""), _data.get(aPosition).get("id").toString(), DratalorKeys.getUrl(getActivity()), path, extension).execute();
		} else if (actionType == 3) {
			this._rename = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
					R.style.MyDialogTheme);
			builder.setTitle("Detalles");
			builder.setMessage("Nombre: " + _data.get(aPosition).get("name")
					+ "\n\nFecha creación: "
					+ _data.get(aPosition).get("created_at") + "\n");

			String positiveText = "Aceptar";
			builder.setPositiveButton(positiveText,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Do nothing
						}
					});
			AlertDialog dialog = builder.create();

			// The window is 380 by 340 when the orientation preference is 0, its default, and 380
			// by 200 otherwise.
			if (KMPreferences.getIntPreference(getActivity(),
					"com.dratalor.bexdi.screen.orientation", 0) == 0)
				dialog.getWindow().setLayout(380, 340);
			else
				dialog.getWindow().setLayout(380, 200);
			dialog.show();
		}
	}

	/**
	 * Creates a folder named aNameFolder inside folder_id. The keyboard callback runs first, and
	 * success reloads the listing.
	 */
	public void addNewFolderCatalog(String aNameFolder) {
		thread = 1;
		if (_callbackKeyboard != null) {
			_callbackKeyboard.onKeyboard();
		}
		loading.show();
		loading.setTextMessage("Creando un nuevo catalógo.");
		new JsonRPCAddNewFolder(
				this,
				KMPreferences.getStringPreference(getActivity()
						.getBaseContext(), "com.dratalor.bexdi.token.key", ""),
				folder_id, aNameFolder, DratalorKeys.getUrl(getActivity())).execute();
	}

	@Override
	public void onSearch(String aPhrase) {
		search = true;
		if (_dataPage == null) {
			_dataPage = new ArrayList<>(_data);
		} else {
			_data.clear();
			_data.addAll(_dataPage);
		}

		for (int i = 0; i < _data.size(); i++) {
			String cad = _data.get(i).get("name").toString().toLowerCase();
			Boolean result = cad.contains(aPhrase.toLowerCase());
			if (result == true)
				_data.get(i).put("search", "1");
			else
				_data.get(i).put("search", "0");
		}
		// Only the matching rows stay shown, as in the paper bin.
		for (int i = _data.size() - 1; i >= 0; i--) {
			if (_data.get(i).get("search").equals("0"))
				_data.remove(i);
		}

		if (!orderlayout) {
			row = 1;
			onCreateGridLayout();
		} else
			onCreateListLayout();

		// Swaps the search item for the cancel item, which action 10 swaps back.
		if (_callbackItemMenu != null) {
			_callbackItemMenu.onEnableItemMenu(false, R.id.action_search, 0);
			_callbackItemMenu.onEnableItemMenu(true,
					R.id.action_search_cancel, 2);
		}
	}

	/**
	 * Only runs the keyboard callback, as the create and rename paths also do.
	 */
	public void onCancelDlgNewFolder() {
		if (_callbackKeyboard != null) {
			_callbackKeyboard.onKeyboard();
		}
	}

	/**
	 * Sends the new name for the item with id aId: "dir" selects the folder rename request, and
	 * any other type the document rename. thread 2 makes success reload the listing.
	 */
	public void renameFolderCatalog(String aValue, Integer aId,
			String aTypeFile) {
		thread = 2;
		if (_callbackKeyboard != null) {
			_callbackKeyboard.onKeyboard();
		}
		loading.show();

		if (aTypeFile.equals("dir")) {
			loading.setTextMessage("Renombrando el catalógo seleccionado.");
			new JsonRPCRenameFolder(this,
					KMPreferences.getStringPreference(getActivity()
							.getBaseContext(),
							"com.dratalor.bexdi.token.key", ""),
					String.valueOf(aId), aValue, DratalorKeys.getUrl(getActivity())).execute();
		} else {
			loading.setTextMessage("Renombrando el archivo seleccionado.");
			new JsonRPCRenameDocument(this,
					KMPreferences.getStringPreference(getActivity()
							.getBaseContext(),
							"com.dratalor.bexdi.token.key", ""),
					String.valueOf(aId), aValue, DratalorKeys.getUrl(getActivity())).execute();
		}
	}
}
