/*
 * Displays the pharmacy query results passed in by the caller: onCreate reads a serialized
 * List<QueryPharmacy> from the intent extra "key" and hands it to a QueryPharmacyAdapter on the
 * list view.
 */
package com.fenbetor.egodrug.purchaser.module.me;

import android.os.Bundle;
import android.widget.ListView;

import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.QueryPharmacy;
import com.fenbetor.egodrug.purchaser.module.me.adapter.QueryPharmacyAdapter;

import java.util.List;

/**
 * 查询结果页面
 */
public class ListViewActivity extends BaseActivity {
    private ListView listView;
    private List<QueryPharmacy>   pharmacies;
    private QueryPharmacyAdapter  adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_text);
        listView=(ListView)findViewById(R.id.list_text_name);
        getIntent();
        // The cast is unchecked, so the caller must put a serializable list of QueryPharmacy under
        // this key.
        pharmacies=( List<QueryPharmacy>)getIntent().getSerializableExtra("key");
        listView.setAdapter(adapter = new QueryPharmacyAdapter(ListViewActivity.this,pharmacies));

    }
}
