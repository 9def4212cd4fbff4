/*
 * Shows the SDK's screens as fragments in one container view and keeps its own stack of them as a
 * process-wide singleton. Each type code maps to a key that SdkAppManager resolves to a layout
 * name. That name is both the fragment's LAYOUT_NAME argument and its FragmentManager tag.
 * goFragmentView reuses a fragment found under that tag or builds a new one. showFragment then
 * detaches the current top, adds and attaches the new one, and pushes it. goBack pops and
 * reattaches the next fragment, or closes the activity when none is left.
 */
package com.eldenix.sdk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.model.SDKStack;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.utils.util.SDKUtil;

import java.util.HashMap;

/**
 * @desc Fragment管理
 */
public class SdkFragmentManager {

    public static final String TAG = "SdkFragmentManager";

    /**
     * Fragment类型
     */
    public static final int ACCOUNT = 1;
    public static final int ACCOUNT_REG = 2;
    public static final int PAY = 3;
    public static final int VOUCHER = 4;
    public static final int TRUMPET = 5;

    // ******************************* fragment管理 ****************************
    private static String CONTAIN_LAYOUT = "fl_activity_content";

    /**
     * Filled by showFragment and popped by goBack. As a field of the singleton it persists across
     * activities until fragmentSdkStackClear.
     */
    private SDKStack<BaseFragment> fragmentSDKStack = new SDKStack<>();
    public static String FRAGMENT_TYPE = "fragmentType";
    /**
     * Type code to key name. SdkAppManager.getResName turns the key into the layout name.
     */
    public HashMap<Integer, String> fragmentMap;
    private static SdkFragmentManager instance;

    /** 单例模式 */
    public static SdkFragmentManager getInstance() {
        if (instance == null) {
            synchronized (SdkFragmentManager.class) {
                if (instance == null) {
                    instance = new SdkFragmentManager();
                }
            }
        }
        return instance;
    }

    public SdkFragmentManager(){
        if(fragmentMap == null){
            fragmentMap = new HashMap<>();
        }
        fragmentMap.put(ACCOUNT,"LOGIN_FRAGMENT_LAYOUT_NAME");
        fragmentMap.put(ACCOUNT_REG,"REG_FRAGMENT_LAYOUT_NAME");
        fragmentMap.put(PAY,"PAY_FRAGMENT_LAYOUT_NAME");
        fragmentMap.put(VOUCHER,"VOUCHER_FRAGMENT_LAYOUT_NAME");
        fragmentMap.put(TRUMPET,"TRUMPET_FRAGMENT_LAYOUT_NAME");
    }

    /**
     * Returns "" only when the map is empty; otherwise whatever getResName gives for the mapped
     * key.
     */
    private String findFragmentNameByType(int type) {
        String layoutName = "";
        if(fragmentMap == null || fragmentMap.isEmpty()){
            Logger.e("非法的布局文件,type:"+type);
        }else {
            String keyName = fragmentMap.get(type);
            layoutName = SdkAppManager.getInstance().getResName(keyName);
            Logger.i("findFragmentNameByType2:"+type+" OK,key:"+keyName+",resultName:"+layoutName);
        }
        return layoutName;
    }

    public static String getContainLayout() {
        return CONTAIN_LAYOUT;
    }

    public static void setContainLayout(String containLayout) {
        CONTAIN_LAYOUT = containLayout;
    }

