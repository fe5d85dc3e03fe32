/*
 * Connects a TCP socket to the host:port that a system property names, reads the first line as the
 * device name, then starts a receiver thread that queues every later line as a notification.
 * Connecting and writing share one executor thread, so they run in submission order and each write
 * waits for its own reply before the next begins. Notifications pass from the receiver to the
 * waiting write through a blocking queue, and every listener call is posted to the main thread.
 */
package com.draradex.localmodelibraryble.helper;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.com.heaton.blelibrary.ble.model.BleDevice;

import com.draradex.localmodelibraryble.listener.BleCommListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The link to the logger's BLE side. Commands go out one at a time: each waits 200 ms before it
 * is written, then at most {@link #NOTIFY_TIMEOUT} ms for the notification that answers it.
 * <p>
 * The device is the one the setting {@link #DEVICE_PROPERTY} names ("host:port"); each payload
 * travels as one line of text, and the first line the device sends is the name it advertises.
 * Without that setting no device is connected and every write fails.
 */
public final class BleHelper {

    public static final String DEVICE_PROPERTY = "localmode.ble.device";

    private static final String TAG = "BleHelper";
    /**
     * Pause before each write. Because the executor has one thread, this also spaces commands at
     * least this far apart.
     */
    private static final long WRITE_DELAY = 200L;
    private static final long NOTIFY_TIMEOUT = 3000L;
    private static final int STATUS_NOT_CONNECTED = -1;

    private static BleHelper sInstance;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * One daemon thread runs openLink and every write in submission order. A write queued after
     * connect() therefore sees whatever socket openLink managed to set, and being a daemon the
     * thread does not keep the process alive.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ble-write");
        thread.setDaemon(true);
        return thread;
    });
    private final BlockingQueue<String> mNotifications = new LinkedBlockingQueue<>();
    private final List<Consumer<BleDevice>> mDisconnectListeners = new CopyOnWriteArrayList<>();
    /**
     * Both fields are volatile because the executor, the receiver and caller threads all read
     * them. A non-null mSocket is what counts as connected.
     */
    private volatile Socket mSocket;
    private volatile BleDevice mConnectDevice;

    private BleHelper() {
    }

    public static synchronized BleHelper getInstance() {
        if (sInstance == null) {
            sInstance = new BleHelper();
        }
        return sInstance;
    }

    /**
     * Connects to the device the setting names, unless one is connected already. Writes made
     * after this call go out once the connection is made.
     */
    public void connect() {
        mExecutor.execute(this::openLink);
    }

    /**
     * @return the connected device, or null when there is none
     */
    public BleDevice getConnectDevice() {
        return mConnectDevice;
    }

    /**
     * Listens for the loss of the connection; the listener is called on the main thread.
     */
    public void addDisconnectListener(Consumer<BleDevice> listener) {
        mDisconnectListeners.add(listener);
    }

    public void removeDisconnectListener(Consumer<BleDevice> listener) {
        mDisconnectListeners.remove(listener);
    }

    /**
     * Writes one command. The listener gets the write result and then one notification or one
     * timeout, on the main thread.
     */
    public void write(byte[] value, BleCommListener listener) {
        mExecutor.execute(() -> {
            try {
                Thread.sleep(WRITE_DELAY);
            } catch (InterruptedException e) {
                return;
            }
            // Drops lines left over from earlier commands, so a reply that arrived late is not
            // taken as the answer to this one.
            mNotifications.clear();
            // Read once into a local so that a concurrent disconnect cannot null the field between
            // the check and the write.
            Socket socket = mSocket;
            boolean written = false;
            if (socket != null) {
                try {
                    OutputStream out = socket.getOutputStream();
                    out.write(value);
                    out.write('\n');
                    out.flush();
                    written = true;
                } catch (IOException e) {
                    Log.w(TAG, "write failed", e);
                }
            }
            if (!written) {
                // Nothing can answer a command that did not go out.
                mMainHandler.post(() -> {
                    listener.onWriteFailed(STATUS_NOT_CONNECTED);
                    listener.onNotifyTimeout();
                });
                return;
            }
            mMainHandler.post(() -> listener.onWriteSuccess(value));
            String reply = null;
            try {
                // Waits at most 3000 ms; poll returns null on timeout, which is reported as
                // onNotifyTimeout. An interrupt, as from release(), also ends the wait with null.
                reply = mNotifications.poll(NOTIFY_TIMEOUT, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] notifyValue = reply == null ? null : reply.getBytes(StandardCharsets.US_ASCII);
            mMainHandler.post(() -> {
                if (notifyValue != null) {
                    listener.onNotifySuccess(notifyValue);
                } else {
                    listener.onNotifyTimeout();
                }
            });
        });
    }

    /**
     * Drops the connection; a no-op when there is none.
     */
    public void disconnectAllDevice() {
        // The field is cleared before the socket is closed. The receiver thread, woken by the
        // close, then finds a different value and does not report a disconnect.
        Socket socket = mSocket;
        mSocket = null;
        mConnectDevice = null;
        close(socket);
    }

    /**
     * Drops the connection and frees the helper; the next {@link #getInstance()} makes a new one.
     */
    public void release() {
        disconnectAllDevice();
        mExecutor.shutdownNow();
        mDisconnectListeners.clear();
        synchronized (BleHelper.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    private void openLink() {
        String address = System.getProperty(DEVICE_PROPERTY);
        // An existing connection or an unset property makes this a no-op.
        if (mSocket != null || address == null) {
            return;
        }
        int colon = address.lastIndexOf(':');
        try {
            Socket socket = new Socket(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
            String name = reader.readLine();
            // A link that closes before sending the name is not treated as a device.
            if (name == null) {
                close(socket);
                return;
            }
            BleDevice device = new BleDevice(name);
            // The fields are set before the receiver starts, so its mSocket == socket check at the
            // end holds unless a disconnect came in between.
            mSocket = socket;
            mConnectDevice = device;
            Thread receiver = new Thread(() -> receive(socket, reader, device), "ble-notify");
            receiver.setDaemon(true);
            receiver.start();
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "connect failed: " + address, e);
        }
    }

    private void receive(Socket socket, BufferedReader reader, BleDevice device) {
        try {
            String line;
            // Ends when the peer closes the stream (null) or when the socket is closed locally
            // (IOException).
            while ((line = reader.readLine()) != null) {
                mNotifications.offer(line);
            }
        } catch (IOException e) {
            Log.i(TAG, "link closed: " + e.getMessage());
        }
        // Only a loss that was not asked for through disconnectAllDevice is reported.
        if (mSocket == socket) {
            // Clearing the fields here makes later writes fail at once instead of writing to a
            // dead socket.
            mSocket = null;
            mConnectDevice = null;
            close(socket);
            mMainHandler.post(() -> {
                for (Consumer<BleDevice> listener : mDisconnectListeners) {
                    listener.accept(device);
                }
            });
        }
    }

    private static void close(Socket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            Log.i(TAG, "close: " + e.getMessage());
        }
    }
}
