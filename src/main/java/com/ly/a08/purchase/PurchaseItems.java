package com.ly.a08.purchase;

/**
 * Items for sale: 0 opens mode 0 past its third level, 1 opens mode 1. Prices in yuan.
 */
public final class PurchaseItems {
    public static final String[] names = {"解锁后续关卡", "解锁害虫模式"};
    public static final int[] prices = {2, 4};
}
