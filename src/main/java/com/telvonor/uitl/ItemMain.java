package com.telvonor.uitl;

/* 首页模块的实体类 */
public class ItemMain {

    public String ivCommodityImage;//图片
    public String tvCommodityTitle;//商品名称
    public String tvCommodityPrice;//商品价格
    public String tvCommodityPriceType;//商品价格单位
    public String tvPrice;//原价
    public String strHuoDongID;//拼团、秒杀商品 活动id
    public String id;//对应商品 id
    /**
     * GroupItemMain sends strHuoDongID for flag 2 or 3 and id otherwise.
     */
    public int flag;//商品的类型  2 是拼团 3 是秒杀 其他为普通

}
