/*
 * Shows a non-cancellable bank picker dialog with a search box, an alphabetical side index and a
 * list, and passes the chosen bank to a callback. The constructors build the layout in
 * setDefaultParam and then create the pinyin parser and comparator in setView. showDialog loads
 * the bank list only while mAllDatas is empty, taking it from a static cache or from a background
 * HTTP request. The result is posted through the handler to handleMessage, which refills
 * mAllDatas, assigns each bank a sort letter and calls filterData. filterData rebuilds mShowDatas,
 * which is the list the adapter draws.
 */
package com.fenbetor.ylzpayment.sdk.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenbetor.ylzpayment.sdk.adapter.SortAdapter;
import com.fenbetor.ylzpayment.sdk.bean.BeanUtil;
import com.fenbetor.ylzpayment.sdk.bean.bank.Bank;
import com.fenbetor.ylzpayment.sdk.bean.bank.BankEntity;
import com.fenbetor.ylzpayment.sdk.bean.bank.BankItem;
import com.fenbetor.ylzpayment.sdk.cache.CacheUtil;
import com.fenbetor.ylzpayment.sdk.drawable.shape.DialogBgShape;
import com.fenbetor.ylzpayment.sdk.drawable.shape.GrayBorderShape;
import com.fenbetor.ylzpayment.sdk.exception.YlzHttpException;
import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.util.HttpUtil;
import com.fenbetor.ylzpayment.sdk.util.RandomStrUtil;
import com.fenbetor.ylzpayment.sdk.util.ResourceUtil;
import com.fenbetor.ylzpayment.sdk.util.charparser.CharacterParser;
import com.fenbetor.ylzpayment.sdk.util.charparser.PinyinComparator;
import com.fenbetor.ylzpayment.sdk.util.charparser.SignUtil;
import com.fenbetor.ylzpayment.sdk.view.NormalTitleBarView;
import com.fenbetor.ylzpayment.sdk.view.edittext.ClearEditText;
import com.fenbetor.ylzpayment.sdk.view.sidebar.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BankTypeSelectDialog extends BaseDialog implements Handler.Callback{

	NormalTitleBarView titleLL;
	LinearLayout mainLayout;
	ListView bankLV;
	ClearEditText clearET;
	FrameLayout mainFL;
	SideBar sideBar;
    TextView msgTV;
	private int marginNum=0;
	private DialogCallBack callBack;

	/**
	 * Handler(Callback) binds to the looper of the thread that constructs the dialog, so the
	 * worker thread in getBankList has its results run in handleMessage on that thread.
	 */
	private Handler handler=new Handler(this);
	
	//填充ListView
	private List<BankItem> mAllDatas=new ArrayList<>();
	/**
	 * Always a filtered and sorted subset of mAllDatas, refilled in place by filterData.
	 */
	private List<BankItem> mShowDatas=new ArrayList<>();
	private SortAdapter adapter;

	/**
	 * 根据拼音来排列ListView里面的数据类
	 */
	private PinyinComparator pinyinComparator;
	public static final int HANDLER_MESSAGE_GET_BANK_LIST_SUCCESS=101;
	public static final int HANDLER_TOAST=102;
	private CharacterParser characterParser;

	@Override
	public boolean handleMessage(Message msg) {
		Object obj = msg.obj;
		// Returning false lets the Handler's own handleMessage run afterwards.
		switch (msg.what) {
			case HANDLER_MESSAGE_GET_BANK_LIST_SUCCESS:
				// Both lists are cleared even when obj is not a BankEntity or has no bank list, so
				// such a reply leaves the list empty.
				mAllDatas.clear();
				mShowDatas.clear();
				if(obj!=null&&obj instanceof BankEntity){
					BankEntity entity=(BankEntity)obj;
					if(entity.getBank()!=null){
						mAllDatas.addAll(entity.getBank());
						//接口返回的无拼音
						assignSortLetters();
						// The current search box text is applied to the freshly loaded list.
						filterData(clearET.getText().toString());
					}
				}
				// filterData has already notified the adapter on the normal path, but this call
				// also covers the empty-result path where filterData is skipped.
				adapter.notifyDataSetChanged();
				break;
			case HANDLER_TOAST:
				if(obj!=null&&obj instanceof String){
					showToast((String)obj);
				}
				break;
		}
		return false;
	}

	/**
	 * The one- and two-argument constructors use theme 0 and pass no margin.
	 */
	public BankTypeSelectDialog(Context context) {
		this(context,null , 0);
	}
	
	public BankTypeSelectDialog(Context context,DialogCallBack callBack) {
		this(context,callBack, 0);
	}

	public BankTypeSelectDialog(Context context,int theme, int marginNum) {
		// setDefaultParam runs inside this call while marginNum is still 0, so the window is first
		// sized to the full screen width. The margin is subtracted from the same attributes
		// afterwards.
		this(context,null, theme);
		this.marginNum = marginNum;
		getWindow().getAttributes().width -= marginNum;
	}

	public BankTypeSelectDialog(Context context,DialogCallBack callBack, int theme) {
		super(context,theme);
		this.callBack=callBack;
		// This order matters because setDefaultParam builds the views and the adapter first.
		// characterParser and pinyinComparator only exist after setView, but they are first needed
		// when data or typed text arrives.
		setDefaultParam();
		setView();
	}

	public void setDefaultParam() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL,0);
		
		setContentView(setDialogLayout());
		// The dialog cannot be cancelled by the system, so the key listener below and the title
		// bar's back button are the ways to close it.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		GradientDrawable g=new GradientDrawable();
		g.setColor(Color.parseColor("#00000000"));
		getWindow().setBackgroundDrawable(g);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		//DisplayMetrics 类提供一种关于显示的通用信息，如显示大小，分辨率和字体
		DisplayMetrics dm=new DisplayMetrics();
		//获取默认的 Display 对象来填充 DisplayMetrics 对象
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, on a 1080-pixel-wide screen with a margin of 40, the width is 1040.
		params.width = dm.widthPixels-marginNum;
		//设置用户按键的监听
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean flag = false;
				//如果按下是后退按钮
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Returning true consumes the back key. Other keys return false and keep their
					// default handling.
					flag = true;
					//隐藏此对话框
					hideDialog();
				}
				return flag;
			}
		});
	}
	
	
	public void setView(){
		characterParser = CharacterParser.getInstance();
		pinyinComparator=new PinyinComparator();
	}

	public void setContent() {
		setContentView(setDialogLayout());
	}
	
	/**
	 * Every call creates new views and reassigns the view fields. The adapter is created only
	 * once, on the first call.
	 */
	public View setDialogLayout() {
        LinearLayout.LayoutParams layoutParams;
        layoutParams = new LinearLayout.LayoutParams(0,0);
        mainLayout = new LinearLayout(getContext());
        layoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.FILL_PARENT;
        mainLayout.setLayoutParams(layoutParams);
        mainLayout.setBackgroundDrawable(new DialogBgShape(getContext()));
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        
        HashMap<String, Object> m=new HashMap<String, Object>();
        m.put("title", "银行选择");
        titleLL=new NormalTitleBarView(getContext(),m);
        titleLL.setBackOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideDialog();
			}
		});

        clearET = new ClearEditText(getContext());
        layoutParams = new LinearLayout.LayoutParams(0,0);
        layoutParams.topMargin = DensityUtil.dip2px(getContext(), 15);
        layoutParams.bottomMargin = DensityUtil.dip2px(getContext(), 15);
        layoutParams.leftMargin = DensityUtil.dip2px(getContext(), 5);
        layoutParams.rightMargin = DensityUtil.dip2px(getContext(), 5);
        layoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        clearET.setLayoutParams(layoutParams);
        clearET.setBackgroundDrawable(new GrayBorderShape(getContext()));
        BitmapDrawable drawable = new BitmapDrawable(null, new ResourceUtil().getBitmap("sdk_search.png"));
        drawable.setBounds(0, 0, DensityUtil.dip2px(getContext(), 13), DensityUtil.dip2px(getContext(), 15));
        clearET.setCompoundDrawables(drawable, null, null, null);
        clearET.setSingleLine();
        clearET.setHint("请输入关键字");
        clearET.setTextSize(15);
        clearET.setPadding(DensityUtil.dip2px(getContext(), 10),DensityUtil.dip2px(getContext(), 8),DensityUtil.dip2px(getContext(), 10),DensityUtil.dip2px(getContext(), 8));
        // The filter runs on every text change, including before any data has loaded, when it
        // simply yields an empty list.
        clearET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//根据字母进行过滤
				filterData(s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
        mainFL=new FrameLayout(getContext());
        FrameLayout.LayoutParams ll = new FrameLayout.LayoutParams(0, 0);
        ll.width=FrameLayout.LayoutParams.FILL_PARENT;
        ll.height=FrameLayout.LayoutParams.FILL_PARENT;
        ll.gravity=Gravity.CENTER;
        mainFL.setLayoutParams(ll);

		bankLV=new ListView(getContext());
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(0, 0);
		fl.width=FrameLayout.LayoutParams.FILL_PARENT;
		fl.height=FrameLayout.LayoutParams.FILL_PARENT;
		bankLV.setLayoutParams(fl);
		bankLV.setDivider(null);
		//列表上点击
		bankLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Map<String,String> map=new HashMap<>();
				//bankName
				map.put("name",((BankItem)adapter.getItem(position)).getBankName());
				//bankID
				map.put("id",((BankItem)adapter.getItem(position)).getBankCode());
				map.put("imageUrl",((BankItem)adapter.getItem(position)).getBankImageUrl());
				// The selection goes to the callback before the dialog is hidden.
				callBack.onDialogCallBack(map);
				hideDialog();
			}
		});
		if(adapter==null){
			// The adapter receives mShowDatas, the list that filterData and handleMessage refill
			// before calling notifyDataSetChanged.
			adapter=new SortAdapter(getContext(), mShowDatas);
			bankLV.setAdapter(adapter);
		}
        
        msgTV=new TextView(getContext());
        fl = new FrameLayout.LayoutParams(0,0);
        fl.width=DensityUtil.dip2px(getContext(), 80);
        fl.height=DensityUtil.dip2px(getContext(), 80);
        fl.topMargin=DensityUtil.dip2px(getContext(), 80);
        fl.gravity=Gravity.CENTER;
        msgTV.setLayoutParams(fl);
        msgTV.setTextColor(Color.parseColor("#000000"));
        msgTV.setTextSize(30);
        // msgTV starts invisible and is handed to the side bar below as its text view.
        msgTV.setVisibility(View.INVISIBLE);
        msgTV.setGravity(Gravity.CENTER);

        sideBar=new  SideBar(getContext());
        fl = new FrameLayout.LayoutParams(0,0);
        fl.width=DensityUtil.dip2px(getContext(), 30);
        fl.height=FrameLayout.LayoutParams.WRAP_CONTENT;
        fl.gravity=Gravity.RIGHT | Gravity.CENTER;
        sideBar.setLayoutParams(fl);
        sideBar.setTextView(msgTV);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				if(adapter!=null){
					// Only the first character of the touched label is used. A result of -1 means
					// no bank carries that letter, and the list is left where it is.
					int position=adapter.getPositionForSection(s.charAt(0));
					if(position!=-1){
						bankLV.setSelection(position);
					}
				}
			}
		});

        mainFL.addView(bankLV);
        mainFL.addView(msgTV);
        mainFL.addView(sideBar);
		
		mainLayout.addView(titleLL);
        mainLayout.addView(clearET);
        mainLayout.addView(mainFL);

        return mainLayout;
    }


	/**
	 * Gives each bank a sort letter taken from the first character of its spelling, upper-cased. A
	 * spelling starting with "z" gives "Z", while one starting with a digit or any non-letter
	 * gives "#".
	 */
	private void assignSortLetters(){
		List<BankItem> selectDatas=new ArrayList<>();
		for(int i=0;i<mAllDatas.size();i++){
			BankItem bankItem =mAllDatas.get(i);
			String spelling=characterParser.getSpelling(bankItem.getBankName());
			String firstLetter=spelling.substring(0,1).toUpperCase();
			// Upper-casing happens before the match, so lower-case spellings still map to A–Z.
			if (firstLetter.matches("[A-Z]")){
				bankItem.setSortLetters(firstLetter.toUpperCase());
			}else{
				bankItem.setSortLetters("#");
			}
		}
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * @param filterStr
	 */
	private void filterData(String filterStr){
		mShowDatas.clear();
		// An empty or null filter shows every bank.
		if(TextUtils.isEmpty(filterStr)){
			mShowDatas.addAll(mAllDatas);
		}else{
			for(BankItem sortModel:mAllDatas){
				String name = sortModel.getBankName();
				//名称包含输入内容，或拼音以输入内容开始
				if(name.indexOf(filterStr.toString())!=-1 || characterParser.getSpelling(name).startsWith(filterStr.toString())){
					mShowDatas.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(mShowDatas,pinyinComparator);
		adapter.notifyDataSetChanged();
	}
	
	public void showDialog(Map<String,String> map){
		// The network fetch is skipped once data is present, so reopening after hideDialog reuses
		// the loaded list.
		if(mAllDatas==null||mAllDatas.size()<=0){
			getBankList();
		}
		show();
	}
	
	public void hideDialog(){
		// hide() keeps the dialog and its loaded data, unlike dismiss().
		this.hide();
		
	}
	
	
	public void onDismiss(){
		if(waitDialog!=null){
			waitDialog.dismiss();
		}
	}

	/**
	 * Posts to handler so that code on any thread can deliver results to handleMessage on the
	 * handler's thread.
	 */
	public void sendMsg(final int what, final Object obj) {

		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		handler.sendMessage(msg);
	}
	
	public void getBankList(){
		// A cached reply is reused only if its errorcode equals the success code. It is still
		// routed through the handler, so it is handled asynchronously like a network result.
		if(CacheUtil.bankTypeCache!=null&&GlobalNames.successCode.equals(CacheUtil.bankTypeCache.getErrorcode())){
			sendMsg(HANDLER_MESSAGE_GET_BANK_LIST_SUCCESS,CacheUtil.bankTypeCache.getEntity());
			return;
		}
        waitDialog.showProgressDialog("请稍后....");
		Thread thread = new Thread() {
			@Override
			public void run() {
				// A TreeMap iterates its keys in ascending order, so SignUtil.getRequest receives
				// the parameters in that order.
				Map<String,String> dataMap=new TreeMap<>();
				Gson gson = new Gson();
				Bank bank;
				try {
					// A fresh random key of GlobalNames.keyLen characters is used for both
					// building the request and posting it.
					String key = RandomStrUtil.getRandomString(GlobalNames.keyLen);
					dataMap.put("service", "queryBankList");
					String requestStr = SignUtil.getRequest(dataMap,key);
					String resultPost = HttpUtil.sendHttpPost(requestStr,key);
					bank = BeanUtil.getBank(resultPost);

					if(GlobalNames.successCode.equals(bank.getErrorcode())){
						// Only successful replies are cached, so a failure is retried on the next
						// showDialog.
						CacheUtil.bankTypeCache=bank;
						sendMsg(HANDLER_MESSAGE_GET_BANK_LIST_SUCCESS, bank.getEntity());
					}else{
						// A non-success reply shows the server's message as a toast.
						sendMsg(HANDLER_TOAST,bank.getMessage());
					}
				} catch (YlzHttpException e) {
					e.printStackTrace();
					sendMsg(HANDLER_TOAST,"获取银行列表失败");
				} catch (Exception e1) {
					sendMsg(HANDLER_TOAST,"获取银行列表失败");
					e1.printStackTrace();
				}
				// Each outcome is caught above, so the progress dialog is always hidden, and this
				// is done from the worker thread.
				waitDialog.hideProgressDialog();
			}
		};
		thread.start();
	}
	
}
