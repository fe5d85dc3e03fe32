package com.draradex.localmode.deye_charge_full.bean.item;

/**
 * 接地故障屏蔽 (ground fault masked); parsed as any item of its view type.
 */
public class GroundItem extends BaseItemEntity {
}
