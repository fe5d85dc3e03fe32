package com.draradex.localmode.deye_5408_full.bean.item;

/**
 * 防逆流主从机选择 (anti-backflow master or slave); parsed as any item of its view type.
 */
public class AntiSlaveItem extends BaseItemEntity {
}
