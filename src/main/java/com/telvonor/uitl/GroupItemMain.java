/*
 * A home-page section view: a title above a grid of product cards, backed by an ItemMainAdapter.
 * The attribute-based constructor inflates the section layout and wires the adapter and a click
 * handler that opens the product detail screen. showData then replaces the adapter's items, sets
 * the title and gives the grid a fixed height taken from iHeight. The static helper sizes any
 * GridView from its adapter instead, by measuring one view per two-item row.
 */
package com.telvonor.uitl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvonor.R;
import com.telvonor.activity.GoodsInfoActivity;
import com.telvonor.adapter.ItemMainAdapter;
import com.telvonor.widget.DensityUtil;
import com.telvonor.widget.MyGridView;

import java.util.List;

/* 首页 模块的class */
public class GroupItemMain extends RelativeLayout {

    private Context mContext;//上下文
    private MyGridView gvGroupItemContent;//内部的展示gridview
    private TextView tvGroupTitle;//标题
    private boolean hasPrice = true;
    private ItemMainAdapter mItemMainAdapter;

    /**
     * Grid height in dip, applied only inside showData. Set it before calling showData; the height
     * does not depend on how many items there are.
     */
    public int iHeight = 600;


    /**
     * This constructor does not inflate the layout, so the grid, title and adapter stay null and
     * showData cannot be used on such an instance.
     */
    public GroupItemMain(Context context) {
        super(context);
        this.mContext = context;
    }

    public GroupItemMain(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        // Attaches the inflated children to this view, which is why the findViewById calls below
        // find them here.
        LayoutInflater.from(context).inflate(R.layout.group_item_main, this, true);
        gvGroupItemContent = (MyGridView) findViewById(R.id.gvGroupItemContent);
        tvGroupTitle = (TextView) findViewById(R.id.tvGroupTitle);

        mItemMainAdapter = new ItemMainAdapter(mContext);

        gvGroupItemContent.setAdapter(mItemMainAdapter);

        //允许父布局拦截触摸事件
        gvGroupItemContent.requestDisallowInterceptTouchEvent(false);
        // No pressed state and a transparent selector keep grid cells from showing the default
        // highlight when touched.
        gvGroupItemContent.setPressed(false);
        gvGroupItemContent.setSelector(new ColorDrawable(Color.TRANSPARENT));

        gvGroupItemContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent mJump = new Intent(context, GoodsInfoActivity.class);
                ItemMain item = mItemMainAdapter.getItem(i);
                // Items whose title equals this placeholder text are ignored, so tapping an empty
                // slot opens nothing.
                if(!item.tvCommodityTitle.equals("暂无活动商品")) {
                    // Group-buy (2) and flash-sale (3) items pass the activity id, and anything
                    // else passes the product id. The flag goes along too, so the detail screen
                    // can tell the cases apart.
                    if (item.flag == 2)//拼团
                    {
                        mJump.putExtra("id", item.strHuoDongID);
                    } else if (item.flag == 3)//秒杀
                    {
                        mJump.putExtra("id", item.strHuoDongID);
                    } else {
                        mJump.putExtra("id", item.id);

                    }
                    mJump.putExtra("flag", item.flag);//跳到商品详情 是普通商品还是活动商品
                    context.startActivity(mJump);
                }

            }
        });


    }

    /**
     * 展示数据
     * @param strTitle 标题
     * @param listItemMain 商品信息
     */
    public void showData(String strTitle, List<ItemMain> listItemMain) {
        // Clearing first makes each call replace, not append to, what the grid shows.
        mItemMainAdapter.clearItem();
        tvGroupTitle.setText(strTitle);
        //给适配器绑定数据
        for (ItemMain item : listItemMain) {
            mItemMainAdapter.addItem(item);
        }

        //重置高度
        ViewGroup.LayoutParams params = gvGroupItemContent.getLayoutParams();
        params.height = DensityUtil.dip2px(mContext, iHeight);
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);//控制与四周的距离
        gvGroupItemContent.setLayoutParams(params);

        // A single notification after all the adds refreshes the grid once.
        mItemMainAdapter.notifyDataSetChanged();

    }


    //根据Adapter设置 gridview的高度（按两列计算）
    public static void setListViewHeightBasedOnChildren(GridView listView) {
        // 获取GridView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        // Without an adapter, the grid keeps its current height.
        if (listAdapter != null) {

            // Two columns are assumed, so only the first view of each row is measured: 5 items
            // measure positions 0, 2 and 4, which gives three rows.
            int col = 2;
            int totalHeight = 0;

            for (int i = 0; i < listAdapter.getCount(); i += col) {
                // listAdapter.getCount()返回数据项的数目
                // 计算子项View 的宽高
                View listItem = listAdapter.getView(i, null, listView);
                // measure(0, 0) passes UNSPECIFIED on both axes, so the view reports its natural
                // height.
                listItem.measure(0, 0);
                // 统计所有行的总高度，每行额外加2
                totalHeight += listItem.getMeasuredHeight() + 2;
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // With no items, the loop adds nothing and the height becomes 0.
            params.height = totalHeight;
            ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);//控制与四周的距离
            listView.setLayoutParams(params);
        }
    }

}