    /**
     * Looks the tag up in the activity's support FragmentManager.
     */
    private Fragment getFragmentByTag(FragmentActivity activity, String fragmentTag) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    /**
     * For example, PAY (3) maps to "PAY_FRAGMENT_LAYOUT_NAME", which resolves to a layout name. A
     * PayFragment is created and that name is stored as its LAYOUT_NAME argument.
     */
    private BaseFragment newFragment(int type) {
        BaseFragment baseFragment = null;
        String layoutName = findFragmentNameByType(type);
        Logger.i("newFragment type="+type+" layout_name="+layoutName);

        if (TextUtils.isEmpty(layoutName)) {
            // An empty layout name stops here with a RuntimeException, before any fragment is
            // built.
            throw new RuntimeException("layout is null!");
        }
        switch (type) {
            case ACCOUNT:
                baseFragment = new LoginFragment();
                break;
            case ACCOUNT_REG:
                baseFragment = new RegFragment();
                break;
            case PAY:
                baseFragment = new PayFragment();
                break;
            case VOUCHER:
                baseFragment = new VoucherFragment();
                break;
            case TRUMPET:
                baseFragment = new TrumpetFragment();
                break;
        }
        Bundle bundle = new Bundle();
        bundle.putString(BaseFragment.LAYOUT_NAME, layoutName);
        baseFragment.setArguments(bundle);

        return baseFragment;
    }

    /**
     * Reuses a fragment already held under the layout-name tag, so a screen is not created twice
     * in one activity. New fragments are retained across configuration changes.
     */
    private BaseFragment createFragment(FragmentActivity activity, int type) {
        Fragment baseFragment;
        String layoutName = findFragmentNameByType(type);
        baseFragment = getFragmentByTag(activity, layoutName);
        if (baseFragment == null) {
            baseFragment = newFragment(type);
            baseFragment.setRetainInstance(true);
        }
        return (BaseFragment) baseFragment;
    }

    /**
     * Pops the current fragment. If another remains, the popped one is detached and the one
     * returned by getFirst is shown again. With zero or one fragment on the stack, the activity is
     * finished if SDKUtil.isValidActivity accepts it.
     */
    public void goBack(FragmentActivity activity) {
        BaseFragment current = null;
        if (!fragmentSDKStack.empty()) {
            current = fragmentSDKStack.pop();
        }
        if (current != null && !fragmentSDKStack.empty()){
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction =  fragmentManager.beginTransaction();
            transaction.detach(current);
            Fragment fragment = fragmentSDKStack.getFirst();
            // Adds the fragment only when the manager no longer holds it under its tag; otherwise
            // attaching it is enough.
            if (fragmentManager.findFragmentByTag(fragment.getTag()) == null)
                transaction.add(ResourceMan.getResourceId(activity, CONTAIN_LAYOUT), fragment, fragment.getTag());
            transaction.attach(fragment);
            // commitAllowingStateLoss lets the change go through even after the activity has saved
            // its state.
            transaction.commitAllowingStateLoss();
        } else if (activity != null && SDKUtil.isValidActivity(activity)) {
            activity.finish();
        }
    }

    public BaseFragment goFragmentView(Fragment fragment, int type) {
        return goFragmentView(fragment.getActivity(), type);
    }

    public BaseFragment goFragmentView(FragmentActivity activity, int type) {
        BaseFragment fragment = createFragment(activity, type);
        return showFragment(activity, fragment);
    }

    /**
     * Returns null, changing nothing, when the fragment is null or already the one returned by
     * getFirst. Otherwise it detaches that top fragment and adds the new one under its layout-name
     * tag. It commits, then pushes the new fragment and returns it.
     */
    public BaseFragment showFragment(FragmentActivity activity, BaseFragment fragment) {
        if (fragment != null) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            BaseFragment topFragment = fragmentSDKStack.getFirst();
            if (topFragment == null || !topFragment.equals(fragment)) {
                if (topFragment != null) {
                    transaction.detach(topFragment);
                }
                transaction.add(ResourceMan.getResourceId(activity, CONTAIN_LAYOUT), fragment,
                        fragment.getArguments().getString(BaseFragment.LAYOUT_NAME));
                transaction.attach(fragment);
                transaction.commitAllowingStateLoss();
                fragmentSDKStack.push(fragment);
                return fragment;
            }
        }
        return null;
    }

    /**
     * Empties the stack; the activity's fragments are not touched.
     */
    public void fragmentSdkStackClear(){
        if(fragmentSDKStack!=null){
           fragmentSDKStack.clear();
        }
    }
}
