/*
 * Runs one request-reply exchange with the logger on an AsyncTask background thread.
 * doInBackground connects, sends the frame, reads the fixed header and then as many further bytes
 * as the header's length field gives, and returns the whole reply as hex text, or null.
 * onPostExecute then calls success or fail on the main thread. Each task opens and closes its own
 * socket.
 */
package com.draradex.localmode.deye_charge_full.task;

import android.os.AsyncTask;
import android.util.Log;

import com.draradex.localmode.deye_charge_full.util.HexConversionUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends one frame to the logger over TCP and reads its one reply frame. The logger's address is
 * the setting {@link #LOGGER_PROPERTY} ("host:port"); without it every task fails.
 */
public class SocketTask extends AsyncTask<Void, Void, String> {

    public static final String LOGGER_PROPERTY = "localmode.logger.address";

    private static final String TAG = "SocketTask";
    private static final int TIMEOUT = 5000;
    /**
     * Start, payload length (2 bytes), control code, sequence number and logger serial.
     */
    private static final int HEADER_LENGTH = 11;

    private final byte[] mSendBytes;
    private final TaskCallback mCallback;

    public SocketTask(byte[] sendBytes, TaskCallback callback) {
        mSendBytes = sendBytes;
        mCallback = callback;
    }

    @Override
    protected String doInBackground(Void... params) {
        String address = System.getProperty(LOGGER_PROPERTY);
        if (address == null) {
            Log.w(TAG, "no logger address set");
            return null;
        }
        // Splitting at the last colon keeps any earlier colons in the host. If there is no colon,
        // colon is -1, so substring throws and the catch turns this into a fail.
        int colon = address.lastIndexOf(':');
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), TIMEOUT);
            // The same 5-second limit applies to connecting and to each blocking read, so a silent
            // logger ends in fail.
            socket.setSoTimeout(TIMEOUT);
            OutputStream out = socket.getOutputStream();
            out.write(mSendBytes);
            out.flush();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] header = new byte[HEADER_LENGTH];
            in.readFully(header);
            // The length is little-endian in bytes 1 and 2, so 0x1D followed by 0x00 means 29
            // payload bytes.
            int length = (header[1] & 0xFF) | (header[2] & 0xFF) << 8;
            // The payload, then the checksum and the end byte.
            byte[] rest = new byte[length + 2];
            in.readFully(rest);
            return HexConversionUtils.bytesToHex(header, header.length) + HexConversionUtils.bytesToHex(rest, rest.length);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "no reply from " + address, e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (result != null) {
            mCallback.success(result);
        } else {
            mCallback.fail();
        }
    }
}
