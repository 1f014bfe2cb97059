/*
 * Adapts the shared list of DailyData items to checklist rows, each showing its category and a
 * selected or unselected icon taken from the item's flag. Tapping a row flips that item's flag in
 * place, which is how the fragment later reads the answers back through getDailyDataList.
 */
package com.ixvivik.daily;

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

import java.util.ArrayList;

public class DailyListAdapter extends BaseAdapter {
	// Declare Variables
	Context mContext;
	LayoutInflater inflater;
	/**
	 * The same list object the caller passed in; the adapter never copies it, so flag changes are
	 * visible to the owner.
	 */
	private ArrayList<DailyData> dailyCheckList = null;

	public DailyListAdapter(Context context,
			ArrayList<DailyData> checkList) {
		mContext = context;

		dailyCheckList = checkList;

		inflater = LayoutInflater.from(mContext);
	}

	public class ViewHolder {
		TextView category;
		ImageView image;
	}

	@Override
	public int getCount() {
		return dailyCheckList.size();
	}

	@Override
	public DailyData getItem(int position) {
		return dailyCheckList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		final ViewHolder holder;
		// New rows are inflated once and cache their views in a ViewHolder tag; recycled rows
		// reuse that holder.
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.daily_list_item, null);
			holder.category = (TextView) view.findViewById(R.id.catagory);
			holder.image = (ImageView) view.findViewById(R.id.checkListImage);
			holder.image.setImageResource(R.drawable.arrow_selected); 
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.category.setText(dailyCheckList.get(position).getCategory());
		// The icon is reset before the flag is applied because a recycled row may still show
		// another item's state.
		holder.image.setImageResource(R.drawable.unselected);
		if (dailyCheckList.get(position).isCount()) {
			holder.image.setImageResource(R.drawable.arrow_selected);
		}
		// A fresh listener is attached on every bind, so position and holder refer to the item
		// this row currently shows.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View e) {
				boolean count = dailyCheckList.get(position).isCount();
				if (count == false) {
					holder.image.setImageResource(R.drawable.arrow_selected);
					count = true;
				} else {
					holder.image.setImageResource(R.drawable.unselected);
					count = false;
				}
				DailyData wp = dailyCheckList.get(position);
				wp.setCount(count);

			}
		});
		db cache = GlobalInstance.getInstance().getCache();
		// The queued sync/daily request is looked up on every bind, so the lock state follows the
		// cache each time a row is drawn.
		Request request = cache.getRequest("sync/daily");
		// Rows stay locked while a submission is pending or the day is already done
		if (request.getId() > 0 || GlobalInstance.getInstance().getCurrentUser().isDaily()) {
			view.setEnabled(false);
		} else {
			view.setEnabled(true);
		}
		return view;
	}
	public ArrayList<DailyData> getDailyDataList(){
		return dailyCheckList;
	}

}
