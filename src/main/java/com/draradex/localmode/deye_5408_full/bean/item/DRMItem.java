/*
 * Maps bits 12 and 13 of one register value to two options. Bit 13 must be set for either option
 * to show.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;

public class DRMItem extends BaseItemEntity {

    @Override
    protected void parsingSingleChoiceValues() {
        String hexToBinary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bit12 = HexConversionUtils.getBitValue(hexToBinary, 12);
        boolean bit13 = HexConversionUtils.getBitValue(hexToBinary, 13);
        String value;
        // Both bits set shows option 1 and only bit 13 set shows option 0. With bit 13 clear the
        // display is --, whatever bit 12 holds.
        if (bit12 && bit13) {
            value = getOptionRanges().get(1).getValue();
        } else if (!bit12 && bit13) {
            value = getOptionRanges().get(0).getValue();
        } else {
            value = "--";
        }
        getViewValues().add(value);
    }

    @Override
    public String getHexFromSingleChoiceValue(OptionRangeEntity rangeEntity) {
        String hexToBinary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        // Bit 13 is set on every write so the result always decodes to a real option. Bit 12 then
        // follows the key, with nonzero meaning set.
        hexToBinary = HexConversionUtils.setBitValue(hexToBinary, 13, true);
        hexToBinary = HexConversionUtils.setBitValue(hexToBinary, 12, (rangeEntity.getKey() != 0));
        return HexConversionUtils.binaryToHex_16(hexToBinary, false);
    }

    @Override
    public int getSingleChoiceKeyIndex() {
        String hexToBinary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        boolean bit12 = HexConversionUtils.getBitValue(hexToBinary, 12);
        boolean bit13 = HexConversionUtils.getBitValue(hexToBinary, 13);
        // States that display as -- preselect option 0.
        if (bit12 && bit13) {
            return 1;
        }
        return 0;
    }
}
