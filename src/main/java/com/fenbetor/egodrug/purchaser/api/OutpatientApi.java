/*
 * Sends outpatient, consultation-history, address, feedback and social-card requests to the
 * server. Each static method builds a GsonApiRequest for one relative path and attaches a
 * parameter map or a JSON body. When a typed reply is expected, it sets the Gson type to decode
 * into, then enqueues the request on the application's shared queue, and replies reach only the
 * supplied listener. Methods that take isHide pass it to the queue, and the rest use the
 * one-argument addToRequestQueue. Two pairs of methods share a path and differ only in how the
 * reply is decoded.
 */
package com.fenbetor.egodrug.purchaser.api;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.volley.GsonApiRequest;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.db.entity.AddressBean;
import com.fenbetor.egodrug.purchaser.model.ConsultationMedicineHistory;
import com.fenbetor.egodrug.purchaser.model.OutpatientCharge;
import com.fenbetor.egodrug.purchaser.model.OutpatientChargeHistory;
import com.fenbetor.egodrug.purchaser.model.OutpatientDrugCharge;
import com.fenbetor.egodrug.purchaser.model.OutpatientHistory;
import com.fenbetor.egodrug.purchaser.model.OutpatientInfo;
import com.fenbetor.egodrug.purchaser.model.SocialQuery;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class OutpatientApi {


    /**
     * Shares its path with findConsultationHistories; the two differ only in the element type,
     * OutpatientInfo here, so the caller picks the method by the list model it needs.
     */
    public static void findConsultationInfos(Map params, JsonResponseCallback listener, boolean isHide) {
        GsonApiRequest<List<OutpatientInfo>> request = new GsonApiRequest(
                "user/auth/im/consultation/find", listener);
        Type type = new TypeToken<List<OutpatientInfo>>() {
        }.getType();
        request.setEntityType(type);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request, isHide);
    }

    /**
     * Uses the same consultation/find path as findConsultationInfos but decodes the reply as
     * ConsultationMedicineHistory entries.
     */
    public static void findConsultationHistories(Map params, JsonResponseCallback listener, boolean isHide) {
        GsonApiRequest<List<ConsultationMedicineHistory>> request = new GsonApiRequest(
                "user/auth/im/consultation/find", listener);
        Type type = new TypeToken<List<ConsultationMedicineHistory>>() {
        }.getType();
        request.setEntityType(type);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request, isHide);
    }

    /**
     * Sends its input as a JsonObject body rather than a parameter map and sets no entity type.
     */
    public static void deleteConsultation(JsonObject param, JsonResponseCallback listener, boolean isHide) {
        GsonApiRequest<Object> request = new GsonApiRequest(
                "user/auth/im/consultation/delete", listener);
        request.setBody(param);
        EgoDrugApplication.getInstance().addToRequestQueue(request, isHide);
    }

    /**
     * The address list decodes as a List of AddressBean, and isHide goes straight to the queue
     * call.
     */
    public static void findConsigneeAddresses(Map inParam, JsonResponseCallback listener, boolean isHide) {
        GsonApiRequest<List<AddressBean>> request
                = new GsonApiRequest<List<AddressBean>>("user/consigneeAddr/find", listener);
        Type type = new TypeToken<List<AddressBean>>() {
        }.getType();
        request.setEntityType(type);
        request.setParams(inParam);
        EgoDrugApplication.getInstance().addToRequestQueue(request, isHide);
    }

    /**
     * Sets no entity type and uses the one-argument queue call, as bindSocialCard and
     * unbindSocialCard also do.
     */
    public static void submitFeedback(Map params, JsonResponseCallback listener) {
        GsonApiRequest request = new GsonApiRequest(
                "user/common/feedback/save", listener);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    public static void bindSocialCard(Map params, JsonResponseCallback listener) {
        GsonApiRequest request = new GsonApiRequest(
                "user/auth/ybcqjk/bind", listener);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Takes no input: the request carries no params or body, and the reply decodes into a single
     * SocialQuery.
     */
    public static void getSocialAccountInfo(JsonResponseCallback listener) {
        GsonApiRequest<SocialQuery> request = new GsonApiRequest(
                "user/auth/ybcqjk/accountinfo", listener);
        Type type = new TypeToken<SocialQuery>() {
        }.getType();
        request.setEntityType(type);
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    public static void unbindSocialCard(Map params, JsonResponseCallback listener) {
        GsonApiRequest request = new GsonApiRequest(
                "user/auth/ybcqjk/unbind", listener);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Drug consumption history arrives as a plain List of OutpatientHistory.
     */
    public static void getDrugConsumeHistory(Map params, JsonResponseCallback listener) {
        GsonApiRequest<List<OutpatientHistory>> request = new GsonApiRequest<List<OutpatientHistory>>(
                "user/auth/ybcqjk/drugconsume", listener);
        Type type = new TypeToken<List<OutpatientHistory>>() {
        }.getType();
        request.setEntityType(type);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Shares the chargedetail path with getOutpatientCharge; this method decodes the reply as
     * OutpatientChargeHistory and the other as OutpatientCharge.
     */
    public static void getOutpatientChargeHistory(Map params, JsonResponseCallback listener) {
        GsonApiRequest<OutpatientChargeHistory> request = new GsonApiRequest<OutpatientChargeHistory>(
                "user/auth/ybcqjk/chargedetail", listener);
        Type type = new TypeToken<OutpatientChargeHistory>() {
        }.getType();
        request.setEntityType(type);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Decodes a plain list of OutpatientDrugCharge rows with no paging wrapper.
     */
    public static void findOutpatientDrugCharges(Map params, JsonResponseCallback listener) {
        GsonApiRequest<List<OutpatientDrugCharge>> request = new GsonApiRequest<List<OutpatientDrugCharge>>(
                "user/auth/ybcqjk/findmedicine", listener);
        Type type = new TypeToken<List<OutpatientDrugCharge>>() {
        }.getType();
        request.setEntityType(type);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    public static void getOutpatientCharge(Map params, JsonResponseCallback listener) {
        GsonApiRequest<OutpatientCharge> request = new GsonApiRequest<OutpatientCharge>(
                "user/auth/ybcqjk/chargedetail", listener);
        Type type = new TypeToken<OutpatientCharge>() {
        }.getType();
        request.setEntityType(type);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }
}
