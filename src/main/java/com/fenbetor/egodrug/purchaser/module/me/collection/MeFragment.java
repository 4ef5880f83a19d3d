/*
 * Builds the personal account screen: the view is inflated once, and setUpContent looks up the
 * widgets, makes this fragment their click listener, registers it with EventBus and fades the
 * title bar in as the page scrolls. Each onResume redraws the screen for the current login state:
 * the nickname, avatar, bind-card prompt and coupon count when logged in, and a login button with
 * defaults when not. Most taps go through onClick, which checks login with checkLogin before
 * opening another screen. The unread-message mark in the title bar is refreshed by posting message
 * code 100 to unreadHandler, both from onResume and from TypeHolder events of that type.
 */
package com.fenbetor.egodrug.purchaser.module.me.collection;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.button.UIButton;
import com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener;
import com.fenbetor.android.widget.dialog.alertview.AlertView;
import com.fenbetor.android.widget.imageview.CircleImageView;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.android.widget.scrollview.AdvanceScrollView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.ShopCouponApi;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.model.ShopCouponModel;
import com.fenbetor.egodrug.purchaser.module.address.AddressActivity;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.ConsultationHistoryActivity;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.ConversationActivity;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.PrescriptionListActivity;
import com.fenbetor.egodrug.purchaser.module.consultation.chat.ConsultationManager;
import com.fenbetor.egodrug.purchaser.module.coupon.MyCouponActivity;
import com.fenbetor.egodrug.purchaser.module.me.HealthActivity;
import com.fenbetor.egodrug.purchaser.module.me.IdSocialActivity;
import com.fenbetor.egodrug.purchaser.module.me.IndividualActivity;
import com.fenbetor.egodrug.purchaser.module.me.MyCollectionActivity;
import com.fenbetor.egodrug.purchaser.module.me.ShareActivity;
import com.fenbetor.egodrug.purchaser.module.me.SocialinquiryActiviy;
import com.fenbetor.egodrug.purchaser.module.medicine.OrderHistoryActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.StoreRecordActivity;
import com.fenbetor.egodrug.purchaser.module.setting.SettingActivity;
import com.fenbetor.egodrug.purchaser.module.user.LoginActivity;
import com.fenbetor.egodrug.purchaser.state.TypeHolder;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;
import com.fenbetor.egodrug.purchaser.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 我的页面
 */
public class MeFragment extends BaseFragment{

	private RelativeLayout friendsLayout;

	private RelativeLayout collectionLayout,addressLayout;

	private CircleImageView avatarImage;

	private AdvanceScrollView scrollView;

	private TitleBar titleBar = new TitleBar();
	private TextView couponText;

	private Button addressButton;

	private UIButton phoneValueText;

	private AlertView alertView;
	private View bindCardLayout;// 绑定参保卡提示框
	private ImageView msgIcon;

	private View payLayout,sendLayout,receiveLayout,couponLayout,prescriptionLayout;

    private View prescriptionDot;

    /**
     * Image options that show the default avatar while loading and on failure, cache in memory and
     * on disk, and decode to RGB_565.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.icon_touxiang).showImageOnLoading(R.drawable.icon_touxiang).cacheOnDisk(true).cacheInMemory(true)
            .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true).build();

    /**
     * This is a final field with a constant initializer, so it is a constant variable and can be a
     * case label in both onEventMainThread and unreadHandler. It is the TypeHolder event type and
     * also the Handler message code.
     */
    private final int unreadMessageCode = 100;

    private LinearLayout userInfoLayout;
    private TextView nicknameText;
    private PtrClassicFrameLayout refreshLayout;

    private View avatarLayout;

    private View orderLayout;

    private View healthLayout;

    private View consumptionLayout;

