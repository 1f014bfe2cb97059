/*
 * Supplies one row per TFDetail in the given list, showing its caption. The list is kept by
 * reference, so count and items always reflect its current contents.
 */
package com.ixvivik.tfinspection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivik.caredrive.R;
import com.ixvivik.entities.TFDetail;

import java.util.List;

public class TerritoryListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<TFDetail> tfList;
	private TextView territoryNameTv;
	
	public TerritoryListAdapter(Context c, List<TFDetail> tflist) {
		context= c;
		tfList= tflist;
		inflater= LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return tfList.size();
	}

	@Override
	public Object getItem(int position) {
		return tfList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so click handlers must rely on position rather than id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; inflation happens only when none is offered.
		if(convertView== null) {
			convertView= inflater.inflate(R.layout.tf_list_item, null);
		}
		// The view is looked up on every call, and the shared field just holds the last row bound.
		territoryNameTv= (TextView)convertView.findViewById(R.id.tf_name);
		territoryNameTv.setText(tfList.get(position).getCaption());
		return convertView;
	}

}
