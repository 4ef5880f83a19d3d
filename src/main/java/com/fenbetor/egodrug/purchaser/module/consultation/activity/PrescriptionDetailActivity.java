/*
 * Shows one prescription fetched by id through PrescriptionRequests: the patient, hospital,
 * diagnosis, doctor and date, plus a numbered list of medicines. onCreate reads the extras, finds
 * the views, binds the listeners and starts a load that shows a progress screen. Retry on the
 * error screen repeats that load. Pull-to-refresh is allowed only with the scroll view at the top
 * and reloads without the progress screen. Each successful response replaces prescriptionModel,
 * and fillViews then redraws the page from it. The barcode icon shows the prescription code in a
 * dialog once a model exists.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.android.widget.scrollview.AdvanceScrollView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.PrescriptionRequests;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.OutpatientInfo;
import com.fenbetor.egodrug.purchaser.model.PrescriptionDetailModel;
import com.fenbetor.egodrug.purchaser.widget.BarcodeDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class PrescriptionDetailActivity extends BaseActivity {

	/**
	 * Values callers pass as the "type" extra; readIntentExtras falls back to TYPE_ME when the
	 * extra is missing.
	 */
	public static final int TYPE_SELECT = 100;
	public static final int TYPE_ME = 101;
	public static final int TYPE_ORDER = 102;

	private TextView nameView;
	private TextView sexView;
	private TextView ageView;
	private TextView hospitalView;
	private TextView hospitalRoomView;
	private TextView descView;
	private TextView doctorView;
	private TextView timeView;
	private LinearLayout medicineContainer;

	private BarcodeDialog barcodeDialog;
	private ProgressLayout progressLayout;
	private PtrClassicFrameLayout refreshLayout;
	private AdvanceScrollView scrollView;

	/**
	 * Stays null until the first successful load, and the barcode listener returns early while it
	 * is null.
	 */
	private PrescriptionDetailModel prescriptionModel;
	private long prescriptionId;
	private int type;

	private View.OnClickListener barcodeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.iv_barcode:
					// 显示条形码
					if (prescriptionModel == null)
						return;
					// The dialog is built once, with the code of the model loaded at that moment,
					// and reused after that; show is skipped while the dialog is already on
					// screen.
					if (barcodeDialog == null) {
						barcodeDialog = new BarcodeDialog(PrescriptionDetailActivity.this,
								prescriptionModel.getPrescriptionCode());
					}
					if (!barcodeDialog.isShowing()) {
						barcodeDialog.show();
					}
					break;
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	/**
	 * preId must be positive, because loadPrescription closes the screen otherwise.
	 */
	public static void enterActivity(Context context, long preId, int type) {
		Intent intent = new Intent(context, PrescriptionDetailActivity.class);
		intent.putExtra("preId", preId);
		intent.putExtra("type", type);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prescription_detail);
		readIntentExtras();
		initViews();
		bindListeners();
		loadPrescription(false);
	}

	private void readIntentExtras() {
		// A missing "preId" extra reads as 0, which loadPrescription rejects.
		prescriptionId = getIntent().getLongExtra("preId", 0);
		type = getIntent().getIntExtra("type", TYPE_ME);
	}

	private void initViews() {
		showModuleTitle("处方详情");
		nameView = (TextView) findViewById(R.id.tv_name);
		sexView = (TextView) findViewById(R.id.tv_sexy);
		ageView = (TextView) findViewById(R.id.tv_age);
		hospitalView = (TextView) findViewById(R.id.tv_hospital);
		hospitalRoomView = (TextView) findViewById(R.id.tv_hospital_room);
		doctorView = (TextView) findViewById(R.id.tv_doctor);
		descView = (TextView) findViewById(R.id.tv_desc);
		timeView = (TextView) findViewById(R.id.tv_time);
		medicineContainer = (LinearLayout) findViewById(R.id.lay_medicine_container);

		progressLayout = (ProgressLayout) findViewById(R.id.lay_progress);
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.lay_ptr);
		scrollView = (AdvanceScrollView) findViewById(R.id.scroll_view);
	}

	private void bindListeners() {
		findViewById(R.id.iv_barcode).setOnClickListener(barcodeClickListener);
		progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
			@Override
			public void onRetry() {
				loadPrescription(false);
			}
		});
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				loadPrescription(true);
			}
		});
		scrollView.setOnScrollChangedListener(new AdvanceScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int y) {
				// 仅在滚动到顶部时允许下拉刷新
				if (y > 0) {
					refreshLayout.setPullDisabled(true);
				} else if (y == 0) {
					refreshLayout.setPullDisabled(false);
				}
			}
		});
	}

	/**
	 * The first load and retries pass false and move the progress layout to progress, then content
	 * or error. A pull-to-refresh passes true and leaves the layout alone, so the content already
	 * shown stays visible when a refresh fails.
	 */
	private void loadPrescription(final boolean isRefresh) {
		// An id of 0 or less ends the screen with a toast before any request is sent.
		if (prescriptionId <= 0) {
			makeToast("数据有误");
			finish();
			return;
		}
		Map inMap = new HashMap();
		inMap.put("prescriptionInfoId", prescriptionId);
		if (!isRefresh) {
			progressLayout.showProgress();
		}
		PrescriptionRequests.getPrescriptionDetail(inMap, new JsonResponseCallback(this) {
			@Override
			public void onSuccess(ResponseEntity response) {
				// Only a return code of 1 counts as success; any other code shows the returned
				// message as a toast and, on a first load, the error screen.
				if (response.getReturnCode() == 1) {
					prescriptionModel = (PrescriptionDetailModel) response.getData();
					// The drawing is posted to the handler, which was created with the activity,
					// so the views are updated on that thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (!isRefresh) {
								progressLayout.showContent();
							}
							fillViews();
						}
					});
				} else {
					makeToast(response.getReturnMsg());
					if (!isRefresh) {
						progressLayout.showError();
					}
				}
				// refreshComplete runs on success, failure and network error alike, so the pull
				// indicator stops even for loads that no pull started.
				refreshLayout.refreshComplete();
			}

			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				if (!isRefresh) {
					progressLayout.showError();
				}
				refreshLayout.refreshComplete();
			}
		}, true);
	}

	private void fillViews() {
		// The date arrives as a 14-character yyyyMMddHHmmss string and is shown as yyyy-MM-dd
		// HH:mm:ss; any other length, or a parse failure, leaves the time text as it was.
		SimpleDateFormat oldSdf = new SimpleDateFormat("yyyyMMddHHmmss");
		OutpatientInfo patient = prescriptionModel.getOutpatientDTO();
		// Without outpatient info neither the patient fields nor the time are set, but the
		// medicine list is still redrawn.
		if (patient != null) {
			nameView.setText(patient.getName());
			sexView.setText(patient.getSexName());
			// The 岁 suffix is added only to a non-empty age; an empty age clears the text instead.
			if (!StringUtil2.isEmpty(patient.getAge())) {
				ageView.setText(patient.getAge() + "岁");
			} else {
				ageView.setText("");
			}
			hospitalView.setText(patient.getHospName());
			hospitalRoomView.setText(patient.getDeptName());
			descView.setText(patient.getIcdName());
			doctorView.setText(patient.getDoctorName());

			try {
				String oldTime = prescriptionModel.getPrescriptionDate();
				if (oldTime != null && oldTime.length() == 14) {
					SimpleDateFormat newSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = oldSdf.parse(oldTime);
					timeView.setText(newSdf.format(date));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		fillMedicines();
	}

	private void fillMedicines() {
		LayoutInflater inflater = LayoutInflater.from(this);
		// Old rows are removed first so that a refresh replaces the list instead of appending to
		// it; a null list then leaves the container empty.
		medicineContainer.removeAllViews();

		if (prescriptionModel.getOutpatientMedicineList() == null) {
			return;
		}

		int size = prescriptionModel.getOutpatientMedicineList().size();
		for (int i = 0; i < size; i++) {
			View view = inflater.inflate(R.layout.item_prescription_medicine, medicineContainer, false);
			TextView tvIndex = (TextView) view.findViewById(R.id.tv_index);
			TextView tvMedicineName = (TextView) view.findViewById(R.id.tv_medicine_name);
			TextView tvMedicineForm = (TextView) view.findViewById(R.id.tv_medicine_form);
			TextView tvMedicineSpec = (TextView) view.findViewById(R.id.tv_medicine_spec);
			TextView tvMedicineUsage = (TextView) view.findViewById(R.id.tv_medicine_usage);
			TextView tvMedicineCount = (TextView) view.findViewById(R.id.tv_medicine_count);

			MedicineInfoBean medicine = prescriptionModel.getOutpatientMedicineList().get(i);
			// Rows are numbered from 1, so the first medicine shows "1.".
			tvIndex.setText((i + 1) + ".");
			tvMedicineName.setText(medicine.getCommonName());
			tvMedicineForm.setText(medicine.getDosageForm());
			tvMedicineSpec.setText(medicine.getSpecification());
			// The dose text is 一次 followed by the quantity and the unit: a dose of 2 with unit 片
			// reads 一次2片. The usage line joins the method, the dose, the frequency and 使用 n 天 with
			// commas.
			String useOneTime = "一次" + medicine.getDoseQuantity() + medicine.getDoseUnit();
			String methodDetail = medicine.getMethodDetail();
			tvMedicineUsage.setText(methodDetail + "," + useOneTime + "," + medicine.getFreqName() + ",使用" + medicine.getTotalDay() + "天");

			// The quantity and unit follow 共计 with no separator, so a total of 10 with unit 盒
			// reads 共计10盒.
			tvMedicineCount.setText("共计" + medicine.getTotalQuantity() + medicine.getTotalUnit());
			medicineContainer.addView(view);
		}
	}
}
