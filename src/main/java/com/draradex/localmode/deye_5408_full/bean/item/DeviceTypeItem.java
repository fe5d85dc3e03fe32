/*
 * Shows option 0 only when the register text is exactly 0004, and option 1 for anything else. The
 * empty override keeps normal-value parsing from adding any display value.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

/**
 * 设备类型
 */
public class DeviceTypeItem extends BaseItemEntity {

    @Override
    protected void parsingSingleChoiceValues() {
        String allRegisterValues = getAllRegisterValues();
        if (allRegisterValues.equals("0004")){
            String deviceName= getOptionRanges().get(0).getValue();
            getViewValues().add(deviceName);
        }else{
            String deviceName= getOptionRanges().get(1).getValue();
            getViewValues().add(deviceName);
        }
    }

    @Override
    protected void parsingNormalValues() {

    }
}
