/*
 * Combines a clearable text field and a tappable arrow box in one row, with a PopupWindow list
 * that drops below the whole view. The constructor builds the row through getLayout, then builds
 * the popup around a WrapListView whose DropAdapter is bound to mShowData. onLayout later sizes
 * that list to this view's width and registers the item listener. setData filters the supplied
 * strings into mShowData by what is typed, and picking an item copies its text into the field and
 * closes the popup.
 */
package com.fenbetor.ylzpayment.sdk.weight;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.fenbetor.ylzpayment.sdk.adapter.DropAdapter;
import com.fenbetor.ylzpayment.sdk.drawable.shape.AutoCompleteBorderShape;
import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.util.ResourceUtil;
import com.fenbetor.ylzpayment.sdk.view.edittext.ClearEditText;
import com.fenbetor.ylzpayment.sdk.view.listview.WrapListView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * based on ClearEditText, adds a drop down list
 *
 */
@SuppressWarnings("deprecation")
public class DropEditText extends FrameLayout implements OnItemClickListener {

	private ClearEditText mEditText;
	private ImageView mDropImage;
	private DropAdapter mAdapter;
	private WrapListView mPopView;
	private PopupWindow mPopup;
	private List<String> mData = new ArrayList<String>();
	private List<String> mShowData= new ArrayList<String>();
	private LinearLayout dropview_image_ll;

	public DropEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// getLayout must run first because it creates mEditText, which the setSelectAllOnFocus
		// call below needs.
		addView(getLayout());
		mPopView = new WrapListView(getContext());
		mPopView.setDivider(new ColorDrawable(Color.parseColor("#b9b9b9")));
		mPopView.setBackgroundDrawable(new AutoCompleteBorderShape(getContext()));

		mPopView.setDividerHeight(1);
		mEditText.setSelectAllOnFocus(true);
		mPopView.setSelector(new ColorDrawable(Color
				.parseColor("#00000000")));
		// The adapter holds the mShowData list itself, so setData only has to refill that list and
		// notify.
		mAdapter = new DropAdapter(context, 0, mShowData);
		mPopView.setAdapter(mAdapter);
		mPopup = new PopupWindow(mPopView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mPopup.setFocusable(true);
	}

	public DropEditText(Context context) {
		this(context, null, 0);
	}

