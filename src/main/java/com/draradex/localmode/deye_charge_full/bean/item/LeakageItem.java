package com.draradex.localmode.deye_charge_full.bean.item;

/**
 * 漏电流故障屏蔽 (leakage fault masked); parsed as any item of its view type.
 */
public class LeakageItem extends BaseItemEntity {
}
