/*
 * Holds one shop's data as a serializable bean: identity, location, service flags, fees, contact
 * numbers, medicine lists and the shop's selection state. Almost every member is a plain getter
 * and setter over a private field, so callers fill it either through the no-argument constructor
 * plus setters or through the long constructor, which sets only a subset of fields. A few getters
 * derive their value instead of returning their own field: getFixNumber falls back to
 * contactPhone, getName prefers shortShopName over shopName, getShopInfoId returns drugstoreInfoId
 * and getShopAddress returns streetAddr.
 */
package com.fenbetor.egodrug.purchaser.db.entity;

import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.ShopQualificationItemModel;

import java.io.Serializable;
import java.util.List;

public class ShopInfoBean implements Serializable {

    /**
     * Fixed serialVersionUID keeps streams written by earlier builds readable after changes that
     * Java serialization treats as compatible; changing this number makes those streams fail to
     * deserialize with InvalidClassException.
     */
    private static final long  serialVersionUID = -1478322396554479920L;
    /**
     * Boxed Long, unlike most numeric fields here, so it is null until the long constructor or
     * setIndex sets it.
     */
    private Long   index;
    /**
     * Boxed Long ids stay null when unset; a caller that unboxes getShopid() or getUserid() into a
     * primitive long gets a NullPointerException in that case.
     */
    private Long   shopid;        //商家编号
    private Long   userid;        //用户编号
    private String shopName;      //商家名
    private String logoImg;       //商家Logo
    private int    openStatus;    //营业状态
    private String address;       //地址
    /**
     * Unset coordinates default to 0.0, which this class cannot tell apart from a real coordinate
     * of zero.
     */
    private double lat;           //纬度
    private double lng;          //经度
    private String huanxinid;     //环信用户名
    private String pushid;
    /**
     * The service flags are stored as plain ints; nothing in this class limits them to particular
     * values, so their meaning is fixed only by whoever sets them.
     */
    private int isDelivery;        //是否支持配送
    private int isMedicareCard;    //是否支持医保卡购药
    private int isCusself;         //是否支持到店自取
    private int isAlldayopen;      //是否24小时营业
    private int isDecoction;       //是否支持代煎服务
    private double decoctionCash;   //代煎费用
    private int distance;           //实际距离
    private double deliveryFree;      //配送费用
    private String deliveryScopeName;  //配送范围名称
    private String deliveryScopeCode; //配送范围编号
    private String provinceCode;   //省编号
    private String provinceName;    //省名称
    private String cityCode;    //市编号
    private String cityName;   //市名称
    private String districtCode;  //县区编号
    private String districtName;  //县区名称
    private String streetAddr;  //街道地址
    private String componentAddr;  //组成地址
    private String signboardImg;   //门头图片
    /**
     * Opening and closing times are kept as raw strings; this class never parses or compares them.
     */
    private String serviceStartTime;  //营业开始时间
    private String serviceEndTime;   //营业结束时间
    private String notice;    //公告
    private String promotion;   //促销信息
    /**
     * The accessors are isCollect() and setCollect(boolean), so bean-style tools see this property
     * as "collect" rather than "isCollect".
     */
    private boolean isCollect;
    private double price;
    /**
     * Not initialised, so it is null until setMedicines runs; the getter returns this same list
     * reference, so changes a caller makes to it are visible through this bean.
     */
    private List<MedicineInfoBean> medicines;
    private int isOnlinePayment;    //是否在线支付
    private long shopMedicineId;
    private int type;               //类型
    private int shopMedicineCount;// 店铺内药品数量
    private int orderCommentCount;// 评论数量
    /**
     * Null until setQualificationList runs; like the medicine lists, the getter hands out the
     * stored reference itself.
     */
    private List<ShopQualificationItemModel> qualificationList; //资质列表
    /**
     * Read by both getDrugstoreInfoId and getShopInfoId, so one setDrugstoreInfoId call changes
     * what both return.
     */
    private Long drugstoreInfoId;//药房编号
    private int isChain;//是否连锁
    private String drugstoreTypeName;// 药房类型名称
    private int drugstoreTypeCode;//药房类型代码
    private int isOpenHyd;// 是否开通互联医院
    private int isOpenJd;// 是否开通叫药
    private int isOpenBd;//是否开通百当
    private int isOpenSyj;// 是否开通送药机
    private long deviceInfoId;//设备编号
    private String deviceName;//设备名称
    private double fullReductionPrice;//满减价格
    /**
     * contactPhone doubles as the fallback for getFixNumber when fixNumber is null or empty.
     */
    private String contactPhone;// 联系电话
    private String fixNumber;// 固定电话
    private String shortShopName;// 商家简短名称

