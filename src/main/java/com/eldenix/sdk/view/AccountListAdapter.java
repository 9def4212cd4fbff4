/*
 * Lists saved account names, one row per account, each with a delete area. The adapter keeps its
 * own copy of the given list. Tapping a row's delete area first reports the position to the
 * callback, then removes the entry from the copy, refreshes the list and calls empty() once
 * nothing is left.
 */
package com.eldenix.sdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.model.Account;
import com.eldenix.sdk.utils.util.ResourceMan;

import java.util.ArrayList;
import java.util.List;

/**
 * 帐号列表适配器
 */
public class AccountListAdapter extends BaseAdapter {

    private Context mContext;
    private List<Account> accountList = new ArrayList<>();
    private Callback callback;

    public AccountListAdapter(Context context, List<Account> users, Callback callback) {
        this.mContext = context;
        this.callback = callback;
        // A null or empty list leaves the adapter empty. Entries are copied, so removals here
        // never change the caller's list.
        if (users != null && users.size() > 0) {
            this.accountList.clear();
            this.accountList.addAll(users);
        }
    }

    @Override
    public int getCount() {
        return accountList.size();
    }

    @Override
    public Object getItem(int position) {
        return accountList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift after any removal.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are looked up once per inflated row and kept in the tag; recycled rows reuse the
        // holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(ResourceMan.getLayoutId(mContext, SdkAppManager.getInstance().getResName("SDK_ITEM_ACCOUNT_LIST")), null);
            holder = new ViewHolder();
            holder.tv_username = convertView.findViewById(ResourceMan.getResourceId(mContext, "tv_username"));
            holder.iv_delete = convertView.findViewById(ResourceMan.getResourceId(mContext, "iv_delete"));
            holder.ll_delete = convertView.findViewById(ResourceMan.getResourceId(mContext, "ll_delete"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String username = accountList.get(position).name;
        holder.tv_username.setText(username);
        // The listener is rebuilt on every bind so that its captured position matches the row.
        // notifyDataSetChanged rebinds rows after each removal, keeping positions in step.
        // delete() gets the index before the removal: deleting 1 from [a, b, c] reports 1 while b
        // is still present, leaving [a, c].
        holder.ll_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.delete(position);
                accountList.remove(position);
                notifyDataSetChanged();
                //删除完，列表为空
                if (accountList.isEmpty()) {
                    callback.empty();
                }
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        TextView tv_username;
        ImageView iv_delete;
        View ll_delete;
    }

    public interface Callback {

        void delete(int position);

        void empty();
    }
}
