/*
 * Shows a list of vouchers in portrait orientation, with a back control that returns to the PAY
 * fragment. The voucher list is handed in from outside through updateVoucher. initView then gives
 * that list to a new VoucherAdapter. When the adapter reports a goPay tap, a usable voucher is
 * passed to the PayFragment that SdkFragmentManager navigates to, and an unusable one only
 * produces a toast.
 */
package com.eldenix.sdk.fragment;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eldenix.sdk.model.Voucher;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.view.VoucherAdapter;

import java.util.List;

public class VoucherFragment extends BaseFragment {
    public static final String TAG = "VoucherFragment";

    private TextView tv_back;
    private TextView tv_title;
    private ListView lv_voucher;
    /**
     * Stays null until updateVoucher is given a non-null list.
     */
    private List<Voucher> voucherList;

    @Override
    public void initView() {
        Logger.i(TAG, "initView");

        tv_back = mContentView.findViewById(ResourceMan.getResourceId(getContext(), "tv_back"));
        tv_title = mContentView.findViewById(ResourceMan.getResourceId(getContext(), "tv_title"));
        lv_voucher = mContentView.findViewById(ResourceMan.getResourceId(getContext(), "lv_voucher"));
        // Locks this screen to portrait while the fragment is set up.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        tv_back.setVisibility(View.VISIBLE);
        tv_title.setText("优惠券");

        tv_back.setOnClickListener(this);
        initVoucher();

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == tv_back.getId()){
            SdkFragmentManager.getInstance().goFragmentView(this, SdkFragmentManager.PAY);
        }

    }

    /**
     * The adapter is created once, with the list reference current at that moment. updateVoucher
     * only replaces the field and does not rebuild the adapter, so it needs to run before
     * initView.
     */
    private void initVoucher(){
        if (lv_voucher != null){
            VoucherAdapter adapter = new VoucherAdapter(getContext(), voucherList, new VoucherAdapter.Callback() {
                @Override
                public void goPay(int position) {
                    // The voucher is read from the field when the tap happens, using the adapter's
                    // position as the index.
                    Voucher voucher = voucherList.get(position);
                    if (voucher.isStatus()){
                        // The cast assumes goFragmentView returns a PayFragment for PAY.
                        PayFragment fragment = (PayFragment) SdkFragmentManager.getInstance().goFragmentView(VoucherFragment.this, SdkFragmentManager.PAY);
                        fragment.updateVoucherSelect(voucher);
                    } else {
                        CommonUtils.showToast(getActivity(), "优惠券无法使用");
                    }
                }
            });
            lv_voucher.setAdapter(adapter);
        }
    }

    /**
     * A null argument is ignored, so the previously set list stays in place.
     */
    public void updateVoucher(List<Voucher> voucherList){
        if (voucherList != null){
            this.voucherList = voucherList;
        }
    }

}
