/*
 * A login-gated entry screen where the user types a medicine name to start a search, with a
 * title-bar button that opens the list of their past demands. One click listener serves both
 * targets and tells them apart by view id.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.module.user.LoginActivity;

/**
 * 找药
 */
public class FindMedicineEntryActivity extends BaseActivity {

    private Button myDemandButton;
    private EditText nameInput;
    private View searchLayout;

    /**
     * A user who is not logged in gets a toast and is sent to the login screen; only a logged-in
     * user reaches this screen.
     */
    public static void enterActivity(Context context) {
        if (!EgoDrugApplication.getInstance().isLogined()) {
            ToastUtil.showToastResId(R.string.please_login_hint);
            context.startActivity(new Intent(context, LoginActivity.class));
        } else {
            Intent intent = new Intent(context, FindMedicineEntryActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_find_medicine_entry);

        initViews();
        bindListeners();
        initData();
    }

    private void initViews() {
        this.showModuleTitle("帮您找药");
        // Reuses the title bar's right-hand button, which starts out hidden, by giving it a label
        // and making it visible.
        myDemandButton = (Button) findViewById(R.id.top_right_btn);
        myDemandButton.setText("我的需求");
        myDemandButton.setVisibility(View.VISIBLE);

        nameInput = (EditText) findViewById(R.id.et_input);

        searchLayout = findViewById(R.id.lay_search);
    }

    private void bindListeners() {
        myDemandButton.setOnClickListener(clickListener);

        searchLayout.setOnClickListener(clickListener);
    }

    private void initData() {

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.lay_search:
                    // The input is trimmed, so blank or whitespace-only text counts as empty: the
                    // user gets a toast, focus returns to the field, and no screen opens.
                    String name = nameInput.getText().toString().trim();
                    if (StringUtil2.isEmpty(name)) {
                        ToastUtil.showToastMessage("请先输入药品名称");
                        nameInput.requestFocus();
                        break;
                    }
                    // Only the medicine name is set on the bean passed to the next screen.
                    MedicineInfoBean medicine = new MedicineInfoBean();
                    medicine.setMedicineName(name);
                    FindMedicineCommonActivity.enterActivityFromConsult(FindMedicineEntryActivity.this, medicine);
                    break;
                case R.id.top_right_btn:
                    // 我的需求
                    FindMedicineHistoryActivity.enterActivity(FindMedicineEntryActivity.this);
                    break;
            }
        }
    };
}