    /**
     * Separate from medicines: each list has its own setter and getter, and neither is derived
     * from or synchronised with the other.
     */
    private List<MedicineInfoBean> shopMedicineDTOList;//商家药品列表
    /**
     * Independent of deliveryFree; no code here copies one into the other, so callers must read
     * the field their data source actually filled.
     */
    private double deliveryPrice;
    /**
     * Not consulted by getFixNumber, which falls back only to contactPhone.
     */
    private String telphone; // 电话
    private int stockNum;
    private float commentClassValue;//商家评论星级
    private int goodsAisleRemainder; // 货道余量
    /**
     * Neither constructor sets it, so it starts false; it is not transient, so a selection made on
     * one instance is carried along when the bean is serialized.
     */
    private boolean isCheck;// 是否选中

    /**
     * Leaves every field at its default: null for strings, lists and boxed Longs, 0 for the
     * numeric fields and false for the booleans.
     */
    public ShopInfoBean() {
    }

    /**
     * Sets only the fields named in its parameters; price, the lists, contact numbers, drugstore
     * and device fields and the other later-declared fields keep their defaults. The parameter
     * order differs from the field order (isDecoction comes before isCusself and isAlldayopen),
     * and many adjacent int and String parameters would compile even if swapped, so callers must
     * match positions exactly.
     */
    public ShopInfoBean(Long index, Long shopid, Long userid, String shopName, String logoImg, int openStatus, String address, double lat, double lng, String huanxinid, String pushid,
            int isDelivery, int isMedicareCard, int isDecoction, int isCusself, int isAlldayopen, double decoctionCash, int distance,
            double deliveryFree, String deliveryScopeName, String deliveryScopeCode, String provinceCode, String provinceName, String cityCode, String cityName, String districtCode, String districtName,
            String streetAddr, String componentAddr, String signboardImg, String serviceStartTime, String serviceEndTime, String notice, String promotion,
            int isOnlinePayment, int type) {
        this.index = index;
        this.shopid = shopid;
        this.userid = userid;
        this.shopName = shopName;
        this.logoImg = logoImg;
        this.openStatus = openStatus;
        this.address = address;
        this.lat = lat;
        this.lng = lng;
        this.huanxinid = huanxinid;
        this.pushid = pushid;
        this.isDelivery = isDelivery;
        this.isMedicareCard = isMedicareCard;
        this.isDecoction = isDecoction;
        this.isCusself = isCusself;
        this.isAlldayopen = isAlldayopen;
        this.decoctionCash = decoctionCash;
        this.distance = distance;
        this.deliveryFree = deliveryFree;
        this.deliveryScopeName = deliveryScopeName;
        this.deliveryScopeCode = deliveryScopeCode;
        this.provinceCode = provinceCode;
        this.provinceName = provinceName;
        this.cityCode = cityCode;
        this.cityName = cityName;
        this.districtCode = districtCode;
        this.districtName = districtName;
        this.streetAddr = streetAddr;
        this.componentAddr = componentAddr;
        this.signboardImg = signboardImg;
        this.serviceStartTime = serviceStartTime;
        this.serviceEndTime = serviceEndTime;
        this.notice = notice;
        this.promotion = promotion;
        this.isOnlinePayment = isOnlinePayment;
        this.type = type;
    }

