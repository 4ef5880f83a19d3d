/*
 * Shows one outpatient charge summary for the registration code in the "regCode" extra. onCreate
 * wires the views in initUI and then calls loadChargeHistory. That method requests the history and
 * writes the hospital name, the formatted charge time and the payment amounts straight into text
 * views. A toggle image shows or hides the health-account and personal-account rows, and the
 * progress layout's retry repeats the same request.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.OutpatientApi;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.model.OutpatientChargeHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ChargeListActivity extends BaseActivity {
    private TextView organizationView;
    private TextView chargeDateView;
    private TextView swipeCardDateView;
    private TextView hospitalCostsView;
    private TextView accountPayView;
    private TextView healthAccountPayView;
    private TextView personPayView;
    private TextView fundPayView;
    private TextView cashPayView;
    private TextView otherFeeView;
    private TextView medicineFeeView;
    private ImageView hideButton;
    private TableRow healthRow;
    private TableRow personRow;
    private ProgressLayout progressLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feelist);
        initUI();
        loadChargeHistory();
    }

    public void initUI() {
        UserSession.getInstance().saveDateRange("", "");
        TextView title = (TextView) findViewById(R.id.module_title);
        title.setText("费用清单");
        title.setTextColor(Color.rgb(84, 84, 84));

        organizationView = (TextView) findViewById(R.id.textView_organization);
        chargeDateView = (TextView) findViewById(R.id.textView_chargedate);
        swipeCardDateView = (TextView) findViewById(R.id.textView_swipecarddate);
        hospitalCostsView = (TextView) findViewById(R.id.textView_hospitaliztionCosts);
        accountPayView = (TextView) findViewById(R.id.textView_accoutPay);
        healthAccountPayView = (TextView) findViewById(R.id.textView_healthAccoutPay);
        personPayView = (TextView) findViewById(R.id.textView_personPay);
        fundPayView = (TextView) findViewById(R.id.textView_fundPay);
        cashPayView = (TextView) findViewById(R.id.textView_cashPay);
        otherFeeView = (TextView) findViewById(R.id.textView_otherFee);
        medicineFeeView = (TextView) findViewById(R.id.textView_medicineFee);
        healthRow = (TableRow) findViewById(R.id.tablerow_health);
        personRow = (TableRow) findViewById(R.id.tablerow_person);
        hideButton = (ImageView) findViewById(R.id.imageView_hide);
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the image's selected state. Both rows follow the new state:
                // selected shows them, unselected hides them.
                Boolean isSelected = hideButton.isSelected();
                hideButton.setSelected(!isSelected);
                Boolean newstate = hideButton.isSelected();
                healthRow.setVisibility(newstate ? View.VISIBLE : View.GONE);
                personRow.setVisibility(newstate ? View.VISIBLE : View.GONE);

            }
        });
        progressLayout=(ProgressLayout)findViewById(R.id.lay_progress);
        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                loadChargeHistory();
            }
        });
    }

    /**
     * Requests the charge history and binds it to the text views; no adapter is involved.
     */
    public void loadChargeHistory() {
        progressLayout.showProgress();
        /*获取值*/
        String regCode= getIntent().getStringExtra("regCode");
        Map<String, Object> map = new HashMap<>();
        map.put("regCode", regCode);

        OutpatientApi.getOutpatientChargeHistory(map, new JsonResponseCallback(this) {

            @Override
            public void onSuccess(ResponseEntity result) {
                if (result.getReturnCode() == 1) {
                    OutpatientChargeHistory chargeDetail = (OutpatientChargeHistory) result.getData();
                    organizationView.setText(chargeDetail.getHospName());
                    // Date and time are joined and parsed as yyyyMMddHHmm, so chargeDate must
                    // supply the eight date digits and chargeTime the four time digits. The result
                    // is shown as "yyyy-MM-dd HH:mm".
                    String dateString=chargeDetail.getChargeDate()+chargeDetail.getChargeTime();
                    SimpleDateFormat sourceformat=new SimpleDateFormat("yyyyMMddHHmm");
                    String showDate="";
                    try {
                        Date date=sourceformat.parse(dateString);
                        SimpleDateFormat newformat=new SimpleDateFormat("yyyy-MM-dd HH:mm");
                        showDate=newformat.format(date);
                        chargeDateView.setText(showDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The swipe-card view shows the same formatted time as the charge-date view
                    // and is set outside the try block.
                    swipeCardDateView.setText(showDate);
                    // Each amount is shown as the returned value followed by "元".
                    hospitalCostsView.setText(chargeDetail.getReimburseFee() + "元");
                    accountPayView.setText(chargeDetail.getAccountPaymentFee() + "元");
                    healthAccountPayView.setText(chargeDetail.getHealthyAccountPayment() + "元");
                    personPayView.setText(chargeDetail.getPersonAccoutPayment() + "元");
                    fundPayView.setText(chargeDetail.getFundPaymentFee() + "元");
                    cashPayView.setText(chargeDetail.getCashPaymentFee() + "元");
                    progressLayout.showContent();
                } else {
                    String message = "请求失败!";
                    // The server message is shown when it is non-empty; otherwise the fixed
                    // fallback text is used.
                    if (result.getReturnMsg().length() > 0) {
                        message = result.getReturnMsg();
                    }
                    makeToast(message);
                    progressLayout.showError();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                super.onError(volleyError);
                // Only the error view is shown here; its retry listener calls loadChargeHistory
                // again.
                progressLayout.showError();
            }

        });
    }
}
