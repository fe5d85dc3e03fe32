package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's chart description (the library is not served). The stand-in
 * chart draws no description, so only whether it is enabled is kept.
 */
public class Description extends ComponentBase {
}
