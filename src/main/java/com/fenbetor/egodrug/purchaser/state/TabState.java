/*
 * Per-tab settings for a tab index that is fixed at construction. They hold a limit of 100 and a
 * drug-sell-machine flag, and that flag is the only value with a setter.
 */
package com.fenbetor.egodrug.purchaser.state;

public class TabState {

    private int limit = 100;
    /**
     * 加在中
     */
    private boolean loading;
    private int tabIndex;

    private boolean drugSellMachine;

    public TabState(int tabIndex) {
        this.tabIndex = tabIndex;
    }

    public int getLimit() {
        return limit;
    }

    public int getTabIndex() {
        return tabIndex;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isDrugSellMachine() {
        return drugSellMachine;
    }

    public void setDrugSellMachine(boolean drugSellMachine) {
        this.drugSellMachine = drugSellMachine;
    }
}
