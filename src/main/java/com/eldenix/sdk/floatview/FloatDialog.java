/*
 * Shows a pop-up beside the floating button (FloatView) with the account name, a logout control, a
 * close control and a grid of menu entries. The constructor inflates the layout and calls init.
 * init queues a read of the measured size, picks the slide direction, builds the menu, and makes
 * every dismissal show the floating view again through FloatViewManager. Clicking a grid cell
 * dismisses the pop-up and then opens a web page, or the game box, chosen by the entry's index.
 * show computes the x and y offsets from the float view's position, its side, the screen width and
 * the measured menu size.
 */
package com.eldenix.sdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.transition.Fade;
import android.transition.Slide;
import android.transition.TransitionSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldenix.sdk.SQGamesSdkImpl;
import com.eldenix.sdk.manager.InitConfigManager;
import com.eldenix.sdk.manager.SdkAppManager;
import com.eldenix.sdk.manager.UrlManager;
import com.eldenix.sdk.model.UserInformation;
import com.eldenix.sdk.utils.notch.NotchScreenManager;
import com.eldenix.sdk.utils.notch.Rom;
import com.eldenix.sdk.utils.util.ApplicationPrefUtils;
import com.eldenix.sdk.utils.util.Logger;
import com.eldenix.sdk.utils.util.ResourceMan;
import com.eldenix.sdk.utils.util.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FloatDialog extends PopupWindow implements View.OnClickListener {
    /**
     * Filled by the runnable posted in init and 0 until it runs; show falls back to 320dp when
     * this is still 0 or below.
     */
    private int menuViewWidth;
    /**
     * Also 0 until measured, in which case the bottom clamp in show uses the full screen height.
     */
    private int menuViewHeight;
    private Context mContext;
    private View mMenuView;
    private TextView tv_float_username;
    private View tv_float_logout;
    private View iv_close;
    private GridView gv_menu;
    /**
     * This list object is also handed to the adapter, so a grid position indexes the same item in
     * onItemClick.
     */
    private ArrayList<FloatMenuItem> mMenuList = new ArrayList<>();
    private FloatView floatView;
    private TextView tv_vouchers;

    public FloatDialog(Context ctx, FloatView floatView) {
        super(ctx);
        this.floatView = floatView;
        this.mContext = ctx;
        mMenuView = LayoutInflater.from(mContext).inflate(ResourceMan.getLayoutId(ctx, "sdk_float_dialog"), null);

        tv_float_logout = mMenuView.findViewById(ResourceMan.getResourceId(ctx, "tv_float_logout"));
        iv_close = mMenuView.findViewById(ResourceMan.getResourceId(ctx, "iv_close"));
        gv_menu = mMenuView.findViewById(ResourceMan.getResourceId(ctx, "gv_menu"));
        tv_float_username = mMenuView.findViewById(ResourceMan.getResourceId(ctx, "tv_float_username"));

        this.setContentView(mMenuView);
        // The pop-up sizes itself to the inflated layout.
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        tv_float_logout.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        init();
    }

    private void init() {
        // Requires UserInformation to hold a user when the dialog is built, since getmUser() is
        // dereferenced directly.
        tv_float_username.setText(UserInformation.getInstance().getmUser().getLogin_account());

        // The size is read on a posted runnable rather than here, because the freshly inflated
        // view has not been measured yet.
        mMenuView.post(new Runnable() {
            @Override
            public void run() {
                menuViewWidth = mMenuView.getMeasuredWidth();
                menuViewHeight = mMenuView.getMeasuredHeight();
            }
        });

        initDialog();
        initMenuListView();

        // Each way of closing the pop-up, whether close, logout, item click or an outside touch,
        // passes through here and restores the floating button.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                FloatViewManager.getInstance().showFloatView(mContext);
            }
        });
    }

    private void initDialog() {
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable plus outside-touchable with a non-null background lets a touch outside the
        // pop-up dismiss it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The transition is chosen from the float view's side at build time; updateTransitionState
        // can be called again when the side changes.
        updateTransitionState(floatView.isFloatLeftShow());
    }

    private void initMenuListView() {
        // Clearing first means a rebuild never duplicates entries.
        mMenuList.clear();
        // The four base entries always exist; the flags
        // below add optional ones.
        FloatMenuItem userInfoItem = new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_USER_INFO, "账号", ResourceMan.getDrawableId(mContext, "sdk_floatview_dialog_icon_userinfo"), true);
        FloatMenuItem giftItem = new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_GIFT, "礼包", ResourceMan.getDrawableId(mContext, "sdk_floatview_dialog_icon_gift"), true);
        FloatMenuItem noticeItem = new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_NOTICE, "公告", ResourceMan.getDrawableId(mContext, "sdk_floatview_dialog_icon_notice"), true);
        FloatMenuItem serviceItem = new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_SERVICE, "客服", ResourceMan.getDrawableId(mContext, "sdk_floatview_dialog_icon_service"), true);
        mMenuList.add(userInfoItem);
        mMenuList.add(giftItem);
        mMenuList.add(noticeItem);
        mMenuList.add(serviceItem);
        // Each optional entry is added only when its flag from InitConfigManager is set.
        if (InitConfigManager.getInstance().isShowFloatGameBox()) {
            FloatMenuItem boxItem = new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_BOX, "盒子", ResourceMan.getDrawableId(mContext, "sdk_floatview_dialog_icon_box"), true);
            mMenuList.add(boxItem);
        }
        if (InitConfigManager.getInstance().isShowFloatAward()) {
            FloatMenuItem awardItem = new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_AWARD, "优惠券", ResourceMan.getDrawableId(mContext, "sdk_floatview_dialog_icon_award"), true);
            mMenuList.add(awardItem);
        }
        if (InitConfigManager.getInstance().isShowFloatShare()) {
            FloatMenuItem shareItem = new FloatMenuItem(FloatMenuItem.FLOAT_MENU_INDEX_SHARE, "公众号", ResourceMan.getDrawableId(mContext, "sdk_floatview_dialog_icon_share"), true);
            mMenuList.add(shareItem);
        }

        // The result is sorted by index and filtered by availability. Every item here is created
        // available, so all of them survive. For example, with the box flag off and the award flag
        // on, the order is indexes 0, 1, 2, 3, 5.
        ArrayList<FloatMenuItem> splitList = splitListData(mMenuList);
        mMenuList.clear();
        mMenuList.addAll(splitList);
        // The adapter receives mMenuList itself, not a copy, keeping grid positions and the click
        // lookup in step.
        MenuAdapter adapter = new MenuAdapter(mMenuList);
        gv_menu.setAdapter(adapter);
        gv_menu.setOnItemClickListener(onItemClickListener);
    }

    /**
     * 更新账号标签
     */
    public void updateAccountLabel(String account) {
        if (tv_float_username != null) {
            tv_float_username.setText(account);
        }
    }

    /**
     * 更新悬浮窗左右切换时的动画
     */
    public void updateTransitionState(boolean floatLeftShow) {
        // API 23 and later use Transition objects on the pop-up; older versions fall back to a
        // window animation style resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Slide fromLeft = new Slide(Gravity.LEFT);
            Slide fromRight = new Slide(Gravity.RIGHT);
            Fade fade = new Fade(Fade.IN);
            TransitionSet transitionSet = new TransitionSet();
            // The pop-up slides in from the side the button sits on and fades in. The same set is
            // used for exit, so it leaves toward that side over 300 ms.
            if (floatLeftShow) {
                transitionSet.addTransition(fromLeft).addTransition(fade);
            } else {
                transitionSet.addTransition(fromRight).addTransition(fade);
            }

            transitionSet.setInterpolator(new AccelerateDecelerateInterpolator());
            transitionSet.setDuration(300);
            setEnterTransition(transitionSet);
            setExitTransition(transitionSet);
        } else {
            setAnimationStyle(ResourceMan.getAnimId(mContext, "sdk_float_view_menu_anim"));
        }
    }

    /**
     * 根据设置选项生成菜单集合
     */
    private synchronized ArrayList<FloatMenuItem> splitListData(ArrayList<FloatMenuItem> allMenuList) {
        // Null or empty input yields null rather than an empty list.
        if (null == allMenuList || allMenuList.size() <= 0) {
            return null;
        }

        Collections.sort(allMenuList, new Comparator<FloatMenuItem>() {
            @Override
            public int compare(FloatMenuItem menuItem_1, FloatMenuItem menuItem_2) {
                // Subtraction gives ascending index order; the indexes are the small constants 0
                // to 6, so the difference cannot overflow.
                return menuItem_1.getIndex() - menuItem_2.getIndex();
            }
        });

        ArrayList<FloatMenuItem> newAllMenuList = new ArrayList<>();
        for (FloatMenuItem item : allMenuList) {
            if (item.isAvailable()) {//该菜单可用
                newAllMenuList.add(item);
            }
        }

        return newAllMenuList;
    }

    /**
     * Kept as a field and attached to the grid in initMenuListView.
     */
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Dismissing first runs onDismiss, which restores the floating button before the
            // chosen page opens.
            FloatDialog.this.dismiss();
            Bundle bundle = new Bundle();
            // The action is picked by the item's index, not its position. These differ when an
            // optional entry is absent: with the box entry off, position 4 holds the coupon entry
            // with index 5. An index not listed does nothing.
            switch (mMenuList.get(position).getIndex()) {
                case FloatMenuItem.FLOAT_MENU_INDEX_USER_INFO://用户中心
                    startWebView(UrlManager.getInstance().getFloatViewURL(FloatMenuItem.FLOAT_MENU_INDEX_USER_INFO), "用户中心", bundle);
                    break;
                case FloatMenuItem.FLOAT_MENU_INDEX_GIFT://礼包
                    startWebView(UrlManager.getInstance().getFloatViewURL(FloatMenuItem.FLOAT_MENU_INDEX_GIFT), "礼包", bundle);
                    break;
                case FloatMenuItem.FLOAT_MENU_INDEX_NOTICE://公告
                    startWebView(UrlManager.getInstance().getFloatViewURL(FloatMenuItem.FLOAT_MENU_INDEX_NOTICE), "公告", bundle);
                    break;
                case FloatMenuItem.FLOAT_MENU_INDEX_SERVICE://客服
                    startWebView(UrlManager.getInstance().getFloatViewURL(FloatMenuItem.FLOAT_MENU_INDEX_SERVICE), "客服中心", bundle);
                    break;
                case FloatMenuItem.FLOAT_MENU_INDEX_BOX://盒子
                    // The box entry opens through startGameBox instead of a URL.
                    UrlManager.getInstance().startGameBox();
                    break;
                case FloatMenuItem.FLOAT_MENU_INDEX_AWARD://我的优惠券
                    startWebView(UrlManager.getInstance().getFloatViewURL(FloatMenuItem.FLOAT_MENU_INDEX_AWARD), "优惠券", bundle);
                    break;
                case FloatMenuItem.FLOAT_MENU_INDEX_SHARE://公众号
                    startWebView(UrlManager.getInstance().getFloatViewURL(FloatMenuItem.FLOAT_MENU_INDEX_SHARE), "公众号", bundle);
                    break;
            }
        }
    };

    private class MenuAdapter extends BaseAdapter {
        private ArrayList<FloatMenuItem> menuList;

        public MenuAdapter(ArrayList<FloatMenuItem> menuList) {
            this.menuList = menuList;
            Logger.i("处理后adapter size:" + this.menuList.size());
        }

        @Override
        public int getCount() {
            return menuList.size();
        }

        @Override
        public Object getItem(int position) {
            return menuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is the menu index, not the position.
            return menuList.get(position).getIndex();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final FloatMenuItem menuItem = menuList.get(position);
            ViewHolder holder = null;
            // The icon and the title are set on every bind, since the grid may hand back a cell
            // made for another item.
            if (convertView == null) {
                // Cells are built in code: a RelativeLayout holding one white, centred TextView,
                // with the icon drawn above the text.
                convertView = new RelativeLayout(mContext);
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                TextView textView = new TextView(mContext);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(12);
                textView.setGravity(Gravity.CENTER);
                textView.setCompoundDrawablePadding(ScreenUtils.dip2px(mContext, 4));
                ((RelativeLayout) convertView).addView(textView);

                holder = new ViewHolder();
                holder.itemView = textView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // setCompoundDrawables uses the drawable's own bounds, so the bounds are set to its
            // minimum size first; without this the icon would not be sized.
            Drawable iconDrawable = ContextCompat.getDrawable(mContext, menuItem.getMenuResId());
            iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
            holder.itemView.setCompoundDrawables(null, iconDrawable, null, null);
            holder.itemView.setText(menuItem.getMenuTitle());
            return convertView;
        }

        private final class ViewHolder {
            TextView itemView;
        }
    }


    public void startWebView(String url, String title, Bundle bundle) {
        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            UrlManager.getInstance().startWebView(mContext, url, title, bundle);
        }
    }

    public void notifyUpdate() {
        // Shows the account saved under "SHOW_ACCOUNT", falling back to the user's login account
        // when none is saved.
        updateAccountLabel(ApplicationPrefUtils.getString(SdkAppManager.getInstance().getContext(), "SHOW_ACCOUNT", UserInformation.getInstance().getmUser().getLogin_account()));
    }

    @Override
    public void onClick(View view) {
        // Both checks run independently on the clicked view's id. Logout casts the SdkAppManager
        // context to Activity, so that context must be an Activity.
        if (view.getId() == tv_float_logout.getId()) {//退出登录
            dismiss();
            new SQGamesSdkImpl().sdkLogout((Activity) SdkAppManager.getInstance().getContext(), true);
        }
        if (view.getId() == iv_close.getId()) {//关闭
            dismiss();
        }
    }

    public void show(View parent) {
        if (floatView != null) {
            // Gravity stays LEFT on both sides, so the x offset is always measured from the left
            // edge of the screen.
            int direction = Gravity.LEFT;
            boolean isLeft = floatView.isFloatLeftShow();
            int pos[] = floatView.getFloatPosition();
            int y = pos[1];
            // On the left side, the x offset is the button size, so the pop-up starts just past
            // the button.
            int size = floatView.getFloatSize();
            // Only the requested orientation is checked, so a landscape layout counts only when it
            // was requested as landscape or sensor landscape.
            int systemOrientation = ((Activity) SdkAppManager.getInstance().getContext()).getRequestedOrientation();
            int statusHeight = 0;
            boolean isLandscape = systemOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    || systemOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

            /** 注意: OPPO、vivo 机型不按刘海屏适配 */
            if (!Rom.isOppo() && !Rom.isVivo() && NotchScreenManager.getInstance(mContext).isNotch()) {
                // This writes the static FloatViewManager.screenWidth, which is shared with other
                // code, choosing the real or the visible width by the notch check.
                FloatViewManager.screenWidth = ScreenUtils.getScreenRealWidth(mContext);
            } else {
                FloatViewManager.screenWidth = ScreenUtils.getScreenVisibleWidth(mContext);
            }

            // The pop-up is pulled up to keep its bottom on screen. For example, with a screen
            // height of 1080, a menu height of 600 and y at 700, y becomes 1080 - 600 - 5 = 475.
            if (y > FloatViewManager.screenHeight - menuViewHeight) {
                y = FloatViewManager.screenHeight - menuViewHeight - 5;
            }

            if (isLeft) {
                if (isLandscape) {
                    // The status bar height is taken only on the left side in landscape, and it is
                    // applied only in the notch branch below.
                    statusHeight = ScreenUtils.getStatusHeight(mContext);
                }
            } else {
                if (menuViewWidth <= 0) { //尚未测量到宽度时使用默认宽度
                    menuViewWidth = ScreenUtils.dip2px(getContentView().getContext(), 320);
                }
                // On the right side, the pop-up's right edge stops one button width short of the
                // screen edge. For example, a width of 2340 minus a menu of 960 minus a button of
                // 150 gives x = 1230.
                size = FloatViewManager.screenWidth - menuViewWidth - size;
            }

            /** 注意: 刘海屏（OPPO、vivo 除外）需加上状态栏高度偏移 */
            if (NotchScreenManager.getInstance(mContext).isNotch() && !Rom.isOppo() && !Rom.isVivo()) {
                showAtLocation(parent, direction | Gravity.TOP, size + statusHeight, y);
                return;
            }

            showAtLocation(parent, direction | Gravity.TOP, size, y);
        }
    }

}
