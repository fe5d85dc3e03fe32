/*
 * Loads the parameter catalog from a JSON asset, then reads and writes device registers over BLE
 * or a Wi-Fi socket and reports each result through IParamsContract.IModelCallback. getResource
 * builds the catalogs and their items. getItemListValues turns a catalog into register-range read
 * commands and sends them one at a time. After each reply, failure or timeout, matchingRegister
 * copies values onto the items' registers and readNotifyComplete schedules the next command.
 * setValue builds a write command that write sends and answers with writeSuccess or writeFailed.
 * GlobalConfig picks the transport on every send, and the command lists and cursors are instance
 * state, so each sequence runs strictly in list order.
 */
package com.draradex.localmode.deye_5408_full.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.draradex.localmode.deye_5408_full.R;
import com.draradex.localmode.deye_5408_full.bean.DeviceEntity;
import com.draradex.localmode.deye_5408_full.bean.command.BLE.BLEReplyOfReadCommand;
import com.draradex.localmode.deye_5408_full.bean.command.BLE.BLESendOfReadCommand;
import com.draradex.localmode.deye_5408_full.bean.command.BLE.BLESendOfWriteCommand;
import com.draradex.localmode.deye_5408_full.bean.command.base.ReceiveReadInstructions;
import com.draradex.localmode.deye_5408_full.bean.command.base.SendInstructions;
import com.draradex.localmode.deye_5408_full.bean.command.wifi.WifiReplyOfReadCommand;
import com.draradex.localmode.deye_5408_full.bean.command.wifi.WifiReplyOfWriteCommand;
import com.draradex.localmode.deye_5408_full.bean.command.wifi.WifiSendOfReadCommand;
import com.draradex.localmode.deye_5408_full.bean.command.wifi.WifiSendOfWriteCommand;
import com.draradex.localmode.deye_5408_full.bean.item.AntiSlaveItem;
import com.draradex.localmode.deye_5408_full.bean.item.AntiSwitchItem;
import com.draradex.localmode.deye_5408_full.bean.item.BaseItemEntity;
import com.draradex.localmode.deye_5408_full.bean.item.CatalogEntity;
import com.draradex.localmode.deye_5408_full.bean.item.OptionRangeEntity;
import com.draradex.localmode.deye_5408_full.bean.item.PowerFactorItem;
import com.draradex.localmode.deye_5408_full.bean.item.RegisterEntity;
import com.draradex.localmode.deye_5408_full.config.GlobalConfig;
import com.draradex.localmode.deye_5408_full.contract.IParamsContract;
import com.draradex.localmode.deye_5408_full.task.SocketTask;
import com.draradex.localmode.deye_5408_full.task.TaskCallback;
import com.draradex.localmode.deye_5408_full.util.CommandUtils;
import com.draradex.localmode.deye_5408_full.util.FileUtils;
import com.draradex.localmode.deye_5408_full.util.HexConversionUtils;
import com.draradex.localmode.deye_5408_full.util.LanUtils;
import com.draradex.localmodelibraryble.helper.BleHelper;
import com.draradex.localmodelibraryble.listener.BleCommListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one read sequence and one write sequence at a time; a new getItemListValues or setValue
 * call replaces that sequence's list and resets its cursor, even while replies are pending.
 */
public final class ParamsModel {
    /**
     * getResource reads this asset: a JSON array with one object per catalog, each holding
     * catalogTitle_zh and an items array whose entries carry itemTitle_zh.
     */
    private static final String FILE = "local_deye_5408_params.json";
    private static final String TAG = "=";
    /**
     * Commands of the current read sequence; read and matchingRegister both look up the entry at
     * mCommandIndex, so the list must not change while a reply is being matched.
     */
    private List<SendInstructions> mSendCommands = new ArrayList<>();
    /**
     * Cursor into mSendCommands; it moves forward only after the current command's reply has been
     * matched onto the registers.
     */
    private int mCommandIndex;
    /**
     * Items whose registers are filled in place during a read sequence; getItemListValues sets it
     * before the first command goes out.
     */
    private List<BaseItemEntity> mItemList;
    /**
     * 应答组指令的条件判断
     */
    private final List<ReceiveReadInstructions> mConditions = new ArrayList<>();
    private final Context mContext;
    private final IParamsContract.IModelCallback mModelCallback;
    private String language;
    private static final String FUNCTION_CODE_READ = "03";
    private static final String FUNCTION_CODE_WRITE = "10";
    /**
     * Write commands have their own list and cursor, so a write sequence does not move the read
     * cursor.
     */
    private List<SendInstructions> mWriteCommands = new ArrayList<>();
    private int mWriteCommandIndex;

