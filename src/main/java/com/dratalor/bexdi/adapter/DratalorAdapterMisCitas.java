/*
 * Shows a list of projects, each a map with "name", "id", "favorite" and "selected", with a
 * contextual menu and a selection checkbox per row. Menu choices go to
 * FragmentMisProyectos.onActionMenuItem as an action code, the record id and the row position. The
 * favorite, move and delete actions first store the row position in mPosition. The fragment later
 * calls favorite or remove, which act on that stored position and reset it to -1. Checkbox changes
 * write "selected" back into the row, and the batch methods use these flags to build an id list,
 * drop the selected rows and report whether any row is still selected.
 */
package com.dratalor.bexdi.adapter;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dratalor.bexdi.R;
import com.dratalor.bexdi.fragment.FragmentMisProyectos;
import com.dratalor.bexdi.util.DratalorKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DratalorAdapterMisCitas extends RecyclerView.Adapter<DratalorAdapterMisCitas.CitasViewHolder>{

    /**
     * remove and removeAllLotes replace this list with a new one, so a caller keeping the list it
     * passed in does not see those removals.
     */
    public List<HashMap<String, Object>> mData;
    private Fragment mCallback = null;
    /**
     * Position of the row awaiting a follow-up favorite or remove; -1 means none is pending.
     */
    private Integer mPosition = -1;

    public static class CitasViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.txtTitle)
        TextView txtTitle;
        @Bind(R.id.btnMenuContextual)
        RelativeLayout btnMenuContextual;
        @Bind(R.id.chboSelection)
        CheckBox chboSelection;
        Integer id;

        public CitasViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            id = -1;
        }
    }

    public DratalorAdapterMisCitas(List<HashMap<String, Object>> aData,Fragment aCallback) {
        mData = aData;
        mCallback = aCallback;
    }

    @Override
    public CitasViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lyt_item_mis_citas, parent, false);
        return new CitasViewHolder(v);
    }

    /**
     * Does nothing unless a favorite, move or delete action has stored a position. It copies every
     * row except that one, clears the pending position, refreshes the list and tells the fragment
     * whether any selected row remains.
     */
    public void remove(){
        if (this.mPosition != -1){
            List<HashMap<String, Object>> mDataTemp = new ArrayList<HashMap<String,Object>>();
            for (int i = 0; i < this.mData.size(); i++) {
                if(i!= this.mPosition) {
                    mDataTemp.add(this.mData.get(i));
                }
            }
            this.mData = mDataTemp;
            Log.e("mis citas", ""+this.mPosition);
            this.mPosition = -1;
            this.notifyDataSetChanged();

            ((FragmentMisProyectos) this.mCallback).onShowActionLote(isChecbookMultipleAction());
        }
    }

    /**
     * Stores the new flag as a string in the pending row; the menu later reads it back through
     * toString and Integer.valueOf, so 1 shows the unmark title.
     */
    public void favorite(Integer aValue){
        if (this.mPosition != -1){
            this.mData.get(this.mPosition).put("favorite",String.valueOf( aValue));
            Log.e("mis citas", ""+this.mPosition);
            this.mPosition = -1;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(final CitasViewHolder holder, final int position) {
        final HashMap<String,Object> row = mData.get(position);

        holder.txtTitle.setText(DratalorKeys.getHtml(row.get("name").toString()));
        holder.id = Integer.valueOf(row.get("id").toString());
        // Unlike the catalog adapter, the button id here is the record id, so the action logs show
        // the record id and not the position.
        holder.btnMenuContextual.setId(holder.id);
        holder.btnMenuContextual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                //Creating the instance of PopupMenu
                PopupMenu popup = new PopupMenu(v.getContext(),v);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.menu_mis_citas, popup.getMenu());

                for (int i=0;i < popup.getMenu().size();i++){
                    MenuItem item = popup.getMenu().getItem(i);
                    SpannableString s;

                    if(popup.getMenu().getItem(i).getItemId() == R.id.action_favorito){
                        // "favorite" must parse as an integer: 1 shows "Desmarcar como favorito",
                        // any other number shows "Marcar como favorito". Other items keep their
                        // XML titles, and all titles are recoloured black.
                        if(Integer.valueOf( mData.get(position).get("favorite").toString()) == 1) {
                            s = new SpannableString("Desmarcar como favorito");
                        }else{
                            s = new SpannableString("Marcar como favorito");
                        }
                    }else{
                        s = new SpannableString(item.getTitle());
                    }
                    s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s.length(), 0);
                    item.setTitle(s);
                }

                popup.show();
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @SuppressLint("LongLogTag")
                    public boolean onMenuItemClick(MenuItem item) {
                        // Action codes sent to the fragment are 6 details, 4 favorite, 5 move, 3
                        // edit and 7 delete. Only favorite, move and delete set mPosition, because
                        // those expect a later favorite or remove call on this row.
                        switch(item.getItemId()){
                            case R.id.action_details:
                                Log.e("Action detail ", ""+v.getId());
                                ((FragmentMisProyectos) mCallback).onActionMenuItem(6, holder.id, position);
                                break;

                            case R.id.action_favorito:
                                Log.e("Action Favorito ", ""+v.getId());
                                mPosition = position;
                                ((FragmentMisProyectos) mCallback).onActionMenuItem(4, holder.id, position);
                                break;

                            case R.id.action_move_other_project:
                                Log.e("Action move other project ", ""+v.getId());
                                mPosition = position;
                                ((FragmentMisProyectos) mCallback).onActionMenuItem(5, holder.id, position);
                                break;

                            case R.id.action_edit:
                                Log.e("Action Edit ", ""+v.getId());
                                ((FragmentMisProyectos) mCallback).onActionMenuItem(3, holder.id, position);
                                break;

                            case R.id.action_deleted:
                                Log.e("Action deleted ", ""+v.getId());
                                mPosition = position;
                                ((FragmentMisProyectos) mCallback).onActionMenuItem(7, holder.id, position);
                                break;

                        }
                        return true;
                    }
                });

            }
        });

        // detach the listener of a recycled row before restoring this row's state
        holder.chboSelection.setOnCheckedChangeListener(null);
        // "selected" may hold a Boolean (written by the listener below) or a string; toString
        // handles both, and Boolean.valueOf treats only a case-insensitive "true" as checked.
        if (Boolean.valueOf(row.get("selected").toString())){
            holder.chboSelection.setChecked(true);
        }else{
            holder.chboSelection.setChecked(false);
        }

        holder.chboSelection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is written into the row map, which is the same map the batch
                // methods scan, and the fragment is then told whether any row is selected.
                mData.get(position).put("selected",isChecked);

                ((FragmentMisProyectos) mCallback).onShowActionLote(isChecbookMultipleAction());
            }
        });

    }

    /**
     * Reports whether at least one row is selected; setting i to the list size ends the loop at
     * the first hit. An empty list gives false.
     */
    private boolean isChecbookMultipleAction(){
        boolean found = false;
        for (int i = 0; i < mData.size(); i++){
            if(Boolean.valueOf( mData.get(i).get("selected").toString()) == true){
                found = true;
                i = mData.size();
            }
        }

        return found;
    }

    /**
     * Joins the ids of the selected rows in list order with commas; for example, selected ids 4
     * and 9 give "4,9", and no selection gives an empty string.
     */
    public String getSelectionByLotes(){
        ArrayList<String> mList = new ArrayList<String>();
        for (int i = 0; i < mData.size(); i++){
            if(Boolean.valueOf( mData.get(i).get("selected").toString()) == true){
                mList.add( mData.get(i).get("id").toString());
            }
        }
        return TextUtils.join(",", mList);
    }

    /**
     * Keeps only the unselected rows and refreshes the list. Unlike remove, it neither clears
     * mPosition nor notifies the fragment.
     */
    public void removeAllLotes(){
        List<HashMap<String, Object>> mDataTemp = new ArrayList<HashMap<String,Object>>();
        for (int i = 0; i < mData.size(); i++){
            if(Boolean.valueOf( mData.get(i).get("selected").toString()) == false){
                mDataTemp.add(mData.get(i));
            }
        }
        this.mData = mDataTemp;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }



}
