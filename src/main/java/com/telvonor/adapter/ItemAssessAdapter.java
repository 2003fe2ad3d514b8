/*
 * List adapter that keeps AssessInfo records in insertion order and binds each one to a row
 * showing assessor, date and description text. Callers change the contents through addItem,
 * removeItem and clearItem; none of these calls notifyDataSetChanged, so the caller must do so
 * after changing the list. Rows are inflated once and reused, with their TextViews cached in a
 * ViewHolder stored as the view tag.
 */
package com.telvonor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvonor.R;

import java.util.ArrayList;
import java.util.List;

public class ItemAssessAdapter extends BaseAdapter {
	private Context mContext = null;
	private View.OnClickListener mOnClickListener;
	private List<AssessInfo> listAssessInfo;

	public ItemAssessAdapter(Context context) {
		this.mContext = context;
		listAssessInfo = new ArrayList<AssessInfo>();
	}

	@Override
	public int getCount() {
		return listAssessInfo.size();
	}

	@Override
	public AssessInfo getItem(int position) {

		AssessInfo mAssessInfo = null;
		// Positions outside the list, such as -1 or getCount(), give null rather than throwing.
		if (position >= 0 && getCount() > position) {
			mAssessInfo = listAssessInfo.get(position);
		}

		return mAssessInfo;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
	}

	public void addItem(AssessInfo mAssessInfo) {
		listAssessInfo.add(mAssessInfo);
	}

	public void removeItem(AssessInfo mAssessInfo) {
		// AssessInfo does not override equals, so only the first entry that is the very same
		// instance is removed.
		listAssessInfo.remove(mAssessInfo);
	}

	public void clearItem() {
		listAssessInfo.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// A recycled row already carries its ViewHolder in its tag, which saves repeating the
		// findViewById lookups.
		if (convertView == null) { // 如果缓存convertView为空，则需要创建View
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_address_info, null);
			viewHolder.tvAssessor = (TextView) convertView
					.findViewById(R.id.tvAssessor);
			viewHolder.tvAssessDate = (TextView) convertView
					.findViewById(R.id.tvAssessDate);
			viewHolder.tvAssessDes = (TextView) convertView
					.findViewById(R.id.tvAssessDes);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		AssessInfo mAssessInfo = getItem(position);
		// For a null item the recycled row keeps the text of whatever item it last showed.
		if (mAssessInfo != null) {
			viewHolder.tvAssessor.setText(mAssessInfo.strAssessor);
			viewHolder.tvAssessDate.setText(mAssessInfo.strPublicData);
			viewHolder.tvAssessDes.setText(mAssessInfo.strAssessDes);
		}

		return convertView;
	}

	public static class ViewHolder {
		public TextView tvAssessor;
		public TextView tvAssessDate;
		public TextView tvAssessDes;
	}

	public static class AssessInfo {

		/**
		 * Not read by this adapter.
		 */
		public int iAssessID;
		public String strAssessor;
		public String strPublicData;

		public String strAssessDes;

	}

}
