/*
 * Builds a filter bar of equal-width tabs over a stack of drop-down panels, with a tinted mask
 * behind them. The constructor reads the styled attributes and adds the top container and a
 * one-pixel line. setMenu must then be called with matching lists to build the mask, the panel
 * frame and the tabs. A tab click goes through onTabClick, which records the open tab in
 * selectedPosition, shows only that tab's panel and tells the OnTabSelectListener. closeMenu, a
 * mask click or a second click on the open tab resets it to -1.
 */
package com.fenbetor.egodrug.purchaser.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;

import java.util.List;

/**
 * 顶部下拉筛选菜单控件
 */
public class DropDownMenu extends RelativeLayout {
    /**
     * Added at child index 0 so the underline can be placed below it. setMenu later gives it the
     * height that tabContainer reports at that moment.
     */
    private LinearLayout tabMenuView;//上下容器

    private View maskView;//遮罩
    /**
     * Holds one panel per tab, in tab order, stacked on each other. onTabClick leaves only the
     * clicked tab's panel visible.
     */
    private FrameLayout popupContainer;//下拉容器
    /**
     * Children alternate between tab item and divider, so tab k is child 2k and dividers sit at
     * odd indices. This is why the loops step by 2 and panels are looked up at i / 2.
     */
    private LinearLayout tabContainer;//选项容器

    /**
     * Holds the tabContainer child index of the open tab, not the tab number, so the third tab is
     * stored as 4. A value of -1 means the menu is closed.
     */
    private int selectedPosition = -1;//当前选择的tab索引

    //初始化默认属性
    private int dividerColor = 0xffcccccc;
    /**
     * Colours are ARGB ints. The mask's alpha of 0x88 lets the content behind show through, while
     * the other colours use alpha 0xff and are opaque.
     */
    private int selectedTextColor = 0xff890c85;
    private int unselectedTextColor = 0xff111111;
    private int maskColor = 0x88888888;
    /**
     * Used as pixels: addTab passes it with COMPLEX_UNIT_PX. The default of 14 is therefore 14 px,
     * while a layout value is converted by getDimensionPixelSize.
     */
    private int tabTextSize = 14;
    private int tabBackgroundColor = 0xffffffff;
    private int underLineColor = 0xffcccccc;

    private boolean tabMatchWidth = false;
    /**
     * Drawable ids for the icon shown to the right of the tab text. They stay 0 unless the layout
     * sets them, and addTab and the click handlers pass them straight to
     * getResources().getDrawable.
     */
    private int selectedIconId;
    private int unselectedIconId;

    private OnTabSelectListener tabSelectListener;

    public DropDownMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Unlike the other two constructors, this one neither reads attributes nor adds tabMenuView
     * and the underline. Only the three-argument path creates those views, and setMenu uses
     * tabMenuView.
     */
    public DropDownMenu(Context context) {
        super(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        /**
         * 获取我们自定义的样式属性（按styleable中的索引读取）
         */
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DropDownMenu);
        // Indices are positions in the R.styleable.DropDownMenu array, so they must follow the
        // attribute order declared there. Each read falls back to the field's default when the
        // attribute is absent.
        underLineColor = typedArray.getColor(9, underLineColor);
        dividerColor = typedArray.getColor(0, dividerColor);
        selectedTextColor = typedArray.getColor(7, selectedTextColor);
        unselectedTextColor = typedArray.getColor(8, unselectedTextColor);
        tabBackgroundColor = typedArray.getColor(2, tabBackgroundColor);
        maskColor = typedArray.getColor(1, maskColor);
        tabTextSize = typedArray.getDimensionPixelSize(5, tabTextSize);
        selectedIconId = typedArray.getResourceId(4, selectedIconId);
        unselectedIconId = typedArray.getResourceId(6, unselectedIconId);
        tabMatchWidth = typedArray.getBoolean(3, tabMatchWidth);
        // Returns the TypedArray to the system, so no reads may follow this call.
        typedArray.recycle();

        /**
         * 动态创建我们的上下容器
         */
        tabMenuView = new LinearLayout(context);
        tabMenuView.setId(R.id.dropDownMenu_tabMenuView);
        RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);//设置宽高
        // Index 0 puts it first in drawing order. In a RelativeLayout later children draw on top,
        // so everything added afterwards covers it.
        addView(tabMenuView, 0);//添加到父容器(默认0)

