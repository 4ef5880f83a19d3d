/*
 * Asks for a refresh of the fragment at the given index. The event type is always 101, because the
 * only constructor sets that value.
 */
package com.fenbetor.egodrug.purchaser.state;

public class RefreshEvent {
    private int eventType;
    private int refreshFragmentIndex;

    public int getEventType() {
        return eventType;
    }

    public int getRefreshFragmentIndex() {
        return refreshFragmentIndex;
    }

    public RefreshEvent(int refreshFragmentIndex) {
        this.refreshFragmentIndex = refreshFragmentIndex;
        this.eventType = 101;
    }

}
