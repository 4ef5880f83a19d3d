/*
 * Hosts two coupon-list tabs in a swipeable pager with a tab strip above it. Each tab is a
 * MyCouponFragment, told by its "isEffective" argument which group to show. The fragments are
 * added in the same order as tabTitles, so the first page holds the usable coupons and the second
 * the used or expired ones.
 */
package com.fenbetor.egodrug.purchaser.module.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.module.medicine.adapter.MedicinePagerAdapter;
import com.fenbetor.egodrug.purchaser.widget.tabview.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券: two MyCouponFragment tabs, the usable coupons (status 0) and the used or expired
 * ones (status 1 and 2).
 */
public class MyCouponActivity extends BaseActivity {

    private final String[] tabTitles = {"未使用", "已使用/已失效"};

    public static void enterActivity(Context context) {
        context.startActivity(new Intent(context, MyCouponActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        showModuleTitle("我的优惠券");

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(createFragment(true));
        fragments.add(createFragment(false));
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager_coupon);
        viewPager.setAdapter(new MedicinePagerAdapter(getSupportFragmentManager(), fragments, tabTitles));
        ((PagerSlidingTabStrip) findViewById(R.id.tabs_coupon)).setViewPager(viewPager);
    }

    /**
     * Passing the flag through arguments rather than a constructor lets the fragment read it back
     * after the system recreates it.
     */
    private Fragment createFragment(boolean effective) {
        Fragment fragment = new MyCouponFragment();
        Bundle args = new Bundle();
        args.putBoolean("isEffective", effective);
        fragment.setArguments(args);
        return fragment;
    }
}
