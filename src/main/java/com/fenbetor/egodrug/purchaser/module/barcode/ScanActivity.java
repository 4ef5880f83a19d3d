/*
 * Runs a camera scan screen that recognises barcodes and QR codes and reports one lookup result to
 * a caller. A caller starts it through enterActivity, which stores its listener in a static field
 * for the new instance to use. The camera opens in onStart and closes in onStop, while recognition
 * runs from onResume to onPause and is restarted every two seconds by a self-posting task. Each
 * decoded string is routed by its length and prefix to a medicine or shop lookup. A successful
 * lookup passes a ScanResultModel to the listener and closes the screen.
 */
package com.fenbetor.egodrug.purchaser.module.barcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.bingoogolapple.qrcode.core.QRCodeView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.CommonRequests;
import com.fenbetor.egodrug.purchaser.api.ShopApi;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.ScanResultModel;

import java.util.HashMap;
import java.util.Map;

public class ScanActivity extends BaseActivity {

    /**
     * Receives the single result of a scan session before the activity finishes.
     */
    public interface ScanResultListener {
        void onScanResult(ScanResultModel result);
    }

    /**
     * Static so the listener given to enterActivity reaches the instance Android creates;
     * onDestroy sets it back to null.
     */
    private static ScanResultListener listener;
    public static void enterActivity(Context context, ScanResultListener resultListener) {
        Intent intent = new Intent(context, ScanActivity.class);
        listener = resultListener;
        context.startActivity(intent);
    }

    private QRCodeView codeView;
    private final String notFoundMessage = "未扫描到药品信息";

    /**
     * Read by refreshTask: set in onResume and cleared in onPause.
     */
    private boolean scanning;
    private Handler handler = new Handler();
    /**
     * Delay in milliseconds before the first restart of recognition and between later restarts.
     */
    private final int refreshIntervalMillis = 2000;
    // 扫码期间定时重新开始识别
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // The task reposts itself only while scanning is true, so clearing the flag ends the
            // chain at its next run without removing the callback.
            if (scanning) {
                codeView.startSpot();
                Log.e("scan", "扫码刷新");
                handler.postDelayed(this, refreshIntervalMillis);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        initView();
        // initView must run first, because initScanner sets the delegate on the codeView it finds.
        initScanner();
        initData();
    }

    private void initView() {
        // Cast to ScanView, whose processData tries the scan box and then a larger crop around it.
        codeView = (ScanView) findViewById(R.id.v_zbar);
        showModuleTitle("扫码条形码/二维码");
    }

    private void initScanner() {
        codeView.setDelegate(new QRCodeView.Delegate() {
            @Override
            public void onScanQRCodeSuccess(String s) {
                handleScanResult(s);
            }

            @Override
            public void onScanQRCodeOpenCameraError() {
                makeToast("请打开相机权限");
                finish();
            }
        });
    }


