/*
 * List adapter that shows each PaymentType as a row with a name and an icon. It uses the
 * view-holder pattern, so a recycled row skips the resource lookups. The row layout and every
 * child view are found by name through ResourceMan.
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
import com.eldenix.sdk.model.PaymentType;
import com.eldenix.sdk.utils.util.ResourceMan;

import java.util.List;

public class PaymentAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Stored as given. getCount, getItem and getView all index into it directly, so it must not be
     * null.
     */
    private List<PaymentType> paymentList;

    private class ViewHolder {
        ImageView iv_pay_icon, iv_recommend, iv_select;
        TextView tv_pay_method, tv_tips;
    }

    public PaymentAdapter(Context context, List<PaymentType> paymentList) {
        this.mContext = context;
        this.paymentList = paymentList;
    }

    @Override
    public int getCount() {
        return paymentList.size();
    }

    @Override
    public Object getItem(int position) {
        return paymentList.get(position);
    }

    @Override
    public long getItemId(int pos) {
        // The row id is just the position.
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            // Inflated with a null parent, so the row root's layout parameters are not resolved
            // against the list.
            convertView=LayoutInflater.from(mContext).inflate(ResourceMan.getLayoutId(mContext, SdkAppManager.getInstance().getResName("SDK_ITEM_PAY_LIST")),null);
            holder = new ViewHolder();
            holder.tv_pay_method = convertView.findViewById(ResourceMan.getResourceId(mContext, "tv_pay_method"));
            holder.iv_pay_icon = convertView.findViewById(ResourceMan.getResourceId(mContext, "iv_pay_icon"));
            holder.iv_recommend = convertView.findViewById(ResourceMan.getResourceId(mContext, "iv_recommend"));
            holder.tv_tips = convertView.findViewById(ResourceMan.getResourceId(mContext, "tv_tips"));
            holder.iv_select = convertView.findViewById(ResourceMan.getResourceId(mContext, "iv_select"));
            // The select and recommend markers are turned visible only when a fresh row is
            // inflated for position 0. A reused view keeps whatever visibility it already had, and
            // no branch hides them.
            if (position == 0) {
                holder.iv_select.setVisibility(View.VISIBLE);
                holder.iv_recommend.setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the three listed type strings set the name and icon. Any other type leaves the
        // row's earlier text and icon in place, and a null type throws on equals.
        String type = paymentList.get(position).getType();
        if(type.equals("wechat")){
            holder.tv_pay_method.setText(paymentList.get(position).getName());
            holder.iv_pay_icon.setImageResource(ResourceMan.getDrawableId(mContext,"sdk_pay_wechat_icon_normal"));
        }else if(type.equals("alipay")){
            holder.tv_pay_method.setText(paymentList.get(position).getName());
            holder.iv_pay_icon.setImageResource(ResourceMan.getDrawableId(mContext,"sdk_pay_alipay_icon_normal_btn"));
        }else if(type.equals("diamond")){
            holder.tv_pay_method.setText(paymentList.get(position).getName());
            holder.iv_pay_icon.setImageResource(ResourceMan.getDrawableId(mContext,"sdk_pay_diamond_icon_normal_btn"));
        }
        return convertView;
    }

}
