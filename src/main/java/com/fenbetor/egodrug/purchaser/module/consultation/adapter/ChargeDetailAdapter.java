/*
 * Feeds a list view with one expandable row per outpatient charge entry, taken from a list
 * supplied through setMedicines. getView inflates the row layout only for a new view, caches its
 * child views in a ChargeViewHolder stored as the view's tag, and fills them from the entry at
 * that position. Tapping the row's image flips its selected state: a selected image shows the
 * medicine detail table and an unselected one hides it. A null list counts as zero rows, so no row
 * is requested.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.OutpatientDrugCharge;

import java.util.List;

/**
 * 收费记录详情的adapter
 */
public class ChargeDetailAdapter extends BaseAdapter {

    /**
     * Entries to display; null until setMedicines is called, which getCount treats as an empty
     * list.
     */
    private List<OutpatientDrugCharge> medicines;
    private LayoutInflater inflater;

    public ChargeDetailAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public List<OutpatientDrugCharge> getMedicines() {
        return medicines;
    }

    /**
     * Stores only the reference; the list view shows the new entries once the adapter reports a
     * data change.
     */
    public void setMedicines(List<OutpatientDrugCharge> medicines) {
        this.medicines = medicines;
    }

    @Override
    public int getCount() {
        return medicines == null ? 0 : medicines.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChargeViewHolder holder;
        // A recycled view already carries its holder in its tag, so the findViewById lookups run
        // only for freshly inflated rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tablerow_chargedetail, parent, false);
            holder = new ChargeViewHolder();
            holder.medicineTable = (TableLayout) convertView.findViewById(R.id.tableLayout_medicine);
            holder.image = (ImageView) convertView.findViewById(R.id.imageView_show);
            holder.medicineName = (TextView) convertView.findViewById(R.id.textView_medicinename);
            holder.itemName = (TextView) convertView.findViewById(R.id.textView_itemname);
            holder.invoiceName = (TextView) convertView.findViewById(R.id.textView_invoicename);
            holder.spec = (TextView) convertView.findViewById(R.id.textView_spec);
            holder.price = (TextView) convertView.findViewById(R.id.textView_price);
            holder.count = (TextView) convertView.findViewById(R.id.textView_count);
            holder.fee = (TextView) convertView.findViewById(R.id.textView_fee);
            holder.isMedicine = (TextView) convertView.findViewById(R.id.textView_ismedicine);
            holder.type = (TextView) convertView.findViewById(R.id.textView_type);
            holder.isOtc = (TextView) convertView.findViewById(R.id.textView_isotc);
            convertView.setTag(holder);
        } else {
            holder = (ChargeViewHolder) convertView.getTag();
        }
        // The listener is replaced on every bind and captures this holder, so a click always acts
        // on the views of the row it belongs to.
        final ChargeViewHolder viewHolder = holder;
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isSelected = viewHolder.image.isSelected();
                viewHolder.image.setSelected(!isSelected);
                // Selected means expanded: after the flip, a selected image makes the table
                // visible and an unselected one sets it to GONE so it takes no space.
                viewHolder.medicineTable.setVisibility(!viewHolder.image.isSelected() ? View.GONE : View.VISIBLE);
            }
        });

        // position is below getCount, so the list is non-null here.
        OutpatientDrugCharge medicine = medicines.get(position);
        // The header joins name and price, e.g. name "A" with price 3.5 gives "A[3.5元]".
        holder.medicineName.setText(medicine.getItemName() + "[" + medicine.getPrice() + "元]");
        holder.itemName.setText(medicine.getItemName());
        holder.invoiceName.setText(medicine.getInvoiceItemName());
        holder.spec.setText(medicine.getSpecification());
        holder.price.setText(medicine.getPrice() + "元");
        // Appending "" turns the count into text; an int passed straight to setText would be taken
        // as a string resource id.
        holder.count.setText(medicine.getItemNum() + "");
        holder.fee.setText(medicine.getItemFee() + "元");
        holder.isMedicine.setText(medicine.getIsMedicareName());
        holder.type.setText(medicine.getMedicineTypeName());
        holder.isOtc.setText(medicine.getIsOtcName());
        return convertView;
    }

    /**
     * Holds the row's child views so that a recycled row is bound without looking them up again.
     */
    class ChargeViewHolder {

        TableLayout medicineTable;

        ImageView image;

        TextView medicineName;

        TextView itemName;

        TextView invoiceName;

        TextView spec;

        TextView price;

        TextView count;

        TextView fee;

        TextView isMedicine;

        TextView type;

        TextView isOtc;

    }

}
