/*
 * Loads the user's shelves from a JSON-RPC service and shows them in one RecyclerView, either as a
 * list or as a 4-column grid. Opening a shelf requests its documents, which replace the shown
 * rows. Documents can be deleted or opened in a preview activity, and onSearch filters the loaded
 * documents by title. Each request sets mActionType first, and resultJsonRPC uses that value to
 * choose how to parse the reply. Every request reads its token from the preference
 * "com.dratalor.bexdi.token.key", with "" as the default.
 */
package com.dratalor.bexdi.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dratalor.bexdi.R;
import com.dratalor.bexdi.activity.DratalorPreview;
import com.dratalor.bexdi.adapter.DratalorAdapterEstanteria;
import com.dratalor.bexdi.adapter.DratalorAdapterGridEstanteria;
import com.dratalor.bexdi.theards.JsonRPCChildrenShelf;
import com.dratalor.bexdi.theards.JsonRPCDeleteFile;
import com.dratalor.bexdi.theards.JsonRPCShelving;
import com.dratalor.bexdi.theards.JsonRPCTrash;
import com.dratalor.bexdi.util.DratalorKeys;
import com.dratalor.bexdi.util.IBackToken;
import com.dratalor.bexdi.util.IEnableItemMenu;
import com.dratalor.bexdi.util.IJsonRPCResult;
import com.dratalor.bexdi.util.IKeyboard;
import com.dratalor.bexdi.util.ISearchData;
import com.dratalor.bexdi.widget.DlgLoading;
import com.lanvitro.core.util.KMPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentEstanteria extends Fragment implements IJsonRPCResult, ISearchData {

    private FloatingActionButton _actionOkPaperbin      = null;
    private RelativeLayout       _imageEmpty            = null;              // Imagen de pantalla vacia
    private RelativeLayout _actionPaginatorPrevious     = null;
    private RelativeLayout _actionPaginatorNext         = null;

    private View            view                        = null;
    /**
     * Document rows of the last opened shelf. Only a type 2 reply fills it. The grid or list
     * adapter, onSearch and onViewDetails all read this same list.
     */
    private List<HashMap<String, Object> > _data        = new ArrayList<>();

    private boolean         _rename                     = false;
    private int             aPositionRename             = -1;
    private IEnableItemMenu _callbackItemMenu           = null;

    /**
     * Pages count from 1. decreasePaginated and increasePaginated keep pagesReal between 1 and
     * pagesTotal.
     */
    private int             pagesReal                   = 1;
    private int             pagesTotal                  = 1;
    private TextView        _paginatorText              = null;

    private ArrayList<Integer>  seleteds                = new ArrayList<>();
    private Integer         _typeAction                 = -1;

    private int current                                 = 0;
    private int column                                  = 0;
    private int row                                     = 1;
    private int iterator                                = 0;

    private boolean orderLayout                         = false;

    /**
     * Folder and page sent by onRunService. Both are strings because the service constructor takes
     * them as text.
     */
    private String folder_id                            = "0";
    private String page_index                           = "1";

    private int permissions[]                           = {1,1};
    private int typeDebug                               = 0;
    private int total                                   = 0;
    private int thread                                  = -1;

    /**
     * Query sent with each shelf-contents request. It is empty by default, so the request is
     * unfiltered unless something sets it.
     */
    String mQuery                                       = "";


    private IBackToken      _callBackToken    = null;
    private IKeyboard _callbackKeyboard       = null;
    private DlgLoading loading = null;

    private boolean search = false;

    private ImageView imgSearchEmpty;


    public void setOnKeyboard(IKeyboard aCallback) {
        try {
            _callbackKeyboard = aCallback;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement IKeyboard...");
        }
    }
    public void setOnBackToken(IBackToken aBackToken){
        this._callBackToken = aBackToken;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setOnEnableItemMenuContextual(IEnableItemMenu aCallback) {
        try {
            _callbackItemMenu   = aCallback;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement IEnableItemMenu...");
        }
    }

    DratalorAdapterEstanteria adapterEstanteria         = null;
    DratalorAdapterGridEstanteria adapterGridEstanteria = null;

    @Bind(R.id.recycleViewEstanteria)
    RecyclerView                recycleViewEstanteria;

    protected GridLayout _glyCatalog = null;

    int mTypeLayout = 1; // 1 lista - 2 cuadricula

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.lyt_fragment_estanteria, container, false);

        ButterKnife.bind(this, view);

        // The dialog stays on screen until a result, an error or a JSON failure hides it.
        loading = new DlgLoading(getActivity(), R.layout.dlg_loading);
        loading.setTextMessage("Cargando mi estantería");
        loading.hide();
        loading.show();

        // The shelf request starts 200 ms after this method returns, on the main looper, and only
        // while the fragment is still attached, as onMyEstanteria calls getActivity().
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null)
                    onMyEstanteria();
            }
        }, 200);

        return view;
    }

    /**
     * Type 1 requests the list of shelves.
     */
    private void onMyEstanteria(){
        mActionType = 1;
        JsonRPCShelving serviceRPC = new JsonRPCShelving(
                this,
                KMPreferences.getStringPreference(getActivity().getBaseContext(), "com.dratalor.bexdi.token.key", ""),
                DratalorKeys.getUrl( getActivity() )
        );
        serviceRPC.execute();
    }

    /**
     * Builds a new adapter on every call, so each reload or search replaces the one before. Values
     * other than 1 or 2 leave the view unchanged, but the dialog still hides.
     */
    private void onAddEstanteria( List<HashMap<String, Object> > param, int aTypeLayout ){

        if( aTypeLayout == 1 ) {
            adapterEstanteria = new DratalorAdapterEstanteria(param, this);
            recycleViewEstanteria.setHasFixedSize(true);
            recycleViewEstanteria.setLayoutManager( new LinearLayoutManager(getContext()) );
            recycleViewEstanteria.setAdapter(adapterEstanteria);
        }else if( aTypeLayout == 2 ) {
            adapterGridEstanteria = new DratalorAdapterGridEstanteria(param, this);
            recycleViewEstanteria.setHasFixedSize(true);
            // Grid mode shows 4 columns.
            recycleViewEstanteria.setLayoutManager( new GridLayoutManager(getContext(), 4 ) );
            recycleViewEstanteria.setAdapter(adapterGridEstanteria);
        }

        loading.hide();
    }

    // ::: Mis Custumizables ----------------------------------------------------
    public void onDeleteElement( Integer aIdElement ){
        // Type 4 only shows a toast for the reply. The shown rows are not reloaded here.
        mActionType = 4;
        JsonRPCDeleteFile serviceRPC = new JsonRPCDeleteFile(
                this,
                KMPreferences.getStringPreference(getActivity().getBaseContext(), "com.dratalor.bexdi.token.key", ""),
                "" + aIdElement,
                DratalorKeys.getUrl( getActivity() )
        );
        serviceRPC.execute();
    }

    /**
     * Type 2 requests the contents of a shelf, for page pagesReal and query mQuery.
     */
    public void onOpenFolder( Integer aIdEstante ){
        mActionType = 2;
        loading.setTextMessage("Espere por favor. \nCargando los documentos del estante.");
        loading.show();

        JsonRPCChildrenShelf serviceRPC = new JsonRPCChildrenShelf(
                this,
                KMPreferences.getStringPreference(getActivity().getBaseContext(), "com.dratalor.bexdi.token.key", ""),
                ""+aIdEstante,
                ""+pagesReal, // String aPageIndex,
                mQuery, // String aQuery,
                DratalorKeys.getUrl( getActivity() )
        );
        serviceRPC.execute();

    }

    /**
     * The document id travels as a string extra. The custom animation is applied right after the
     * activity starts.
     */
    public void onOpenPreview( Integer aIdDocument ){
        Intent intent = new Intent(getActivity(), DratalorPreview.class );
        intent.putExtra("com.dratalor.bexdi.id.object.priview", ""+aIdDocument);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.left_in, R.anim.left_out);
    }

    /**
     * Request type the next reply belongs to: 1 is the shelf list, 2 is shelf contents, 4 is
     * delete. Only the most recent value is kept, so a reply is parsed according to the last
     * request made.
     */
    int mActionType = -1;

    @SuppressLint("LongLogTag")
    @Override
    public void resultJsonRPC(String aResult, Integer aId) {
        if(this.mActionType == 1) {
            try {

                List<HashMap<String,Object> > list = new ArrayList<>();
                JSONObject obj = new JSONObject(aResult);
                // The shelf list arrives as a JSON string in "result". Each entry maps folder_name
                // to "title" and folder_id to "id".
                JSONArray result = new JSONArray( obj.getString("result") );
                for (int i = 0; i < result.length(); i++) {

                    HashMap<String, Object> mItem = new HashMap<>();
                    mItem.put("title"       , new JSONObject(result.getString(i)).getString("folder_name"));
                    mItem.put("id"          , new JSONObject(result.getString(i)).getString("folder_id"));

                    list.add( mItem );
                }

                // A fresh list is passed here, so _data does not hold the shelves.
                onAddEstanteria( list, mTypeLayout );
            } catch (JSONException e) {
                Log.e("Error catch json - Mi lista Estanteria", e.toString());
                loading.hide();
            }
        }else if(this.mActionType == 2) {
            Log.e("Lista de documento Estanteria", aResult);
            try {
                // _data is cleared first. If a JSONException occurs partway, it keeps the rows
                // parsed so far, onAddEstanteria is skipped, and the loading dialog hides.
                _data.clear();

                // Shelf contents are nested: "result" holds an object whose own "result" is the
                // document array. Every listed field must be present, or getString throws and the
                // catch below runs.
                JSONObject obj      = new JSONObject(aResult);
                JSONObject obj2Level = new JSONObject(obj.getString("result"));
                JSONArray result    = new JSONArray( obj2Level.getString("result") );

                for (int i = 0; i < result.length(); i++) {
                    JSONObject document = new JSONObject(result.getString(i));

                    HashMap<String, Object> mItem = new HashMap<>();
                    mItem.put("title"        , document.getString("name"));
                    mItem.put("id"           , document.getString("id") );
                    mItem.put("created_at"   , document.getString("created_at") );
                    mItem.put("extension"    , document.getString("extension") );
                    mItem.put("file_size"    , document.getString("file_size") );
                    mItem.put("rights"       , document.getString("rights") );
                    mItem.put("orden"        , document.getString("orden") );
                    mItem.put("icon"         , document.getString("icon") );
                    mItem.put("deleted"      , document.getString("deleted") );

                    mItem.put("path"         , document.getString("path") );
                    mItem.put("parent_folder_id" , document.getString("parent_folder_id") );
                    mItem.put("p"     , document.getString("p") );

                    _data.add( mItem );
                }

                // The adapter receives _data itself rather than a copy.
                onAddEstanteria( _data, mTypeLayout );
            }catch (JSONException e) {
                Log.e("Error catch json - Mi lista de documento Estanteria", e.toString());
                loading.hide();
            }
        }else if(this.mActionType == 4) {
            Log.e("Eliminar item Estanteria", aResult);
            try {
                JSONObject obj      = new JSONObject(aResult);
                // A boolean "result" selects the success or the failure toast. A missing or
                // non-boolean value is only logged.
                Boolean result    = obj.getBoolean("result");

                if(result){
                    Toast.makeText(getContext(), "El documento a sido eliminado.", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(getContext(), "Error. Vuelva a interntarlo.", Toast.LENGTH_LONG).show();
                }

            }catch (JSONException e) {
                Log.e("Eliminar item Estanteria", e.toString());
            }

        }
    }

    /**
     * Hides the empty image and the dialog first, so they are hidden even when the error body
     * cannot be parsed.
     */
    @Override
    public void resultJsonRPCError(String aResult, Integer aId) {

        if (_imageEmpty != null)
            _imageEmpty.setVisibility( View.GONE );

        Log.e("Home resultJsonRPCError", aResult);
        loading.hide();

        try {
            JSONObject obj          = new JSONObject(aResult);
            JSONObject mResult      = obj.getJSONObject("result");
            // Only an error shaped like {"result":{"code":403}} calls the token callback, and only
            // if one was set. Any other code is ignored.
            if (mResult.getInt("code") == 403) {
                if(_callBackToken != null)
                    _callBackToken.onShowBackToken();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the trash listing for folder_id and page_index. mActionType is not changed, so the
     * reply goes to the branch chosen by the previous request.
     */
    private void onRunService(){
        Log.e("onRunService", "Despliegue" );

        _glyCatalog.removeAllViews();

        loading.show();
        JsonRPCTrash serviceRPC = new JsonRPCTrash(
                this,
                KMPreferences.getStringPreference(getActivity().getBaseContext(), "com.dratalor.bexdi.token.key", ""),
                folder_id,
                page_index,
                DratalorKeys.getUrl( getActivity() )
        );
        serviceRPC.execute();
    }


    /**
     * The page moves down only from page 2 or higher. For example, page 3 of 5 becomes "2 de 5"
     * before the request runs.
     */
    private void decreasePaginated() {
        if (pagesReal > 1) {
            pagesReal--;
            page_index = String.valueOf(pagesReal);
            _paginatorText.setText(pagesReal + " de " + pagesTotal);
            thread = 5;
            onRunService();
        }
    }

    /**
     * The page moves up only below pagesTotal, so the last page never requests a page past the
     * end.
     */
    private void increasePaginated() {
        if (pagesReal < pagesTotal) {
            pagesReal++;
            page_index = String.valueOf(pagesReal);
            _paginatorText.setText(pagesReal + " de " + pagesTotal);
            thread = 5;
            onRunService();
        }
    }

    private void createPaginator() {
        // Pages hold 40 items. With total 85 the remainder is 5, so pagesTotal becomes 85/40 + 1 =
        // 3. With total 80 the remainder is 0, so pagesTotal keeps its earlier value, which starts
        // at 1.
        int resto   = total % 40;

        if( resto != 0 )
            pagesTotal = (total / 40) + 1;

        // The paginator bar shows only when there is more than one page.
        if (pagesTotal > 1) {
            getView().findViewById(R.id.lytPaginator).setVisibility( View.VISIBLE );
        } else {
            getView().findViewById(R.id.lytPaginator).setVisibility( View.GONE );
        }

        _paginatorText.setText(pagesReal + " de " + pagesTotal);

        iterator    = _data.size();
        row         = iterator / column;
    }

    /**
     * aId is an index into _data, not a document id, so it must be a valid position in the current
     * rows.
     */
    private void onViewDetails( int aId ){
        Log.e("onClick", String.valueOf(aId));
        final AlertDialog.Builder builder   = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setTitle( "Detalles" );
        builder.setMessage("Nombre: " + _data.get(aId).get("name") +
                "\n\n" +
                "Fecha creación: " + _data.get(aId).get("created_at")  + "\n"
        );

        String positiveText = "Aceptar";
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog  dialog  = builder.create();
        // The window size is set in pixels before show. The positive button has no action of its
        // own beyond closing the dialog.
        dialog.getWindow().setLayout(380, 340);
        dialog.show();

    }

    @SuppressLint("LongLogTag")
    public void onAction( int aAction ){
        Log.e("FragmentEstanteria - onAction", "" + aAction);
    }


    /**
     * Matches titles case-insensitively by substring. For example, "ACT" matches the title "Acta
     * 2", and an empty phrase matches every row.
     */
    @Override
    public void onSearch(String aPhrase) {

        search = true;

        List<HashMap<String,Object> > _dataTemp = new ArrayList<>();

        // Only _data is searched. Shelves loaded by type 1 are never placed in it.
        for (int i = 0; i<_data.size(); i++){
            String  cad = _data.get(i).get("title").toString().toLowerCase();
            boolean result = cad.contains( aPhrase.toLowerCase() );

            if( result ){
                _dataTemp.add( _data.get(i) );
            }
        }

        // Shows the filtered copy and leaves _data unchanged, so each new search starts again from
        // the full document list.
        onAddEstanteria(_dataTemp, this.mTypeLayout );

    }

}
