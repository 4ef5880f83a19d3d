/*
 * Holds an order response's status string and a nested OrderResult, filled by parse from either a
 * JSON string or a JSONObject.
 */
package com.fenbetor.ylzpay.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class Order implements Serializable{
    private String status;
    private OrderResult result;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public OrderResult getResult() {
        return result;
    }

    public void setResult(OrderResult result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "Order{" +
                "status='" + status + '\'' +
                ", result=" + result +
                '}';
    }

    public void parse(Object jsonObjectOrString){
        try {
            JSONObject object=null;
            // Null or any type other than String or JSONObject leaves both fields unchanged, and
            // so does a malformed string, whose exception is caught and printed.
            if(jsonObjectOrString!=null){
                if(jsonObjectOrString instanceof String){
                    object=new JSONObject((String) jsonObjectOrString);
                }else if(jsonObjectOrString instanceof JSONObject){
                    object=(JSONObject) jsonObjectOrString;
                }
                if(object!=null){
                    status=object.optString("status");
                    // Created whenever the object parses, so a missing "result" key gives an
                    // OrderResult with an empty chargeDetails list.
                    result=new OrderResult();
                    result.parse(object.optJSONObject("result"));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
}
