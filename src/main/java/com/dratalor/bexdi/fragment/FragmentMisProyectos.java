/*
 * Shows, in one RecyclerView, either the user's projects (mTypeLayout 1) or the citas of one
 * opened project (mTypeLayout 2), and sends each create, edit, delete, move, favorite, details or
 * batch-delete action as a JsonRPCCitas request carrying the stored session token and a numeric
 * id. The reply reaches resultJsonRPC, which branches on that id to rebuild an adapter or patch
 * the shown rows, then hides the shared loading dialog. _data keeps the whole last-loaded list for
 * onSearch, and onRemoved keeps it in step with removals. onCreateView must run first, and the
 * host must call onAddListener before a list loads.
 */
package com.dratalor.bexdi.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dratalor.bexdi.R;
import com.dratalor.bexdi.adapter.DratalorAdapterMisCitas;
import com.dratalor.bexdi.adapter.DratalorAdapterMisProyectos;
import com.dratalor.bexdi.theards.JsonRPCCitas;
import com.dratalor.bexdi.theards.JsonRPCTrash;
import com.dratalor.bexdi.util.DratalorKeys;
import com.dratalor.bexdi.util.IBackToken;
import com.dratalor.bexdi.util.IEnableItemMenu;
import com.dratalor.bexdi.util.IJsonRPCResult;
import com.dratalor.bexdi.util.IKeyboard;
import com.dratalor.bexdi.util.ISearchData;
import com.dratalor.bexdi.widget.DialogCitas;
import com.dratalor.bexdi.widget.DialogCitasDetails;
import com.dratalor.bexdi.widget.DialogProject;
import com.dratalor.bexdi.widget.DlgLoading;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.lanvitro.core.util.KMPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself, as IJsonRPCResult, to every JsonRPCCitas and JsonRPCTrash request it starts.
 */
public class FragmentMisProyectos extends Fragment implements IJsonRPCResult, ISearchData {
    private View view;
    /**
     * This and the five bound fields below are filled by the generated ViewBinder during
     * onCreateView and cleared by its unbind.
     */
    @Bind(R.id.lytAccionPorLotes)
    LinearLayout lytAccionPorLotes;
    @Bind(R.id.spinnerLotes)
    Spinner spinnerLotes;
    @Bind(R.id.btnAplicarAccionPorLote)
    Button btnAplicarAccionPorLote;
    @Bind(R.id.lytMessageNoEmpty)
    LinearLayout lytMessageNoEmpty;
    @Bind(R.id.txtTitleMessage)
    TextView txtTitleMessage;
    @Bind(R.id.btnRecargar)
    Button btnRecargar;
    /**
     * The whole project or cita list last loaded, which onSearch filters; the adapters' mData holds
     * the rows shown.
     */
    private List<HashMap<String, Object>> _data = new ArrayList<>();
    private boolean _rename = false;
    private int aPositionRename = -1;
    private IEnableItemMenu _callbackItemMenu = null;
    /**
     * pagesReal is the 1-based page shown and pagesTotal the page count; decreasePaginated and
     * increasePaginated keep pagesReal within 1 to pagesTotal.
     */
    private int pagesReal = 1;
    private int pagesTotal = 1;
    private ArrayList<Integer> seleteds = new ArrayList<>();
    private Integer _typeAction = -1;
    private int current = 0;
    private int column = 0;
    private int row = 1;
    private int iterator = 0;
    private boolean orderLayout = false;
    /**
     * Folder and page that onRunService sends to JsonRPCTrash; page_index holds pagesReal as text
     * and is updated at each page step.
     */
    private String folder_id = "0";
    private String page_index = "1";
    private int[] permissions = {1,1};
    private int typeDebug = 0;
    /**
     * Item count that createPaginator splits into pages of 40.
     */
    private int total = 0;
    private int thread = -1;
    String mQuery = "";
    private IBackToken _callBackToken = null;
    private IKeyboard _callbackKeyboard = null;
    //LoadData
    private DlgLoading loading = null;
    private boolean search = false;
    /**
     * Each adapter is replaced by a new one whenever onAddProjectAndCita runs for its type;
     * adapterMisProyectos keeps the projects list while citas are shown, and the move action reads
     * it then.
     */
    DratalorAdapterMisProyectos adapterMisProyectos=null;
    DratalorAdapterMisCitas adapterMisCitas=null;
    /**
     * 1 while projects are shown, 2 while a project's citas are; set before each request so the
     * reply builds the matching adapter, and read by btnRecargar to pick which list to reload.
     */
    int mTypeLayout = 1;
    /**
     * Host activity from onAddListener; only its setTitle is called, by onMyProject and
     * onOpenMisProyecto.
     */
    Activity mCallback = null;/*Callback Activity*/
    /**
     * Project last opened by onOpenMisProyecto; onRefreshListCita reopens it with these two
     * values.
     */
    int mIdProject = -1;
    String mTitleProject = "";
    int mActionType = -1;
    /**
     * Cita picked for a move; kept in a field because the dialog's Aceptar handler reads it later.
     */
    int IdCita = -1;
    private RelativeLayout _imageEmpty;
    RecyclerView recycleViewMisProyectos;
    FloatingActionMenu btnMenuFloating;
    FloatingActionButton btnNewProject;
    private ImageView imgSearchEmpty;
    protected GridLayout _glyCatalog;
    private RelativeLayout _actionPaginatorPrevious, _actionPaginatorNext;
    private TextView _paginatorText;

