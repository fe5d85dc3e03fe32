/*
 * Receives false to lock the catalog choice and true to unlock it.
 */
package com.draradex.localmode.deye_5408_full.contract;

/**
 * Lets an item list lock the choice of catalog while its values are being read.
 */
public interface IChangeCategoryListener {

    void onChangeCategoryEnable(boolean enable);
}
