/*
 * Fetches health-monitoring readings from the server. Each method targets one user/healthManage
 * path, copies the caller's parameter map onto a GsonApiRequest and sets the Gson type for
 * decoding. It then adds the request to the application queue with the flag fixed to true. Every
 * method except getUrineDetails decodes into a PaginationEntity wrapping one reading type, while
 * getUrineDetails expects a plain list. Results arrive only through the listener, and the methods
 * share no state.
 */
package com.fenbetor.egodrug.purchaser.api;

import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.model.PaginationEntity;
import com.fenbetor.android.volley.GsonApiRequest;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.model.BloodOxygenBean;
import com.fenbetor.egodrug.purchaser.model.BloodPressureBean;
import com.fenbetor.egodrug.purchaser.model.BloodSugarBean;
import com.fenbetor.egodrug.purchaser.model.ElectrocarDiogramBean;
import com.fenbetor.egodrug.purchaser.model.TemperatureBean;
import com.fenbetor.egodrug.purchaser.model.UrineroutineBean;
import com.fenbetor.egodrug.purchaser.model.UrineroutineDetailBean;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class HealthRecordApi {

    /**
     * Decodes a bare List of detail rows with no pagination wrapper, unlike getUrineSummaries,
     * which pages UrineroutineBean entries.
     */
    public static void getUrineDetails(Map params, JsonResponseCallback listener) {
        GsonApiRequest<List<UrineroutineDetailBean>> request = new GsonApiRequest<List<UrineroutineDetailBean>>(
                "user/healthManage/urineDetails", listener);

        // TypeToken captures the full generic type, List of UrineroutineDetailBean, which a plain
        // class literal would lose to erasure.
        Type type = new TypeToken<List<UrineroutineDetailBean>>() {
        }.getType();
        request.setEntityType(type);
        request.setParams(params);
        // The flag is true for every method in this class, so callers cannot change it per call,
        // unlike the isHide parameter used elsewhere.
        EgoDrugApplication.getInstance().addToRequestQueue(request, true);
    }

    public static void getBloodOxygens(Map params, JsonResponseCallback listener) {
        GsonApiRequest<PaginationEntity<BloodOxygenBean>> request = new GsonApiRequest<PaginationEntity<BloodOxygenBean>>(
                "user/healthManage/blOxygens", listener);

        Type type = new TypeToken<PaginationEntity<BloodOxygenBean>>() {
        }.getType();
        request.setEntityType(type);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request, true);
    }

    /**
     * Same pattern as getBloodOxygens with BloodSugarBean as the page element; only the path and
     * element type differ between these paged methods.
     */
    public static void getBloodSugars(Map params, JsonResponseCallback listener) {
        GsonApiRequest<PaginationEntity<BloodSugarBean>> request = new GsonApiRequest<PaginationEntity<BloodSugarBean>>(
                "user/healthManage/blSugars", listener);

        Type type = new TypeToken<PaginationEntity<BloodSugarBean>>() {
        }.getType();
        request.setEntityType(type);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request, true);
    }


    public static void getBloodPressures(Map params, JsonResponseCallback listener) {
        GsonApiRequest<PaginationEntity<BloodPressureBean>> request = new GsonApiRequest<PaginationEntity<BloodPressureBean>>(
                "user/healthManage/blPressures", listener);

        Type type = new TypeToken<PaginationEntity<BloodPressureBean>>() {
        }.getType();
        request.setEntityType(type);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request, true);
    }

    public static void getEcgs(Map params, JsonResponseCallback listener) {
        GsonApiRequest<PaginationEntity<ElectrocarDiogramBean>> request = new GsonApiRequest<PaginationEntity<ElectrocarDiogramBean>>(
                "user/healthManage/ecgs", listener);

        Type type = new TypeToken<PaginationEntity<ElectrocarDiogramBean>>() {
        }.getType();
        request.setEntityType(type);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request, true);
    }

    /**
     * Temperature readings follow the same paged pattern, decoded as TemperatureBean entries.
     */
    public static void getBodyTemperatures(Map params, JsonResponseCallback listener) {
        GsonApiRequest<PaginationEntity<TemperatureBean>> request = new GsonApiRequest<PaginationEntity<TemperatureBean>>(
                "user/healthManage/bodyTemperatures", listener);

        Type type = new TypeToken<PaginationEntity<TemperatureBean>>() {
        }.getType();
        request.setEntityType(type);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request, true);
    }

    /**
     * Returns paged urine summaries, the counterpart of getUrineDetails, which returns an unpaged
     * list.
     */
    public static void getUrineSummaries(Map params, JsonResponseCallback listener) {
        GsonApiRequest<PaginationEntity<UrineroutineBean>> request = new GsonApiRequest<PaginationEntity<UrineroutineBean>>(
                "user/healthManage/urineSummarys", listener);

        Type type = new TypeToken<PaginationEntity<UrineroutineBean>>() {
        }.getType();
        request.setEntityType(type);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request, true);
    }
}
