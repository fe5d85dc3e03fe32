/*
 * Loads a catalog of grouped items from a JSON asset, then reads register values for one chosen
 * catalog from the device over Bluetooth or Wi-Fi and reports each item as its values arrive.
 * getResource builds the catalog and item objects, picking an item subclass by the Chinese catalog
 * and item titles. getItemListValues builds the read commands for a catalog and sends them one
 * after another. Replies and timeouts call matchingRegister for the current command and then
 * readNotifyComplete, which sends the next command or signals allItemsComplete after the last one.
 * mSendCommands, mCommandIndex and mCatalog hold this in-progress state, so a new read replaces
 * it.
 */
package com.draradex.localmode.deye_5408_full.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.draradex.localmode.deye_5408_full.bean.DeviceEntity;
import com.draradex.localmode.deye_5408_full.bean.command.BLE.BLEReplyOfReadCommand;
import com.draradex.localmode.deye_5408_full.bean.command.BLE.BLESendOfReadCommand;
import com.draradex.localmode.deye_5408_full.bean.command.base.ReceiveReadInstructions;
import com.draradex.localmode.deye_5408_full.bean.command.base.SendInstructions;
import com.draradex.localmode.deye_5408_full.bean.command.wifi.WifiReplyOfReadCommand;
import com.draradex.localmode.deye_5408_full.bean.command.wifi.WifiSendOfReadCommand;
import com.draradex.localmode.deye_5408_full.bean.item.BaseItemEntity;
import com.draradex.localmode.deye_5408_full.bean.item.CatalogEntity;
import com.draradex.localmode.deye_5408_full.bean.item.DcVersion;
import com.draradex.localmode.deye_5408_full.bean.item.DeviceTypeItem;
import com.draradex.localmode.deye_5408_full.bean.item.MPPTItem;
import com.draradex.localmode.deye_5408_full.bean.item.OptionRangeEntity;
import com.draradex.localmode.deye_5408_full.bean.item.RegisterEntity;
import com.draradex.localmode.deye_5408_full.bean.item.RelayStateItem;
import com.draradex.localmode.deye_5408_full.bean.item.TagHighLowParseItem;
import com.draradex.localmode.deye_5408_full.config.GlobalConfig;
import com.draradex.localmode.deye_5408_full.contract.IRealtimeContract;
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

public final class RealtimeModel {

    /**
     * 数据文件名称
     */
    private static final String FILE = "local_deye_5408_realtime.json";
    /**
     * 功能码
     */
    private static final String FUNCTION_CODE = "03";

    /**
     * 上下文
     */
    private final Context mContext;
    /**
     * 模型对外暴露的回调
     */
    private final IRealtimeContract.IModelCallback mModelCallback;


    /**
     * 保存要发送的命令
     */
    private List<SendInstructions> mSendCommands;
    /**
     * 当前发送命令的索引
     */
    private int mCommandIndex;
    /**
     * 当前分组
     */
    private CatalogEntity mCatalog;

    /**
     * The callback may be null; every use of it below checks for null first, so without one the
     * model still sends reads but reports nothing.
     */
    public RealtimeModel(Context context, IRealtimeContract.IModelCallback callback) {
        mContext = context;
        mModelCallback = callback;
    }

    //region 解析资源
    private void setLanguage() {
        String language;
        // Only "zh" and "ja" are kept; any other result of getLan, including null, falls back to
        // "en".
        if ("zh".equals(LanUtils.getLan(mContext))) {
            language = "zh";
        } else {
            if ("ja".equals(LanUtils.getLan(mContext))) {
                language = "ja";
            } else {
                language = "en";
            }
        }
        // The setters are called on the classes rather than on instances, so one language is set
        // for all three before any entity is parsed below.
        CatalogEntity.setLanguage(language);
        BaseItemEntity.setLanguage(language);
        OptionRangeEntity.setLanguage(language);
    }