    public Long getUserid() {
        return userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    /**
     * Despite its name, returns drugstoreInfoId, not shopid; it has no setter of its own and
     * yields null until setDrugstoreInfoId is called.
     */
    public Long getShopInfoId() {
        return drugstoreInfoId;
    }

    public Long getShopid() {
        return shopid;
    }

    public void setShopid(Long shopid) {
        this.shopid = shopid;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getLogoImg() {
        return logoImg;
    }

    public void setLogoImg(String logoImg) {
        this.logoImg = logoImg;
    }

    public int getOpenStatus() {
        return openStatus;
    }

    public void setOpenStatus(int openStatus) {
        this.openStatus = openStatus;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public String getHuanxinid() {
        return huanxinid;
    }

    public void setHuanxinid(String huanxinid) {
        this.huanxinid = huanxinid;
    }

    public String getPushid() {
        return pushid;
    }

    public void setPushid(String pushid) {
        this.pushid = pushid;
    }

    public int getIsDecoction() {
        return isDecoction;
    }

    public void setIsDecoction(int isDecoction) {
        this.isDecoction = isDecoction;
    }

    public int getIsCusself() {
        return isCusself;
    }

    public void setIsCusself(int isCusself) {
        this.isCusself = isCusself;
    }

    public int getIsAlldayopen() {
        return isAlldayopen;
    }

    public void setIsAlldayopen(int isAlldayopen) {
        this.isAlldayopen = isAlldayopen;
    }

    public double getDecoctionCash() {
        return decoctionCash;
    }

    public void setDecoctionCash(double decoctionCash) {
        this.decoctionCash = decoctionCash;
    }

    /**
     * Whole-number distance; fractional values passed in elsewhere must be rounded or truncated
     * before setDistance, since the field is an int.
     */
    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public double getDeliveryFree() {
        return deliveryFree;
    }

    public void setDeliveryFree(double deliveryFree) {
        this.deliveryFree = deliveryFree;
    }

    public String getDeliveryScopeName() {
        return deliveryScopeName;
    }

    public void setDeliveryScopeName(String deliveryScopeName) {
        this.deliveryScopeName = deliveryScopeName;
    }

    public String getDeliveryScopeCode() {
        return deliveryScopeCode;
    }

    public void setDeliveryScopeCode(String deliveryScopeCode) {
        this.deliveryScopeCode = deliveryScopeCode;
    }

    public String getProvinceCode() {
        return provinceCode;
    }

    public void setProvinceCode(String provinceCode) {
        this.provinceCode = provinceCode;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDistrictCode() {
        return districtCode;
    }

    public void setDistrictCode(String districtCode) {
        this.districtCode = districtCode;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getStreetAddr() {
        return streetAddr;
    }

    public void setStreetAddr(String streetAddr) {
        this.streetAddr = streetAddr;
    }

    public String getComponentAddr() {
        return componentAddr;
    }

    public void setComponentAddr(String componentAddr) {
        this.componentAddr = componentAddr;
    }

    public String getSignboardImg() {
        return signboardImg;
    }

    public void setSignboardImg(String signboardImg) {
        this.signboardImg = signboardImg;
    }

    public String getServiceStartTime() {
        return serviceStartTime;
    }

    public void setServiceStartTime(String serviceStartTime) {
        this.serviceStartTime = serviceStartTime;
    }

    public String getServiceEndTime() {
        return serviceEndTime;
    }

    public void setServiceEndTime(String serviceEndTime) {
        this.serviceEndTime = serviceEndTime;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getPromotion() {
        return promotion;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    /**
     * Defaults to false because neither constructor sets it.
     */
    public boolean isCollect() {
        return isCollect;
    }

    public void setCollect(boolean collect) {
        isCollect = collect;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public List<MedicineInfoBean> getMedicines() {
        return medicines;
    }

    public void setMedicines(List<MedicineInfoBean> medicines) {
        this.medicines = medicines;
    }

    public int getIsOnlinePayment() {
        return isOnlinePayment;
    }

    public void setIsOnlinePayment(int isOnlinePayment) {
        this.isOnlinePayment = isOnlinePayment;
    }

    public long getShopMedicineId() {
        return shopMedicineId;
    }

    public void setShopMedicineId(long shopMedicineId) {
        this.shopMedicineId = shopMedicineId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * May return null, since index is a boxed Long that the no-argument constructor leaves unset.
     */
    public Long getIndex() {
        return index;
    }

    public void setIndex(Long index) {
        this.index = index;
    }

    public int getShopMedicineCount() {
        return shopMedicineCount;
    }

    public void setShopMedicineCount(int shopMedicineCount) {
        this.shopMedicineCount = shopMedicineCount;
    }

    public int getOrderCommentCount() {
        return orderCommentCount;
    }

    public void setOrderCommentCount(int orderCommentCount) {
        this.orderCommentCount = orderCommentCount;
    }

    public List<ShopQualificationItemModel> getQualificationList() {
        return qualificationList;
    }

    public void setQualificationList(List<ShopQualificationItemModel> qualificationList) {
        this.qualificationList = qualificationList;
    }

    /**
     * Returns the same field as getShopInfoId.
     */
    public Long getDrugstoreInfoId() {
        return drugstoreInfoId;
    }

    public void setDrugstoreInfoId(Long drugstoreInfoId) {
        this.drugstoreInfoId = drugstoreInfoId;
    }

    public int getIsDelivery() {
        return isDelivery;
    }

    public void setIsDelivery(int isDelivery) {
        this.isDelivery = isDelivery;
    }

    public int getIsMedicareCard() {
        return isMedicareCard;
    }

    public void setIsMedicareCard(int isMedicareCard) {
        this.isMedicareCard = isMedicareCard;
    }

    public int getIsChain() {
        return isChain;
    }

    public void setIsChain(int isChain) {
        this.isChain = isChain;
    }

    public String getDrugstoreTypeName() {
        return drugstoreTypeName;
    }

    public void setDrugstoreTypeName(String drugstoreTypeName) {
        this.drugstoreTypeName = drugstoreTypeName;
    }

    public int getDrugstoreTypeCode() {
        return drugstoreTypeCode;
    }

    public void setDrugstoreTypeCode(int drugstoreTypeCode) {
        this.drugstoreTypeCode = drugstoreTypeCode;
    }

    public int getIsOpenHyd() {
        return isOpenHyd;
    }

    public void setIsOpenHyd(int isOpenHyd) {
        this.isOpenHyd = isOpenHyd;
    }

    public int getIsOpenJd() {
        return isOpenJd;
    }

    public void setIsOpenJd(int isOpenJd) {
        this.isOpenJd = isOpenJd;
    }

    public int getIsOpenBd() {
        return isOpenBd;
    }

    public void setIsOpenBd(int isOpenBd) {
        this.isOpenBd = isOpenBd;
    }

    public int getIsOpenSyj() {
        return isOpenSyj;
    }

    public void setIsOpenSyj(int isOpenSyj) {
        this.isOpenSyj = isOpenSyj;
    }

    public long getDeviceInfoId() {
        return deviceInfoId;
    }

    public void setDeviceInfoId(long deviceInfoId) {
        this.deviceInfoId = deviceInfoId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public double getFullReductionPrice() {
        return fullReductionPrice;
    }

    public void setFullReductionPrice(double fullReductionPrice) {
        this.fullReductionPrice = fullReductionPrice;
    }

    /**
     * Prefers fixNumber only when it is non-null and has at least one character, else returns
     * contactPhone. For example, fixNumber "" with contactPhone "123" gives "123", and both null
     * gives null. The check is length-based, so a fixNumber of only spaces has length above zero
     * and is returned as is.
     */
    public String getFixNumber() {
        if (fixNumber != null && fixNumber.length() > 0) {
            return fixNumber;
        } else {
            return contactPhone;
        }
    }

    /**
     * Stores the raw value; the fallback happens only on read, so after setFixNumber("") the
     * getter returns contactPhone rather than the empty string.
     */
    public void setFixNumber(String fixNumber) {
        this.fixNumber = fixNumber;
    }

    /**
     * Returns the field directly with no fallback, unlike getFixNumber.
     */
    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public List<MedicineInfoBean> getShopMedicineDTOList() {
        return shopMedicineDTOList;
    }

    public void setShopMedicineDTOList(List<MedicineInfoBean> shopMedicineDTOList) {
        this.shopMedicineDTOList = shopMedicineDTOList;
    }

    public double getDeliveryPrice() {
        return deliveryPrice;
    }

    public void setDeliveryPrice(double deliveryPrice) {
        this.deliveryPrice = deliveryPrice;
    }

    /**
     * A third phone field beside contactPhone and fixNumber; no getter here combines it with them.
     */
    public String getTelphone() {
        return telphone;
    }

    public void setTelphone(String telphone) {
        this.telphone = telphone;
    }

    public int getStockNum() {
        return stockNum;
    }

    public void setStockNum(int stockNum) {
        this.stockNum = stockNum;
    }

    /**
     * Stored as a float, so star ratings keep fractional values such as 4.5.
     */
    public float getCommentClassValue() {
        return commentClassValue;
    }

    public void setCommentClassValue(float commentClassValue) {
        this.commentClassValue = commentClassValue;
    }

    /**
     * Returns the raw short name; use getName for the value that falls back to the full name.
     */
    public String getShortShopName() {
        return shortShopName;
    }

    public void setShortShopName(String shortShopName) {
        this.shortShopName = shortShopName;
    }

    /**
     * Uses shortShopName unless StringUtil2.isEmpty reports it empty, in which case it returns
     * shopName. For example, shortShopName null and shopName "Central" gives "Central". If both
     * are empty, shopName is returned unchanged, which may itself be null or empty.
     */
    public String getName() {
        String name = shortShopName;
        if (StringUtil2.isEmpty(name)) {
            name = shopName;
        }
        return name;
    }

    /**
     * Returns streetAddr only, not address or componentAddr, so it can differ from getAddress for
     * the same shop.
     */
    public String getShopAddress() {
        return streetAddr;
    }

    /**
     * Paired with setCheck(boolean), so bean-style tools see this property as "check".
     */
    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    /**
     * Neither constructor sets it, so it reads 0 until setGoodsAisleRemainder is called.
     */
    public int getGoodsAisleRemainder() {
        return goodsAisleRemainder;
    }

    /**
     * Stores whatever int is passed; no range or sign check is applied here.
     */
    public void setGoodsAisleRemainder(int goodsAisleRemainder) {
        this.goodsAisleRemainder = goodsAisleRemainder;
    }
}