        //顶部选项和下拉列表的分割线
        View underLine = new View(getContext());
        underLine.setId(R.id.dropDownMenu_underLine);
        // One pixel tall and anchored below the tab menu by id, so that the mask and panels
        // created in setMenu can in turn sit below this line.
        RelativeLayout.LayoutParams underLineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        underLineParams.addRule(RelativeLayout.BELOW, R.id.dropDownMenu_tabMenuView);
        underLine.setLayoutParams(underLineParams);
        underLine.setBackgroundColor(underLineColor);
        addView(underLine, 1);//addView能够指定在父容器中添加的位置
    }

    /**
     * 初始化DropDownMenu
     *
     * @param tabTexts
     * @param popupViews
     */
    public void setMenu(@NonNull List<String> tabTexts, @NonNull List<View> popupViews) {
        // Panel k belongs to tab k, so the two lists must pair one to one.
        if (tabTexts.size() != popupViews.size()) {
            throw new IllegalArgumentException("params not match, tabTexts.size() should be equal popupViews.size()");
        }
        // Shared by the mask and popupContainer, so both fill the area under the underline and
        // overlap. The panel frame is added later, so it draws above the mask.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.BELOW, R.id.dropDownMenu_underLine);

        //阴影部分
        maskView = new View(getContext());
        maskView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        maskView.setBackgroundColor(maskColor);
        maskView.setOnClickListener(new OnClickListener() {
            //点击阴影处
            @Override
            public void onClick(View v) {
                // Saved first because closeMenu resets selectedPosition to -1. As in onTabClick,
                // the listener receives the child index, which is an even number.
                int closedPosition = selectedPosition;
                closeMenu();
                if (tabSelectListener != null) {
                    tabSelectListener.onTabClosed(closedPosition);
                }
            }
        });

        // Hidden until the first tab opens. The FrameLayout params set above are replaced on the
        // next line by the RelativeLayout params, which the parent reads.
        maskView.setVisibility(GONE);
        maskView.setLayoutParams(params);
        addView(maskView);

        //PopupViews
        popupContainer = new FrameLayout(getContext());
        popupContainer.setVisibility(GONE);
        popupContainer.setLayoutParams(params);
        addView(popupContainer);
        // Panel k is added at index k, which is where onTabClick finds it using child index / 2.
        // Each panel fills the frame's width and wraps its own height.
        for (int i = 0; i < popupViews.size(); i++) {
            popupViews.get(i).setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));//设置宽高
            popupContainer.addView(popupViews.get(i), i);//ViewGroup添加view
        }

        //TabMenuView
        tabContainer = new LinearLayout(getContext());
        tabContainer.setId(R.id.dropDownMenu_tabMenuView);
        RelativeLayout.LayoutParams tabContainerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setBackgroundColor(tabBackgroundColor);
        tabContainer.setLayoutParams(tabContainerParams);
        // Added last, so the tab row draws above the mask and the panels.
        addView(tabContainer);

        //添加选项
        for (int i = 0; i < tabTexts.size(); i++) {
                // Each call appends one tab item and, except after the last tab, one divider. For
                // example, three texts give five children: tab, divider, tab, divider, tab.
                addTab(tabTexts, i);
        }

        RelativeLayout.LayoutParams tabMenuParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, tabContainer.getHeight());
        tabMenuView.setLayoutParams(tabMenuParams);
    }

    /**
     * Builds tab i as a LinearLayout with zero width and weight 1, so every tab gets an equal
     * share of the row. It holds a single TextView in the unselected colour with the unselected
     * icon.
     */
    private void addTab(@NonNull List<String> tabTexts, final int i) {
        final TextView tab = new TextView(getContext());
        LinearLayout menuItemView = new LinearLayout(getContext());
        menuItemView.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));//设置宽高
        menuItemView.setGravity(Gravity.CENTER);
        menuItemView.setOrientation(LinearLayout.HORIZONTAL);

        tab.setSingleLine();//只有一行文字
        tab.setEllipsize(TextUtils.TruncateAt.END);//文字溢出方式
        tab.setGravity(Gravity.CENTER);//文字居中

        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
        // With tabMatchWidth the text fills its item and is centred by its own gravity. Otherwise
        // the text wraps its content and the item's CENTER gravity centres it.
        if (tabMatchWidth) {
            tab.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));//设置宽高
        } else {
            tab.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));//设置宽高
        }

        tab.setTextColor(unselectedTextColor);//未选中的颜色
        tab.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(unselectedIconId), null);
        // The two trailing spaces keep a gap between the text and the icon drawn to its right.
        // setTabText appends the same two spaces.
        tab.setText(tabTexts.get(i) + "  ");
        tab.setPadding(dpToPx(5), dpToPx(8), dpToPx(5), dpToPx(8));
        menuItemView.addView(tab, 0);

        // The listener sits on the whole cell, so a tap anywhere in the cell counts. onTabClick
        // then identifies the tab by comparing this TextView instance.
        menuItemView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onTabClick(tab);
            }
        });
        tabContainer.addView(menuItemView);
        //添加分割线
        if (i < tabTexts.size() - 1) {
            // Dividers go only between tabs, so n tabs give n - 1 dividers and tab k stays at
            // child index 2k.
            View view = new View(getContext());
            // dpToPx rounds 0.5 dp to whole pixels. At density 2 this is 1.0 + 0.5 = 1.5,
            // truncated to 1 px; at density 3 it is 1.5 + 0.5 = 2 px.
            view.setLayoutParams(new RelativeLayout.LayoutParams(dpToPx(0.5f), RelativeLayout.LayoutParams.MATCH_PARENT));//分割线的宽
            view.setBackgroundColor(dividerColor);
            tabContainer.addView(view);
        }
    }

    /**
     * Renames only the open tab, using selectedPosition as the child index. It does nothing while
     * the menu is closed.
     */
    public void setTabText(String text) {
        if (selectedPosition != -1) {
            ((TextView) ((ViewGroup) tabContainer.getChildAt(selectedPosition)).getChildAt(0)).setText(text + "  ");
        }
    }

    public void setTabClickable(boolean clickable) {
        // Steps by 2 so that only tab items are changed and dividers are skipped.
        for (int i = 0; i < tabContainer.getChildCount(); i = i + 2) {
            tabContainer.getChildAt(i).setClickable(clickable);
        }
    }

    /**
     * Does nothing when the menu is already closed. Otherwise it restores the open tab's
     * unselected colour and icon and hides the frame and mask with their out animations. It does
     * not call the listener; the callers in this class do that themselves.
     */
    public void closeMenu() {
        if (selectedPosition != -1) {
            TextView tv = ((TextView) ((ViewGroup) tabContainer.getChildAt(selectedPosition)).getChildAt(0));
            tv.setTextColor(unselectedTextColor);
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(unselectedIconId), null);

            //执行关闭动画
            popupContainer.setVisibility(View.GONE);
            popupContainer.setAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.dd_menu_out));

            maskView.setVisibility(View.GONE);
            maskView.setAnimation(AnimationUtils.loadAnimation(getContext(),
                    R.anim.dd_mask_out));

            // Reset last, because the lookup above needs the old index.
            selectedPosition = -1;
        }
    }

    /**
     * 选项列表是否显示
     *
     * @return
     */
    public boolean isMenuShowing() {
        return selectedPosition != -1;
    }

    /**
     * Tab点击事件处理
     *
     * @param v
     */
    private void onTabClick(View v) {
        System.out.println(selectedPosition);
        // Visits every tab item at an even child index i. The clicked tab is toggled, and every
        // other tab is restyled as unselected with its panel hidden. Switching from one open tab
        // to another therefore leaves only the new panel showing.
        for (int i = 0; i < tabContainer.getChildCount(); i = i + 2) {
            TextView tab = (TextView) ((ViewGroup) tabContainer.getChildAt(i)).getChildAt(0);
            if (v == tab) {//有选择时
                // Clicking the open tab again closes the menu and reports that tab's index.
                if (selectedPosition == i) {//点击的是当前选中的tab，点击关闭
                    closeMenu();
                    if (tabSelectListener != null) {
                        tabSelectListener.onTabClosed(i);
                    }
                } else {
                    // When the menu is closed, the frame and mask are shown with their in
                    // animations. When another tab is open, the frame is already visible, so only
                    // this panel is shown, and the loop hides the previous panel.
                    if (selectedPosition == -1) {//点击关闭的Tab，点击打开
                        popupContainer.setVisibility(View.VISIBLE);
                        popupContainer.setAnimation(AnimationUtils.loadAnimation(getContext(),
                                R.anim.dd_menu_in));

                        maskView.setVisibility(View.VISIBLE);
                        maskView.setAnimation(AnimationUtils.loadAnimation(getContext(),
                                R.anim.dd_mask_in));
                        popupContainer.getChildAt(i / 2);
                        popupContainer.getChildAt(i / 2).setVisibility(VISIBLE);
                    } else {
                        popupContainer.getChildAt(i / 2).setVisibility(VISIBLE);
                    }
                    // Called before selectedPosition changes, so inside onTabOpened, isMenuShowing
                    // and selectedPosition still reflect the previous state. The position passed
                    // is the child index, for example 2 for the second tab.
                    if (tabSelectListener != null) {
                        tabSelectListener.onTabOpened(i);
                    }
                    selectedPosition = i;//选中的position
                    tab.setTextColor(selectedTextColor);
                    tab.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(selectedIconId), null);
                }
            } else {//选项非当前位置时
                tab.setTextColor(unselectedTextColor);
                tab.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(unselectedIconId), null);
                popupContainer.getChildAt(i/2).setVisibility(GONE);
            }
        }
    }

    /**
     * dp转px
     *
     * @param dp
     * @return
     */
    public int dpToPx(float dp) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Adding 0.5 before truncation rounds to the nearest pixel. For example, 5 dp at density
        // 1.5 is 7.5 + 0.5 = 8.0, which gives 8.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm) + 0.5);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.tabSelectListener = listener;
    }

    /**
     * Both callbacks receive the tabContainer child index of the tab (0, 2, 4, ...), not its
     * position among the tabs.
     */
    public interface OnTabSelectListener {
        /**
         * 选项展开
         */
        void onTabOpened(int position);

        /**
         * 选项关闭
         */
        void onTabClosed(int position);
    }
}
