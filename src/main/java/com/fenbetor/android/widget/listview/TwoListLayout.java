/*
 * Shows a two-level picker: a left list of group names and a right list holding the children of
 * the selected group, both drawn by one adapter class that can highlight a selected row. setData
 * fills the left list from the groups and the right list from the first group's children. Clicking
 * a group refills the right list from that group; clicking a child reports it and hides the whole
 * view. Both adapters hold the same list objects that the click handlers clear and refill in place
 * before calling notifyDataSetChanged. The view starts hidden; show and hide switch its
 * visibility, and hide also tells the listener.
 */
package com.fenbetor.android.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetor.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分级联动列表控件
 * */

public class TwoListLayout extends RelativeLayout{

	private Context context;
	
	private ListView firstList;
	private ListView secondList;
	
	private ItemAdapter firstAdapter;
	private ItemAdapter secondAdapter;
	
	/**
	 * These lists are handed to the adapters once in initViews and are never replaced, only
	 * cleared and refilled, so the adapters always draw the current rows.
	 */
	private List<ListItem> firstItems = new ArrayList<ListItem>();
	private List<ListItem> secondItems = new ArrayList<ListItem>();
	
	/**
	 * Groups from the last accepted setData call; a left-row position indexes straight into this
	 * list to find that group's children.
	 */
	private List<GroupItem> dataList;
	
	private View outsideView;
	
	private OnSelectListener selectListener;
	
	/**
	 * Only this constructor inflates the layout and wires the click handlers, and it is the one
	 * the platform calls when the view is declared in XML.
	 */
	public TwoListLayout(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		
		initViews();
		initListeners();
		
	}
	
	public TwoListLayout(Context context){
		super(context);
		this.context = context;
	}
	
	private void initViews(){
		LayoutInflater.from(context).inflate(R.layout.view_two_list_lay, this);
		
		firstList = (ListView) findViewById(R.id.lv_first);
		secondList = (ListView) findViewById(R.id.lv_second);
		
		firstAdapter = new ItemAdapter(context, firstItems);
		// The first group starts highlighted so the left list shows which group the right list
		// belongs to.
		firstAdapter.setSelectedIndex(0);
		firstList.setAdapter(firstAdapter);
		
		secondAdapter = new ItemAdapter(context, secondItems);
		secondList.setAdapter(secondAdapter);
		
		outsideView = findViewById(R.id.v_outside);
		
		setVisibility(GONE);
	}
	
