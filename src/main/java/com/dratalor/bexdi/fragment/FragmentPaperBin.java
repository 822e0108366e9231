/*
 * Shows the paper-bin (trash) listing of a remote file service and lets the user view details of,
 * restore or permanently delete each entry. onCreateView wires the pager buttons and calls
 * onActionPaperbin(6), which sends a JsonRPCTrash request; responses come back through
 * resultJsonRPC, which fills _data with one string map per entry and rebuilds _glyCatalog as a
 * grid of tiles or as a one-column list. The int field thread records which request is pending, so
 * each response is routed by that field, and a delete or restore success chains a reload of the
 * current page. Search only marks rows in _data and redraws, with no new request.
 */
package com.dratalor.bexdi.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratalor.bexdi.R;
import com.dratalor.bexdi.theards.JsonRPCDeleteFile;
import com.dratalor.bexdi.theards.JsonRPCDeleteFolder;
import com.dratalor.bexdi.theards.JsonRPCRestoreDeleteFile;
import com.dratalor.bexdi.theards.JsonRPCRestoreDeleteFolder;
import com.dratalor.bexdi.theards.JsonRPCTrash;
import com.dratalor.bexdi.util.DratalorKeys;
import com.dratalor.bexdi.util.IBackToken;
import com.dratalor.bexdi.util.IEnableItemMenu;
import com.dratalor.bexdi.util.IJsonRPCResult;
import com.dratalor.bexdi.util.IKeyboard;
import com.dratalor.bexdi.util.ISearchData;
import com.dratalor.bexdi.widget.DlgLoading;
import com.lanvitro.core.util.KMDrawable;
import com.lanvitro.core.util.KMPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives server replies through the IJsonRPCResult methods and search phrases through onSearch
 * from ISearchData; each is handled on the fragment's own state.
 */
public class FragmentPaperBin extends Fragment implements IJsonRPCResult, ISearchData{

    private View view;
    private boolean _rename = false;
    private int aPositionRename = -1;
    /**
     * Holds the item views; each render adds views on top of what is there, so every path that
     * renders first calls removeAllViews, directly or through onRunService.
     */
    protected GridLayout _glyCatalog;

    /**
     * May stay null; every use below is guarded, so without it menu items are simply not toggled.
     */
    private IEnableItemMenu _callbackItemMenu= null;

    private RelativeLayout _imageEmpty;
    private RelativeLayout _actionPaginatorNext;
    private RelativeLayout _actionPaginatorPrevious;
    private TextView _paginatorText;

    /**
     * One-based number of the page on screen, kept equal to page_index by the pager methods; it is
     * not reset when a new total arrives.
     */
    private int pagesReal = 1;
    /**
     * Recomputed only by createPaginator from the total of the first response; later page reloads
     * keep the value.
     */
    private int pagesTotal = 1;

    private ArrayList<Integer> seleteds = new ArrayList<>();
    private FloatingActionButton _actionOkPaperbin;

    /**
     * Written by onActionPaperbin for codes 0, 1, 2, 4 and 6; nothing in this class reads it.
     */
    private Integer _typeAction=-1;
    /**
     * Rows of the current page only; the id given to each rendered view is the row's index here,
     * which is how click handlers find their entry.
     */
    private List<HashMap<String, String>> _data;

    //Variables Grid layout
    private int current= 0;
    /**
     * Cell count read from the preference in onCreateView (default 3); onCreateGridLayout derives
     * the real column count from it.
     */
    private int column=0;
    /**
     * row and iterator are set in createPaginator from the row count and column; the rendering
     * code does not read them.
     */
    private int row=1;
    private int iterator=0;

    private boolean orderLayout = false;//1 List 0 Grid

    /**
     * Sent as the folder argument of every trash request; nothing here changes it.
     */
    private String folder_id = "0";


    /**
     * Page number in text form as sent to the server; the pager methods keep it in step with
     * pagesReal.
     */
    private String page_index="1";
    private ImageView imgSearchEmpty;

    private int permissions[] = {1,1};

