/*
 * Lists the current user's Trumpet entries, lets the user add one through a dialog, and logs in
 * with a tapped entry. initView binds the views by resource name and hands the shared trumpetList
 * to the adapter before it asks TrumpetManager for the list. The fetch response and the add
 * response both go through updateTrumpetInfo, which parses a JSON array into trumpetList and
 * refreshes the adapter. A row tap passes that entry to TrumpetManager.loginGameSuccess and then
 * closes the host activity.
 */
package com.eldenix.sdk.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.manager.SdkCallback;
import com.eldenix.sdk.manager.TrumpetManager;
import com.eldenix.sdk.model.Trumpet;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.utils.util.CommonUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.view.AboutTrumpetDialog;
import com.eldenix.sdk.view.TrumpetAdapter;
import com.eldenix.sdk.view.TrumpetAddDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrumpetFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    public static final String TAG = "TrumpetFragment";
    private TextView tv_username;
    private TextView tv_title;
    private Button btn_add;
    private ListView lv_trumpet;
    private ImageView iv_about;

    private TrumpetAdapter adapter;
    /**
     * The adapter is built on this same list object, so every change to it has to be followed by
     * notifyDataSetChanged for the ListView to show it.
     */
    private List<Trumpet> trumpetList = new ArrayList<>();

    @Override
    public void initView() {
        Logger.i(TAG, "initView");
        tv_username = mContentView.findViewById(ResourceMan.getResourceId(getContext(), "tv_username"));
        tv_title = mContentView.findViewById(ResourceMan.getResourceId(getContext(), "tv_title"));
        btn_add = mContentView.findViewById(ResourceMan.getResourceId(getContext(), "btn_add"));
        lv_trumpet = mContentView.findViewById(ResourceMan.getResourceId(getContext(), "lv_trumpet"));
        iv_about = mContentView.findViewById(ResourceMan.getResourceId(getContext(), "iv_about"));

        tv_username.setText(UserInformation.getInstance().getmUser().getLogin_account());
        tv_title.setText("选择小号");

        adapter = new TrumpetAdapter(getContext(), trumpetList);
        lv_trumpet.setAdapter(adapter);
        lv_trumpet.setOnItemClickListener(this);
        // Both buttons share the onClick below, which tells them apart by view id.
        btn_add.setOnClickListener(this);
        iv_about.setOnClickListener(this);
        // Runs last because its callback writes into trumpetList and notifies the adapter, which
        // must already exist.
        getTrumpet();
    }

    public void getTrumpet() {
        TrumpetManager.getInstance().trumpetRequest(getContext(), new SdkCallback() {
            @Override
            public void onFinished(String trumpetsJson) {
                // Clearing first makes a refetch replace the rows. addTrumpet's callback does not
                // clear, so its parsed entries are appended after the existing rows.
                trumpetList.clear();
                updateTrumpetInfo(trumpetsJson);
            }

            // Failures are ignored, so the list keeps whatever it showed before.
            @Override
            public void onFailure() {

            }
        });
    }

    public void addTrumpet(String nickName) {
        TrumpetManager.getInstance().addTrumpetRequest(getContext(), nickName, new SdkCallback() {
            @Override
            public void onFinished(String trumpetsJson) {
                updateTrumpetInfo(trumpetsJson);
            }

            @Override
            public void onFailure() {

            }
        });

    }

    /**
     * Each array element becomes a Trumpet from its "joy_name" and "remark" fields, and optString
     * gives empty text for a missing key. If the string is not a JSON array, the exception is
     * caught and nothing is added. If a later element is not an object, the entries parsed before
     * it stay in the list. An empty array adds nothing and never calls notifyDataSetChanged.
     */
    private void updateTrumpetInfo(String trumpetsJson) {
        try {
            JSONArray jsonArray = new JSONArray(trumpetsJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                String joyName = json.optString("joy_name");
                String remark = json.optString("remark");
                trumpetList.add(new Trumpet(joyName,remark));
                adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        //添加小号
        if (v.getId() == btn_add.getId()) {
            TrumpetAddDialog dialog = new TrumpetAddDialog(getActivity(), new TrumpetAddDialog.Callback() {
                @Override
                public void onConfirm(String nickName) {
                    // Accepts 1 to 10 chars, counted as UTF-16 units by String.length(). The
                    // dialog's text is sent as the remark.
                    if (TextUtils.isEmpty(nickName)){
                        CommonUtils.showToast(getContext(), "昵称不能为空");
                    } else if(nickName.length() > 10){
                        CommonUtils.showToast(getContext(), "昵称长度不能超过10位");
                    } else {
                        addTrumpet(nickName);
                    }
                }

                @Override
                public void onCancel() {

                }
            });
            dialog.show();
        }
        //关于小号
        else if (v.getId() == iv_about.getId()) {
            AboutTrumpetDialog dialog = new AboutTrumpetDialog(getActivity());
            dialog.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes trumpetList directly, which is the list the adapter was given in
        // initView.
        Trumpet trumpet = trumpetList.get(position);
        // The SDK-wide context is passed here rather than this fragment's, because the activity is
        // finished on the next line.
        TrumpetManager.getInstance().loginGameSuccess(SdkAppManager.getInstance().getContext(), trumpet);
        getActivity().finish();
    }
}
