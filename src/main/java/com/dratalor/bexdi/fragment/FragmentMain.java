/*
 * Runs a document search screen inside a Fragment: it sends JSON-RPC requests, turns the replies
 * into a list of rows, and builds one view per row. An integer action code is set before each
 * request and read again in resultJsonRPC, which is how each reply is matched to its parsing
 * branch. The list of row maps is filled by the parser and read by the two layout builders. The
 * row click handlers reach that list through each view's id, which is its index in the list.
 * Paging, the shelf dialog and the quote dialog all send a new request through the same action
 * code and the shared loading dialog, so setActionType must be called before the view is created
 * and the first request is sent.
 */
package com.dratalor.bexdi.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dratalor.bexdi.R;
import com.dratalor.bexdi.activity.DratalorPreview;
import com.dratalor.bexdi.theards.JsonRPCDiscoverer;
import com.dratalor.bexdi.theards.JsonRPCSAddDocumentToFolder;
import com.dratalor.bexdi.theards.JsonRPCSearch;
import com.dratalor.bexdi.theards.JsonRPCShelving;
import com.dratalor.bexdi.util.DratalorKeys;
import com.dratalor.bexdi.util.IBackToken;
import com.dratalor.bexdi.util.IChangeFragment;
import com.dratalor.bexdi.util.IEnableItemMenu;
import com.dratalor.bexdi.util.IJsonRPCResult;
import com.dratalor.bexdi.util.IKeyboard;
import com.dratalor.bexdi.util.ISearchData;
import com.dratalor.bexdi.widget.DialogCitas;
import com.dratalor.bexdi.widget.DlgLoading;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareButton;
import com.lanvitro.core.util.KMDimensioner;
import com.lanvitro.core.util.KMDrawable;
import com.lanvitro.core.util.KMPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback target for the JsonRPC request classes through IJsonRPCResult, and as the
 * receiver of search phrases through ISearchData.
 */
public class FragmentMain extends Fragment implements IJsonRPCResult, ISearchData {

    /**
     * Action main
     */
    public enum ActionMain {DOCUMENT, IMAGES, AUDIO, VIDEO, FOLDER};

    /**
     * [int]Type Action:
     * - -1    : none
     * - 1     : Search
     * - 2     : Frm Search
     * - 3     : set visible
     * - 10    : discoverer
     * - 11    : load shelving
     * - 12    : add document to shelving
     */
    private int _actionType = -1;
    /**
     * [ArrayList<HashMap<String, String>>]: My documents
     */
    private ArrayList<HashMap<String, String>> documents = null;
    /**
     * [boolean]: type search (discoverer, not)
     */
    private boolean discoverer = false;
    /**
     * Set from the action 1 reply; only written in the shown code, while the row menus read a
     * stored preference instead.
     */
    private boolean isAdmin = false;
    /**
     * Total number of matches the server reports. createPaginator divides it by 20 to get the page
     * count.
     */
    private int countElements = 0;
    /**
     * Current page, counted from 1. It is kept in step with the string field page, which is what
     * gets sent.
     */
    private int pagesReal = 1;
    /**
     * Starts at 1 and is only recomputed when countElements is greater than zero.
     */
    private int pagesTotal = 1;
    private ScrollView _scrollViewSearch;
    private ScrollView _scrollViewContent;
    private IBackToken _callBackToken = null;
    private IEnableItemMenu _callbackItemMenu = null;
    private IChangeFragment _callbackChangeFragment = null;
    private IKeyboard _callbackKeyboard = null;
    private DlgLoading loading = null;
    private ActionMain _actionTyp = ActionMain.DOCUMENT;
    private String phrase =  "";
    private String seletedCatalog = "";
    private String seletedPhotographer = "";
    /**
     * Page number sent to the search services. onSearch resets it to "1" when the phrase changes,
     * and the paginator methods change it.
     */
    private String page = "1";
    private String dateFrom = "";
    private String dateTo = "";
    private String dateOptionLabel = "";
    private View imageEmpty;
    private RelativeLayout _btnSearchFrm;
    private RelativeLayout _actionPaginatorPrevious;
    private RelativeLayout _actionPaginatorNext;
    private TextView _paginatorText;
    private RelativeLayout _lytPaginator;
    private LinearLayout _maincontent;
    /**
     * Id of the document picked for "add to shelf" in addEstanteria, kept until the folder dialog
     * sends it. The value -1 means none has been picked.
     */
    private int documentEstanteria = -1;
    /**
     * Stays null until setParameters gets a non-null map. The action 10 path reads it without a
     * null check.
     */
    private HashMap<String, String> params = null;

    /**
     * Passed to DialogCitas: 2 while the default list is built, 1 while the discoverer list is
     * built.
     */
    int mTypeSearch = 2;

    String filters = "";
    String folder_id = "";

