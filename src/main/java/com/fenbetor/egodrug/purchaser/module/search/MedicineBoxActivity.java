/*
 * Shows the cart fragment on its own screen. The boolean passed to actionStart decides whether the
 * fragment shows its edit button. After a restore, the flag is reapplied to the fragment that was
 * already restored.
 */
package com.fenbetor.egodrug.purchaser.module.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.module.medicine.cart.CartFragment;

/**
 * 药盒页面
 */
public class MedicineBoxActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_medicine);
		boolean isActivity = getIntent().getBooleanExtra("isActivity", false);
		// After a restore, the fragment manager already holds the CartFragment in R.id.main. Only
		// its flag is refreshed and the method returns, so a second copy is never stacked on top.
		if (savedInstanceState != null) {
			android.support.v4.app.Fragment restored = getSupportFragmentManager().findFragmentById(R.id.main);
			if (restored instanceof CartFragment) {
				((CartFragment) restored).showEditButton = isActivity;
				return;
			}
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		CartFragment cartFragment = new CartFragment();
		cartFragment.showEditButton = isActivity;
		ft.add(R.id.main, cartFragment);
		ft.commit();
	}
	//设置外部启动方式
	public static void actionStart(Context context,boolean isActivity){
		Intent intent = new Intent();
		intent.setClass(context,MedicineBoxActivity.class);
		intent.putExtra("isActivity",isActivity);
		context.startActivity(intent);
	}
}
