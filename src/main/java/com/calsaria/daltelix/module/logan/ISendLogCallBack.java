/*
 * Callback pair announcing a log upload's start and its success flag.
 */
package com.calsaria.daltelix.module.logan;

public interface ISendLogCallBack {
    public void onFinishSend(boolean result);
    public void onStartSend();
}
