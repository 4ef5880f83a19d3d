/*
 * Presents a grid menu of six health-record categories and opens the matching record screen when a
 * cell is tapped. onCreate fills data through getData, which pairs each icon with the title at the
 * same index. It then binds the list through a SimpleAdapter that maps the "image" and "text" keys
 * onto the cell's image and text views. onItemClick relies on grid position following the order of
 * the icons array: position 0 opens blood pressure, 4 the ECG list and 5 the urine routine list.
 */
package com.fenbetor.egodrug.purchaser.module.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.egodrug.purchaser.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的健康档案
 * 
 */
public class HealthActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private GridView gridView;
	private List<Map<String, Object>> data;
	private SimpleAdapter adapter;
	/**
	 * Cell order here fixes the positions handled in onItemClick, so reordering one requires
	 * reordering the other.
	 */
	private static final int[] icons = { R.drawable.bloodpressure, R.drawable.bloodoxygen,
			R.drawable.bloodsugar, R.drawable.temperature,R.drawable.ecg, R.drawable.urineroutine };
	/**
	 * Needs at least as many entries as icons, since getData indexes both arrays with the same
	 * counter.
	 */
	private String[] titles = { "", "", "", "", "", "" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_healthmenu);

		this.showModuleTitle("我的健康档案");

		gridView = (GridView) findViewById(R.id.gridview_menu);

		data = new ArrayList<Map<String, Object>>();
		getData();
		String[] from = { "image", "text" };
		int[] to = { R.id.image, R.id.text };
		adapter = new SimpleAdapter(this, data, R.layout.grid_menu_item,from, to);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	/**
	 * Appends to the existing data field rather than building a new list, so a second call
	 * duplicates every cell; data must already be created, as onCreate does just before.
	 */
	public List<Map<String, Object>> getData() {

		for (int i = 0; i < icons.length; i++) {

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", icons[i]);
			map.put("text", titles[i]);
			data.add(map);
		}

		return data;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any position outside 0 to 5 reaches default and does nothing.
		switch (position) {
		case 0:
			Intent bloodPressureIntent = new Intent(mContext, BloodPressureActivity.class);
			mContext.startActivity(bloodPressureIntent);
			break;
		case 1:
			Intent bloodOxygenIntent = new Intent(this, BloodOxygenActivity.class);
			startActivity(bloodOxygenIntent);
			break;
		case 2:
			Intent intent=new Intent(mContext, BloodSugarActivity.class);
			mContext.startActivity(intent);
			break;
		case 3:
			Intent temperatureIntent = new Intent(this, TemperatureActivity.class);
			startActivity(temperatureIntent);
			break;
		case 4:
			Intent ecgIntent = new Intent(this, ElectrocarDiogramActivity.class);
			startActivity(ecgIntent);
			break;
		case 5:
			Intent urineRoutineIntent = new Intent(this, UrineroutineListActivity.class);
			startActivity(urineRoutineIntent);
			break;
		default:
			break;
		}
	}
}
