/*
 * Process-wide singleton that records the state of a consultation sync and receives its results.
 * Results arrive in two ways: the built-in HTTP callback, whose JSON reply is a quote (type 2) or
 * a prescription (type 3), or a pushed prescription message passed to handleRequest. Each path
 * sets the haveConsolu and isPrescribeModel flags, parses the shop offer list and stores the
 * parsed objects. Each then notifies the single registered SysncConsoluInterface listener, if one
 * is set. Callers read the stored state back through the getters.
 */
package com.fenbetor.egodrug.purchaser.model;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.base.BaseBean;
import com.fenbetor.android.http.ResponseCallback;
import com.fenbetor.android.utils.LoadingDialog;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All screens share one instance obtained through getInstance. Fields are not reset between
 * consultations unless a caller clears or overwrites them.
 */
public class SysncConsoluStatus {

    /**
     * 当前收回的报价数量
     */
    private int sendedShopNumber;
    /**
     * 发送的代购请求列表
     */
    private List<ShopOfferBean> replyBeans = new ArrayList<>();
    /**
     * 当前所有商家的报价列表
     */
    private List<ShopOfferBean> shopOffers;
    /**
     * 是否已收到咨询结果
     */
    private Boolean haveConsolu = false;
    /**
     * Set false by the quote path and true by both prescription paths; it tells later readers
     * which kind of result is stored.
     */
    private Boolean isPrescribeModel = false;
    /**
     * 是否已发送同步请求
     */
    private Boolean isRequested = false;

    public SysncConsoluInterface getSysInterface() {
        return sysInterface;
    }

    public void setSysInterface(SysncConsoluInterface sysInterface) {
        this.sysInterface = sysInterface;
    }

    /**
     * Only one listener is held. Setting a new one replaces the old, and null means results are
     * stored without any notification.
     */
    private SysncConsoluInterface sysInterface;

    public int getSendedShopNumber() {
        return sendedShopNumber;
    }

    public void setSendedShopNumber(int sendedShopNumber) {
        this.sendedShopNumber = sendedShopNumber;
    }

    /**
     * Skips a bean the list already contains, as judged by ShopOfferBean.equals. Each call scans
     * the whole list. The list must be non-null, so it fails after setReplyBeans(null).
     */
    public void addReplyBeans(ShopOfferBean replyBean) {
        if (!replyBeans.contains(replyBean)) {
            this.replyBeans.add(replyBean);
        }
    }

    /**
     * Also marks the consultation result as not received. Unlike setHaveConsolu(false), it writes
     * the field directly and leaves shopOffers untouched.
     */
    public void clearReplyBeans() {
        if (replyBeans != null) {
            replyBeans.clear();
        }
        haveConsolu = false;
    }

    public List<ShopOfferBean> getReplyBeans() {
        return replyBeans;
    }

    public void setReplyBeans(List<ShopOfferBean> replyBeans) {
        this.replyBeans = replyBeans;
    }

    public List<ShopOfferBean> getShopOffers() {
        return shopOffers;
    }

    public void setShopOffers(List<ShopOfferBean> shopOffers) {
        this.shopOffers = shopOffers;
    }

    public Boolean getHaveConsolu() {
        return haveConsolu;
    }

    /**
     * Passing false empties the current offer list in place. Any list reference obtained earlier
     * from getShopOffers becomes empty too. Passing null throws when the value is unboxed.
     */
    public void setHaveConsolu(Boolean haveConsolu) {
        this.haveConsolu = haveConsolu;
        if (!haveConsolu && shopOffers != null) {
            shopOffers.clear();
        }
    }

    /**
     * 是否处于开药状态
     */
    public Boolean getIsPrescribeModel() {
        return isPrescribeModel;
    }

    public void setIsPrescribeModel(Boolean isPrescribeModel) {
        this.isPrescribeModel = isPrescribeModel;
    }

    private static SysncConsoluStatus instance;

    /**
     * 拿到当前唯一实例
     */
    public static SysncConsoluStatus getInstance() {
        // Creates the instance lazily on first call. The check is repeated inside the class lock
        // so two threads racing on the first call do not build two instances.
        if (instance == null) {
            synchronized (SysncConsoluStatus.class) {
                if (instance == null) {
                    instance = new SysncConsoluStatus();
                }
            }
        }
        return instance;
    }

    /**
     * 咨询信息
     */
    private ConsultationMedicineInfo userConsolu;
    private OutpatientInfo outpatientInfo;
    private String hosptalInfoString;
    private String outpatientMedicineDTOListString;
    private List<ShopInfoBean> matchShopList;

    public ConsultationMedicineInfo getUserConsolu() {
        return userConsolu;
    }

    public void setUserConsolu(ConsultationMedicineInfo userConsolu) {
        this.userConsolu = userConsolu;
    }

    public OutpatientInfo getOutpatientInfo() {
        return outpatientInfo;
    }

    public void setOutpatientInfo(OutpatientInfo outpatientInfo) {
        this.outpatientInfo = outpatientInfo;
    }

    public List<ShopInfoBean> getMatchShopList() {
        return matchShopList;
    }

    public void setMatchShopList(List<ShopInfoBean> matchShopList) {
        this.matchShopList = matchShopList;
    }

    public Boolean getIsRequested() {
        return isRequested;
    }

    public void setIsRequested(Boolean isRequested) {
        this.isRequested = isRequested;
    }

    public String getHosptalInfoString() {
        return hosptalInfoString;
    }

    public void setHosptalInfoString(String hosptalInfoString) {
        this.hosptalInfoString = hosptalInfoString;
    }

