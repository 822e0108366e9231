/*
 * Shows a list of projects, each row a map with "id", "name" and "description", as title and
 * description lines in a RecyclerView. A row tap and the row's popup menu report to the owning
 * fragment, which must be a FragmentMisProyectos. Choosing delete only records the row's position.
 * The caller then calls remove() to drop that row. Editar updates a row in place by matching its
 * id.
 */
package com.dratalor.bexdi.adapter;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dratalor.bexdi.R;
import com.dratalor.bexdi.fragment.FragmentMisProyectos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DratalorAdapterMisProyectos extends RecyclerView.Adapter<DratalorAdapterMisProyectos.MisProyectoViewHolder> {

    /**
     * Cast to FragmentMisProyectos on every click, so any other Fragment type fails with a
     * ClassCastException at that point.
     */
    private Fragment mCallback  = null;
    /**
     * Position waiting for remove(), or -1 when no deletion is pending. Only the delete menu
     * action sets it.
     */
    private Integer  mPosition  = -1;

    /**
     * At first this is the same list the caller passed in. After remove() it is a new list, so the
     * caller's list no longer changes with it.
     */
    public List<HashMap<String,Object> > mData;

    public DratalorAdapterMisProyectos(List<HashMap<String,Object> > aData, Fragment aCallback){
        mData       = aData;
        mCallback   = aCallback;
    }

    @Override
    public MisProyectoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lyt_item_mis_proyecto, parent, false);

        return new MisProyectoViewHolder(itemView);
    }

    public void add(HashMap<String,Object> aValue ){
        mData.add( aValue );
        notifyDataSetChanged();
    }

    /**
     * Compares ids as integers, so "7" and "07" match. Only the first matching row gets the new
     * name and description. A missing or non-numeric id throws.
     */
    public void Editar(HashMap<String,Object> aValue ){
        for (int i = 0; i<mData.size(); i++){

            Integer mId = Integer.valueOf(mData.get(i).get("id").toString());
            if( mId.equals( Integer.valueOf( aValue.get("id").toString() ) ) ){
                mData.get(i).put("name", aValue.get("name").toString() );
                mData.get(i).put("description", aValue.get("description").toString() );
                // Setting i to the size ends the loop after the first match.
                i = mData.size();
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Copies every row except the one at mPosition into a new list. For example, with 3 rows and
     * mPosition 1, rows 0 and 2 remain. Nothing happens while mPosition is -1.
     */
    public void remove(  ){
        if(mPosition != -1) {
            List<HashMap<String,Object> > mDataTemp = new ArrayList();

            for (int i = 0; i<mData.size(); i++){
                if(i != mPosition )
                    mDataTemp.add( mData.get(i) );
            }

            mData = mDataTemp;
            Log.e("mis proyecto", "" + mPosition);

            // Reset so a second call without a new delete action removes nothing.
            mPosition = -1;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(final MisProyectoViewHolder holder, final int position) {
        HashMap<String, Object> row = mData.get(position);
        holder.txtTitle.setText( row.get("name").toString() );
        holder.txtDescription.setText(row.get("description").toString());
        // The row's id is kept on the holder, so clicks report the project id rather than the list
        // position.
        holder.id = Integer.valueOf(row.get("id").toString() );

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FragmentMisProyectos)mCallback).onOpenMisProyecto( holder.id, holder.txtTitle.getText().toString() );
            }
        });

        // The menu button's view id becomes the project id, which is why v.getId() in the logs
        // prints the project id.
        holder.btnMenuContextual.setId( holder.id );
        holder.btnMenuContextual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PopupMenu popup = new PopupMenu(v.getContext(), v);

                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_mis_proyectos, popup.getMenu());

                // Each menu title is wrapped in a span that colors the whole text black.
                for (int i = 0;i < popup.getMenu().size();i++){
                    MenuItem item = popup.getMenu().getItem(i);
                    SpannableString s = new SpannableString( item.getTitle() );
                    s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s.length(), 0);
                    item.setTitle(s);
                }

                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_edit:
                                Log.e("Action Edit ", "" + v.getId() );
                                ((FragmentMisProyectos)mCallback).onActionMenuItem( 1, holder.id, position );
                                break;

                            case R.id.action_deleted:
                                Log.e("Action deleted ", "" + v.getId() );
                                // Recorded before the fragment is told, so the fragment can call
                                // remove() from its handler. Action code 2 means delete.
                                mPosition = position;

                                ((FragmentMisProyectos)mCallback).onActionMenuItem( 2, holder.id, position );
                                break;

                            default:
                                break;
                        }

                        return true;
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public static class MisProyectoViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.txtTitle)
        TextView        txtTitle;

        @Bind(R.id.txtDescription)
        TextView        txtDescription;

        @Bind(R.id.btnMenuContextual)
        RelativeLayout  btnMenuContextual;

        /**
         * Stays -1 until onBindViewHolder sets it from the row.
         */
        Integer         id      = -1;

        public MisProyectoViewHolder(View itemView){
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
