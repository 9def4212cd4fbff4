/*
 * Shows the checkout for the PayInfo passed in the hosting activity's intent and turns the user's
 * choices into a pay order. initView binds the views, then initPayInfo must run before
 * requestSetPayment, because the request sends payInfo's money. The reply fills paymentTypeList
 * and voucherList, sets the shown price and builds the pay-type list. Row taps move
 * currentPayIndex, and updateVoucherSelect stores currentVoucherId. pay() then hands both to
 * createPayOrder, whose reply opens the matching payment flow and usually closes the activity.
 */
package com.eldenix.sdk.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldenix.sdk.callback.CallbackManager;
import com.eldenix.sdk.manager.PayManager;
import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.manager.SdkCallback;
import com.eldenix.sdk.manager.UrlManager;
import com.eldenix.sdk.model.PayInfo;
import com.eldenix.sdk.model.PaymentType;
import com.eldenix.sdk.model.Voucher;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.view.PaymentAdapter;
import com.eldenix.sdk.view.TraderPwdDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 支付页面
 */
public class PayFragment extends BaseFragment {
    public static final String TAG = "PayFragment";

    /**
     * Read from the intent extra "payInfo". Its money is sent to getPayTypeRequest, and the whole
     * object goes to createPayOrder, carrying the security code for "diamond" payments.
     */
    private PayInfo payInfo;

    private RelativeLayout rl_voucher;

    private TextView tv_back;

    private TextView tv_title;

    private TextView tv_item_name;

    private TextView tv_vouchers;

    private TextView tv_discount_price;

    private TextView tv_price;

    private ListView lv_pay;

    private Button btn_pay;

    /**
     * Cleared and refilled on each reply of requestSetPayment. The entry at currentPayIndex is the
     * pay type used by pay().
     */
    private List<PaymentType> paymentTypeList = new ArrayList<>();

    /**
     * Coupons from the same reply. They are handed to VoucherFragment when the voucher row is
     * tapped.
     */
    private List<Voucher> voucherList = new ArrayList<>();

    /**
     * Position in paymentTypeList. It starts at 0, so the first listed pay type is used unless
     * another row is tapped.
     */
    private int currentPayIndex = 0;

    /**
     * Empty until updateVoucherSelect runs. It is sent as-is with every order.
     */
    private String currentVoucherId = "";


