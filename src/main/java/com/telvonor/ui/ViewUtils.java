/*
 * Static helpers that read screen size and density from a Context's display metrics, and convert
 * dip to pixels by scaling and then rounding.
 */
package com.telvonor.ui;

import android.content.Context;
import android.view.View;

/**
 * Description : 布局相关工具类
 */
public class ViewUtils {

    /**
     * 把密度dip单位转换成密度像素单位
     */
    public static int dipToPx(Context context, float dipVal) {
        // Scales by density, then rounds: 10 dip at density 1.5 gives 15.0, which rounds to 15.
        return roundUp(dipVal * getDisplayDensity(context));
    }

    /**
     * 获得显示屏高度
     */
    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 获得显示屏宽度
     */
    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 获得显示屏密度
     */
    public static float getDisplayDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * 四舍五入
     */
    public static int roundUp(float f) {
        // Adds 0.5 and truncates toward zero, so 2.4 becomes 2 and 2.5 becomes 3.
        return (int) (0.5f + f);
    }


    public static <V> V findViewById(View view, int id) {
        // The cast is unchecked, so the caller's target type decides V, and a mismatch shows up as
        // a ClassCastException where the result is assigned.
        return (V) view.findViewById(id);
    }
}
