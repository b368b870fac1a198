/*
 * Feeds a list view from a list of strings: setList swaps the backing list and asks for a redraw,
 * and getView fills one recycled or newly inflated row per string. Each row's text view gets the
 * listener held at the time it is drawn, so a listener set later reaches only rows drawn after
 * that.
 */
package com.evdazo.f3.android.module.ecc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdazo.f3.ec608181.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the search history. Each row's text view carries its text as tag and sends its clicks to
 * the listener given with setOnclick.
 */
public class SearchHistoryAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Starts empty so getCount gives 0 before setList; setList keeps the very list it is given,
	 * not a copy.
	 */
	private List<String> mList = new ArrayList<String>();
	private View.OnClickListener mOnClick;

	public SearchHistoryAdapter(Context context) {
		mContext = context;
	}

	public void setList(List<String> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void setOnclick(View.OnClickListener onClick) {
		mOnClick = onClick;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A recycled row is reused as is; only a null convertView inflates a new one, not
			// attached to the parent.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.module_ecc_search_history_item, parent, false);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.ecc_search_history_tv);
		textView.setText(mList.get(position));
		textView.setTag(mList.get(position));
		textView.setOnClickListener(mOnClick);
		return convertView;
	}
}