    private int typeDebug=0;
    private int total=0;
    /**
     * Pending-request state: -1 first listing, 1 delete folder, 2 delete file, 3 restore folder, 4
     * restore file, 5 page reload; it must be set before the request starts because resultJsonRPC
     * branches on it and ignores aId.
     */
    private int thread=-1;

    /**
     * Called from resultJsonRPCError when the server reports code 403.
     */
    private IBackToken _callBackToken=null;

    //Manejo de teclado personalizado
    private IKeyboard _callbackKeyboard=null;

    //Dialog Load
    private DlgLoading loading = null;

    /**
     * When true, renderers add only rows whose "search" value is "1"; onSearch sets it and a new
     * listing or cancel clears it.
     */
    private boolean search = false;


    //Manejo de teclado personalizado
    public void setOnKeyboard(IKeyboard aCallback)
    {
        try
        {
            _callbackKeyboard=aCallback;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException("Activity must implement IKeyboard...");
        }
    }
    //Manejo de TOKEN caducado
    public void setOnBackToken(IBackToken aBackToken)
    {
        _callBackToken=aBackToken;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Must be set before onCreateView runs, since the first load in onActionPaperbin(6) sets the
     * grid and list menu items through it and skips that when it is null.
     */
    public void setOnEnableItemMenuContextual(IEnableItemMenu aCallback)
    {
        try
        {
            _callbackItemMenu=aCallback;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException("Activity must implement IEnableItemMenu...");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept so later lookups can use it; attach is false because the
        // fragment manager adds it to container.
        view = inflater.inflate(R.layout.lyt_fragment_paperbin, container, false);

        // Read on every view creation, so a changed preference takes effect the next time the view
        // is built.
        column = KMPreferences.getIntPreference(getActivity(), "com.dratalor.bexdi.cell.count.gridlayout", 3);

        // Stored true for the grid, as DratalorHome and FragmentCatalogPhone read it; orderLayout true is the list.
        orderLayout= !KMPreferences.getBooleanPreference(getActivity(),"com.dratalor.bexdi.order.layout",true);

        // Built once per view and hidden at once; onRunService shows it and each successful
        // listing hides it.
        loading = new DlgLoading(getActivity(),R.layout.dlg_loading);
        loading.setTextMessage("Cargando los archivos eliminados");
        loading.hide();

        _glyCatalog = (GridLayout) view.findViewById(R.id.glyCatalog);

        _imageEmpty = (RelativeLayout) view.findViewById(R.id.imageEmpty);
        _imageEmpty.setVisibility(View.GONE);

        imgSearchEmpty = (ImageView) view.findViewById(R.id.imgSearchEmpty);


        _actionPaginatorPrevious = (RelativeLayout) view.findViewById(R.id.actionPaginatorPrevious);
        ImageView _imgPreview = (ImageView) view.findViewById(R.id.imgPaginatorPrevious);
        _imgPreview.setImageDrawable(KMDrawable.getColorChange(getActivity(), R.drawable.ic_previous, Color.WHITE));
        // Pager buttons only move within 1..pagesTotal; the bounds checks are inside the called
        // methods.
        _actionPaginatorPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreasePaginated();
            }
        });