    private View interviewLayout;
    private View settingView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflated view is kept across view recreation, so the setup in setUpContent runs
		// once per fragment instance. A kept view must be detached from its previous parent before
		// it is returned, because a view can have only one parent.
		if(contentView == null){
			contentView = inflater.inflate(R.layout.frag_me_layout, container, false);
			setUpContent();
		}else{
			ViewGroup parent = (ViewGroup)contentView.getParent();
			if(parent != null){
				parent.removeView(contentView);
			}
		}
		return contentView;
	}

	private void setUpContent(){
        // Registration happens here because setUpContent runs only once per fragment instance.
        // onDestroy pairs it with the unregister.
        EventBus.getDefault().register(this);
        titleBar.init(activity, contentView);
        // This fragment listens for clicks on the title bar's message entry, so those clicks
        // arrive in onClick.
        titleBar.setMessageVisible(true);
        titleBar.setOnMessageClickListener(this);
        titleBar.setTitle("");
        contentView.findViewById(R.id.v_divider).setVisibility(View.GONE);
        // The title bar starts transparent with a white message icon. The scroll listener below
        // changes both as the page scrolls.
        titleBar.setBackgroundResource(R.color.transparent);
        msgIcon = (ImageView) contentView.findViewById(R.id.iv_msg);
        msgIcon.setColorFilter(Color.rgb(255, 255, 255));
        addressLayout = (RelativeLayout) contentView.findViewById(R.id.relat_wo_address);
        addressLayout.setOnClickListener(this);
        healthLayout = contentView.findViewById(R.id.linea_health);
        healthLayout.setOnClickListener(this);
        consumptionLayout = contentView.findViewById(R.id.linealayou_consumption);
        consumptionLayout.setOnClickListener(this);
        userInfoLayout = (LinearLayout) contentView.findViewById(R.id.phone_nickname);
        interviewLayout = contentView.findViewById(R.id.laine_nterview_query);
        interviewLayout.setOnClickListener(this);
        orderLayout = contentView.findViewById(R.id.order_layout);
        orderLayout.setOnClickListener(this);
        avatarLayout = contentView.findViewById(R.id.img_layout);
        avatarLayout.setOnClickListener(this);
        avatarImage = (CircleImageView) contentView.findViewById(R.id.iv_logo);
		bindCardLayout = contentView.findViewById(R.id.lay_bind_card);
		bindCardLayout.setOnClickListener(this);
		scrollView = (AdvanceScrollView) contentView.findViewById(R.id.scrollview_to);
        scrollView.initScrollListener();
		scrollView.setOnScrollChangedListener(new AdvanceScrollView.OnScrollChangedListener() {

                                                  @Override
                                                  public void onScrollChanged(int currentY) {
                                                      // The title height is measured at scroll time. With
                                                      // titleHeight 100, any currentY below 100 keeps the
                                                      // bar transparent and the icon white. A currentY of
                                                      // 250 or more makes the bar opaque white and the
                                                      // icon green. In between, alpha is
                                                      // (currentY-100)/150: at 175 that is 0.5, or 127
                                                      // after scaling by 255. The integer difference is
                                                      // divided by a float, so the fraction is not
                                                      // truncated.
                                                      final View titleLayout = contentView.findViewById(R.id.lay_title);
                                                      int titleHeight = titleLayout.getMeasuredHeight();
                                                      if(currentY >= titleHeight*2.5){
                                                          titleLayout.setBackgroundColor(Color.argb(255, 255, 255, 255));
                                                          msgIcon.setColorFilter(Color.argb(255, 39, 174, 95));
                                                      }else if(currentY >= titleHeight){
                                                          float toAlpha = (currentY-titleHeight)/(titleHeight*1.5f);
                                                          int toAlphaInt = (int)(toAlpha*255);
                                                          titleLayout.setBackgroundColor(Color.argb(toAlphaInt, 255, 255, 255));
                                                          msgIcon.setColorFilter(Color.argb(toAlphaInt, 39, 174, 95));
                                                      }else{
                                                          titleLayout.setBackgroundColor(Color.argb(0, 255, 255, 255));
                                                          msgIcon.setColorFilter(Color.rgb(255, 255, 255));
                                                      }
                                                  }
                                              }
        );
		addressButton = (Button)contentView.findViewById(R.id.button_address_vgl);
		phoneValueText = (UIButton)contentView.findViewById(R.id.phone_value_text);
		phoneValueText.setOnClickListener(this);
		couponText = (TextView)contentView.findViewById(R.id.phone_xian);
		nicknameText = (TextView)contentView.findViewById(R.id.nickname_xian);
		payLayout = contentView.findViewById(R.id.lay_to_pay);
		payLayout.setOnClickListener(this);
		sendLayout = contentView.findViewById(R.id.lay_to_send);
		sendLayout.setOnClickListener(this);
		receiveLayout = contentView.findViewById(R.id.lay_to_receive);
		receiveLayout.setOnClickListener(this);
		collectionLayout = (RelativeLayout)contentView.findViewById(R.id.collection_layout);
		collectionLayout.setOnClickListener(this);
        couponLayout = contentView.findViewById(R.id.lay_coupon);
        couponLayout.setOnClickListener(this);
        prescriptionLayout = contentView.findViewById(R.id.lay_prescription);
        prescriptionLayout.setOnClickListener(this);
		friendsLayout = (RelativeLayout)contentView.findViewById(R.id.relativeLayout_friends);
		friendsLayout.setOnClickListener(this);
        contentView.findViewById(R.id.relativeLayout_health).setOnClickListener(this);
		refreshLayout = (PtrClassicFrameLayout)contentView.findViewById(R.id.lay_ptr);
		// A pull only ends the refresh animation right away. No data is reloaded here; loading
		// happens in onResume.
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
                finishRefresh();
			}
		});
        settingView = contentView.findViewById(R.id.lay_setting);
        settingView.setOnClickListener(this);
        prescriptionDot = contentView.findViewById(R.id.v_dot_prescription);
        // The spacer view's height is set to getStatusBarHeight(), so the layout's content starts
        // below that height.
        View statusSpace = contentView.findViewById(R.id.statusbar_space);
        ViewGroup.LayoutParams params = statusSpace.getLayoutParams();
        params.height = getStatusBarHeight();
        statusSpace.setLayoutParams(params);
	}

	/**
	 * 认证数量接口
	 */
	private void getAuthNumbers() {
		sendRequest("user/auth/getNumbers", 2, this, "");
	}

	/**
	 * Returns true when logged in. Otherwise it opens LoginActivity and returns false, so callers
	 * just skip their own action.
	 */
	private boolean checkLogin() {
		if (!EgoDrugApplication.getInstance().isLogined()) {
			// 跳登录
			Intent intent = new Intent(activity,
					LoginActivity.class);
			activity.startActivity(intent);
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		// Every branch except the share entry (relativeLayout_friends) is gated by checkLogin. The
		// health, health-data and consumption entries also need getIsAuth() == 1 and show the
		// bind-card dialog otherwise.
		switch(v.getId())
		{
        case R.id.iv_msg:
            if (checkLogin()) {
                intent = new Intent();
                intent.setClass(activity, ConversationActivity.class);
                startActivity(intent);
            }
            break;
		case R.id.relativeLayout_health:
			if(checkLogin()){
				if(UserSession.getInstance().getUserInfo().getIsAuth() == 1){
					intent = new Intent(activity, HealthActivity.class);
					activity.startActivity(intent);
				}else{
					showBindCardDialog();
				}
			}
			break;
		case R.id.relativeLayout_friends:
			intent = new Intent(activity, ShareActivity.class);
			activity.startActivity(intent);
			break;
		case R.id.collection_layout:
			if(checkLogin()){
				intent = new Intent(activity,
						MyCollectionActivity.class);
				activity.startActivity(intent);
			}
			break;
		case R.id.lay_to_send:
			// The number passed to actionStart picks the order-history tab: 0 for to-pay, 1 for
			// to-send, 2 for to-receive.
			if(checkLogin()){
				OrderHistoryActivity.actionStart(activity, 1);
			}
			break;

		case R.id.lay_to_pay:
			if(checkLogin()){
				OrderHistoryActivity.actionStart(activity, 0);
			}
			break;

		case R.id.lay_to_receive:
			if(checkLogin()){
				OrderHistoryActivity.actionStart(activity, 2);
			}
			break;
		case R.id.phone_value_text: {
			// 跳登录
			checkLogin();
			break;
		}
		case R.id.lay_bind_card:
			if(checkLogin()){
				intent = new Intent(activity, IdSocialActivity.class);
				activity.startActivity(intent);
			}
			break;
		case R.id.img_layout:
			if(checkLogin()){
				intent = new Intent(activity, IndividualActivity.class);
				activity.startActivity(intent);
			}
			break;
		// All three ids open settings, started for a result with request code 3.
		case R.id.iv_right:
        case R.id.lay_setting:
        case R.id.top_left_value_im_ame:
			if(checkLogin()){
				startActivityForResult(new Intent(activity, SettingActivity.class), 3);
			}
			break;
		case R.id.relat_wo_address:
			if(checkLogin()){
				intent = new Intent(activity, AddressActivity.class);
				activity.startActivity(intent);
			}
			break;
		case R.id.address_layout:
			if(checkLogin()){
				intent = new Intent(activity, IndividualActivity.class);
				activity.startActivity(intent);
			}
			break;
		case R.id.linea_health:
			// 健康数据
			if(checkLogin()){
				if(UserSession.getInstance().getUserInfo().getIsAuth() == 1){
					intent = new Intent(activity, SocialinquiryActiviy.class);
					activity.startActivity(intent);
				}else{
					showBindCardDialog();
				}
			}
			break;
		case R.id.linealayou_consumption:
			// 消费记录
			if(checkLogin()){
				if(UserSession.getInstance().getUserInfo().getIsAuth() == 1){
					intent = new Intent(activity, StoreRecordActivity.class);
					activity.startActivity(intent);
				}else{
					showBindCardDialog();
				}
			}
			break;
        case R.id.order_layout:
            if(checkLogin()){
                intent = new Intent(activity, OrderHistoryActivity.class);
                activity.startActivity(intent);
            }
            break;
        case R.id.lay_prescription:
            if(checkLogin()){
                PrescriptionListActivity.enterActivity(activity);
            }
            break;
        case R.id.lay_coupon:
            if(checkLogin()){
                MyCouponActivity.enterActivity(activity);
            }
            break;
        case R.id.laine_nterview_query:
            if(checkLogin()){
                activity.startActivity(new Intent(activity, ConsultationHistoryActivity.class));
            }
            break;
		}

	}

	/**
	 * 弹出绑定参保卡信息框
	 */
	private void showBindCardDialog() {
		alertView = new AlertView(null, null, "取消", null, new String[] {
				"去绑定" }, activity, AlertView.Style.Alert,
				new AlertItemClickListener() {
					@Override
					public void onItemClick(Object o, int position) {
						if (position < 0) {
							// cancel
							alertView.dismiss();
						} else {
							// 去绑定
							Intent intent = new Intent(activity,
									IdSocialActivity.class);
							activity.startActivity(intent);
						}
					}
				});
		View extView = LayoutInflater.from(activity).inflate(
				R.layout.view_alert_title_much_line, null);
		TextView title = (TextView) extView.findViewById(R.id.alert_title);
		title.setText("您当前还未绑定医保卡账号，不可查看，请先绑定医保卡");
		alertView.addExtView(extView);
		if (alertView != null && !alertView.isShowing()) {
			alertView.show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 获取认证数量
        getAuthNumbers();
		// 登录了的
		if (EgoDrugApplication.getInstance().isLogined()) {
			// showLoggedInInfo first sets the coupon text to 0. loadCouponCount then overwrites it
			// when the response arrives. finishRefresh ends any pull-to-refresh still in progress.
			showLoggedInInfo();
            finishRefresh();
			loadCouponCount();
		} else {
			// Logged-out state: the login button is shown, the user info is hidden, the default
			// avatar is set, the bind-card prompt is shown and the address button is hidden.
			phoneValueText.setVisibility(View.VISIBLE);
			userInfoLayout.setVisibility(View.GONE);
			avatarImage.setImageResource(R.drawable.icon_touxiang);
			bindCardLayout.setVisibility(View.VISIBLE);
			addressButton.setVisibility(View.GONE);
		}
		// The unread check runs through unreadHandler, so it is handled later on that handler's
		// looper rather than inside onResume.
		unreadHandler.sendEmptyMessage(unreadMessageCode);
        updatePrescriptionDot();
	}

    private void finishRefresh(){
        refreshLayout.refreshComplete();
    }

    /**
     * Asks for vouchers whose status code is in the list [0] and shows the size of the returned
     * list. If the response is not a success, the text keeps the 0 set by showLoggedInInfo.
     */
    private void loadCouponCount(){
        Map<String, Object> param = new HashMap<>();
        List<Integer> array = new ArrayList<Integer>();
        array.add(0);
        param.put("statusCodeArr", array);
        ShopCouponApi.findVouchers(param, new JsonResponseCallback(activity) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if(response.isSuccess()){
                    List<ShopCouponModel> tempList = (List<ShopCouponModel>) response.getEntity();
                    couponText.setText(String.format("优惠券：%d", tempList.size()));
                }
            }
        }, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

	/**
	 * 显示登录后的用户信息
	 */
    private void showLoggedInInfo() {
		phoneValueText.setVisibility(View.GONE);
		userInfoLayout.setVisibility(View.VISIBLE);
		nicknameText.setVisibility(View.VISIBLE);
		if(!StringUtil2.isEmpty(UserSession.getInstance().getNickname())){
			nicknameText.setText(UserSession.getInstance().getNickname());
		}else{
			nicknameText.setText(UserSession.getInstance().getPhoneNumber());
		}
        couponText.setVisibility(View.VISIBLE);
        couponText.setText(String.format("优惠券：%d", 0));

		if(UserSession.getInstance().getUserInfo() != null && StringUtil2.isValid(UserSession.getInstance().getUserInfo().getHeadimg())){
			CachedImageLoader.getInstance().displayImage(UserSession.getInstance().getUserInfo().getHeadimg(),
					avatarImage, ImageOptions.avatarOptions());
		}else{
			avatarImage.setImageResource(R.drawable.icon_touxiang);
		}
		// 未认证用户可看到绑定医保卡
		if(UserSession.getInstance().getUserInfo() != null && UserSession.getInstance().getUserInfo().getIsAuth()==0){
			bindCardLayout.setVisibility(View.VISIBLE);
			addressButton.setVisibility(View.GONE);
		}else{
			bindCardLayout.setVisibility(View.GONE);
			addressButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroy() {
		// Done in onDestroy, not onDestroyView, because the view and the setup done with it in
		// setUpContent outlive view destruction.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

    @Subscribe
    public void onEventMainThread(TypeHolder event) {
        switch (event.getType()) {
            case unreadMessageCode:{
                unreadHandler.sendEmptyMessage(unreadMessageCode);
            }
            break;
            default:
                break;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. Message
     * 100 asks ConsultationManager whether anything is unread and shows or hides the title bar's
     * unread mark to match.
     */
    private Handler unreadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case unreadMessageCode:{
                    boolean hasUnread = ConsultationManager.getInstance().hasUnread();
                    titleBar.setUnreadVisible(hasUnread);
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * The dot shows only when the user is logged in and UserSession reports a new prescription. In
     * every other case it is hidden.
     */
    public void updatePrescriptionDot(){
        if(!EgoDrugApplication.getInstance().isLogined()){
            prescriptionDot.setVisibility(View.GONE);
        }else{
            boolean isNew = UserSession.getInstance().isNewPrescription();
            if(isNew){
                prescriptionDot.setVisibility(View.VISIBLE);
            }else{
                prescriptionDot.setVisibility(View.GONE);
            }
        }
    }
}
