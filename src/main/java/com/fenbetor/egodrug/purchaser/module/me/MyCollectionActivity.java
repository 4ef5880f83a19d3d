/*
 * Builds a two-tab collections screen: a ViewPager holding two fragments, a tab strip bound to it,
 * and a header button that toggles an edit mode. initViews wires everything once from onCreate.
 * Each button tap flips flag, swaps the button text and posts a mode String on the default
 * EventBus, so the fragments get no direct call from this class. flag and the button text have to
 * stay in step, because the click handler picks its branch from flag alone.
 */
package com.fenbetor.egodrug.purchaser.module.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.module.me.collection.MyCollectionFragment;
import com.fenbetor.egodrug.purchaser.module.me.collection.MyDrugsFragment;
import com.fenbetor.egodrug.purchaser.module.medicine.adapter.MedicinePagerAdapter;
import com.fenbetor.egodrug.purchaser.widget.tabview.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseActivity{

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    private Button rightButton;
    /**
     * Both are created in initViews only while still null; the first backs tab 0 and the second
     * tab 1.
     */
    private Fragment pharmacyFragment, medicineFragment;
    /**
     * Index-aligned with the fragments list: "药店" labels pharmacyFragment at 0 and "药品" labels
     * medicineFragment at 1.
     */
    private final String[] tabTitles = {"药店","药品"};
    private List<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Holds the last mode string posted; nothing in this class reads it back.
     */
    private String collectionMode;
    /**
     * One per screen, in step with the button, which starts as "edit". 0 means the button reads
     * "edit", 1 means it reads "cancel".
     */
    public int flag = 0;//0：按钮显示编辑，1：按钮显示取消

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews looks up btn_right_btn, pager_choice and tabs_choice, so this layout has to
        // contain all three or the casts and calls there fail.
        setContentView(R.layout.activity_orderdetails_choice);
        showModuleTitle("我的收藏");
        initViews();
    }

    private void initViews(){
        rightButton = (Button)findViewById(R.id.btn_right_btn);

        //rightButton
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips flag and posts the matching mode string on EventBus. The button
                // text always names the action the next tap will take.
                if(flag==0){
                    collectionMode = "aa";
                    rightButton.setText(R.string.cancel_level);
                    // Posted as a plain String, so only EventBus subscribers whose handler takes a
                    // String receive it.
                    EventBus.getDefault().post(collectionMode);
                    flag = 1;
                }else{
                    collectionMode = "bb";
                    rightButton.setText(R.string.medicine_edit_level);
                    EventBus.getDefault().post(collectionMode);
                    flag = 0;
                }
            }
        });

        //viewPager
        viewPager =(ViewPager)findViewById(R.id.pager_choice);
        if(pharmacyFragment == null){
            pharmacyFragment = new MyCollectionFragment();
        }
        if(medicineFragment == null){
            medicineFragment = new MyDrugsFragment();
        }
        // Add order fixes page order and must match tabTitles.
        fragments.add(pharmacyFragment);
        fragments.add(medicineFragment);
        viewPager.setAdapter(new MedicinePagerAdapter(getSupportFragmentManager(), fragments, tabTitles));
        viewPager.setCurrentItem(0);
        //PagerSlidingTabStrip
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs_choice);
        tabStrip.setViewPager(viewPager);
    }
}
