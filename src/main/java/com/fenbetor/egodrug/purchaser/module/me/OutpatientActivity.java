/*
 * Shows one outpatient charge record looked up by a registration code taken from the launching
 * intent. onCreate binds the views, then loadCharge sends the code through OutpatientApi. The
 * callback either fills the text views and shows content, or puts progressLayout into its error
 * state. The retry listener on that error state runs loadCharge again. Tapping the account-payment
 * figure shows or hides two detail layouts and swaps the arrow icon, with the expanded field
 * tracking which way the next tap goes.
 */
package com.fenbetor.egodrug.purchaser.module.me;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.OutpatientApi;
import com.fenbetor.egodrug.purchaser.model.OutpatientCharge;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 门诊信息
 */
public class OutpatientActivity extends BaseActivity {
    private TextView hospitalNameText, chargeTimeText, accountPaymentText, reimburseText,
            chargeDateText, healthAccountText, personalPaymentText,
            fundPaymentText, cashPaymentText;
    private ImageView expandArrow;
    private RelativeLayout cardInfoLayout, personalInfoLayout;
    private String regCode;
    /**
     * 0 means the next tap on the account-payment text shows the two detail layouts; 1 means it
     * hides them.
     */
    private int expanded = 0;
    private ProgressLayout progressLayout;

    /**
     * Replaced on every successful load, retries included, so it always holds the latest record
     * returned with code 1.
     */
    public OutpatientCharge charge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qutpatient_layout);

        // If the extra is absent this is null, and the null is still put into the query map, since
        // HashMap accepts null values.
        regCode = getIntent().getStringExtra("username1");

        initViews();
        loadCharge();
    }

    private void initViews() {
        //一个箭头
        expandArrow = (ImageView)findViewById(R.id.image_go_name);
        cardInfoLayout = (RelativeLayout)findViewById(R.id.address_layout_jianka);
        personalInfoLayout = (RelativeLayout)findViewById(R.id.address_layout_grenzhuangh);
        hospitalNameText = (TextView)findViewById(R.id.text_Outpatient_name);
        chargeTimeText = (TextView)findViewById(R.id.text_Outpatient_Insurance);
        chargeDateText = (TextView)findViewById(R.id.text_Outpatient_s);
        reimburseText = (TextView)findViewById(R.id.text_Outpatient_yliao);

        accountPaymentText = (TextView)findViewById(R.id.text_Outpatient_zfzf);
        accountPaymentText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Visibility of both layouts and the arrow drawable change together, so the arrow
                // always matches the layouts' state.
                if (expanded == 0) {
                    cardInfoLayout.setVisibility(View.VISIBLE);
                    personalInfoLayout.setVisibility(View.VISIBLE);
                    expandArrow.setImageResource(R.drawable.icon_gos);
                    expanded = 1;
                } else {
                    cardInfoLayout.setVisibility(View.GONE);
                    personalInfoLayout.setVisibility(View.GONE);
                    expandArrow.setImageResource(R.drawable.icon_go);
                    expanded = 0;
                }
            }
        });

        healthAccountText = (TextView)findViewById(R.id.text_Outpatient_jiankangzf);
        personalPaymentText = (TextView)findViewById(R.id.text_Outpatient_grenzzf);
        fundPaymentText = (TextView)findViewById(R.id.text_Outpatient_jjian);
        cashPaymentText = (TextView)findViewById(R.id.text_Outpatient_xianjzf);
        progressLayout = (ProgressLayout) findViewById(R.id.lay_progress);
        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                loadCharge();
            }
        });
    }
        private void loadCharge() {
            // Every call, retries included, starts in the progress state. Only a return code of 1
            // leads to showContent; any other code or a Volley error leads to showError, whose
            // retry calls back here.
            progressLayout.showProgress();
            //查询条件
            Map conditions = new HashMap();
            conditions.put("regCode", regCode);
            OutpatientApi.getOutpatientCharge(conditions, new JsonResponseCallback(this) {
                @Override
                public void onSuccess(ResponseEntity response) {
                    if (response.getReturnCode() == 1) {
                        charge = (OutpatientCharge) response.getData();

                        if(charge.getHospName()==null) {
                            Toast.makeText(mContext, charge.getHospName(), Toast.LENGTH_LONG).show();
                        }else{
                            hospitalNameText.setText(charge.getHospName());
                        }
                        // The date and time strings are joined and parsed as yyyyMMddHHmm, so an
                        // 8-digit date plus a 4-digit time gives 12 digits, rewritten as
                        // yyyy-MM-dd HH:mm. If either part is null, the joined text starts with
                        // "null", parsing throws, both time views keep their old text and the rest
                        // of the record still fills.
                        String time = (charge.getChargeDate()+charge.getChargeTime());
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
                        try {
                            Date date = simpleDateFormat.parse(time);
                            // The same formatted string goes to both the charge-time and
                            // charge-date views.
                            simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            String convertedDate = simpleDateFormat.format(date);
                            chargeTimeText.setText(convertedDate);
                            chargeDateText.setText(convertedDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // "#.##" keeps at most two decimals and drops trailing zeros: 12.5 shows
                        // "12.5", 3.456 shows "3.46", 7.0 shows "7".
                        DecimalFormat df = new DecimalFormat("#.##");
                        reimburseText.setText(df.format(charge.getReimburseFee()));
                        accountPaymentText.setText(df.format(charge.getAccountPaymentFee()));
                        // This view's visibility changes only when the balance is null. Otherwise
                        // its text is set to the balance.
                        if(charge.getHealthAccountBalance()==null){
                            healthAccountText.setVisibility(View.GONE);
                        }else{
                            healthAccountText.setText(charge.getHealthAccountBalance());
                        }
                        personalPaymentText.setText(df.format(charge.getAccountPaymentFee()));
                        fundPaymentText.setText(df.format(charge.getFundPaymentFee()));
                        cashPaymentText.setText(df.format(charge.getCashPaymentFee()));
                        // Content is revealed only after every field above has been set.
                        progressLayout.showContent();
                    }else{
                        progressLayout.showError();
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    // The base callback's own error handling runs first, then the screen switches
                    // to the retryable error state.
                    super.onError(error);
                    progressLayout.showError();
                }
            });

    }
}
