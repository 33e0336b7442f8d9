/*
 * Binds a list of order-detail rows to a list view and passes taps on a row's serve button to the
 * hosting activity. getView fills each row from the item at its position: name, quantity, remarks,
 * and a serve button coloured and enabled from the served flag. A click on that button sends the
 * item's Details_IDs to MainActivity through MarkTheItemAsServed.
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

public class OrdersDetailsAdapter_03 extends BaseAdapter  {

    private static ArrayList<OrdersDetailsSearch_03> searchArrayList;

    private LayoutInflater mInflater;

    private Context ctx;

    OrdersDetailsAdapter_03(Context context, ArrayList<OrdersDetailsSearch_03> results) {
        ctx = context;
        searchArrayList = results;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return searchArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return searchArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated and its four child
        // views are cached in a ViewHolder stored as the tag. Otherwise the cached holder is
        // reused, which saves the findViewById calls on every bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_details, parent, false);
            holder = new ViewHolder();
            holder.btn_MarkServed = convertView.findViewById(R.id.btn_MarkServed);
            holder.tv_Displayed_Name = convertView.findViewById(R.id.tv_Displayed_Name);
            holder.tv_Item_Qty = convertView.findViewById(R.id.tv_Item_Qty);
            holder.tv_Remarks = convertView.findViewById(R.id.tv_Remarks);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_Displayed_Name.setText(searchArrayList.get(position).getDisplayed_Name());
        holder.tv_Remarks.setText(searchArrayList.get(position).getRemarks());
        holder.tv_Item_Qty.setText(searchArrayList.get(position).getItem_Qty());

        // Visibility is set in both branches because a recycled row would otherwise keep the
        // previous item's setting. Rows without remarks use GONE so the empty view takes no space.
        if (searchArrayList.get(position).getRemarks().trim().length() > 0) {
            holder.tv_Remarks.setVisibility(View.VISIBLE);
        } else {
            holder.tv_Remarks.setVisibility(View.GONE);
        }

        // Served rows get the isServed colour and a disabled button, so they cannot be tapped
        // again.
        if (searchArrayList.get(position).get_isServed()) {
            holder.btn_MarkServed.setBackgroundColor(ctx.getResources().getColor(R.color.isServed));
            holder.btn_MarkServed.setEnabled(false);
        } else {
            holder.btn_MarkServed.setBackgroundColor(ctx.getResources().getColor(R.color.notServed));
            holder.btn_MarkServed.setEnabled(true);
        }

        // The listener is replaced on every bind, so a recycled button reports the position it was
        // last bound to, not the one it was created for.
        holder.btn_MarkServed.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                MarkTheItemAsServed(position);
            }
        });

        return convertView;
    }

    private void MarkTheItemAsServed(int position)  {
        String Details_IDs = searchArrayList.get(position).getDetails_IDs();
        Log.d("Details_IDs", Details_IDs);
        // When the context is not a MainActivity, the tap is only logged and nothing else happens.
        if (ctx instanceof MainActivity) ((MainActivity) ctx).MarkTheItemAsServed(Details_IDs);
    }

    static class ViewHolder {
        ImageButton btn_MarkServed;
        TextView tv_Displayed_Name;
        TextView tv_Item_Qty;
        TextView tv_Remarks;
    }

}
