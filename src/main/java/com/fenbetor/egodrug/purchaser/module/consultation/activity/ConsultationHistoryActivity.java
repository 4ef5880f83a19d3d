/*
 * Shows consultation and prescription history in a pager whose swiping is turned off, so the two
 * tab labels are the only way to change pages. onCreate runs initViews, bindListeners and
 * initPager in that order, because the later two use the views the first one finds. Tab clicks and
 * the pager's page-selected callback both go through updateTabs, which gives the selected tab a
 * green background with white text and the other tab the reverse.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.widget.layout.RoundTextView;
import com.fenbetor.android.widget.viewpager.NoScrollViewPager;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.module.consultation.fragment.ConsultHistoryFragment;
import com.fenbetor.egodrug.purchaser.module.consultation.fragment.PrescriptionHistoryFragment;
import com.fenbetor.egodrug.purchaser.module.medicine.adapter.MedicinePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ConsultationHistoryActivity extends BaseActivity {

	private ImageView returnButton;
	private RoundTextView consultTab;
	private RoundTextView prescriptionTab;
	private NoScrollViewPager pager;

	/**
	 * Index 0 holds the consultation list and index 1 the prescription list, matching the
	 * positions used by updateTabs and by the click handler.
	 */
	private List<Fragment> fragments = new ArrayList<>();
	private Fragment consultFragment;
	private Fragment prescriptionFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_history);
		showModuleTitle("历史记录");
		initViews();
		bindListeners();
		initPager();
	}

	private void initViews() {
		returnButton = (ImageView) findViewById(R.id.iv_return);
		consultTab = (RoundTextView) findViewById(R.id.tv_consult);
		prescriptionTab = (RoundTextView) findViewById(R.id.tv_prescription);

		pager = (NoScrollViewPager) findViewById(R.id.pager);
		pager.setNoScroll(true);
	}

	private void bindListeners() {
		returnButton.setOnClickListener(new TabClickListener());
		consultTab.setOnClickListener(new TabClickListener());
		prescriptionTab.setOnClickListener(new TabClickListener());

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				updateTabs(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void updateTabs(int position) {
		// Any position other than 0 is styled as the prescription tab being selected.
		if (position == 0) {
			consultTab.setBackgroundResource(R.color.app_bg_green);
			consultTab.setTextColor(mContext.getResources().getColor(R.color.white));
			prescriptionTab.setBackgroundResource(R.color.white);
			prescriptionTab.setTextColor(mContext.getResources().getColor(R.color.app_bg_green));
		} else {
			consultTab.setBackgroundResource(R.color.white);
			consultTab.setTextColor(mContext.getResources().getColor(R.color.app_bg_green));
			prescriptionTab.setBackgroundResource(R.color.app_bg_green);
			prescriptionTab.setTextColor(mContext.getResources().getColor(R.color.white));
		}
	}

	private void initPager() {
		// Existing fragments are reused; the list itself gets both entries appended each time this
		// runs, and onCreate is the only caller.
		if (consultFragment == null) {
			consultFragment = new ConsultHistoryFragment();
		}
		if (prescriptionFragment == null) {
			prescriptionFragment = new PrescriptionHistoryFragment();
		}
		fragments.add(consultFragment);
		fragments.add(prescriptionFragment);
		pager.setAdapter(new MedicinePagerAdapter(getSupportFragmentManager(), fragments, null));
		pager.setCurrentItem(0);
	}

	/**
	 * One listener class serves the back icon and both tabs, dispatching on the clicked view's id.
	 */
	class TabClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_return:
					ConsultationHistoryActivity.this.finish();
					break;
				case R.id.tv_consult:
					updateTabs(0);
					pager.setCurrentItem(0);
					break;
				case R.id.tv_prescription:
					((PrescriptionHistoryFragment) prescriptionFragment).loadIfEmpty();
					// updateTabs is called here and again from onPageSelected when the page
					// actually changes; the second call repeats the same colours.
					updateTabs(1);
					pager.setCurrentItem(1);
					break;
			}
		}
	}

}