    @Override
    public void initView() {
        Logger.i(TAG, "initView");

        rl_voucher = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "rl_voucher"));
        tv_back = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "tv_back"));
        tv_title = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "tv_title"));
        tv_item_name = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "tv_item_name"));
        tv_vouchers = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "tv_vouchers"));
        tv_discount_price = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "tv_discount_price"));
        tv_price = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "tv_price"));
        lv_pay = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "lv_pay"));
        btn_pay = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "btn_pay"));

        //优惠前隐藏选择优惠rl
        rl_voucher.setVisibility(View.GONE);
        tv_back.setVisibility(View.VISIBLE);
        tv_title.setText("充值中心");

        tv_back.setOnClickListener(this);
        tv_vouchers.setOnClickListener(this);
        lv_pay.setOnItemClickListener(onItemClickListener);
        btn_pay.setOnClickListener(this);

        // Must come before requestSetPayment, which reads payInfo.getMoney().
        initPayInfo();

        requestSetPayment();
    }

    /**
     * Loads the pay types, the sale rate and the coupons for this amount, then fills the price,
     * the payment list and the voucher row. If the request fails or its reply cannot be read, the
     * whole pay activity is closed.
     */
    public void requestSetPayment(){
        PayManager.getInstance().getPayTypeRequest(getActivity(), payInfo.getMoney(), new SdkCallback() {
            @Override
            public void onFinished(String info) {
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    // optDouble gives NaN when "sale" is absent. NaN < 1 is false, so updatePrice
                    // then shows no sale price.
                    double sale = jsonObject.optDouble("sale");
                    paymentTypeList.clear();
                    JSONArray paytypeJsonArr = jsonObject.optJSONArray("paytype");
                    // The server leaves out a list it has nothing for.
                    for (int i = 0; paytypeJsonArr != null && i < paytypeJsonArr.length(); i++) {
                        JSONObject json = paytypeJsonArr.getJSONObject(i);
                        PaymentType paymentType = new PaymentType();
                        paymentType.setType(json.optString("type"));
                        paymentType.setName(json.optString("name"));
                        paymentType.setPayTrade(json.optString("paytrade"));
                        paymentType.setReferer(json.optString("referer"));
                        paymentTypeList.add(paymentType);
                    }
                    voucherList.clear();
                    JSONArray couponJsonArr = jsonObject.optJSONArray("coupon");
                    for (int i = 0; couponJsonArr != null && i < couponJsonArr.length(); i++) {
                        JSONObject json = couponJsonArr.getJSONObject(i);
                        Voucher voucher = new Voucher();
                        voucher.setId(json.optString("id"));
                        voucher.setName(json.optString("name"));
                        voucher.setMoney(json.optInt("money"));
                        voucher.setRemark(json.optString("remark"));
                        voucher.setEndTime(json.optString("endtime"));
                        voucher.setGameId(json.optString("gameid"));
                        // A status of 1 maps to true; any other or missing value maps to false.
                        voucher.setStatus(json.optInt("status") == 1);
                        voucherList.add(voucher);
                    }

                    //更新价格
                    updatePrice(sale);

                    //更新支付列表
                    initPayment();

                    //更新优惠券区域
                    if (voucherList.size() > 0) {
                        // When no coupon comes back the row stays hidden, so no voucher can be
                        // picked and currentVoucherId stays empty.
                        rl_voucher.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that cannot be parsed is handled like a failed request and closes
                    // the activity.
                    onFailure();
                }
            }

            @Override
            public void onFailure() {
                PayFragment.this.getActivity().finish();
            }
        });
    }

    private void initPayInfo() {
        payInfo = (PayInfo) getActivity().getIntent().getSerializableExtra("payInfo");
        // Count above 1 appends "*count": goods "Gem" with count 3 shows "Gem*3", and count 1
        // shows just "Gem".
        String itemName = payInfo.getCount() > 1 ? payInfo.getGoodsName() + "*" + payInfo.getCount() : payInfo.getGoodsName();
        tv_item_name.setText(itemName);
        tv_price.setText(payInfo.getMoney() + "元");
    }

    private void updatePrice(double sale) {
        updatePrice(sale, 0);
    }

    /**
     * Passes a sale of 1 so the sale branch is skipped and only the voucher amount counts.
     */
    private void updatePrice(int voucherMoney) {
        updatePrice(1, voucherMoney);
    }

    /**
     * A sale below 1 wins: money 100 with sale 0.8 shows "80.0元". Otherwise a non-zero voucher is
     * subtracted, so 100 with a voucher of 10 shows 90 with "元". When neither applies the price
     * string stays empty and no view changes, so an earlier discount stays shown. The
     * strike-through flag is ORed onto tv_price's paint and never removed here.
     */
    private void updatePrice(double sale, int voucherMoney) {
        String price = "";
        if (sale < 1) {
            price = (payInfo.getMoney() * sale) + "元";
        } else if (voucherMoney != 0) {
            price = (payInfo.getMoney() - voucherMoney) + "元";
        }
        if (!TextUtils.isEmpty(price)) {
            tv_discount_price.setVisibility(View.VISIBLE);
            tv_discount_price.setText(price);
            tv_price.getPaint().setFlags(tv_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    private void initPayment() {
        PaymentAdapter adapter = new PaymentAdapter(getContext(), paymentTypeList);
        lv_pay.setAdapter(adapter);
        updateListViewHeight();
    }

    /**
     * Sizes the list to fit every row. It builds each row from the adapter and measures it with
     * (0, 0), which is an unspecified spec, then sums the heights. It adds one divider per gap
     * between rows (count - 1) plus a fixed 42. Rows without layout params get WRAP_CONTENT params
     * first so they can be measured.
     */
    private void updateListViewHeight(){
        ListAdapter adapter = lv_pay.getAdapter();
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, lv_pay);
            if(listItem.getLayoutParams() == null){
                listItem.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = lv_pay.getLayoutParams();
        params.height = totalHeight + (lv_pay.getDividerHeight() * (adapter.getCount() - 1)) + 42;
        lv_pay.setLayoutParams(params);
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Hides the select marker on the child at the previous index, shows it on the tapped
            // row, then stores the new position.
            parent.getChildAt(currentPayIndex).findViewById(ResourceMan.getResourceId(getContext(), "iv_select")).setVisibility(View.GONE);
            view.findViewById(ResourceMan.getResourceId(getContext(), "iv_select")).setVisibility(View.VISIBLE);
            currentPayIndex = position;
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == tv_back.getId()) {
            // Reports the cancel with code -10006 to the callback registered under 4, then closes
            // the activity.
            CallbackManager.getInstance().getCallback(4).onFailure(-10006, "支付取消");
            getActivity().finish();
        } else if (v.getId() == btn_pay.getId()) {
            pay();
        } else if (v.getId() == tv_vouchers.getId()) {
            VoucherFragment frag = (VoucherFragment) SdkFragmentManager.getInstance().goFragmentView(this, SdkFragmentManager.VOUCHER);
            // Passes the loaded coupons to the voucher screen that was just shown.
            frag.updateVoucher(voucherList);
        }
    }

    /**
     * Stores the voucher id for the next order, shows the voucher name and recomputes the price
     * from the voucher amount only.
     */
    public void updateVoucherSelect(Voucher voucher) {
        currentVoucherId = voucher.getId();
        tv_vouchers.setText(voucher.getName());
        updatePrice(voucher.getMoney());
    }

    private void pay() {
        // No pay type yet (still loading, or the server offers none): nothing to pay with.
        if (paymentTypeList.isEmpty()) {
            return;
        }
        final PaymentType paymentType = paymentTypeList.get(currentPayIndex);
        // "diamond" asks for a security code first. An empty code or one over 32 characters only
        // shows a toast. A valid code is stored in payInfo before the order is created. Cancelling
        // the dialog creates no order.
        if (paymentType.getType().equals("diamond")) {
            TraderPwdDialog traderPwdDialog = new TraderPwdDialog(getActivity(), new TraderPwdDialog.Callback() {
                @Override
                public void onConfirm(String pwd) {
                    if (TextUtils.isEmpty(pwd)) {
                        CommonUtils.showToast(getActivity(), "安全码不能为空");
                    } else if (pwd.length() > 32) {
                        CommonUtils.showToast(getActivity(), "安全码不能超过32位");
                    } else {
                        payInfo.setPayPwd(pwd);
                        createPayOrder(paymentType);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            traderPwdDialog.show();
        } else {
            createPayOrder(paymentType);
        }
    }

    private void createPayOrder(final PaymentType paymentType) {
        PayManager.getInstance().createPayOrder(getActivity(), paymentType, currentVoucherId, payInfo, new SdkCallback() {
            @Override
            public void onFinished(String info) {
                // Chooses the flow by type and payTrade. Alipay "h5" opens the reply in a web
                // view, and Alipay "app" hands it to alipayV2. "diamond" reports success code
                // 10000 at once. WeChat "h5" opens a web view with isForPay and the type's
                // referer. WeChat "app" shows a toast and returns, leaving the screen open. Every
                // other path ends by closing the activity.
                switch (paymentType.getType()) {
                    case "alipay":
                        if (paymentType.getPayTrade().equals("h5")) {
                            UrlManager.getInstance().startWebView(SdkAppManager.getInstance().getContext(), info, "支付宝支付", null);
                        } else if (paymentType.getPayTrade().equals("app")) {
                            // 从服务端获取订单签名信息，然后通过下面方法调用支付宝
                            PayManager.getInstance().alipayV2(getActivity(), info);
                        }
                        break;
                    case "diamond":
                        CallbackManager.getInstance().getCallback(4).onSuccess(10000, new Bundle());
                        break;
                    case "wechat":
                        if (paymentType.getPayTrade().equals("h5")) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isForPay", true);
                            bundle.putString("referer", paymentType.getReferer());
                            UrlManager.getInstance().startWebView(SdkAppManager.getInstance().getContext(), info, "微信支付", bundle);
                        } else if (paymentType.getPayTrade().equals("app")) {
                            CommonUtils.showToast(getActivity(), "不支持该充值方式,请联系客服");
                            return;
                        }
                        break;
                    default:
                        break;
                }
                PayFragment.this.getActivity().finish();
            }

            @Override
            public void onFailure() {

            }
        });
    }
}
