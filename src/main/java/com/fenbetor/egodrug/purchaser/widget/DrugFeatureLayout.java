/*
 * Provides a panel, hidden at first, for choosing a drug's prescription status (all, Rx or OTC)
 * and one medicine type from a grid loaded from the server. Each constructor inflates the layout,
 * wires one shared click listener and the grid listener, and then starts loading the types.
 * Choices accumulate in selectedParams, where a missing key means no filter. Done hides the panel
 * and passes that map to onConfirm, while Reset clears the choices without hiding. Every hide
 * reports onHidden.
 */
package com.fenbetor.egodrug.purchaser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.gridview.GridViewForScrollView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.CommonRequests;
import com.fenbetor.egodrug.purchaser.model.StandardCodeModel;
import com.fenbetor.egodrug.purchaser.module.details.adapter.StandardCodeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 药品特征选择控件
 */
public class DrugFeatureLayout extends RelativeLayout{
    /**
     * Keys of selectedParams. attributeCodeKey maps to rxValue 1 or otcValue 0, and typeCodeKey
     * maps to the chosen type's value. A missing key means 不限 (no restriction).
     */
    private final String attributeCodeKey = "medicineAttributesCode";
    private final String typeCodeKey = "medicineTypeCode";
    private final int rxValue = 1;
    private final int otcValue = 0;
    /**
     * The click handlers fill this map, and onConfirm hands over this same instance. A listener
     * that keeps the map will therefore see later changes made in the panel.
     */
    private Map selectedParams = new HashMap();

    private View vOutside;
    private TextView tvFeatureAll;
    private TextView tvFeatureRx;
    private TextView tvFeatureOtc;
    private StandardCodeAdapter medicineTypeAdapter;
    private GridViewForScrollView medicineTypeGrid;
    private TextView tvReset;
    private TextView tvDone;
    /**
     * Backs medicineTypeAdapter and is filled in place, so the adapter sees new data after
     * notifyDataSetChanged. It is empty until the request answers; after that, index 0 holds the
     * 不限 entry.
     */
    private List<StandardCodeModel> typeList= new ArrayList<>();
    private Context context;
    private OnSelectListener onSelectListener;

    public DrugFeatureLayout(Context context) {
        super(context);
        this.context = context;
        // The order matters. The listeners need the views found by initViews, and the load
        // callback updates the adapter created there.
        initViews();
        bindListeners();
        loadMedicineTypes();
    }

