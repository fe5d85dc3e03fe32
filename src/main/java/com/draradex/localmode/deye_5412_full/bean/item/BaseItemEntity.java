package com.draradex.localmode.deye_5412_full.bean.item;

import com.draradex.localmode.deye_5412_full.util.HexConversionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One parameter: its registers (4-digit hex addresses, high word first), its options, and the
 * values shown for it. Subclasses change the parsing of particular items.
 */
public class BaseItemEntity implements Serializable {

    private List<RegisterEntity> registers = new ArrayList<>();
    private List<OptionRangeEntity> optionRanges = new ArrayList<>();
    private List<String> viewValues = new ArrayList<>();

    public List<RegisterEntity> getRegisters() {
        return registers;
    }

    public List<OptionRangeEntity> getOptionRanges() {
        return optionRanges;
    }

    public List<String> getViewValues() {
        return viewValues;
    }

    /**
     * @return the values of all registers in order, e.g. "0001" and "86A0" give "000186A0"
     */
    protected String getAllRegisterValues() {
        StringBuilder sb = new StringBuilder();
        for (RegisterEntity register : getRegisters()) {
            sb.append(register.getValue());
        }
        return sb.toString();
    }

    /**
     * Shows the option whose key is the registers' value, or "--".
     */
    protected void parsingSingleChoiceValues() {
        int index = getSingleChoiceKeyIndex();
        getViewValues().add(index < 0 ? "--" : getOptionRanges().get(index).getValue());
    }

    /**
     * Shows every option whose key is the index of a set bit.
     */
    protected void parsingMultipleChoiceValues() {
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        for (OptionRangeEntity option : getOptionRanges()) {
            if (HexConversionUtils.getBitValue(binary, option.getKey())) {
                getViewValues().add(option.getValue());
            }
        }
    }

    public String getHexFromSingleChoiceValue(OptionRangeEntity entity) {
        return HexConversionUtils.decToHex_U16(entity.getKey());
    }

    /**
     * @return the position of the option whose key is the registers' value, -1 when none is
     */
    public int getSingleChoiceKeyIndex() {
        int value = HexConversionUtils.hexToDec_U16(getAllRegisterValues());
        for (int i = 0; i < getOptionRanges().size(); i++) {
            if (getOptionRanges().get(i).getKey() == value) {
                return i;
            }
        }
        return -1;
    }
}