	private void initListeners(){
		firstList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Highlights the clicked group, then swaps the right list to its children and
				// highlights the first child; the position matches the index in dataList because
				// setData built firstItems in the same order.
				firstAdapter.setSelectedIndex(position);
				firstAdapter.notifyDataSetChanged();
				if (selectListener != null) {
					selectListener.onGroupSelected(firstItems.get(position));
				}
				
				secondItems.clear();
				secondItems.addAll(dataList.get(position).getChildren());
				secondAdapter.setSelectedIndex(0);
				secondAdapter.notifyDataSetChanged();
				
				
			}
		});
		
		secondList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A child pick ends the selection: the listener gets the child, then hide closes
				// the view and fires onHidden, so onChildSelected always comes before onHidden.
				secondAdapter.setSelectedIndex(position);
				secondAdapter.notifyDataSetChanged();
				
				if (selectListener != null) {
					selectListener.onChildSelected(secondItems.get(position));
				}
				
				hide();
				
			}
		});
		
		// A tap outside the lists closes the view without reporting any selection.
		outsideView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				hide();
			}
		});
	}
	
	public void setData(List<GroupItem> groupList){
		// Null or empty input is ignored and leaves the current rows as they are.
		if(groupList == null || groupList.size() <= 0){
			return;
		}
		this.dataList = groupList;
		
		firstItems.clear();
		for(int i = 0; i < dataList.size(); i++){
			GroupItem group = dataList.get(i);
			// Each left row carries its group's index as its code, e.g. the third group gets code
			// 2, not the group's own code.
			firstItems.add(new ListItem(group.getName(), i));
		}
		
		secondItems.clear();
		secondItems.addAll(dataList.get(0).getChildren());
		firstAdapter.setSelectedIndex(0);
		// -1 makes the right list use the pressed-state background instead of a fixed highlight
		// until a group is clicked.
		secondAdapter.setSelectedIndex(-1);
		
		firstAdapter.notifyDataSetChanged();
		secondAdapter.notifyDataSetChanged();
		
	}
	
	public void setOnSelectListener(OnSelectListener selectListener){
		this.selectListener = selectListener;
	}
	
	public interface OnSelectListener{
		void onGroupSelected(ListItem item);	//一级列表选中事件
		void onChildSelected(ListItem item);	//二级列表选中事件
		void onHidden();	//控件隐藏事件
	}
	
	public boolean isShowing(){
		return getVisibility() == VISIBLE;
	}
	
	public void show(){
		setVisibility(VISIBLE);
	}
	
	/**
	 * Fires onHidden on every call, even when the view was already gone.
	 */
	public void hide(){
		setVisibility(GONE);
		if (selectListener != null) {
			selectListener.onHidden();
		}
	}
	
	class ItemAdapter extends BaseAdapter{
		
		private Context context;
		private List<ListItem> items;
		
		/**
		 * -1 means no fixed highlight: rows then get a background selector instead of the selected
		 * and unselected colors.
		 */
		private int selectedIndex = -1;
		
		public void setSelectedIndex(int selectedIndex){
			this.selectedIndex = selectedIndex;
		}
		
		public ItemAdapter(Context context, List<ListItem> items){
			this.context = context;
			this.items = items;
			
		}
		
		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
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
			ViewHolder holder;
			if(convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_simple_list, parent, false);
				
				holder = new ViewHolder();
				holder.textView = (TextView) convertView.findViewById(R.id.tv_value);
				
				convertView.setTag(holder);
				
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Text is set on each bind because convertView may be a recycled row still showing
			// another item.
			ListItem item = items.get(position);
			holder.textView.setText(item.getText());
			
			// With an index set, the selected row gets green text on white and all others gray
			// text on transparent; e.g. index 2 colors only row 2 that way.
			if(this.selectedIndex >= 0){
				if(position == this.selectedIndex){
					holder.textView.setTextColor(context.getResources().getColor(R.color.app_bg_green));
					holder.textView.setBackgroundColor(context.getResources().getColor(R.color.white));
				}else{
					holder.textView.setTextColor(context.getResources().getColor(R.color.app_text_gray_9b));
					holder.textView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
				}
			}else{
				holder.textView.setBackgroundResource(R.drawable.bg_white_gray_selector);
			}
			
			return convertView;
		}
		
		class ViewHolder{
			public TextView textView;
			
		}

	}
	
	/**
	 * Group data: a name shown in the left list, a code, and the rows shown on the right when the
	 * group is picked; as a non-static inner class it can only be created through a TwoListLayout
	 * instance.
	 */
	public class GroupItem{
		private String name;
		
		private long code;
		
		private List<ListItem> children;
		
		public GroupItem(String name, long code, List<ListItem> children){
			this.name = name;
			this.code = code;
			this.children = children;
		}
		
		public String getName(){
			return this.name;
		}
		
		public long getCode(){
			return this.code;
		}
		
		public List<ListItem> getChildren(){
			return this.children;
		}
	}
	
	/**
	 * One row of either list: the shown text and a code; like GroupItem it needs a TwoListLayout
	 * instance to be created.
	 */
	public class ListItem{
		private String text;
		
		private long code;
		
		public ListItem(String text, long code){
			this.text = text;
			this.code = code;
		}
		
		public String getText(){
			return this.text;
		}
		
		public long getCode(){
			return this.code;
		}
	}

}
