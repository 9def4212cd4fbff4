/*
 * Adapts a list of Voucher items to rows that each hold a VoucherView filled from its item, plus a
 * pay button whose click reports the row position back through Callback.goPay.
 */
package com.eldenix.sdk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.model.Voucher;
import com.eldenix.sdk.utils.util.ResourceMan;

import java.util.List;

public class VoucherAdapter extends BaseAdapter {

    private Context mContext;
    private List<Voucher> voucherList;
    private Callback callback;

    public VoucherAdapter(Context context, List<Voucher> voucherList, Callback callback) {
        mContext = context;
        this.voucherList = voucherList;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return voucherList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Voucher itself, while getItemId simply reuses the position.
        return voucherList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated on every call and convertView is ignored, so the ViewHolder here
        // only groups this call's view lookups and is never stored as a tag.
        convertView = LayoutInflater.from(mContext).inflate(ResourceMan.getLayoutId(mContext, SdkAppManager.getInstance().getResName("SDK_ITEM_VOUCHER_LIST")), null);

        ViewHolder holder = new ViewHolder();
        holder.voucher = convertView.findViewById(ResourceMan.getResourceId(mContext, "voucher"));
        holder.go_pay = convertView.findViewById(ResourceMan.getResourceId(mContext, "go_pay"));
        holder.voucher.updateVoucher(voucherList.get(position));

        // position is final and captured per row, so each button reports its own index; callback
        // is used without a null check, so the constructor needs a non-null one.
        holder.go_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.goPay(position);
            }
        });

        return convertView;
    }

    public interface Callback{
        void goPay(int position);
    }

    private class ViewHolder {

        /*** 代金券列表的 item */
        VoucherView voucher;
        /**
         * 去支付
         */
        Button go_pay;
    }

}
