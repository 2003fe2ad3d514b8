/*
 * Pairs a dealer's name with the popup row items listed under it.
 */
package com.telvonor.uitl;

import java.util.List;

/* 弹出框*/
public class ItemConformList {

    public String strAgentTitle;//代理商名称
    public List<ConformItem> listItem;//代理商中所有商品

}
