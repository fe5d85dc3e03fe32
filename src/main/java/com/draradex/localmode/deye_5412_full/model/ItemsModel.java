/*
 * Loads the item definitions from an asset and runs read rounds and single writes over the
 * session's channel. getItems sets the static language and picks the item subclass for each JSON
 * object. readValues then walks the items one at a time: it builds a read command spanning the
 * first to the last register address, sends it, spreads the reply's values over the registers,
 * parses the item and hands it to the consumer before the next send. mReading, mItems and
 * mItemIndex hold the state of a round. setValue does not touch that state, so a write can be sent
 * while a round is running.
 */
package com.draradex.localmode.deye_5412_full.model;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.draradex.localmode.deye_5408_full.bean.command.BLE.BLEReplyOfReadCommand;
import com.draradex.localmode.deye_5408_full.bean.command.BLE.BLESendOfReadCommand;
import com.draradex.localmode.deye_5408_full.bean.command.BLE.BLESendOfWriteCommand;
import com.draradex.localmode.deye_5408_full.bean.command.base.ReceiveReadInstructions;
import com.draradex.localmode.deye_5408_full.bean.command.base.SendInstructions;
import com.draradex.localmode.deye_5408_full.bean.command.wifi.WifiReplyOfReadCommand;
import com.draradex.localmode.deye_5408_full.bean.command.wifi.WifiReplyOfWriteCommand;
import com.draradex.localmode.deye_5408_full.bean.command.wifi.WifiSendOfReadCommand;
import com.draradex.localmode.deye_5408_full.bean.command.wifi.WifiSendOfWriteCommand;
import com.draradex.localmode.deye_5408_full.task.SocketTask;
import com.draradex.localmode.deye_5408_full.task.TaskCallback;
import com.draradex.localmode.deye_5408_full.util.CommandUtils;
import com.draradex.localmode.deye_5408_full.util.FileUtils;
import com.draradex.localmode.deye_5408_full.util.LanUtils;
import com.draradex.localmode.deye_5412_full.bean.DeviceEntity;
import com.draradex.localmode.deye_5412_full.bean.item.BaseItemEntity;
import com.draradex.localmode.deye_5412_full.bean.item.ErrorCodeItem;
import com.draradex.localmode.deye_5412_full.bean.item.FWItem;
import com.draradex.localmode.deye_5412_full.bean.item.OptionRangeEntity;
import com.draradex.localmode.deye_5412_full.bean.item.RegisterEntity;
import com.draradex.localmode.deye_5412_full.config.GlobalConfig;
import com.draradex.localmode.deye_5412_full.util.HexConversionUtils;
import com.draradex.localmodelibraryble.helper.BleHelper;
import com.draradex.localmodelibraryble.listener.BleCommListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Reads and writes the registers of the 5412 items over the channel of the session: Wi-Fi in the
 * logger's frame, or BLE through BleHelper. One command covers one item, and the commands go out
 * one after another, each after the previous reply or timeout.
 */
public final class ItemsModel {

    /**
     * Asset file names to pass to getItems.
     */
    public static final String REALTIME_FILE = "local_deye_5412_realtime.json";
    public static final String PARAMS_FILE = "local_deye_5412_params.json";

    private final Consumer<BaseItemEntity> mOnItemValue;
    private List<BaseItemEntity> mItems;
    /**
     * Position of the item whose command is in flight; it advances only in the reply callback.
     */
    private int mItemIndex;
    /**
     * True from readValues until readNext runs past the last item; a readValues call in that time
     * is dropped.
     */
    private boolean mReading;

    /**
     * @param onItemValue gets each item once its registers were read (or got no value) and parsed
     */
    public ItemsModel(Consumer<BaseItemEntity> onItemValue) {
        mOnItemValue = onItemValue;
    }

    /**
     * @return the items of the asset, in the language of the app; none when it cannot be read
     */
    public static List<BaseItemEntity> getItems(Context context, String file) {
        // The language goes into static fields, so every loaded item, whether from this call or an
        // earlier one, shows its texts in it.
        String language = LanUtils.getLan(context);
        BaseItemEntity.setLanguage(language);
        OptionRangeEntity.setLanguage(language);
        Gson gson = new Gson();
        List<BaseItemEntity> items = new ArrayList<>();
        try {
            // A parse error at any point ends the loop; items parsed before it are kept and
            // returned.
            JSONArray array = new JSONArray(FileUtils.readTxtFromAssets(context, file));
            for (int i = 0; i < array.length(); i++) {
                JSONObject itemJson = array.getJSONObject(i);
                // The item subclass is chosen by the Chinese title.
                switch (itemJson.getString("itemTitle_zh")) {
                    case "告警码":
                        items.add(gson.fromJson(itemJson.toString(), ErrorCodeItem.class));
                        break;
                    case "FW设置":
                        items.add(gson.fromJson(itemJson.toString(), FWItem.class));
                        break;
                    default:
                        // Any other title becomes a plain BaseItemEntity.
                        items.add(gson.fromJson(itemJson.toString(), BaseItemEntity.class));
                        break;
                }
            }
        } catch (JSONException e) {
            Log.w("ItemsModel", "cannot parse " + file, e);
        }
        return items;
    }

    /**
     * Reads the values of the items; ignored while a round is still running.
     */
    public void readValues(List<BaseItemEntity> items) {
        if (mReading) {
            return;
        }
        // Set before the first send, so a readValues call made from the consumer during the round
        // is ignored.
        mReading = true;
        // The list itself is kept, not a copy, so changing it during a round changes which items
        // are read.
        mItems = items;
        mItemIndex = 0;
        readNext();
    }

