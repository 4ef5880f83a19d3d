/*
 * Shows the user's cart grouped by shop in a pull-to-refresh list, and lets the user check drugs,
 * delete the checked ones and check out one shop at a time. Data flows from CartRequests.findCart
 * into the shared shops list, which the adapter renders. The adapter talks back through the
 * handler, whose messages drive select-all updates and per-shop checkout. Edit mode and
 * selectState together decide which select-all icon shows and whether the select and delete
 * controls are visible. EventBus events only set needReload; the actual reload, with edit mode
 * reset, happens on the next onResume while the user is logged in.
 */
package com.fenbetor.egodrug.purchaser.module.medicine.cart;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.BeanCopyUtil;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.button.UIButton;
import com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener;
import com.fenbetor.android.widget.dialog.alertview.AlertView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.CartRequests;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.ConversationActivity;
import com.fenbetor.egodrug.purchaser.module.consultation.chat.ConsultationManager;
import com.fenbetor.egodrug.purchaser.module.medicine.OrderPlaceActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.adapter.ShopMedicineAdapter;
import com.fenbetor.egodrug.purchaser.module.user.LoginActivity;
import com.fenbetor.egodrug.purchaser.state.CodeHolder;
import com.fenbetor.egodrug.purchaser.state.EventMessage;
import com.fenbetor.egodrug.purchaser.state.TypeHolder;
import com.fenbetor.egodrug.purchaser.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CartFragment extends BaseFragment {

    private TitleBar titleBar = new TitleBar();

    private RelativeLayout selectButtonLayout;// 选择按钮布局
    private ImageView selectAllImage;// 全选图标
    private UIButton deleteButton;// 删除按钮

    private PtrClassicFrameLayout refreshLayout;

    private ListView listView;
    private ShopMedicineAdapter cartAdapter;

    /**
     * Set by login, logout and shop-status events, then cleared and acted on in onResume; a
     * successful delete also clears it because it refreshes the cart right away.
     */
    private boolean needReload;//退到后台没修改或者没数据，则不需要刷新

    private boolean editMode = false;// 是否编辑状态

    /**
     * This single list instance is handed to the adapter in initViews; reloads clear and refill it
     * instead of replacing the reference.
     */
    private List<ShopInfoBean> shops = new ArrayList<ShopInfoBean>();

    private AlertView alertView;
    private RelativeLayout emptyLayout;

    /**
     * Read only in initViews, where it sets whether the left title icon is visible, so it must be
     * set before the view is first created.
     */
    public boolean showEditButton = false;
    /**
     * toggleSelectAll flips this value, so callers that want every item unchecked first set it to
     * 1 and then call toggleSelectAll.
     */
    private int selectState = 0;// 0未选中，1选中
    private final int refreshWhat = 100;//刷新

    /**
     * This handler is given to the cart adapter. Message 11 is handled as a selection change, 30
     * as a shop checkout, and refreshWhat updates the unread-message dot.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 11:// 选中状态变化
                    updateSelectAll();
                    break;
                case 30:// 店铺结算
                    // For checkout, the message object must be an Integer holding the shop's index
                    // in shops.
                    int shopPosition = (int) msg.obj;
                    checkoutShop(shopPosition);
                    break;
                case refreshWhat:
                    boolean hasNewMessage = ConsultationManager.getInstance().hasUnread();
                    titleBar.setUnreadVisible(hasNewMessage);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across view recreations. On reuse it is first detached from
        // its old parent, because a view that already has a parent can't be added to another
        // container.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_medicine_layout,
                    null);
            setUpContent();
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
        return contentView;
    }

    /**
     * 赋值视图状态
     */
    private void setUpContent() {
        initViews();
        bindListeners();
        // Logged-out users skip the request and see the empty layout, with the edit button and the
        // select bar hidden.
        if (EgoDrugApplication.getInstance().isLogined()) {
            refreshData();//请求数据
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            refreshLayout.setPullDisabled(false);
            selectButtonLayout.setVisibility(View.GONE);
            titleBar.setRightVisible(false);
        }
        // Sizes a spacer view to the status bar height so the content below starts under the
        // status bar.
        View statusSpace = contentView.findViewById(R.id.statusbar_space);
        ViewGroup.LayoutParams params = statusSpace.getLayoutParams();
        params.height = getStatusBarHeight();
        statusSpace.setLayoutParams(params);
    }

    /**
     * 设置控件的相关属性
     */
    private void initViews() {
        // 顶部导航栏
        titleBar.init(activity, contentView);
        titleBar.setTitle("药箱");
        titleBar.setMessageVisible(true);
        // The message icon, the right text and the back icon all route to this fragment's onClick,
        // which tells them apart by view id.
        titleBar.setOnMessageClickListener(this);
        titleBar.setRightText("编辑", this);
        titleBar.setLeftIcon(R.drawable.nav_btn_back, this);
        titleBar.setBackgroundResource(R.color.white);

        listView = (ListView) contentView.findViewById(R.id.listviewmlistview);
        selectButtonLayout = (RelativeLayout) contentView.findViewById(R.id.medicine_select_btn_relat);
        selectAllImage = (ImageView) contentView.findViewById(R.id.chest_quanbi);
        deleteButton = (UIButton) contentView.findViewById(R.id.del_order_btn);
        emptyLayout = (RelativeLayout) contentView.findViewById(R.id.relativeLayout_empty);

        // The adapter gets the shared shops list and the handler whose messages 11 and 30 are
        // handled above.
        cartAdapter = new ShopMedicineAdapter(activity, shops, handler);
        listView.setAdapter(cartAdapter);
        titleBar.setLeftVisible(showEditButton);

        refreshLayout = (PtrClassicFrameLayout) contentView.findViewById(R.id.lay_ptr);
    }

    private void bindListeners() {
        selectAllImage.setOnClickListener(this);//全选
        deleteButton.setOnClickListener(this);//删除

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //请求数据
                refreshData();
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only while the list is at its very top: the first
                // visible item is position 0 and its view's top edge is at 0. Any other scroll
                // position disables pulling, so the gesture scrolls the list instead.
                if (firstVisibleItem == 0) {
                    View firstVisibleItemView = listView.getChildAt(0);
                    if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                        refreshLayout.setPullDisabled(false);
                        return;
                    }
                }
                refreshLayout.setPullDisabled(true);
            }
        });
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        //刷新时候试图去掉new标签
        UserSession.getInstance().setNewDrugs(false);
        requestCart();
    }

    /**
     * 查询购物车
     */
    private void requestCart() {
        CartRequests.findCart(new JsonResponseCallback(activity) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.isSuccess()) {
                    // A null payload is treated as an empty cart, which leads updateView to show
                    // the empty layout.
                    List<ShopInfoBean> tempList = (List<ShopInfoBean>) response.getData();
                    if (tempList == null) {
                        tempList = new ArrayList<ShopInfoBean>();
                    }
                    // Clearing and refilling keeps the same list object the adapter was built
                    // with.
                    shops.clear();
                    shops.addAll(tempList);
                    //加载数据后默认全部不选中
                    selectState = 1;
                    // With selectState forced to 1, toggleSelectAll flips it to 0 and unchecks
                    // every shop and drug, so a fresh load starts with nothing selected.
                    toggleSelectAll();
                    updateView();
                } else {
                    String msg = "获取购物车失败";
                    if (!StringUtil2.isEmpty(response.getMessage())) {
                        msg = response.getMessage();
                    }
                    showToast(msg);
                    // updateView runs on failure too, so the refresh indicator stops even though
                    // shops keeps its previous contents.
                    updateView();
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                //如果请求出错则更新界面刷新刷新按钮状态
                updateView();
            }
        });
    }

    private void updateView() {
        // Ends the pull-to-refresh animation; every outcome of requestCart passes through here.
        refreshLayout.refreshComplete();
        cartAdapter.setEditMode(editMode);
        cartAdapter.notifyDataSetChanged();
        if (shops.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            titleBar.setRightVisible(true);

            // Outside edit mode only the select bar is hidden; the delete button's visibility is
            // left to toggleEditMode.
            if (editMode) {
                selectButtonLayout.setVisibility(View.VISIBLE);
                deleteButton.setVisibility(View.VISIBLE);//删除
            } else {
                selectButtonLayout.setVisibility(View.GONE);
            }
        } else {
            // An empty cart hides the edit button and the select bar; pulling to refresh stays allowed.
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            refreshLayout.setPullDisabled(false);
            selectButtonLayout.setVisibility(View.GONE);
            titleBar.setRightVisible(false);
        }
    }

    /**
     * 更新全选图标
     */
    private void updateSelectAll() {
        // Checks only each shop's own check flag, not its drugs. With no shops the loop never runs
        // and the result stays true.
        boolean isAllSelect = true;
        for (ShopInfoBean shop : shops) {
            if (!shop.isCheck()) {//子项有一个未选中全选为否
                isAllSelect = false;
                break;
            }
        }
        // Outside edit mode neither selectState nor the icon changes. Example: with two shops in
        // edit mode and one of them unchecked, selectState becomes 0 and the plain select icon
        // shows.
        if (editMode) {
            if (isAllSelect) {
                selectState = 1;
                selectAllImage.setImageResource(R.drawable.red_selected);
            } else {
                selectState = 0;
                selectAllImage.setImageResource(R.drawable.select);
            }
        }
    }

    private void checkoutShop(int shopPosition) {
        if (!EgoDrugApplication.getInstance().isLogined()) {
            showToast(R.string.please_login_hint);
            activity.startActivity(new Intent(activity, LoginActivity.class));
            return;
        }

        // Checkout covers only the checked drugs of the one shop at shopPosition, which must be a
        // valid index into shops.
        List<ShopInfoBean> selectShopDrugList = getSelectedShop(shopPosition);
        if (selectShopDrugList != null && selectShopDrugList.size() > 0) {
            // checkPrices returns true when it has opened the unpriced-drug dialog; in that case
            // the order page opens only from that dialog's continue button.
            if (!checkPrices(selectShopDrugList)) {
                openOrderPage(selectShopDrugList);
            }
        } else {
            showToast(R.string.medicine_select_hint_level);
        }
    }

    private boolean checkPrices(final List<ShopInfoBean> selectShopDrugList) {
        boolean havePriceEmpty = false;
        for (int i = 0; i < selectShopDrugList.size(); i++) {
            List<MedicineInfoBean> drugList = selectShopDrugList.get(i).getShopMedicineDTOList();
            for (int j = 0; j < drugList.size(); j++) {
                MedicineInfoBean drug = drugList.get(j);
                // Prices below 0.001 count as unset: 0.0 triggers the dialog, while 0.01 does not.
                if (drug.getPrice() < 0.001) {// 价格未设置
                    havePriceEmpty = true;
                    break;
                }
            }
        }
        if (havePriceEmpty) {
            alertView = new AlertView(null,
                    null, "取消", null, new String[]{"继续下单"},
                    activity, AlertView.Style.Alert, new AlertItemClickListener() {

                @Override
                public void onItemClick(Object o,
                                        int position) {
                    // A negative position is the cancel button; position 0 is the only other
                    // button, continue ordering.
                    if (position < 0) {// 取消下单
                        alertView.dismiss();
                    } else if (position == 0) {// 继续下单
                        openOrderPage(selectShopDrugList);
                        alertView.dismiss();
                    }
                }
            });
            // The explanatory text goes into a multi-line extra view rather than the dialog title.
            View view = LayoutInflater.from(activity).inflate(R.layout.view_alert_title_much_line,
                    null);
            TextView tv = (TextView) view.findViewById(R.id.alert_title);
            tv.setText("你选择的药品中有药品未设置价格，请先与药店协商价格，提交订单后药店将为您改价");
            alertView.addExtView(view);
            if (alertView != null && !alertView.isShowing()) {
                alertView.show();
            }
        }
        return havePriceEmpty;
    }


    private void openOrderPage(List<ShopInfoBean> selectShopDrugList) {
        Intent intent = new Intent(activity, OrderPlaceActivity.class);
        Bundle bundle = new Bundle();
        ShopInfoBean shop = new ShopInfoBean();
        // Only the first entry is used; getSelectedShop returns at most one shop, so that entry is
        // the whole selection.
        ShopInfoBean shopCart = selectShopDrugList.get(0);
        shop.setDrugstoreInfoId(shopCart.getDrugstoreInfoId());
        shop.setShopName(shopCart.getShopName());
        shop.setShortShopName(shopCart.getShortShopName());
        // The order page gets a fresh bean holding the shop id, the names and only the checked
        // drugs, passed as a Serializable under "key".
        shop.setMedicines(shopCart.getShopMedicineDTOList());
        bundle.putSerializable("key", shop);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 获取选中的商品
     */
    private List<ShopInfoBean> getSelectedShops() {
        // Returns copies of the shops with at least one checked drug, holding just those drugs.
        // The list is empty when nothing is checked.
        List<ShopInfoBean> selectStoreDrugList = new ArrayList<ShopInfoBean>();
        for (int i = 0; i < this.shops.size(); i++) {
            ShopInfoBean item = this.shops.get(i);
            List<MedicineInfoBean> drugList = item.getShopMedicineDTOList();
            List<MedicineInfoBean> selectDrugList = new ArrayList<MedicineInfoBean>();
            for (MedicineInfoBean drug : drugList) {
                if (drug.isCheck()) {
                    selectDrugList.add(drug);
                }
            }
            // Shops with no checked drug are left out. A shop where the user checked only some
            // drugs appears with just those drugs.
            if (selectDrugList.size() > 0) {
                selectStoreDrugList.add(withDrugs(item, selectDrugList));
            }
        }
        return selectStoreDrugList;
    }

    /**
     * 获取指定店铺中选中的商品
     */
    private List<ShopInfoBean> getSelectedShop(int shopPosition) {
        List<ShopInfoBean> selectStoreDrugList = new ArrayList<ShopInfoBean>();
        // An out-of-range shopPosition throws from get. The result holds either one shop copy or
        // none.
        ShopInfoBean item = this.shops.get(shopPosition);
        List<MedicineInfoBean> drugList = item.getShopMedicineDTOList();
        List<MedicineInfoBean> selectDrugList = new ArrayList<MedicineInfoBean>();
        for (MedicineInfoBean drug : drugList) {
            if (drug.isCheck()) {
                selectDrugList.add(drug);
            }
        }
        if (selectDrugList.size() > 0) {
            selectStoreDrugList.add(withDrugs(item, selectDrugList));
        }
        return selectStoreDrugList;
    }

    /**
     * A copy of the shop holding only the given drugs; the shop shown in the list keeps all of
     * its drugs.
     */
    private ShopInfoBean withDrugs(ShopInfoBean shop, List<MedicineInfoBean> drugs) {
        ShopInfoBean copy = new ShopInfoBean();
        BeanCopyUtil.copyProperties(shop, copy);
        // The drug list is set after the property copy, so the checked subset replaces whatever
        // list the copy received.
        copy.setShopMedicineDTOList(drugs);
        return copy;
    }

    @SuppressLint("UseSparseArrays")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The right title text toggles edit mode and serves as both the 编辑 and the 完成 button.
            case R.id.tv_right:
                toggleEditMode();
                break;
            case R.id.chest_quanbi://全选
                toggleSelectAll();
                break;
            case R.id.del_order_btn:
                if (!EgoDrugApplication.getInstance().isLogined()) {
                    showToast(R.string.please_login_hint);
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    return;
                }
                // The delete confirmation dialog opens only when at least one drug is checked
                // across all shops.
                List<ShopInfoBean> selectShopList = getSelectedShops();
                if (selectShopList != null && selectShopList.size() > 0) {
                    alertView = new AlertView("是否删除所选定的商品",
                            null, "取消", null, new String[]{"确定"},
                            activity, AlertView.Style.Alert, new AlertItemClickListener() {
                        @Override
                        public void onItemClick(Object o, final int position) {
                            if (position < 0) {// 取消删除
                                alertView.dismiss();
                            } else if (position == 0) {// 确定删除
                                // On confirm, the dialog is dismissed at once and
                                // deleteSelected(false) runs 500 ms later on the handler, reading
                                // the checked drugs at that moment.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        deleteSelected(false);
                                    }
                                }, 500);
                                alertView.dismiss();
                            }
                        }
                    });
                    if (alertView != null && !alertView.isShowing()) {
                        alertView.show();
                    }
                } else {
                    showToast(R.string.medicine_select_hint_level);
                }
                break;
            case R.id.iv_msg:
                // Opening the conversation list requires login, just as delete and checkout do.
                if (!EgoDrugApplication.getInstance().isLogined()) {
                    showToast(R.string.please_login_hint);
                    startActivity(new Intent(activity, LoginActivity.class));
                    return;
                }
                Intent intent = new Intent();
                intent.setClass(activity, ConversationActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_left:
                // The back icon finishes the hosting activity, not just this fragment.
                activity.finish();
                break;
            default:
                break;
        }
    }

    /**
     * 切换编辑模式
     */
    private void toggleEditMode() {
        // Forcing selectState to 1 before toggleSelectAll unchecks everything, so both entering
        // and leaving edit mode start with an empty selection.
        selectState = 1;
        toggleSelectAll();
        if (editMode) {// 退出编辑模式
            titleBar.setRightText("编辑", this);
            editMode = false;
            selectButtonLayout.setVisibility(View.GONE);// 全选按钮布局
            deleteButton.setVisibility(View.GONE);//删除按钮
        } else {
            titleBar.setRightText("完成", this);
            editMode = true;
            selectButtonLayout.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);//删除按钮
        }
        cartAdapter.setEditMode(editMode);
        cartAdapter.notifyDataSetChanged();
        // After the clear, updateSelectAll in edit mode shows the plain icon. When the cart is
        // empty it shows the red selected icon instead, because an empty list counts as all
        // selected.
        updateSelectAll();
    }

    /**
     * 删除选中的商品
     *
     * @param isAfterOrderConfirmed 是否订单确认后调用，为true时不做处理；
     *                              否则删除选中的商品并重新加载购物车
     */
    private void deleteSelected(boolean isAfterOrderConfirmed) {
        // With true, nothing happens. With false, each checked drug's userCartId goes into
        // userCartIdArr, and no request is sent when no drug is checked.
        if (!isAfterOrderConfirmed) {
            final List<ShopInfoBean> selectShopDrugList = getSelectedShops();
            JsonObject param = new JsonObject();
            JsonArray array = new JsonArray();
            for (int i = 0; i < selectShopDrugList.size(); i++) {
                ShopInfoBean store = selectShopDrugList.get(i);
                List<MedicineInfoBean> drugs = store.getShopMedicineDTOList();
                for (MedicineInfoBean drug : drugs) {
                    array.add(drug.getUserCartId());
                }
            }
            if (array.size() > 0) {
                param.add("userCartIdArr", array);
                CartRequests.deleteCartItems(param, new JsonResponseCallback(activity) {
                    @Override
                    public void onSuccess(ResponseEntity response) {
                        if (response.isSuccess()) {
                            // 成功
                            showToast("删除成功");
                            // The cart is reloaded here through the handler, so needReload is
                            // cleared to avoid a second reload on resume.
                            needReload = false;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshData();
                                }
                            });
                        } else {
                            String msg = "删除失败";
                            if (!StringUtil2.isEmpty(response.getMessage())) {
                                msg = response.getMessage();
                            }
                            // 失败
                            showToast(msg);
                        }
                    }
                });
            }
        }
    }

    /**
     * 全选/取消全选
     */
    private void toggleSelectAll() {
        boolean isSelect;
        // Flips selectState. 0 becomes 1 and checks everything, showing the red icon in edit mode
        // and the plain checked icon otherwise; 1 becomes 0 and unchecks everything.
        if (selectState == 0) {
            selectState = 1;
            if (editMode) {
                selectAllImage.setImageResource(R.drawable.red_selected);
            } else {
                selectAllImage.setImageResource(R.drawable.selected);
            }
            isSelect = true;
        } else {
            selectState = 0;
            selectAllImage.setImageResource(R.drawable.select);
            isSelect = false;
        }

        if (shops != null) {
            for (int i = 0; i < shops.size(); i++) {
                ShopInfoBean shop = shops.get(i);
                // Every shop flag and every drug flag gets the same value, so a partly checked
                // shop ends up fully checked or fully cleared.
                shop.setCheck(isSelect);
                List<MedicineInfoBean> drugs = shop.getShopMedicineDTOList();
                for (MedicineInfoBean drug : drugs) {
                    drug.setCheck(isSelect);
                }
            }
        }
        cartAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (EgoDrugApplication.getInstance().isLogined()) {
            // A pending reload refetches the cart. Setting editMode to true just before
            // toggleEditMode makes that call leave edit mode, with selections cleared.
            if (needReload) {
                needReload = false;
                refreshData();
                editMode = true;
                toggleEditMode();
            }
            // The unread dot is refreshed through the handler on each resume while the user is
            // logged in.
            handler.sendEmptyMessage(refreshWhat);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps the fragment on the bus for its
        // whole lifetime, including while its view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(CodeHolder event) {
        switch (event.getType()) {
            case 100:
            case 101:
            case 102:
                // These codes only mark the cart as stale; the reload waits for the next onResume.
                needReload = true;
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(EventMessage event) {
        switch (event.getEventType()) {
            case "USER_LOGIN_ANOTHER_DEVICE":
            case "LOGIN_RESULT":
            case "LOGOUT":
            case "EVENT_REFRESH_SHOP_STATUS":
                // Login changes and shop status changes likewise defer the reload to onResume.
                needReload = true;
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(TypeHolder event) {
        switch (event.getType()) {
            case 100:
                // Type 100 refreshes the unread-message dot through the handler's refreshWhat
                // case.
                handler.sendEmptyMessage(refreshWhat);
                break;
            default:
                break;
        }
    }
}
