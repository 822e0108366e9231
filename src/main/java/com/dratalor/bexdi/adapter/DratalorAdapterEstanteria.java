/*
 * Lists shelf entries in a RecyclerView, one row per map in a shared list, with a title, optional
 * size and date, and an icon picked from "extension", which is "dir" when absent. Folder rows hide
 * their menu button and open through onOpenFolder. Other rows open through onOpenPreview and have
 * a popup with preview and delete. The hosting fragment must be an attached FragmentEstanteria
 * that receives every action. Delete removes the row from the shared list here and redraws the
 * whole list.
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
import com.dratalor.bexdi.fragment.FragmentEstanteria;
import com.lanvitro.core.util.KMDrawable;

import java.util.HashMap;
import java.util.List;

public class DratalorAdapterEstanteria extends RecyclerView.Adapter<DratalorAdapterEstanteria.EstanteriaViewHolder> {

    /**
     * Held by reference and changed by onDeleteElementEstanteria, so the caller's list loses the
     * row as well.
     */
    private List<HashMap<String, Object>> mData;
    /**
     * Cast to FragmentEstanteria at each callback; any other Fragment type throws
     * ClassCastException on the first click.
     */
    private Fragment mCallback = null;

    public DratalorAdapterEstanteria(List<HashMap<String, Object>> aData, Fragment aCallback) {
        this.mData = aData;
        this.mCallback = aCallback;
    }

    public static class EstanteriaViewHolder extends RecyclerView.ViewHolder {
        /**
         * Overwritten on each bind with the row's "id". The row click handler reads it when the
         * click happens.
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
            ButterKnife.bind(this, aItemView);
        }
    }

    @Override
    public EstanteriaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates without attaching, because the RecyclerView adds the row view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.lyt_item_estanteria_list, parent, false);
        return new EstanteriaViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(EstanteriaViewHolder holder, final int position) {
        // "title" and "id" are required, and "id" must parse as an integer. "file_size",
        // "created_at" and "extension" are optional.
        HashMap<String, Object> row = this.mData.get(position);
        holder.txtTitle.setText(row.get("title").toString());
        holder.id = Integer.valueOf(row.get("id").toString());
        // With no "file_size" key the text is just the label, but the visibility rule below keeps
        // it hidden.
        holder.txtKb.setText("Tamaño: " + (row.containsKey("file_size") ? row.get("file_size").toString() : ""));
        // Reset to GONE on every bind so that a recycled view does not keep the previous row's
        // visibility. The line shows only when "file_size" is present and non-empty.
        holder.txtKb.setVisibility(View.GONE);
        if (row.containsKey("file_size") && !row.get("file_size").toString().isEmpty()) {
            holder.txtKb.setVisibility(View.VISIBLE);
        }
        holder.txtDate.setText("Fecha: " + (row.containsKey("created_at") ? row.get("created_at").toString() : ""));
        // Same rule as the size line, using "created_at".
        holder.txtDate.setVisibility(View.GONE);
        if (row.containsKey("created_at") && !row.get("created_at").toString().isEmpty()) {
            holder.txtDate.setVisibility(View.VISIBLE);
        }
        // A row without "extension" counts as a folder. It gets the folder icon, no menu button,
        // and onOpenFolder on tap.
        String _typeExtension = (row.containsKey("extension") ? row.get("extension").toString() : "dir");
        // Lower-cased before matching: "MP4" picks the video icon, and "docx" falls through to the
        // document icon.
        _typeExtension = _typeExtension.toLowerCase();
        if (_typeExtension.equals("dir")) {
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
        //Disable PopuMenu Folder on Shelves
        if ( _typeExtension.equals("dir") ) {
            // Folder rows never show the popup. The listener set below is still attached, but it
            // cannot be reached while the button is GONE.
            holder.btnMenuContextual.setVisibility(View.GONE);
        } else {
            holder.btnMenuContextual.setVisibility(View.VISIBLE);
        }


        //========== Set Menu Contextual ==========
        final String finalExtension = _typeExtension;
        // The button's view id becomes the row's "id". Only the preview log reads it back; both
        // actions look the id up in mData by position.
        holder.btnMenuContextual.setId((int) holder.id);
        holder.btnMenuContextual.setTag(_typeExtension);
        holder.btnMenuContextual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PopupMenu popup = new PopupMenu(v.getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_estanteria, popup.getMenu());
                // Colours each title black. Unlike the catalog menu, no entry is hidden by
                // permission here.
                for ( int i = 0; i < popup.getMenu().size(); i++ ) {
                    //========== Set color of item ==========
                    MenuItem item = popup.getMenu().getItem(i);
                    SpannableString s = new SpannableString(item.getTitle());
                    s.setSpan(new ForegroundColorSpan( Color.BLACK), 0, s.length(), 0);
                    item.setTitle(s);
                }
                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            // Preview looks the row up by the bound position when the click
                            // happens, so it relies on the list not having shifted since the bind.
                            case R.id.action_preview:
                                Log.e("Action Priview ", "" + v.getId());
                                ((FragmentEstanteria) DratalorAdapterEstanteria.this.mCallback).onOpenPreview(Integer.valueOf(DratalorAdapterEstanteria.this.mData.get(position).get("id").toString()));
                                break;
                            case R.id.action_delete:
                                // Goes through the helper, which reports the id to the fragment
                                // before it removes the row.
                                DratalorAdapterEstanteria.this.onDeleteElementEstanteria(position);
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });
            }
        });



        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses by the extension captured at bind time and passes holder.id as it is
                // when the click happens.
                if (finalExtension.equals("dir")) {
                    ((FragmentEstanteria) DratalorAdapterEstanteria.this.mCallback).onOpenFolder(holder.id);
                } else {
                    ((FragmentEstanteria) DratalorAdapterEstanteria.this.mCallback).onOpenPreview(holder.id);
                }
            }
        });

    }


    /**
     * The fragment receives the row's id, which is read before the row is removed from mData. If
     * those two steps were swapped, get(aPosition) would return the next row's id. The list is
     * redrawn after the removal, so every row is bound again with its new position.
     */
    private void onDeleteElementEstanteria(int aPosition) {
        ((FragmentEstanteria) this.mCallback).onDeleteElement(Integer.valueOf(this.mData.get(aPosition).get("id").toString()));
        this.mData.remove(aPosition);
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Reflects deletions right away, because onDeleteElementEstanteria removes from this same
        // list before it notifies.
        return this.mData.size();
    }

}
