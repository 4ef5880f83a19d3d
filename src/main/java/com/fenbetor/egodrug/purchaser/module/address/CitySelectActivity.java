/*
 * Shows the names from R.array.city_array in a list, one row per name. A tap returns the chosen
 * name to the caller and closes the screen.
 */
package com.fenbetor.egodrug.purchaser.module.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.egodrug.purchaser.R;

/**
 * 城市选择：列出可选城市，点选后以 resultCode 1 返回，"Moon" 为城市名
 */
public class CitySelectActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_select);
		showModuleTitle("选择城市");

		// final so that the anonymous click listener can read the array; position indexes it
		// directly because the adapter shows the same array in the same order.
		final String[] cities = getResources().getStringArray(R.array.city_array);
		ListView cityList = (ListView) findViewById(R.id.lv_city);
		cityList.setAdapter(new ArrayAdapter<String>(this, R.layout.item_simple_list, R.id.tv_value, cities));
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("Moon", cities[position]);
				// Result code 1, not RESULT_OK (-1), so the caller must check for 1; leaving with
				// back gives RESULT_CANCELED and no data.
				setResult(1, data);
				finish();
			}
		});
	}
}
