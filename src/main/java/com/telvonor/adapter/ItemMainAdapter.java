/*
 * Renders product thumbnail rows from ItemMain entries, each with an image, title, price type and
 * struck-through original price, plus a purchase price with currency sign and line. getView first
 * resets every view to visible with a default title layout, then applies its cases in order. A
 * missing image turns the row into a grey-logo placeholder with a centred title, and the
 * price-type and title strings then hide further views. Because later checks can override earlier
 * visibility, a row's final look depends on every case that matches. Callers manage the LinkedList
 * through addItem, removeItem and clearItem.
 */
package com.telvonor.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telvonor.R;
import com.telvonor.uitl.ItemMain;

import java.util.LinkedList;
import java.util.List;

/** 商品缩略图 */
public class ItemMainAdapter extends BaseAdapter {

	private Context mContext;
	private View.OnClickListener mOnClickListener;

	private List<ItemMain> listItemMain;

	public ItemMainAdapter(Context context) {

		this.mContext = context;
		listItemMain = new LinkedList<ItemMain>();
	}

	@Override
	public int getCount() {

		return listItemMain.size();
	}

	@Override
	public ItemMain getItem(int pos) {

		ItemMain itemInfo = null;
		if ((pos >= 0) && (getCount() > pos)) {
			itemInfo = listItemMain.get(pos);
		}
		return itemInfo;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	public void setOnClickListener(View.OnClickListener l) {

		this.mOnClickListener = l;
	}

	public void addItem(ItemMain item) {
		// 增加
		listItemMain.add(item);
	}

	public void removeItem(ItemMain item) {
		// 删除
		listItemMain.remove(item);
	}

	public void clearItem() {
		// 清空
		listItemMain.clear();
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_main_page, null);
			// 获取ListView子项控件对象
			viewHolder.ivCommodityImage = (SimpleDraweeView) convertView.findViewById(R.id.ivCommodityImage);
			viewHolder.tvCommodityTitle = (TextView) convertView.findViewById(R.id.tvCommodityTitle);// 商品标题
			viewHolder.tvCommodityPriceType = (TextView) convertView.findViewById(R.id.tvCommodityPriceType);// 商品价格类型
			viewHolder.tvCommodityPrice = (TextView) convertView.findViewById(R.id.tvCommodityPrice);// 商品原价
			viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);//购买价格
			viewHolder.llLine=(LinearLayout) convertView.findViewById(R.id.llLine);//划线
			viewHolder.tvPriceIcon = (TextView) convertView.findViewById(R.id.tvPriceIcon);//￥符号
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ItemMain mItemMain = getItem(pos);
		if (mItemMain != null) {
			SimpleDraweeView picture = viewHolder.ivCommodityImage;
			// A recycled row may have shown a placeholder or another kind of item, so the row
			// starts again from the layout's state before the checks below change it.
			picture.setBackgroundResource(0);
			// Restores a plain WRAP_CONTENT title layout, undoing the centred gravity that a
			// placeholder row may have set.
			viewHolder.tvCommodityTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			viewHolder.tvCommodityPriceType.setVisibility(View.VISIBLE);
			viewHolder.tvCommodityPrice.setVisibility(View.VISIBLE);
			viewHolder.tvPrice.setVisibility(View.VISIBLE);
			viewHolder.llLine.setVisibility(View.VISIBLE);
			viewHolder.tvPriceIcon.setVisibility(View.VISIBLE);
			// With no image, the placeholder background is set and setImageURI(null) drops any
			// image a recycled row had. The price type, price and sign become INVISIBLE, so they
			// keep their space.
			if (mItemMain.ivCommodityImage!=null) {
				// Concatenating "" turns the value into its string form before it is parsed.
				Uri uri = Uri.parse(mItemMain.ivCommodityImage + "");
				picture.setImageURI(uri);
			} else {
				picture.setImageURI((Uri) null);
				picture.setBackgroundResource(R.drawable.logo_gray);
				viewHolder.tvCommodityPriceType.setVisibility(View.INVISIBLE);
				viewHolder.tvPrice.setVisibility(View.INVISIBLE);
				viewHolder.tvPriceIcon.setVisibility(View.INVISIBLE);
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				params.gravity=Gravity.CENTER;
				viewHolder.tvCommodityTitle.setLayoutParams(params);
			}
			viewHolder.tvCommodityTitle.setText(mItemMain.tvCommodityTitle);
			viewHolder.tvCommodityPriceType.setText(mItemMain.tvCommodityPriceType);
			viewHolder.tvCommodityPrice.setText(mItemMain.tvCommodityPrice);
			viewHolder.tvPrice.setText(mItemMain.tvPrice);
			// 中划线
			viewHolder.tvCommodityPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.tvCommodityPrice.getPaint().setAntiAlias(true);
			// tvCommodityPriceType and tvCommodityTitle are compared with equals, so both must be
			// non-null in every entry. Any type other than 特价商品 hides the purchase price, line and
			// sign with GONE, overriding the INVISIBLE set for a placeholder.
			if (!mItemMain.tvCommodityPriceType.equals("特价商品")) {//如果不是特价商品，就影藏掉购买价格的布局
				viewHolder.tvPrice.setVisibility(View.GONE);
				viewHolder.llLine.setVisibility(View.GONE);
				viewHolder.tvPriceIcon.setVisibility(View.GONE);
			} 
			// A 买赠推荐 entry also matches the previous check, so it ends up showing only the image,
			// title and price type.
			if (mItemMain.tvCommodityPriceType.equals("买赠推荐")) {////如果是买赠推荐，就影藏商品橙色数量
				viewHolder.tvCommodityPrice.setVisibility(View.GONE);
			}
			// For a 特价商品 entry this hides a visible line. After an earlier GONE, it switches the
			// line to INVISIBLE, so the line takes space again without being drawn.
			if (mItemMain.tvCommodityTitle.equals("暂无活动商品")) {
				viewHolder.llLine.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	/** 购物列表的控件显示 */
	public static class ViewHolder {
		public SimpleDraweeView ivCommodityImage;// 商品图片
		public TextView tvCommodityTitle;// 商品标题
		public TextView tvCommodityPriceType;// 商品类型
		public TextView tvCommodityPrice;// 商品原价
		public TextView tvPrice;//商品活动价格
		public LinearLayout llLine;//中划线
		public TextView tvPriceIcon;//￥符号
	};

}