    /**
     * 获取资源数据
     */
    public void getResource() {
        setLanguage();
        Gson gson = new Gson();
        List<CatalogEntity> catalogs = new ArrayList<>();
        // Malformed text makes the JSONArray constructor throw JSONException, which skips to the
        // catch block.
        String json = FileUtils.readTxtFromAssets(mContext, FILE);
        try {
            JSONArray jsonArray = new JSONArray(json);
            int catalogLen = jsonArray.length();
            for (int i = 0; i < catalogLen; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // The Chinese titles serve only as switch keys and stay the same whatever display
                // language was chosen above.
                String catalogTitle = jsonObject.getString("catalogTitle_zh");
                CatalogEntity catalog = gson.fromJson(jsonObject.toString(), CatalogEntity.class);
                // Index and id come from position, id being index plus one; the third catalog gets
                // index 2 and id 3.
                catalog.setIndex(i);
                catalog.setId(i + 1);
                JSONArray array = jsonObject.getJSONArray("items");
                int len = array.length();
                List<BaseItemEntity> items = new ArrayList<>(len);
                for (int j = 0; j < len; j++) {
                    JSONObject itemJsonObject = array.getJSONObject(j);
                    String itemTitle = itemJsonObject.getString("itemTitle_zh");
                    BaseItemEntity item;
                    // The key joins catalog and item titles with "/", so an item title only gets
                    // its special class under that catalog; "其他/MPPT路数" becomes an MPPTItem, while
                    // any unlisted pair becomes a plain BaseItemEntity.
                    switch (catalogTitle + "/" + itemTitle) {
                        // 基础信息 start
                        case "基础信息/DC主机固件版本":
                        case "基础信息/DC从机固件版本":
                        case "基础信息/硬件版本":
                        case "基础信息/AC版本号":
                        case "基础信息/通讯协议版本":
                            item = gson.fromJson(itemJsonObject.toString(), DcVersion.class);
                            break;
                        case "基础信息/设备类型":
                            item = gson.fromJson(itemJsonObject.toString(), DeviceTypeItem.class);
                            break;
                        case "基础信息/额定功率":
                            item = gson.fromJson(itemJsonObject.toString(), TagHighLowParseItem.class);
                            break;
                        // 基础信息 end
                        // 继电器 start
                        case "继电器/继电器状态":
                        case "继电器/继电器硬件状态":
                        case "继电器/继电器侧电网状态":
                            item = gson.fromJson(itemJsonObject.toString(), RelayStateItem.class);
                            break;
                        // 继电器 end
                        // 其他 start
                        case "其他/MPPT路数":
                            item = gson.fromJson(itemJsonObject.toString(), MPPTItem.class);
                            break;
                        // 其他 end
                        // 使用默认
                        default:
                            item = gson.fromJson(itemJsonObject.toString(), BaseItemEntity.class);
                            break;
                    }
                    // Item index and id restart from 0 and 1 in each catalog, following the same
                    // rule as catalogs.
                    item.setIndex(j);
                    item.setId(j + 1);
                    items.add(item);
                }
                catalog.setItems(items);
                catalogs.add(catalog);
            }
        } catch (JSONException e) {
            // A JSONException stops parsing at the failing entry; a catalog is only added after
            // all its items parse, so the list holds only complete catalogs.
            e.printStackTrace();
        } finally {
            // Runs even after an exception, so the callback always gets a list, possibly empty.
            if (mModelCallback != null) {
                mModelCallback.getResource(catalogs);
            }
        }
    }
    //endregion

    //region 获取参数

    /**
     * 获取集合参数
     */
    public void getItemList(CatalogEntity catalog) {
        if (mModelCallback != null) {
            // Only forwards the items already parsed by getResource; nothing is read from the
            // device, and catalog must not be null.
            mModelCallback.getItemList(catalog.getItems());
        }
    }

    /**
     * 开始获取集合参数的值
     */
    public void getItemListValues(CatalogEntity catalog) {
        // Replies are matched against mCatalog and the command at mCommandIndex, so a new call
        // should wait for allItemsComplete of the previous read.
        mCatalog = catalog;
        mSendCommands = getCommands(mCatalog);
        mCommandIndex = 0;
        // Only the first command is sent here; each later one is sent from readNotifyComplete.
        sendCommand();
    }

