/*
 * Shows a grid of shelves from a list of maps, inflating lyt_item_estanteria_grid for each cell.
 * The only per-row data shown is the "title" value written into the cell's text view. The item
 * count always follows the size of the list passed in, so changes to that list appear after the
 * adapter is notified.
 */
package com.dratalor.bexdi.adapter;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dratalor.bexdi.R;

import java.util.HashMap;
import java.util.List;

public class DratalorAdapterGridEstanteria extends RecyclerView.Adapter<DratalorAdapterGridEstanteria.EstanteriaViewHolder> {

    private List<HashMap<String, Object>> mData;
    private Fragment mCallback = null;

    /**
     * Holder for one shelf cell; ButterKnife fills title in the constructor.
     */
    public static class EstanteriaViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.title)
        TextView title;
        int id;

        public EstanteriaViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            id = -1;
        }
    }

    public DratalorAdapterGridEstanteria(List<HashMap<String, Object>> aData,Fragment aCallback) {
        mData = aData;
        mCallback = aCallback;
    }

    @Override
    public EstanteriaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lyt_item_estanteria_grid, parent, false);
        return new EstanteriaViewHolder(v);
    }

    @Override
    public void onBindViewHolder(EstanteriaViewHolder holder, int position) {
        final HashMap<String,Object> row = mData.get(position);
        // Each row needs a non-null "title", or toString throws. The value is displayed as plain
        // text.
        holder.title.setText(row.get("title").toString());

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

}
