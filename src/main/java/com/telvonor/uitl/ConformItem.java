/*
 * Builds, on demand, the row view for one item in a confirmation popup: an image at the left and,
 * right of it, a vertical column with the title, spec and price lines. The setters only fill plain
 * fields. getItem reads those fields when it runs, so data must be set before the view is built,
 * and later setter calls do not change a view already returned. Each getItem call creates a fresh
 * set of views.
 */
package com.telvonor.uitl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvonor.R;

/* 弹出框 布局*/
public class ConformItem {

    /**
     * Used only to create views and look up color resources in getItem.
     */
    private Context mContext;
    private String strImgSrc;//图片url
    private String strGoodsTitle;//商品名称
    private String strSize;//规格
    /**
     * Shown as the price line and concatenated as-is; see getItem.
     */
    private float fPrice;//价格
    private int iCount;//购买数量


    public String getStrImgSrc() {
        return strImgSrc;
    }

    public void setStrImgSrc(String strImgSrc) {
        this.strImgSrc = strImgSrc;
    }

    public String getStrGoodsTitle() {
        return strGoodsTitle;
    }

    public void setStrGoodsTitle(String strGoodsTitle) {
        this.strGoodsTitle = strGoodsTitle;
    }

    public String getStrSize() {
        return strSize;
    }

    public void setStrSize(String strSize) {
        this.strSize = strSize;
    }

    public float getfPrice() {
        return fPrice;
    }

    public void setfPrice(float fPrice) {
        this.fPrice = fPrice;
    }

    public int getiCount() {
        return iCount;
    }

    public void setiCount(int iCount) {
        this.iCount = iCount;
    }

    /**
     * Only stores the context, so until the setters run, the strings are null and the numbers are
     * zero.
     */
    public ConformItem(Context context) {
        this.mContext = context;
    }

    @SuppressLint("ResourceAsColor")
    public RelativeLayout getItem() {
        RelativeLayout content = new RelativeLayout(mContext);
        // The padding values are raw pixels, not dip, so the visible gap changes with screen
        // density.
        content.setPadding(10, 10, 10, 10);
        //图片
        ImageView ivImage = new ImageView(mContext);
        //TODO 添加图片路径 并设置图片大小
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        // The image needs an id so the right column's RIGHT_OF rule can point at it; no other view
        // in this row is given an id.
        ivImage.setId(android.R.id.icon);
        ivImage.setLayoutParams(params);
        //右边内容
        LinearLayout llRightContent = new LinearLayout(mContext);
        llRightContent.setOrientation(LinearLayout.VERTICAL);
        // The right column sits right of the image and fills the rest of the parent.
        RelativeLayout.LayoutParams lpRightContent = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lpRightContent.addRule(RelativeLayout.RIGHT_OF,ivImage.getId());
        llRightContent.setLayoutParams(lpRightContent);


        //第一行 商品名称
        LinearLayout llOne = new LinearLayout(mContext);
        llOne.setOrientation(LinearLayout.VERTICAL);
        llOne.setWeightSum(1);
        // This one LayoutParams object is shared by all three row containers: full width, with
        // height wrapping the text.
        RelativeLayout.LayoutParams lpLine = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        llOne.setLayoutParams(lpLine);
        TextView tvGoodsTitle = new TextView(mContext);
        tvGoodsTitle.setTextSize(14);
        tvGoodsTitle.setTextColor(mContext.getResources().getColor(R.color.black));
        // The text is read from the field at this moment; a title set after getItem returns is not
        // shown.
        tvGoodsTitle.setText(strGoodsTitle);
        llOne.addView(tvGoodsTitle);

        //第二行 规格
        LinearLayout llTwo = new LinearLayout(mContext);
        llTwo.setOrientation(LinearLayout.VERTICAL);
        llTwo.setWeightSum(1);
        llTwo.setLayoutParams(lpLine);
        TextView tvGoodsSize = new TextView(mContext);
        tvGoodsSize.setTextSize(14);
        tvGoodsSize.setTextColor(mContext.getResources().getColor(R.color.lightblack));
        tvGoodsSize.setText(strSize);
        llTwo.addView(tvGoodsSize);

        //第三行 价格
        LinearLayout llThree = new LinearLayout(mContext);
        llThree.setOrientation(LinearLayout.VERTICAL);
        llThree.setWeightSum(2);
        llThree.setLayoutParams(lpLine);
        TextView tvPrice = new TextView(mContext);
        tvPrice.setTextSize(14);
        tvPrice.setTextColor(mContext.getResources().getColor(R.color.red));
        // The float is turned into a string the default Java way: 12.5f shows as "￥ 12.5" and 10f
        // as "￥ 10.0".
        tvPrice.setText("￥ " + fPrice);
        llThree.addView(tvPrice);


        llRightContent.addView(llOne);
        llRightContent.addView(llTwo);
        llRightContent.addView(llThree);



        // RelativeLayout draws later children on top; the right column sits right of the image.
        content.addView(ivImage);
        content.addView(llRightContent);


        // The returned view has no parent yet; the caller must add it to a container for it to
        // appear.
        return content;

    }
}
