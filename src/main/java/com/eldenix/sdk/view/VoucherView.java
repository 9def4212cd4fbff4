/*
 * Builds a horizontal row in code, with an amount column of fixed minimum width on the left and a
 * vertical stack of name, remark and end-date lines that takes the remaining width. The
 * constructor creates the four TextViews once. updateVoucher then fills them from a Voucher and
 * sets the row's alpha, so a reused row only needs another updateVoucher call.
 */
package com.eldenix.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldenix.sdk.model.Voucher;
import com.eldenix.sdk.utils.util.ScreenUtils;

/**
 * One voucher row: the amount on the left, then name, remark and end date. Its text views are
 * built here, so the item layout only places the view (id voucher). A voucher that cannot be used
 * is shown dimmed.
 */
public class VoucherView extends LinearLayout {

    private TextView tv_money;
    private TextView tv_name;
    private TextView tv_remark;
    private TextView tv_end_time;

    public VoucherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        tv_money = newText(context, 20, Color.parseColor("#FF5A36"));
        tv_money.setGravity(Gravity.CENTER);
        // A 72 dp minimum keeps amounts of different lengths aligned; at density 2.0 it is
        // (int)(72*2+0.5) = 144 px.
        tv_money.setMinWidth(ScreenUtils.dip2px(context, 72));
        addView(tv_money, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        LinearLayout info = new LinearLayout(context);
        info.setOrientation(VERTICAL);
        info.setPadding(ScreenUtils.dip2px(context, 8), 0, 0, 0);
        tv_name = newText(context, 15, Color.parseColor("#333333"));
        tv_remark = newText(context, 12, Color.parseColor("#666666"));
        tv_end_time = newText(context, 12, Color.parseColor("#999999"));
        info.addView(tv_name);
        info.addView(tv_remark);
        info.addView(tv_end_time);
        // Width 0 with weight 1 gives the info column all the width left after the amount.
        addView(info, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private static TextView newText(Context context, int sp, int color) {
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        textView.setTextColor(color);
        // Single-line mode keeps each field to one line, so long text does not wrap.
        textView.setSingleLine(true);
        return textView;
    }

    public void updateVoucher(Voucher voucher) {
        tv_money.setText("¥" + voucher.getMoney());
        tv_name.setText(voucher.getName());
        tv_remark.setText(voucher.getRemark());
        tv_end_time.setText("有效期至：" + voucher.getEndTime());
        // Alpha applies to the whole row, so all four fields dim together to half opacity when
        // isStatus is false.
        setAlpha(voucher.isStatus() ? 1f : 0.5f);
    }
}
