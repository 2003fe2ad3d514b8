/*
 * A selectable row for choosing a manufacturer. It inflates its own layout, shows the title, count
 * and promotion text passed to setData, and toggles a check image each time the row is tapped. The
 * checked state lives only in this view and starts out unchecked.
 */
package com.telvonor.uitl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvonor.R;

/**
 * Description : 选择生产厂商时 布局
 */
public class ItemFactory extends RelativeLayout {

    private RelativeLayout rlFactory;
    private ImageView ivCheckImg;
    private TextView tvTitle;
    private TextView tvNum;
    private TextView tvManSong;

    private Context mContext;
    /**
     * Selection state, flipped on every click; no method in this class exposes it to callers.
     */
    private boolean isChecked = false;

    public ItemFactory(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ItemFactory(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.item_factory, this, true);
        // The listener goes on the whole row, so a tap anywhere on it toggles the check, not just
        // a tap on the image.
        rlFactory = this;
        ivCheckImg = (ImageView) findViewById(R.id.ivCheckImg);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvNum = (TextView) findViewById(R.id.tvNum);
        tvManSong = (TextView) findViewById(R.id.tvManSong);
        rlFactory.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The image is picked from the state before the flip: an unchecked row shows the
                // checked image, then isChecked becomes true.
                if (!isChecked) {
                    ivCheckImg.setBackgroundResource(R.drawable.checked);
                } else {
                    ivCheckImg.setBackgroundResource(R.drawable.check);
                }
                isChecked = !isChecked;
            }
        });
    }

    /**
     * 设置显示的数据
     */
    public void setData(String strTitle, String strNum, String strManSong) {
        // Only the texts are updated; the check state is left as it was.
        tvTitle.setText(strTitle);
        tvNum.setText(strNum);
        tvManSong.setText(strManSong);

    }
}