    public ParamsModel(Context context, IParamsContract.IModelCallback modelCallback) {
        this.mContext = context;
        this.mModelCallback = modelCallback;
    }

    /**
     * Reduces the device language to zh, ja or en, with every other code falling back to en. It
     * then passes the result to static setters on the three entity classes, so later lookups
     * through those classes use it.
     */
    private void setLanguage() {
        language = LanUtils.getLan(mContext);
        if (!"zh".equals(language)) {
            language = LanUtils.getLan(mContext);
            if (!"ja".equals(language)) {
                language = "en";
            } else language = "ja";
        } else language = "zh";
        CatalogEntity.setLanguage(language);
        BaseItemEntity.setLanguage(language);
        OptionRangeEntity.setLanguage(language);
    }

    /**
     * Gives each catalog and item a zero-based index and a one-based id in file order; for
     * example, the third item gets index 2 and id 3. The callback sits in finally, so a JSON error
     * still delivers the catalogs completed before it, which may be an empty list.
     */
    public void getResource() {
        setLanguage();
        Gson gson = new Gson();
        List<CatalogEntity> resultList = new ArrayList<>();
        String json = FileUtils.readTxtFromAssets(mContext, FILE);
        try {
            JSONArray array = new JSONArray(json);
            for (int catalogIndex = 0, catalogCount = array.length(); catalogIndex < catalogCount; catalogIndex++) {
                JSONObject catalogJson = array.getJSONObject(catalogIndex);
                // The Chinese catalog title is read as a required string; it forms the first half
                // of the type key built for each item below.
                String catalogCode = catalogJson.getString("catalogTitle_zh");
                CatalogEntity catalog = gson.fromJson(catalogJson.toString(), CatalogEntity.class);
                catalog.setIndex(catalogIndex);
                catalog.setId(catalogIndex + 1);
                JSONArray itemArray = catalogJson.getJSONArray("items");
                List<BaseItemEntity> itemList = new ArrayList<>(itemArray.length());
                for (int itemIndex = 0, itemCount = itemArray.length(); itemIndex < itemCount; itemIndex++) {
                    JSONObject itemJson = itemArray.getJSONObject(itemIndex);
                    String itemCode = itemJson.getString("itemTitle_zh");
                    BaseItemEntity item;
                    // The key joins the Chinese catalog and item titles with a slash. Three exact
                    // pairs deserialize into their own item subclasses and every other item into
                    // BaseItemEntity, so editing either title in the asset changes which class is
                    // built.
                    String currentCode = catalogCode + "/" + itemCode;
                    switch (currentCode) {
                        case "功能设置/功率因数调节":
                            item = gson.fromJson(itemJson.toString(), PowerFactorItem.class);
                            break;
                        case "防逆流设置/防逆流开关":
                            item = gson.fromJson(itemJson.toString(), AntiSwitchItem.class);
                            break;
                        case "防逆流设置/防逆流主从机选择":
                            item = gson.fromJson(itemJson.toString(), AntiSlaveItem.class);
                            break;
                        default:
                            item = gson.fromJson(itemJson.toString(), BaseItemEntity.class);
                            break;
                    }
                    item.setIndex(itemIndex);
                    item.setId(itemIndex + 1);
                    itemList.add(item);
                }
                catalog.setItems(itemList);
                resultList.add(catalog);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (mModelCallback != null) mModelCallback.getResource(resultList);
        }
    }

    /**
     * Clears the pre-read commands, their cursor and the collected conditions; with the command
     * list emptied, the first branch runs and the catalog's own item list goes to the callback,
     * and getItemListValues fills in the values later.
     */
    public void getItemList(CatalogEntity catalog) {
        mSendCommands.clear();
        mCommandIndex = 0;
        mConditions.clear();
        if (mSendCommands.isEmpty()) {
            if (mModelCallback != null) mModelCallback.getItemList(catalog.getItems());
        } else {
            send(catalog);
        }
    }

    /**
     * 获取参数项列表的值前
     * 通过发送前置数据，判断是否需要继续执行
     *
     * @param catalog 当前目录
     */
    private void send(CatalogEntity catalog) {
        SendInstructions sendCommand = mSendCommands.get(mCommandIndex);
        Log.i("前置数据", sendCommand.toString());
        if (GlobalConfig.getInstance().isBLE()) sendByBLE(catalog, sendCommand);
        else sendByWifi(catalog, sendCommand);
    }

    private void sendByBLE(CatalogEntity catalog, SendInstructions sendCommand) {
        byte[] array = sendCommand.toString().getBytes();
        BleHelper.getInstance().write(array, new BleCommListener() {

            @Override
            public void onWriteSuccess(byte[] value) {

            }

            @Override
            public void onWriteFailed(int status) {
                matchingRegister(null);
            }

            @Override
            public void onNotifySuccess(byte[] value) {
                String resultText = new String(value);
                Log.i("应答数据", resultText.toUpperCase());

                if (CommandUtils.isBLEReplyCommandValid(resultText)) {
                    BLEReplyOfReadCommand readInstruction = new BLEReplyOfReadCommand(resultText);
                    mConditions.add(readInstruction);
                    //发送后续指令并存储返回数据
                    if (mCommandIndex < mSendCommands.size() - 1) {
                        mCommandIndex++;
                        send(catalog);
                    } else {
                        //发送完成，全部收到
                        List<BaseItemEntity> list = new ArrayList<>(catalog.getItems());
                        itemListCallback(list);
                    }
                } else {
                    List<BaseItemEntity> list = new ArrayList<>(catalog.getItems());
                    itemListCallback(list);
                }
            }

            @Override
            public void onNotifyTimeout() {
                Log.i("应答数据", "超时");
                //报错：通讯超时
                List<BaseItemEntity> list = new ArrayList<>(catalog.getItems());
                itemListCallback(list);
            }
        });
    }

    private void sendByWifi(CatalogEntity catalog, SendInstructions sendCommand) {
        byte[] bytes = HexConversionUtils.hexToBytes(sendCommand.toString());
        new SocketTask(bytes, new TaskCallback() {

            @Override
            public void success(String result) {
                Log.i("应答数据", result.toUpperCase());
                WifiReplyOfReadCommand readInstruction;
                try {
                    readInstruction = new WifiReplyOfReadCommand(result);
                } catch (Exception e) {
                    //返回数据错误
                    List<BaseItemEntity> list = new ArrayList<>(catalog.getItems());
                    mModelCallback.getItemList(list);
                    return;
                }
                if (sendCommand instanceof WifiSendOfReadCommand && CommandUtils.isWifiReadReplyCommandValid((WifiSendOfReadCommand) sendCommand, readInstruction)) {//校验成功
                    mConditions.add(readInstruction);
                    //发送后续指令并存储返回数据
                    if (mCommandIndex < mSendCommands.size() - 1) {
                        mCommandIndex++;
                        send(catalog);
                    } else {
                        //发送完成，全部收到，组装参数项列表
                        List<BaseItemEntity> list = new ArrayList<>(catalog.getItems());
                        mModelCallback.getItemList(list);
                    }
                } else {//校验失败，结束发送，组装数据
                    //报错：数据验证失败
                    List<BaseItemEntity> list = new ArrayList<>(catalog.getItems());
                    mModelCallback.getItemList(list);
                }
            }

            @Override
            public void fail() {
                Log.i("应答数据", "超时");
                //报错：通讯超时
                List<BaseItemEntity> list = new ArrayList<>(catalog.getItems());
                mModelCallback.getItemList(list);
            }
        }).execute();
    }

    private void itemListCallback(List<BaseItemEntity> itemList) {
        mModelCallback.getItemList(itemList);
    }

    /**
     * Starts a read sequence for the catalog. getItemValue fires for each item whose registers one
     * command fully covers, and allItemsComplete fires after the last command is handled.
     */
    public void getItemListValues(CatalogEntity catalog, List<BaseItemEntity> itemList) {
        mItemList = itemList;
        mSendCommands = getCommands(catalog);
        mCommandIndex = 0;
        read();
    }

    /**
     * 需要读取的指令列表
     *
     * @param catalog 当前目录
     * @return 指令列表
     */
    private List<SendInstructions> getCommands(CatalogEntity catalog) {
        List<SendInstructions> result = new ArrayList<>();
        // Each entry reads an inclusive range of four-digit hex addresses. 001B to 001E covers
        // addresses 27 through 30, four registers, while a single address such as 002B reads one
        // register.
        switch (catalog.getCatalogTitle_zh()) {
            case "功能设置":
                result.add(getInstruction("002B", "002B"));
                result.add(getInstruction("002E", "002E"));
                result.add(getInstruction("002F", "002F"));
                result.add(getInstruction("0031", "0031"));
                result.add(getInstruction("0027", "0027"));
                result.add(getInstruction("0028", "0028"));
                result.add(getInstruction("0015", "0015"));
                result.add(getInstruction("0036", "0036"));
                break;
            case "电网设置":
                result.add(getInstruction("001B", "001E"));
                result.add(getInstruction("0022", "0025"));
                break;
            case "防逆流设置":
                result.add(getInstruction("0039", "0039"));
                result.add(getInstruction("00C0", "00C1"));
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Builds a read request for the active transport; the Wi-Fi form also carries the device
     * serial number from DeviceEntity and the read function code, while the BLE form carries only
     * the address range.
     */
    private SendInstructions getInstruction(String startAddress, String endAddress) {
        if (GlobalConfig.getInstance().isBLE()) return new BLESendOfReadCommand(startAddress, endAddress);
        else
            return new WifiSendOfReadCommand(DeviceEntity.getInstance().getDeviceSN(), FUNCTION_CODE_READ, startAddress, endAddress);
    }

    /**
     * Builds a write request for the active transport; like the read form, the Wi-Fi version adds
     * the serial number and the write function code, and both carry the value string.
     */
    private SendInstructions getWriteInstruction(String startAddress, String endAddress, String value) {
        if (GlobalConfig.getInstance().isBLE()) return new BLESendOfWriteCommand(startAddress, endAddress, value);
        else
            return new WifiSendOfWriteCommand(DeviceEntity.getInstance().getDeviceSN(), FUNCTION_CODE_WRITE, startAddress, endAddress, value);
    }

    /**
     * 开始读取数据
     */
    private void read() {
        // The reply handlers in readByBLE and readByWifi call matchingRegister and
        // readNotifyComplete, which use this same cursor position.
        SendInstructions sendCommand = mSendCommands.get(mCommandIndex);
        Log.i("发送数据", sendCommand.toString());
        if (GlobalConfig.getInstance().isBLE()) readByBLE(sendCommand);
        else readByWifi(sendCommand);
    }

    private void readByBLE(SendInstructions sendCommand) {
        // The BLE payload is the command text encoded in the platform default charset, whereas the
        // Wi-Fi path decodes the same text as hex into raw bytes.
        byte[] array = sendCommand.toString().getBytes();
        BleHelper.getInstance().write(array, new BleCommListener() {

            @Override
            public void onWriteSuccess(byte[] value) {

            }

            @Override
            public void onWriteFailed(int status) {
                // A failed BLE write sets every register in this command's range to an empty
                // string.
                matchingRegister(null);
            }

            @Override
            public void onNotifySuccess(byte[] value) {
                String resultText = new String(value);
                Log.i("应答数据", resultText.toUpperCase());

                // A reply that fails validation is treated like no reply: registers in range
                // become empty strings, and the sequence still moves on to the next command.
                if (CommandUtils.isBLEReplyCommandValid(resultText)) {
                    BLEReplyOfReadCommand readInstruction = new BLEReplyOfReadCommand(resultText);
                    matchingRegister(readInstruction);
                } else matchingRegister(null);

                readNotifyComplete();
            }

            @Override
            public void onNotifyTimeout() {
                Log.i("应答数据", "超时");

                //报错：通讯超时
                matchingRegister(null);

                readNotifyComplete();
            }
        });
    }

    private void readByWifi(SendInstructions sendCommand) {
        // The command text is hex, so each pair of characters becomes one byte before SocketTask
        // sends it.
        byte[] bytes = HexConversionUtils.hexToBytes(sendCommand.toString());
        new SocketTask(bytes, new TaskCallback() {

            @Override
            public void success(String result) {
                Log.i("应答数据", result.toUpperCase());
                WifiReplyOfReadCommand readInstruction;
                try {
                    // If the reply cannot be parsed, the registers are blanked and the sequence
                    // continues, so one bad reply does not stop later reads.
                    readInstruction = new WifiReplyOfReadCommand(result);
                } catch (Exception e) {
                    //返回错误
                    matchingRegister(null);
                    readNotifyComplete();
                    return;
                }
                // Validation checks the reply against the request that produced it. That needs the
                // request to be a Wi-Fi read command, and any other type counts as a failed check.
                if (sendCommand instanceof WifiSendOfReadCommand && CommandUtils.isWifiReadReplyCommandValid((WifiSendOfReadCommand) sendCommand, readInstruction)) {//校验成功
                    //匹配寄存器
                    matchingRegister(readInstruction);
                } else {//校验失败，组装数据
                    //报错：数据验证失败
                    matchingRegister(null);
                }

                readNotifyComplete();
            }

            @Override
            public void fail() {
                Log.i("应答数据", "超时");

                //报错：通讯超时
                matchingRegister(null);

                readNotifyComplete();
            }
        }).execute();
    }

    /**
     * 读取返回结果完成，继续发送之后的指令
     */
    private void readNotifyComplete() {
        // While commands remain, the cursor moves on and the next read is sent 500 ms later. The
        // cast requires mContext to be an Activity, and the no-argument Handler binds to the
        // Looper of the thread running this method. The eight-command 功能设置 list adds seven pauses,
        // at least 3.5 s in total.
        if (mCommandIndex < mSendCommands.size() - 1) {//未发送完成
            mCommandIndex++;
            new Handler().postDelayed(() -> ((Activity) mContext).runOnUiThread(this::read), 500L);
        } else {//发送完成
            // Reached once the last command's reply, failure or timeout has been matched.
            if (mModelCallback != null) mModelCallback.allItemsComplete();
        }
    }

    /**
     * 匹配寄存器
     *
     * @param readInstruction 应答数据
     */
    private void matchingRegister(ReceiveReadInstructions readInstruction) {
        // For each item, noData starts at its register count and drops by one for each register
        // whose address falls inside this command's range. The value is taken at offset address
        // minus start: with a 001B–001E read, register 001D gives 29 − 27 = 2 and takes values[2].
        // A null reply, null values or too short an array stores an empty string instead.
        SendInstructions sendCommand = mSendCommands.get(mCommandIndex);
        //匹配数据
        for (BaseItemEntity item : mItemList) {
            int noData = item.getRegisters().size();
            for (RegisterEntity register : item.getRegisters()) {
                int startAddress = sendCommand.getStartAddress();
                int endAddress = sendCommand.getEndAddress();
                int address = HexConversionUtils.hexToDec_U16(register.getAddress());
                if (address >= startAddress && address <= endAddress) {
                    int index = address - startAddress;
                    if (null == readInstruction || null == readInstruction.getValues() || readInstruction.getValues().length <= index) {
                        register.setValue("");
                        Log.i("数据", "参数：" + item.getItemTitle_zh() + "，地址：" + register.getAddress() + "，数据：为空");
                    } else {
                        register.setValue(readInstruction.getValues()[index]);
                        Log.i("数据", "参数：" + item.getItemTitle_zh() + "，地址：" + register.getAddress() + "，数据：" + readInstruction.getValues()[index]);
                    }
                    noData--;
                }
            }
            //一个参数项集齐所有数据
            if (noData == 0) {
                // noData reaches zero only when this one range covered every register of the item,
                // so the item is parsed and reported now. An item with no registers reaches zero
                // on every call and is reported after each command.
                item.parsingValues();
                if (null != mModelCallback) mModelCallback.getItemValue(item);
            }
        }
    }

    /**
     * Writes a value with one command spanning the item's first register address through its last.
     * The item needs at least one register, and the value string goes into the command unchanged.
     */
    public void setValue(BaseItemEntity item, String value) {
        mWriteCommands.clear();
        mWriteCommandIndex = 0;

        mWriteCommands.add(getWriteInstruction(item.getRegisters().get(0).getAddress(), item.getRegisters().get(item.getRegisters().size() - 1).getAddress(), value));

        write();
    }

    /**
     * 开始写入数据
     */
    private void write() {
        // setValue queues exactly one command, so the first valid reply ends the sequence with
        // writeSuccess.
        SendInstructions writeCommand = mWriteCommands.get(mWriteCommandIndex);
        Log.i("发送数据", writeCommand.toString());
        if (GlobalConfig.getInstance().isBLE()) writeByBLE(writeCommand);
        else writeByWifi(writeCommand);
    }

    /**
     * BLE gives three different messages: a failed transmission reports the write-error text, an
     * invalid reply the write-failed text, and no reply the reply-timeout text.
     */
    private void writeByBLE(SendInstructions sendCommand) {
        byte[] array = sendCommand.toString().getBytes();
        BleHelper.getInstance().write(array, new BleCommListener() {

            @Override
            public void onWriteSuccess(byte[] value) {

            }

            @Override
            public void onWriteFailed(int status) {
                //报错：通讯错误
                mModelCallback.writeFailed(mContext.getString(R.string.local_deye_5408_write_error));
            }

            @Override
            public void onNotifySuccess(byte[] value) {
                String resultText = new String(value);
                Log.i("应答数据", resultText.toUpperCase());
                if (!CommandUtils.isBLEReplyCommandValid(resultText)) {//校验失败
                    //报错：写入失败
                    mModelCallback.writeFailed(mContext.getString(R.string.local_deye_5408_write_failed));
                } else {
                    if (mWriteCommandIndex < mWriteCommands.size() - 1) {//未发送完成
                        mWriteCommandIndex++;
                        write();
                    } else {//发送完成,全部成功
                        mModelCallback.writeSuccess();
                    }
                }
            }

            @Override
            public void onNotifyTimeout() {
                Log.i("应答数据", "超时");

                //报错：超时
                mModelCallback.writeFailed(mContext.getString(R.string.local_deye_5408_error_reply_timeout));
            }
        });
    }

    private void writeByWifi(SendInstructions writeCommand) {
        byte[] bytes = HexConversionUtils.hexToBytes(writeCommand.toString());
        new SocketTask(bytes, new TaskCallback() {

            @Override
            public void success(String result) {
                Log.i("应答数据", result.toUpperCase());
                WifiReplyOfWriteCommand writeInstruction;
                // A reply that cannot be parsed goes to this callback's own fail(). So on Wi-Fi,
                // parse errors, failed validation and socket failures all report the same
                // write-error message.
                try {
                    writeInstruction = new WifiReplyOfWriteCommand(result);
                } catch (Exception e) {//适配返回错误数据的
                    fail();
                    return;
                }
                // Like the read path, validation compares the reply with its request and needs the
                // request to be a Wi-Fi write command.
                if (writeCommand instanceof WifiSendOfWriteCommand && CommandUtils.isWifiWriteReplyCommandValid((WifiSendOfWriteCommand) writeCommand, writeInstruction)) {//校验成功
                    if (mWriteCommandIndex < mWriteCommands.size() - 1) {//未发送完成
                        mWriteCommandIndex++;
                        write();
                    } else {//发送完成,全部成功
                        mModelCallback.writeSuccess();
                    }
                } else {//校验失败
                    fail();
                }
            }

            @Override
            public void fail() {
                Log.i("应答数据", "超时");

                //报错：超时
                mModelCallback.writeFailed(mContext.getString(R.string.local_deye_5408_write_error));
            }
        }).execute();
    }
}