    /**
     * Sent as text only in the compound discoverer request.
     */
    int showOnly = 0;
    /**
     * Tab code sent with each search. The value 1000 sends searches to the discoverer service
     * (action 10) instead of the normal search (action 1).
     */
    int typeTab = 2;
    /**
     * [ArrayList<Pair<String, Integer>>]: my document folder
     */
    ArrayList<Pair<String, Integer>> myEstanteria = new ArrayList<>();
    /**
     * Bind action
     *
     * @param aActionType
     */
    public void setActionType(int aActionType) {
        // The code set here is read when onCreateView calls onRunService, so it decides which
        // request, if any, the screen sends first.
        _actionType = aActionType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Bind parameters
     *
     * @param aParameters
     */
    public void setParameters(HashMap<String, String> aParameters) {
        // The map is kept, and the action 10 request later reads its "filters" entry directly.
        params = aParameters;

        if (params != null) {
            // The map must hold every key read here. Each lookup except folder_id calls toString,
            // so a missing key throws a NullPointerException. typeTab and showOnly must also be
            // integer text for Integer.valueOf.
            typeTab = Integer.valueOf(params.get("typeTab").toString());
            page = params.get("page").toString();
            seletedCatalog = params.get("catalog").toString();
            seletedPhotographer = params.get("photographer").toString();
            dateFrom = params.get("f0").toString();
            dateTo = params.get("f1").toString();
            filters = params.get("filters").toString();
            // Read without toString, so this field may end up null when the key is absent.
            folder_id = params.get("folder_id");
            dateOptionLabel = params.get("dateOptionLabel").toString();
            showOnly = Integer.valueOf(params.get("showOnly").toString());
        }
    }

    /**
     * Connect event keyboard
     *
     * @param aCallback
     */
    public void setOnKeyboard(IKeyboard aCallback) {
        try {
            // Only stores the callback; nothing in the shown code calls it.
            _callbackKeyboard = aCallback;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement IKeyboard...");
        }
    }

    /**
     * Connect event change fragment
     *
     * @param aCallback
     */
    public void setOnChangeFragment(IChangeFragment aCallback) {
        try {
            // Called from the row click handler when a folder row is opened, with code 1 and the
            // folder id.
            _callbackChangeFragment = aCallback;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement IChangeFragment...");
        }
    }

    /**
     * Connect event of the menu item
     *
     * @param aCallback
     */
    public void setOnEnableItemMenuContextual(IEnableItemMenu aCallback) {
        try {
            // Called from onSearch to enable or disable the search menu item.
            _callbackItemMenu = aCallback;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement IEnableItemMenu...");
        }
    }

    /**
     * Connect event of the button back token
     *
     * @param aBackToken
     */
    public void setOnBackToken(IBackToken aBackToken) {
        // Called from resultJsonRPCError when the server answers with code 403.
        _callBackToken = aBackToken;
    }

    @SuppressLint({"LongLogTag", "LogConditional", "Assert"})
    @Override
    public void resultJsonRPC(String aResult, Integer aId){
        Log.e("resultJsonRPC", "" + _actionType);
        // Created on the first reply, so the parsing branches below can always call clear and add
        // on it.
        if(documents == null){
            documents = new ArrayList<>();
        }
        // Action 1 is a normal search. It clears the rows and the list views, then rebuilds them
        // from the reply.
        if (_actionType == 1) {
            loading.hide();
            Log.e("Result - FragmentMain 1", aResult);
            documents.clear();
            // Views are removed here as well, because an empty reply skips
            // onCreateResultListSearch and would otherwise leave the old rows on screen.
            _maincontent.removeAllViews();

            try {
                JSONObject jresult = new JSONObject(aResult);
                // The "result" member is read as a string and parsed again, so it works whether
                // the server nests an object or sends it as JSON text.
                JSONObject jitemresult = new JSONObject(jresult.getString("result").toString());
                isAdmin = jitemresult.getBoolean("isAdmin");
                countElements = jitemresult.getInt("count");

                JSONArray arrayDocuments = new JSONArray(jitemresult.getString("documents").toString());

                // no se encontro ni un registro
                if (arrayDocuments.length() == 0){
                    // An empty reply only shows the empty image. The paginator and the list are
                    // not rebuilt, and the discoverer flag keeps its old value.
                    imageEmpty.setVisibility(View.VISIBLE);
                }
                else{
                    for(int i=0; i<arrayDocuments.length() ; i++){
                        Log.e("arrayDocuments", "11");
                        JSONObject item = new JSONObject(arrayDocuments.getString(i));
                        HashMap<String, String> row = new HashMap<>();

                        // The extension is optional in this branch. A row without it is treated as
                        // a document, and its icon falls back to the generic one.
                        if(item.has("extension")){
                            row.put("extension", item.getString("extension"));
                        }
                        // Folder rows ("dir") map the folder fields onto the same keys that
                        // documents use (id, title, path, fecha), so the layout code can treat
                        // both kinds the same way.
                        if(row.containsKey("extension") && row.get("extension").equals("dir")){
                            row.put("id", item.getString("folder_id"));
                            row.put("title", item.getString("folder_name"));
                            row.put("parent_folder_id", item.getString("parent_folder_id"));
                            row.put("path", item.getString("path_to_root"));
                            row.put("fecha", item.getString("created_at"));
                        }
                        else{
                            // Document rows require id, path, type, author, title, preview and
                            // publico. A missing one throws JSONException, which drops every row
                            // after it.
                            row.put("id", item.getString("id"));
                            row.put("path", item.getString("path"));
                            row.put("type", item.getString("type"));
                            // Optional fields default to "", so later lookups return text instead
                            // of null.
                            row.put("file_size", item.has("file_size")? item.getString("file_size"):"");
                            row.put("filename", item.has("filename")? item.getString("filename"):"");
                            row.put("author", item.getString("author"));
                            row.put("title", item.getString("title"));
                            row.put("folder_id", item.has("folder_id")? item.getString("folder_id"):"");
                            row.put("fecha", item.has("fecha")? item.getString("fecha"):"");
                            row.put("preview", item.getString("preview"));
                            row.put("publico", item.getString("publico"));
                            // have_ghost defaults to the text "false" when absent.
                            row.put("have_ghost", item.has("have_ghost") ? item.getString("have_ghost") : "false");
                        }
                        documents.add(row);
                    }

                    Log.e("Result Search", "Mostrar el resultado de la busqueda");
                    // The paginator is computed before the list is built, from the count read
                    // above. With a count of 45 it shows "1 de 3".
                    createPaginator();
                    onCreateResultListSearch();
                    // Clearing the flag makes onCreateResultListSearch use the default row layout
                    // next time.
                    discoverer = false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("Result - FragmentMain 1", e.toString());
            }
            // Reset only after parsing, so any reply that arrives later without a new action falls
            // through every branch.
            _actionType = -1;
        }

        else if(_actionType == 2) {
            // Action 2 parses the same reply shape as action 1, but every field is required. The
            // first missing one throws and stops the loop.
            loading.hide();
            Log.e("Result - FragmentMain 2", aResult);
            documents.clear();

            try {
                JSONObject jresult = new JSONObject(aResult);
                JSONObject jitemresult = new JSONObject(jresult.getString("result").toString());

                JSONArray arrayDocuments = new JSONArray(jitemresult.getString("documents").toString());
                countElements = jitemresult.getInt("count");

                for(int i=0; i<arrayDocuments.length() ; i++){
                    JSONObject item = arrayDocuments.getJSONObject(i);
                    HashMap<String, String> row = new HashMap<>();

                    // Here the extension is required. A reply item without it ends parsing at that
                    // item.
                    row.put("extension", item.getString("extension"));

                    if(row.get("extension").equals("dir")){
                        row.put("id", item.getString("folder_id"));
                        row.put("title", item.getString("folder_name"));
                        row.put("parent_folder_id", item.getString("parent_folder_id"));
                        row.put("path", item.getString("path_to_root"));
                        row.put("fecha", item.getString("created_at"));
                    }
                    else{
                        row.put("id", item.getString("id"));
                        row.put("path", item.getString("path"));
                        row.put("type", item.getString("type"));
                        row.put("file_size", item.getString("file_size"));
                        row.put("filename", item.getString("filename"));
                        row.put("author", item.getString("author"));
                        row.put("title", item.getString("title"));
                        row.put("folder_id", item.getString("folder_id"));
                        row.put("fecha", item.getString("fecha"));
                        row.put("preview", item.getString("preview"));
                        row.put("publico", item.getString("publico"));
                    }

                    documents.add(row);
                }

                Log.e("documents result", ""+documents.size());

                createPaginator();
                // onCreateResultListSearch removes the old views itself, so this branch does not
                // need the removeAllViews call that action 1 makes.
                onCreateResultListSearch();
                discoverer = false;

            }catch (JSONException e){
                e.printStackTrace();
            }

            _actionType = -1;
        }

        else if(_actionType == 3) {
            // Action 3 only logs and resets the state. The reply body is not read.
            Log.e("resultJsonRPC", "Se ha cambiado el estado visible/invisible");
            _actionType = -1;
            discoverer = false;
        }

        else if (_actionType == 10){
            // Action 10 is the discoverer search. Its reply holds the row array directly under
            // "result".
            Log.e("resultJsonRPC", "Result 10");
            Log.e("resultJsonRPC discoverer", ""+aResult);

            _actionType = -1;
            // Setting the flag before the list is built makes onCreateResultListSearch choose the
            // discoverer layout.
            discoverer = true;
            documents.clear();

            loading.hide();
            try {
                JSONObject jsonObj = new JSONObject(aResult);
                JSONArray array = jsonObj.getJSONArray("result");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject items = array.getJSONObject(i);
                    HashMap<String, String> row = new HashMap<>();
                    row.put("hIdentifier", items.getString("hIdentifier"));
                    row.put("id", items.getString("id"));
                    row.put("id_document", items.getString("id_document"));
                    row.put("type", items.getString("type"));
                    row.put("author", items.getString("author"));
                    row.put("fecha", items.getString("fecha"));
                    row.put("created_at", items.getString("created_at"));
                    // The boolean is stored as "1" or "0", because createDiscrovererLayout reads
                    // it back with Integer.valueOf.
                    if (items.getBoolean("publico")) {
                        row.put("publico", "1");
                    } else {
                        row.put("publico", "0");
                    }
                    row.put("descripcion", items.getString("descripcion"));
                    row.put("title", items.getString("title"));
                    row.put("mime_type", items.getString("mime_type"));
                    row.put("path", items.getString("path"));
                    row.put("iurl", items.getString("iurl"));
                    documents.add(row);
                }

                // The count field is not read here, so paging after a discoverer reply uses the
                // countElements left by the last action 1 or 2 reply.
                Log.e("count", ""+documents.size());

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // These calls sit outside the try block, so the list is rebuilt from whatever rows
            // were parsed before any JSON error.
            createPaginator();
            onCreateResultListSearch();
        }

        else if (_actionType == 11) {
            // Action 11 loads the user's shelf folders, then asks which one should get the
            // document saved in documentEstanteria.
            Log.e("Action Main 11", aResult);
            try {
                JSONObject obj = new JSONObject(aResult);
                // Each array element is read as a string and parsed again as an object, once for
                // the name and once for the id.
                JSONArray array = new JSONArray(obj.getString("result"));

                myEstanteria.clear();
                // Store each folder as (name, id)
                for(int i=0; i < array.length(); i++){
                    myEstanteria.add(Pair.create(
                            new JSONObject(array.getString(i)).getString("folder_name"),
                            new JSONObject(array.getString(i)).getInt("folder_id")));
                }

                // The loading dialog is hidden before the folder dialog opens. On a JSON error it
                // stays visible, because the catch block does not hide it.
                loading.hide();

                // show dialog estanteria
                onShowDialogEstanteria();

            } catch (JSONException e) {
                Log.e("Error catch json - Mi Estanteria", e.toString());
            }
        }

        else if(_actionType == 12){
            // Action 12 reports whether adding the document to a shelf folder worked. The reply's
            // "result" must be a boolean.
            Log.e("Action Main 12", aResult);
            try {
                JSONObject obj = new JSONObject(aResult);
                if (obj.getBoolean("result")){
                    Toast.makeText(getActivity(), "Se ha añadido el documento a la estantería.", Toast.LENGTH_LONG).show();
                }
                else{
                    Toast.makeText(getActivity(), "No se pudo añadir el documento a la estantería.\nVuelva a internarlo.", Toast.LENGTH_LONG).show();
                }
                // As in action 11, a JSON error leaves the loading dialog showing.
                loading.hide();
            } catch (JSONException e) {
                Log.e("Error catch json - Mi Estanteria", e.toString());
            }
        }
    }

    /**
     * Create dialog of My Estanteria
     */
    private void onShowDialogEstanteria(){
        // The folder names go into a string array in the same order as myEstanteria, so a checked
        // position also indexes the matching folder id.
        String[] list = new String[myEstanteria.size()];
        for(int i = 0; i < myEstanteria.size(); i++){
            list[i] = myEstanteria.get(i).first;
        }
        // The first entry is checked from the start, so pressing accept without touching the list
        // picks the first folder.
        new AlertDialog.Builder(getContext())
                // set title and list
                .setTitle("Mi Estantería")
                .setSingleChoiceItems(list, 0, null)
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // The checked position is still readable after dismiss, because the dialog
                        // object keeps its list view.
                        int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                        // With no shelf there is nothing to add to.
                        if (selectedPosition < 0) return;
                        Log.e("Selection Estante ID:", ""+String.valueOf(myEstanteria.get(selectedPosition).second));
                        // The action code is set before the request starts, so its reply is
                        // handled by the action 12 branch.
                        _actionType = 12;
                        loading.setTextMessage("Espere por favor. \nAñadiendo el documento a la estantería.");
                        loading.show();
                        // Sends the saved document id and the id of the chosen folder, both as
                        // text, along with the stored token (empty when none is stored) and the
                        // service URL.
                        new JsonRPCSAddDocumentToFolder(FragmentMain.this,
                                KMPreferences.getStringPreference(getActivity().getBaseContext(), "com.dratalor.bexdi.token.key", ""),
                                ""+documentEstanteria,
                                ""+String.valueOf(myEstanteria.get(selectedPosition).second),
                                DratalorKeys.getUrl(getActivity())).execute();
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    @Override
    public void resultJsonRPCError(String aResult, Integer aId) {
        Log.e("eee", "eeeeaaaaa");
        // Every failure hides the loading dialog, whichever action caused it.
        loading.hide();
        try {
            JSONObject jobjres = new JSONObject(aResult);
            // A reply whose "result" object has code 403 triggers the token callback. Other codes
            // only show a message for discoverer searches.
            if(jobjres.getJSONObject("result").getInt("code") == 403){
                if(_callBackToken != null){
                    _callBackToken.onShowBackToken();
                }
            }
            else {
                if(_actionType == 10){
                    Toast.makeText(getContext(), "La búsqueda no arrojó ningún resultado...", Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e1) {
            // When the error body is not JSON, the discoverer message is still shown before the
            // exception is logged.
            if(_actionType == 10){
                Toast.makeText(getContext(), "La búsqueda no arrojó ningún resultado...", Toast.LENGTH_LONG).show();
            }
            Log.e("Error", e1.toString());
        }

        // Resetting the code lets the next request set its own action.
        _actionType = -1;
    }

    /**
     * Qué desee buscar
     */
    public void onExecuteSearch(){
        // Reads the search box of the inflated view, so this must be called after onCreateView. An
        // empty box does nothing.
        String txt = ((TextView)getView().findViewById(R.id.editSearch)).getText().toString();
        if(!txt.isEmpty()){
            onSearch(txt);
        }
    }

    @Override
    public void onSearch(String aPhrase) {
        Log.e("onSearch - FragmenMaint", aPhrase);
        // A non-empty phrase starts a search. An empty one shows the search panel again and
        // disables the search menu item.
        if(!aPhrase.isEmpty()){
            // A new phrase starts again at page 1. Repeating the same phrase keeps the current
            // page, as the paginator does.
            if(!aPhrase.equals(phrase)){
                page = "1";
                pagesReal = 1;
            }
            phrase = aPhrase;
            _actionType = 1;
            // Tab 1000 sends the phrase to the discoverer (action 10). Every other tab uses the
            // normal search (action 1).
            if(typeTab == 1000){
                _actionType = 10;
            }
            onRunService();
            // The search panel is hidden as soon as the request is sent, before any reply arrives.
            _scrollViewSearch.setVisibility(View.GONE);
            if(_callbackItemMenu != null){
                _callbackItemMenu.onEnableItemMenu(true, R.id.action_search, 2);
            }
        }
        else{
            _scrollViewSearch.setVisibility(View.VISIBLE);
            if(_callbackItemMenu != null){
                _callbackItemMenu.onEnableItemMenu(false, R.id.action_search, 0);
            }
        }
    }
    /**
     * Create paginator
     */
    private void createPaginator(){
        // Rounds up with a page size of 20. For a count of 45, 45 % 20 = 5, so pagesTotal = 45 /
        // 20 + 1 = 3.
        if(countElements % 20 != 0){
            pagesTotal = (countElements/20) + 1;
        }
        else if(countElements > 0){
            pagesTotal = countElements/20;
        }
        // The paginator is shown only when there is more than one page.
        if(pagesTotal > 1){
            getView().findViewById(R.id.lytPaginator).setVisibility(View.VISIBLE);
        }
        else{
            getView().findViewById(R.id.lytPaginator).setVisibility(View.GONE);
        }
        _paginatorText.setText(pagesReal + " de " + pagesTotal);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(KMDimensioner.dpToPx(150, getActivity()), KMDimensioner.dpToPx(48, getActivity()));
        // 1000 de 1000
        if(pagesTotal > 1000){
            params = new RelativeLayout.LayoutParams(KMDimensioner.dpToPx(200, getActivity()), KMDimensioner.dpToPx(48, getActivity()));
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The bottom margin is set in raw pixels, while the width and height are converted from
        // dp.
        params.setMargins(0, 0, 0, 8);
        getView().findViewById(R.id.lytPaginator).setLayoutParams(params);
    }

    /**
     * Create default layout items
     */
    private void createDefaultsLayout() {
        // Builds one row view per map in documents, so the list must be filled before this is
        // called.
        mTypeSearch = 2;
        for(int i=0; i<documents.size(); i++){
            LayoutInflater inflater = LayoutInflater.from(getView().getContext());
            RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.lyt_item_search_list, null, false);

            RelativeLayout.LayoutParams param = new  RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, KMDimensioner.dpToPx(180, getContext()));
            v.setLayoutParams(param);
            // The view id is set to the row index. The click handler uses it to find this row's
            // map in documents.
            v.setId(i);

            ImageView img = (ImageView) v.findViewById(R.id.imgCatalog);
            String extension =  "";
            if(documents.get(i).containsKey("extension")){
                extension = documents.get(i).get("extension");
            }
            extension = extension.toLowerCase();
            // The lowercase extension is stored as the tag, so the click handler can tell folders
            // from files without looking up the map again.
            v.setTag(extension);
            boolean folder = false;
            if(extension.equals("dir")){
                // Folders get the folder icon. Known image, audio and video extensions get their
                // own icons, and everything else, including a missing extension, gets the document
                // icon.
                img.setImageDrawable(KMDrawable.getColorChange(getView().getContext(), R.drawable.ic_folder_item_catalog, Color.parseColor("#00a5d3")));
                folder = true;
            }
            else if(extension.equals("jpg") || extension.equals("gif") || extension.equals("jpeg") || extension.equals("svg") || extension.equals("png")){
                img.setImageDrawable(KMDrawable.getColorChange(getView().getContext(), R.drawable.ic_image_file, Color.parseColor("#00a5d3")));
            }
            else if(extension.equals("mp3") || extension.equals("wma")){
                img.setImageDrawable(KMDrawable.getColorChange(getView().getContext(), R.drawable.ic_audio_file, Color.parseColor("#00a5d3")));
            }
            else if(extension.equals("avi") || extension.equals("mpg") || extension.equals("mpeg") || extension.equals("mp4")){
                img.setImageDrawable(KMDrawable.getColorChange(getView().getContext(), R.drawable.ic_video_file, Color.parseColor("#00a5d3")));
            }
            else{
                img.setImageDrawable(KMDrawable.getColorChange(getView().getContext(), R.drawable.ic_doc, Color.parseColor("#00a5d3")));
            }

            TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);

            // Rows with no title, or an empty one, show the filename instead.
            if (documents.get(i).get("title") != null && !documents.get(i).get("title").isEmpty()) {
                txtTitle.setText(documents.get(i).get("title"));
            }
            else{
                txtTitle.setText(documents.get(i).get("filename"));
            }

            TextView txtKb = (TextView) v.findViewById(R.id.txtKb);
            // The size starts hidden. Folder rows keep it hidden, and document rows show it only
            // when file_size is not empty.
            txtKb.setVisibility(View.GONE);
            if(!folder){
                if(documents.get(i).containsKey("file_size") && documents.get(i).get("file_size") != null && documents.get(i).get("file_size").isEmpty()) {
                    txtKb.setText("");
                    txtKb.setVisibility(View.GONE);
                }
                else{
                    // The size text is parsed as an integer and formatted by
                    // DratalorKeys.readableFileSize.
                    txtKb.setText(DratalorKeys.readableFileSize(Integer.valueOf(documents.get(i).containsKey("file_size") ? documents.get(i).get("file_size") : "0.0").intValue()));
                    txtKb.setVisibility(View.VISIBLE);
                }
            }

            TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
            txtDate.setText(documents.get(i).get("fecha"));
            // The date line is hidden when fecha is empty or missing.
            if(txtDate.getText().toString().isEmpty()){
                txtDate.setVisibility(View.GONE);
            }
            // Folder rows get a 4 pixel top margin on the date line.
            if(folder){
                LinearLayout.LayoutParams m = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                m.setMargins(0, 4, 0, 0);
                txtDate.setLayoutParams(m);
            }

            TextView txtPath = (TextView) v.findViewById(R.id.txtPath);
            txtPath.setText(documents.get(i).get("path"));

            LikeView likeView = (LikeView) v.findViewById(R.id.like_view);
            likeView.setLikeViewStyle(LikeView.Style.STANDARD);
            likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
            // The like button and the share link both point to the base URL plus "/share/" plus
            // the row id.
            likeView.setObjectIdAndType(Uri.parse(DratalorKeys.getUrlBase(getContext())+"/share/"+documents.get(i).get("id").toString()).toString(), LikeView.ObjectType.OPEN_GRAPH);
            ShareButton shareButton = (ShareButton) v.findViewById(R.id.fb_share_button);
            ShareContent shareContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(DratalorKeys.getUrlBase(getContext())+"/share/"+documents.get(i).get("id").toString()))
                    .setQuote(documents.get(i).get("title").toString())
                    .build();
            shareButton.setShareContent(shareContent);

            Log.e("Format:", "... "+extension);

            RelativeLayout btnMenuContextual = (RelativeLayout) v.findViewById(R.id.btnMenuContextual);
            // The tag holds the row id, but the menu actions use the index captured below, not
            // this tag.
            btnMenuContextual.setTag(documents.get(i).get("id"));

            final String finalExtension = extension;
            final int finalI = i;

            // The admin flag is read from preferences once per row while the list is built, not
            // when the menu opens.
            final boolean admin = KMPreferences.getBooleanPreference(getContext(), "com.dratalor.bexdi.is.admin", false);

            btnMenuContextual.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    PopupMenu popup = new PopupMenu(v.getContext(), v);
                    popup.getMenuInflater().inflate(R.menu.menu_search, popup.getMenu());
                    // Each menu title is forced to black with a span. Item visibility is then set
                    // per item.
                    for(int i = 0; i < popup.getMenu().size(); i++) {
                        MenuItem item = popup.getMenu().getItem(i);
                        SpannableString s = new SpannableString(item.getTitle());
                        s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s.length(), 0);
                        item.setTitle(s);
                        if(finalExtension.equals("dir") && popup.getMenu().getItem(i).getItemId() == R.id.action_citas ){
                            popup.getMenu().getItem(i).setVisible(false);
                        }
                        // The shelf action is hidden for admins.
                        if(popup.getMenu().getItem(i).getItemId() == R.id.action_estanteria){
                            if (admin){
                                popup.getMenu().getItem(i).setVisible(false);
                            }
                        }
                        else if(popup.getMenu().getItem(i).getItemId() == R.id.action_visible){
                            // The visibility action is always hidden in this menu.
                            popup.getMenu().getItem(i).setVisible(false);
                        }
                        else if(popup.getMenu().getItem(i).getItemId() == R.id.action_citas){
                            popup.getMenu().getItem(i).setVisible(true);
                        }
                    }
                    popup.show();

                    // Only the shelf and quote actions do anything. Every click returns true, so
                    // the menu treats the event as handled.
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {

                                case R.id.action_estanteria:
                                    addEstanteria(finalI);
                                    break;

                                case R.id.action_citas:
                                    addCita(finalI);
                                    break;
                            }
                            return true;
                        }
                    });
                }
            });

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Folder rows ask the host to switch fragments (code 1) with the folder id.
                    // File rows open by extension.
                    if(v.getTag().toString().equals("dir")){
                        if(_callbackChangeFragment != null){
                            HashMap<String, String> parameters = new HashMap<String, String>();
                            // v.getId() is the row index set when the view was built, so documents
                            // must not change while the list is shown.
                            parameters.put("folder_id", String.valueOf(documents.get(v.getId()).get("id")));
                            _callbackChangeFragment.onChangeFragment(1, parameters);
                        }
                    }

                    else{
                        // The tag holds the row's lowercase extension, "" when it had none.
                        String extension = v.getTag().toString();
                        extension = extension.toLowerCase();
                        v.setTag(extension);
                        if(!extension.equals("dir")){
                            // Images and PDFs open the preview screen with the row id as an extra.
                            // Audio and video only show a toast, and other extensions do nothing.
                            if(extension.equals("jpg") || extension.equals("gif") || extension.equals("jpeg") || extension.equals("svg") || extension.equals("png")){
                                Intent intent = new Intent(getActivity(), DratalorPreview.class);
                                intent.putExtra("com.dratalor.bexdi.id.object.priview", String.valueOf(documents.get(v.getId()).get("id")));
                                getActivity().startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
                            }
                            else if(extension.equals("mp3") || extension.equals("wma")){
                                Toast.makeText(getActivity(), "Funcionalidad no soportada en esta versión", Toast.LENGTH_LONG).show();
                            }
                            else if(extension.equals("avi") || extension.equals("mpg") || extension.equals("mpeg") || extension.equals("mp4")){
                                Toast.makeText(getActivity(), "Funcionalidad no soportada en esta versión", Toast.LENGTH_LONG).show();
                            }
                            else if(extension.equals("pdf")){
                                Intent intent = new Intent(getActivity(), DratalorPreview.class);
                                intent.putExtra("com.dratalor.bexdi.id.object.priview", String.valueOf(documents.get(v.getId()).get("id")));
                                getActivity().startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
                            }
                        }
                    }
                }
            });
            // Rows are added in list order, so their on-screen order matches documents.
            _maincontent.addView(v);
        }
    }

    private void addCita(int aPosition){
        // Opens the quote dialog for the row at this index. mTypeSearch tells it which of the two
        // lists the row came from.
        DialogCitas dlg = new DialogCitas(getActivity(), R.layout.dlg_citas, this);
        dlg.setDocumentId(documents.get(aPosition).get("id"));
        dlg.setTypeSearch(mTypeSearch);
        dlg.show();

    }
    /**
     * Add to my folder
     *
     * @param aPosition
     */
    private void addEstanteria(int aPosition){
        Log.e("addEstanteria", "aa "+aPosition);
        // Parses the row id as an integer and saves it for the folder dialog. The id must be
        // integer text, or Integer.valueOf throws.
        documentEstanteria = Integer.valueOf(documents.get(aPosition).get("id"));
        // Action 11 first fetches the folder list. Choosing a folder then sends the add request as
        // action 12.
        _actionType = 11;
        loading.setTextMessage("Espere por favor. \nCargando la estantería.");
        loading.show();
        new JsonRPCShelving(this,
                KMPreferences.getStringPreference(getActivity().getBaseContext(), "com.dratalor.bexdi.token.key", ""),
                DratalorKeys.getUrl(getActivity())).execute();
    }

    /**
     * Create discoverer layout items
     */
    private void createDiscrovererLayout() {
        // Builds the discoverer card for each row, using the keys that action 10 stores.
        mTypeSearch = 1;
        for(int i=0; i<documents.size(); i++){
            LayoutInflater inflater = LayoutInflater.from(getView().getContext());
            LinearLayout v = (LinearLayout) inflater.inflate(R.layout.lyt_item_discoverer, null, false);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, KMDimensioner.dpToPx(16, getActivity()));
            v.setLayoutParams(params);
            // Unlike the default rows, these cards have no click handler of their own, so the id
            // serves only as the row index.
            v.setId(i);
            TextView title = (TextView) v.findViewById(R.id.title);
            title.setText(documents.get(i).get("title").toString());

            RelativeLayout btnLinkQuote = (RelativeLayout) v.findViewById(R.id.btnLinkQuote);
            // The link button keeps the row's iurl as its tag and opens it with ACTION_VIEW.
            btnLinkQuote.setTag(documents.get(i).get("iurl").toString());
            btnLinkQuote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(v.getTag().toString()));
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }
            });

            RelativeLayout btnVisibleQuote = (RelativeLayout) v.findViewById(R.id.btnVisibleQuote);
            btnVisibleQuote.setTag(documents.get(i).get("id").toString());
            // This second setTag replaces the id set just before, so the button's tag is left
            // holding "1" or "0".
            btnVisibleQuote.setTag(documents.get(i).get("publico").toString());

            // A publico value of "1" shows the visible icon, and anything else shows the invisible
            // one.
            if(Integer.valueOf(documents.get(i).get("publico").toString()) == 1){
                ImageView imgVisibleQuote = (ImageView) v.findViewById(R.id.imgVisibleQuote);
                imgVisibleQuote.setImageResource(R.drawable.ic_visible);
            }
            else{
                ImageView imgVisibleQuote = (ImageView) v.findViewById(R.id.imgVisibleQuote);
                imgVisibleQuote.setImageResource(R.drawable.ic_invisible);
            }

            btnVisibleQuote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click only flips the icon and the tag. No request is sent, so the change
                    // is lost when the list is rebuilt.
                    if(Integer.valueOf(v.getTag().toString()) == 1){
                        // The lookup searches inside the clicked button, so the icon must be a
                        // child of btnVisibleQuote.
                        ImageView imgVisibleQuote = (ImageView) v.findViewById(R.id.imgVisibleQuote);
                        imgVisibleQuote.setImageResource(R.drawable.ic_invisible);
                        v.setTag("0");
                    }
                    else{
                        ImageView imgVisibleQuote = (ImageView) v.findViewById(R.id.imgVisibleQuote);
                        imgVisibleQuote.setImageResource(R.drawable.ic_visible);
                        v.setTag("1");
                    }
                }
            });

            RelativeLayout btnQuote = (RelativeLayout) v.findViewById(R.id.btnQuote);
            // The quote button opens the same dialog as the default list's menu, with mTypeSearch
            // set to 1.
            btnQuote.setTag(documents.get(i).get("id").toString());
            final int finalI = i;
            btnQuote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCita(finalI);
                }
            });

            LikeView likeView = (LikeView) v.findViewById(R.id.like_view);
            likeView.setLikeViewStyle(LikeView.Style.STANDARD);
            likeView.setAuxiliaryViewPosition(LikeView.AuxiliaryViewPosition.INLINE);
            // Here the like button uses the item's iurl, while the share link still uses the base
            // URL plus "/share/" plus the row id.
            likeView.setObjectIdAndType(Uri.parse(documents.get(i).get("iurl").toString()).toString(), LikeView.ObjectType.OPEN_GRAPH);
            ShareButton shareButton = (ShareButton) v.findViewById(R.id.fb_share_button);
            ShareContent shareContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(DratalorKeys.getUrlBase(getContext())+"/share/"+documents.get(i).get("id").toString()))
                    .setQuote(documents.get(i).get("title").toString())
                    .build();
            shareButton.setShareContent(shareContent);

            TextView txtUrl = (TextView) v.findViewById(R.id.txtUrl);
            txtUrl.setText(documents.get(i).get("iurl").toString());

            TextView txtpublished = (TextView) v.findViewById(R.id.txtpublished);
            txtpublished.setText(documents.get(i).get("path").toString());

            // The published path is hidden when it is the same text as the URL, so the same line
            // is not shown twice.
            if(txtUrl.getText().toString().equals(txtpublished.getText().toString())){
                txtpublished.setVisibility(View.GONE);
            }

            TextView txtAuthor = (TextView) v.findViewById(R.id.txtAuthor);
            txtAuthor.setText(documents.get(i).get("author").toString());

            TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
            txtDate.setText(documents.get(i).get("fecha").toString());

            // An empty fecha hides the whole date container, not only the text.
            if(documents.get(i).get("fecha").toString().isEmpty()){
                v.findViewById(R.id.rlyDate).setVisibility(View.GONE);
            }

            _maincontent.addView(v);

        }
    }

    /**
     * Format result webservice
     */
    private void onCreateResultListSearch() {
        // Clears and shows the list container, then builds rows with the layout chosen by the
        // discoverer flag.
        _maincontent.removeAllViews();
        _maincontent.setVisibility(View.VISIBLE);

        if(!discoverer){
            createDefaultsLayout();
        }
        else{
            createDiscrovererLayout();
        }

        // The content scroll view is made visible only after the rows are in place.
        _scrollViewContent.setVisibility(View.VISIBLE);
    }
    /**
     * Set type main
     *
     * @param aAction
     */
    public void setActionMain(ActionMain aAction){
        _actionTyp = aAction;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Opening the view clears the stored photographer and catalog selections.
        KMPreferences.saveStringPreference(getActivity(), "com.dratalor.bexdi.items.selected.photographer", "");
        KMPreferences.saveStringPreference(getActivity(), "com.dratalor.bexdi.items.selected.catalog", "");

        View view = inflater.inflate(R.layout.lyt_fragment_main, container, false);

        // The loading dialog is created here, and every reply callback calls it. Replies must
        // therefore not arrive before the view exists.
        loading = new DlgLoading(getActivity(), R.layout.dlg_loading);
        loading.setTextMessage("Espere por favor. \nRealizando la búsqueda...");
        loading.hide();

        _scrollViewSearch = (ScrollView) view.findViewById(R.id.scrollViewSearch);
        _scrollViewContent = (ScrollView)view.findViewById(R.id.scrollViewContent);

        String txt = "";
        // An orientation preference of 0 picks the welcome text with an extra line break. Any
        // other value puts the second sentence on one line.
        int oriell = KMPreferences.getIntPreference(getActivity(), "com.dratalor.bexdi.screen.orientation", 0);
        if(oriell == 0){
            txt += "Hoy sobran los archivos de calidad.<br>";
            txt += "Pero escasean los caminos<br>";
            txt += "para llegar a ellos.<br><br>";
            txt += "¡<b><font size=\"40px\" color=\"#1fa9d7\" style=\"font-size:20px\">Bienvenido</font></b>";
            txt += " a Cdgital Core!";
        }
        else{
            txt += "Hoy sobran los archivos de calidad.<br>";
            txt += "Pero escasean los caminos para llegar a ellos.<br><br>";
            txt += "¡<b><font size=\"40px\" color=\"#1fa9d7\" style=\"font-size:20px\">Bienvenido</font></b>";
            txt += " a Cdgital Core!";
        }

        TextView phraseSearch = (TextView)view.findViewById(R.id.phraseSearch);
        // The welcome text is HTML, so Html.fromHtml renders the line breaks, the bold text and
        // the color.
        phraseSearch.setText(Html.fromHtml(txt));

        _btnSearchFrm = (RelativeLayout)view.findViewById(R.id.btnSearchFrm);
        // The search button shows a short snackbar for an empty phrase. Otherwise it runs the same
        // onSearch path as the ISearchData callback.
        _btnSearchFrm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = ((EditText)getView().findViewById(R.id.editSearch)).getText().toString();
                if(text.isEmpty()){
                    Snackbar.make(getView(), "Escribe alguna frase...", Snackbar.LENGTH_SHORT).show();
                }
                else{
                    onSearch(text);
                }
            }
        });

        imageEmpty = view.findViewById(R.id.imageEmpty);
        ((TextView)view.findViewById(R.id.txtSearchEmpty)).setText("No se encontró ninguna coencidencia.");
        // The empty-result image starts hidden. Only an empty action 1 reply shows it.
        imageEmpty.setVisibility(View.GONE);

        _lytPaginator = (RelativeLayout)view.findViewById(R.id.lytPaginator);
        _actionPaginatorPrevious = (RelativeLayout)view.findViewById(R.id.actionPaginatorPrevious);
        ((ImageView)view.findViewById(R.id.imgPaginatorPrevious)).setImageDrawable(KMDrawable.getColorChange(getActivity(), R.drawable.ic_previous, Color.WHITE));
        _actionPaginatorPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreasePaginated();
            }
        });

        _actionPaginatorNext = (RelativeLayout)view.findViewById(R.id.actionPaginatorNext);
        ((ImageView)view.findViewById(R.id.imgPaginatorNext)).setImageDrawable(KMDrawable.getColorChange(getActivity(), R.drawable.ic_next, Color.WHITE));
        _actionPaginatorNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increasePaginated();
            }
        });

        _paginatorText = (TextView)view.findViewById(R.id.paginatorText);

        _maincontent = (LinearLayout)view.findViewById(R.id.maincontent);

        // Sends the request for the action code set before the view was built. With the default
        // -1, nothing is sent and the screen shows only the search form.
        onRunService();

        return view;
    }
    /**
     * Decrease index page
     */
    private void decreasePaginated(){
        // Pages are 1-based, and moving is bounded to 1..pagesTotal. Paging sends the search again
        // (action 1, or 10 for the discoverer), using page as the page parameter.
        if(pagesReal > 1){
            pagesReal = pagesReal - 1;
            page = String.valueOf(pagesReal);
            _paginatorText.setText(pagesReal + " de " + pagesTotal);
            _actionType = typeTab == 1000 ? 10 : 1;
            onRunService();
        }
    }
    /**
     * Increase index page
     */
    private void increasePaginated(){
        // Mirrors decreasePaginated: the step is bounded by pagesTotal, and the current search is
        // sent again for the new page.
        if(pagesReal < pagesTotal){
            pagesReal = pagesReal + 1;
            page = String.valueOf(pagesReal);
            _paginatorText.setText(pagesReal + " de " + pagesTotal);
            _actionType = typeTab == 1000 ? 10 : 1;
            onRunService();
        }
    }
    /**
     * Consume webservice
     */
    private void onRunService(){
        // Every request hides the empty image first, so a previous empty result does not stay on
        // screen.
        imageEmpty.setVisibility(View.GONE);

        // Actions 1 and 2 send the same search request. Only the reply parsing differs between
        // them.
        if(_actionType == 1 || _actionType == 2) {
            loading.show();
            // The stored token defaults to "" when none is saved. Phrase, page, tab, photographer,
            // catalog, dates and the date label all come from the fields set by setParameters and
            // onSearch.
            new JsonRPCSearch(this,
                    KMPreferences.getStringPreference(getActivity().getBaseContext(), "com.dratalor.bexdi.token.key", ""),
                    phrase,
                    "1",
                    new String(),
                    page,
                    String.valueOf(typeTab),
                    seletedPhotographer,
                    seletedCatalog,
                    dateFrom,
                    dateTo,
                    dateOptionLabel,
                    DratalorKeys.getUrl(getActivity())).execute();
        }

        else if(_actionType == 10){

            loading.show();
            Log.e("_actionType", "paso por aqui "+_actionType);

            // params must have been set to a non-null map. An empty map, or a missing or empty
            // "filters" entry, sends the simple phrase-and-page request.
            if(params.isEmpty() || !params.containsKey("filters") || params.get("filters").isEmpty()) {
                Log.e("discoverer", "Simple");
                new JsonRPCDiscoverer(this,
                        KMPreferences.getStringPreference(getActivity(), "com.dratalor.bexdi.token.key", ""),
                        DratalorKeys.getUrl(getActivity()),
                        phrase,
                        page).execute();
            }
            else{
                String searchField = "";
                String searchValues = "";
                String searchBoolean = "";

                // filters: "field,value,boolean;field,value,boolean;..."
                String[] parameters = params.get("filters").split(";");
                // Joins the parts of each filter entry into three comma lists. For
                // "title,alpha,and;author,beta,or" this gives fields "title,author", values
                // "alpha,beta" and booleans "and,or".
                for (int k = 0; k < parameters.length; k++) {
                    // Each entry must split into at least three parts, or the token lookups below
                    // throw ArrayIndexOutOfBoundsException.
                    String[] token = parameters[k].split(",");
                    if(searchField.isEmpty()) {
                        searchField = token[0].trim();
                    }
                    else{
                        searchField += ","+token[0].trim();
                    }

                    if(searchValues.isEmpty()) {
                        searchValues = token[1].trim();
                    }
                    else{
                        searchValues += ","+token[1].trim();
                    }

                    if(searchBoolean.isEmpty()){
                        searchBoolean= token[2].trim();
                    }
                    else{
                        searchBoolean += ","+token[2].trim();
                    }
                }

                Log.e("searchField", searchField);
                Log.e("searchValues", searchValues);
                Log.e("searchBoolean", searchBoolean);

                Log.e("fecha 3", dateFrom);
                Log.e("fecha 4", dateTo);
                Log.e("showOnly", ""+showOnly);
                Log.e("discoverer", "Compuesto");
                // The compound request adds the joined lists, the date range, showOnly as text and
                // a final true flag to the phrase and page.
                new JsonRPCDiscoverer(this,
                        KMPreferences.getStringPreference(getActivity(), "com.dratalor.bexdi.token.key", ""),
                        DratalorKeys.getUrl(getActivity()),
                        phrase,
                        page,
                        searchField,
                        searchBoolean,
                        searchValues,
                        dateFrom, dateTo,
                        String.valueOf(showOnly),
                        true).execute();

            }

        }
    }
}
