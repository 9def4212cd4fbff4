/*
 * Describes one entry of the floating menu: an index, a title, an icon resource id, an
 * availability flag and an optional extra string. The index constants serve as both the sort key
 * and the action selector in FloatDialog, so an item's place in the grid and what a click on it
 * does both follow from its index.
 */
package com.eldenix.sdk.floatview;

public class FloatMenuItem {
    /**
     * These values set the display order after sorting, and they are matched in FloatDialog's
     * click switch; changing a value reorders the grid.
     */
    public static final int FLOAT_MENU_INDEX_USER_INFO = 0;//用户信息
    public static final int FLOAT_MENU_INDEX_GIFT = 1;//礼包
    public static final int FLOAT_MENU_INDEX_NOTICE = 2;//公告
    public static final int FLOAT_MENU_INDEX_SERVICE = 3;//客服
    public static final int FLOAT_MENU_INDEX_BOX = 4;//盒子
    public static final int FLOAT_MENU_INDEX_AWARD = 5;//我的优惠券
    public static final int FLOAT_MENU_INDEX_SHARE = 6;//公众号

    private int index;//菜单索引
    private String actionData;//菜单附加数据
    /**
     * FloatDialog drops entries with this set to false before building the grid.
     */
    private boolean isAvailable;//菜单是否可用
    /**
     * Passed to ContextCompat.getDrawable when the cell is bound, so it must name an existing
     * drawable.
     */
    private int menuResId;//菜单图标资源id
    private String menuTitle;//菜单标题

    /**
     * actionData is not set here and stays null until setActionData is called.
     */
    public FloatMenuItem(int index, String menuTitle, int menuResId, boolean isAvailable) {
        this.index = index;
        this.menuTitle = menuTitle;
        this.menuResId = menuResId;
        this.isAvailable = isAvailable;
    }

    public String getActionData() {
        return actionData;
    }

    public void setActionData(String actionData) {
        this.actionData = actionData;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isAvailable() {
        return isAvailable;
    }

    public void setAvailable(boolean available) {
        isAvailable = available;
    }

    public int getMenuResId() {
        return menuResId;
    }

    public void setMenuResId(int menuResId) {
        this.menuResId = menuResId;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    public void setMenuTitle(String menuTitle) {
        this.menuTitle = menuTitle;
    }
}
