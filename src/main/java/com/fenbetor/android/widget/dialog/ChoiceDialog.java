/*
 * Bottom-sheet dialog whose rows are generated from a list of ChoiceItem each time show is called.
 * The constructor builds the fixed frame, a title and an empty row container, and pins the window
 * full-width at the bottom. show fills the container, highlighting selected items. Tapping a row
 * marks only that item selected, notifies the listener and dismisses, so the next show reflects
 * the new choice.
 */
package com.fenbetor.android.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A sheet at the bottom listing choices, each with a title and a price; the selected one is marked.
 * Tapping a row selects it, tells the listener and closes the sheet.
 */
public class ChoiceDialog extends Dialog {
	/**
	 * Screen density, used by dp to turn dp values into pixels.
	 */
	private final float density;
	/**
	 * Container refilled by show. It is cleared first so repeated shows don't stack rows.
	 */
	private final LinearLayout rows;
	private final TextView titleView;
	/**
	 * Starts empty, so showing before setItems gives a sheet with only the title. setItems keeps
	 * the given list object, so later changes to it appear on the next show.
	 */
	private List<ChoiceItem> items = new ArrayList<ChoiceItem>();
	private ChoiceListener listener;

	public interface ChoiceListener {
		void onChoiceSelected(ChoiceItem item);
	}

	/**
	 * Inner, non-static class, so an item is created through a dialog instance, for example
	 * dialog.new ChoiceItem(code, title, price).
	 */
	public class ChoiceItem {
		/**
		 * Caller's identifier for the choice; the dialog only stores and returns it.
		 */
		private final int code;
		private final String title;
		private final String price;
		/**
		 * Changed by row taps or by the caller. If several items are true, all are drawn
		 * highlighted.
		 */
		private boolean selected;

		public ChoiceItem(int code, String title, String price) {
			this.code = code;
			this.title = title;
			this.price = price;
		}

		public int getCode() {
			return code;
		}

		public String getTitle() {
			return title;
		}

		public String getPrice() {
			return price;
		}

		public boolean isSelected() {
			return selected;
		}

		public void setSelected(boolean selected) {
			this.selected = selected;
		}
	}

	public ChoiceDialog(Context context) {
		super(context);
		// Must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		density = context.getResources().getDisplayMetrics().density;
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		titleView = new TextView(context);
		titleView.setTextSize(16);
		titleView.setTextColor(Color.BLACK);
		titleView.setGravity(Gravity.CENTER);
		titleView.setPadding(0, dp(12), 0, dp(12));
		content.addView(titleView);
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		content.addView(rows);
		setContentView(content);
		Window window = getWindow();
		// A transparent window background drops the default dialog frame so only the white content
		// shows. Gravity and layout then pin it to the bottom across the full width.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public ChoiceDialog setTitle(String title) {
		titleView.setText(title);
		return this;
	}

	public ChoiceDialog setItemClickListener(ChoiceListener listener) {
		this.listener = listener;
		return this;
	}

	public ChoiceDialog setItems(List<ChoiceItem> items) {
		this.items = items;
		return this;
	}

	public List<ChoiceItem> getItems() {
		return items;
	}

	@Override
	public void show() {
		// Rows are built on each show, so selections made on the items since are marked.
		rows.removeAllViews();
		for (final ChoiceItem item : items) {
			LinearLayout row = new LinearLayout(getContext());
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(dp(16), dp(12), dp(16), dp(12));
			row.setBackgroundColor(item.isSelected() ? Color.rgb(0xE8, 0xF5, 0xEC) : Color.WHITE);
			TextView title = new TextView(getContext());
			title.setText(item.getTitle());
			title.setTextColor(item.isSelected() ? Color.rgb(0x27, 0xAE, 0x5F) : Color.rgb(0x33, 0x33, 0x33));
			// Zero width with weight 1 lets the title take all the space left of the price,
			// pushing the price to the right edge.
			row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			TextView price = new TextView(getContext());
			price.setText(item.getPrice());
			price.setTextColor(Color.rgb(0x66, 0x66, 0x66));
			row.addView(price);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Single selection: after this loop only the tapped item is selected.
					for (ChoiceItem other : items) {
						other.setSelected(other == item);
					}
					if (listener != null) {
						listener.onChoiceSelected(item);
					}
					// Runs after the listener, so the callback fires while the dialog is still
					// showing.
					dismiss();
				}
			});
			rows.addView(row);
		}
		super.show();
	}

	private int dp(float value) {
		// Rounds to the nearest pixel; for example, 12dp at density 2.625 gives 31.5 + 0.5 = 32
		// px.
		return (int) (value * density + 0.5f);
	}
}
