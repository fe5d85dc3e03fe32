/*
 * Catalog item that turns raw register text into shown text and back. The model fills each
 * register's value, and parsingValues picks a parser by view type and rebuilds viewValues. The
 * getHexFrom methods give the text to write for a typed number, a chosen option or a picked time.
 * getDecValue and getHexValue apply parserRule and ratio in opposite directions. The titles follow
 * the one language set for all items.
 */
package com.draradex.localmode.deye_charge_full.bean.item;

import com.draradex.localmode.deye_charge_full.util.HexConversionUtils;
import com.draradex.localmode.deye_charge_full.util.StringUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One parameter of a catalog, read from the asset JSON: its titles, its registers (4-digit hex
 * addresses, high word first), how their values are shown ({@link #getViewType()}), and how a
 * new value is turned back into register text for writing. Subclasses change the parsing of
 * particular items.
 */
public class BaseItemEntity implements Serializable {

    /**
     * A number: the registers' value times the ratio, edited through the input dialog.
     */
    public static final String VIEW_TYPE_NORMAL = "normal";
    /**
     * ASCII text, two characters per register; not edited.
     */
    public static final String VIEW_TYPE_TEXT = "text";
    /**
     * The option whose key is the registers' value, chosen in the single-choice dialog.
     */
    public static final String VIEW_TYPE_SINGLE_CHOICE = "singleChoice";
    /**
     * Every option whose key is the index of a set bit; not edited.
     */
    public static final String VIEW_TYPE_MULTIPLE_CHOICE = "multipleChoice";
    /**
     * A time, chosen in the time picker. Here three registers: year - 2000 and month, day and
     * hour, minute and second, one byte each.
     */
    public static final String VIEW_TYPE_TIME = "time";

    /**
     * Shared by every item, and not serialized with one.
     */
    private static String language;

    private int id;
    private int index;
    private String itemTitle_zh;
    private String itemTitle_en;
    private String itemTitle_jp;
    private String viewType = VIEW_TYPE_NORMAL;
    private String unit;
    private double ratio = 1;
    /**
     * Width in bits of the value, 16 or 32; negative for a signed value.
     */
    private int parserRule = 16;
    /**
     * Filled from the catalog in register order; getAllRegisterValues joins the values in that
     * same order.
     */
    private List<RegisterEntity> registers = new ArrayList<>();
    private List<OptionRangeEntity> optionRanges = new ArrayList<>();
    /**
     * Rebuilt by parsingValues: empty means no shown value, with one entry for most types and
     * several for a multiple choice.
     */
    private List<String> viewValues = new ArrayList<>();

    public static String getLanguage() {
        return language;
    }

    public static void setLanguage(String language) {
        BaseItemEntity.language = language;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getItemTitle_zh() {
        return itemTitle_zh;
    }

    /**
     * The title in the language set; English unless that is "zh" or "ja" with a Japanese title.
     */
    public String getItemTitle() {
        // A null language means English; "zh" gives the Chinese title even when it is null, while
        // Japanese falls back to English when missing.
        if ("zh".equalsIgnoreCase(language)) {
            return itemTitle_zh;
        } else if ("ja".equalsIgnoreCase(language) && itemTitle_jp != null) {
            return itemTitle_jp;
        }
        return itemTitle_en;
    }

    public String getViewType() {
        return viewType;
    }

    public String getUnit() {
        return unit;
    }

    public double getRatio() {
        return ratio;
    }

    public int getParserRule() {
        return parserRule;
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
        // Cleared first, so a failed read after a good one shows nothing rather than the old
        // value.
        getViewValues().clear();
        for (RegisterEntity register : getRegisters()) {
            // One missing register is enough, since joined text with a gap would give a wrong
            // number.
            if (register.getValue().isEmpty()) {
                return;
            }
        }
        switch (viewType) {
            case VIEW_TYPE_TEXT:
                parsingNormalTextValues();
                break;
            case VIEW_TYPE_SINGLE_CHOICE:
                parsingSingleChoiceValues();
                break;
            case VIEW_TYPE_MULTIPLE_CHOICE:
                parsingMultipleChoiceValues();
                break;
            case VIEW_TYPE_TIME:
                parsingTimeValues();
                break;
            // Also covers "normal" and any unknown type, which are all shown as numbers.
            default:
                parsingNormalValues();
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
     * The number the hex value stands for under the parser rule, times the ratio: "FFF6" with
     * rule -16 and ratio 0.1 gives -1.0.
     */
    protected double getDecValue(String value) {
        long raw;
        switch (getParserRule()) {
            case -16:
                raw = HexConversionUtils.hexToDec_S16(value);
                break;
            case 32:
                // Unsigned 32 bits: "FFFFFFF6" gives 4294967286.
                raw = Long.parseLong(value, 16) & 0xFFFFFFFFL;
                break;
            case -32:
                // Signed 32 bits: the int cast keeps the low 32 bits, so "FFFFFFF6" gives -10.
                raw = (int) Long.parseLong(value, 16);
                break;
            default:
                // Any other rule, 16 included, reads the text as unsigned 16-bit.
                raw = HexConversionUtils.hexToDec_U16(value);
                break;
        }
        return StringUtils.multiply(raw, getRatio());
    }

    protected void parsingNormalValues() {
        // Shown without an exponent or trailing zeros: 230.0 gives "230", and 0.00001 gives
        // "0.00001" rather than "1.0E-5".
        getViewValues().add(BigDecimal.valueOf(getDecValue(getAllRegisterValues())).stripTrailingZeros().toPlainString());
    }

    protected void parsingNormalTextValues() {
        StringBuilder sb = new StringBuilder();
        for (byte b : HexConversionUtils.hexToBytes(getAllRegisterValues())) {
            // Zero bytes are dropped anywhere in the text, not just at the end, so "41420043"
            // gives "ABC".
            if (b != 0) {
                sb.append((char) b);
            }
        }
        getViewValues().add(sb.toString().trim());
    }

    protected void parsingSingleChoiceValues() {
        // The joined value is read unsigned: "0002" matches the first option with key 2.
        long value = Long.parseLong(getAllRegisterValues(), 16);
        for (OptionRangeEntity option : getOptionRanges()) {
            if (option.getKey() == value) {
                getViewValues().add(option.getValue());
                return;
            }
        }
        // A value that no option has still shows, as "--", so the item keeps a value and can still
        // be tapped.
        getViewValues().add("--");
    }

    protected void parsingMultipleChoiceValues() {
        // When no option's bit is set, nothing is added and the item shows as having no value.
        String binary = HexConversionUtils.hexToBinary_16(getAllRegisterValues(), false);
        for (OptionRangeEntity option : getOptionRanges()) {
            if (HexConversionUtils.getBitValue(binary, option.getKey())) {
                getViewValues().add(option.getValue());
            }
        }
    }

    protected void parsingTimeValues() {
        String value = getAllRegisterValues();
        int[] parts = new int[6];
        for (int i = 0; i < parts.length; i++) {
            // Takes the first six bytes, one per two digits; fewer than 12 digits throws.
            parts[i] = Integer.parseInt(value.substring(i * 2, i * 2 + 2), 16);
        }
        // The first byte 0x18 gives year 2024; the seconds byte is parsed but not shown.
        getViewValues().add(String.format("%04d-%02d-%02d %02d:%02d", 2000 + parts[0], parts[1], parts[2], parts[3], parts[4]));
    }

    /**
     * The register text of a number: 8 digits for a 32-bit item, else 4.
     */
    protected String getHexValue(int value) {
        if (Math.abs(getParserRule()) == 32) {
            // %X of a negative int gives its two's complement, so -10 gives "FFFFFFF6".
            return String.format("%08X", value);
        }
        return HexConversionUtils.decToHex_U16(value);
    }

    /**
     * @return the register text of a typed number (divided by the ratio), or null when it is no
     * number or does not fit a 16-bit item
     */
    public String getHexFromInputValue(String value) {
        try {
            // Example: "23.5" with ratio 0.1 becomes 235 and then "00EB"; a fractional result is
            // cut toward zero by the int cast.
            int decimalValue = (int) StringUtils.divide(Double.parseDouble(value.trim()), getRatio());
            // 16-bit items must fit 0 to 65535 and signed ones -32768 to 32767; for the 32-bit
            // rules, only the int cast bounds the value.
            if (getParserRule() == 16 && (decimalValue < 0 || decimalValue > 0xFFFF)
                    || getParserRule() == -16 && (decimalValue < Short.MIN_VALUE || decimalValue > Short.MAX_VALUE)) {
                return null;
            }
            return getHexValue(decimalValue);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getHexFromSingleChoiceValue(OptionRangeEntity entity) {
        // The option's key is written as it is, in the item's width.
        return getHexValue(entity.getKey());
    }

    /**
     * @return the position of the option shown, 0 when none matches
     */
    public int getSingleChoiceKeyIndex() {
        String value = getAllRegisterValues();
        // With no register values the key is -1, so unless an option has key -1, the dialog checks
        // the first option.
        long key = value.isEmpty() ? -1 : Long.parseLong(value, 16);
        for (int i = 0; i < getOptionRanges().size(); i++) {
            if (getOptionRanges().get(i).getKey() == key) {
                return i;
            }
        }
        return 0;
    }

    /**
     * @return the register text of a picked time, in the form {@link #VIEW_TYPE_TIME} describes
     */
    public String getHexFromTimeValue(Date time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(time);
        // The month is stored from 1 while Calendar counts from 0, and the seconds are always
        // written as 0; a year of 2024 becomes 18 hex.
        return String.format("%02X%02X%02X%02X%02X%02X", calendar.get(Calendar.YEAR) - 2000, calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), 0);
    }
}