    private void initData() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Camera state follows onStart and onStop, and recognition follows onResume and onPause.
        codeView.startCamera();
        codeView.showScanRect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        codeView.startSpot();
        scanning = true;
        Log.e("scan", "扫码开始");
        handler.postDelayed(refreshTask,refreshIntervalMillis);
    }

    @Override
    protected void onPause() {
        super.onPause();
        scanning = false;
        Log.e("scan", "扫码暂停");
        codeView.stopSpot();
    }

    @Override
    protected void onStop() {
        codeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared listener so a later enterActivity call starts without the old one.
        listener = null;
        codeView.onDestroy();
        super.onDestroy();
    }

    /**
     * Routes by shape: a 20-character string starting with "8" goes to lookupMedicine, a
     * 13-character one starting with "69" goes to lookupMedicineByBarCode, and one starting with
     * "HYD_SHOP_COLLECT" goes to lookupShop. Any other non-empty result is ignored, and
     * recognition keeps running through refreshTask.
     */
    private void handleScanResult(String result) {
        Log.e("scan", "扫码返回：" + result);
        if (StringUtil2.isEmpty(result)) {
            makeToast(notFoundMessage);
        } else if (result.length() == 20 && result.startsWith("8")) {
            lookupMedicine(result);
        } else if (result.length() == 13 && result.startsWith("69")) {
            lookupMedicineByBarCode(result);
        } else if (result.startsWith("HYD_SHOP_COLLECT")) {
            lookupShop(result);
        }
    }

    /**
     * The scraped page tells success by its flag (it has no return code). A name that is empty or "无" still
     * counts as not found. A failure only shows a message and leaves the screen open, while a network error
     * closes it.
     */
    private void lookupMedicine(String result) {
        CommonRequests.queryMedicineByBarcode(result, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.isSuccess()) {
                    MedicineInfoBean medicine = (MedicineInfoBean) response.getData();
                    String name = medicine.getMedicineName();
                    if (StringUtil2.isEmpty(name) || name.equals("无")) {
                        makeToast(notFoundMessage);
                        finish();
                    } else {
                        // With no listener set, the screen still closes without reporting a
                        // result.
                        if (listener != null) {
                            ScanResultModel result = new ScanResultModel();
                            // Type 0 marks a medicine result carrying the bean, while lookupShop
                            // uses type 1 with a shop id.
                            result.setScanType(0);
                            result.setMedicine((MedicineInfoBean) response.getData());
                            listener.onScanResult(result);
                        }
                        finish();
                    }
                } else {
                    makeToast(notFoundMessage);
                }
            }

            @Override
            public void onError(VolleyError error) {
                makeToast(notFoundMessage);
                finish();
            }
        });
    }

    private void lookupMedicineByBarCode(String result) {
        Map inMap = new HashMap();
        inMap.put("barCode", result);
        CommonRequests.getMedicineByBarCode(inMap, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                // Here success is a return code of 1, not the isSuccess flag used by
                // lookupMedicine.
                if (response.getReturnCode() == 1) {
                    MedicineInfoBean medicine = (MedicineInfoBean) response.getData();
                    String name = medicine.getMedicineName();
                    if (StringUtil2.isEmpty(name) || name.equals("无")) {
                        makeToast(notFoundMessage);
                        finish();
                    } else {
                        if (listener != null) {
                            ScanResultModel result = new ScanResultModel();
                            result.setScanType(0);
                            result.setMedicine((MedicineInfoBean) response.getData());
                            listener.onScanResult(result);
                        }
                        finish();
                    }
                } else {
                    // If the server message is empty, nothing is shown and the screen stays open
                    // for another scan.
                    if (!StringUtil2.isEmpty(response.getReturnMsg()))
                        makeToast(response.getReturnMsg());
                }
            }

            @Override
            public void onError(VolleyError error) {
                // The callback's own error handling runs first, and then the screen closes.
                super.onError(error);
                finish();
            }
        });
    }

    private void lookupShop(final String result) {
        Map<String, String> inMap = new HashMap<String, String>();
        inMap.put("qrCode", result);
        ShopApi.getShopQrCode(inMap, new JsonResponseCallback(this) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getReturnCode() == 1) {
                    ShopInfoBean shopInfoBean = (ShopInfoBean) response.getData();
                    // A response with return code 1 but no shop or no shop id still counts as a
                    // failure.
                    if (shopInfoBean == null || shopInfoBean.getShopInfoId() == null) {
                        makeToast("扫码药店信息失败");
                        finish();
                        // Returning here skips the finish at the end of the method, so finish is
                        // not called twice.
                        return;
                    } else {
                        if (listener != null) {
                            ScanResultModel result = new ScanResultModel();
                            result.setScanType(1);
                            result.setShopInfoId(shopInfoBean.getShopInfoId());
                            listener.onScanResult(result);
                        }
                    }
                } else {
                    if (StringUtil2.isEmpty(response.getReturnMsg())) {
                        makeToast("扫码药店失败，请重试");
                    } else {
                        makeToast(response.getReturnMsg());
                    }
                }
                // Every other path of this success callback, including a failed return code,
                // reaches this finish and closes the screen.
                finish();
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                finish();
            }
        });
    }
}
