/*
 * Debug screen that times a run of BLE read commands. startDebug validates the form, builds
 * commandNum read commands that each cover addressNum registers, and sends them one at a time.
 * request writes one command, and only its notify or timeout callback advances curIndex and calls
 * sendCommand again, so commands never overlap. Each sendCommand call first logs the previous
 * command's timing from the shared timestamp fields. Once the list is used up, onComplete shows
 * the total time and the per-command lines.
 */
package com.draradex.localmode.deye_5412_full.view;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.draradex.commonutil.viewutil.ToastUtil;
import com.draradex.localmode.deye_5412_full.R;
import com.draradex.localmode.deye_5412_full.bean.command.BLE.BLESendOfReadCommand;
import com.draradex.localmode.deye_5412_full.bean.command.base.SendInstructions;
import com.draradex.localmode.deye_5412_full.databinding.LocalDy5412ActivityDebugBinding;
import com.draradex.localmode.deye_5412_full.util.HexConversionUtils;
import com.draradex.localmode.deye_5412_full.util.StringUtils;
import com.draradex.localmode.deye_5412_full.view.base.AbsBaseActivity;
import com.draradex.localmodelibrary2.view.widget.CustomLoading;
import com.draradex.localmodelibraryble.helper.BleHelper;
import com.draradex.localmodelibraryble.listener.BleCommListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class DebugActivity extends AbsBaseActivity<LocalDy5412ActivityDebugBinding> implements View.OnClickListener {

    private CustomLoading mLoadingDialog;

    private List<SendInstructions> mSendInstructions;
    private List<String> mDebugLogList;
    private List<String> mStartAddressList;
    /**
     * Index of the next command to send; after a reply it also equals the number of commands
     * already answered.
     */
    private int curIndex = 0;

    private long startTime = 0L;
    private long endTime = 0L;
    /**
     * These timestamps belong to the command in flight and are overwritten for each command, so
     * addDebugLog must read them before the next request resets requestTime.
     */
    private long requestTime = 0L;
    private long receiveTime = 0L;
    private long writeTime = 0L;

    @Override
    protected LocalDy5412ActivityDebugBinding bindingView() {
        return LocalDy5412ActivityDebugBinding.inflate(getLayoutInflater());
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        getBindingView().lyTitle.tvParentTitle.setText("调试模式");
        if (BleHelper.getInstance().getConnectDevice() == null) {
            getBindingView().lyTitle.tvChildTitle.setVisibility(View.GONE);
        } else {
            getBindingView().lyTitle.tvChildTitle.setVisibility(View.VISIBLE);
            getBindingView().lyTitle.tvChildTitle.setText(BleHelper.getInstance().getConnectDevice().getBleName());
        }
    }

    @Override
    protected void initListener() {
        super.initListener();
        getBindingView().lyTitle.ivBack.setOnClickListener(this);
        getBindingView().btnDebug.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ivBack) {
            finish();
        } else if (id == R.id.btnDebug) {
            startDebug();
        }
    }

    /**
     * 开始调试
     */
    private void startDebug() {
        String strAddressNum = getBindingView().etAddressNum.getText().toString().trim();
        String strCommandNum = getBindingView().etCommandNum.getText().toString().trim();
        String startAddressStr = getBindingView().etStartAddress.getText().toString().trim();

        if (TextUtils.isEmpty(strAddressNum)) {
            ToastUtil.showShort(mAppContext, "请输入单个指令中地址数量！");
            return;
        }

        if (TextUtils.isEmpty(strCommandNum)) {
            ToastUtil.showShort(mAppContext, "请输入指令数量！");
            return;
        }

        int addressNum = StringUtils.getIntValue(strAddressNum, -1);
        if (addressNum <= 0) {
            ToastUtil.showShort(mAppContext, "单个指令中地址数量不合法");
            return;
        }

        int commandNum = StringUtils.getIntValue(strCommandNum, -1);
        if (commandNum <= 0) {
            ToastUtil.showShort(mAppContext, "指令数量不合法");
            return;
        }

        if (!TextUtils.isEmpty(startAddressStr)) {
            // A single address is reused for every command; several addresses are matched to
            // commands by position (see getInstructionList).
            mStartAddressList = Arrays.asList(startAddressStr.split(","));
        } else {
            mStartAddressList = null;
        }

        if (mSendInstructions == null) {
            mSendInstructions = new ArrayList<>();
        }

        mSendInstructions.clear();
        mSendInstructions = getInstructionList(commandNum, addressNum);
        if (mDebugLogList == null) {
            mDebugLogList = new ArrayList<>();
        }

        mDebugLogList.clear();
        curIndex = 0;
        getBindingView().tvTime.setText("本次用时：指令发送中...");

        // The total time is measured from here, so it includes showing the dialog and every
        // command's write and reply.
        startTime = System.currentTimeMillis();

        showLoadingDialog();

        sendCommand();
    }

    private void showLoadingDialog() {
        mLoadingDialog = new CustomLoading(mPActivity);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        mLoadingDialog.setMessage("指令发送中...");
        mLoadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    private void sendCommand() {
        // Once curIndex is above 0, the command at curIndex-1 has just been answered or timed out,
        // so its timing is logged now. The size check still lets the last command be logged on the
        // call that finds the list used up.
        if (curIndex > 0 && mSendInstructions != null && mSendInstructions.size() >= curIndex) {
            addDebugLog(mSendInstructions.get(curIndex - 1));
        }

        if (mSendInstructions != null && mSendInstructions.size() > curIndex) {
            request(mSendInstructions.get(curIndex));
        } else {
            // With 3 commands, sendCommand runs with curIndex 0, 1, 2 and 3; the call at 3 logs
            // command 3 and then ends the run here.
            endTime = System.currentTimeMillis();
            onComplete();
        }
    }

    /***
     * 全部指令发送完毕后调用
     */
    private void onComplete() {
        dismissLoadingDialog();

        StringBuilder sb = new StringBuilder();
        long useTime = endTime - startTime;
        sb.append("本次总用时：" + useTime + "毫秒");
        if (mDebugLogList != null && mDebugLogList.size() > 0) {
            for (String value :
                    mDebugLogList) {
                sb.append("\r\n");
                sb.append(value);
            }
        }

        getBindingView().tvTime.setText(sb.toString());
    }

    private void addDebugLog(SendInstructions sendInstructions) {
        if (mDebugLogList == null) {
            mDebugLogList = new ArrayList<>();
        }

        String log;
        // useTime spans from the write call to the reply or timeout; writeTimeUse spans from the
        // write call to the write callback.
        long useTime = receiveTime - requestTime;
        long writeTimeUse = writeTime - requestTime;
        if (sendInstructions != null) {
            int startAddress = sendInstructions.getStartAddress();
            // curIndex has already been incremented, so it gives the 1-based number of the logged
            // command; the first command is logged as "指令1".
            log = "指令" + curIndex + "(起始地址：" + startAddress + ")" + "用时：" + useTime + "毫秒，其中写入用时：" + writeTimeUse + "毫秒(含200毫秒延时)";
        } else {
            log = "指令" + curIndex + "用时：" + useTime + "毫秒，其中写入用时：" + writeTimeUse + "毫秒(含200毫秒延时)";
        }

        mDebugLogList.add(log);
    }

    private List<SendInstructions> getInstructionList(int commandNum, int addressNum) {
        List<SendInstructions> sendInstructionList = new ArrayList<>();
        for (int i = 0; i < commandNum; i++) {
            int startAddress = -1;
            if (mStartAddressList != null && mStartAddressList.size() > 0) {
                // With one address, every command uses it: i = 0 takes entry 0, and later i take
                // entry 0 through the else branch. With several addresses, command i takes entry
                // i, and commands past the end keep -1 and get a random start. For example,
                // "10,20" with 3 commands gives 10, 20 and a random start.
                if (mStartAddressList.size() == 1) {
                    if (i < mStartAddressList.size()) {
                        startAddress = StringUtils.getIntValue(mStartAddressList.get(i), -1);
                    } else {
                        startAddress = StringUtils.getIntValue(mStartAddressList.get(0), -1);
                    }
                } else {
                    if (i < mStartAddressList.size()) {
                        startAddress = StringUtils.getIntValue(mStartAddressList.get(i), -1);
                    }
                }
            }

            BLESendOfReadCommand readCommand = getInstruction(addressNum, startAddress);
            sendInstructionList.add(readCommand);
        }

        return sendInstructionList;
    }

    private BLESendOfReadCommand getInstruction(int addressNum, int startAddress) {
        // A missing, unparsable or non-positive address is replaced by a random value from 0 to
        // 199, and 0 is then raised to 1, so the start always lies from 1 to 199.
        if (startAddress <= 0) {
            startAddress = new Random().nextInt(200);
        }

        if (startAddress <= 0) {
            startAddress = 1;
        }

        // The range is inclusive: start 10 with 5 addresses gives end 14.
        int endAddress = startAddress + addressNum - 1;
        String hexStartAddress = HexConversionUtils.decToHex_U16(startAddress);
        String hexEndAddress = HexConversionUtils.decToHex_U16(endAddress);
        return new BLESendOfReadCommand(hexStartAddress, hexEndAddress);
    }

    private void request(SendInstructions sendInstructions) {
        Log.i("发送数据", sendInstructions.toString());
        requestTime = System.currentTimeMillis();
        BleHelper.getInstance().write(sendInstructions.toString().getBytes(), new BleCommListener() {
            @Override
            public void onWriteSuccess(byte[] bytes) {
                Log.i("写入数据", "成功");
                writeTime = System.currentTimeMillis();
            }

            @Override
            public void onWriteFailed(int status) {
                Log.i("写入数据", "失败");
                writeTime = System.currentTimeMillis();
            }

            @Override
            public void onNotifySuccess(byte[] bytes) {
                String receiveData = new String(bytes);
                Log.i("应答数据", receiveData.toUpperCase());
                // A timeout advances the chain the same way as a reply, so a missing answer does
                // not stall the run; reply contents are only logged.
                curIndex++;
                receiveTime = System.currentTimeMillis();
                sendCommand();
            }

            @Override
            public void onNotifyTimeout() {
                Log.i("应答数据", "超时");
                curIndex++;
                receiveTime = System.currentTimeMillis();
                sendCommand();
            }
        });
    }
}