	public DropEditText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs on every layout pass, so the popup list is at least as wide as this view; the item
		// click listener is only attached here, so clicks are not handled before the first layout.
		mPopView.setListWidth(getMeasuredWidth());
		mPopView.setOnItemClickListener(this);
		postInvalidate();
	}

	/**
	 * editText's input type
	 * 
	 * @param inputType
	 */
	public void setInputType(int inputType) {
		if (mEditText != null) {
			mEditText.setInputType(inputType);
		}
	}

	/**
	 * add drop list's adapter
	 * 
	 * @param adapter
	 */
	public void setAdapter(BaseAdapter adapter) {
		// Replaces the list's adapter and builds a new PopupWindow around the same list; setData
		// keeps updating the DropAdapter made in the constructor, not this one.
		mPopView.setAdapter(adapter);
		mPopup = new PopupWindow(mPopView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		mPopup.setFocusable(true);
		mPopView.postInvalidate();
	}

	/**
	 * set drop public List<String> data
	 * 
	 * @param data
	 */
	public void setData(List<String> data) {
		// data must not be null, since ArrayList.addAll throws on null; its elements are copied,
		// so later changes to the caller's list do not show here.
		mData.clear();
		mData.addAll(data);
		//情况一【 这种情况放在输入后展示】
		//这里根据编辑框中已经存在的数据匹配父集合中前几位相同的元素，加载到子集合中，因为构建下拉列表时采用适配器，
		//适配器中集合与本方法中一样都是本类中定义的集合
		//故在这里向mShowData添加的元素都加载到了下拉列表中；
		mShowData.clear();
		// Prefix match against the current field text. Example: data 6222, 6228, 4367 with 622
		// typed shows 6222 and 6228; with an empty field all three show.
		if (mData!=null && !TextUtils.isEmpty(mEditText.getText())){
			String typedText = mEditText.getText().toString();
			for (String s:mData){
				if (s.startsWith(typedText)){
					mShowData.add(s);
				}
			}
		//情况二【这种情况是输入框为空时展示全部数据】
		}else {
			mShowData.addAll(mData);
		}
		mAdapter.notifyDataSetChanged();
	}

	public String getText() {
		return mEditText.getText().toString();
	}

	public void setText(String text) {
		mEditText.setText(text);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Reads the item from whatever adapter the list currently has, so this also works after
		// setAdapter, using the item's toString.
		mEditText.setText(mPopView.getAdapter().getItem(position).toString());
		mPopup.dismiss();

	}

	public EditText getEditText() {
		return mEditText;
	}

	/**
	 * Only swaps the reference used by getText, setText and the other delegates; the field already
	 * placed in the layout stays where it is.
	 */
	public void setEditText(ClearEditText editText) {
		this.mEditText = editText;
	}

	public View getLayout() {
		LinearLayout.LayoutParams params_null = new LinearLayout.LayoutParams(
				0, 0);
		LinearLayout ll_place_holder = new LinearLayout(getContext());
		params_null.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params_null.height = LinearLayout.LayoutParams.MATCH_PARENT;
		ll_place_holder.setLayoutParams(params_null);
		LinearLayout ll_wrapper = new LinearLayout(getContext());
		params_null.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params_null.height = LinearLayout.LayoutParams.MATCH_PARENT;
		ll_wrapper.setLayoutParams(params_null);
		ll_wrapper.setOrientation(LinearLayout.HORIZONTAL);
		// Width 0 with weight 1 lets the field take all space left after the fixed 30dp arrow box.
		LinearLayout.LayoutParams params_et_target = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT);

		params_et_target.weight = 1;
		mEditText = new ClearEditText(getContext());
		mEditText.setLayoutParams(params_et_target);
		mEditText.setBackgroundColor(Color.parseColor("#ffffff"));
		mEditText.setTextSize(16f);
		mEditText.setTextColor(Color.parseColor("#000000"));
		mEditText.setSingleLine(true);
		mEditText.setLines(1);
		mEditText.addTextChangedListener(new TextWatcher() {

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

			}

		});

		LinearLayout.LayoutParams dropview_image_ll_params= new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(),30),LinearLayout.LayoutParams.MATCH_PARENT);
		dropview_image_ll = new LinearLayout(getContext());
		dropview_image_ll.setLayoutParams(dropview_image_ll_params);
		dropview_image_ll.setGravity(Gravity.CENTER);
		dropview_image_ll.setOrientation(LinearLayout.VERTICAL);
		// Tapping anywhere in the box toggles the popup: an open one closes, otherwise it shows 5
		// pixels below this view and the soft keyboard is toggled.
		dropview_image_ll.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPopup.isShowing()) {
					mPopup.dismiss();
				} else {
					mPopup.showAsDropDown(DropEditText.this, 0, 5);
					((InputMethodManager) getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				}
			}
		});

		LinearLayout.LayoutParams dropImageLp = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(getContext(),16),DensityUtil.dip2px(getContext(),11));

		mDropImage = new ImageView(getContext());
		mDropImage.setLayoutParams(dropImageLp);
		mDropImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The arrow image is read as a stream from the SDK package resources; the finally block
		// closes it even if decoding throws, and ignores a failing close.
		InputStream dropImageStream = new ResourceUtil().getResource(GlobalNames.packageURL
				+ "/res/jktpay_sdk_cbb.png");
		try {
			mDropImage.setImageDrawable(new BitmapDrawable(null,
					BitmapFactory.decodeStream(dropImageStream)));
		} finally {
			if (dropImageStream != null) {
				try {
					dropImageStream.close();
				} catch (IOException e) {
				}
			}
		}
		dropview_image_ll.addView(mDropImage);
		ll_wrapper.addView(mEditText);
		ll_wrapper.addView(dropview_image_ll);
		return ll_wrapper;

	}

	public void setClearable(boolean clearable) {
		mEditText.setClearable(clearable);
	}

	/**
	 * Attaches or removes a toggle on the arrow image itself; the box listener set in getLayout
	 * stays either way, so taps around the image still toggle.
	 */
	public void setDropable(boolean dropable) {
		if (dropable) {
			mDropImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mPopup.isShowing()) {
						mPopup.dismiss();
					} else {
						mPopup.showAsDropDown(DropEditText.this, 0, 5);
						((InputMethodManager) getContext()
								.getSystemService(Context.INPUT_METHOD_SERVICE))
								.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
										0);
					}
				}
			});
		} else {
			mDropImage.setOnClickListener(null);
		}
	}

}
