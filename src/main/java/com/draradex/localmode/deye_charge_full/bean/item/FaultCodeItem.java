/*
 * Collects fault codes from four status registers, found by address 022B to 022E. Each register's
 * value is turned into bits, and the helper for its address adds a code for each listed bit that
 * is set. Unlisted bits and registers at other addresses add nothing. Codes are appended to the
 * view values in register order, then in bit order within each register.
 */
package com.draradex.localmode.deye_charge_full.bean.item;

import com.draradex.localmode.deye_charge_full.util.HexConversionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FaultCodeItem extends BaseItemEntity implements Serializable {


    @Override
    protected void parsingMultipleChoiceValues() {

        // A register with several listed bits set adds several codes. An empty register list adds
        // nothing and leaves any existing view values in place.
        for (RegisterEntity register: getRegisters()) {

            String binary = HexConversionUtils.hexToBinary_16(register.getValue(), false);

            // Addresses are matched as exact strings, so each must be four uppercase hex digits;
            // "022b" would be skipped.
            switch (register.getAddress()) {
                case "022B":
                    getViewValues().addAll(getCodes_022B(binary));
                    break;
                case "022C":
                    getViewValues().addAll(getCodes_022C(binary));
                    break;
                case "022D":
                    getViewValues().addAll(getCodes_022D(binary));
                    break;
                case "022E":
                    getViewValues().addAll(getCodes_022E(binary));
                    break;
            }
        }
    }

    /**
     * A code's number is 16 times the register's offset from 022B, plus the bit index, plus one.
     * Here the offset is 0, so bit 6 gives F07.
     */
    private List<String> getCodes_022B(String binary) {

        List<String> codes = new ArrayList<>();

        // Each bit is tested on its own, so the codes come out in ascending order.
        if (HexConversionUtils.getBitValue(binary, 6)) {
            String code = "F07";
            codes.add(code);
        }
        if (HexConversionUtils.getBitValue(binary, 9)) {
            String code = "F10";
            codes.add(code);
        }
        if (HexConversionUtils.getBitValue(binary, 12)) {
            String code = "F13";
            codes.add(code);
        }
        return codes;
    }

    /**
     * Offset 1 from 022B: bit 1 gives 16 + 1 + 1 = F18, and bit 12 gives F29.
     */
    private List<String> getCodes_022C(String binary) {

        List<String> codes = new ArrayList<>();

        if (HexConversionUtils.getBitValue(binary, 1)) {
            String code = "F18";
            codes.add(code);
        }
        if (HexConversionUtils.getBitValue(binary, 3)) {
            String code = "F20";
            codes.add(code);
        }
        if (HexConversionUtils.getBitValue(binary, 5)) {
            String code = "F22";
            codes.add(code);
        }
        if (HexConversionUtils.getBitValue(binary, 6)) {
            String code = "F23";
            codes.add(code);
        }
        if (HexConversionUtils.getBitValue(binary, 7)) {
            String code = "F24";
            codes.add(code);
        }
        if (HexConversionUtils.getBitValue(binary, 9)) {
            String code = "F26";
            codes.add(code);
        }
        if (HexConversionUtils.getBitValue(binary, 12)) {
            String code = "F29";
            codes.add(code);
        }

        return codes;
    }

    /**
     * Offset 2: bit 2 gives 32 + 2 + 1 = F35, and bit 15 gives F48.
     */
    private List<String> getCodes_022D( String binary) {

        List<String> codes = new ArrayList<>();

        if (HexConversionUtils.getBitValue(binary, 2)) {
            String code = "F35";
            codes.add(code);
        }
        if (HexConversionUtils.getBitValue(binary, 8)) {
            String code = "F41";
            codes.add(code);
        }
        if (HexConversionUtils.getBitValue(binary, 9)) {
            String code = "F42";
            codes.add(code);
        }
        if (HexConversionUtils.getBitValue(binary, 13)) {
            String code = "F46";
            codes.add(code);
        }
        if (HexConversionUtils.getBitValue(binary, 14)) {
            String code = "F47";
            codes.add(code);
        }
        if (HexConversionUtils.getBitValue(binary, 15)) {
            String code = "F48";
            codes.add(code);
        }

        return codes;
    }

    /**
     * Offset 3: bit 0 gives 48 + 0 + 1 = F49, and bit 15 gives F64.
     */
    private List<String> getCodes_022E(String binary) {

        List<String> codes = new ArrayList<>();

        if (HexConversionUtils.getBitValue(binary, 0)) {
            String code = "F49";
            codes.add(code);
        }
        if (HexConversionUtils.getBitValue(binary, 7)) {
            String code = "F56";
            codes.add(code);
        }
        if (HexConversionUtils.getBitValue(binary, 9)) {
            String code = "F58";
            codes.add(code);
        }
        if (HexConversionUtils.getBitValue(binary, 14)) {
            String code = "F63";
            codes.add(code);
        }
        if (HexConversionUtils.getBitValue(binary, 15)) {
            String code = "F64";
            codes.add(code);
        }

        return codes;
    }

}
