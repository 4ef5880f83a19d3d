/*
 * Hosts a ShopDetailBaseFragment for one shop. actionStart puts the shop id in the intent,
 * onCreate passes it to the fragment with isHome set to false, and each window focus change hands
 * the fragment the content view's current height.
 */
package com.fenbetor.egodrug.purchaser.module.details;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import com.fenbetor.android.widget.pulltorefresh.PullToRefreshListViewActivity;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.module.details.fragment.ShopDetailBaseFragment;

public class ShopDetailActivity extends PullToRefreshListViewActivity {
    private ShopDetailBaseFragment shopFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
        // A missing extra yields id 0, which is still passed on to the fragment.
        long shopInfoId = getIntent().getLongExtra("shopInfo", 0);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        shopFragment = new ShopDetailBaseFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("shopInfoId", shopInfoId);
        bundle.putBoolean("isHome", false);
        shopFragment.setArguments(bundle);
        transaction.replace(R.id.lay_content, shopFragment);
        transaction.commit();
    }

    public static void actionStart(Context context, long shopInfoId){
        Intent intent = new Intent(context, ShopDetailActivity.class);
        intent.putExtra("shopInfo", shopInfoId);
        context.startActivity(intent);
    }

    // 拿到内容区域高度, 传进fragment中
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // This runs both when focus is gained and when it is lost, so the height is passed again
        // each time.
        super.onWindowFocusChanged(hasFocus);
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int top = frame.top;
        View v = (View) getWindow().findViewById(android.R.id.content);
        int contentTop = v.getTop();
        int bottom = v.getBottom();
        // The height is the content view's bottom minus its top; for example top 0 and bottom 1800
        // give 1800.
        int height = bottom - contentTop;
        // shopFragment is assigned in onCreate, which runs before any focus change.
        shopFragment.setContentHeight(height);
    }
}