    private void readNext() {
        // Reaching the end clears the flag; an empty list ends the round at once, without any
        // callback.
        if (mItemIndex >= mItems.size()) {
            mReading = false;
            return;
        }
        BaseItemEntity item = mItems.get(mItemIndex);
        List<RegisterEntity> registers = item.getRegisters();
        // Each item needs at least one register, listed in ascending address order, because the
        // command spans from the first address to the last.
        String start = registers.get(0).getAddress();
        String end = registers.get(registers.size() - 1).getAddress();
        // Wi-Fi commands carry the logger serial and function code "03"; BLE commands are the bare
        // Modbus frame.
        SendInstructions command = GlobalConfig.getInstance().isBLE() ? new BLESendOfReadCommand(start, end)
                : new WifiSendOfReadCommand(DeviceEntity.getInstance().getDeviceSN(), "03", start, end);
        send(command, reply -> {
            ReceiveReadInstructions values = null;
            // BLE replies were already checked in send, so any non-null one is used. Wi-Fi replies
            // are checked against the command here, and one that fails the check or cannot be
            // parsed leaves values null.
            if (reply != null && GlobalConfig.getInstance().isBLE()) {
                values = new BLEReplyOfReadCommand(reply);
            } else if (reply != null) {
                try {
                    WifiReplyOfReadCommand wifiReply = new WifiReplyOfReadCommand(reply);
                    if (CommandUtils.isWifiReadReplyCommandValid((WifiSendOfReadCommand) command, wifiReply)) {
                        values = wifiReply;
                    }
                } catch (IllegalArgumentException e) {
                    Log.w("ItemsModel", "bad reply " + reply);
                }
            }
            // Each value belongs to the register at the same offset from the start address; a
            // register without one gets "".
            for (RegisterEntity register : registers) {
                // Example: with start 001B, a register at 001D takes values[2]. When values is
                // null or too short, the register gets "".
                int index = HexConversionUtils.hexToDec_U16(register.getAddress()) - command.getStartAddress();
                register.setValue(values != null && index < values.getValues().length ? values.getValues()[index] : "");
            }
            // Parsing comes first, then the consumer, then the next send, so the consumer sees the
            // item's new values before the next command goes out.
            item.parsingValues();
            mOnItemValue.accept(item);
            mItemIndex++;
            // The next item is sent only from this callback, which keeps exactly one command in
            // flight at a time.
            readNext();
        });
    }

    /**
     * Writes the register text of a new value to the item's registers.
     *
     * @param onWritten gets whether the logger took it
     */
    public void setValue(BaseItemEntity item, String value, Consumer<Boolean> onWritten) {
        List<RegisterEntity> registers = item.getRegisters();
        String start = registers.get(0).getAddress();
        String end = registers.get(registers.size() - 1).getAddress();
        // Function "10" writes several registers at once. value is the register text the caller
        // built, such as "0003" from getHexFromSingleChoiceValue.
        SendInstructions command = GlobalConfig.getInstance().isBLE() ? new BLESendOfWriteCommand(start, end, value)
                : new WifiSendOfWriteCommand(DeviceEntity.getInstance().getDeviceSN(), "10", start, end, value);
        send(command, reply -> {
            // No reply counts as a failure. Over BLE any reply that passed its check counts as
            // written; over Wi-Fi the reply must also match the command.
            boolean written = reply != null;
            if (written && !GlobalConfig.getInstance().isBLE()) {
                try {
                    written = CommandUtils.isWifiWriteReplyCommandValid((WifiSendOfWriteCommand) command, new WifiReplyOfWriteCommand(reply));
                } catch (IllegalArgumentException e) {
                    // A reply too malformed to parse is reported as not written.
                    written = false;
                }
            }
            onWritten.accept(written);
        });
    }

    /**
     * Sends the command. The reply goes to the consumer on the main thread: over Wi-Fi the
     * logger's frame, over BLE a Modbus frame that passed its check; null when there is none.
     */
    private void send(SendInstructions command, Consumer<String> onReply) {
        Log.i("发送数据", command.toString());
        if (GlobalConfig.getInstance().isBLE()) {
            // BLE sends the characters of the hex text rather than the decoded bytes, and the
            // reply arrives as text in the same way.
            BleHelper.getInstance().write(command.toString().getBytes(), new BleCommListener() {
                // Nothing to do here; the reply arrives through onNotifySuccess.
                @Override
                public void onWriteSuccess(byte[] value) {
                }

                @Override
                public void onWriteFailed(int status) {
                    // The timeout follows.
                }

                @Override
                public void onNotifySuccess(byte[] value) {
                    String reply = new String(value);
                    // A reply that fails the check is passed on as null, the same as a timeout.
                    onReply.accept(CommandUtils.isBLEReplyCommandValid(reply) ? reply : null);
                }

                @Override
                public void onNotifyTimeout() {
                    onReply.accept(null);
                }
            });
        } else {
            // Wi-Fi sends the decoded bytes of the hex frame through SocketTask; success passes on
            // the received string, and failure passes null.
            new SocketTask(HexConversionUtils.hexToBytes(command.toString()), new TaskCallback() {
                @Override
                public void success(String receiveString) {
                    onReply.accept(receiveString);
                }

                @Override
                public void fail() {
                    onReply.accept(null);
                }
            }).execute();
        }
    }
}
