/*
 * Renders MonthlyInspection items as rows with a label and a check image, and flips an item's
 * count flag when its row is tapped. The list passed in is held by reference, so
 * MonthlyInspectionData reads the toggled flags back through getMonthlyDataList. Rows are disabled
 * while a "sync/monthly" request is cached or the user's month is marked done.
 */
package com.ixvivik.monthly;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivik.caredrive.GlobalInstance;
import com.ixvivik.caredrive.R;
import com.ixvivik.db.Request;
import com.ixvivik.db.db;

import java.util.List;

public class MonthlyListAdapter extends BaseAdapter {
	LayoutInflater inflater;
	Context mContext;
	private List<MonthlyInspection> monthlyDataList = null;

	public MonthlyListAdapter(Context context, List<MonthlyInspection> monthlyDataList) {
		this.mContext = context;
		this.monthlyDataList = monthlyDataList;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Stored in each row's tag so that recycled rows skip findViewById.
	 */
	public class ViewHolder {
		TextView category;
		ImageView image;
	}

	@Override
	public int getCount() {
		return monthlyDataList.size();
	}

	@Override
	public MonthlyInspection getItem(int position) {
		return monthlyDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position also serves as the id.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.monthlyinspectionlist_item, null);
			// Locate the views in the list item layout
			holder.category = (TextView) view.findViewById(R.id.catagory);
			holder.image = (ImageView) view.findViewById(R.id.selection_checkbox);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Set the results into TextViews
		holder.category.setText(monthlyDataList.get(position).getCategory());
		// Set the results into ImageView
		holder.image.setImageResource(R.drawable.arrow_selected);
		if (!monthlyDataList.get(position).isCount()) {
			holder.image.setImageResource(R.drawable.unselected);
		}
		// Re-attached on each bind so that a recycled row toggles the item at its current
		// position. The image and the item's flag are flipped together, which keeps them in step.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean count  = monthlyDataList.get(position).isCount();
				if (!count) {
					holder.image.setImageResource(R.drawable.arrow_selected);
					count= true;
				} else {
					holder.image.setImageResource(R.drawable.unselected);
					count = false;
				}
				MonthlyInspection item = monthlyDataList.get(position);
				item.setCount(count);
			}
		});
		// The cache is queried for every row on every bind. A pending request or a done month
		// disables the row.
		db cache = GlobalInstance.getInstance().getCache();
		Request request = cache.getRequest("sync/monthly");
		if (request.getId() > 0) {
			view.setEnabled(false);
		} else if (GlobalInstance.getInstance().getCurrentUser().isMonthly()) {
			view.setEnabled(false);
		} else {
			view.setEnabled(true);
		}
		return view;
	}

	public List<MonthlyInspection> getMonthlyDataList() {
		return this.monthlyDataList;
	}
}
