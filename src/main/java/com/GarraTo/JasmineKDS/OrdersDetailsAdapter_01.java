/*
 * Binds a list of order detail rows to row_details views, showing each item's name, quantity and
 * remarks with a button that marks the item served. getView reuses recycled views through
 * ViewHolder, hides blank remarks, and colours and disables the button for served items. A click
 * passes the row's detail IDs to MainActivity.MarkTheItemAsServed when the adapter's context is
 * that activity.
 */
package com.GarraTo.JasmineKDS;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class OrdersDetailsAdapter_01 extends BaseAdapter {

    /**
     * Static, so every instance shares one list; building a new adapter changes the list that
     * existing ones read.
     */
    private static ArrayList<OrdersDetailsSearch_01> searchArrayList;
    private Context ctx;
    private LayoutInflater mInflater;

    OrdersDetailsAdapter_01(Context iCtx, ArrayList<OrdersDetailsSearch_01> results) {
        ctx = iCtx;
        searchArrayList = results;
        mInflater = LayoutInflater.from(iCtx);
    }

    public int getCount() {
        return searchArrayList.size();
    }

    public Object getItem(int position) {
        return searchArrayList.get(position);
    }

    /**
     * The list position doubles as the row ID.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A view is inflated and its holder attached by tag only when there is no recycled view to
        // reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_details, parent, false);
            holder = new ViewHolder();
            holder.btn_MarkServed =  convertView.findViewById(R.id.btn_MarkServed);
            holder.tv_Displayed_Name =  convertView.findViewById(R.id.tv_Displayed_Name);
            holder.tv_Item_Qty =  convertView.findViewById(R.id.tv_Item_Qty);
            holder.tv_Remarks = convertView.findViewById(R.id.tv_Remarks);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        holder.tv_Displayed_Name.setText(searchArrayList.get(position).getDisplayed_Name());
        holder.tv_Remarks.setText(searchArrayList.get(position).getRemarks());
        holder.tv_Item_Qty.setText(searchArrayList.get(position).getItem_Qty());
        // Trimming hides remarks that are only whitespace; getRemarks must not return null here.
        if(searchArrayList.get(position).getRemarks().trim().length() > 0){
            holder.tv_Remarks.setVisibility(View.VISIBLE);
        }else{
            holder.tv_Remarks.setVisibility(View.GONE);
        }

        // Both branches set colour and enabled state, because a recycled view may carry the state
        // of another row.
        if(searchArrayList.get(position).get_isServed()){
            holder.btn_MarkServed.setBackgroundColor(ctx.getResources().getColor(R.color.isServed));
            holder.btn_MarkServed.setEnabled(false);
        }else{
            holder.btn_MarkServed.setBackgroundColor(ctx.getResources().getColor(R.color.notServed));
            holder.btn_MarkServed.setEnabled(true);
        }



        // The listener is set again on every bind so that a recycled view acts on its current
        // position.
        holder.btn_MarkServed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MarkTheItemAsServed(position);
            }
        });

        return convertView;
    }

    private void MarkTheItemAsServed(int iPos){
        String details_ids = searchArrayList.get(iPos).getDetails_IDs();
        Log.d("Details_IDs" , details_ids);
        // With any other context the click does nothing.
        if (ctx instanceof MainActivity) {
            ((MainActivity) ctx).MarkTheItemAsServed(details_ids);
        }
    }

    /**
     * Caches the view lookups for a row so that rebinding needs no findViewById.
     */
    static class ViewHolder {
        ImageButton btn_MarkServed;
        TextView tv_Displayed_Name;
        TextView tv_Remarks;
        TextView tv_Item_Qty;
    }

}
