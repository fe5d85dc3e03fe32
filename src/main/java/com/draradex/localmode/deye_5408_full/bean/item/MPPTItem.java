package com.draradex.localmode.deye_5408_full.bean.item;

/**
 * MPPT路数 (number of MPPT inputs); parsed as any item of its view type.
 */
public class MPPTItem extends BaseItemEntity {
}