    public String getOutpatientMedicineDTOListString() {
        return outpatientMedicineDTOListString;
    }

    public void setOutpatientMedicineDTOListString(String outpatientMedicineDTOListString) {
        this.outpatientMedicineDTOListString = outpatientMedicineDTOListString;
    }

    public ResponseCallback getSysConsolutRequest() {
        return sysConsolutRequest;
    }

    public void setSysConsolutRequest(ResponseCallback sysConsolutRequest) {
        this.sysConsolutRequest = sysConsolutRequest;
    }

    /**
     * Default handler for the sync request. It decodes the reply envelope and stores or forwards
     * the result according to the return code.
     */
    private ResponseCallback sysConsolutRequest = new ResponseCallback() {
        @Override
        public void connect() {

        }

        @Override
        public void success(String data) {
            // Dismissed first, so the loading dialog closes whatever the reply contains; the
            // failure callbacks below do the same.
            LoadingDialog.dismiss();
            Gson gson = new Gson();
            BaseBean basebean = gson.fromJson(data, BaseBean.class);
            // Return code 1 carries a result, and code 0 means no consultation was found. Other
            // codes, including 1001, change no state and notify no one.
            if (basebean.getReturnCode() == 1) {
                try {
                    JSONObject dataObject = new JSONObject(data).getJSONObject("data");
                    if (dataObject.getInt("consultationTypeCode") == 2) {
//                     报价
                        haveConsolu = true;
                        isPrescribeModel = false;
                        // The offers are parsed before the listener is called, so shopOffers and
                        // sendedShopNumber already match this reply when didGetQuote runs.
                        parseShops(dataObject.getString("shopOfferVOList"));
//                        订单信息
                        String userConsultationDTO = dataObject.getString("userConsultationDTO");
                        // Parsed with default Gson field naming, so JSON keys must match the field
                        // names exactly.
                        userConsolu = new Gson().fromJson(userConsultationDTO, ConsultationMedicineInfo.class);
                        if (sysInterface != null) {
                            sysInterface.didGetQuote(userConsolu);
                        }
                    } else if (dataObject.getInt("consultationTypeCode") == 3) {
//                        开药
                        haveConsolu = true;
                        isPrescribeModel = true;
                        hosptalInfoString = dataObject.getString("outpatientInfo");
                        // Uses the same default-naming Gson as the envelope, unlike handleRequest,
                        // which expects upper-camel keys for OutpatientInfo.
                        outpatientInfo = gson.fromJson(hosptalInfoString, OutpatientInfo.class);
                        outpatientMedicineDTOListString = dataObject.getString("outpatientMedicineDTOList");
                        parseShops(dataObject.getString("shopOfferVOList"));
                        if (sysInterface != null) {
                            sysInterface.didGetPrescribe(hosptalInfoString, outpatientInfo, outpatientMedicineDTOListString, matchShopList);
                        }
                    }
                } catch (JSONException e) {
                    // On malformed or missing JSON keys the error is only printed and no listener
                    // method runs. Flags set earlier in the same branch, such as haveConsolu,
                    // remain set.
                    e.printStackTrace();
                }
            } else if (basebean.getReturnCode() == 0) {
//                未咨询到
                if (sysInterface != null) {
                    sysInterface.didNotfundQuote();
                }
            } else if (basebean.getReturnCode() == 1001) {
//                默认错误

            }
        }

        @Override
        public void netTimeout() {
            LoadingDialog.dismiss();
        }

        @Override
        public void netError() {
            LoadingDialog.dismiss();
        }

        @Override
        public void fail() {
            LoadingDialog.dismiss();
        }
    };

    /**
     * 处理推送的开药消息，解析门诊信息与商家报价并通知回调
     *
     * @param json 消息内容
     */
    public void handleRequest(JSONObject json) {
        //建造者模式
        Gson gson = new GsonBuilder().
                setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();

        // Unlike the callback path, no return code is checked; the message is treated as a
        // prescription result.
        try {
            haveConsolu = true;
            isPrescribeModel = true;
            hosptalInfoString = json.getString("outpatientInfo");
            // With UPPER_CAMEL_CASE, a Java field named regCode is read from the JSON key RegCode.
            // Keys in lower camel case would leave those fields null.
            outpatientInfo = gson.fromJson(hosptalInfoString, OutpatientInfo.class);
            outpatientMedicineDTOListString = json.getString("outpatientMedicineDTOList");
            // Offers are parsed with a default-naming Gson inside parseShops, not with the
            // upper-camel instance above.
            parseShops(json.getString("shopOfferVOList"));
            if (sysInterface != null) {
                sysInterface.didGetPrescribe(hosptalInfoString, outpatientInfo, outpatientMedicineDTOListString, matchShopList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces shopOffers with a freshly parsed list and sets sendedShopNumber to its size. For
     * example, a JSON array of three offers gives 3. A JSON null string makes fromJson return
     * null, and the size call then throws.
     */
    private void parseShops(String shoplistString) {
        shopOffers = new Gson().fromJson(shoplistString, new TypeToken<ArrayList<ShopOfferBean>>() {
        }.getType());
        sendedShopNumber = shopOffers.size();
    }

    /**
     * Each method matches one outcome of the sync: a quote received, a prescription received, or
     * no consultation found.
     */
    public interface SysncConsoluInterface {
        void didGetQuote(ConsultationMedicineInfo userConsolu);

        void didGetPrescribe(String hosptalInfoString, OutpatientInfo outpatientInfo, String outpatientMedicineDTOList, List<ShopInfoBean> matchShopList);

        void didNotfundQuote();
    }
}
