/*
 * Builds a search-filter screen. It picks a phone or tablet layout from a stored preference, then
 * wires tabs, date options, date pickers, selectable chips and repeatable filter rows, and packs
 * the user's choices into a parameter map. Fields tie the parts together: tab clicks set typeTab,
 * date clicks set typeDate, chip taps edit catalog and photographer, and the filter rows are read
 * only when OK is pressed. At creation a JsonRPCSearch request starts with this fragment as its
 * listener; resultJsonRPC fills the catalog and photographer chip containers, and
 * resultJsonRPCError passes a 403 to the IBackToken callback. Pressing OK gives the map to the
 * IChangeFragment callback.
 */
package com.dratalor.bexdi.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dratalor.bexdi.R;
import com.dratalor.bexdi.theards.JsonRPCSearch;
import com.dratalor.bexdi.util.DratalorKeys;
import com.dratalor.bexdi.util.IBackToken;
import com.dratalor.bexdi.util.IChangeFragment;
import com.dratalor.bexdi.util.IJsonRPCResult;
import com.lanvitro.core.util.KMDimensioner;
import com.lanvitro.core.util.KMDrawable;
import com.lanvitro.core.util.KMPreferences;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the listener for both date pickers and for the search request, so the
 * results of both come back into this object's fields.
 */
public class FragmentFilterSearch extends Fragment implements DatePickerDialog.OnDateSetListener, IJsonRPCResult  {
    //region [ Variables ].....
    private RelativeLayout tabMobile1,tabMobile2,tabMobile3,tabMobile4,tabMobile5,tabMobile6;
    private RelativeLayout tabTablet1,tabTablet2,tabTablet3,tabTablet4,tabTablet5,tabTablet6;
    private RelativeLayout _actionCatalog,_actionDate,_actionPhotographer,_actionDiscoverer;
    private RadioButton _radiobutton1,_radiobutton2,_radiobutton3,_radiobutton4,_radiobutton5,_radiobutton6;
    private ImageButton btnAddFilterFrm,btnDeleteFilterFrm;
    private LinearLayout lytDynamicFrm;
    private Button btnOkFilter;
    private FlowLayout hashtagContainerCatalog,hashtagContainerPhotographer;
    private TextView editDateFrom,editDateTo;
    /**
     * Holds the selected date option, 1 to 6, matching radiobutton1 to radiobutton6;
     * extractDataFilter turns it into dateFrom, dateTo and dateOptionLabel when OK is pressed.
     */
    private int typeDate = 1; //Date
    /**
     * Each date field's click handler sets this before opening its picker, because both pickers
     * report to the same onDateSet.
     */
    private int typeEdit = 0; //0 = Desde, 1 = Hasta
    private IChangeFragment _callbackChangeFragment = null;
    private String dateFrom = "",dateTo = "",dateOptionLabel="";
    /**
     * Tab code sent as "typeTab". Tab clicks set it to 2, 1, 9, 10, 999 or 1000. It starts at 2,
     * the code the first tab sets. Only 1000 makes extactFilterDiscoverer read the filter rows.
     */
    private int typeTab = 2;
    /**
     * Ids of the selected catalog chips, stored as strings and joined with commas on OK;
     * selectedHashTag adds and removes them.
     */
    private ArrayList<String> catalog = new ArrayList<String>();
    /**
     * Display names of the selected photographer chips, kept in tap order; selectedHashTag adds
     * and removes them.
     */
    private ArrayList<String> photographer = new ArrayList<String>();
    /**
     * 0 while txtAll is checked, 1 for txtContains; sent as "showOnly".
     */
    private int showOnly = 0;
    /**
     * Built anew on each OK press: one "field,phrase,criterion" entry per filled filter row.
     */
    private ArrayList<String> filtersDiscoverer = new ArrayList<>();
    private ArrayList<HashMap<String,String>> documents = null;
    /**
     * Gets the 403 notice from resultJsonRPCError; while null, a 403 is ignored.
     */
    private IBackToken _callBackToken = null;
    //endregion

