/*
 * Shows the medicines one shop offered for the current consultation. onCreate reads the shop id
 * passed by enterActivity, and loadMedicines requests the detail with that id and the session's
 * consultation id. The callback walks outpatientMedicineList, merges each item's shop medicine and
 * offer objects into one matchDrug object, parses the item into a bean, fills in missing names and
 * adds the bean to the adapter's list. An empty result or a failed call ends in the error view,
 * whose retry runs loadMedicines again.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.PrescriptionRequests;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.model.ShopOfferMedicineBean;
import com.fenbetor.egodrug.purchaser.module.consultation.adapter.MedicineOrderAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PrescriptionOrderDetailActivity extends BaseActivity {
	private ListView listView;
	private List<ShopOfferMedicineBean> medicines = new ArrayList<>();
	private MedicineOrderAdapter adapter;
	private long shopId;

	private ProgressLayout progressLayout;

	/**
	 * 进入Activity
	 */
	public static void enterActivity(Context context, long shopId) {
		Intent intent = new Intent(context, PrescriptionOrderDetailActivity.class);
		intent.putExtra("shopInfoId", shopId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prescription_order_detail);

		readShopId();
		initViews();
		initListeners();

		loadMedicines();
	}

	//初始化状态
	private void readShopId() {
		// A missing extra yields 0, and loadMedicines treats that as invalid and shows the error
		// without sending a request.
		shopId = getIntent().getLongExtra("shopInfoId", 0);
	}

	//初始化View
	private void initViews() {
		showModuleTitle("报价单详情");

		listView = (ListView) findViewById(R.id.list_view);
		adapter = new MedicineOrderAdapter(this, medicines);
		listView.setAdapter(adapter);

		progressLayout = (ProgressLayout) findViewById(R.id.lay_progress);
	}

	private void initListeners() {
		progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
			@Override
			public void onRetry() {
				loadMedicines();
			}
		});
	}

	//加载该 病方信息 厂商对应的药品信息
	private void loadMedicines() {
		if (shopId <= 0) {
			showLoadError();
			return;
		}

		progressLayout.showProgress();

		Map<String, Object> inMap = new HashMap<>();
		inMap.put("userConsultationId", UserSession.getInstance().getUserConsultationId());
		inMap.put("shopInfoId", shopId);

		PrescriptionRequests.getPrescriptionMedicineDetail(inMap, new JsonResponseCallback(this) {
			@Override
			public void onSuccess(ResponseEntity response) {
				if (response.getReturnCode() == 1) {
					Gson gson = new Gson();

					JsonObject data = (JsonObject) response.getData();
					if (data == null || data.isJsonNull()) {
						showLoadError(); // 提示错误
					} else {
						// 校验数据合法性
						if (!data.has("outpatientMedicineList") || !data.get("outpatientMedicineList").isJsonArray()) {
							showLoadError(); // 提示错误
							return;
						}

						// json数组转成集合
						JsonArray array = data.get("outpatientMedicineList").getAsJsonArray();
						Iterator<JsonElement> 	iterator = array.iterator();

						while (iterator.hasNext()) {
							JsonElement element = iterator.next();

							JsonObject medicineJsonObject = element.getAsJsonObject();

							if (medicineJsonObject == null || element.isJsonNull()) {
								continue;
							}

							String shopMedicineJson = "";
							String offerDetailJson = "";
							if (medicineJsonObject.has("shopMedicineDTO")) {
								shopMedicineJson = medicineJsonObject.get("shopMedicineDTO").getAsJsonObject().toString();
								if (!StringUtil2.isEmpty(shopMedicineJson)) {
									// Cutting the first and last characters drops the outer braces
									// and leaves only the members. {"a":1} becomes "a":1, and an
									// empty object {} becomes the empty string.
									shopMedicineJson = shopMedicineJson.substring(1, shopMedicineJson.length() - 1);
								}
							}

							if (medicineJsonObject.has("shopOfferDetailDTO")) {
								offerDetailJson = medicineJsonObject.get("shopOfferDetailDTO").getAsJsonObject().toString();
								if (!StringUtil2.isEmpty(offerDetailJson)) {
									offerDetailJson = offerDetailJson.substring(1, offerDetailJson.length() - 1);
								}
							}

							// Both parts are needed; if either is missing or empty, no matchDrug
							// is added and the bean gets only the item's own fields. For example,
							// "a":1 and "b":2 join into {"a":1,"b":2}, one object holding the
							// fields of both.
							if (!StringUtil2.isEmpty(shopMedicineJson) && !StringUtil2.isEmpty(offerDetailJson)) {
								String newJsonObjectString = "{" + shopMedicineJson + "," + offerDetailJson +"}";
								 JsonObject newMedicineJsonObject = gson.fromJson(newJsonObjectString, JsonObject.class);
								medicineJsonObject.add("matchDrug", newMedicineJsonObject);
							}

							// Gson maps the item onto the bean, including the merged matchDrug
							// when one was added.
							ShopOfferMedicineBean entity = gson.fromJson(medicineJsonObject, ShopOfferMedicineBean.class);

							// An empty medicine name is filled with the common name, both for the
							// item and for its matched drug.
							if (StringUtil2.isEmpty(entity.getMedicineName())) {
								entity.setMedicineName(entity.getCommonName());
							}
							if (entity.getMatchDrug() != null && StringUtil2.isEmpty(entity.getMatchDrug().getMedicineName())) {
								entity.getMatchDrug().setMedicineName(entity.getMatchDrug().getCommonName());
							}

							medicines.add(entity);
						}

						//如果为空，则报错
						if (medicines.size() <= 0) {
							showLoadError(); //提示错误
						} else {
							progressLayout.showContent();
							adapter.notifyDataSetChanged();
						}

					}
				} else {
					// A non-1 return code shows the server's message and the error view.
					makeToast(response.getReturnMsg());
					progressLayout.showError();
				}
			}


			@Override
			public void onError(VolleyError error) {
				super.onError(error);
				progressLayout.showError();
			}
		}, true);

	}


	/**
	 * Shared failure path that shows a fixed toast and the error view, whose retry calls
	 * loadMedicines.
	 */
	private void showLoadError(){
		makeToast("获取处方单详情失败，请重试");
		progressLayout.showError();
	}
}
