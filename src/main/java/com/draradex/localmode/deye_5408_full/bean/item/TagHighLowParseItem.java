/*
 * Reads a value from one or two registers depending on a tag register. Register 0 is the tag, 1
 * the low word and 2 the high word. When the tag equals the threshold, both words are joined and
 * the parser rule becomes 32 with its sign kept. Otherwise only the low word is used, with the
 * inherited rule.
 */
package com.draradex.localmode.deye_5408_full.bean.item;

import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;

/**
 * When the tag register equals the threshold, the value spans two registers (high + low).
 */
public class TagHighLowParseItem extends BaseItemEntity {

    /**
     * Default threshold used by the no-argument constructor.
     */
    private static final int PARALLEL_TAG = 0x0104;

    private int threshold;

    public TagHighLowParseItem() {
        this(PARALLEL_TAG);
    }

    public TagHighLowParseItem(int threshold) {
        this.threshold = threshold;
    }

    @Override
    protected String getAllRegisterValues() {
        String tag = getRegisters().get(0).getValue();
        int tagValue = HexConversionUtils.hexToDec_U16(tag);
        // When the tag matches, three registers are needed; otherwise two.
        if (tagValue == threshold) {
            String dataHigh = getRegisters().get(2).getValue();
            String dataLow = getRegisters().get(1).getValue();
            // The high word comes first, so "0001" and "86A0" give "000186A0".
            return dataHigh + dataLow;
        } else {
            String dataLow = getRegisters().get(1).getValue();
            return dataLow;
        }
    }

    @Override
    public int getParserRule() {
        String tag = getRegisters().get(0).getValue();
        int tagValue = HexConversionUtils.hexToDec_U16(tag);
        int rule = super.getParserRule();
        if (tagValue == threshold) {
            // A rule of zero counts as non-negative and becomes 32.
            return rule < 0 ? -32 : 32;
        } else {
            return rule;
        }
    }
}
