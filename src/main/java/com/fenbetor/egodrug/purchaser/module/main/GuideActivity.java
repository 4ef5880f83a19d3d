/*
 * Shows a two-page swipeable introduction and then opens MainActivity. onCreate binds the views
 * and attaches pagerAdapter, wires the page-change and skip listeners, and then builds both pages
 * into pageViews and notifies the adapter, so initViews has to run before initGuidePages. The skip
 * button and the enter button on each page share one skipClickListener. That listener stores the
 * installed versionCode in UserSession, and WelcomeActivity compares against the stored value to
 * decide whether to show this guide again.
 */
package com.fenbetor.egodrug.purchaser.module.main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.module.main.adapter.GuidePagerAdapter;
import com.fenbetor.egodrug.purchaser.widget.GuideSliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明：引导界面
 *
 */

public class GuideActivity extends Activity {

    private ViewPager viewPager;
    private TextView skipButton;
    private ImageView indicatorView;

    private GuidePagerAdapter pagerAdapter;
    /**
     * The page views are passed to pagerAdapter in initViews while this list is still empty;
     * initGuidePages fills it afterwards.
     */
    private List<View> pageViews = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_slider);

        initViews();
        initListeners();
        initGuidePages();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        skipButton = (TextView) findViewById(R.id.tv_skip);
        indicatorView = (ImageView) findViewById(R.id.iv_indicator);

        pagerAdapter = new GuidePagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
    }

    private void initListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist, matching the two pages built in initGuidePages. On
                // the last page the indicator becomes INVISIBLE, which keeps its layout space, and
                // going back to page 0 shows it again.
                switch (position) {
                    case 0:
                        indicatorView.setImageResource(R.drawable.icon_dots_guide1);
                        indicatorView.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        indicatorView.setImageResource(R.drawable.icon_dots_guide3);
                        indicatorView.setVisibility(View.INVISIBLE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // skipClickListener is set by a field initializer, so it is already non-null when onCreate
        // reaches this line.
        skipButton.setOnClickListener(skipClickListener);
    }

    private void initGuidePages() {
        //第二张广告页
        GuideSliderView secondView = new GuideSliderView(this);
        secondView.setImageResId(R.drawable.img_guide_2);
        secondView.setTitle("询药查药");
        secondView.setContent("文字/拍照/语音，多方式询药\n设置我的主药店，查药更方便");
        secondView.setEnterClickListener(skipClickListener);
        pageViews.add(secondView.getView());

        //第四张广告页
        GuideSliderView fourthView = new GuideSliderView(this);
        fourthView.setImageResId(R.drawable.img_guide_4);
        fourthView.setTitle("购药到家");
        fourthView.setContent("多种方式轻松支付\n一键下单，随取随送");
        fourthView.setEnterClickListener(skipClickListener);
        // Only the last page calls setShowEnter(true). The first page gets the same click listener
        // but leaves that setting untouched.
        fourthView.setShowEnter(true);
        pageViews.add(fourthView.getView());

        // Needed because the pages are added after the adapter was set on the pager in initViews.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * A single shared instance serves the skip button and both pages, so its entering flag blocks
     * a second navigation from any of them.
     */
    private View.OnClickListener skipClickListener = new View.OnClickListener() {

        private boolean entering;

        @Override
        public void onClick(View v) {
            // Without this check, repeated taps during the 300 ms delay would each schedule
            // another start of MainActivity.
            if (entering) {
                return;
            }
            entering = true;
            try {
                //获取packagemanager的实例
                PackageManager pm = GuideActivity.this.getPackageManager();
                //获取packageinfo,记录版本号
                PackageInfo pi = pm.getPackageInfo(GuideActivity.this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
                int versionCode = pi.versionCode;
                // Example: the installed versionCode 12 is stored here, so on the next launch
                // WelcomeActivity evaluates 12 > 12 as false and skips the guide.
                UserSession.getInstance().setEnterVersionCode(versionCode);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // This runs even if the version lookup threw. Navigation still happens but nothing
                // is stored, so the guide appears again on the next launch.
                setFullScreen(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent mainIntent = new Intent(GuideActivity.this, MainActivity.class);
                        GuideActivity.this.startActivity(mainIntent);
                        GuideActivity.this.finish();
                    }
                }, 300);
            }
        }
    };

    /**
     * 全屏设置
     */
    private void setFullScreen(boolean enable) {
        // true sets FLAG_FULLSCREEN through the window attributes and adds FLAG_LAYOUT_NO_LIMITS;
        // false clears both flags in the same way.
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

}
