/*
 * Hosts two child fragments in the R.id.main container, a ShopDetailBaseFragment and a
 * HomeFragment, and flips between them when the user taps a button or the session's main store id
 * changes. addFirstFragment runs only when the view is first inflated and picks the first child:
 * the shop detail if UserSession has a main store id, the home page if not. In both cases the
 * first child goes into shopFragment and the other into homeFragment, whatever their types.
 * switchFragment toggles between the two and keeps showingShopDetail and the button icon in step,
 * while onResume calls checkMainStore to match the visible child to store id changes made
 * elsewhere.
 */
package com.fenbetor.egodrug.purchaser.module.home;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.desarrollodroide.libraryfragmenttransactionextended.FragmentTransactionExtended;
import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.module.details.fragment.ShopDetailBaseFragment;

public class BaseHomeFragment extends BaseFragment {

    private final String tag = "BaseHomeFragment";

    private FragmentManager fragmentManager;

    private Fragment homeFragment,shopFragment;

    private boolean showingShopDetail = false;

    private ImageView switchView;

    private long mainShopId;

    private String mainStoreId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated and the children added only once; later calls return the cached
        // view with the same fragments and state.
        if(contentView == null){
            contentView = inflater.inflate(R.layout.frag_base_home,container,false);

            if(activity != null && activity instanceof Activity){
                fragmentManager = activity.getFragmentManager();
            }

            initSwitchButton();
            addFirstFragment();
        }else {
            // A View can have only one parent, so the cached view is detached from its old
            // container before it is returned to be attached again.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if(parent != null){
                parent.removeView(contentView);
            }
        }

        return contentView;
    }

    private void initSwitchButton(){
        switchView = (ImageView)contentView.findViewById(R.id.iv_home_switch);
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled for 1000 ms so a second tap cannot start another
                // switch while the previous transition runs.
                switchView.setEnabled(false);
                switchFragment();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchView.setEnabled(true);
                    }
                },1000);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The switch button is offered only when a main store id exists.
        if(!StringUtil2.isEmpty(UserSession.getInstance().getMainStoreId())){
            switchView.setVisibility(View.VISIBLE);
        }else {
            switchView.setVisibility(View.GONE);
        }

        // Runs on every resume, after the visibility update, so the visible child matches the
        // current main store id.
        checkMainStore();
    }

    private void addFirstFragment(){
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Store ids are parsed with Long.parseLong here and in checkMainStore and refreshMainShop,
        // so a non-numeric id throws NumberFormatException.
        if(!StringUtil2.isEmpty(UserSession.getInstance().getMainStoreId())){
            // Both fields are null only on the first call; later calls reuse the existing first
            // child.
            if(shopFragment == null && homeFragment == null){
                shopFragment = new ShopDetailBaseFragment();
                String shopId = UserSession.getInstance().getMainStoreId();
                Bundle bundle = new Bundle();
                // mainShopId records the shop now loaded so checkMainStore can detect a change
                // later.
                mainShopId = Long.parseLong(shopId);
                bundle.putLong("shopInfoId",mainShopId);
                bundle.putBoolean("isHome",true);
                shopFragment.setArguments(bundle);
                mainStoreId = shopId;

                homeFragment = new HomeFragment();

                // showingShopDetail is true exactly while the ShopDetailBaseFragment child is visible.
                showingShopDetail = true;

                switchView.setImageResource(R.drawable.icon_to_home);
            }
        }else {
            if(shopFragment == null && homeFragment == null){
                // Without a store id the types are swapped: the HomeFragment shown first goes into
                // shopFragment, and the detail fragment waits in homeFragment with no arguments;
                // mainShopId 0 means no shop is loaded.
                shopFragment = new HomeFragment();
                homeFragment = new ShopDetailBaseFragment();
                showingShopDetail = false;
                mainShopId = 0;

                switchView.setImageResource(R.drawable.icon_to_shop);
            }
        }
        // Only the first child is added here; the other appears through switchFragment.
        fragmentTransaction.add(R.id.main,shopFragment);
        fragmentTransaction.commit();
    }

    /**
     * Example: the fragment starts with no store id (mainShopId 0, home shown), then store "42" is
     * set elsewhere. On resume 42 != 0 and the detail is hidden, so switchFragment shows it and
     * refreshMainShop loads shop 42. If the user had switched to home by hand and the id was still
     * 42, the ids match and that choice is kept.
     */
    private void checkMainStore(){
        if(!StringUtil2.isEmpty(UserSession.getInstance().getMainStoreId())){
            long newMainId = Long.parseLong(UserSession.getInstance().getMainStoreId());
            if(showingShopDetail){
                if(newMainId != mainShopId){
                    refreshMainShop();
                }
            }else {
                if(newMainId != mainShopId){
                    switchFragment();
                }
            }
        }else {
            // When the store id is cleared, a visible detail page is switched away, because the
            // button that would leave it is now hidden.
            if(showingShopDetail){
                switchFragment();
            }
        }
    }

    private void switchFragment(){
        // With an empty back stack the library's animated transition goes from the first child to
        // the second; otherwise the back stack is popped instead.
        if(fragmentManager.getBackStackEntryCount() == 0){
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            FragmentTransactionExtended fragmentTransactionExtended = new
                    FragmentTransactionExtended(activity,fragmentTransaction,shopFragment,homeFragment,R.id.main);
            fragmentTransactionExtended.addTransition(4);
            fragmentTransactionExtended.commit();
        }else {
            fragmentManager.popBackStack();
        }
        // The flag and icon flip whichever branch ran above.
        if(showingShopDetail){
            showingShopDetail = false;
            switchView.setImageResource(R.drawable.icon_to_shop);
        }else {
            showingShopDetail = true;
            switchView.setImageResource(R.drawable.icon_to_home);
            // Entering the detail page reloads the current main store so it does not show an
            // outdated shop.
            if(!StringUtil2.isEmpty(UserSession.getInstance().getMainStoreId())){
                refreshMainShop();
            }
        }
    }

    /**
     * Stores the id first so later comparisons use the shop now loaded; the update goes to
     * whichever child is the ShopDetailBaseFragment, since its slot depends on the branch
     * addFirstFragment took.
     */
    private void refreshMainShop(){
        long shopId = Long.parseLong(UserSession.getInstance().getMainStoreId());
        mainShopId = shopId;
        if(shopFragment instanceof ShopDetailBaseFragment){
            ((ShopDetailBaseFragment) shopFragment).updateShop(shopId,true);
        }else if(homeFragment instanceof ShopDetailBaseFragment){
            ((ShopDetailBaseFragment) homeFragment).updateShop(shopId,true);
        }
    }

    /**
     * Passes the height to the detail child wherever it sits; does nothing until addFirstFragment
     * has created both children.
     */
    public void setDetailHeight(int contentHeight){
        if(shopFragment == null || homeFragment == null)
            return;
        if(shopFragment instanceof ShopDetailBaseFragment){
            ((ShopDetailBaseFragment) shopFragment).setContentHeight(contentHeight);
        }else if(homeFragment instanceof ShopDetailBaseFragment){
            ((ShopDetailBaseFragment) homeFragment).setContentHeight(contentHeight);
        }
    }

    /**
     * Used only to re-enable the switch button after the click delay.
     */
    private Handler handler = new Handler();
}
