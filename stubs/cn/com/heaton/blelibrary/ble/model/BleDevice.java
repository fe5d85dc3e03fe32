package cn.com.heaton.blelibrary.ble.model;

/**
 * Stand-in for the BLE library's device model (cn.com.heaton.blelibrary), which is not served:
 * a connected device and the name it advertises.
 */
public class BleDevice {

    private final String bleName;

    public BleDevice(String bleName) {
        this.bleName = bleName;
    }

    public String getBleName() {
        return bleName;
    }
}
