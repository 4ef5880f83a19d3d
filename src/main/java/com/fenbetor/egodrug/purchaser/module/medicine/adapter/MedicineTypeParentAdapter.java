/*
 * Lists parent medicine categories, each row showing the parent's name and a nested grid of its
 * child categories. Every bind builds a fresh MedicineTypeGridAdapter for the row's grid. It also
 * sets a click listener that opens MedicineTypeDetailActivity with the tapped child category. The
 * list is used by reference and not changed.
 */
package com.fenbetor.egodrug.purchaser.module.medicine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbetor.android.widget.gridview.GridViewForScrollView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.MedicineTypeModel;
import com.fenbetor.egodrug.purchaser.model.MedicineTypeParentModel;
import com.fenbetor.egodrug.purchaser.module.medicine.MedicineTypeDetailActivity;

import java.util.List;

/**
 * Description 父分类的适配器<br>
 * 包含名称、子列表
 */
public class MedicineTypeParentAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MedicineTypeParentModel> categories;

    public MedicineTypeParentAdapter(Context context, List<MedicineTypeParentModel> dataList) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.categories = dataList;
    }

    @Override
    public int getCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than the category; getItemId gives the position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChildViewHolder viewHolder;
        // Recycled rows reuse the holder from the tag, and their name and child grid are bound
        // again from the current position's model.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_medicine_type_child, parent, false);
            viewHolder = new ChildViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.gridView = (GridViewForScrollView) convertView.findViewById(R.id.gv_child);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChildViewHolder) convertView.getTag();
        }
        MedicineTypeParentModel data = categories.get(position);
        if (data != null) {
            // The name comes from the nested data model and is set only when that model exists.
            // The grid is bound only when the child list is non-null.
            if (data.getData() != null) {
                viewHolder.nameText.setText(data.getData().getMedicineClassName());
            }
            if (data.getChildTypeList() != null) {
                bindChildGrid(position, viewHolder.gridView, data.getChildTypeList());
            }
        }
        return convertView;
    }

    /**
     * 绑定子分类的Grid样式
     *
     * @param parentPosition
     * @param gv
     * @param dataList
     */
    private void bindChildGrid(int parentPosition, GridViewForScrollView gv, final List<MedicineTypeModel> dataList) {
        // A new grid adapter is built on every bind because the row view, and its grid, is reused
        // for other parents.
        MedicineTypeGridAdapter adapter = new MedicineTypeGridAdapter(context, dataList);
        gv.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The child is read from dataList by position, since the grid adapter's getItem
                // returns null.
                MedicineTypeDetailActivity.enterActivity(context, dataList.get(position));
            }
        });
    }

    /**
     * Cached views of one parent row.
     */
    class ChildViewHolder {
        TextView nameText;
        GridViewForScrollView gridView;
    }

}
