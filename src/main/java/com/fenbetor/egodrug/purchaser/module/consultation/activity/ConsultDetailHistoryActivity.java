/*
 * Starts a screen that inflates the shop detail layout. enterActivity puts a history flag and the
 * consultation id into the intent as extras, and onCreate only sets the layout.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.egodrug.purchaser.R;

public class ConsultDetailHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_detail);
    }

    public static void enterActivity(Context context, long historyConsultId) {
        Intent intent = new Intent(context, ConsultDetailHistoryActivity.class);
        intent.putExtra("isFromHistory", true);
        intent.putExtra("historyConsultId", historyConsultId);
        context.startActivity(intent);
    }
}