        _actionPaginatorNext = (RelativeLayout) view.findViewById(R.id.actionPaginatorNext);
        ImageView _imgNext = (ImageView) view.findViewById(R.id.imgPaginatorNext);
        _imgNext.setImageDrawable(KMDrawable.getColorChange(getActivity(), R.drawable.ic_next, Color.WHITE));
        _actionPaginatorNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increasePaginated();
            }
        });

        _paginatorText = (TextView) view.findViewById(R.id.paginatorText);

        // Starts the first load while thread is still -1, so the reply goes through the branch
        // that reads the total and builds the pager.
        onActionPaperbin(6);


        return view;
    }

    @Override
    public void resultJsonRPC(String aResult, Integer aId) {
        try
        {
            _imageEmpty.setVisibility(View.GONE);
            // First listing: the reply is expected as {"result": {"total": n, "result": [items]}}.
            if(thread==-1)
            {
                JSONObject jresult = new JSONObject(aResult);
                // The inner "result" is read as text and parsed again, so it parses whether the
                // server nests it as an object or as an encoded string.
                JSONObject jitemresult = new JSONObject(jresult.getString("result").toString());
                // Number of entries over all pages, used by createPaginator to size the pager.
                total= jitemresult.getInt("total");
                Log.e("total",""+ total);
                JSONArray jsonArray = new JSONArray(jitemresult.getString("result").toString());
                if (_data == null)
                    _data = new ArrayList<>();
                _data.clear();
                // A new page carries no search marks, so it is shown whole.
                search = false;

                // Each item needs all nine keys; a missing one makes getString throw
                // JSONException, which aborts the loop and goes to the catch at the end.
                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> file = new HashMap<>();
                    JSONObject item = jsonArray.getJSONObject(i);
                    file.put("id", item.getString("id"));
                    file.put("extension", item.getString("extension"));
                    file.put("name", item.getString("name"));
                    file.put("created_at", item.getString("created_at"));
                    file.put("file_size", item.getString("file_size"));
                    file.put("rights", item.getString("rights"));
                    file.put("recursive", item.getString("recursive"));
                    file.put("orden",item.getString("orden"));
                    file.put("icon", item.getString("icon"));
                    _data.add(file);
                }

                loading.hide();
                // Needs total and the refilled _data, so it has to run after the parsing above and
                // before rendering.
                createPaginator();
                if(!orderLayout)
                    onCreateGridLayout();
                else
                    onCreateListLayout();
                thread=-1;
            }
            else if(thread==1 || thread==2)
            {
                // Switched to 5 before the request so the reply re-lists the current page and
                // keeps pagesTotal.
                thread=5;
                Snackbar.make(getView(), "El archivo ha sido elliminado satisfactoriamente", Snackbar.LENGTH_SHORT).show();
                onRunService();
            }
            else if(thread==3 || thread==4)
            {
                // Same chaining as for a delete: state 5, then a reload of page_index.
                thread=5;
                Snackbar.make(getView(), "El archivo ha sido restablecido", Snackbar.LENGTH_SHORT).show();
                onRunService();
            }
            else if(thread==5)
            {
                // Reset first so any later reply that arrives without a new state set counts as a
                // first listing; "total" is not read here.
                thread=-1;
                JSONObject jresult = new JSONObject(aResult);
                JSONObject jitemresult = new JSONObject(jresult.getString("result").toString());
                JSONArray jsonArray = new JSONArray(jitemresult.getString("result").toString());
                if (_data == null)
                    _data = new ArrayList<>();
                _data.clear();
                // A new page carries no search marks, so it is shown whole.
                search = false;

                for (int i = 0; i < jsonArray.length(); i++) {
                    HashMap<String, String> file = new HashMap<>();
                    JSONObject item = jsonArray.getJSONObject(i);
                    file.put("id", item.getString("id"));
                    file.put("extension", item.getString("extension"));
                    file.put("name", item.getString("name"));
                    file.put("created_at", item.getString("created_at"));
                    file.put("file_size", item.getString("file_size"));
                    file.put("rights", item.getString("rights"));
                    file.put("recursive", item.getString("recursive"));
                    file.put("orden",item.getString("orden"));
                    file.put("icon", item.getString("icon"));
                    _data.add(file);
                }

                loading.hide();
                if(!orderLayout)
                    onCreateGridLayout();
                else
                    onCreateListLayout();
            }



            // Runs after every successful branch; after a delete or restore confirmation it tests
            // the old _data, before the reload arrives.
            if(_data.isEmpty())
            {
                _imageEmpty.setVisibility(View.VISIBLE);

                // With nothing to show, back, search, cancel search, filter, grid and list are all
                // switched off.
                if(_callbackItemMenu!=null)
                {

                    _callbackItemMenu.onEnableItemMenu(false, R.id.action_back_folder,0);
                    _callbackItemMenu.onEnableItemMenu(false, R.id.action_search,0);
                    _callbackItemMenu.onEnableItemMenu(false, R.id.action_search_cancel,0);
                    _callbackItemMenu.onEnableItemMenu(false, R.id.action_filter,0);

                    _callbackItemMenu.onEnableItemMenu(false, R.id.action_grid,0);
                    _callbackItemMenu.onEnableItemMenu(false, R.id.action_list,0);
                }

            }

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void resultJsonRPCError(String aResult, Integer aId) {

        _imageEmpty.setVisibility(View.GONE);
        Log.e("Home resultJsonRPCError",aResult);
        loading.hide();
        loading.hide();
        try
        {
            JSONObject jresult = new JSONObject(aResult);
            JSONObject jitemresult = jresult.getJSONObject("result");
            // A 403 code is handed to the host through _callBackToken; other codes only hide the
            // loading dialog.
            if(jitemresult.getInt("code")==403)
            {
                if (_callBackToken != null)
                    _callBackToken.onShowBackToken();
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Clears the grid, shows the loading dialog and asks the server for page page_index of
     * folder_id, using the stored token (empty string if none) and the URL from DratalorKeys;
     * callers set thread first, since the reply is routed by it.
     */
    private void onRunService()
    {
        Log.e("onRunService","Despliegue");
        _glyCatalog.removeAllViews();
        loading.show();
        new JsonRPCTrash(FragmentPaperBin.this,
                KMPreferences.getStringPreference(getActivity().getBaseContext(), "com.dratalor.bexdi.token.key", ""), folder_id,page_index,
                DratalorKeys.getUrl(getActivity())).execute();
    }

    private void decreasePaginated()
    {
        // At page 1 nothing happens, so no request is sent below the first page.
        if(pagesReal>1) {
            pagesReal = pagesReal - 1;
            page_index = String.valueOf(pagesReal);
            _paginatorText.setText(pagesReal + " de " + pagesTotal);
            // State 5 makes the reply replace _data without recounting pages.
            thread = 5;
            onRunService();
        }
    }

    private void increasePaginated()
    {
        // Stops at pagesTotal; the guard depends on createPaginator having run for the first
        // listing.
        if(pagesReal<pagesTotal)  {
            pagesReal = pagesReal + 1;
            page_index = String.valueOf(pagesReal);
            _paginatorText.setText(pagesReal + " de " + pagesTotal);
            thread = 5;
            onRunService();

        }
    }

    private void createPaginator()
    {
        // Forty entries per page with a partial last page: total 85 gives 85 % 40 = 5, so 85 / 40
        // + 1 = 3 pages; total 80 gives 2 pages; total 0 leaves pagesTotal at its last value (1 at
        // start).
        int resto = total % 40;
        if(resto!=0)
            pagesTotal = (total/40)+1;
        else if(total>0)
            pagesTotal = total/40;

        // Looked up through getView(), so this must run while the view exists; the bar is hidden
        // for a single page.
        if(pagesTotal>1)
            getView().findViewById(R.id.lytPaginator).setVisibility(View.VISIBLE);
        else
            getView().findViewById(R.id.lytPaginator).setVisibility(View.GONE);

        _paginatorText.setText(pagesReal+" de "+ pagesTotal);
        // For 10 rows and column 3, iterator is 10 and row is 10 / 3 = 3 (integer division).
        iterator= _data.size();
        row= iterator/column;
    }

    private void onCreateListLayout()
    {
        // One column and one row per entry; rows skipped by a search leave their grid rows empty.
        _glyCatalog.setColumnCount(1);
        _glyCatalog.setRowCount(_data.size());

        for (int i = 0; i < _data.size(); i++) {



            RelativeLayout v = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.lyt_item_paperbin_list, null, false);
            // Each row is full width and a fixed 200 px tall.
            RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 200);


            // The data index becomes the view id, which the click listener below passes to
            // onViewDetails.
            v.setId(i);

            ImageView img = (ImageView) v.findViewById(R.id.imgCatalog);
            String aName = _data.get(i).get("extension");
            aName=aName.toLowerCase();
            // The extension is lower-cased first, so "JPG" and "jpg" match alike; "dir" means a
            // folder and anything unlisted gets the document icon, all tinted the same color.
            if(aName.equals("dir"))
                img.setImageDrawable(KMDrawable.getColorChange(getView().getContext(), R.drawable.ic_folder_item_catalog, Color.parseColor("#00a5d3")));
            else if(aName.equals("jpg") || aName.equals("gif") || aName.equals("jpeg") || aName.equals("svg"))
                img.setImageDrawable(KMDrawable.getColorChange(getView().getContext(), R.drawable.ic_image_file, Color.parseColor("#00a5d3")));
            else if(aName.equals("mp3") || aName.equals("wma"))
                img.setImageDrawable(KMDrawable.getColorChange(getView().getContext(), R.drawable.ic_audio_file, Color.parseColor("#00a5d3")));
            else if(aName.equals("avi") || aName.equals("mpg") || aName.equals("mpeg") || aName.equals("mp4"))
                img.setImageDrawable(KMDrawable.getColorChange(getView().getContext(), R.drawable.ic_video_file, Color.parseColor("#00a5d3")));
            else
                img.setImageDrawable(KMDrawable.getColorChange(getView().getContext(), R.drawable.ic_doc, Color.parseColor("#00a5d3")));


            TextView txtTitle = (TextView) v.findViewById(R.id.txtTitle);
            if(txtTitle!=null)
                txtTitle.setText(_data.get(i).get("name"));
            TextView txtKb = (TextView) v.findViewById(R.id.txtKb);
            if(txtKb!=null)
            {
                // An empty size string hides the size line; otherwise the text is parsed as an
                // integer and formatted by DratalorKeys.readableFileSize.
                if(_data.get(i).get("file_size")!=null && _data.get(i).get("file_size").isEmpty() )
                {
                    txtKb.setText("");
                    txtKb.setVisibility(View.GONE);
                }
                else
                {
                    // A non-numeric size text throws NumberFormatException, which the
                    // JSONException catch around rendering does not cover.
                    Integer filesize = Integer.valueOf(_data.get(i).get("file_size"));
                    txtKb.setText("Tamaño: " + DratalorKeys.readableFileSize(filesize));
                    txtKb.setVisibility(View.VISIBLE);
                }
                
            }
            TextView txtDate = (TextView) v.findViewById(R.id.txtDate);
            if(txtDate!=null)
                txtDate.setText("Fecha: "+_data.get(i).get("created_at"));


            RelativeLayout btnMenuContextual = (RelativeLayout) v.findViewById(R.id.btnMenuContextual);
            if(btnMenuContextual!=null)
            {
                // The button gets the same data index as its row, so the popup handler below can
                // pass v.getId() straight to onDeleteItem or onRestoreItem.
                btnMenuContextual.setId(i);
                btnMenuContextual.setTag(aName);
                btnMenuContextual.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        //creating a popup menu
                        //Creating the instance of PopupMenu
                        PopupMenu popup = new PopupMenu(getActivity(), v);
                        //Inflating the Popup using xml file
                        popup.getMenuInflater().inflate(R.menu.menu_paperbin, popup.getMenu());

                        // Each menu title is wrapped in a black color span so the text is black
                        // whatever the popup theme gives.
                        for (int i = 0; i < popup.getMenu().size(); i++) {
                            MenuItem item = popup.getMenu().getItem(i);
                            SpannableString s = new SpannableString(item.getTitle());
                            s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s.length(), 0);
                            item.setTitle(s);
                        }

                        //registering popup with OnMenuItemClickListener
                        popup.show();
                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            public boolean onMenuItemClick(MenuItem item) {
                                switch (item.getItemId()) {
                                    case R.id.action_delete:
                                        Log.e("Delete list ", "" + v.getId());
                                        onDeleteItem(v.getId());
                                        break;
                                    case R.id.action_restore:
                                        Log.e("Restore list ", "" + v.getId());
                                        onRestoreItem(v.getId());
                                        break;
                                }
                                // Returning true marks every click as handled, including items
                                // without a case.
                                return true;
                            }
                        });

                    }
                });

            }

            // Tapping the row itself (not its menu button) opens the details dialog for the same
            // index.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewDetails(v.getId());
                }
            });
            v.setLayoutParams(vp);

            // During a search only rows marked "1" are added; outside a search every row is added.
            if(search && "1".equals(_data.get(i).get("search")))
                _glyCatalog.addView(v);
            else if(!search)
                _glyCatalog.addView(v);
        }

    }

    //Acción para restaurar el archivo
    private void onRestoreItem(int aPositionId)
    {
        // Folder or file is decided only by the extension "dir", which picks the restore request
        // type below.
        String extension=_data.get(aPositionId).get("extension");
        // The row id must be numeric; it is parsed here, before the dialog opens.
        final int id = Integer.valueOf(_data.get(aPositionId).get("id"));
        boolean folder=true;
        if(extension.toLowerCase().equals("dir"))
            folder=true;
        else
            folder=false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setTitle("Restablecer");
        builder.setMessage("¿Deseas restablecer el archivo seleccionado?");
        String positiveText = "Aceptar";
        final boolean finalFolder = folder;
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // thread is set to 3 or 4 before the request so resultJsonRPC shows the
                        // restored message and reloads the page.
                        if(finalFolder)
                        {
                            thread=3;//Restore folder
                            new JsonRPCRestoreDeleteFolder(FragmentPaperBin.this,
                                    KMPreferences.getStringPreference(getActivity().getBaseContext(), "com.dratalor.bexdi.token.key", ""), String.valueOf(id),
                                    DratalorKeys.getUrl(getActivity())).execute();
                        }
                        else
                        {
                            thread=4;//Restore file
                            new JsonRPCRestoreDeleteFile(FragmentPaperBin.this,
                            KMPreferences.getStringPreference(getActivity().getBaseContext(), "com.dratalor.bexdi.token.key", ""), String.valueOf(id),
                            DratalorKeys.getUrl(getActivity())).execute();
                        }
                    }
                });
        String negativeText = "Cancelar";
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    //Acción para elminiar permanentemente un archivo
    private void onDeleteItem(int aPositionId)
    {
        // Same folder test as in onRestoreItem, here choosing between the folder and file delete
        // requests.
        String extension=_data.get(aPositionId).get("extension");
        final int id = Integer.valueOf(_data.get(aPositionId).get("id"));
        boolean folder=true;
        if(extension.toLowerCase().equals("dir"))
            folder=true;
        else
            folder=false;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setTitle("Eliminar");
        builder.setMessage("¿Deseas eliminar definitivamente el archivo seleccionado?");
        String positiveText = "Aceptar";
        final boolean finalFolder = folder;
        builder.setPositiveButton(positiveText,
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // thread is set to 1 or 2 before the request so a successful reply shows the
                    // deleted message and chains a reload.
                    if(finalFolder)
                    {
                        thread=1;//Delete folder
                        new JsonRPCDeleteFolder(FragmentPaperBin.this,
                                KMPreferences.getStringPreference(getActivity().getBaseContext(), "com.dratalor.bexdi.token.key", ""), String.valueOf(id),
                                DratalorKeys.getUrl(getActivity())).execute();
                    }
                    else
                    {
                        thread=2;//Delete file
                        new JsonRPCDeleteFile(FragmentPaperBin.this,
                            KMPreferences.getStringPreference(getActivity().getBaseContext(), "com.dratalor.bexdi.token.key", ""), String.valueOf(id),
                            DratalorKeys.getUrl(getActivity())).execute();
                    }
                }
            });
        String negativeText = "Cancelar";
        builder.setNegativeButton(negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Builds square tiles. The column count is column / (column / 4), so a stored column of 8
     * gives 8 / 2 = 4 columns and 8 / 4 + 2 = 4 rows; a count below 4 is divided by 1.
     */
    private void onCreateGridLayout()
    {
        _glyCatalog.setColumnCount(column / Math.max(1, column / 4));
        _glyCatalog.setRowCount((column / 4)+2);
        Log.e("onCreateGridLayout", KMPreferences.getIntPreference(getActivity(), "lanvitro.framework.dimensioner.width", 0) + " - " + KMPreferences.getIntPreference(getActivity(), "lanvitro.framework.dimensioner.height", 0));



        // Starts at current, which stays 0, so every row is considered; c wraps to 0 after column
        // items.
        for (int i = current,c=0; i < _data.size(); i++,c++) {

            if (c == column) {
                c = 0;
            }

            RelativeLayout v = (RelativeLayout) LayoutInflater.from(getView().getContext()).inflate(R.layout.lyt_item_paperbin, null, false);
            RelativeLayout.LayoutParams vp;
            // Tiles are a quarter of the stored screen width, at least 160 px: width 1080 gives
            // 270 px squares, while the 400 default gives 100, raised to 160.
            int width= KMPreferences.getIntPreference(getContext(),"lanvitro.framework.dimensioner.width",400);
            width=width/4;
            if(width<160)
                vp= new RelativeLayout.LayoutParams(160,160);
            else
                vp= new RelativeLayout.LayoutParams(width,width);

            // As in the list layout, the tile id is its data index, read back by the click
            // handlers.
            v.setId(i);


            ImageView icon = (ImageView) v.findViewById(R.id.imgCatalog);
            String aName = _data.get(i).get("extension");
            aName = aName.toLowerCase();
            if(aName.equals("dir"))
                icon.setImageDrawable(KMDrawable.getColorChange(getView().getContext(), R.drawable.ic_folder_item_catalog, Color.parseColor("#00a5d3")));
            else if(aName.equals("jpg") || aName.equals("gif") || aName.equals("jpeg") || aName.equals("svg"))
                icon.setImageDrawable(KMDrawable.getColorChange(getView().getContext(), R.drawable.ic_image_file, Color.parseColor("#00a5d3")));
            else if(aName.equals("mp3") || aName.equals("wma"))
                icon.setImageDrawable(KMDrawable.getColorChange(getView().getContext(), R.drawable.ic_audio_file, Color.parseColor("#00a5d3")));
            else if(aName.equals("avi") || aName.equals("mpg") || aName.equals("mpeg") || aName.equals("mp4"))
                icon.setImageDrawable(KMDrawable.getColorChange(getView().getContext(), R.drawable.ic_video_file, Color.parseColor("#00a5d3")));
            else
                icon.setImageDrawable(KMDrawable.getColorChange(getView().getContext(), R.drawable.ic_doc, Color.parseColor("#00a5d3")));

            TextView title = (TextView) v.findViewById(R.id.title);
            title.setText(_data.get(i).get("name"));

            RelativeLayout btnMenuContextual = (RelativeLayout) v.findViewById(R.id.btnMenuContextual);
            // The menu button shares the tile's index so the popup can act on the right row.
            btnMenuContextual.setId(i);
            btnMenuContextual.setTag(aName);
            btnMenuContextual.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    //creating a popup menu
                    //Creating the instance of PopupMenu
                    PopupMenu popup = new PopupMenu(getActivity(), v);
                    //Inflating the Popup using xml file
                    popup.getMenuInflater().inflate(R.menu.menu_paperbin, popup.getMenu());

                    for (int i = 0; i < popup.getMenu().size(); i++) {
                        MenuItem item = popup.getMenu().getItem(i);
                        SpannableString s = new SpannableString(item.getTitle());
                        s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s.length(), 0);
                        item.setTitle(s);
                    }

                    //registering popup with OnMenuItemClickListener
                    popup.show();
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.action_delete:
                                    Log.e("Delete grid ", "" + v.getId());
                                    onDeleteItem(v.getId());
                                    break;
                                case R.id.action_restore:
                                    Log.e("Restore grid ", "" + v.getId());
                                    onRestoreItem(v.getId());
                                    break;
                            }
                            return true;
                        }
                    });

                }
            });

            // A tap on the tile body shows details for the index stored as its id.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onViewDetails(v.getId());
                }
            });
            v.setLayoutParams(vp);
            // The same search filter as in the list layout applies to tiles.
            if(search && "1".equals(_data.get(i).get("search")))
                _glyCatalog.addView(v);
            else if(!search)
                _glyCatalog.addView(v);

        }
    }

    /**
     * aId is an index into _data, taken from a rendered view's id; it shows name and creation
     * date.
     */
    private void onViewDetails(int aId)
    {
        Log.e("onClick",String.valueOf(aId));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setTitle("Detalles");
        builder.setMessage("Nombre: "+_data.get(aId).get("name")+"\n\n"
                +"Fecha creación: "+_data.get(aId).get("created_at")+"\n");
        String positiveText = "Aceptar";
        builder.setPositiveButton(positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog dialog = builder.create();
        // The window size is set on the created dialog before show, at 380 by 340 px.
        dialog.getWindow().setLayout(380, 340);
        dialog.show();
    }


    /**
     * Dispatches host actions by code: 0, 1 and 4 store _typeAction, 2 resets it, 6 loads, 8 and 9
     * switch layout, 10 cancels a search; any other code does nothing.
     */
    public void onActionPaperbin(int aAction) {
        switch (aAction)
        {
            case 0:
                _typeAction=0;
                break;
            case 1:
                _typeAction=1;
                break;
            case 2:
                _typeAction=-1;
                break;
            case 4:
                _typeAction=4;
                break;
            case 6:
                // The active layout's menu item is enabled and the other disabled, so the user can
                // only switch to the layout not shown.
                if(_callbackItemMenu!=null)
                {
                    if(!orderLayout)
                    {
                        _callbackItemMenu.onEnableItemMenu(true, R.id.action_grid,2);
                        _callbackItemMenu.onEnableItemMenu(false, R.id.action_list,0);
                    }
                    else
                    {
                        _callbackItemMenu.onEnableItemMenu(true, R.id.action_list,2);
                        _callbackItemMenu.onEnableItemMenu(false, R.id.action_grid,0);
                    }
                }
                // Sends the listing request; thread is not set here, so the reply takes the
                // first-listing branch only while thread is still -1.
                onRunService();
                _typeAction=-1;
                break;
            case 8://List
                // Switches to the list with the current _data, no new request; orderLayout is
                // stored so later reloads keep the list.
                _glyCatalog.removeAllViews();
                onCreateListLayout();
                orderLayout=true;

                break;
            case 9://Grid
                // Switches to the grid with the current _data; setting orderLayout false makes
                // reloads and searches draw tiles.
                _glyCatalog.removeAllViews();
                onCreateGridLayout();
                orderLayout=false;
                break;
            case 10://Cancel search
                // Puts the search button back and hides the cancel button.
                if(_callbackItemMenu!=null)
                {
                    _callbackItemMenu.onEnableItemMenu(false, R.id.action_search_cancel,0);
                    _callbackItemMenu.onEnableItemMenu(true, R.id.action_search,2);
                }
                search = false;
                // Every row is marked "0" and search is cleared, so the redraw below adds all rows
                // again.
                for(int i=0;i<_data.size();i++)
                {
                    _data.get(i).put("search","0");
                }
                _glyCatalog.removeAllViews();
                if(!orderLayout)
                    onCreateGridLayout();
                else
                    onCreateListLayout();
                break;

        }

    }

    @Override
    public void onSearch(String aPhrase) {
        search = true;
        for(int i=0;i<_data.size();i++)
        {
            String cad = _data.get(i).get("name").toLowerCase();
            boolean result = cad.contains(aPhrase.toLowerCase());
            if(result)
                _data.get(i).put("search","1");
            else
                _data.get(i).put("search","0");
        }
        // Redraws in the current layout; with search now true only the marked rows are added.
        _glyCatalog.removeAllViews();
        if(!orderLayout)
            onCreateGridLayout();
        else
            onCreateListLayout();

        // Hides the search button and shows cancel, which leads back to case 10 of
        // onActionPaperbin.
        if(_callbackItemMenu!=null)
        {
            _callbackItemMenu.onEnableItemMenu(false, R.id.action_search,0);
            _callbackItemMenu.onEnableItemMenu(true, R.id.action_search_cancel,2);
        }
    }
}