    public DrugFeatureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        bindListeners();
        loadMedicineTypes();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.view_drug_feature, this);
        tvFeatureAll = (TextView) findViewById(R.id.tv_feature_all);
        tvFeatureRx = (TextView) findViewById(R.id.tv_feature_rx);
        tvFeatureOtc = (TextView) findViewById(R.id.tv_feature_otc);
        medicineTypeGrid = (GridViewForScrollView) findViewById(R.id.gv_medicine_type);
        medicineTypeAdapter = new StandardCodeAdapter(context, typeList);
        medicineTypeGrid.setAdapter(medicineTypeAdapter);
        tvReset = (TextView) findViewById(R.id.tv_reset);
        tvDone = (TextView) findViewById(R.id.tv_done);
        vOutside = findViewById(R.id.v_outside);
        // Starts hidden; show makes it visible.
        setVisibility(GONE);
    }

    private void bindListeners() {
        tvFeatureAll.setOnClickListener(clickListener);
        tvFeatureRx.setOnClickListener(clickListener);
        tvFeatureOtc.setOnClickListener(clickListener);
        tvReset.setOnClickListener(clickListener);
        tvDone.setOnClickListener(clickListener);
        vOutside.setOnClickListener(clickListener);
        // Setting a listener on the root makes it clickable, so taps on empty panel area are
        // consumed here and do not reach views beneath. Unless the root's id matches a case, the
        // switch does nothing for these taps.
        this.setOnClickListener(clickListener);

        medicineTypeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the 不限 entry added by addAllOption, so tapping it removes the type
                // filter. Any other position stores that type's value.
                if (position == 0) {
                    if (selectedParams.containsKey(typeCodeKey)) {
                        selectedParams.remove(typeCodeKey);
                    }
                } else {
                    StandardCodeModel data = typeList.get(position);
                    if (data != null) {
                        selectedParams.put(typeCodeKey, data.getValue());
                    }
                }
                // The adapter draws the highlight from this position, so it has to be refreshed
                // after the change.
                medicineTypeAdapter.setSelectedPosition(position);
                medicineTypeAdapter.notifyDataSetChanged();
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_feature_all:
                    // 全部 (all) clears the attribute key, while Rx and OTC overwrite it, so only
                    // the last tap counts. updateTabStyles uses index 0 for all, 1 for Rx and 2
                    // for OTC.
                    if (selectedParams.containsKey(attributeCodeKey)) {
                        selectedParams.remove(attributeCodeKey);
                    }
                    updateTabStyles(0);
                    break;

                case R.id.tv_feature_rx:
                    selectedParams.put(attributeCodeKey, rxValue);
                    updateTabStyles(1);
                    break;

                case R.id.tv_feature_otc:
                    selectedParams.put(attributeCodeKey, otcValue);
                    updateTabStyles(2);
                    break;

                // Returns both filters to 不限 in the map and the UI. It leaves the panel open and
                // does not notify the listener.
                case R.id.tv_reset:
                    if (selectedParams.containsKey(attributeCodeKey)) {
                        selectedParams.remove(attributeCodeKey);
                    }
                    updateTabStyles(0);

                    if (selectedParams.containsKey(typeCodeKey)) {
                        selectedParams.remove(typeCodeKey);
                    }
                    medicineTypeAdapter.setSelectedPosition(0);
                    medicineTypeAdapter.notifyDataSetChanged();
                    break;

                case R.id.tv_done:
                    // hide runs first, so the listener receives onHidden before onConfirm delivers
                    // the selections.
                    DrugFeatureLayout.this.hide();
                    if (onSelectListener != null) {
                        onSelectListener.onConfirm(selectedParams);
                    }
                    break;

                case R.id.v_outside:
                    // Tapping outside hides the panel without onConfirm. The selections stay in
                    // selectedParams for the next show.
                    DrugFeatureLayout.this.hide();
                    break;
            }
        }
    };

    /**
     * Requests the standard codes of type MEDICINE_TYPE. The callback swaps in the returned list
     * only when the response reports success.
     */
    private void loadMedicineTypes() {
        Map inMap = new HashMap();
        inMap.put("type", "MEDICINE_TYPE");
        CommonRequests.findStandardCodes(inMap, new JsonResponseCallback(context) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.isSuccess()) {
                    // The entity is cast unchecked to a list of StandardCodeModel. A null entity
                    // becomes an empty list, so the grid still receives the 不限 entry.
                    List<StandardCodeModel> types = (List<StandardCodeModel>) response.getEntity();
                    if (types == null) {
                        types = new ArrayList<>();
                    }
                    // The list is cleared and refilled rather than replaced, because the adapter
                    // holds this same list instance.
                    typeList.clear();
                    typeList.addAll(types);
                }
                // Runs whether or not the response reports success, and onError does the
                // same. The grid therefore always starts with 不限, and position 0 keeps meaning no
                // filter.
                addAllOption();
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                addAllOption();
            }
        }, true);
    }

    /**
     * Inserts an entry that has only a name at index 0, which shifts the server types up by one,
     * and then selects it. The grid listener's position 0 check relies on this entry.
     */
    private void addAllOption() {
        StandardCodeModel data = new StandardCodeModel();
        data.setName("不限");
        typeList.add(0, data);
        medicineTypeAdapter.setSelectedPosition(0);
        medicineTypeAdapter.notifyDataSetChanged();
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Every hide reports onHidden, whether it comes from Done or from a tap on the outside area.
     */
    public void hide() {
        setVisibility(GONE);
        if (onSelectListener != null) {
            onSelectListener.onHidden();
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    /**
     * onConfirm receives selectedParams itself; an empty map means that no filter was chosen.
     */
    public interface OnSelectListener {
         void onHidden();
         void onConfirm(Map params);
    }

    /**
     * 更新标签样式
     * @param selectIndex
     */
    private void updateTabStyles(int selectIndex) {
        // Exactly one of the three labels gets the green border and green text, and the other two
        // get the gray style. An index outside 0 to 2 leaves all three gray.
        if (selectIndex == 0) {
            tvFeatureAll.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.shape_white_bg_green_boarder));
            tvFeatureAll.setTextColor(context.getResources().getColor(R.color.app_bg_green));
        } else {
            tvFeatureAll.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.shape_corner_white_bg_gray_boarder));
            tvFeatureAll.setTextColor(context.getResources().getColor(R.color.app_text_gray_9b));
        }
        if (selectIndex == 1) {
            tvFeatureRx.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.shape_white_bg_green_boarder));
            tvFeatureRx.setTextColor(context.getResources().getColor(R.color.app_bg_green));
        } else {
            tvFeatureRx.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.shape_corner_white_bg_gray_boarder));
            tvFeatureRx.setTextColor(context.getResources().getColor(R.color.app_text_gray_9b));
        }
        if (selectIndex == 2) {
            tvFeatureOtc.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.shape_white_bg_green_boarder));
            tvFeatureOtc.setTextColor(context.getResources().getColor(R.color.app_bg_green));
        } else {
            tvFeatureOtc.setBackgroundDrawable(context.getResources()
                    .getDrawable(R.drawable.shape_corner_white_bg_gray_boarder));
            tvFeatureOtc.setTextColor(context.getResources().getColor(R.color.app_text_gray_9b));
        }
    }
}
