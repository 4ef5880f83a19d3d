/*
 * Event whose int type depends on the constructor that builds it: a shop offer gives 102, a reply
 * time 104, a consultation result 105, and an offer plus a chat message 106. The int constructor
 * accepts any type and stores no payload. Only the type and the consultation result have getters.
 */
package com.fenbetor.egodrug.purchaser.state;

import com.hyphenate.chat.EMMessage;
import com.fenbetor.egodrug.purchaser.model.ShopOfferBean;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ConsultationResult;

import java.util.Date;

public class PurchaseEvent {

    private int type;
    private ShopOfferBean replyShop;
    private ShopOfferBean replyPrescription;
    private EMMessage message;
    private Date replyTime;
    private ConsultationResult consultationResult;

    public PurchaseEvent(int type) {
        this.type = type;
    }

    public PurchaseEvent(ShopOfferBean bean) {
        this.type = 102;
        this.replyShop = bean;
    }


    public PurchaseEvent(Date replyTime) {
        this.type = 104;
        this.replyTime = replyTime;
    }

    public PurchaseEvent(ConsultationResult result) {
        this.type = 105;
        this.consultationResult = result;
    }

    /**
     * The same offer is stored as both the shop reply and the prescription reply.
     */
    public PurchaseEvent(ShopOfferBean bean, EMMessage message) {
        this.type = 106;
        this.replyPrescription = bean;
        this.replyShop = bean;
        this.message = message;
    }

    public int getType() {

        return type;
    }

    public ConsultationResult getConsultationResult() {
        return consultationResult;
    }
}
