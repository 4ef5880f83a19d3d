/*
 * Builds consultation requests and adds them to the application's shared request queue. Each
 * static method picks a relative endpoint path and attaches the caller's input, either as a
 * parameter map or as a JSON body. When a typed reply is expected, it also records the Gson type
 * to decode into. Nothing is returned; results reach only the supplied JsonResponseCallback, and
 * the methods share no state.
 */
package com.fenbetor.egodrug.purchaser.api;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.volley.GsonApiRequest;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.model.ConsultationMedicineInfo;
import com.fenbetor.egodrug.purchaser.model.ConsultationMedicineRecord;

import java.lang.reflect.Type;
import java.util.Map;

public class ConsultationApi {

    /**
     * Only this method lets the caller choose the queue flag; every other method in this class
     * passes true.
     */
    public static void findConsultation(Map inparam, JsonResponseCallback listener, boolean isHide) {
        GsonApiRequest<ConsultationMedicineRecord> request = new GsonApiRequest("user/auth/im/consultation/get", listener);
        // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson can decode
        // the reply into ConsultationMedicineRecord.
        Type type = new TypeToken<ConsultationMedicineRecord>() {
        }.getType();
        request.setEntityType(type);
        request.setParams(inparam);
        EgoDrugApplication.getInstance().addToRequestQueue(request, isHide);
    }

    public static void cancelConsultation(Map inparam, JsonResponseCallback listener) {
        GsonApiRequest<Object> request = new GsonApiRequest(
                "user/auth/im/consultation/cancel", listener);
        request.setParams(inparam);
        EgoDrugApplication.getInstance().addToRequestQueue(request, true);
    }

    public static void pushShopConsultation(JsonObject json, JsonResponseCallback listener) {
        GsonApiRequest<Object> request = new GsonApiRequest(
                "user/auth/im/shop/push", listener);
        // This call and updateHxConsultation send a JsonObject body instead of a parameter map and
        // set no entity type.
        request.setBody(json);
        EgoDrugApplication.getInstance().addToRequestQueue(request, true);
    }

    public static void saveConsultationMedicine(JsonObject inparam, JsonResponseCallback listener) {
        GsonApiRequest<ConsultationMedicineInfo> request = new GsonApiRequest(
                "user/auth/im/consultation/medicine/save", listener);
        Type type = new TypeToken<ConsultationMedicineInfo>() {
        }.getType();
        request.setEntityType(type);
        request.setBody(inparam);
        EgoDrugApplication.getInstance().addToRequestQueue(request, true);
    }

    public static void updateHxConsultation(JsonObject body, JsonResponseCallback listener) {
        GsonApiRequest<Object> request = new GsonApiRequest(
                "user/auth/im/consultation/hx/update", listener);
        request.setBody(body);
        EgoDrugApplication.getInstance().addToRequestQueue(request, true);
    }
}