    //region [ Interface ].........
    public void setOnChangeFragment(IChangeFragment aCallback) {
        try {
            // The OK button sends nothing until this is set.
            _callbackChangeFragment = aCallback;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement IChangeFragment...");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the screen, sets up one of the two layouts, adds the first filter row and starts
     * the search request; the returned view is what getView() gives the click handlers later.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.lyt_fragment_filter_search, container, false);

        // A stored value of 0 selects the phone layout and any other value selects the tablet one.
        // Only one of initMobile or initTablet runs, so the fields for the other layout's tabs
        // stay null.
        if (KMPreferences.getIntPreference(getActivity(), "com.dratalor.bexdi.screen.orientation", 0) == 0) {
            view.findViewById(R.id.lytMobile).setVisibility(View.VISIBLE);
            view.findViewById(R.id.lytTablet).setVisibility(View.GONE);
            initMobile(view);
        } else {
            view.findViewById(R.id.lytMobile).setVisibility(View.GONE);
            view.findViewById(R.id.lytTablet).setVisibility(View.VISIBLE);
            initTablet(view);
        }

        btnOkFilter = (Button) view.findViewById(R.id.btnOkFilter);
        btnOkFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both extract calls must run before the map is built, because they fill dateFrom,
                // dateTo, dateOptionLabel and filtersDiscoverer. Nothing is sent if no callback is
                // registered.
                if (_callbackChangeFragment != null) {
                    extractDataFilter();
                    extactFilterDiscoverer();

                    // With the starting state (tab code 2, date option 1, no chips, txtAll), the
                    // map holds typeTab "2", f0 "", f1 "", dateOptionLabel "", catalog "",
                    // photographer "", showOnly "0" and filters "", plus folder_id and page both
                    // "1".
                    HashMap<String,String> param = new HashMap<String, String>();
                    param.put("typeTab",String.valueOf(typeTab));
                    param.put("f0",dateFrom);
                    param.put("f1",dateTo);
                    param.put("dateOptionLabel",dateOptionLabel);
                    // Chip ids in tap order, so selecting ids 4 then 7 gives "4,7"; an empty list
                    // joins to "".
                    param.put("catalog", TextUtils.join(",", catalog));
                    param.put("photographer", TextUtils.join(",", photographer));
                    param.put("showOnly", String.valueOf(showOnly));
                    // Row entries are separated by ";", while each entry's parts are separated by
                    // ",".
                    param.put("filters",TextUtils.join(";",filtersDiscoverer));
                    param.put("folder_id","1");
                    param.put("page","1");
                    _callbackChangeFragment.onChangeFragment(0, param);
                }
            }
        });
        btnAddFilterFrm = (ImageButton)view.findViewById(R.id.btnAddFilterFrm);
        btnAddFilterFrm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCreateLytFrmFilter();
            }
        });

        btnDeleteFilterFrm = (ImageButton)view.findViewById(R.id.btnDeleteFilterFrm);
        btnDeleteFilterFrm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteLytFrmFilter();
            }
        });

        // lytDynamicFrm must be assigned before the first onCreateLytFrmFilter call, which reads
        // its child count and adds the first row to it.
        lytDynamicFrm = (LinearLayout)view.findViewById(R.id.lytDynamicFrm);
        onCreateLytFrmFilter();

        // initOther assigns the chip containers, so it runs before onRunService starts the request
        // whose result fills them.
        initOther(view);
        onRunService();
        return view;
    }

    /**
     * Removes only the last row and never the first. With 3 rows a press leaves 2 and the delete
     * button stays; with 2 rows a press leaves 1 and hides the button.
     */
    private void onDeleteLytFrmFilter(){
        if(lytDynamicFrm.getChildCount() > 1){
            lytDynamicFrm.removeViewAt(lytDynamicFrm.getChildCount() -1);
        }

        if(lytDynamicFrm.getChildCount() == 1){
            btnDeleteFilterFrm.setVisibility(View.GONE);
        }
    }

    /**
     * Appends one filter row with a field selector, a phrase box and a criterion selector, and
     * shows the delete button once two or more rows exist.
     */
    private void onCreateLytFrmFilter(){
        // Inflated with no parent, so the row's layout params are set by hand on the next lines.
        LinearLayout v = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.lyt_frm_filter, null, false);
        // Height is 44dp converted to pixels by KMDimensioner. The 8 in setMargins is in raw
        // pixels, because setMargins takes pixel values.
        LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,KMDimensioner.dpToPx(44,getContext()));
        vp.setMargins(0,8,0,0);
        v.setLayoutParams(vp);
        // The id and tag are the child count plus one, taken before the add. The first row gets 1
        // and the second 2; after row 3 is deleted and a row is added, the new row gets 3 again,
        // so ids stay distinct among the rows shown.
        v.setId(lytDynamicFrm.getChildCount() + 1);
        v.setTag(lytDynamicFrm.getChildCount() + 1);
        // The click passes rlyFilter itself to onDialogFilter, which looks for txtFilter inside
        // that view, so txtFilter must be a descendant of rlyFilter.
        RelativeLayout rlyFilter = (RelativeLayout)v.findViewById(R.id.rlyFilter);
        rlyFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDialogFilter(view);
            }
        });
        // The same holds here: onDialogFilterCritera looks for txtFilterCriteria inside
        // rlyFilterCriteria.
        RelativeLayout rlyFilterCriteria = (RelativeLayout)v.findViewById(R.id.rlyFilterCriteria);
        rlyFilterCriteria.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(view.getContext(),"Ok",Toast.LENGTH_LONG).show();
                onDialogFilterCritera(view);
            }
        });
        lytDynamicFrm.addView(v);

        if(lytDynamicFrm.getChildCount() > 1){
            btnDeleteFilterFrm.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens a radio dialog for choosing the search field of one row. It preselects the radio that
     * matches the row's current text, and writes both the text and a numeric tag back into the row
     * as soon as another radio is checked.
     */
    private void onDialogFilter(final View v){
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.lyt_filter_discoverer, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        builder.setView(dialogView);
        builder.setTitle("Seleccione.");
        // The array index of each entry is the key shared by the switch below, the tags written in
        // the listener and the field names in extactFilterDiscoverer.
        final String[] values = getResources().getStringArray(R.array.filter);

        int position;
        int id = R.id.rbAll;

        // Index 2 is the fallback when the row text matches no entry. The match ignores case, so
        // if the text equals values[1] in any case, rbTitulo is preselected.
        position = 2;
        for(int i=0;i < values.length;i++){
            if(values[i].toLowerCase().equals(((TextView)v.findViewById(R.id.txtFilter)).getText().toString().toLowerCase())){
                position = i;
                break;
            }
        }
        // Maps the array index to its radio id; an index outside 0 to 13 leaves rbAll checked.
        switch (position) {
            case  0:
                id = R.id.rbAuthor;
                break;
            case  1:
                id = R.id.rbTitulo;
                break;
            case  2:
                id = R.id.rbAll;
                break;
            case  3:
                id = R.id.rbAsunto;
                break;
            case  4:
                id = R.id.rbDescription;
                break;
            case  5:
                id = R.id.rbEditorial;
                break;
            case  6:
                id = R.id.rbContribuidor;
                break;
            case  7:
                id = R.id.rbFecha;
                break;
            case  8:
                id = R.id.rbTipo;
                break;
            case  9:
                id = R.id.rbFormato;
                break;
            case  10:
                id = R.id.rbId;
                break;
            case  11:
                id = R.id.rbOrigen;
                break;
            case  12:
                id = R.id.rbRelacion;
                break;
            case  13:
                id = R.id.rbLang;
                break;
        }

        RadioGroup rbg = (RadioGroup)dialogView.findViewById(R.id.myRadioGroupFilter);
        // The preselection is made before the listener is attached, so opening the dialog does not
        // rewrite the row's text or tag.
        rbg.check(id);
        rbg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tag is the array index as a string, except rbAll, which gets "-1". Choosing
                // rbTitulo writes values[1] and tag "1", which extactFilterDiscoverer later turns
                // into "title".
                TextView text = (TextView)v.findViewById(R.id.txtFilter);
                switch (checkedId) {
                    case  R.id.rbAll:
                        text.setText(values[2]);
                        text.setTag("-1");
                        break;
                    case  R.id.rbAuthor:
                        text.setText(values[0]);
                        text.setTag("0");
                        break;
                    case  R.id.rbTitulo:
                        text.setText(values[1]);
                        text.setTag("1");
                        break;
                    case  R.id.rbAsunto:
                        text.setText(values[3]);
                        text.setTag("3");
                        break;
                    case  R.id.rbDescription:
                        text.setText(values[4]);
                        text.setTag("4");
                        break;
                    case  R.id.rbEditorial:
                        text.setText(values[5]);
                        text.setTag("5");
                        break;
                    case  R.id.rbContribuidor:
                        text.setText(values[6]);
                        text.setTag("6");
                        break;
                    case  R.id.rbFecha:
                        text.setText(values[7]);
                        text.setTag("7");
                        break;
                    case  R.id.rbTipo:
                        text.setText(values[8]);
                        text.setTag("8");
                        break;
                    case  R.id.rbFormato:
                        text.setText(values[9]);
                        text.setTag("9");
                        break;
                    case  R.id.rbId:
                        text.setText(values[10]);
                        text.setTag("10");
                        break;
                    case  R.id.rbOrigen:
                        text.setText(values[11]);
                        text.setTag("11");
                        break;
                    case  R.id.rbRelacion:
                        text.setText(values[12]);
                        text.setTag("12");
                        break;
                    case  R.id.rbLang:
                        text.setText(values[13]);
                        text.setTag("13");
                        break;
                }
            }
        });
        // Both buttons only close the dialog: the choice is already written into the row on each
        // check, so Cancelar does not restore the earlier value.
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }

        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Opens a single-choice list of join criteria for one row and writes the chosen entry into
     * that row's txtFilterCriteria when Aceptar is pressed.
     */
    private void onDialogFilterCritera(final View v){
        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
        // A one-element array lets the anonymous listener below change the value from inside its
        // callback. It holds the index last tapped and starts at 0.
        final int selextion[] = { 0 };
        final String[] values = getResources().getStringArray(R.array.filter_criteria);

        // Finds the current text by an exact, case-sensitive match; with no match, the first item
        // is preselected.
        int position = 0;
        for(int i=0;i < values.length;i++){
            if(values[i].equals(((TextView)v.findViewById(R.id.txtFilterCriteria)).getText().toString())){
                position = i;
                break;
            }
        }
        builder.setTitle("Seleccione.");
        // The list is built from the same array resource as values, so the reported which is an
        // index into values.
        builder.setSingleChoiceItems(R.array.filter_criteria, position, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { selextion[0] = which; }
        });
        // Aceptar writes values[selextion[0]], which is the last tapped index, or 0 if no item was
        // tapped while the dialog was open.
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                ((TextView)v.findViewById(R.id.txtFilterCriteria)).setText(values[selextion[0]]);
                // Inside a button listener, which identifies the pressed button rather than a list
                // item.
                Log.e("onDialogFilterCritera",""+which);
                dialog.dismiss();
            }

        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Starts the catalog and photographer lookup with the token stored in preferences (empty if
     * none) and the URL from DratalorKeys. Passing this as the first argument routes the answer to
     * resultJsonRPC or resultJsonRPCError.
     */
    private void onRunService() {
        new JsonRPCSearch(this,
                          KMPreferences.getStringPreference(getActivity().getBaseContext(), "com.dratalor.bexdi.token.key", ""),
                          new String(),
                          "1",
                          new String(),
                          "1",
                          "2",
                          new String(),
                          new String(),
                          new String(),
                          new String(),
                          new String(),
                          DratalorKeys.getUrl(getActivity()))
                          .execute();
    }
    //endregion

    //region [ initOther ].........
    private void initOther(View view){
        // Each section header toggles its result area between GONE and VISIBLE. getView() is read
        // at click time, so the handlers rely on the view already built by onCreateView.
        _actionCatalog = (RelativeLayout)view.findViewById(R.id.actionCatalog);
        _actionCatalog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getView().findViewById(R.id.resultCatalog).getVisibility() == View.GONE){
                    getView().findViewById(R.id.resultCatalog).setVisibility(View.VISIBLE);
                }else{
                    getView().findViewById(R.id.resultCatalog).setVisibility(View.GONE);
                }
            }
        });

        _actionDate = (RelativeLayout)view.findViewById(R.id.actionDate);
        _actionDate.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(getView().findViewById(R.id.resultDate).getVisibility() == View.GONE){
                    getView().findViewById(R.id.resultDate).setVisibility(View.VISIBLE);
                }else{
                    getView().findViewById(R.id.resultDate).setVisibility(View.GONE);
                }
            }
        });

        _actionPhotographer = (RelativeLayout)view.findViewById(R.id.actionPhotographer);
        // The photographer and discoverer headers start hidden. Tab selection shows the
        // photographer header for the second tab and the discoverer header for the sixth.
        _actionPhotographer.setVisibility(View.GONE);
        _actionPhotographer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getView().findViewById(R.id.resultPhotographer).getVisibility() == View.GONE){
                    getView().findViewById(R.id.resultPhotographer).setVisibility(View.VISIBLE);
                }else{
                    getView().findViewById(R.id.resultPhotographer).setVisibility(View.GONE);
                }
            }
        });
        _actionDiscoverer = (RelativeLayout)view.findViewById(R.id.actionDiscoverer);
        _actionDiscoverer.setVisibility(View.GONE);
        _actionDiscoverer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getView().findViewById(R.id.resultDiscoverer).getVisibility() == View.GONE){
                    getView().findViewById(R.id.resultDiscoverer).setVisibility(View.VISIBLE);
                }else{
                    getView().findViewById(R.id.resultDiscoverer).setVisibility(View.GONE);
                }
            }
        });

        // Starting with radiobutton1 checked matches the default typeDate of 1.
        _radiobutton1 = (RadioButton)view.findViewById(R.id.radiobutton1);
        _radiobutton1.setChecked(true);
        // Each date radio first sets its own tag, because onCheckRadiobuttonDate parses that tag
        // to choose which button to check, and only then records typeDate.
        _radiobutton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setTag("1");
                onCheckRadiobuttonDate(view);
                typeDate = 1;
            }
        });

        _radiobutton2 = (RadioButton)view.findViewById(R.id.radiobutton2);
        _radiobutton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setTag("2");
                onCheckRadiobuttonDate(view);
                typeDate = 2;
            }
        });

        _radiobutton3 = (RadioButton)view.findViewById(R.id.radiobutton3);
        _radiobutton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setTag("3");
                onCheckRadiobuttonDate(view);
                typeDate = 3;
            }
        });

        _radiobutton4 = (RadioButton)view.findViewById(R.id.radiobutton4);
        _radiobutton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setTag("4");
                onCheckRadiobuttonDate(view);
                typeDate = 4;
            }
        });

        _radiobutton5 = (RadioButton)view.findViewById(R.id.radiobutton5);
        _radiobutton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setTag("5");
                onCheckRadiobuttonDate(view);
                typeDate = 5;
            }
        });

        _radiobutton6 = (RadioButton)view.findViewById(R.id.radiobutton6);
        _radiobutton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.setTag("6");
                onCheckRadiobuttonDate(view);
                typeDate = 6;
            }
        });

        // Both containers are emptied and refilled by resultJsonRPC; their ids also choose the
        // branch in the chip click handlers.
        hashtagContainerCatalog = (FlowLayout) view.findViewById(R.id.hashtagContainerCatalog);
        hashtagContainerPhotographer = (FlowLayout) view.findViewById(R.id.hashtagContainerPhotographer);

        editDateFrom = (TextView)view.findViewById(R.id.editDateFrom);
        editDateFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get Current Date
                Calendar c = Calendar.getInstance();
                // Calendar.MONTH is zero-based, which is the form DatePickerDialog takes, so the
                // picker opens on today; onDateSet adds 1 back.
                int mYear = c.get(Calendar.YEAR);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                int mMonth = c.get(Calendar.MONTH) ;
                // Marks the "from" field as the target before the dialog opens; the shared
                // onDateSet reads this.
                typeEdit = 0;
                DatePickerDialog datePickerDialog = new DatePickerDialog(view.getContext(),R.style.MyDialogTheme,FragmentFilterSearch.this,mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        editDateTo = (TextView)view.findViewById(R.id.editDateTo);
        editDateTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Get Current Date
                Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR);
                int mDay = c.get(Calendar.DAY_OF_MONTH);
                int mMonth = c.get(Calendar.MONTH) ;
                // Marks the "to" field as the target, which makes onDateSet check the chosen date
                // against the "from" text.
                typeEdit = 1;
                DatePickerDialog datePickerDialog = new DatePickerDialog(view.getContext(), R.style.MyDialogTheme, FragmentFilterSearch.this, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        // The group is checked before the listener is attached, so showOnly keeps its starting 0,
        // which matches txtAll.
        final RadioGroup rbg = (RadioGroup)view.findViewById(R.id.myRadioGroup);
        rbg.check(R.id.txtAll);

        rbg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids other than these two leave showOnly unchanged.
                switch (checkedId) {
                    case  R.id.txtAll:
                        showOnly = 0;
                        break;
                    case  R.id.txtContains:
                        showOnly = 1;
                        break;
                }

            }
        });
    }
    //endregion

    //region [ initTablet ].........
    private void initTablet(View view){
        // Wires the six tablet tabs. Each click first redraws the tab state and then sets typeTab,
        // so onTabSelectionTablet always sees the previous code.
        tabTablet1 = (RelativeLayout)view.findViewById(R.id.tabTablet1);
        tabTablet1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelectionTablet(v);
                typeTab = 2;
            }
        });
        tabTablet2 = (RelativeLayout)view.findViewById(R.id.tabTablet2);
        tabTablet2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelectionTablet(v);
                typeTab = 1;
            }
        });
        tabTablet3 = (RelativeLayout)view.findViewById(R.id.tabTablet3);
        tabTablet3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelectionTablet(v);
                typeTab = 9;
            }
        });
        tabTablet4 = (RelativeLayout)view.findViewById(R.id.tabTablet4);
        tabTablet4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelectionTablet(v);
                typeTab = 10;
            }
        });
        tabTablet5 = (RelativeLayout)view.findViewById(R.id.tabTablet5);
        tabTablet5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelectionTablet(v);
                typeTab = 999;
            }
        });
        tabTablet6 = (RelativeLayout)view.findViewById(R.id.tabTablet6);
        // The sixth tablet tab starts hidden, so code 1000 and the row filters are not reachable
        // from the tablet layout while it stays hidden.
        tabTablet6.setVisibility(View.GONE);
        tabTablet6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelectionTablet(v);
                typeTab = 1000;
            }
        });
    }

    /**
     * Clears every tablet tab's indicator and bold text, resets the date and photographer
     * controls, and then marks the tab whose tag is 1 to 6 and shows the sections that tab uses.
     */
    private void onTabSelectionTablet(View view){
        getView().findViewById(R.id.indicatorTablet1).setVisibility(View.GONE);
        getView().findViewById(R.id.indicatorTablet2).setVisibility(View.GONE);
        getView().findViewById(R.id.indicatorTablet3).setVisibility(View.GONE);
        getView().findViewById(R.id.indicatorTablet4).setVisibility(View.GONE);
        getView().findViewById(R.id.indicatorTablet5).setVisibility(View.GONE);
        getView().findViewById(R.id.indicatorTablet6).setVisibility(View.GONE);

        ((TextView)getView().findViewById(R.id.txtTablet1)).setTypeface(null, Typeface.NORMAL );
        ((TextView)getView().findViewById(R.id.txtTablet2)).setTypeface(null, Typeface.NORMAL);
        ((TextView)getView().findViewById(R.id.txtTablet3)).setTypeface(null, Typeface.NORMAL);
        ((TextView)getView().findViewById(R.id.txtTablet4)).setTypeface(null, Typeface.NORMAL);
        ((TextView)getView().findViewById(R.id.txtTablet5)).setTypeface(null, Typeface.NORMAL);
        ((TextView)getView().findViewById(R.id.txtTablet6)).setTypeface(null, Typeface.NORMAL);

        // updateComponentDiscoverer(false) puts typeDate back to 1 and rechecks radiobutton1, so
        // any earlier date option is lost when the tab changes.
        getView().findViewById(R.id.resultPhotographer).setVisibility(View.GONE);
        getView().findViewById(R.id.actionPhotographer).setVisibility(View.GONE);
        updateComponentDiscoverer(false);

        // The tab's tag is parsed as an integer. A tag outside 1 to 6 leaves every tab unmarked,
        // with only the resets above applied.
        switch(Integer.valueOf(view.getTag().toString())){
            case (1):
                getView().findViewById(R.id.indicatorTablet1).setVisibility(View.VISIBLE);
                ((TextView)getView().findViewById(R.id.txtTablet1)).setTypeface(((TextView)getView().findViewById(R.id.txtTablet1)).getTypeface(), Typeface.BOLD);
                getView().findViewById(R.id.actionCatalog).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.actionDate).setVisibility(View.VISIBLE);
                break;
            // Only the second tab shows the photographer header.
            case (2):
                getView().findViewById(R.id.indicatorTablet2).setVisibility(View.VISIBLE);
                ((TextView)getView().findViewById(R.id.txtTablet2)).setTypeface(((TextView)getView().findViewById(R.id.txtTablet2)).getTypeface(), Typeface.BOLD);
                getView().findViewById(R.id.actionCatalog).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.actionDate).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.actionPhotographer).setVisibility(View.VISIBLE);
                break;
            case (3):
                getView().findViewById(R.id.indicatorTablet3).setVisibility(View.VISIBLE);
                ((TextView)getView().findViewById(R.id.txtTablet3)).setTypeface(((TextView)getView().findViewById(R.id.txtTablet3)).getTypeface(), Typeface.BOLD);
                getView().findViewById(R.id.actionCatalog).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.actionDate).setVisibility(View.VISIBLE);
                break;
            case (4):
                getView().findViewById(R.id.indicatorTablet4).setVisibility(View.VISIBLE);
                ((TextView)getView().findViewById(R.id.txtTablet4)).setTypeface(((TextView)getView().findViewById(R.id.txtTablet4)).getTypeface(), Typeface.BOLD);
                getView().findViewById(R.id.actionCatalog).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.actionDate).setVisibility(View.VISIBLE);
                break;
            case (5):
                getView().findViewById(R.id.indicatorTablet5).setVisibility(View.VISIBLE);
                ((TextView)getView().findViewById(R.id.txtTablet5)).setTypeface(((TextView)getView().findViewById(R.id.txtTablet5)).getTypeface(), Typeface.BOLD);
                getView().findViewById(R.id.actionCatalog).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.actionDate).setVisibility(View.VISIBLE);
                break;
            // The sixth tab shows only the date header and the discoverer header. It switches the
            // date area to the custom range and sets typeDate to 6 after the reset call has set it
            // to 1.
            case (6):
                getView().findViewById(R.id.indicatorTablet6).setVisibility(View.VISIBLE);
                ((TextView)getView().findViewById(R.id.txtTablet6)).setTypeface(((TextView)getView().findViewById(R.id.txtTablet6)).getTypeface(), Typeface.BOLD);
                getView().findViewById(R.id.resultPhotographer).setVisibility(View.GONE);
                getView().findViewById(R.id.actionPhotographer).setVisibility(View.GONE);
                getView().findViewById(R.id.resultCatalog).setVisibility(View.GONE);
                getView().findViewById(R.id.actionCatalog).setVisibility(View.GONE);
                getView().findViewById(R.id.resultDate).setVisibility(View.GONE);
                getView().findViewById(R.id.actionDate).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.actionDiscoverer).setVisibility(View.VISIBLE);
                updateComponentDiscoverer(true);
                typeDate = 6;
                break;
        }
    }

    /**
     * Turns typeDate into the values sent on OK. Options 1 to 5 send empty dates with a fixed
     * label, and only option 6 reads the two date fields.
     */
    private void extractDataFilter(){
        switch (typeDate){
            case (1): //Date
                dateFrom = "";dateTo = "";dateOptionLabel = "";
                break;
            case (2): //Hoy
                dateFrom = "";dateTo = "";dateOptionLabel = "today";
                break;
            case (3): //Ultima semana
                dateFrom = "";dateTo = "";dateOptionLabel = "last-week";
                break;
            case (4): //Ultimo mes
                dateFrom = "";dateTo = "";dateOptionLabel = "last-month";
                break;
            case (5): //Ultimo año
                dateFrom = "";dateTo = "";dateOptionLabel = "last-year";
                break;
            case (6): //custom 6
                // The text is read as onDateSet wrote it, d/m/yyyy without zero padding.
                dateFrom = ((TextView)getView().findViewById(R.id.editDateFrom)).getText().toString();
                dateTo = ((TextView)getView().findViewById(R.id.editDateTo)).getText().toString();
                // If "from" is set but "to" is empty, both are sent as "" while the label stays
                // "custom". onDateSet refuses a "to" date until a "from" date exists.
                if(dateTo.isEmpty()){
                    dateFrom = "";
                    dateTo = "";
                }
                dateOptionLabel = "custom";
                break;
        }
    }
    //endregion

    //region [  initMobile  ].........
    private void initMobile(View view){
        // Wires the six phone tabs with the same codes as the tablet, 2, 1, 9, 10, 999 and 1000,
        // and all six stay visible here.
        tabMobile1 = (RelativeLayout)view.findViewById(R.id.tabMobile1);
        tabMobile1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelection(v);
                typeTab = 2;
            }
        });
        tabMobile2 = (RelativeLayout)view.findViewById(R.id.tabMobile2);
        tabMobile2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelection(v);
                typeTab = 1;
            }
        });
        tabMobile3 = (RelativeLayout)view.findViewById(R.id.tabMobile3);
        tabMobile3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelection(v);
                typeTab = 9;
            }
        });
        tabMobile4 = (RelativeLayout)view.findViewById(R.id.tabMobile4);
        tabMobile4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelection(v);
                typeTab = 10;
            }
        });
        tabMobile5 = (RelativeLayout)view.findViewById(R.id.tabMobile5);
        tabMobile5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelection(v);
                typeTab = 999;
            }
        });
        tabMobile6 = (RelativeLayout)view.findViewById(R.id.tabMobile6);
        tabMobile6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTabSelection(v);
                typeTab = 1000;
            }
        });
    }

    /**
     * Does the same as onTabSelectionTablet for the phone layout, but marks the selected tab by
     * tinting its icon instead of bolding its text. It also hides the discoverer header and its
     * area before the switch.
     */
    public void onTabSelection(View view){
        // Every indicator and icon is reset first, with icons given the unselected tint, so
        // exactly one tab is marked after the switch.
        getView().findViewById(R.id.indicatorMobile1).setVisibility(View.GONE);
        getView().findViewById(R.id.indicatorMobile2).setVisibility(View.GONE);
        getView().findViewById(R.id.indicatorMobile3).setVisibility(View.GONE);
        getView().findViewById(R.id.indicatorMobile4).setVisibility(View.GONE);
        getView().findViewById(R.id.indicatorMobile5).setVisibility(View.GONE);
        getView().findViewById(R.id.indicatorMobile6).setVisibility(View.GONE);

        ((ImageView)getView().findViewById(R.id.imgMobile1)).setImageDrawable(KMDrawable.getColorChange(getActivity(), R.drawable.ic_doc, Color.parseColor("#ababab")));
        ((ImageView)getView().findViewById(R.id.imgMobile2)).setImageDrawable(KMDrawable.getColorChange(getActivity(), R.drawable.ic_image_file,Color.parseColor("#ababab")));
        ((ImageView)getView().findViewById(R.id.imgMobile3)).setImageDrawable(KMDrawable.getColorChange(getActivity(), R.drawable.ic_audio_file,Color.parseColor("#ababab")));
        ((ImageView)getView().findViewById(R.id.imgMobile4)).setImageDrawable(KMDrawable.getColorChange(getActivity(), R.drawable.ic_video_file,Color.parseColor("#ababab")));
        ((ImageView)getView().findViewById(R.id.imgMobile5)).setImageDrawable(KMDrawable.getColorChange(getActivity(), R.drawable.ic_folder_item_catalog,Color.parseColor("#ababab")));
        ((ImageView)getView().findViewById(R.id.imgMobile6)).setImageDrawable(KMDrawable.getColorChange(getActivity(), R.drawable.ic_discoverer,Color.parseColor("#ababab")));


        // Hides the tab-specific sections. The switch below then shows those the selected tab
        // uses.
        getView().findViewById(R.id.resultPhotographer).setVisibility(View.GONE);
        getView().findViewById(R.id.actionPhotographer).setVisibility(View.GONE);
        getView().findViewById(R.id.actionDiscoverer).setVisibility(View.GONE);
        getView().findViewById(R.id.resultDiscoverer).setVisibility(View.GONE);
        updateComponentDiscoverer(false);

        // The parsed tag picks the tab. A value outside 1 to 6 leaves every tab in its unselected
        // state.
        switch(Integer.valueOf(view.getTag().toString())){
            case (1):
                getView().findViewById(R.id.indicatorMobile1).setVisibility(View.VISIBLE);
                ((ImageView)getView().findViewById(R.id.imgMobile1)).setImageDrawable(KMDrawable.getColorChange(getActivity(), R.drawable.ic_doc,Color.parseColor("#00a5d3")));
                getView().findViewById(R.id.actionCatalog).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.actionDate).setVisibility(View.VISIBLE);
                break;
            case (2):
                getView().findViewById(R.id.indicatorMobile2).setVisibility(View.VISIBLE);
                ((ImageView)getView().findViewById(R.id.imgMobile2)).setImageDrawable(KMDrawable.getColorChange(getActivity(), R.drawable.ic_image_file,Color.parseColor("#00a5d3")));
                getView().findViewById(R.id.actionCatalog).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.actionDate).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.actionPhotographer).setVisibility(View.VISIBLE);
                break;
            case (3):
                getView().findViewById(R.id.indicatorMobile3).setVisibility(View.VISIBLE);
                ((ImageView)getView().findViewById(R.id.imgMobile3)).setImageDrawable(KMDrawable.getColorChange(getActivity(), R.drawable.ic_audio_file,Color.parseColor("#00a5d3")));
                getView().findViewById(R.id.actionCatalog).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.actionDate).setVisibility(View.VISIBLE);
                break;
            case (4):
                getView().findViewById(R.id.indicatorMobile4).setVisibility(View.VISIBLE);
                ((ImageView)getView().findViewById(R.id.imgMobile4)).setImageDrawable(KMDrawable.getColorChange(getActivity(), R.drawable.ic_video_file,Color.parseColor("#00a5d3")));
                getView().findViewById(R.id.actionCatalog).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.actionDate).setVisibility(View.VISIBLE);
                break;
            case (5):
                getView().findViewById(R.id.indicatorMobile5).setVisibility(View.VISIBLE);
                ((ImageView)getView().findViewById(R.id.imgMobile5)).setImageDrawable(KMDrawable.getColorChange(getActivity(), R.drawable.ic_folder_item_catalog,Color.parseColor("#00a5d3")));
                getView().findViewById(R.id.actionCatalog).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.actionDate).setVisibility(View.VISIBLE);
                break;
            // Same rules as the tablet's sixth tab: the date header stays, the catalog and
            // photographer sections go, the discoverer section shows and typeDate becomes 6.
            case (6):
                getView().findViewById(R.id.indicatorMobile6).setVisibility(View.VISIBLE);
                ((ImageView)getView().findViewById(R.id.imgMobile6)).setImageDrawable(KMDrawable.getColorChange(getActivity(), R.drawable.ic_discoverer,Color.parseColor("#00a5d3")));
                getView().findViewById(R.id.resultPhotographer).setVisibility(View.GONE);
                getView().findViewById(R.id.actionPhotographer).setVisibility(View.GONE);
                getView().findViewById(R.id.resultCatalog).setVisibility(View.GONE);
                getView().findViewById(R.id.actionCatalog).setVisibility(View.GONE);
                getView().findViewById(R.id.resultDate).setVisibility(View.GONE);
                getView().findViewById(R.id.actionDate).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.actionDiscoverer).setVisibility(View.VISIBLE);
                updateComponentDiscoverer(true);
                typeDate = 6;
                break;
        }
    }

    /**
     * With true, the preset date buttons are hidden and the custom range is shown, while rb1 is
     * left checked. With false, the presets come back with rb1 checked and the custom range is
     * hidden, and typeDate goes back to 1 to match; the sixth-tab branch sets it to 6 after this
     * call.
     */
    private void updateComponentDiscoverer(boolean aStatus){
        if(aStatus){
            _radiobutton1.setChecked(aStatus);
            _radiobutton1.setVisibility(View.GONE);
            _radiobutton2.setChecked(!aStatus);
            _radiobutton2.setVisibility(View.GONE);
            _radiobutton3.setChecked(!aStatus);
            _radiobutton3.setVisibility(View.GONE);
            _radiobutton4.setChecked(!aStatus);
            _radiobutton4.setVisibility(View.GONE);
            _radiobutton5.setChecked(!aStatus);
            _radiobutton5.setVisibility(View.GONE);
            _radiobutton6.setChecked(!aStatus);
            _radiobutton6.setVisibility(View.GONE);
            getView().findViewById(R.id.lytcustomDate).setVisibility(View.VISIBLE);
        }else{
            _radiobutton1.setChecked(!aStatus);
            _radiobutton1.setVisibility(View.VISIBLE);
            _radiobutton2.setChecked(aStatus);
            _radiobutton2.setVisibility(View.VISIBLE);
            _radiobutton3.setChecked(aStatus);
            _radiobutton3.setVisibility(View.VISIBLE);
            _radiobutton4.setChecked(aStatus);
            _radiobutton4.setVisibility(View.VISIBLE);
            _radiobutton5.setChecked(aStatus);
            _radiobutton5.setVisibility(View.VISIBLE);
            _radiobutton6.setChecked(aStatus);
            _radiobutton6.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.lytcustomDate).setVisibility(View.GONE);
            typeDate = 1;
        }
    }
    //endregion

    //region [ onDateSet DatePickerDialog.OnDateSetListener ].........
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Called for both date fields; typeEdit tells which one was opened.
        int vyear = year;
        // Picker months are zero-based, so a picked month of 0 is written as 1.
        int vmonth = monthOfYear + 1;
        int vday = dayOfMonth;

        if(typeEdit == 0) {
            // The "from" field is written without any comparison against editDateTo. Day 5 of
            // month 3 becomes "5/3/" plus the year.
            editDateFrom.setText(String.valueOf(vday) + "/" + String.valueOf(vmonth) + "/" + String.valueOf(vyear));
        }else{ // = 1
            String editDateFromtxt = editDateFrom.getText().toString();
            if (editDateFromtxt.isEmpty()) {
                // With no "from" date, the "to" field is left as it was.
                Snackbar.make(getView(), "Error: Seleccione la fecha inicial.", Snackbar.LENGTH_SHORT).show();
            }
            else {
                // A "to" date is only accepted once a "from" date exists. The "from" text is split
                // back into parts, so it must keep the three-part form written above. A rejected
                // range empties the field, which shows its "Hasta" hint again.
                final String[] tokenDateFrom = editDateFromtxt.split("/");
                // Dates are "d/m/yyyy"; month and day only matter when the larger units are equal
                if (Integer.valueOf(tokenDateFrom[2]) > vyear) {
                    // Rejected when the "from" year is later, whatever the month and day.
                    Snackbar.make(getView(), "Error: Fecha final menor que la inicial.", Snackbar.LENGTH_SHORT).show();
                    editDateTo.setText("");
                } else if (Integer.valueOf(tokenDateFrom[2]) == vyear
                        && Integer.valueOf(tokenDateFrom[1]) > vmonth) {
                    Snackbar.make(getView(), "Error: Fecha final menor que la inicial.", Snackbar.LENGTH_SHORT).show();
                    editDateTo.setText("");
                } else if (Integer.valueOf(tokenDateFrom[2]) == vyear
                        && Integer.valueOf(tokenDateFrom[1]) == vmonth
                        && Integer.valueOf(tokenDateFrom[0]) > vday) {
                    // With "from" at "20/5/Y", picking the 10th of the same month and year reaches
                    // this branch, because 20 > 10.
                    Snackbar.make(getView(), "Error: Fecha final menor que la inicial.", Snackbar.LENGTH_SHORT).show();
                    editDateTo.setText("");
                } else {
                    // Equal dates pass all three checks, so "20/5/Y" to "20/5/Y" is accepted.
                    editDateTo.setText(String.valueOf(vday) + "/" + String.valueOf(vmonth) + "/" + String.valueOf(vyear));
                }
            }
        }
    }
    //endregion

    private void onCheckRadiobuttonDate(View view){
        // Unchecks all six buttons and then checks only the one named by the tag. This keeps them
        // mutually exclusive however they are grouped in the layout.
        _radiobutton1.setChecked(false);
        _radiobutton2.setChecked(false);
        _radiobutton3.setChecked(false);
        _radiobutton4.setChecked(false);
        _radiobutton5.setChecked(false);
        _radiobutton6.setChecked(false);

        // The tag must be set to a number string before this call; the click handlers do that.
        Integer tag =  Integer.valueOf(view.getTag().toString());
        switch (tag) {
            case (1):
                _radiobutton1.setChecked(true);
                getView().findViewById(R.id.lytcustomDate).setVisibility(View.GONE);
                break;
            case (2):
                _radiobutton2.setChecked(true);
                getView().findViewById(R.id.lytcustomDate).setVisibility(View.GONE);
                break;
            case (3):
                _radiobutton3.setChecked(true);
                getView().findViewById(R.id.lytcustomDate).setVisibility(View.GONE);
                break;
            case (4):
                _radiobutton4.setChecked(true);
                getView().findViewById(R.id.lytcustomDate).setVisibility(View.GONE);
                break;
            case (5):
                _radiobutton5.setChecked(true);
                getView().findViewById(R.id.lytcustomDate).setVisibility(View.GONE);
                break;
            // Only option 6 shows the custom range fields.
            case (6):
                _radiobutton6.setChecked(true);
                getView().findViewById(R.id.lytcustomDate).setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Rebuilds both chip containers from the response: one catalog chip per catalog entry, keyed
     * by its folder_id, and one photographer chip per entry with a real author name, keyed by
     * array position.
     */
    @Override
    public void resultJsonRPC(String aResult, Integer aId) {
        if(documents == null)
            documents = new ArrayList<HashMap<String, String>>();

        // The containers are emptied first, so a repeated result replaces the chips instead of
        // adding more.
        hashtagContainerCatalog.removeAllViews();
        hashtagContainerPhotographer.removeAllViews();
        try {
            JSONObject jresult = new JSONObject(aResult);
            // The "result" value is read as a string and parsed again, so it must hold a JSON
            // object.
            JSONObject jitemresult = new JSONObject(jresult.getString("result").toString());

            JSONArray arrayCatalog = new JSONArray(jitemresult.getString("catalogs").toString());
            JSONArray arrayPhotographer = new JSONArray(jitemresult.getString("fotografos").toString());

            for(int i=0; i < arrayCatalog.length();i++)
            {
                JSONObject item =  arrayCatalog.getJSONObject(i);

                // The chip id is folder_id parsed as an integer. A value that is not numeric
                // throws NumberFormatException, which the JSONException handler does not catch.
                createdHasTags(hashtagContainerCatalog,item.getString("folder_name"),
                               getResources().getColor(R.color.colorSecondText80),
                               Integer.valueOf(item.getString("folder_id")),
                               getResources().getColor(R.color.colorSecondText));
            }

            for(int i=0; i < arrayPhotographer.length();i++)
            {
                JSONObject item =  arrayPhotographer.getJSONObject(i);
                // Skips authors that are empty or the literal text "null". A skipped entry still
                // uses up its index, so photographer chip ids can have gaps, for example 0 and 2.
                if(item.getString("author") != null && !item.getString("author").isEmpty() && !item.getString("author").equals(("null"))){
                    createdHasTags(hashtagContainerPhotographer,
                                   item.getString("author"),
                                   getResources().getColor(R.color.colorSecondText80),
                                   i,
                                   getResources().getColor(R.color.colorSecondText));
                }
            }
        } catch (JSONException e) {
            // Parsing stops at the first error, and any chips already added stay on screen.
            e.printStackTrace();
        }
    }

    /**
     * Registers the receiver of the 403 notice sent by resultJsonRPCError.
     */
    public void setOnBackToken(IBackToken aBackToken){
        _callBackToken = aBackToken;
    }

    /**
     * Reads result.code from the error body. Only 403 is acted on, by calling onShowBackToken if a
     * receiver is set.
     */
    @Override
    public void resultJsonRPCError(String aResult, Integer aId) {
        try {
            JSONObject jresult = new JSONObject(aResult);

            // A missing "result" object or "code" value throws JSONException, which is only
            // logged.
            if (jresult.getJSONObject("result").getInt("code") == 403) {
                if(_callBackToken != null)
                    _callBackToken.onShowBackToken();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one tappable chip to aContainer. The chip's view id is aId, and tapping it calls
     * selectedHashTag with that id.
     */
    private void createdHasTags(final FlowLayout aContainer,String aTitle,int aColorBg,int aId,int aColorText){
        FlowLayout.LayoutParams hashTagLayoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        hashTagLayoutParams.setMargins(2, 2, 2, 2);

        // Inflated with no parent; the FlowLayout params with 2px margins are set next.
        LinearLayout textView = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.hashtag_item, null);
        textView.setBackgroundColor(aColorBg);
        textView.setLayoutParams(hashTagLayoutParams);
        textView.setId(aId);

        ImageView img = (ImageView)textView.findViewById(R.id.imgHasTag);
        // The check icon starts hidden, and its visibility is the chip's selected state that
        // selectedHashTag reads and flips.
        img.setImageDrawable(KMDrawable.getColorChange(getActivity().getBaseContext(), R.drawable.ic_ok,Color.GREEN));
        img.setVisibility(View.GONE);

        TextView title = (TextView) textView.findViewById(R.id.hashtagTextView);
        title.setTextColor(aColorText);
        title.setText(aTitle);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dispatches by container id; a chip in any other container does nothing when
                // tapped.
                switch (aContainer.getId()){
                    case (R.id.hashtagContainerCatalog):
                        Log.e("Catalogo","111");
                        selectedHashTag(aContainer,v.getId());
                        break;
                    case (R.id.hashtagContainerPhotographer):
                        Log.e("Photographer","112");
                        selectedHashTag(aContainer,v.getId());
                        break;
                }
            }
        });
        aContainer.addView(textView);
    }

    /**
     * Finds the first chip whose id is aId and flips its check icon. Selecting adds a catalog
     * chip's id, or a photographer chip's text, to its list; deselecting removes that entry.
     * Returns the chip's new state, or false if no chip matched.
     */
    private boolean selectedHashTag(FlowLayout aContainer,int aId){
        boolean status = false;
        for (int i = 0; i < aContainer.getChildCount(); i++)
        {
            final View view = aContainer.getChildAt(i);

            // If two chips share an id, only the first is toggled, because the loop breaks after a
            // match.
            if (view instanceof LinearLayout && view.getId() == aId) {
                if (view.findViewById(R.id.imgHasTag).getVisibility() == View.GONE) {
                    view.findViewById(R.id.imgHasTag).setVisibility(View.VISIBLE);
                    status = true;
                    if(aContainer.getId() == R.id.hashtagContainerCatalog) {
                        // Catalog selections are stored by id and photographer selections by shown
                        // name, which is the form each takes in the OK map.
                        catalog.add(String.valueOf(view.getId()));
                    }
                    else if(aContainer.getId() == R.id.hashtagContainerPhotographer) {
                        photographer.add(((TextView) view.findViewById(R.id.hashtagTextView)).getText().toString());
                    }
                } else {
                    view.findViewById(R.id.imgHasTag).setVisibility(View.GONE);
                    status = false;
                    if(aContainer.getId() == R.id.hashtagContainerCatalog) {
                        // Removes one matching entry if present, so a value missing from the list
                        // is ignored.
                        int indexof = catalog.indexOf(String.valueOf(view.getId()));
                        if(indexof != -1)
                            catalog.remove(indexof);
                    }
                    else if(aContainer.getId() == R.id.hashtagContainerPhotographer) {
                        int indexof = photographer.indexOf(((TextView) view.findViewById(R.id.hashtagTextView)).getText().toString());
                        if(indexof != -1)
                            photographer.remove(indexof);
                    }

                }
                break;
            }
        }
        return status;
    }

    /**
     * Adds one chip per map in aList, titled with the map's aKey value and given ids 0, 1, 2 and
     * so on by position. aView must be a FlowLayout, and each map must hold aKey or the toString
     * call throws NullPointerException.
     */
    private void addHashTag(View aView,ArrayList<HashMap<String,String>> aList,String aKey){
        FlowLayout.LayoutParams hashTagLayoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        hashTagLayoutParams.setMargins(16, 16, 16, 16);
        int i = 0;
        for (HashMap<String,String> hashtag : aList)
        {
            createdHasTags((FlowLayout)aView,
                           hashtag.get(aKey).toString(),
                           getResources().getColor(R.color.colorSecondText80),
                           i,
                           getResources().getColor(R.color.colorSecondText));
            i++;
        }
    }

    /**
     * Reads the filter rows into filtersDiscoverer, but only when typeTab is 1000.
     */
    private void extactFilterDiscoverer(){
        // Each press builds the list anew from the rows shown.
        filtersDiscoverer.clear();
        // On every other tab the list stays empty, so "filters" is sent as "".
        if(typeTab == 1000) {
            for (int i = 0; i < lytDynamicFrm.getChildCount(); i++) {
                View view = lytDynamicFrm.getChildAt(i);
                // Every row is inflated from the same layout, so the lookups are scoped to the row
                // view to get that row's own controls.
                TextView txtFilter = (TextView) view.findViewById(R.id.txtFilter);
                Log.e("txtFilter",txtFilter.getText().toString());
                EditText txtPhraseSearch = (EditText) view.findViewById(R.id.txtPhraseSearch);
                Log.e("txtPhraseSearch", txtPhraseSearch.getText().toString());
                TextView txtFilterCriteria = (TextView) view.findViewById(R.id.txtFilterCriteria);
                Log.e("txtFilterCriteria", txtFilterCriteria.getText().toString());
                // Rows with an empty phrase are skipped entirely.
                if (!txtPhraseSearch.getText().toString().isEmpty()) {
                    String criterio = txtFilterCriteria.getText().toString();
                    // Criteria "y", "o" and "no" in any case become "and", "or" and "not"; any
                    // other text is kept as shown.
                    if (criterio.toLowerCase().equals("y"))
                        criterio = "and";
                    else if (criterio.toLowerCase().equals("o"))
                        criterio = "or";
                    else if (criterio.toLowerCase().equals("no"))
                        criterio = "not";

                    String value = "";
                    // The row's tag, written by onDialogFilter, picks the field name. Tags "-1"
                    // and "2" match no case, so the field part is sent as "". The tag must hold a
                    // number string, or Integer.valueOf throws.
                    switch (Integer.valueOf(txtFilter.getTag().toString())) {
                        case 0:
                            value = "creator";
                            break; //Autor
                        case 1:
                            value = "title";
                            break; //Titulo
                        case 3:
                            value = "subject";
                            break; //Sujeto or Asunto
                        case 4:
                            value = "description";
                            break; //Descripcion
                        case 5:
                            value = "publisher";
                            break; //Editor
                        case 6:
                            value = "contributor";
                            break; //Contribuidor
                        case 7:
                            value = "date";
                            break; //Fecha
                        case 8:
                            value = "type";
                            break; //Tipo
                        case 9:
                            value = "format";
                            break; //Formato
                        case 10:
                            value = "identifier";
                            break; //Identificador
                        case 11:
                            value = "source";
                            break; //Fuente
                        case 12:
                            value = "relation";
                            break; //Relacion
                        case 13:
                            value = "language";
                            break; //Lenguaje
                    }
                    // A row with field tag "0", phrase "river" and criterion "Y" gives
                    // "creator,river,and".
                    filtersDiscoverer.add(value + "," + txtPhraseSearch.getText().toString() + "," + criterio);
                    Log.e("row",".................");
                }
            }
        }
    }
    //endregion
}
