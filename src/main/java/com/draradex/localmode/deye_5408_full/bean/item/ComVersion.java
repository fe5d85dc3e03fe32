/*
 * Shows the first two register values joined by a hyphen, so 0102 and 0304 appear as 0102-0304.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import java.io.Serializable;

public class ComVersion extends BaseItemEntity implements Serializable {
    @Override
    protected void parsingNormalTextValues() {
        String v1 = getRegisters().get(0).getValue();
        String v2 = getRegisters().get(1).getValue();
        getViewValues().add(v1 + "-" + v2);
    }
}
