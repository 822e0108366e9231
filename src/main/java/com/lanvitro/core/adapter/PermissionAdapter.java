/*
 * Shows a list of permission rows in a RecyclerView, one row per map in the caller's list. The
 * constructor stores that list, onCreateViewHolder inflates a row layout into a MyItemHolder, and
 * onBindViewHolder reads the map at the position to fill the texts, pick an icon through onIcon
 * and set the granted state. A tap on a row hands its position and the map's "code" value to the
 * owning activity's onShowPermission.
 */
package com.lanvitro.core.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvitro.core.permission.KMActivityPermission;
import com.lanvitro.framework.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PermissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows to show. The constructor replaces this empty list with the caller's list, so later
     * changes to that list are what getItemCount and binding see.
     */
    List<HashMap<String, Object>> data = new ArrayList<>();
    Activity mActivity = null;

    /**
     * Caches the row's views once per inflated layout, so binding avoids repeated findViewById
     * lookups.
     */
    public static class MyItemHolder extends RecyclerView.ViewHolder{
        public TextView mTxtGroupPermissionTitle;
        public TextView mTxtRequiedPermission;
        public ImageView mImgCheckPermission, mImgPermission;
        public TextView mTxtRequied;

        public MyItemHolder(View itemView){
            super(itemView);

            mTxtGroupPermissionTitle = (TextView)itemView.findViewById(R.id.txtGroupPermissionTitle);
            mTxtRequiedPermission = (TextView)itemView.findViewById(R.id.txtRequiedPermission);
            mImgCheckPermission = (ImageView)itemView.findViewById(R.id.imgCheckPermission);
            mImgPermission = (ImageView)itemView.findViewById(R.id.imgPermission);
            mTxtRequied = (TextView)itemView.findViewById(R.id.txtRequied);

        }

    }
    /**
     * mList must not be null, since its size is logged at once. aActivity must be a
     * KMActivityPermission because row taps cast it to that type.
     */
    public PermissionAdapter(Context context, List<HashMap<String, Object>> mList, Activity aActivity){
        this.context = context;
        this.data = mList;
        this.mActivity = aActivity;
        Log.e("PermissionAdapter", "" + mList.size());
    }

    /**
     * Returns the same list the adapter binds from, not a copy.
     */
    public List<HashMap<String, Object>> getData() {
        return data;
    }

    Context context;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row view itself. The parent is still
        // passed so the layout's params are resolved against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.lyt_item_permission, parent, false);
        RecyclerView.ViewHolder viewHolder = new PermissionAdapter.MyItemHolder(v);
        Log.e("lyt_item_permission","" + this.data.size());
        return viewHolder;
    }

    /**
     * Each map must hold "title", "subtitle", "icon", "text_required" and "code", since toString
     * is called on each value. "icon" and "code" must be decimal integer text for Integer.valueOf.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((PermissionAdapter.MyItemHolder) holder).mTxtGroupPermissionTitle.setText(this.data.get(position).get("title").toString());
        ((PermissionAdapter.MyItemHolder) holder).mTxtRequiedPermission.setText(this.data.get(position).get("subtitle").toString());
        ((PermissionAdapter.MyItemHolder) holder).mImgPermission.setImageResource(onIcon(Integer.valueOf(this.data.get(position).get("icon").toString())));
        ((PermissionAdapter.MyItemHolder) holder).mTxtRequied.setText(this.data.get(position).get("text_required").toString());
        Log.e("onBindViewHolder", "" + position);
        // Only "state" text equal to "true" (any case) hides the required label and shows the
        // check. A missing key or any other text shows the label and hides the check.
        ((PermissionAdapter.MyItemHolder) holder).mTxtRequied.setVisibility(View.VISIBLE);
        ((PermissionAdapter.MyItemHolder) holder).mImgCheckPermission.setVisibility(View.GONE);
        if(this.data.get(position).containsKey("state"))
        {
            if(Boolean.valueOf(this.data.get(position).get("state").toString()))
            {
                ((PermissionAdapter.MyItemHolder) holder).mTxtRequied.setVisibility(View.GONE);
                ((PermissionAdapter.MyItemHolder) holder).mImgCheckPermission.setVisibility(View.VISIBLE);
            }
        }

        ((PermissionAdapter.MyItemHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            // position is the one captured when this row was bound, so the code sent is read from
            // whatever map sits at that index at tap time.
            @Override
            public void onClick(View view) {
                ((KMActivityPermission)mActivity).onShowPermission(position, Integer.valueOf(data.get(position).get("code").toString()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }
    /**
     * Maps icon type numbers to drawables, with 1 through 7 each picking one icon. For example, a
     * row whose "icon" is "3" gets ic_marker_place, while any other number, such as 0 or 8, leaves
     * the result at -1.
     */
    private int onIcon(int aTypeIcon){
        int sIconRecours = -1;
        switch (aTypeIcon){
            case 1:
                sIconRecours = R.drawable.ic_user;
            break;
            case 2:
                sIconRecours = R.drawable.ic_sd_storage;
                break;
            case 3:
                sIconRecours = R.drawable.ic_marker_place;
                break;
            case 4:
                sIconRecours = R.drawable.ic_event;
                break;
            case 5:
                sIconRecours = R.drawable.ic_add_a_photo;
                break;
            case 6:
                sIconRecours = R.drawable.ic_call;
                break;
            case 7:
                sIconRecours = R.drawable.ic_message;
                break;
        }
        return sIconRecours;
    }

}
