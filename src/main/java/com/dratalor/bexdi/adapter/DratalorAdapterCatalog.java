/*
 * Feeds a RecyclerView with one row per map in a shared list. Each row shows its name, an optional
 * size and date, and a tinted icon chosen by the row's "extension" value. The hosting fragment
 * must be an attached FragmentCatalogPhone: it gives the context for icons and receives every tap.
 * Tapping a row calls onOpen with its position. The row's menu button opens a folder or file
 * popup, which onMenuItemStatus filters by the row's "p" codes before it shows, and a chosen entry
 * is forwarded with the row position.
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

public class DratalorAdapterCatalog extends RecyclerView.Adapter<DratalorAdapterCatalog.EstanteriaViewHolder> {

    /**
     * Stored by reference, not copied, so the caller's later changes show only after a notify call
     * on this adapter.
     */
    private List<HashMap<String, Object>> mData;
    /**
     * Gives the icon context and receives clicks. It is cast to FragmentCatalogPhone on each
     * click, so any other Fragment type throws ClassCastException there.
     */
    private Fragment mCallback = null;

    public DratalorAdapterCatalog(List<HashMap<String, Object>> aData, Fragment aCallback) {
        this.mData = aData;
        this.mCallback = aCallback;
    }

    public static class EstanteriaViewHolder extends RecyclerView.ViewHolder {
        /**
         * Stays -1 until the first bind, which overwrites it with the row's parsed "id".
         */
        Integer id = -1;
        @Bind(R.id.txtTitle)
        TextView txtTitle;
        @Bind(R.id.txtKb)
        TextView txtKb;
        @Bind(R.id.txtDate)
        TextView txtDate;
        @Bind(R.id.imgCatalog)
        ImageView imgCatalog;
        @Bind(R.id.btnMenuContextual)
        RelativeLayout btnMenuContextual;
        public EstanteriaViewHolder(View aItemView) {
            super(aItemView);
            // Fills the five annotated fields from the inflated row through the matching
            // ViewBinder.
            ButterKnife.bind(this, aItemView);
        }

    }

    @Override
    public EstanteriaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view itself; parent still
        // supplies the layout params.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lyt_item_catalog_list, parent, false);
        return new EstanteriaViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EstanteriaViewHolder holder, final int position) {
        // Each row must hold "name", "id", "extension" and "p". A missing key makes toString throw
        // NullPointerException, and an "id" that is not an integer string throws
        // NumberFormatException.
        HashMap<String, Object> row = this.mData.get(position);
        holder.txtTitle.setText(row.get("name").toString());
        holder.id = Integer.valueOf(row.get("id").toString());
        // Hidden first so a recycled holder does not keep the last row's size line. It is shown
        // again whenever "file_size" is present, even with an empty value.
        holder.txtKb.setVisibility(View.GONE);
        if (row.containsKey("file_size")) {
            holder.txtKb.setText("Tamaño: " + (row.containsKey("file_size") ? row.get("file_size").toString() : ""));
            holder.txtKb.setVisibility(View.VISIBLE);
        }
        // The date line follows the same reset-then-show rule, keyed on "created_at".
        holder.txtDate.setVisibility(View.GONE);
        if (row.containsKey("created_at")) {
            holder.txtDate.setText("Fecha: " + (row.containsKey("created_at") ? row.get("created_at").toString() : ""));
            holder.txtDate.setVisibility(View.VISIBLE);
        }
        String _typeExtension = row.get("extension").toString();
        // Lower-casing makes the match ignore case: "JPG" picks the image icon, while "pdf" or any
        // unlisted value falls through to the document icon.
        _typeExtension = _typeExtension.toLowerCase();
        if (_typeExtension.equals("dir")) {
            // Every branch applies the same tint through the activity's base context. The fragment
            // must therefore be attached, since getActivity() returns null otherwise.
            holder.imgCatalog.setImageDrawable(KMDrawable.getColorChange(
                    this.mCallback.getActivity().getBaseContext(), R.drawable.ic_folder_item_catalog, Color.parseColor("#00a5d3")));
        } else if (_typeExtension.equals("jpg") || _typeExtension.equals("gif") || _typeExtension.equals("jpeg") || _typeExtension.equals("svg") ) {
            holder.imgCatalog.setImageDrawable(KMDrawable.getColorChange(
                    this.mCallback.getActivity().getBaseContext(), R.drawable.ic_image_file, Color.parseColor("#00a5d3")));
        } else if (_typeExtension.equals("mp3") || _typeExtension.equals("wma")) {
            holder.imgCatalog.setImageDrawable(KMDrawable.getColorChange(
                    this.mCallback.getActivity().getBaseContext(), R.drawable.ic_audio_file, Color.parseColor("#00a5d3")));
        } else if (_typeExtension.equals("avi") || _typeExtension.equals("mpg") || _typeExtension.equals("mpeg") || _typeExtension.equals("mp4")) {
            holder.imgCatalog.setImageDrawable(KMDrawable.getColorChange(
                    this.mCallback.getActivity().getBaseContext(), R.drawable.ic_video_file, Color.parseColor("#00a5d3")));
        } else {
            holder.imgCatalog.setImageDrawable(KMDrawable.getColorChange(
                    this.mCallback.getActivity().getBaseContext(), R.drawable.ic_doc, Color.parseColor("#00a5d3")));
        }

        //========== Set Menu Contextual ==========
        final String finalExtension = _typeExtension;
        final String permission = row.get("p").toString();
        // The button's view id is replaced with the row position. The popup listener reads it back
        // through v.getId() and passes it on as the second argument.
        holder.btnMenuContextual.setId(position);
        holder.btnMenuContextual.setTag(_typeExtension);
        holder.btnMenuContextual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PopupMenu popup = new PopupMenu(v.getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();
                if (finalExtension.equals("dir")) {
                    inflater.inflate(R.menu.menu_folder, popup.getMenu());
                } else {
                    inflater.inflate(R.menu.menu_file, popup.getMenu());
                }
                // Runs before show so hidden entries never appear. It also colours every title
                // black.
                DratalorAdapterCatalog.this.onMenuItemStatus(finalExtension, permission, popup);
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        if (finalExtension.equals("dir")) {
                            // Both branches send the same pair, menu entry id and row position, to
                            // onClickContextualMenu; only the log tag differs.
                            DratalorAdapterCatalog.this.onClickMenuFolder(item.getItemId(), v.getId());
                        } else {
                            DratalorAdapterCatalog.this.onClickMenuFile(item.getItemId(), v.getId());
                        }
                        // Returning true marks the menu click as handled.
                        return true;
                    }
                });
            }
        });

        // Uses the position captured at bind time. It stays right only while the list is not
        // changed without a rebind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("tttt", "ttttt");
                ((FragmentCatalogPhone) DratalorAdapterCatalog.this.mCallback).onOpen(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so every position the view asks for must
        // exist in mData.
        return this.mData.size();
    }


    /**
     * Colours every entry's title black and shows or hides the permission-bound entries by testing
     * whether aPermission, codes split by ",", holds a given code. For example, "2,5,10" shows a
     * folder's delete but hides its rename. For a file it shows download and preview and hides delete and
     * rename. Entries not named here keep the visibility set in the menu resource.
     */
    private void onMenuItemStatus(String aExtension, String aPermission, PopupMenu aPopuMenu) {
        List<String> rights = Arrays.asList(aPermission.split(","));
        for ( int i = 0; i < aPopuMenu.getMenu().size(); i++ ) {
            //========== Set color of item ==========
            MenuItem item = aPopuMenu.getMenu().getItem(i);
            SpannableString s = new SpannableString(item.getTitle());
            s.setSpan(new ForegroundColorSpan( Color.BLACK), 0, s.length(), 0);
            item.setTitle(s);

            if (aExtension.equals("dir")) {
                switch (aPopuMenu.getMenu().getItem(i).getItemId()) {
                    case R.id.action_delete:
                        aPopuMenu.getMenu().getItem(i).setVisible(rights.contains("2"));
                        break;
                    case R.id.action_rename:
                        aPopuMenu.getMenu().getItem(i).setVisible(rights.contains("3"));
                        break;
                    default:
                        break;
                }
            } else {
                switch (aPopuMenu.getMenu().getItem(i).getItemId()) {
                    case R.id.action_delete:
                        aPopuMenu.getMenu().getItem(i).setVisible(rights.contains("8"));
                        break;
                    case R.id.action_download:
                        aPopuMenu.getMenu().getItem(i).setVisible(rights.contains("5"));
                        break;
                    case R.id.action_rename:
                        aPopuMenu.getMenu().getItem(i).setVisible(rights.contains("6"));
                        break;
                    case R.id.action_preview:
                        aPopuMenu.getMenu().getItem(i).setVisible(rights.contains("10"));
                        break;
                    default:
                        break;
                }
            }
        }
    }




    private void onClickMenuFolder(Integer aId, Integer aId2) {
        ((FragmentCatalogPhone) this.mCallback).onClickContextualMenu(aId, aId2);
        Log.e("onClickMenuFolder", "Open");
    }

    private void onClickMenuFile(Integer aId, Integer aId2) {
        ((FragmentCatalogPhone) this.mCallback).onClickContextualMenu(aId, aId2);
        Log.e("onClickMenuFile", "Open");
    }



}
