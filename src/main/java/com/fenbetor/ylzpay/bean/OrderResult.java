/*
 * Holds a parsed order result: a list of charge details, one charge, and a list of channels. parse
 * fills each part from its JSON key and delegates every element to that type's own parse.
 */
package com.fenbetor.ylzpay.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderResult implements Serializable {
   private List<OrderChargeDetail> chargeDetails;
   private OrderCharge charge;
   private List<OrderChannel> channels;

    public List<OrderChargeDetail> getChargeDetails() {
        return chargeDetails;
    }

    public void setChargeDetails(List<OrderChargeDetail> chargeDetails) {
        this.chargeDetails = chargeDetails;
    }

    public OrderCharge getCharge() {
        return charge;
    }

    public void setCharge(OrderCharge charge) {
        this.charge = charge;
    }

    public List<OrderChannel> getChannels() {
        return channels;
    }

    public void setChannels(List<OrderChannel> channels) {
        this.channels = channels;
    }

    @Override
    public String toString() {
        return "OrderResult{" +
                "chargeDetails=" + chargeDetails +
                ", charge=" + charge +
                ", channels=" + channels +
                '}';
    }

    /**
     * chargeDetails is reset to a new list even when object is null, while charge and channels are
     * touched only for a non-null object. A fresh instance parsed from null therefore has an empty
     * chargeDetails but null channels and charge.
     */
    public void parse(JSONObject object){
        chargeDetails=new ArrayList<OrderChargeDetail>();
        if(object!=null){
            JSONArray chargeDtArray=object.optJSONArray("chargeDetails");
            if(chargeDtArray!=null){
                for(int i=0;i<chargeDtArray.length();i++){
                    // Elements that are not JSON objects come back null and are skipped, so [{},
                    // "x", {}] yields two details.
                    JSONObject obj=chargeDtArray.optJSONObject(i);
                    if(obj!=null){
                        OrderChargeDetail orderChargeDetail=new OrderChargeDetail();
                        orderChargeDetail.parse(obj);
                        chargeDetails.add(orderChargeDetail);
                    }
                }
            }
            JSONObject obj=object.optJSONObject("charge");
            // A missing or non-object "charge" leaves the previous charge in place rather than
            // clearing it.
            if(obj!=null){
                OrderCharge orderCharge=new OrderCharge();
                orderCharge.parse(obj);
                this.charge=orderCharge;
            }
            // Reset only inside the non-null branch, unlike chargeDetails.
            channels=new ArrayList<OrderChannel>();
            JSONArray channelsArray=object.optJSONArray("channels");
            if(channelsArray!=null){
                for(int i=0;i<channelsArray.length();i++){
                    JSONObject channelObj=channelsArray.optJSONObject(i);
                    if(channelObj!=null){
                        OrderChannel channel=new OrderChannel();
                        channel.parse(channelObj);
                        channels.add(channel);
                    }
                }
            }

        }
    }
}
