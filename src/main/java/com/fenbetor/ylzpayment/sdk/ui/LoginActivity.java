/*
 * Shows a login form built entirely in code, with a phone field, a password field and a
 * remember-password box. When a tap passes validation, it sends the credentials from a background
 * thread and routes the user according to the server's reply. onCreate must run initLayout before
 * anything touches the phone field; it may then lock that field to a phone number passed in the
 * intent, and finally wires the listeners in initEvent. The login thread either finishes directly
 * after storing the account in PayWomen static fields or hands routing to handleMessage through
 * sendMsg. SPHelper credentials fill the form at layout time and are rewritten after each
 * successful login.
 */
package com.fenbetor.ylzpayment.sdk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetor.ylzpayment.sdk.activity.PayActivity;
import com.fenbetor.ylzpayment.sdk.bean.BeanUtil;
import com.fenbetor.ylzpayment.sdk.bean.account.Account;
import com.fenbetor.ylzpayment.sdk.bean.account.AccountEntity;
import com.fenbetor.ylzpayment.sdk.drawable.selector.NormalRightButtonSelector;
import com.fenbetor.ylzpayment.sdk.drawable.shape.BorderShape;
import com.fenbetor.ylzpayment.sdk.pay.PayWomen;
import com.fenbetor.ylzpayment.sdk.util.CommonUtil;
import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.util.HttpUtil;
import com.fenbetor.ylzpayment.sdk.util.PasswordTool;
import com.fenbetor.ylzpayment.sdk.util.ResourceUtil;
import com.fenbetor.ylzpayment.sdk.util.SPHelper;
import com.fenbetor.ylzpayment.sdk.view.NormalTitleBarViewTwo;
import com.fenbetor.ylzpayment.sdk.view.checkbox.CheckBoxButton;
import com.fenbetor.ylzpay.widget.OneBtnDialog;
import com.fenbetor.ylzpayment.sdk.view.edittext.ClearEditText;
import com.fenbetor.ylzpayment.sdk.weight.DropEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity{

    /**
     * Vertical column holding every form view; it is the only child of the root layout.
     */
    LinearLayout mainLayout;
    TextView register;
    /**
     * Phone input with a drop-down of previously used numbers; it is created in initLayout, so it
     * is null until that runs.
     */
    DropEditText phone;
    /**
     * Taken from the intent in onCreate and normalised to an empty string, so the login parameter
     * map never receives null here.
     */
    String userId;

    /**
     * Created as a ClearEditText in initLayout; its input type is switched by the eye icon to show
     * or hide the password.
     */
    EditText pwd;
    ImageView pwdEys;
    /**
     * Both eye bitmaps are loaded once per activity instance and swapped on each toggle instead of
     * being reloaded.
     */
    BitmapDrawable eyeSelectBd = new BitmapDrawable(null, new ResourceUtil().getBitmap("sdk_icon_eye_selected.png"));
    BitmapDrawable eyeNormalBd = new BitmapDrawable(null, new ResourceUtil().getBitmap("sdk_icon_eye.png"));
    /**
     * Tracks the eye toggle: false means masked password input, true means plain text input.
     */
    boolean isShowPwd = false;
    Button loginBt;
    /**
     * When checked at the moment login succeeds, the phone, password and server login time are
     * saved; otherwise the saved values are blanked.
     */
    CheckBoxButton keepBox;
    NormalTitleBarViewTwo titleLL;
    //上次登录时间
    String lastLoginTime = "";
    /**
     * Message codes dispatched in handleMessage; sendMsg from the login thread carries them back
     * to this activity's handler.
     */
    public static final int HANDLER_MESSAGE_LOGIN_SUCCESS = 101;
    public static final int HANDLER_MESSAGE_LOGIN_NO_OPEN = 102;
    public static final int HANDLER_MESSAGE_LOGIN_MULTI_ACC = 103;
    public static final int HANDLER_MESSAGE_LOGIN_FAILURE = 104;

    /**
     * Created only when the intent carries a phone number of 11 or more characters, so it stays
     * null otherwise and the click handler checks for that.
     */
    OneBtnDialog mOrderHasSetDialog;
    @Override
    public boolean handleMessage(Message msg) {
        // For the multi-account case this must be an AccountEntity; any other object falls through
        // to the failure toast.
        Object obj=msg.obj;
        switch (msg.what){
            case HANDLER_MESSAGE_LOGIN_SUCCESS:
                PayActivity.sendOrder = true;
                finish();
                break;
            case HANDLER_MESSAGE_LOGIN_NO_OPEN:
                // The typed phone number is forwarded so the account-opening screen starts with
                // the same number; the login screen then closes.
                Intent intent =new Intent(LoginActivity.this,AccountOpenActivity.class);
                intent.putExtra("phone", phone.getText().toString());
                startActivity(intent);
                finish();
                break;
            case HANDLER_MESSAGE_LOGIN_MULTI_ACC:
                // The instanceof test also rejects null, so the explicit null check adds nothing
                // to the outcome.
                if(obj != null && obj instanceof AccountEntity){
                    AccountEntity accountEntity = (AccountEntity)obj;
                    Intent intent1 =new Intent(LoginActivity.this,AccountSelectActivity.class);
                    intent1.putExtra("accountEntity",accountEntity);
                    startActivity(intent1);
                    finish();
                }else{
                    sendMsg(HANDLER_MESSAGE_TOAST,"登录失败");
                }
                break;
            case HANDLER_MESSAGE_LOGIN_FAILURE:
                sendMsg(HANDLER_MESSAGE_TOAST,"登录失败");
                break;
        }
        // Every message, including the ones handled above, is still passed to the base class,
        // which receives the toast-type messages this class sends.
        return super.handleMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initLayout has to come before reading the intent, because the locking block below writes
        // to the phone view that initLayout creates.
        super.onCreate(savedInstanceState);
        initLayout();
        String mobilePhone = getIntent().getStringExtra("mobilePhone");
        userId = getIntent().getStringExtra("userId");

        if(userId == null)  {
            userId = "";
        }

        // Example: "13800000000" (11 chars) locks the field to that number, while a null or
        // 10-char value leaves the field editable and keeps any remembered phone.
        if(mobilePhone != null && mobilePhone.length() >= 11){
            mOrderHasSetDialog = new OneBtnDialog(LoginActivity.this).setMsg("当前订单已被" + mobilePhone + "占用，如需使用其他帐号支付，请返回商户重新下单");
            mOrderHasSetDialog.show();
            // This overrides any phone number that initLayout filled in from saved credentials.
            phone.setText(mobilePhone);
            // With touch focus disabled the number cannot be edited; a tap instead shows the
            // explanation dialog again.
            phone.getEditText().setFocusableInTouchMode(false);
            phone.getEditText().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOrderHasSetDialog!=null){
                        mOrderHasSetDialog.show();
                    }
                }
            });
            // Removing the clear button and the drop-down stops the user from swapping in another
            // saved number.
            phone.setClearable(false);
            phone.setDropable(false);
        }

        // Listeners are attached last, after the views exist and any locking has been applied.
        initEvent();
    }

    /**
     * 初始化布局
     */
    private void initLayout(){
        // One params object is reused for both root and main layouts, so the RIGHT gravity set
        // below is also present on the root's params.
        LinearLayout.LayoutParams layoutParam=new LinearLayout.LayoutParams(0,0);
        LinearLayout.LayoutParams layoutParam2;
        View view;

        LinearLayout rootLayout;
        TextView tv;

        rootLayout=new LinearLayout(this);
        layoutParam.width= LinearLayout.LayoutParams.FILL_PARENT;
        layoutParam.height= LinearLayout.LayoutParams.FILL_PARENT;
        rootLayout.setLayoutParams(layoutParam);

        mainLayout=new LinearLayout(this);
        layoutParam.width= LinearLayout.LayoutParams.FILL_PARENT;
        layoutParam.height= LinearLayout.LayoutParams.FILL_PARENT;
        layoutParam.gravity = Gravity.RIGHT;
        mainLayout.setLayoutParams(layoutParam);
        mainLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        // 标题栏
        HashMap<String, Object> map = new HashMap<String,Object>();
        // NormalTitleBarViewTwo reads its title text and colours from this map by key; the right
        // title is left empty.
        map.put("title", "登录");
        map.put("titleColor", "#222222");
        map.put("rightTitle", "");
        map.put("rightTitleColor", "#2583eb");
        map.put("backgroundColor", "#ffffff");

        titleLL = new NormalTitleBarViewTwo(this, map);

        // 标题栏底部分界线
        view = new View(this);
        // A one-pixel grey divider under the title bar.
        layoutParam2 = new LinearLayout.LayoutParams(0, 0);
        layoutParam2.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParam2.height = 1;
        view.setBackgroundColor(Color.parseColor("#b9b9b9"));
        view.setLayoutParams(layoutParam2);

        // 标识
        ImageView logoIv = new ImageView(this);
        layoutParam2 = new LinearLayout.LayoutParams(0, 0);
        // dip2px converts density-independent sizes to pixels so the 120dp logo keeps its physical
        // size across screens.
        layoutParam2.width = DensityUtil.dip2px(this, 120);
        layoutParam2.height = DensityUtil.dip2px(this, 120);
        layoutParam2.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParam2.topMargin = DensityUtil.dip2px(this, 40);
        logoIv.setLayoutParams(layoutParam2);
        logoIv.setBackgroundDrawable(new BitmapDrawable(null, new ResourceUtil().getBitmap("sdk_login_logo.png")));

        // 手机号
        LinearLayout phone_ll = new LinearLayout(this);
        layoutParam2 = new LinearLayout.LayoutParams(0, 0);
        layoutParam2.width = LinearLayout.LayoutParams.FILL_PARENT;
        layoutParam2.topMargin = DensityUtil.dip2px(this,60);
        layoutParam2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParam2.leftMargin = DensityUtil.dip2px(this, 12);
        layoutParam2.rightMargin = DensityUtil.dip2px(this, 12);
        layoutParam2.gravity = Gravity.CENTER;
        phone_ll.setLayoutParams(layoutParam2);
        phone_ll.setOrientation(LinearLayout.HORIZONTAL);

        tv = new TextView(this);
        layoutParam2 = new LinearLayout.LayoutParams(0, 0);
        layoutParam2.width = DensityUtil.dip2px(this, 50);
        layoutParam2.height = LinearLayout.LayoutParams.FILL_PARENT;
        tv.setLayoutParams(layoutParam2);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tv.setTextColor(Color.parseColor("#595959"));
        tv.setTextSize(16);
        tv.setText("帐 号");

        // The field gets weight 1 with zero width, so it takes whatever row width the 50dp label
        // leaves.
        phone = new DropEditText(this);
        layoutParam2 = new LinearLayout.LayoutParams(0, 0);
        layoutParam2.width =  0;
        layoutParam2.weight = 1;
        layoutParam2.height = DensityUtil.dip2px(this, 50);
        phone.setLayoutParams(layoutParam2);
        phone.getEditText().setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        phone.getEditText().setTextColor(Color.parseColor("#595959"));
        phone.setPadding(DensityUtil.dip2px(this, 5), 0, 0, 0);
        phone.getEditText().setTextSize(16);
        // Caps the field at 11 characters, matching the 11-digit threshold used for the intent
        // phone in onCreate.
        phone.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(11)});
        phone.setBackgroundDrawable(null);
        phone.setInputType(InputType.TYPE_CLASS_NUMBER);
        phone.getEditText().setHintTextColor(Color.parseColor("#666666"));
        phone.getEditText().setHint("请输入手机号");
        // Must follow the creation of phone, since setOldPhone pushes the saved phone list into
        // its drop-down.
        setOldPhone();
        phone_ll.addView(tv);
        phone_ll.addView(phone);

        View phoneLine = new View(this);
        layoutParam2 = new LinearLayout.LayoutParams(0, 0);
        layoutParam2.width = LinearLayout.LayoutParams.FILL_PARENT;
        layoutParam2.height = 1;
        layoutParam2.leftMargin = DensityUtil.dip2px(this, 12);
        layoutParam2.rightMargin = DensityUtil.dip2px(this, 12);
        phoneLine.setBackgroundColor(Color.parseColor("#b9b9b9"));
        phoneLine.setLayoutParams(layoutParam2);

        LinearLayout pwd_ll = new LinearLayout(this);
        layoutParam2 = new LinearLayout.LayoutParams(0, 0);
        layoutParam2.width = LinearLayout.LayoutParams.FILL_PARENT;
        layoutParam2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParam2.leftMargin = DensityUtil.dip2px(this, 12);
        layoutParam2.rightMargin = DensityUtil.dip2px(this, 12);
        layoutParam2.gravity = Gravity.CENTER;
        pwd_ll.setLayoutParams(layoutParam2);
        pwd_ll.setOrientation(LinearLayout.HORIZONTAL);

        tv = new TextView(this);
        layoutParam2 = new LinearLayout.LayoutParams(0, 0);
        layoutParam2.width = DensityUtil.dip2px(this, 50);
        layoutParam2.height = LinearLayout.LayoutParams.FILL_PARENT;
        tv.setLayoutParams(layoutParam2);
        tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        tv.setTextColor(Color.parseColor("#595959"));
        tv.setTextSize(16);
        tv.setText("密 码");

        // Same weighted sizing as the phone field, leaving room for the label on the left and the
        // eye icon on the right.
        pwd = new ClearEditText(this);
        layoutParam2 = new LinearLayout.LayoutParams(0, 0);
        layoutParam2.width =  0;
        layoutParam2.height = DensityUtil.dip2px(this, 50);
        layoutParam2.weight = 1;
        pwd.setLayoutParams(layoutParam2);
        pwd.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        pwd.setTextColor(Color.parseColor("#595959"));
        pwd.setPadding(DensityUtil.dip2px(this, 5), 0, 0, 0);
        pwd.setTextSize(16);
        pwd.setBackgroundDrawable(null);
        // Starts masked, matching isShowPwd = false and the normal eye image set below.
        pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwd.setHint("请输入密码");
        pwd.setHintTextColor(Color.parseColor("#666666"));

        pwdEys = new ImageView(this);
        layoutParam2 = new LinearLayout.LayoutParams(0, 0);
        layoutParam2.width = DensityUtil.dip2px(this, 25);
        layoutParam2.height = DensityUtil.dip2px(this, 16);
        layoutParam2.gravity = Gravity.CENTER_VERTICAL;
        pwdEys.setLayoutParams(layoutParam2);
        pwdEys.setPadding(2, 4, 2, 4);
        // The initial icon must agree with isShowPwd, or the first tap would show the wrong image.
        pwdEys.setImageDrawable(eyeNormalBd);

        pwd_ll.addView(tv);
        pwd_ll.addView(pwd);
        pwd_ll.addView(pwdEys);

        View pwdLine = new View(this);
        layoutParam2 = new LinearLayout.LayoutParams(0, 0);
        layoutParam2.width = LinearLayout.LayoutParams.FILL_PARENT;
        layoutParam2.leftMargin = DensityUtil.dip2px(this, 12);
        layoutParam2.rightMargin = DensityUtil.dip2px(this, 12);
        layoutParam2.height = 1;
        pwdLine.setBackgroundColor(Color.parseColor("#b9b9b9"));
        pwdLine.setLayoutParams(layoutParam2);

        // 占位，把注册按钮推到底部
        View space = new View(this);
        layoutParam2 = new LinearLayout.LayoutParams(0, 0);
        layoutParam2.width = LinearLayout.LayoutParams.FILL_PARENT;
        layoutParam2.height = 0;
        layoutParam2.weight = 1;
        space.setLayoutParams(layoutParam2);

        // 还未注册
        register = new TextView(this);
        layoutParam2 = new LinearLayout.LayoutParams(0, 0);
        layoutParam2.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParam2.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        layoutParam2.bottomMargin = DensityUtil.dip2px(this, 20);
        layoutParam2.gravity = Gravity.CENTER_HORIZONTAL;
        register.setLayoutParams(layoutParam2);
        register.setPadding(DensityUtil.dip2px(this,14), DensityUtil.dip2px(this,4), DensityUtil.dip2px(this,14), DensityUtil.dip2px(this,4));
        register.setTextColor(Color.parseColor("#2583eb"));
        register.setTextSize(16);
        register.setBackgroundDrawable(new BorderShape(LoginActivity.this));
        register.setText("快速注册");

        // 登陆按钮
        loginBt = new Button(this);
        layoutParam2 = new LinearLayout.LayoutParams(0, 0);
        layoutParam2.width = LinearLayout.LayoutParams.FILL_PARENT;
        layoutParam2.height = DensityUtil.dip2px(this, 45);
        layoutParam2.topMargin = DensityUtil.dip2px(this, 30);
        layoutParam2.leftMargin = DensityUtil.dip2px(this, 12);
        layoutParam2.rightMargin = DensityUtil.dip2px(this, 12);
        loginBt.setLayoutParams(layoutParam2);
        loginBt.setBackgroundDrawable(new NormalRightButtonSelector(LoginActivity.this));
        loginBt.setText("登  录");
        loginBt.setTextSize(17);
        loginBt.setTextColor(Color.parseColor("#ffffff"));

        // 记住密码
        LinearLayout keep_ll = new LinearLayout(this);
        // This row is right-aligned, so the checkbox and its label sit at the right edge under the
        // password line.
        layoutParam2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParam2.topMargin = DensityUtil.dip2px(this, 10);
        layoutParam2.rightMargin = DensityUtil.dip2px(this, 12);
        keep_ll.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        keep_ll.setOrientation(LinearLayout.HORIZONTAL);
        keep_ll.setLayoutParams(layoutParam2);

        keepBox = new CheckBoxButton(this);
        layoutParam2 = new LinearLayout.LayoutParams(DensityUtil.dip2px(this, 20), DensityUtil.dip2px(this, 20));
        layoutParam2.topMargin = DensityUtil.dip2px(this, 3);
        keepBox.setLayoutParams(layoutParam2);

        keep_ll.addView(keepBox);
        // Starts unchecked; it is checked only when a complete saved login is restored below.
        keepBox.setCheck(false);

        // Restores remembered credentials, which the login thread stores through setLoginMsg after
        // a successful login with the box checked.
        String loginMsg = SPHelper.getLoginMsg();
        if(!TextUtils.isEmpty(loginMsg)){
            String[] loginParts = loginMsg.split("========");
            // All three parts must be present and non-empty. Example: "p========w========t" fills
            // phone p, password w and time t, and checks the box; "p========w" has only two parts,
            // so nothing is restored.
            if(loginParts.length > 2 && !TextUtils.isEmpty(loginParts[0]) && !TextUtils.isEmpty(loginParts[1]) && !TextUtils.isEmpty(loginParts[2])){
                phone.setText(loginParts[0]);
                pwd.setText(loginParts[1]);
                // The watcher is attached after pwd.setText, so restoring the saved password does
                // not itself clear lastLoginTime.
                pwd.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Any edit to the password drops the saved login time, so lastLoginTime is
                        // sent only with an untouched remembered password.
                        lastLoginTime = "";
                    }
                });
                lastLoginTime = loginParts[2];
                keepBox.setCheck(true);
            }
        }
        TextView keep_text = new TextView(this);
        layoutParam2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        keep_text.setLayoutParams(layoutParam2);
        keep_text.setTextColor(Color.parseColor("#595959"));
        keep_text.setTextSize(12);
        keep_text.setText("记住密码");
        keep_ll.addView(keep_text);

        // Order of adding sets the top-to-bottom order; the weighted space sits between the login
        // button and register, pushing register to the bottom.
        mainLayout.addView(titleLL);
        mainLayout.addView(view);
        mainLayout.addView(logoIv);
        mainLayout.addView(phone_ll);
        mainLayout.addView(phoneLine);
        mainLayout.addView(pwd_ll);
        mainLayout.addView(pwdLine);
        mainLayout.addView(keep_ll);
        mainLayout.addView(loginBt);
        mainLayout.addView(space);
        mainLayout.addView(register);

        rootLayout.addView(mainLayout);

        // The whole view tree exists only after this call; initEvent and onCreate rely on the
        // fields assigned above.
        setContentView(rootLayout);
    }

    /**
     * Attaches handlers for title back, register, login, and the password eye; it needs initLayout
     * to have run first.
     */
    private void initEvent() {
        // 返回键
        if ( titleLL != null){
            titleLL.setBackOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Same cancel handling as onBackPressed: PayActivity is told to close, and a
                    // failed pay result with code 6001 and a user-cancelled message is recorded.
                    PayActivity.closePage = true;
                    PayWomen.setPayResult(false,6001,"用户取消");
                    finish();
                }
            });

            titleLL.setRightBtnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
        }

        register.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The login screen closes as registration opens, so returning from
                        // registration does not land back here.
                        startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
                        finish();
                    }
                }
        );
        if(loginBt != null){
            // The checks run in order and stop at the first failure, showing one toast: empty
            // phone, phone format, empty password, password length (the toast says at least 6),
            // then allowed characters (letters, digits, underscore). Only input passing all five
            // reaches login().
            loginBt.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击登陆
                    if (TextUtils.isEmpty(phone.getText())) {
                        showToast("手机号不能为空");
                    } else if (!CommonUtil.validatePhone(phone
                            .getText().toString())) {
                        showToast( "手机号格式错误");
                    } else if ("".equals(pwd.getText().toString())) {
                        showToast( "密码不能为空");
                    } else if (!CommonUtil.validateLoginPwd(pwd.getText()
                            .toString())) {
                        showToast("密码长度不能短于6位");
                    } else if (!CommonUtil.validateLoginPwdChar(pwd.getText()
                            .toString())) {
                        showToast( "密码只能包含字母,数字和下划线");
                    }else {
                        // 调用接口登录
                        login();
                    }
                }
            });
        }

        pwdEys.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap flips the state and sets both the icon and the input type
                        // together, so they stay in step.
                        if (isShowPwd){
                            isShowPwd = false;
                            pwdEys.setImageDrawable(eyeNormalBd);
                            // Setting TYPE_TEXT_VARIATION_PASSWORD masks the characters again;
                            // plain TYPE_CLASS_TEXT below reveals them.
                            pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }else {
                            isShowPwd = true;
                            pwdEys.setImageDrawable(eyeSelectBd);
                            pwd.setInputType(InputType.TYPE_CLASS_TEXT);
                        }
                    }
                }
        );
    }

    /**
     * Runs the network request on a new thread. Routing to other screens goes back through
     * sendMsg, while the plain-success paths set flags and call finish from this thread.
     */
    public void login(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    waitDialog.showProgressDialog("正在登录");
                    // TreeMap keeps the parameters sorted by key when HttpUtil sends them.
                    Map params =new TreeMap<>();
                    params.put("mobilePhone", phone.getText().toString());
                    params.put("userId",userId);
                    // The raw password is not sent; PasswordTool transforms it first.
                    params.put("userPwd", PasswordTool.getPwdWithPrefix(pwd.getText().toString()));
                    params.put("service","userLogin");
                    // Empty unless remembered credentials were restored and the password was left
                    // unedited.
                    params.put("lastLoginTime", lastLoginTime);
                    Map resultMap = HttpUtil.sendHttpPost(params);
                    // The response map is re-serialised as JSON so BeanUtil can parse it into an
                    // Account.
                    Account account  =BeanUtil.getAccount(new JSONObject(resultMap).toString());

                    // A missing account or missing error code is treated as a plain failure, shown
                    // as the login-failed toast.
                    if(account != null && account.getErrorcode() != null){
                        if(GlobalNames.successCode.equals(account.getErrorcode())){
                            // Saved credentials are overwritten on every success: checked stores
                            // phone, password and the server's login time; unchecked stores three
                            // empty strings, which initLayout then skips.
                            if (keepBox.isCheck()){
                                SPHelper.setLoginMsg(phone.getText().toString(),pwd.getText().toString(),account.getEntity().getLoginTime());
                            }else {
                                SPHelper.setLoginMsg("", "", "");
                            }
                            // The phone is recorded whether or not the box is checked; setOldPhone
                            // reads SPHelper's phone list for the drop-down.
                            SPHelper.setLoginPhone(phone.getText().toString());
                            // The sign value is copied into PayWomen only when it is non-empty, so
                            // an earlier value is kept otherwise.
                            if(account.getEntity()!=null&&!TextUtils.isEmpty(account.getEntity().getSignTn())){
                                PayWomen.getSignTn=account.getEntity().getSignTn();
                            }
                            if(account.getEntity()!=null&&account.getEntity().getLinkInfo()!=null){
                                String linkInfo = account.getEntity().getLinkInfo();
                                // Routing by linkInfo: "02" goes to account selection, "00" to
                                // account opening, and any other value (including "01") stores the
                                // account and finishes.
                                if(linkInfo.equals("02")){//多个账户

                                    // The entity travels as the message object; handleMessage
                                    // checks it is an AccountEntity before starting
                                    // AccountSelectActivity.
                                    sendMsg(HANDLER_MESSAGE_LOGIN_MULTI_ACC,account.getEntity());
                                }else if(!linkInfo.equals("01")&&linkInfo.equals("00")){//账户未开通


                                    // Opens account opening through the handler, then shows the
                                    // server's own message.
                                    sendMsg(HANDLER_MESSAGE_LOGIN_NO_OPEN,"");
                                    sendMsg(HANDLER_MESSAGE_TOAST,account.getMessage());
                                }else {
                                    // The openid and entity are kept in PayWomen statics, and
                                    // sendOrder tells PayActivity to continue with the order after
                                    // this screen finishes.
                                    PayWomen.mOpenid = account.getEntity().getOpenId();
                                    PayWomen.accountEntity = account.getEntity();
                                    PayActivity.sendOrder = true;
                                    finish();
                                }
                            }else {
                                // With no linkInfo the result is treated like a linked account and
                                // handled the same way as the other-value branch.
                                PayWomen.mOpenid = account.getEntity().getOpenId();
                                PayWomen.accountEntity = account.getEntity();
                                PayActivity.sendOrder = true;
                                finish();
                            }

                            // The success toast is skipped only for "00". Example: linkInfo "02"
                            // shows account selection and also the success toast.
                            if(account.getEntity()==null||!"00".equals(account.getEntity().getLinkInfo())){
                                sendMsg(HANDLER_MESSAGE_TOAST,"登录成功");
                            }
                        }else{
                            // A server code equal to GlobalNames.noUserLinkMsg sends the user to
                            // account opening even though the login itself was not a success.
                            if ( GlobalNames.noUserLinkMsg.equals(account.getErrorcode())){
                                sendMsg(HANDLER_MESSAGE_LOGIN_NO_OPEN,"");
                                sendMsg(HANDLER_MESSAGE_TOAST,account.getMessage());
                            }else if(!TextUtils.isEmpty(account.getMessage())){
                                // The server's message is preferred; the generic login-failed text
                                // is used only when it is empty.
                                sendMsg(HANDLER_MESSAGE_TOAST,account.getMessage());
                            }else {
                                sendMsg(HANDLER_MESSAGE_TOAST,"登录失败");
                            }
                        }
                    }else{
                        sendMsg(HANDLER_MESSAGE_TOAST,"登录失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any thrown error, from the HTTP call or from JSON parsing, ends in the
                    // generic failure toast.
                    sendMsg(HANDLER_MESSAGE_TOAST,"登录失败");
                }
                // Placed after the try/catch, so the progress dialog is hidden on every path,
                // including exceptions.
                waitDialog.hideProgressDialog();
            }
        }).start();

    }

    /**
     * Replaced by setOldPhone with the saved phone list; it starts empty until that runs.
     */
    List<String> mPhoneList=new ArrayList<>();
    /**
     * Called from initLayout after phone is created; it fills the drop-down with the numbers
     * SPHelper has recorded.
     */
    public void setOldPhone(){
        mPhoneList = SPHelper.getLoginPhoneList();
        phone.setData(mPhoneList);
    }

    @Override
    public void onBackPressed() {
        // The base call comes first, then the same cancel flags as the title back button are set,
        // so PayActivity sees a user cancel either way.
        super.onBackPressed();
        PayActivity.closePage = true;
        PayWomen.setPayResult(false,6001,"用户取消");
    }
}
