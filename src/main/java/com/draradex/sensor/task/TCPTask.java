/*
 * Runs one request-reply exchange per execute call. A new thread takes a fresh socket from
 * TcpSocket, connects to its host and port, writes the frame's bytes and reads one reply. The
 * outcome is posted to the main thread as onSuccess or onFail, followed by onComplete.
 */
package com.draradex.sensor.task;

import android.os.Handler;
import android.os.Looper;

import com.draradex.sensor.presenter.base.ICallback;
import com.draradex.sensor.util.TextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends one hex frame to the logger over TCP on a worker thread and hands the replies, as hex
 * text, to the callback on the main thread.
 */
public class TCPTask {
    private static final int TIMEOUT_MS = 5000;

    private final ICallback<List<String>> callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public TCPTask(ICallback<List<String>> callback) {
        this.callback = callback;
    }

    public void execute(final String frame) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> replies = new ArrayList<>();
                boolean sent;
                try {
                    TcpSocket tcpSocket = TcpSocket.getInstance();
                    // getNewSocket closes any socket an earlier execute may still be using, so
                    // that earlier call then fails with an IOException and reports onFail.
                    Socket socket = tcpSocket.getNewSocket();
                    // Connecting and each later read both give up after 5000 ms. A read timeout
                    // throws SocketTimeoutException, which is an IOException, so it ends in
                    // onFail.
                    socket.connect(new InetSocketAddress(tcpSocket.getHost(), tcpSocket.getPort()), TIMEOUT_MS);
                    socket.setSoTimeout(TIMEOUT_MS);
                    socket.getOutputStream().write(TextUtil.hexToBytes(frame));
                    socket.getOutputStream().flush();
                    InputStream in = socket.getInputStream();
                    byte[] buffer = new byte[1024];
                    // Only what one read returns, at most 1024 bytes, is kept. If the peer closes
                    // without sending data, length is -1 and onSuccess gets an empty list.
                    int length = in.read(buffer);
                    if (length > 0) {
                        replies.add(TextUtil.bytesToHex(buffer, length));
                    }
                    socket.close();
                    sent = true;
                } catch (IOException e) {
                    sent = false;
                }
                final boolean success = sent;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            callback.onSuccess(replies);
                        } else {
                            callback.onFail();
                        }
                        callback.onComplete();
                    }
                });
            }
        }).start();
    }
}
