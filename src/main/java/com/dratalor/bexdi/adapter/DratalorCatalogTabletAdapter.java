/*
 * Fills a ListView with plain strings, one title TextView per row. Inflated rows are reused, and a
 * ViewHolder kept in each row's tag avoids repeated view lookups.
 */
package com.dratalor.bexdi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dratalor.bexdi.R;

import java.util.ArrayList;

public class DratalorCatalogTabletAdapter extends ArrayAdapter<String> {
    private ListView listView;

    private float density = 2.0f;


    public DratalorCatalogTabletAdapter(Context context, ArrayList<String> objects) {
        // The resource id is 0 because getView inflates its own row layout.
        super(context, 0, objects);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder  holder  = null;     // view lookup cache stored in tag

        // A new row is inflated only when there is nothing to recycle. Otherwise the holder saved
        // in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lyt_item_list_catalog_tablet, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.txtTitle);

            assert convertView != null;
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String object = getItem(position);
        holder.title.setText(object);

        return convertView;
    }

    // View lookup cache
    private static class ViewHolder {
        public TextView     title;
        public Integer      id;
    }
}
