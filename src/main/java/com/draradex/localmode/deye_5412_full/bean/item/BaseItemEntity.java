/*
 * Models one displayed parameter taken from the asset JSON and turns the raw hex of its registers
 * into display strings. The reader fills each RegisterEntity's value and then calls parsingValues,
 * which clears viewValues and branches on viewType. Numbers scale the joined registers by the
 * ratio, single choice maps the value to an option key, and multiple choice tests one bit per
 * option. Titles and option texts follow a static language, which must be set before display.
 */
package com.draradex.localmode.deye_5412_full.bean.item;

import com.draradex.localmode.deye_5412_full.util.HexConversionUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * One parameter, read from the asset JSON: its titles, its registers (4-digit hex addresses, high
 * word first, one after another), its view type, its options, and the values shown for it.
 * Subclasses change the parsing of particular items.
 */
public class BaseItemEntity implements Serializable {

    /**
     * An unsigned number: the registers' value times the ratio.
     */
    public static final String VIEW_TYPE_NORMAL = "normal";
    /**
     * The option whose key is the registers' value, chosen in the single-choice dialog.
     */
    public static final String VIEW_TYPE_SINGLE_CHOICE = "singleChoice";
    /**
     * Every option whose key is the index of a set bit.
     */
    public static final String VIEW_TYPE_MULTIPLE_CHOICE = "multipleChoice";

    /**
     * Shared by every item, and not serialized with one.
     */
    private static String language;

    private String itemTitle_zh;
    private String itemTitle_en;
    /**
     * Gson keeps these field defaults when a key is missing from the JSON, because the class has a
     * no-argument constructor.
     */
    private String viewType = VIEW_TYPE_NORMAL;
    private String unit;
    /**
     * Multiplies the raw integer; the default of 1 shows the value as read.
     */
    private double ratio = 1;
    /**
     * Shown on the overview too.
     */
    private boolean overview;
    private List<RegisterEntity> registers = new ArrayList<>();
    private List<OptionRangeEntity> optionRanges = new ArrayList<>();
    /**
     * Rebuilt by parsingValues; an empty list means the last read gave no value.
     */
    private List<String> viewValues = new ArrayList<>();

    public static void setLanguage(String language) {
        BaseItemEntity.language = language;
    }

    /**
     * The title in the language set; English unless that is "zh".
     */
    public String getItemTitle() {
        return "zh".equalsIgnoreCase(language) ? itemTitle_zh : itemTitle_en;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isOverview() {
        return overview;
    }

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
     * Turns the registers' values into the values shown. An item with a register that got no
     * value (no reply, or a bad one) shows none.
     */
    public void parsingValues() {
        // Cleared first so that a failed read leaves no stale value behind; the adapter then shows
        // "--".
        getViewValues().clear();
        for (RegisterEntity register : getRegisters()) {
            // A single empty register returns with viewValues empty, even when the other registers
            // were read.
            if (register.getValue().isEmpty()) {
                return;
            }
        }
        // Any viewType other than the two choice types, unknown text included, takes the numeric
        // path.
        switch (viewType) {
            case VIEW_TYPE_SINGLE_CHOICE:
                parsingSingleChoiceValues();
                break;
            case VIEW_TYPE_MULTIPLE_CHOICE:
                parsingMultipleChoiceValues();
                break;
            default:
                // Example: registers "0001" and "86A0" with ratio 0.1 give 100000 × 0.1 = 10000.0.
                // BigDecimal keeps the product decimal, and stripTrailingZeros followed by
                // toPlainString shows "10000" without an exponent.
                getViewValues().add(BigDecimal.valueOf(Long.parseLong(getAllRegisterValues(), 16))
                        .multiply(BigDecimal.valueOf(ratio)).stripTrailingZeros().toPlainString());
                break;
        }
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
        // A value that matches no key, such as 7 when the keys run from 0 to 3, shows "--".
        int index = getSingleChoiceKeyIndex();
        getViewValues().add(index < 0 ? "--" : getOptionRanges().get(index).getValue());
    }

    /**
     * Shows every option whose key is the index of a set bit.
     */
    protected void parsingMultipleChoiceValues() {
        // The bits come most significant first, which fits getBitValue's index 0 as the last
        // character. Registers "0005" set bits 0 and 2, so the options keyed 0 and 2 are shown, in
        // option order.
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        for (OptionRangeEntity option : getOptionRanges()) {
            if (HexConversionUtils.getBitValue(binary, option.getKey())) {
                getViewValues().add(option.getValue());
            }
        }
    }

    /**
     * Turns an option's key into the 4-digit register text to write: key 3 gives "0003".
     */
    public String getHexFromSingleChoiceValue(OptionRangeEntity entity) {
        return HexConversionUtils.decToHex_U16(entity.getKey());
    }

    /**
     * @return the position of the option whose key is the registers' value, -1 when none is
     */
    public int getSingleChoiceKeyIndex() {
        // Only the last four digits of the joined value are compared, so for a two-register item
        // only the last register decides. When keys repeat, the first matching option wins.
        int value = HexConversionUtils.hexToDec_U16(getAllRegisterValues());
        for (int i = 0; i < getOptionRanges().size(); i++) {
            if (getOptionRanges().get(i).getKey() == value) {
                return i;
            }
        }
        return -1;
    }
}
