package com.draradex.localmode.deye_5408_full.bean.item;

/**
 * 防逆流开关 (anti-backflow switch); parsed as any item of its view type.
 */
public class AntiSwitchItem extends BaseItemEntity {
}
