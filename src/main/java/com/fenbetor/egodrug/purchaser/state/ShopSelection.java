/*
 * Holds a chosen shop. Its state is 0 until setShop receives a non-null shop, which sets it to
 * 100.
 */
package com.fenbetor.egodrug.purchaser.state;

import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;

public class ShopSelection {
    private int state;
    private ShopInfoBean shop;

    public void setShop(ShopInfoBean shop) {
        // A null argument is ignored, so any earlier shop and state are kept.
        if (shop != null) {
            this.state = 100;
            this.shop = shop;
        }
    }

    public int getState() {
        return state;
    }

    public ShopInfoBean getShop() {
        return shop;
    }


}