    /**
     * 获取要发送的命令
     */
    private List<SendInstructions> getCommands(CatalogEntity catalog) {
        List<SendInstructions> instructions = new ArrayList<>();
        // The first three cases fall through: "发电" gets its own 11 reads plus those of "继电器" and
        // "其他" (16 in all), "继电器" gets 5, "其他" stops at its break with 3, and "基础信息" has 6. Titles
        // not listed produce no commands.
        switch (catalog.getCatalogTitle_zh()) {
            case "发电":
                // 发电,系统功率
                instructions.add(getInstruction("006D", "0074"));
                instructions.add(getInstruction("0049", "0049")); //瞬时功率因数
                instructions.add(getInstruction("004C", "004C")); //瞬时无功率
                instructions.add(getInstruction("004F", "004F")); //日发电量
                instructions.add(getInstruction("0056", "0057")); //月发电量到年发电量
                instructions.add(getInstruction("0041", "0044")); //A相相电流到C相相电流
                instructions.add(getInstruction("003C", "003D")); //总交流输出功率,功率因数
                instructions.add(getInstruction("0045", "0048")); //A相相电压到A相线电压
                instructions.add(getInstruction("004A", "004B")); //瞬时视在功率

                instructions.add(getInstruction("004D", "004E")); //无功功率
                instructions.add(getInstruction("003F", "0040")); //交流总电流
                // 无 break，继续添加下方分组的命令
            case "继电器":
                // 继电器
                instructions.add(getInstruction("005B", "005D"));
                instructions.add(getInstruction("0066", "0066"));
                // 无 break，继续添加下方分组的命令
            case "其他":
                // 其他,MPPT路数
                instructions.add(getInstruction("003B", "003B"));
                instructions.add(getInstruction("0012", "0012"));
                instructions.add(getInstruction("0033", "0033"));
                break;
            case "基础信息":
                // 基础信息,获取版本号
                instructions.add(getInstruction("0000", "0000"));
                instructions.add(getInstruction("0003", "0007"));
                instructions.add(getInstruction("0010", "0012"));//通讯协议版本 硬件版本 AC版本号
                instructions.add(getInstruction("0016", "0018"));
                instructions.add(getInstruction("0002", "0002")); // 设备类型
                instructions.add(getInstruction("000C", "000F")); // 额定功率
                break;
        }
        return instructions;
    }

    /**
     * 根据传入的参数地址获取发送命令
     */
    private SendInstructions getInstruction(String startAddress, String endAddress) {
        // BLE commands carry only the address range, while Wi-Fi commands also carry the device
        // serial number and FUNCTION_CODE.
        if (GlobalConfig.getInstance().isBLE()) {
            return new BLESendOfReadCommand(startAddress, endAddress);
        } else {
            return new WifiSendOfReadCommand(DeviceEntity.getInstance().getDeviceSN(),
                    FUNCTION_CODE, startAddress, endAddress);
        }
    }

    /**
     * 发送命令
     */
    private void sendCommand() {
        // The list must be non-empty and mCommandIndex inside it, since get throws otherwise.
        SendInstructions instructions = mSendCommands.get(mCommandIndex);
        Log.i("发送数据", instructions.toString());
        if (GlobalConfig.getInstance().isBLE()) {
            sendByBLE(instructions);
        } else {
            sendByWifi(instructions);
        }
    }

    /**
     * 通过蓝牙发送数据
     */
    private void sendByBLE(final SendInstructions sendCommand) {
        // BLE sends the command's text form as bytes, whereas the Wi-Fi path decodes the same text
        // as hex into raw bytes.
        byte[] writeBytes = sendCommand.toString().getBytes();
        BleHelper.getInstance().write(writeBytes, new BleCommListener() {
            @Override
            public void onWriteSuccess(byte[] writeBytes) {

            }

            @Override
            public void onWriteFailed(int error) {
                // A failed write clears the registers in this command's range to empty strings.
                matchingRegister(null);
            }

            @Override
            public void onNotifySuccess(byte[] notifyBytes) {
                String s = new String(notifyBytes);
                Log.i("应答数据", s.toUpperCase());
                // A reply failing the format check is treated like no reply, so the covered
                // registers become empty rather than keeping old values.
                if (CommandUtils.isBLEReplyCommandValid(s)) {
                    matchingRegister(new BLEReplyOfReadCommand(s));
                } else {
                    matchingRegister(null);
                }
                // Advancing comes after matching because matchingRegister reads the command at
                // mCommandIndex; in the reverse order values would be fitted to the next command's
                // addresses.
                readNotifyComplete();
            }

            @Override
            public void onNotifyTimeout() {
                Log.i("应答数据", "超时:" + sendCommand.getStartAddressHEX());
                matchingRegister(null);
                readNotifyComplete();
            }
        });
    }