    /**
     * Stores the host activity whose title this fragment sets; it must be set before the first
     * list load, which onCreateView starts 200 ms after inflating the view.
     */
    public void onAddListener(Activity aCallback) {
        try {
            mCallback = aCallback;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement...");
        }
    }

    public void setOnKeyboard(IKeyboard aCallback) {
        try {
            _callbackKeyboard = aCallback;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement IKeyboard...");
        }
    }

    public void setOnBackToken(IBackToken aBackToken) {
        _callBackToken = aBackToken;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The stored callback toggles the back-folder menu item: onOpenMisProyecto enables it and
     * onMyProject disables it; while it is null both calls are skipped.
     */
    public void setOnEnableItemMenuContextual(IEnableItemMenu aCallback) {
        try {
            _callbackItemMenu = aCallback;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement IEnableItemMenu...");
        }
    }

    /**
     * Inflates and binds the layout, creates the loading dialog, schedules the first projects
     * load, and wires the floating button, the reload button and the batch-action controls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.lyt_fragment_mis_proyectos, container, false);
        // Must come before the listeners below, which use the bound fields btnRecargar,
        // spinnerLotes and btnAplicarAccionPorLote.
        ButterKnife.bind(this, view);
        recycleViewMisProyectos = (RecyclerView)view.findViewById(R.id.recycleViewMisProyectos);
        btnMenuFloating = (FloatingActionMenu)view.findViewById(R.id.btnMenuFloating);
        /*Show loading*/
        loading = new DlgLoading(getActivity(), R.layout.dlg_loading);
        loading.setTextMessage("Cargando mis proyectos");
        btnMenuFloating.close(false);
        loading.show();

        // The first load starts 200 ms later, after the view has been returned; if the fragment is
        // no longer attached by then, getActivity() is null and the load is skipped.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null)
                    onMyProject();
            }
        }, 200);

        btnNewProject = (FloatingActionButton)view.findViewById(R.id.btnNewProject);
        btnNewProject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNewProject();
                // Closes the floating menu with animation once the new-project dialog is shown.
                btnMenuFloating.close(true);//Animated
            }
        });

        // Reloads the list named by mTypeLayout: 1 refetches the projects, 2 refetches the citas
        // of the project last opened; the no-results message is hidden first.
        btnRecargar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loading.show();
                lytMessageNoEmpty.setVisibility(View.GONE);
                if (mTypeLayout == 1) {
                    onMyProject();
                } else if (mTypeLayout == 2) {
                    onRefreshListCita();
                }
            }
        });

        // onAccionPorLotes reads the spinner position only when the apply button is pressed, and
        // position 1 is the only one with an action.
        String[] lotes = getResources().getStringArray(R.array.array_accion_por_lotes);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.lyt_spinner_text_black, lotes);
        adapter.setDropDownViewResource(R.layout.lyt_spinner_dropdown_item);
        spinnerLotes.setAdapter(adapter);

        spinnerLotes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btnAplicarAccionPorLote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAccionPorLotes();
            }
        });
        return view;
    }

    /**
     * Position 1 asks for confirmation and then deletes all citas selected in adapterMisCitas with
     * one request of id 10; any other position, including 0 which onShowActionLote resets to,
     * shows a toast.
     */
    private void onAccionPorLotes() {
        switch (spinnerLotes.getSelectedItemPosition()) {
            case 1:
                Log.e("onAccionPorLotes", "2");
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
                builder.setTitle("Eliminar");
                builder.setMessage("¿Deseas eliminar los elementos seleccionados?");
                builder.setPositiveButton("Aceptar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                loading.show();
                                loading.setTextMessage("Espere por favor. Eliminando las citas");
                                // Keeps citas mode, since branch 10 of resultJsonRPC works on
                                // adapterMisCitas.
                                mTypeLayout = 2;
                                HashMap<String, String> parameters = new HashMap<String, String>();
                                // The adapter builds the citas_id value from its selected rows; on
                                // success, branch 10 of resultJsonRPC removes them with
                                // removeAllLotes and hides the batch bar.
                                parameters.put("citas_id", adapterMisCitas.getSelectionByLotes());

                                // Session token read from preferences, an empty string when none
                                // is stored; every request here reads it again at send time.
                                String token = KMPreferences.getStringPreference(getActivity().getBaseContext(), "com.dratalor.bexdi.token.key", "");
                                new JsonRPCCitas(
                                        FragmentMisProyectos.this,
                                        token,
                                        "deleteCitasService",
                                        parameters,
                                        DratalorKeys.getUrl(getActivity()),
                                        10
                                ).execute();
                            }
                        });

                builder.setNegativeButton("Cancelar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });


                AlertDialog alert = builder.create();
                alert.show();

                break;
            default:
                Toast.makeText(getContext(), "Selecciona una opción por lote", Toast.LENGTH_LONG).show();
        }
    }

    /*Abrir el proyecto selecionado*/
    @SuppressLint("LongLogTag")
    public void onOpenMisProyecto(Integer aIdProject, String aName) {
        // Switches to the citas of one project: records id and title for onRefreshListCita, hides
        // the floating menu, sets the title, requests the citas with id 2 and enables the
        // back-folder menu item.
        Log.e("FragmentMisProyectos - onOpenMisProyecto", aIdProject + "");

        mIdProject = aIdProject;
        mTitleProject = aName;

        // Set before the request because branch 2 of resultJsonRPC passes mTypeLayout to
        // onAddProjectAndCita, which then builds a citas adapter.
        mTypeLayout = 2;/*Lista de citas*/
        loading.show();

        loading.setTextMessage("Espere por favor. Cargando las citas");

        // The new-project menu stays hidden while citas are shown; onMyProject shows it again.
        btnMenuFloating.setVisibility(View.GONE);
        mCallback.setTitle(aName);
        /*Servicio*/
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("project_id", String.valueOf(aIdProject));
        String token = KMPreferences.getStringPreference(getActivity().getBaseContext(), "com.dratalor.bexdi.token.key", "");
        new JsonRPCCitas(
                FragmentMisProyectos.this,
                token,
                "getCitasByProjectService",
                parameters,
                DratalorKeys.getUrl(getActivity()),
                2
        ).execute();

        if (_callbackItemMenu != null)
            _callbackItemMenu.onEnableItemMenu(true, R.id.action_back_folder, 2);
    }

    /**
     * Opens the project dialog empty; the edit path in onActionMenuItem fills it with setData
     * first.
     */
    private void onNewProject() {
        DialogProject dlg = new DialogProject(getActivity(), R.layout.dlg_new_project, this);
        dlg.show();
    }

    @SuppressLint("LongLogTag")
    public void onCancelDlgNewFolder() {
        // Only logs the cancellation; the list is left as it is.
        Log.e("FragmentMisProyectos - onCancelDlgNewFolder", "Cancel");
    }

    @SuppressLint("LongLogTag")
    public void addProyecto(final String aName, final String aDescription) {
        // Creates a project after a 200 ms delay; branch 3 of resultJsonRPC appends the returned
        // row to the projects adapter, or shows the server's error for the name.
        Log.e("FragmentMisProyectos - addProyecto", aName);
        loading.show();
        loading.setTextMessage("Espere por favor. Creando el Proyecto");
        mTypeLayout = 1;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put("nombre", aName);
                parameters.put("descripcion", aDescription);
                String token = KMPreferences.getStringPreference(getActivity().getBaseContext(), "com.dratalor.bexdi.token.key", "");
                new JsonRPCCitas(
                        FragmentMisProyectos.this,
                        token,
                        "createProjectService",
                        parameters,
                        DratalorKeys.getUrl(getActivity()),
                        3
                ).execute();
            }
        }, 200);
    }

    @SuppressLint("LongLogTag")
    public void editProyecto(final String aName, final String aDescription, final Integer aId) {
        // Updates project aId; branch 4 of resultJsonRPC hands the returned row to the adapter's
        // Editar, or shows the server's error for the name.
        Log.e("FragmentMisProyectos - EDITProyecto", aName);
        loading.show();
        loading.setTextMessage("Espere por favor. Editando el Proyecto");
        mTypeLayout = 1;

        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("id_proyecto", String.valueOf(aId));
        parameters.put("nombre", aName);
        parameters.put("descripcion", aDescription);
        String token = KMPreferences.getStringPreference(getActivity().getBaseContext(), "com.dratalor.bexdi.token.key", "");
        new JsonRPCCitas(
                FragmentMisProyectos.this,
                token,
                "updateProjectService",
                parameters,
                DratalorKeys.getUrl(getActivity()),
                4
        ).execute();
    }

    //Back Mis proyectos - Ya sea desde Mis proyectos o list de citas
    public void onBackMisProyecto() {
        // Reloads the projects list from either mode: the loading dialog shows at once and the
        // request follows 200 ms later, skipped if the fragment is detached by then.
        loading.show();
        loading.setTextMessage("Cargando mis proyectos");
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null)
                    onMyProject();
            }
        }, 200);
    }

    /*Obtener mis proyectos*/
    private void onMyProject() {
        // Resets the screen to projects mode before requesting: back-folder item off, batch bar
        // hidden, title set, mTypeLayout 1, floating menu shown.
        loading.setTextMessage("Cargando mis proyectos");
        if (_callbackItemMenu != null)
            _callbackItemMenu.onEnableItemMenu(false, R.id.action_back_folder, 0);
        lytAccionPorLotes.setVisibility(View.GONE);
        mCallback.setTitle("Mis proyectos");//Title de mis proyectos
        mTypeLayout = 1;//Mis proyectos
        btnMenuFloating.setVisibility(View.VISIBLE);
        /*Servicio*/
        HashMap<String, String> parameters = new HashMap<String, String>();
        String token = KMPreferences.getStringPreference(getActivity().getBaseContext(), "com.dratalor.bexdi.token.key", "");
        // Sent with an empty parameter map; reply id 1 rebuilds _data and adapterMisProyectos from
        // the projects array.
        new JsonRPCCitas(
                FragmentMisProyectos.this,
                token,
                "getProjectsService",
                parameters,
                DratalorKeys.getUrl(getActivity()),
                1
        ).execute();
    }

    public void onActionMenuItem(int aIdAction, int aId, int aPosition) {
        // Runs a row menu action: 1 and 2 act on the project at aPosition of adapterMisProyectos,
        // 3 to 7 on the cita at aPosition of adapterMisCitas, and any other value does nothing.
        // aPosition indexes the rows shown, which after a search are the filtered ones.
        switch (aIdAction) {
            case 1:/*Editar*/
                DialogProject dlg = new DialogProject(getActivity(), R.layout.dlg_new_project, this);
                // Pre-fills the dialog with the shown row's name and description and with the
                // project id aId.
                HashMap<String, Object> project = adapterMisProyectos.mData.get(aPosition);
                dlg.setData(project.get("name").toString(), aId, project.get("description").toString());
                dlg.show();
                break;
            case 2:/*Eliminar*/
                onDialogDelete(aId, aPosition);
                break;
            case 3:/*Editar*/
                Log.e("Editar", "" + aPosition);
                // Opens the cita dialog in its mode 2 with the row's identifier and id.
                DialogCitas dlg2 = new DialogCitas(getActivity(), R.layout.dlg_citas, this);
                dlg2.setDocumentId(adapterMisCitas.mData.get(aPosition).get("identifier").toString());
                dlg2.setCitaId(adapterMisCitas.mData.get(aPosition).get("id").toString());
                dlg2.setTypeDlg(2);//Editar
                dlg2.show();
                break;

            case 4:/*Desmarcar como favorito*/
                Log.e("Desmarcar como favorito", "" + aPosition);
                loading.show();
                loading.setTextMessage("Espere por favor. Desmarcar como favorito");
                // Request id 7; on success branch 7 passes the returned favorite value, parsed as
                // an Integer, to the adapter's favorite.
                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put("cita_id", adapterMisCitas.mData.get(aPosition).get("id").toString());
                /*Servicio*/
                String token = KMPreferences.getStringPreference(getActivity().getBaseContext(), "com.dratalor.bexdi.token.key", "");
                new JsonRPCCitas(
                        FragmentMisProyectos.this,
                        token,
                        "toFavoriteService",
                        parameters,
                        DratalorKeys.getUrl(getActivity()),
                        7// Siginica apagar el favorito (guardar)
                ).execute();
                break;
            case 5:/*Mover a otro proyecto*/

                Log.e("Mover a otro proyecto", "" + aPosition);
                // Builds the choices from every project shown in adapterMisProyectos except the
                // cita's own; both lists grow in step, so one index serves both. Example: projects
                // 3, 5 and 8 with the cita in 5 give names for 3 and 8 and ids "3","8"; choosing
                // the second sends project_id "8".
                final ArrayList<String> mElements = new ArrayList<String>();
                final ArrayList<String> mElementsId = new ArrayList<String>();

                int IdProyecto = Integer.valueOf(adapterMisCitas.mData.get(aPosition).get("id_proyecto").toString());
                IdCita = Integer.valueOf(adapterMisCitas.mData.get(aPosition).get("id").toString());

                for (int i = 0; i < adapterMisProyectos.mData.size(); i++) {
                    if (IdProyecto != Integer.valueOf(adapterMisProyectos.mData.get(i).get("id").toString())) {
                        mElements.add(adapterMisProyectos.mData.get(i).get("name").toString());
                        mElementsId.add(adapterMisProyectos.mData.get(i).get("id").toString());
                    }
                }

                String[] aElements = mElements.toArray(new String[mElements.size()]);

                // No choice is left when the cita's project is the only one in the projects
                // adapter, so a toast replaces the dialog.
                if (aElements.length > 0) {

                    AlertDialog.Builder dlgProyectos = new AlertDialog.Builder(getContext())
                            .setTitle("Selecciona el proyecto")
                            .setSingleChoiceItems(aElements, 0, null);

                    dlgProyectos.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                            Log.e("Selection ID:", "" + selectedPosition);
                            /*Mover la cita*/
                            loading.show();
                            loading.setTextMessage("Espere por favor. Cambiando la cita de proyecto.");
                            HashMap<String, String> parameters = new HashMap<String, String>();
                            parameters.put("cita_id", String.valueOf(IdCita));
                            parameters.put("project_id", mElementsId.get(selectedPosition));
                            /*Servicio*/
                            String token = KMPreferences.getStringPreference(getActivity().getBaseContext(), "com.dratalor.bexdi.token.key", "");
                            // Request id 9; branch 9 removes the cita from the shown list only
                            // when the reply has both success and changed set to true.
                            new JsonRPCCitas(
                                    FragmentMisProyectos.this,
                                    token,
                                    "changeProyCitaService",
                                    parameters,
                                    DratalorKeys.getUrl(getActivity()),
                                    9
                            ).execute();
                        }
                    }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();
                } else {
                    Toast.makeText(getContext(), "Debes tener al menos dos proyectos.", Toast.LENGTH_LONG).show();
                }

                break;
            case 6:/*Detalles cita*/
                Log.e("Detalles cita", "" + aPosition);
                loading.show();
                loading.setTextMessage("Espere por favor. Cargando los detalles");

                // Request id 6; branch 6 opens DialogCitasDetails with the whole result object as
                // text.
                HashMap<String, String> parameters3 = new HashMap<String, String>();
                parameters3.put("cita_id", adapterMisCitas.mData.get(aPosition).get("id").toString());
                /*Servicio*/
                new JsonRPCCitas(
                        FragmentMisProyectos.this,
                        KMPreferences.getStringPreference(getActivity().getBaseContext(), "com.dratalor.bexdi.token.key", ""),
                        "detailsCitaService",
                        parameters3,
                        DratalorKeys.getUrl(getActivity()),
                        6
                ).execute();

                break;
            case 7:/*Eliminar*/
                Log.e("Eliminar cita", "" + aPosition);
                onDialogDeleteCita(aId, aPosition);
                break;
        }
    }

    /**
     * Confirms, then deletes project aId with request id 5; on success branch 5 removes the row
     * from adapterMisProyectos and onRemoved drops it from _data.
     */
    private void onDialogDelete(final Integer aId, final Integer aPosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        builder.setTitle("Eliminar");
        builder.setMessage("¿Deseas eliminar el elemento?");
        builder.setPositiveButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        loading.show();
                        loading.setTextMessage("Espere por favor. Eliminando el Proyecto");
                        // Keeps projects mode, since branch 5 works on adapterMisProyectos.
                        mTypeLayout = 1;

                        HashMap<String, String> parameters = new HashMap<String, String>();
                        parameters.put("project_id", String.valueOf(aId));
                        String token = KMPreferences.getStringPreference(getActivity().getBaseContext(), "com.dratalor.bexdi.token.key", "");
                        new JsonRPCCitas(
                                FragmentMisProyectos.this,
                                token,
                                "deleteProjectService",
                                parameters,
                                DratalorKeys.getUrl(getActivity()),
                                5
                        ).execute();

                    }
                });

        builder.setNegativeButton("Cancelar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });


        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows or hides the batch bar and resets the spinner to position 0, so pressing apply again
     * without a new choice only shows the toast.
     */
    public void onShowActionLote(boolean aValue) {
        lytAccionPorLotes.setVisibility(aValue ? View.VISIBLE : View.GONE);
        spinnerLotes.setSelection(0);
    }

    /**
     * Confirms, then deletes the cita at aPosition with request id 8; the id is read from
     * adapterMisCitas when Aceptar is pressed, so the row must still be at that position then.
     */
    private void onDialogDeleteCita(final Integer aId, final Integer aPosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialogTheme);
        builder.setTitle("Eliminar");
        builder.setMessage("¿Deseas eliminar el elemento?");
        builder.setPositiveButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        loading.show();
                        loading.setTextMessage("Espere por favor. Eliminando la cita");
                        mTypeLayout = 2;
                        HashMap<String, String> parameters = new HashMap<String, String>();
                        parameters.put("cita_id", adapterMisCitas.mData.get(aPosition).get("id").toString());
                        String token = KMPreferences.getStringPreference(getActivity().getBaseContext(), "com.dratalor.bexdi.token.key", "");
                        new JsonRPCCitas(
                                FragmentMisProyectos.this,
                                token,
                                "deleteCitaService",
                                parameters,
                                DratalorKeys.getUrl(getActivity()),
                                8
                        ).execute();
                    }
                });

        builder.setNegativeButton("Cancelar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });


        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Installs a new adapter over param for aTypeLayout 1 (projects) or 2 (citas), each with a
     * fresh LinearLayoutManager; with any other value the RecyclerView keeps its adapter. The
     * loading dialog is hidden in every case.
     */
    private void onAddProjectAndCita(List<HashMap<String, Object>> param, int aTypeLayout) {
        if (aTypeLayout == 1) {
            /*Projectos*/
            adapterMisProyectos = new DratalorAdapterMisProyectos(param, this);
            // setHasFixedSize tells the RecyclerView that changes to its items do not change its
            // own size.
            recycleViewMisProyectos.setHasFixedSize(true);
            recycleViewMisProyectos.setLayoutManager(new LinearLayoutManager(getContext()));
            recycleViewMisProyectos.setAdapter(adapterMisProyectos);

        } else if (aTypeLayout == 2) {
            /*Citas*/
            adapterMisCitas = new DratalorAdapterMisCitas(param, this);
            recycleViewMisProyectos.setHasFixedSize(true);
            recycleViewMisProyectos.setLayoutManager(new LinearLayoutManager(getContext()));
            recycleViewMisProyectos.setAdapter(adapterMisCitas);

        }
        loading.hide();
    }

    public void onRefreshListCita() {
        // Reloads the citas through onOpenMisProyecto with the id and title from its last run, or
        // -1 and an empty title if no project was opened yet.
        Log.e("onRefreshListCita", "true");
        onOpenMisProyecto(mIdProject, mTitleProject);
    }

    @SuppressLint("LongLogTag")
    @Override
    public void resultJsonRPC(String aResult, Integer aId) {
        // Branches on the request id given at construction: 1 projects, 2 citas, 3 create, 4 edit,
        // 5 delete project, 6 details, 7 favorite, 8 delete cita, 9 move, 10 batch delete. A
        // JSONException anywhere is logged and ends the branch early.
        Log.e("resultJsonRPC", aResult);
        try {
            JSONObject jsonObject = new JSONObject(aResult);
            // getString returns the nested result object as text, which is parsed again; each
            // array item below is read the same way.
            JSONObject result = new JSONObject(jsonObject.getString("result"));

            if (aId == 1) {
                JSONArray array = new JSONArray(result.getString("projects"));
                List<HashMap<String, Object>> list = new ArrayList<>();
                JSONObject item;
                for (int i = 0; i < array.length(); i++) {
                    item = new JSONObject(array.getString(i));
                    HashMap<String, Object> itm = new HashMap<>();
                    // The server keys nombre and descripcion are stored as name and description,
                    // the keys onSearch and the edit dialog read.
                    itm.put("id", item.getString("id"));
                    itm.put("name", item.getString("nombre"));
                    itm.put("description", item.getString("descripcion"));
                    itm.put("user_id", item.getString("user_id"));
                    itm.put("created_at", item.getString("created_at"));
                    itm.put("updated_at", item.getString("updated_at"));
                    list.add(itm);
                }
                // The whole list replaces _data, so any earlier search filter is dropped and the
                // next search starts from this list.
                _data = list;
                onAddProjectAndCita(list, mTypeLayout);
            } else if (aId == 2) {
                JSONArray array = new JSONArray(result.getString("citas"));
                List<HashMap<String, Object>> list = new ArrayList<>();
                JSONObject item;
                for (int i = 0; i < array.length(); i++) {
                    item = new JSONObject(array.getString(i));
                    HashMap<String, Object> itm = new HashMap<>();/*Citas*/
                    itm.put("id", item.getString("id"));
                    itm.put("identifier", item.getString("identifier"));
                    itm.put("estilo", item.getString("estilo"));
                    itm.put("tipo_referencia", item.getString("tipo_referencia"));
                    // The cita text is stored under name, so onSearch filters citas by it.
                    itm.put("name", item.getString("texto"));
                    itm.put("id_proyecto", item.getString("id_proyecto"));
                    itm.put("updated_at", item.getString("updated_at"));
                    itm.put("created_at", item.getString("created_at"));

                    itm.put("authors", item.getString("authors"));
                    itm.put("title", item.getString("title"));
                    itm.put("publisher", item.getString("publisher"));
                    itm.put("pubyear", item.getString("pubyear"));
                    itm.put("volume", item.getString("volume"));
                    itm.put("issue", item.getString("issue"));
                    itm.put("start_page", item.getString("start_page"));
                    itm.put("other_page", item.getString("other_page"));
                    itm.put("links", item.getString("links"));
                    itm.put("websitetitle", item.getString("websitetitle"));
                    itm.put("doep", item.getString("doep"));
                    itm.put("edition", item.getString("edition"));
                    itm.put("placeofpub", item.getString("placeofpub"));
                    itm.put("dateaccessed", item.getString("dateaccessed"));
                    itm.put("websiteurl", item.getString("websiteurl"));
                    itm.put("doi", item.getString("doi"));
                    itm.put("favorite", item.getString("favorite"));
                    itm.put("type_in_search", item.getString("type_in_search"));
                    // Every cita starts with selected set to the string "false".
                    itm.put("selected", "false");
                    list.add(itm);
                }
                _data = list;
                onAddProjectAndCita(list, mTypeLayout);
            } else if (aId == 3) {
                // Create reply: success true carries the new project under proyecto, false carries
                // errors.
                if (result.getBoolean("success")) {
                    JSONObject item = new JSONObject(result.getString("proyecto"));
                    HashMap<String, Object> itm = new HashMap<>();
                    itm.put("id", item.getString("id"));
                    itm.put("name", item.getString("nombre"));
                    itm.put("description", item.getString("descripcion"));
                    itm.put("user_id", item.getString("user_id"));
                    itm.put("created_at", item.getString("created_at"));
                    itm.put("updated_at", item.getString("updated_at"));
                    // When _data is a different list object from the adapter's mData, as after a
                    // search, the new row is added to _data here too; when they are the same
                    // object only adapter.add runs on it.
                    if (adapterMisProyectos.mData != _data)
                        _data.add(itm);
                    adapterMisProyectos.add(itm);
                } else {
                    // Shows the server's message for the nombre field of errors; if either key is
                    // missing the JSONException is logged instead.
                    Toast.makeText(getContext(), result.getJSONObject("errors").getString("nombre"), Toast.LENGTH_LONG).show();
                }
            } else if (aId == 4) {
                if (result.getBoolean("success")) {
                    JSONObject item = new JSONObject(result.getString("proyecto"));
                    HashMap<String, Object> itm = new HashMap<>();
                    itm.put("id", item.getString("id"));
                    itm.put("name", item.getString("nombre"));
                    itm.put("description", item.getString("descripcion"));
                    itm.put("user_id", item.getString("user_id"));
                    itm.put("created_at", item.getString("created_at"));
                    itm.put("updated_at", item.getString("updated_at"));
                    adapterMisProyectos.Editar(itm);
                } else {
                    Toast.makeText(getContext(), result.getJSONObject("errors").getString("nombre"), Toast.LENGTH_LONG).show();
                }
            } else if (aId == 5) {
                /*Delete*/
                if (result.getBoolean("success")) {
                    Toast.makeText(getContext(), "Se ha eliminado satisfactoriamente.", Toast.LENGTH_LONG).show();
                    // shown keeps the adapter's list reference from before remove(); onRemoved
                    // then drops from _data the rows of shown that are no longer in mData
                    // afterwards.
                    List<HashMap<String, Object>> shown = adapterMisProyectos.mData;
                    adapterMisProyectos.remove();
                    onRemoved(shown, adapterMisProyectos.mData);
                }
            } else if (aId == 6) {
                /*Detalles*/
                Log.e("Detalles de la cita", aResult);
                DialogCitasDetails dlgDetails = new DialogCitasDetails(getContext());
                dlgDetails.onSetData(result.toString());
                dlgDetails.show();
            } else if (aId == 7) {
                /*Desmarcar como favorito*/
                Log.e("Desmarcar como favorito de la cita", aResult);
                if (result.getBoolean("success")) {
                    adapterMisCitas.favorite(Integer.valueOf(result.getString("favorite")));
                }
            } else if (aId == 8) {
                /*Eliminar cita*/
                Log.e("Eliminar  cita", aResult);
                if (result.getBoolean("success")) {
                    Toast.makeText(getContext(), "Se ha eliminado satisfactoriamente.", Toast.LENGTH_LONG).show();
                    // Same pattern as branch 5, applied to the citas list.
                    List<HashMap<String, Object>> shown = adapterMisCitas.mData;
                    adapterMisCitas.remove();
                    onRemoved(shown, adapterMisCitas.mData);
                }
            } else if (aId == 9) {
                /*Mover cita a otro proyecto*/
                Log.e("Mover cita a otro proyecto", aResult);
                // Both flags must be true to remove the row; success with changed false also shows
                // the failure toast.
                if (result.getBoolean("success") && result.getBoolean("changed")) {
                    Toast.makeText(getContext(), "La cita se ha movido correctamente.", Toast.LENGTH_LONG).show();
                    List<HashMap<String, Object>> shown = adapterMisCitas.mData;
                    adapterMisCitas.remove();
                    onRemoved(shown, adapterMisCitas.mData);
                } else {
                    Toast.makeText(getContext(), "La cita no se pudo mover. Vuelva a intentarlo.", Toast.LENGTH_LONG).show();
                }
            } else if (aId == 10) {
                if (result.getBoolean("success")) {
                    Toast.makeText(getContext(), "Se han eliminados satisfactoriamente.", Toast.LENGTH_LONG).show();
                    List<HashMap<String, Object>> shown = adapterMisCitas.mData;
                    adapterMisCitas.removeAllLotes();
                    onRemoved(shown, adapterMisCitas.mData);
                    // Also hides the batch bar and resets the spinner, since the selection is
                    // gone.
                    onShowActionLote(false);
                }
            }
        } catch (JSONException e) {
            Log.e("Error cacth json - FragmentMisProyectos", e.toString());
        }
        // Runs after success or after a caught JSONException, closing the dialog each request
        // opened.
        loading.hide();
    }

    @Override
    public void resultJsonRPCError(String aResult, Integer aId) {
        // Only hides the loading dialog; no message is shown and the list stays as it was.
        loading.hide();
    }

    private void onRunService() {
        // Clears the grid, shows loading and asks JsonRPCTrash for the folder_id listing at
        // page_index, with this fragment as listener.
        Log.e("onRunService", "Despliegue");
        _glyCatalog.removeAllViews();
        loading.show();
        new JsonRPCTrash(
                this,
                KMPreferences.getStringPreference(getActivity().getBaseContext(), "com.dratalor.bexdi.token.key", ""),
                folder_id,
                page_index,
                DratalorKeys.getUrl(getActivity())
        ).execute();
    }

    private void decreasePaginated() {
        // Steps back one page unless already on page 1, updates the "n de m" label and reloads; on
        // page 1 nothing happens.
        if (pagesReal > 1) {
            --pagesReal;
            page_index = String.valueOf(pagesReal);
            _paginatorText.setText(pagesReal + " de " + pagesTotal);
            thread = 5;
            onRunService();
        }
    }

    private void increasePaginated() {
        // Steps forward one page unless already on pagesTotal, updates the label and reloads.
        if (pagesReal < pagesTotal) {
            ++pagesReal;
            page_index = String.valueOf(pagesReal);
            _paginatorText.setText(pagesReal + " de " + pagesTotal);
            thread = 5;
            onRunService();
        }
    }

    private void createPaginator() {
        // Pages hold 40 items, and pagesTotal is set only when total is not a multiple of 40:
        // total 95 gives resto 15 and pagesTotal 95/40 + 1 = 3, while total 80 leaves pagesTotal
        // as it was.
        int resto = total % 40;
        if (resto != 0) {
            pagesTotal = total / 40 + 1;
        }
        // The paginator row shows only when there is more than one page.
        if (pagesTotal > 1) {
            getView().findViewById(R.id.lytPaginator).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.lytPaginator).setVisibility(View.GONE);
        }
        _paginatorText.setText(pagesReal + " de " + pagesTotal);
        iterator = _data.size();
        row = iterator / column;
    }

    private void onViewDetails(int aId) {
        // aId is an index into _data, the whole list last loaded, not a project id.
        Log.e("onClick", String.valueOf(aId));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
        builder.setTitle("Detalles");
        builder.setMessage("Nombre: " + _data.get(aId).get("name") + "\n\nFecha creación: " + _data.get(aId).get("created_at") + "\n");
        builder.setPositiveButton("Aceptar",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        AlertDialog alert = builder.create();
        // The window size is set before show; Window.setLayout takes its values in pixels.
        alert.getWindow().setLayout(380, 340);
        alert.show();
    }

    @SuppressLint("LongLogTag")
    public void onAction(int aAction) {
        // Only logs the action number.
        Log.e("FragmentMisProyectos - onAction", aAction + "");
    }

    /**
     * Keeps only the rows of the whole list whose "name" contains aPhrase, ignoring case. An empty
     * phrase keeps every row.
     */
    @Override
    public void onSearch(String aPhrase) {
        // Marks the fragment as showing search results.
        search = true;
        List<HashMap<String, Object>> _dataTemp = new ArrayList<>();
        // Scans _data, the whole list last loaded, whatever an earlier search left shown.
        for (int i = 0; i < _data.size(); i++) {
            String cad = _data.get(i).get("name").toString().toLowerCase();
            if (cad.contains(aPhrase.toLowerCase())) {
                _dataTemp.add(_data.get(i));
            }
        }

        // The matches become the new adapter's data; a later search scans the whole list again.
        onAddProjectAndCita(_dataTemp, mTypeLayout);

        // Hidden first so a no-match message from an earlier search clears when this one finds
        // rows.
        lytMessageNoEmpty.setVisibility(View.GONE);
        if (_dataTemp.isEmpty()) {
            txtTitleMessage.setText("No existe ninguna coencidencia.");
            lytMessageNoEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drops from _data the rows that a removal took out of the rows shown.
     */
    private void onRemoved(List<HashMap<String, Object>> aShown, List<HashMap<String, Object>> aLeft) {
        // Copied so removeAll does not change aShown. Example: shown A,B,C with left A,C gives
        // gone B; removeAll matches by HashMap equality, so every row of _data equal in content to
        // B is dropped too.
        List<HashMap<String, Object>> gone = new ArrayList<>(aShown);
        gone.removeAll(aLeft);
        _data.removeAll(gone);
    }
}
