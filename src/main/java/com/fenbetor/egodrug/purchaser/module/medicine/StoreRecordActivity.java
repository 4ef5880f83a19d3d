/*
 * Lists drugstore consumption records one page at a time from OutpatientApi.getDrugConsumeHistory.
 * The date range comes from the launching intent (a single day), from the CostqueryActivity
 * picker, or defaults to today when none is set. startDate, endDate, pageIndex and loading are the
 * shared state. onCreate and onActivityResult set the range, onScroll advances the page, and
 * loadRecords sends the request and merges the results into the adapter. Tapping a record opens
 * its charge list or charge detail, keyed by the record's regCode.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.OutpatientApi;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.model.OutpatientHistory;
import com.fenbetor.egodrug.purchaser.module.consultation.adapter.RecordAdapter;
import com.fenbetor.egodrug.purchaser.module.me.CostqueryActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreRecordActivity extends BaseActivity implements AbsListView.OnScrollListener, RecordAdapter.RecordClickListener{
	private ListView listView;
	private ProgressLayout progressLayout;
	private RelativeLayout noRecordLayout;
	private ImageView recordBgImage;
	private RecordAdapter adapter;
	/**
	 * Zero-based page sent as currentIndex. onScroll increments it, and a newly picked range
	 * resets it to 0.
	 */
	private int pageIndex = 0;
	/**
	 * Set while a request is in flight so onScroll does not start another. Both callbacks clear
	 * it.
	 */
	private boolean loading = false;
	/**
	 * Hold yyyyMMdd strings or are empty; empty means today is queried.
	 */
	private String startDate = "", endDate = "";
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_record);
		initUI();
		// The intent's day arrives as "yyyy-MM-dd HH:mm", and both ends of the range are set to
		// that same day. If parsing fails, no request is made.
		String startString = getIntent().getStringExtra("startDate");
		if (startString != null && startString.length() > 0) {
			SimpleDateFormat oldsdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			try {
				Date startDay = oldsdf.parse(startString);
				startDate = endDate = dateFormat.format(startDay);
				loadRecords(startDate, endDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else {
			loadRecords("", "");
		}
	}
	public void initUI() {
		// Clears the date range kept in UserSession each time the screen is built.
		UserSession.getInstance().saveDateRange("","");
		TextView titleView=(TextView)findViewById(R.id.module_title);
		titleView.setText("药店消费");
		titleView.setTextColor(Color.rgb(84, 84, 84));
		Button chooseBt = (Button) findViewById(R.id.top_right_two_btn);
		chooseBt.setText("选择日期");
		chooseBt.setVisibility(View.VISIBLE);
		listView = (ListView) findViewById(R.id.listView_storerecord);
		adapter = new RecordAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		this.recordBgImage = (ImageView) findViewById(R.id.imageView_storerecordbg);
		this.noRecordLayout = (RelativeLayout) findViewById(R.id.relativeLayout_norecord);
		this.progressLayout = (ProgressLayout) findViewById(R.id.lay_progress);
		this.progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
			@Override
			public void onRetry() {
				// Retry reloads the chosen range with the current pageIndex.
				loadRecords(startDate, endDate);
			}
		});
	}

	/**
	 * Both branches build the same three-key map and attach identical callbacks; they differ only
	 * in which dates are sent.
	 */
	private void loadRecords(String startDateString, String enddateString) {
		loading = true;
		this.progressLayout.showProgress();
		// The branch depends only on the field startDate, not the arguments. While it is empty,
		// today's date is sent whatever was passed in. The field is set from the intent's day in
		// onCreate and from the picker in onActivityResult.
		if (startDate.length() > 0) {
			Map<String, Object> inMap = new HashMap<String, Object>();
			inMap.put("startDate", startDateString);
			inMap.put("endDate", enddateString);
			inMap.put("currentIndex", pageIndex);
			OutpatientApi.getDrugConsumeHistory(inMap, new JsonResponseCallback(this) {
						@Override
						public void onSuccess(ResponseEntity response) {
							loading = false;
							if (response.getReturnCode() == 1) {
								// A null list means this is the first page, so the response list
								// is adopted as is. Later pages are copied into a new list with
								// the response appended, so the adapter receives a fresh list each
								// time.
								if (adapter.getRecords() == null) {
									List<OutpatientHistory> records = (List<OutpatientHistory>) response.getData();
									adapter.setRecords(records);
								} else {
									@SuppressWarnings("unchecked")
									List<OutpatientHistory> record = (List<OutpatientHistory>) response.getData();
									List<OutpatientHistory> newRecords = new ArrayList<OutpatientHistory>(adapter.getRecords());
									newRecords.addAll(record);
									adapter.setRecords(newRecords);
								}
								// When the merged list is empty, the background image is replaced
								// by the no-record layout.
								if (adapter.getRecords().size() > 0) {
									recordBgImage.setVisibility(View.VISIBLE);
									noRecordLayout.setVisibility(View.GONE);
								} else {
									recordBgImage.setVisibility(View.GONE);
									noRecordLayout.setVisibility(View.VISIBLE);
								}
								adapter.notifyDataSetChanged();
								progressLayout.showContent();
							} else {
								makeToast(response.getReturnMsg());
								progressLayout.showError();
							}
						}
						@Override
						public void onError(VolleyError error) {
							loading = false;
							super.onError(error);
							progressLayout.showError();
						}
					});
		} else {
			// no date range chosen: query today's records
			Map<String, Object> inMap = new HashMap<String, Object>();
			// Today is formatted anew on each call, so every page of a "today" query uses the
			// current date.
			String date = dateFormat.format(new Date());
			inMap.put("startDate", date);
			inMap.put("endDate", date);
			inMap.put("currentIndex", pageIndex);
			OutpatientApi.getDrugConsumeHistory(inMap, new JsonResponseCallback(
							this) {
						@Override
						public void onSuccess(ResponseEntity response) {
							loading = false;
							if (response.getReturnCode() == 1) {
								if (adapter.getRecords() == null) {
									List<OutpatientHistory> records = (List<OutpatientHistory>) response.getData();
									adapter.setRecords(records);
								} else {
									@SuppressWarnings("unchecked")
									List<OutpatientHistory> record = (List<OutpatientHistory>) response.getData();
									List<OutpatientHistory> newRecords = new ArrayList<OutpatientHistory>(adapter.getRecords());
									newRecords.addAll(record);
									adapter.setRecords(newRecords);
								}
								if (adapter.getRecords().size() > 0) {
									recordBgImage.setVisibility(View.VISIBLE);
									noRecordLayout.setVisibility(View.GONE);
								} else {
									recordBgImage.setVisibility(View.GONE);
									noRecordLayout.setVisibility(View.VISIBLE);
								}
								adapter.notifyDataSetChanged();
								progressLayout.showContent();
							} else {
								makeToast(response.getReturnMsg());
								progressLayout.showError();
							}
						}

						@Override
						public void onError(VolleyError error) {
							loading = false;
							super.onError(error);
							progressLayout.showError();
						}
					});
		}
	}

	@Override
	public void topRightTwoClick(View v) {
		Intent intent = new Intent(this, CostqueryActivity.class);
		// Request code 3 is the value onActivityResult checks for.
		startActivityForResult(intent, 3);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3 && resultCode == RESULT_OK) {
			// Clearing the list and the page makes the new range replace the old rows rather than
			// append to them.
			adapter.setRecords(null);
			pageIndex = 0;
			String sDateString = data.getStringExtra("startDate");
			// An empty start from the picker clears the range and falls back to today. Otherwise
			// both dates arrive as "yyyy年MM月dd日" and are converted to yyyyMMdd, and if either
			// fails to parse, nothing is loaded.
			if (sDateString.length() > 0) {
				String eDateString = data.getStringExtra("endDate");
				SimpleDateFormat oldsdf = new SimpleDateFormat("yyyy年MM月dd日");
				try {
					Date sDate = oldsdf.parse(sDateString);
					Date eDate = oldsdf.parse(eDateString);
					startDate = dateFormat.format(sDate); 
					endDate = dateFormat.format(eDate);
					loadRecords(startDate, endDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				startDate = "";
				endDate = "";
				loadRecords("", "");
			}
		}
	}
	@Override
	public void didClickFeelist(OutpatientHistory record) {
		Intent intent = new Intent(this,ChargeListActivity.class);
		intent.putExtra("regCode", record.getRegCode());
		startActivity(intent);
	}
	@Override
	public void didClickFeedetail(OutpatientHistory record) {
		Intent intent = new Intent(this,ChargeDetailActivity.class);
		intent.putExtra("regCode", record.getRegCode());
		startActivity(intent);
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
        // load the next page when the list is close to its end
        if (!loading && firstVisibleItem + visibleItemCount + 5 == totalItemCount) {
        	// With 20 rows of which 10 are visible, this fires when firstVisibleItem is 5 (5 + 10
        	// + 5 = 20). The page is advanced before the request, so a retry after a failure asks
        	// for that same advanced page.
        	pageIndex = pageIndex + 1;
        	loadRecords(startDate,endDate);
        }
	}
}
