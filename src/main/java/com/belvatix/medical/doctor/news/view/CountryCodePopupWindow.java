/*
 * The constructor builds the list and its adapter once, and showAsDropDown(View) copies the
 * current Globe list into the adapter before each show. A tap reports the row's code through the
 * callback but does not dismiss the popup. indexanchor is only stored here for the caller to read
 * back.
 */
package com.belvatix.medical.doctor.news.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvatix.medical.doctor.R;
import com.belvatix.medical.modle.CountryCodeModle;
import com.belvatix.medical.modle.Globe;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信地区码选择弹窗：列出 Globe.countryCodeLists，选中后把地区码回调给 AdapterItemClick
 */
public class CountryCodePopupWindow extends PopupWindow {

	/**
	 * 选中地区码的回调，content 为地区码（如 "+86"）
	 */
	public interface AdapterItemClick {
		void itemClick(String content);
	}

	private final Context context;
	private final AdapterItemClick itemClick;
	private final CountryCodeAdapter adapter;
	private int indexanchor = 0;// 弹窗所属的选择框序号，由调用者设置

	public CountryCodePopupWindow(Context context, AdapterItemClick itemClick) {
		super(context);
		this.context = context;
		this.itemClick = itemClick;

		// Inflated with a null root, so the layout's own root width and height are not applied;
		// the window size comes from setWidth and setHeight below.
		View contentView = LayoutInflater.from(context).inflate(R.layout.popup_country_code, null);
		ListView listView = (ListView) contentView.findViewById(R.id.country_code_list);
		adapter = new CountryCodeAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItem reads the adapter's copy, so the code reported matches the row on screen
				// even if Globe's list has changed since. Nothing is reported when no callback was
				// given.
				CountryCodeModle modle = adapter.getItem(position);
				if (modle != null && CountryCodePopupWindow.this.itemClick != null) {
					CountryCodePopupWindow.this.itemClick.itemClick(modle.getCode());
				}
			}
		});

		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The background drawable, together with outside-touchable and focusable, lets an outside
		// tap or the back key dismiss the popup.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOutsideTouchable(true);// 设置可触摸外部
		setFocusable(true);// 设置可获得焦点
	}

	public int getIndexanchor() {
		return indexanchor;
	}

	public void setIndexanchor(int indexanchor) {
		this.indexanchor = indexanchor;
	}

	/**
	 * 地区码在弹窗创建后才异步加载，每次显示前重新读取 Globe 中的列表
	 */
	@Override
	public void showAsDropDown(View anchor) {
		// Only this one-argument overload refreshes the data; other PopupWindow show methods
		// display whatever was loaded last.
		adapter.setData(Globe.countryCodeLists);
		super.showAsDropDown(anchor);
	}

	private class CountryCodeAdapter extends BaseAdapter {
		/**
		 * Holds a copy of the list, so later changes to Globe appear only at the next refresh.
		 */
		private final List<CountryCodeModle> data = new ArrayList<CountryCodeModle>();

		void setData(List<CountryCodeModle> list) {
			// A null list leaves the adapter empty.
			data.clear();
			if (list != null)
				data.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public CountryCodeModle getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row is inflated only when the ListView has none to reuse,
			// and its TextViews are cached in a ViewHolder tag so findViewById runs once per row.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_country_code, parent, false);
				holder = new ViewHolder();
				holder.code = (TextView) convertView.findViewById(R.id.country_code_code);
				holder.name = (TextView) convertView.findViewById(R.id.country_code_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CountryCodeModle modle = data.get(position);
			holder.code.setText(modle.getCode());
			holder.name.setText(modle.getName());
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView code;
		TextView name;
	}
}
