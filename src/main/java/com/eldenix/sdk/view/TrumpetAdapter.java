/*
 * Adapts a list of Trumpet items to list rows that each show one nickname, reusing recycled rows
 * through a ViewHolder stored as the row view's tag.
 */
package com.eldenix.sdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.model.Trumpet;
import com.eldenix.sdk.utils.util.ResourceMan;

import java.util.List;

public class TrumpetAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list is held by reference, so edits to the caller's list appear once
     * notifyDataSetChanged() is called; a null list makes getCount() throw.
     */
    private List<Trumpet> trumpetList;

    public TrumpetAdapter(Context context, List<Trumpet> trumpetList) {
        this.trumpetList = trumpetList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return trumpetList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder =null;
        // A new row is inflated only when no recycled view is offered; both the layout and the
        // view id are resolved by name at runtime through ResourceMan.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResourceMan.getLayoutId(context, SdkAppManager.getInstance().getResName("SDK_ITEM_TRUMPET_LIST")), null);
            holder = new ViewHolder();

            holder.tv_nickName = convertView.findViewById(ResourceMan.getResourceId(context, "tv_nickName"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_nickName.setText(trumpetList.get(position).getNickName());
        return convertView;
    }

    private class ViewHolder {
        TextView tv_nickName;
    }
}
