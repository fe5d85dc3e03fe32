package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's legend (the library is not served). The stand-in chart draws no
 * legend, so only whether it is enabled is kept.
 */
public class Legend extends ComponentBase {
}
