/*
 * Shows a list of offered drugs, each with a quantity the user can raise or lower and a line price
 * equal to unit price times quantity. The constructor seeds a counts list that runs beside the
 * drug list, from the drugs' own quantities. getView binds each row from both lists. The up and
 * down click handlers rewrite the count at that position, refresh the row's text and then notify
 * the DrugCountChangeListener. The caller reads the chosen quantities through getCounts, and in
 * prescription mode the buttons are hidden so they cannot be clicked.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.ShopOfferMedicineBean;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ConsultDrugAdapter extends BaseAdapter{
    private List<ShopOfferMedicineBean> drugs = new ArrayList<ShopOfferMedicineBean>();
    /**
     * Holds one count per drug at the same index; it stays aligned with the drug list only while
     * that list is not changed after construction.
     */
    private List<Integer> counts = new ArrayList<Integer>();
    /**
     * Always prints two decimal places, so a unit price of 12.5 with a count of 3 prints as 37.50.
     */
    private DecimalFormat priceFormat = new DecimalFormat("0.00");


    private LayoutInflater inflater;
    private Context context;
    private DrugCountChangeListener listener;
    private boolean isPrescription;

    @Override
    public Object getItem(int i) {
        return getDrug(i);
    }

    public ConsultDrugAdapter(Context context,List<ShopOfferMedicineBean> drugs,DrugCountChangeListener listener, boolean isPrescription){
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.drugs = drugs;
        this.listener = listener;
        this.isPrescription = isPrescription;
        // Must run after drugs is assigned, because it builds one count for each drug.
        initCounts();
    }

    public List<Integer> getCounts() {
        return counts;
    }

    /**
     * A quantity of zero or less is seeded as 1, so quantities [3, 0] give counts [3, 1]; entries
     * are appended in index order so count i belongs to drug i.
     */
    private void initCounts(){
        for(int i=0;i<drugs.size();i++){
            ShopOfferMedicineBean beanItem=drugs.get(i);
            if(beanItem.getQuantity() > 0){
                counts.add(i, beanItem.getQuantity());
            }else {
                counts.add(i, 1);
            }
        }
    }

    @Override
    public int getCount() {
        return drugs == null ? 0 : drugs.size();
    }

    public ShopOfferMedicineBean getDrug(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView!=null){
            viewHolder=(ViewHolder)convertView.getTag();
        }else{
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pop_drug, parent, false);
            viewHolder=new ViewHolder();
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_drug_name);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.downButton = (ImageView) convertView.findViewById(R.id.btn_down);
            viewHolder.countText = (TextView) convertView.findViewById(R.id.tv_num);
            viewHolder.upButton = (ImageView) convertView.findViewById(R.id.btn_up);
            convertView.setTag(viewHolder);
        }

        // The click handlers capture this holder, the drug and the position, and each bind
        // replaces them, so on a recycled row they act on the drug the row now shows.
        final ViewHolder finalHolder = viewHolder;
        final ShopOfferMedicineBean drug = drugs.get(position);
        viewHolder.nameText.setText(drug.getMedicineName());
        float price = drug.getPrice();
        // The line price uses the current count from the counts list, not the quantity stored on
        // the bean.
        price = price * counts.get(position);
        viewHolder.priceText.setText(priceFormat.format(price));
        viewHolder.countText.setText(""+counts.get(position));
        viewHolder.downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int oldNum = counts.get(position);
                // A count can fall to 0 but not below it; a click at 0 changes nothing, yet the
                // listener below is still called.
                if (oldNum >= 1) {
                    int newNum = oldNum - 1;
                    // Removing by int index and then inserting at the same index replaces this
                    // count in place without shifting the other rows' counts.
                    counts.remove(position);
                    counts.add(position, newNum);
                    finalHolder.countText.setText(""+counts.get(position));
                    float price = drug.getPrice();
                    price = price * newNum;
                    finalHolder.priceText.setText(priceFormat.format(price));
                }
                if (listener != null) {
                    listener.onCountChanged();
                }
            }
        });
        viewHolder.upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int oldNum = counts.get(position);
                int newNum = oldNum + 1;
                counts.remove(position);
                counts.add(position, newNum);
                finalHolder.countText.setText(""+counts.get(position));
                float price = drug.getPrice();
                price = price * newNum;
                finalHolder.priceText.setText(priceFormat.format(price));
                if (listener != null) {
                    listener.onCountChanged();
                }
            }
        });
        // Visibility is set in both branches because a recycled row may still carry the other
        // mode's state.
        if (isPrescription) {
            viewHolder.upButton.setVisibility(View.INVISIBLE);
            viewHolder.downButton.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.upButton.setVisibility(View.VISIBLE);
            viewHolder.downButton.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private final class ViewHolder{
        TextView nameText;
        TextView priceText;
        ImageView downButton;
        TextView countText;
        ImageView upButton;
    }

    /**
     * Called after every up or down click so the owner can re-read getCounts, for example to
     * recompute a total.
     */
    public interface DrugCountChangeListener {
        void onCountChanged();
    }
}
