/*
 * Loads the charger's parameter catalogs from a bundled JSON asset, then reads and writes the
 * device registers behind each parameter over BLE or a Wi-Fi socket, depending on
 * GlobalConfig.isBLE(). getResource builds the catalog and item entities. getItemListValues builds
 * a per-catalog list of register-range read commands and sends them one at a time, each reply
 * filling matching RegisterEntity values before the next read is scheduled. setValue sends a
 * single write covering an item's first to last register. The read chain shares mSendCommands,
 * mCommandIndex and mItemList across asynchronous callbacks, so one sequence should finish before
 * another starts.
 */
package com.draradex.localmode.deye_charge_full.model;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.draradex.localmode.deye_charge_full.R;
import com.draradex.localmode.deye_charge_full.bean.DeviceEntity;
import com.draradex.localmode.deye_charge_full.bean.command.BLE.BLEReplyOfReadCommand;
import com.draradex.localmode.deye_charge_full.bean.command.BLE.BLESendOfReadCommand;
import com.draradex.localmode.deye_charge_full.bean.command.BLE.BLESendOfWriteCommand;
import com.draradex.localmode.deye_charge_full.bean.command.base.ReceiveReadInstructions;
import com.draradex.localmode.deye_charge_full.bean.command.base.SendInstructions;
import com.draradex.localmode.deye_charge_full.bean.command.wifi.WifiReplyOfReadCommand;
import com.draradex.localmode.deye_charge_full.bean.command.wifi.WifiReplyOfWriteCommand;
import com.draradex.localmode.deye_charge_full.bean.command.wifi.WifiSendOfReadCommand;
import com.draradex.localmode.deye_charge_full.bean.command.wifi.WifiSendOfWriteCommand;
import com.draradex.localmode.deye_charge_full.bean.item.BaseItemEntity;
import com.draradex.localmode.deye_charge_full.bean.item.CatalogEntity;
import com.draradex.localmode.deye_charge_full.bean.item.ChargeEnableItem;
import com.draradex.localmode.deye_charge_full.bean.item.ChargeWorkMode;
import com.draradex.localmode.deye_charge_full.bean.item.CommunicationMode;
import com.draradex.localmode.deye_charge_full.bean.item.GroundItem;
import com.draradex.localmode.deye_charge_full.bean.item.LeakageItem;
import com.draradex.localmode.deye_charge_full.bean.item.OffGridEvChargeItem;
import com.draradex.localmode.deye_charge_full.bean.item.OptionRangeEntity;
import com.draradex.localmode.deye_charge_full.bean.item.RegisterEntity;
import com.draradex.localmode.deye_charge_full.bean.item.WorkPointItem;
import com.draradex.localmode.deye_charge_full.config.GlobalConfig;
import com.draradex.localmode.deye_charge_full.contract.IParamsContract;
import com.draradex.localmode.deye_charge_full.task.SocketTask;
import com.draradex.localmode.deye_charge_full.task.TaskCallback;
import com.draradex.localmode.deye_charge_full.util.CommandUtils;
import com.draradex.localmode.deye_charge_full.util.FileUtils;
import com.draradex.localmode.deye_charge_full.util.HexConversionUtils;
import com.draradex.localmode.deye_charge_full.util.LanUtils;
import com.draradex.localmodelibraryble.helper.BleHelper;
import com.draradex.localmodelibraryble.listener.BleCommListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ParamsModel {

    /**
     * Function codes placed in Wi-Fi command frames: the read one goes into every
     * WifiSendOfReadCommand, the write one into every WifiSendOfWriteCommand.
     */
    private static final String FUNCTION_CODE_READ = "03";
    private static final String FUNCTION_CODE_WRITE = "10";
    /**
     * Asset holding a JSON array of catalogs, each with an "items" array; read by getResource.
     */
    private static final String FILE = "local_deye_charge_params.json";
    private static final String TAG = "=";

    /**
     * Must be an Activity when values are read, because readNotifyComplete casts it to Activity to
     * post the next read on the UI thread.
     */
    private final Context mContext;
    /**
     * Receives parsed catalogs, item lists, per-item values, the end-of-read signal and write
     * outcomes.
     */
    private final IParamsContract.IModelCallback mModelCallback;

    private String language;

    public ParamsModel(Context context, IParamsContract.IModelCallback modelCallback) {
        mContext = context;
        mModelCallback = modelCallback;
    }

    /*-----------------------------------------------获取UI资源-------------------------------------------------------*/

    private void setLanguage() {
        // Any language other than Chinese or Japanese falls back to English, so "zh" stays "zh",
        // "ja" becomes "ja" and e.g. "fr" becomes "en".
        String language = "zh";
        if (!"zh".equals(LanUtils.getLan(mContext))) {
            if ("ja".equals(LanUtils.getLan(mContext))) {
                language = "ja";
            } else {
                language = "en";
            }

        }
        // The same code is pushed into three entity classes so catalogs, items and option ranges
        // all pick the same language.
        CatalogEntity.setLanguage(language);
        BaseItemEntity.setLanguage(language);
        OptionRangeEntity.setLanguage(language);
    }

    public void getResource() {

        // The language is set before any entity is parsed so that every entity built below sees
        // it.
        setLanguage();

        Gson gson = new Gson();
        List<CatalogEntity> catalogEntities = new ArrayList<>();
        // The whole asset is read as one string; a JSONException from malformed content is caught
        // below.
        String catalogJsonStr = FileUtils.readTxtFromAssets(mContext, FILE);

        try {
            // Each array element becomes one catalog, numbered by position: index i and id i + 1,
            // so the first catalog has index 0 and id 1.
            JSONArray catalogsObject = new JSONArray(catalogJsonStr);
            for (int i = 0, catalogLength = catalogsObject.length(); i < catalogLength; i++) {
                JSONObject catalogObject = catalogsObject.getJSONObject(i);
                String catalogTitle_zh = catalogObject.getString("catalogTitle_zh");
                // Gson fills the catalog's own fields, while its items are built separately below
                // and replace whatever Gson set, via setItems.
                CatalogEntity catalogEntity = gson.fromJson(catalogObject.toString(), CatalogEntity.class);
                catalogEntity.setIndex(i);
                catalogEntity.setId(i + 1);

                JSONArray itemsArray = catalogObject.getJSONArray("items");
                List<BaseItemEntity> baseParamsEntities = new ArrayList<>(itemsArray.length());

                for (int j = 0, jLength = itemsArray.length(); j < jLength; j++) {
                    JSONObject item = itemsArray.getJSONObject(j);

                    // The key joins the Chinese catalog and item titles, e.g. "工作模式/工作时间点1", and
                    // chooses which BaseItemEntity subclass Gson instantiates.
                    String key = catalogTitle_zh + "/" + item.getString("itemTitle_zh");

                    BaseItemEntity baseItemEntity;
                    switch (key) {
                        case "基础配置/通讯模式":
                            baseItemEntity = gson.fromJson(item.toString(), CommunicationMode.class);
                            break;
                        case "基础配置/离网关断使能":
                            baseItemEntity = gson.fromJson(item.toString(), OffGridEvChargeItem.class);
                            break;
                        case "基础配置/漏电流故障屏蔽":
                            baseItemEntity = gson.fromJson(item.toString(), LeakageItem.class);
                            break;
                        case "基础配置/接地故障屏蔽":
                            baseItemEntity = gson.fromJson(item.toString(), GroundItem.class);
                            break;
                        case "工作模式/工作模式":
                            baseItemEntity = gson.fromJson(item.toString(), ChargeWorkMode.class);
                            break;
                        case "工作模式/充电使能-时间点1":
                        case "工作模式/充电使能-时间点2":
                        case "工作模式/充电使能-时间点3":
                        case "工作模式/充电使能-时间点4":
                            baseItemEntity = gson.fromJson(item.toString(), ChargeEnableItem.class);
                            break;
                        case "工作模式/工作时间点1":
                        case "工作模式/工作时间点2":
                        case "工作模式/工作时间点3":
                        case "工作模式/工作时间点4":
                            baseItemEntity = gson.fromJson(item.toString(), WorkPointItem.class);
                            break;
                        // Items without a dedicated subclass are parsed as plain BaseItemEntity.
                        default:
                            baseItemEntity = gson.fromJson(item.toString(), BaseItemEntity.class);
                            break;
                    }

                    // Item numbering restarts in each catalog, so the third item of any catalog
                    // gets index 2 and id 3.
                    baseItemEntity.setIndex(j);
                    baseItemEntity.setId(1 + j);

                    baseParamsEntities.add(baseItemEntity);

                }

                // A catalog joins the result only after all its items parse, so a catalog that
                // fails part-way is left out.
                catalogEntity.setItems(baseParamsEntities);
                catalogEntities.add(catalogEntity);

            }
        } catch (JSONException e) {
            // Parsing stops at the first JSON error; catalogs already completed are kept.
            e.printStackTrace();
        } finally {
            // The callback runs even after an exception, so the view always receives a list,
            // possibly partial or empty.
            if (mModelCallback != null) {
                mModelCallback.getResource(catalogEntities);
            }
        }

    }

    /**
     * 获取目录属性列表
     */
    public void getItemList(CatalogEntity catalogEntity) {

        // Resets the shared command state; the list is left empty, so the first branch below runs
        // and the catalog's parsed items are returned without device traffic.
        mSendCommands.clear();
        mCommandIndex = 0;

        mConditions.clear();

        if (mSendCommands.isEmpty()) {
            if (mModelCallback != null) {
                mModelCallback.getItemList(catalogEntity.getItems());
            }
        } else {
            send(catalogEntity);
        }

    }

    private void send(CatalogEntity catalogEntity) {

        // Sends the command at mCommandIndex; the reply handlers advance the index and call back
        // here until the list is exhausted.
        SendInstructions instruction = mSendCommands.get(mCommandIndex);
        Log.i("前置数据", instruction.toString());

        if (GlobalConfig.getInstance().isBLE()) {
            sendByBLE(catalogEntity, instruction);
        } else {
            sendByWifi(catalogEntity, instruction);
        }

    }

    private void sendByBLE(final CatalogEntity catalogEntity, SendInstructions instruction) {
        // BLE commands are sent as the bytes of the instruction text, whereas Wi-Fi commands are
        // hex-decoded first.
        byte[] send = instruction.toString().getBytes();
        BleHelper.getInstance().write(send, new BleCommListener() {
            @Override
            public void onWriteFailed(int status) {
                // matchingRegister(null) clears the values of any registers in the current
                // command's range.
                matchingRegister(null);
            }

            @Override
            public void onWriteSuccess(byte[] value) {

            }

            @Override
            public void onNotifyTimeout() {
                Log.i("应答数据", "超时");
                // On timeout the catalog's items are returned as a new list holding the same
                // entity objects, with no further commands sent.
                List<BaseItemEntity> baseItemEntities = new ArrayList<>(catalogEntity.getItems());
                itemListCallback(baseItemEntities);
            }

            @Override
            public void onNotifySuccess(byte[] value) {
                String temp = new String(value);
                Log.i("应答数据", temp.toUpperCase());
                // Only valid replies are stored in mConditions and let the chain continue; an
                // invalid reply ends it and returns the items.
                if (CommandUtils.isBLEReplyCommandValid(temp)) {
                    BLEReplyOfReadCommand bleReplyOfReadCommand = new BLEReplyOfReadCommand(temp);
                    mConditions.add(bleReplyOfReadCommand);

                    if (mCommandIndex < mSendCommands.size() - 1) {
                        mCommandIndex++;
                        send(catalogEntity);
                    } else {
                        List<BaseItemEntity> mList = new ArrayList<>(catalogEntity.getItems());
                        itemListCallback(mList);
                    }

                } else {
                    List<BaseItemEntity> mList = new ArrayList<>(catalogEntity.getItems());
                    itemListCallback(mList);
                }

            }

        });
    }

    private void sendByWifi(final CatalogEntity catalogEntity, SendInstructions instruction) {
        // The instruction text is a hex string converted to raw bytes for the socket.
        byte[] send = HexConversionUtils.hexToBytes(instruction.toString());


            new SocketTask(send, new TaskCallback() {

                @Override
                public void success(String value) {
                    Log.i("应答数据", value.toUpperCase());
                    WifiReplyOfReadCommand wifiRead;
                    try {
                        wifiRead = new WifiReplyOfReadCommand(value);
                    } catch (Exception e) {
                        List<BaseItemEntity> mList = new ArrayList<>(catalogEntity.getItems());
                        mModelCallback.getItemList(mList);
                        return;
                    }
                    // The reply must both parse and pass CommandUtils' check against the read
                    // command that was sent before it is recorded.
                    if (instruction instanceof WifiSendOfReadCommand && CommandUtils.isWifiReadReplyCommandValid(((WifiSendOfReadCommand) instruction), wifiRead)) {

                        mConditions.add(wifiRead);

                        if (mCommandIndex < mSendCommands.size() - 1) {
                            mCommandIndex++;
                            send(catalogEntity);
                        } else {
                            List<BaseItemEntity> mList = new ArrayList<>(catalogEntity.getItems());
                            mModelCallback.getItemList(mList);
                        }
                    }else{
                        List<BaseItemEntity> mList = new ArrayList<>(catalogEntity.getItems());
                        mModelCallback.getItemList(mList);
                    }

                }

                @Override
                public void fail() {
                    Log.i("应答数据", "超时");
                    List<BaseItemEntity> mList = new ArrayList<>(catalogEntity.getItems());
                    mModelCallback.getItemList(mList);
                }
            }).execute();
        }


    private void itemListCallback(List<BaseItemEntity> baseItemEntities) {
        mModelCallback.getItemList(baseItemEntities);
    }

    /*------------------------------------------获取属性值---------------------------------------------------*/

    private List<SendInstructions> mSendCommands = new ArrayList<>();
    private int mCommandIndex;
    /**
     * Replies collected by the item-list chain, in the order their commands were sent.
     */
    private final List<ReceiveReadInstructions> mConditions = new ArrayList<>();
    /**
     * The items whose registers are filled by matchingRegister during the current read sequence.
     */
    private List<BaseItemEntity> mItemList;

    /**
     * 获取属性的值
     *
     * @param catalogEntity 展开的目录
     * @param itemList      目录属性列表
     */
    public void getItemListValues(CatalogEntity catalogEntity, List<BaseItemEntity> itemList) {
        // State is set up before read(): the target items, the commands for this catalog and an
        // index of 0.
        this.mItemList = itemList;
        mSendCommands = getCommands(catalogEntity);

        mCommandIndex = 0;

        read();

    }

    /**
     * 获取不同类别的发送指令集
     *
     * @param catalogEntity 展开的类别
     * @return 发送指令集
     */
    private List<SendInstructions> getCommands(CatalogEntity catalogEntity) {
        List<SendInstructions> tempCommands = new ArrayList<>();
        // Matches either the English or the Chinese title; any other catalog gets an empty command
        // list.
        switch (catalogEntity.getCatalogTitle_zh()) {
            case "Working Mode":
            case "工作模式":
                if (GlobalConfig.getInstance().isBLE()) {
                    // Each command covers an inclusive register range given as hex strings, e.g.
                    // "0018" to "001C"; single-register reads use the same start and end.
                    tempCommands.add(getInstruction("0015", "0015"));
                    tempCommands.add(getInstruction("0018", "001C"));
                } else {
                    tempCommands.add(getInstruction("0015", "0015"));
                    tempCommands.add(getInstruction("0018", "001C"));
                }
                break;
            case "Foundation Configuration":
            case "基础配置":
                if (GlobalConfig.getInstance().isBLE()) {
                    tempCommands.add(getInstruction("000A", "000A"));
                    tempCommands.add(getInstruction("000E", "0013"));
                    tempCommands.add(getInstruction("0015", "0016"));
                    tempCommands.add(getInstruction("0025", "0025"));
                    tempCommands.add(getInstruction("003B", "003D"));

                } else {
                    tempCommands.add(getInstruction("000A", "000A"));
                    tempCommands.add(getInstruction("000E", "0013"));
                    tempCommands.add(getInstruction("0015", "0016"));
                    tempCommands.add(getInstruction("0025", "0025"));
                    tempCommands.add(getInstruction("003B", "003D"));

                }
                break;
            default:
                break;
        }

        return tempCommands;

    }

    /**
     * 创建指令
     *
     * @param startAddress 开始地址
     * @param endAddress   结束地址
     * @return 指令
     */
    private SendInstructions getInstruction(String startAddress, String endAddress) {
        if (GlobalConfig.getInstance().isBLE()) {
            return new BLESendOfReadCommand(startAddress, endAddress);
        } else {
            // Wi-Fi read commands also carry the device serial number from DeviceEntity and the
            // read function code.
            return new WifiSendOfReadCommand(DeviceEntity.getInstance().getDeviceSN(), FUNCTION_CODE_READ, startAddress, endAddress);

        }
    }

    /**
     * 创建写入指令
     *
     * @param startAddress 寄存器开始地址
     * @param endAddress   寄存器结束地址
     * @param value        对应数值
     * @return Send指令
     */
    private SendInstructions getWriteInstruction(String startAddress, String endAddress, String value) {
        if (GlobalConfig.getInstance().isBLE()) {
            return new BLESendOfWriteCommand(startAddress, endAddress, value);
        } else {
            // Wi-Fi write commands carry the serial number, the write function code, the register
            // range and the new value.
            return new WifiSendOfWriteCommand(DeviceEntity.getInstance().getDeviceSN(), FUNCTION_CODE_WRITE, startAddress, endAddress, value);

        }
    }


    /*-----------------------------------读取/写入值------------------------------------------*/


    private void read() {

        // Expects an entry at mCommandIndex, so the catalog must have produced at least one
        // command.
        SendInstructions instruction = mSendCommands.get(mCommandIndex);
        Log.i("发送数据", instruction.toString());

        if (GlobalConfig.getInstance().isBLE()) {
            readByBLE(instruction);
        } else {
            readByWifi(instruction);
        }

    }

    private void readByBLE(SendInstructions instruction) {
        byte[] send = instruction.toString().getBytes();
        BleHelper.getInstance().write(send, new BleCommListener() {
            @Override
            public void onWriteFailed(int status) {
                // A failed BLE write blanks this range's registers; unlike a timeout or a reply,
                // it does not advance to the next command.
                matchingRegister(null);
            }

            @Override
            public void onWriteSuccess(byte[] value) {

            }

            @Override
            public void onNotifyTimeout() {
                Log.i("应答数据", "超时");
                // Timeouts blank the range's registers, and the sequence still moves on so later
                // ranges are read.
                matchingRegister(null);
                readNotifyComplete();
            }

            @Override
            public void onNotifySuccess(byte[] value) {
                String temp = new String(value);
                Log.i("应答数据", temp.toUpperCase());
                if (CommandUtils.isBLEReplyCommandValid(temp)) {
                    BLEReplyOfReadCommand bleReplyOfReadCommand = new BLEReplyOfReadCommand(temp);
                    matchingRegister(bleReplyOfReadCommand);
                } else {
                    matchingRegister(null);
                }

                // Runs whether the reply was valid or not, so each command is tried exactly once.
                readNotifyComplete();
            }

        });
    }

    private void readByWifi(SendInstructions instruction) {
        byte[] send = HexConversionUtils.hexToBytes(instruction.toString());
        new SocketTask(send, new TaskCallback() {

            @Override
            public void success(String value) {
                Log.i("应答数据", value.toUpperCase());
                WifiReplyOfReadCommand wifiRead;
                try {
                    wifiRead = new WifiReplyOfReadCommand(value);
                } catch (Exception e) {
                    matchingRegister(null);
                    readNotifyComplete();
                    return;
                }
                // Valid replies fill the registers; a reply rejected by CommandUtils blanks them
                // instead.
                if (instruction instanceof WifiSendOfReadCommand && CommandUtils.isWifiReadReplyCommandValid(((WifiSendOfReadCommand) instruction), wifiRead)) {
                    matchingRegister(wifiRead);
                } else {
                    matchingRegister(null);
                }

                readNotifyComplete();
            }

            @Override
            public void fail() {
                Log.i("应答数据", "超时");
                matchingRegister(null);
                readNotifyComplete();
            }
        }).execute();
    }

    private void readNotifyComplete() {
        // Advances while commands remain; the last reply triggers allItemsComplete.
        if (mCommandIndex < mSendCommands.size() - 1) {
            mCommandIndex++;
            // The next read starts 500 ms later and is posted through the Activity's
            // runOnUiThread; new Handler() needs a Looper on the calling thread.
            new Handler().postDelayed(() -> ((Activity) mContext).runOnUiThread(ParamsModel.this::read), 500);
        } else {
            if (mModelCallback != null) {
                mModelCallback.allItemsComplete();
            }
        }
    }

    /**
     * 匹配属性中的寄存器数值
     *
     * @param conditionCommand 应答指令
     */
    private void matchingRegister(ReceiveReadInstructions conditionCommand) {

        // The range is taken from the command at mCommandIndex, so the index must not be advanced
        // before this runs.
        SendInstructions currentCommand = mSendCommands.get(mCommandIndex);

        for (BaseItemEntity baseItemEntity : mItemList) {
            // count tracks how many of the item's registers are still outside this command's
            // range.
            int count = baseItemEntity.getRegisters().size();
            for (RegisterEntity registerEntity : baseItemEntity.getRegisters()) {
                int startAddress = currentCommand.getStartAddress();
                int endAddress = currentCommand.getEndAddress();
                // Register addresses are stored as hex strings and parsed for comparison with the
                // command's integer bounds.
                int address = HexConversionUtils.hexToDec_U16(registerEntity.getAddress());

                // Both bounds are inclusive.
                if (address >= startAddress && address <= endAddress) {
                    // The offset picks the value from the reply; e.g. with start 14, end 19 and
                    // address 17, index is 3, so values[3] is used.
                    int index = address - startAddress;
                    // A missing reply, missing values or too few values (e.g. only 3 values for
                    // index 3) blanks the register with "".
                    if (conditionCommand == null || conditionCommand.getValues() == null || conditionCommand.getValues().length <= index) {
                        registerEntity.setValue("");
                        Log.i("数据", "参数：" + baseItemEntity.getItemTitle_zh() + "，地址：" + registerEntity.getAddress() + "，数据：为空");
                    } else {
                        registerEntity.setValue(conditionCommand.getValues()[index]);
                        Log.i("数据", "参数：" + baseItemEntity.getItemTitle_zh() + "，地址：" + registerEntity.getAddress() + "，数据：" + conditionCommand.getValues()[index]);
                    }

                    // Decremented once for each register in range; registers outside the range
                    // leave it unchanged.
                    count--;
                }
            }

            // The item is parsed and reported only when all of its registers fall inside this one
            // command's range; an item with no registers has count 0 and is reported on every
            // call.
            if (count == 0) {
                baseItemEntity.parsingValues();
                if (mModelCallback != null) {
                    mModelCallback.getItemValue(baseItemEntity);
                }

            }

        }

    }

    /*-------------------------------------设置属性值---------------------------------------------*/

    private List<SendInstructions> mWriteCommands = new ArrayList<>();

    private int mWriteCommandIndex;

    /**
     * 设置属性值
     *
     * @param baseItemEntity 属性
     * @param sendData       修改后的值
     */
    public void setValue(BaseItemEntity baseItemEntity, String sendData) {

        // Each call replaces any previous write sequence.
        mWriteCommands.clear();
        mWriteCommandIndex = 0;

        // One write spans the address of the item's first register to that of its last, so the
        // registers are expected in ascending address order and the list must not be empty.
        mWriteCommands.add(getWriteInstruction
                (baseItemEntity.getRegisters().get(0).getAddress(), baseItemEntity.getRegisters().get(baseItemEntity.getRegisters().size() - 1).getAddress(), sendData));

        write();

    }

    private void write() {
        // Sends the write at mWriteCommandIndex; a valid reply advances the index until
        // writeSuccess.
        SendInstructions instruction = mWriteCommands.get(mWriteCommandIndex);
        Log.i("发送数据", instruction.toString());

        if (GlobalConfig.getInstance().isBLE()) {
            writeByBLE(instruction);
        } else {
            writeByWifi(instruction);
        }

    }

    private void writeByBLE(SendInstructions instruction) {
        BleHelper.getInstance().write(instruction.toString().getBytes(), new BleCommListener() {
            @Override
            public void onWriteFailed(int status) {
                // Each BLE failure kind reports its own message: a failed BLE write, a reply
                // timeout, or an invalid reply.
                mModelCallback.writeFailed(mContext.getString(R.string.local_deye_charge_write_error));
            }

            @Override
            public void onWriteSuccess(byte[] value) {

            }

            @Override
            public void onNotifyTimeout() {
                Log.i("应答数据", "超时");
                mModelCallback.writeFailed(mContext.getString(R.string.local_deye_charge_error_reply_timeout));
            }

            @Override
            public void onNotifySuccess(byte[] value) {
                String temp = new String(value);
                Log.i("应答数据", temp.toUpperCase());
                if (!CommandUtils.isBLEReplyCommandValid(temp)) {
                    mModelCallback.writeFailed(mContext.getString(R.string.local_deye_charge_write_failed));
                } else {
                    // With the single command built by setValue, the first valid reply reaches
                    // writeSuccess.
                    if (mWriteCommandIndex < mWriteCommands.size() - 1) {
                        mWriteCommandIndex++;
                        write();
                    } else {
                        mModelCallback.writeSuccess();
                    }
                }

            }

        });
    }

    private void writeByWifi(SendInstructions instruction) {
        byte[] send = HexConversionUtils.hexToBytes(instruction.toString());


            new SocketTask(send, new TaskCallback() {

                @Override
                public void success(String value) {
                    Log.i("应答数据", value.toUpperCase());
                    WifiReplyOfWriteCommand wifiWrite;
                    try {
                        wifiWrite = new WifiReplyOfWriteCommand(value);
                    } catch (Exception e) {
                        // Unparseable replies go through this callback's own fail(), reporting the
                        // same write-error message as a socket failure.
                        fail();
                        return;
                    }

                    // The reply is checked against the write command that was sent; any mismatch
                    // is treated as a failure.
                    if (instruction instanceof WifiSendOfWriteCommand && CommandUtils.isWifiWriteReplyCommandValid(((WifiSendOfWriteCommand) instruction), wifiWrite)) {
                        if (mWriteCommandIndex < mWriteCommands.size() - 1) {
                            mWriteCommandIndex++;
                            write();
                        } else {
                            mModelCallback.writeSuccess();
                        }
                    } else {
                        fail();
                    }


                }

                @Override
                public void fail() {
                    Log.i("应答数据", "超时");
                    // Socket failures, unparseable replies and rejected replies all end here,
                    // logged with the timeout text.
                    mModelCallback.writeFailed(mContext.getString(R.string.local_deye_charge_write_error));
                }
            }).execute();

        }


}