    /**
     * 通过Wifi发送数据
     */
    private void sendByWifi(final SendInstructions sendCommand) {
        byte[] writeByte = HexConversionUtils.hexToBytes(sendCommand.toString());
        new SocketTask(writeByte, new TaskCallback() {
            @Override
            public void success(String receiveString) {
                Log.i("应答数据", receiveString.toUpperCase());
                WifiReplyOfReadCommand receiveReadInstructions;
                try {
                    // A reply that cannot be parsed counts as a failed read: the range is cleared
                    // and the sequence still advances instead of stopping at one bad frame.
                    receiveReadInstructions = new WifiReplyOfReadCommand(receiveString);
                } catch (Exception e) {
                    matchingRegister(null);
                    readNotifyComplete();
                    return;
                }
                // Only a WifiSendOfReadCommand can be validated against its reply; any other
                // command type counts as a failed read.
                if (sendCommand instanceof WifiSendOfReadCommand) {
                    if (CommandUtils.isWifiReadReplyCommandValid((WifiSendOfReadCommand) sendCommand, receiveReadInstructions)) {
                        matchingRegister(receiveReadInstructions);
                    } else {
                        matchingRegister(null);
                    }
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

    /**
     * 某个命令发送完成（某条数据已成功接收也算完成，接收失败也算）
     */
    public void readNotifyComplete() {
        // Comparing with size minus one makes the last index end the sequence instead of
        // incrementing; with 5 commands, index 4 triggers allItemsComplete.
        if (mCommandIndex >= mSendCommands.size() - 1) { //如果是最后一个
            if (mModelCallback != null) {
                mModelCallback.allItemsComplete();
            }
        } else {
            mCommandIndex++;
            sendCommand();
        }
    }

    /**
     * 将读取到的值匹配到具体的参数上<br>
     * 读取的地址和命令的地址对应<br>
     * 解析寄存器（包括文本、高地低地、特殊处理）<br>
     * 检查集合参数状态，如果该值已经是最后一个，则回调
     */
    private void matchingRegister(ReceiveReadInstructions receiveInstructions) {
        // The current command gives the address window this reply belongs to, so mCommandIndex
        // must not have advanced yet.
        SendInstructions sendInstruction = mSendCommands.get(mCommandIndex);
        List<BaseItemEntity> items = mCatalog.getItems();
        List<RegisterEntity> registers;
        for (BaseItemEntity item : items) {
            // count starts as the number of this item's registers still empty, then drops by one
            // for each register this command covers, reaching zero when this command covers every
            // remaining gap. For an item on registers 0056 and 0057, both empty, command 0056 to
            // 0057 gives 2 minus 2, which is 0, so the item is parsed.
            int count = 0;
            registers = item.getRegisters();
            for (RegisterEntity register : registers) {
                if (TextUtils.isEmpty(register.getValue())) {
                    count++;
                }
            }
            for (RegisterEntity register : item.getRegisters()) {
                int start = sendInstruction.getStartAddress();
                int end = sendInstruction.getEndAddress();
                // Hex addresses become integers for the inclusive range check; with command 0003
                // to 0007, register "0005" maps to index 5 minus 3, which is 2, in the reply
                // values.
                int decAddress = HexConversionUtils.hexToDec_U16(register.getAddress());
                if (decAddress < start || decAddress > end) {
                    continue;
                }
                int index = decAddress - start;
                // A null reply, a null value array or one too short for the index all store an
                // empty string, which keeps the register counted as empty on later reads.
                if (receiveInstructions != null && receiveInstructions.getValues() != null && receiveInstructions.getValues().length > index) {
                    register.setValue(receiveInstructions.getValues()[index]);
                    Log.i("数据", "参数：" + item.getItemTitle_zh() + "，地址：" + register.getAddress() + "，数据：" + receiveInstructions.getValues()[index]);
                } else {
                    register.setValue("");
                    Log.i("数据", "参数：" + item.getItemTitle_zh() + "，地址：" + register.getAddress() + "，数据：为空");
                }
                // The decrement happens whether the value was filled or cleared, so an item can
                // still be parsed and reported after a failed read, holding empty values.
                count--;
            }
            // 数据都到齐了
            if (count == 0) {
                // parsingValues turns the raw register strings into the item's value; each
                // finished item is reported on its own, before allItemsComplete.
                item.parsingValues();
                if (mModelCallback != null) {
                    mModelCallback.getItemValue(item);
                }
            }
        }
    }
    //endregion

}
