/*
 * A plain holder: value is fixed at construction and has no setter, while timeStamp may be
 * replaced later.
 */
package com.torvonix.module.rnCharts.bean;

/**
 * What a chart entry carries beyond its position: the value reported to JavaScript (null when
 * the point has none) and its timeStamp.
 */
public class ChartDataExtra {
    private Double value;

    private String timeStamp;

    public ChartDataExtra(Double value, String timeStamp) {
        this.value = value;
        this.timeStamp = timeStamp;
    }

    public Double getValue() {
        return value;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }
}
