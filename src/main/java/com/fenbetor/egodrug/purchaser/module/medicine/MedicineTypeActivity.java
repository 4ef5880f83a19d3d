/*
 * Shows a two-pane medicine category browser. One request fetches every enabled category into a
 * flat list, entries with parent id 0 fill the left list, and choosing one rebuilds the right list
 * from that entry's direct children, each bundled with its own children. Both adapters wrap
 * rootTypes and parentTypes directly, so those lists are cleared and refilled in place rather than
 * replaced. Loading runs once on create and again from the progress layout's retry.
 */
package com.fenbetor.egodrug.purchaser.module.medicine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.fenbetor.android.base.BaseActivity;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.MedicineRequests;
import com.fenbetor.egodrug.purchaser.model.MedicineTypeModel;
import com.fenbetor.egodrug.purchaser.model.MedicineTypeParentModel;
import com.fenbetor.egodrug.purchaser.module.medicine.adapter.MedicineTypeAdapter;
import com.fenbetor.egodrug.purchaser.module.medicine.adapter.MedicineTypeParentAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 药品分类页面
 */
public class MedicineTypeActivity extends BaseActivity {
    private ProgressLayout progressLayout;
    private ListView rootListView;
    private MedicineTypeAdapter rootAdapter;
    private ListView childListView;
    private MedicineTypeParentAdapter childAdapter;
    private View emptyView;
    /**
     * Flat list of every category from the server; both derived lists are rebuilt from it and
     * never fetched separately.
     */
    private List<MedicineTypeModel> allTypes = new ArrayList<>();
    private List<MedicineTypeModel> rootTypes = new ArrayList<>();
    private List<MedicineTypeParentModel> parentTypes = new ArrayList<>();
    /**
     * Id of the currently selected top-level category; buildChildTypes reads it, so selectRootType
     * sets it before calling that method.
     */
    private long medicineClassId;

    public static void enterActivity(Context context){
        Intent intent=new Intent(context,MedicineTypeActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicine_type);
        initViews();
        bindListeners();
        loadTypes();
    }

    /**
     * 初始化基本View
     */
    private void initViews(){
        showModuleTitle("药品分类");

        rootListView = (ListView) findViewById(R.id.lv_root);
        rootAdapter = new MedicineTypeAdapter(this, rootTypes);
        rootListView.setAdapter(rootAdapter);

        childListView = (ListView) findViewById(R.id.lv_child);
        childAdapter = new MedicineTypeParentAdapter(this, parentTypes);
        childListView.setAdapter(childAdapter);

        progressLayout = (ProgressLayout) findViewById(R.id.lay_progress);
        emptyView = findViewById(R.id.lay_empty);
    }

    /**
     * 给View绑定相应的监听器
     */
    private void bindListeners(){
        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                loadTypes();
            }
        });

        rootListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectRootType(position);
            }
        });
    }

    /**
     * 加载分类列表
     */
    private void loadTypes(){
        progressLayout.showProgress();
        Map map = new HashMap<>();
        MedicineRequests.findEnabledMedicineClasses(map, new JsonResponseCallback(this){
            @Override
            public void onSuccess(ResponseEntity response) {
                // A return code of 1 counts as success; any other code shows the server message,
                // if present, as a toast and switches to the error state, which offers retry.
                if (response.getReturnCode() == 1){
                    List<MedicineTypeModel> tempList = (List<MedicineTypeModel>) response.getEntity();
                    // Cleared even when the entity is null, so a successful reply without a list
                    // drops earlier data; the root and child lists are rebuilt only when a list
                    // came back.
                    allTypes.clear();
                    if (tempList != null){
                        allTypes.addAll(tempList);
                        buildRootTypes();
                    }

                    progressLayout.showContent();
                } else {
                    if (!StringUtil2.isEmpty(response.getMessage())){
                        makeToast(response.getMessage());
                    }

                    progressLayout.showError();
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                progressLayout.showError();
            }
        }, false);
    }

    /**
     * 构建一级分类
     */
    private void buildRootTypes(){
        // Keeps only categories whose parent id is 0, in server order, then selects the first one,
        // so the right pane starts on the first root after each load. Example: with A(id 1, parent
        // 0), B(id 5, parent 1) and C(id 9, parent 5), rootTypes becomes [A].
        rootTypes.clear();
        MedicineTypeModel type;
        for (int i=0; i<allTypes.size(); i++){
            type = allTypes.get(i);
            if (type.getParentId() == 0){
                rootTypes.add(type);
            }
        }

        selectRootType(0);
    }

    /**
     * 选中一级分类
     * @param index 索引值
     */
    private void selectRootType(int index){
        // An index past the end, including 0 when there are no roots, leaves the id and the right
        // pane unchanged; the adapter still receives the index as selected.
        if (rootTypes.size() > index){
            medicineClassId = rootTypes.get(index).getMedicineClassId();
            buildChildTypes();
        }

        rootAdapter.setSelectedPosition(index);
    }

    /**
     * 构建二级分类
     */
    private void buildChildTypes(){
        // A non-positive id skips the rebuild entirely, so the right pane and the empty view keep
        // their previous state.
        if (medicineClassId > 0) {
            parentTypes.clear();
            MedicineTypeModel type;
            // Two nested passes over the flat list: the outer finds direct children of the
            // selected root, the inner collects each child's own children, so the cost grows with
            // the square of the list size. Continuing the example, selecting A gives one entry B
            // whose child list is [C]; C is not a second-level entry because its parent is 5, not
            // 1.
            for (int i = 0; i < allTypes.size(); i++) {
                type = allTypes.get(i);
                if (type.getParentId() == medicineClassId) {
                    MedicineTypeParentModel typeParent = new MedicineTypeParentModel();
                    typeParent.setData(type);
                    List<MedicineTypeModel> childs = new ArrayList<>();
                    for (int j = 0; j < allTypes.size(); j++) {
                        MedicineTypeModel childType = allTypes.get(j);
                        if (childType.getParentId().equals(type.getMedicineClassId())) {
                            childs.add(childType);
                        }
                    }

                    typeParent.setChildTypeList(childs);
                    parentTypes.add(typeParent);
                }
            }

            childAdapter.notifyDataSetChanged();
            // The empty placeholder appears only when the selected root has no direct children.
            emptyView.setVisibility(parentTypes.size() > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
