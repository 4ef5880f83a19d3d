/*
 * Response wrapper that pairs the common BaseBean envelope with one SocialQuery payload.
 */
package com.fenbetor.egodrug.purchaser.model;

import com.fenbetor.android.base.BaseBean;

public class SocialQueryInfo extends BaseBean {


    private static final long serialVersionUID = -106418419175774017L;

    /**
     * Stays null when the parsed response carries no data object.
     */
    private SocialQuery data;

    public SocialQuery getData() {
        return data;
    }

    public void setData(SocialQuery data) {
        this.data = data;
    }

    /**
     * Exposes the serial version constant, boxed as a Long.
     */
    public static Long getSerialversionuid() {
        return serialVersionUID;
    }
}
