/*
 * One agent's group in the cart, with public fields. It starts checked with a sum of 0, and
 * nothing here computes fSumPrice from the list.
 */
package com.telvonor.bean;

import java.util.LinkedList;
import java.util.List;

public class ItemShoppingCart {
	public String  strAgentName;
	public boolean isChecked = true;
	public float fSumPrice = 0;
	public String id;
	public List<ItemShoppingCartItem> listItemShoppingCartItem = new LinkedList<ItemShoppingCartItem>();
}
