/*
 * Displays the version as the first two registers' raw values joined by a hyphen; for example
 * "0102" and "0003" give "0102-0003".
 */
package com.draradex.localmode.deye_charge_full.bean.item;

import java.io.Serializable;

public class ComVersion extends BaseItemEntity implements Serializable {

    @Override
    protected void parsingNormalTextValues() {
        String value = getRegisters().get(0).getValue() + "-" + getRegisters().get(1).getValue();
        getViewValues().add(value);
    }

}
