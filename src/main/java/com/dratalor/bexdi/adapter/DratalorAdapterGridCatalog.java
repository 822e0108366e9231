/*
 * Shows catalog entries, each a map with "name", "id", "extension" and "p", as grid rows with an
 * icon chosen by extension. Each row has a contextual popup menu: the folder menu when the
 * extension is "dir", otherwise the file menu. Its items are shown or hidden from the row's
 * permission codes, and a chosen item goes to the fragment's onClickContextualMenu together with
 * the row position. A tap on the row itself calls onOpen(position). The fragment passed in must be
 * a FragmentCatalogPhone, since every click handler casts mCallback to that type.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dratalor.bexdi.R;
import com.dratalor.bexdi.fragment.FragmentCatalogPhone;
import com.lanvitro.core.util.KMDrawable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class DratalorAdapterGridCatalog extends RecyclerView.Adapter<DratalorAdapterGridCatalog.EstanteriaViewHolder>  {

    private List<HashMap<String, Object>> mData;
    private Fragment mCallback = null;

    /**
     * Holder for one catalog row; ButterKnife fills the three bound views in the constructor, so
     * they are ready before onBindViewHolder runs.
     */
    public static class EstanteriaViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.title)
        TextView txtTitle;
        @Bind(R.id.imgCatalog)
        ImageView imgCatalog;
        @Bind(R.id.btnMenuContextual)
        RelativeLayout btnMenuContextual;
        /**
         * Numeric record id parsed from the row's "id" on each bind; -1 until the holder is first
         * bound.
         */
        Integer id;

        public EstanteriaViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            id = -1;
        }
    }

    public DratalorAdapterGridCatalog(List<HashMap<String, Object>> aData,Fragment aCallback) {
        mData = aData;
        mCallback = aCallback;
    }

    @Override
    public EstanteriaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lyt_item_catalog, parent, false);
        return new EstanteriaViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final EstanteriaViewHolder holder, final int position) {
        // Every key read here must be present and non-null, or toString throws. "id" must also be
        // a decimal integer, or Integer.valueOf throws.
        final HashMap<String,Object> row = mData.get(position);
        holder.txtTitle.setText(row.get("name").toString());

        holder.id = Integer.valueOf(row.get("id").toString());

        String extension = row.get("extension").toString()
                ;
        // Lower-casing lets "JPG" or "Dir" match the lower-case literals below and in the menu
        // handlers.
        extension = extension.toLowerCase();
        // Folders always get the folder icon. Other extensions fall into image, audio, video or a
        // generic document icon, each tinted with the same colour; an unknown extension such as
        // "pdf" gets the document icon.
        if(extension.equals("dir")){
            holder.imgCatalog.setImageDrawable(KMDrawable.getColorChange(mCallback.getActivity().getBaseContext(),R.drawable.ic_folder_item_catalog, Color.parseColor("#00a5d3")));
        }else{
            if(extension.equals("jpg") || extension.equals("gif") || extension.equals("jpeg") || extension.equals("svg")){
                holder.imgCatalog.setImageDrawable(KMDrawable.getColorChange(mCallback.getActivity().getBaseContext(),R.drawable.ic_image_file, Color.parseColor("#00a5d3")));
            }else if(extension.equals("mp3") || extension.equals("wma")){
                holder.imgCatalog.setImageDrawable(KMDrawable.getColorChange(mCallback.getActivity().getBaseContext(),R.drawable.ic_audio_file, Color.parseColor("#00a5d3")));
            }else if(extension.equals("avi") || extension.equals("mpg") || extension.equals("mpeg") || extension.equals("mp4")){
                holder.imgCatalog.setImageDrawable(KMDrawable.getColorChange(mCallback.getActivity().getBaseContext(),R.drawable.ic_video_file, Color.parseColor("#00a5d3")));
            }else{
                holder.imgCatalog.setImageDrawable(KMDrawable.getColorChange(mCallback.getActivity().getBaseContext(),R.drawable.ic_doc, Color.parseColor("#00a5d3")));
            }
        }
        // Final copies let the anonymous listeners capture this row's extension and permission
        // string.
        final String finalExtension = extension;
        final String permission = row.get("p").toString();

        // The button's view id carries the adapter position, which onMenuItemClick reads back
        // through v.getId(). For example, the third row gets id 2, so its menu actions report 2.
        holder.btnMenuContextual.setId(position);
        holder.btnMenuContextual.setTag(extension);
        holder.btnMenuContextual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                PopupMenu popup = new PopupMenu(v.getContext(),v);
                //Inflating the Popup using xml file

                if(finalExtension.equals("dir")) {
                    popup.getMenuInflater().inflate(R.menu.menu_folder, popup.getMenu());
                }else{
                    popup.getMenuInflater().inflate(R.menu.menu_file, popup.getMenu());
                }

                // Visibility and title colour are applied after the menu is inflated and before
                // show, so hidden actions never appear.
                onMenuItemStatus(finalExtension,permission,popup);

                popup.show();

                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // The folder and file branches call the same fragment method, so both
                        // report the menu item id and the row position.
                        if(finalExtension.equals("dir")) {

                            onClickMenuFolder(item.getItemId(), v.getId());
                        }else{
                            onClickMenuFile(item.getItemId(), v.getId());
                        }
                        return true;
                    }
                });
            }
        });

        // The position passed to onOpen is the one captured when this row was last bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("tttt","ttttt");
                ((FragmentCatalogPhone)mCallback).onOpen(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Recolours every menu title black and hides actions whose permission code is absent from the
     * row's "p" string, codes split by ",": with "p" = "5,10", a file shows download and preview
     * and hides delete and rename. Items not named here keep their menu XML visibility.
     */
    private void onMenuItemStatus(String aExtension,String aPermission, PopupMenu aPopuMenu){
        List<String> rights = Arrays.asList(aPermission.split(","));
        for (int i=0;i < aPopuMenu.getMenu().size();i++){
            MenuItem item = aPopuMenu.getMenu().getItem(i);

            SpannableString s = new SpannableString(item.getTitle());
            s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s.length(), 0);
            item.setTitle(s);

            // Folder rights are checked separately: "2" controls delete and "3" controls rename.
            // With "p" = "3", a folder shows rename and hides delete. Codes must match exactly
            // with no trimming, so "5, 10" yields " 10" and preview stays hidden.
            if(aExtension.equals("dir")) {

                switch (aPopuMenu.getMenu().getItem(i).getItemId()) {
                    case R.id.action_delete:
                        aPopuMenu.getMenu().getItem(i).setVisible(rights.contains("2"));
                        break;

                    case R.id.action_rename:
                        aPopuMenu.getMenu().getItem(i).setVisible((rights.contains("3")));
                        break;

                }
            }else {
                switch(aPopuMenu.getMenu().getItem(i).getItemId()){

                    case R.id.action_delete:
                        aPopuMenu.getMenu().getItem(i).setVisible((rights.contains("8")));
                        break;

                    case R.id.action_preview:
                        aPopuMenu.getMenu().getItem(i).setVisible((rights.contains("10")));
                        break;

                    case R.id.action_rename:
                        aPopuMenu.getMenu().getItem(i).setVisible((rights.contains("6")));
                        break;

                    case R.id.action_download:
                        aPopuMenu.getMenu().getItem(i).setVisible((rights.contains("5")));
                        break;
                }
            }
        }
    }


    /**
     * Forwards the menu item id and the row position to the catalog fragment.
     */
    private void onClickMenuFolder(Integer aId, Integer aId2){
        ((FragmentCatalogPhone) mCallback).onClickContextualMenu(aId,aId2);
        Log.e("onClickMenuFolder", "Open");
    }

    private void onClickMenuFile(Integer aId, Integer aId2){
        ((FragmentCatalogPhone)mCallback).onClickContextualMenu(aId,aId2);
        Log.e("onClickMenuFile", "Open");
    }
}
