/*
 * Drives a command-and-response exchange with an instrument over a Bluetooth serial link, on top
 * of CommandQueue. write sends bytes through a BluetoothService that all drivers share and arms a
 * 5-second timeout. IncomingHandler collects the reply chunks the service posts; once the text
 * passes matchesCheckSuffix, it counts the reply, marks it complete, and either hands it on or
 * reports an error to the listener. cmdNum and responseComplete are the state that write's timeout
 * and the handler share. The service also posts connection state changes, which the handler turns
 * into a broadcast Intent.
 */
package app.command;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import app.log.Logger;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public class BluetoothDriver extends CommandQueue {
    /**
     * Singleton kept by getInstance; each later call only swaps in the new context and listener.
     */
    @SuppressLint("StaticFieldLeak")
    public static BluetoothDriver instance = null;
    public BluetoothAdapter adapter;

    public IncomingHandler handler;
    /**
     * Static, so it outlives any one driver. It stays null if the adapter is off at construction,
     * and after restartBluetooth, until connectDevice or the enable result creates it again.
     */
    public static BluetoothService service;
    public StringBuilder buffer;
    /**
     * Counts completed replies; write's timeout compares it with the value it saw when sending.
     */
    public int cmdNum = 0;
    public boolean responseComplete = false;

    public static class IncomingHandler extends Handler {
        public BluetoothDriver instance;
        public StringBuilder buffer;

        public IncomingHandler(BluetoothDriver driver) {
            instance = new WeakReference<>(driver).get();
            // Shares the driver's StringBuilder, so the timeout in write clears the same text this
            // handler accumulates.
            buffer = instance.buffer;
        }

        @Override
        public void handleMessage(Message msg) {
            if (instance == null) return;
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent("com.velsalor.otdrassistant.bluetooth_state_changed");
                    boolean validBroadcast = true;
                    int broadcastState;

                    // arg1 is the new service state and arg2 the old one. Example: a failed
                    // connect moves 2 to 1 and broadcasts 2; a lost link moves 3 to 1 and
                    // broadcasts 1; a move from 0 or 1 into 1, as in the stop after construction,
                    // broadcasts nothing.
                    switch (msg.arg1) {
                        case 0:
                        case 1:
                            switch (msg.arg2) {
                                case 2:
                                    broadcastState = 2;
                                    break;
                                case 3:
                                    broadcastState = 1;
                                    break;
                                default:
                                    broadcastState = -1;
                                    validBroadcast = false;
                            }
                            break;
                        case 2:
                            broadcastState = 3;
                            break;
                        case 3:
                            broadcastState = 0;
                            break;
                        default:
                            broadcastState = -1;
                            validBroadcast = false;
                    }

                    if (validBroadcast) {
                        intent.putExtra("state", broadcastState);
                        instance.context.sendBroadcast(intent);
                    }
                    break;

                case 2:
                    byte[] readBuf = (byte[]) msg.obj;
                    // Each chunk is a 1024-byte array whose unused tail is zero bytes; trim drops
                    // them, since it removes every char up to the space, U+0000 included.
                    String chunk = new String(readBuf, StandardCharsets.UTF_8).trim();
                    buffer.append(chunk);
                    String readMessage = buffer.toString();

                    // A reply may span several chunks, so the buffer grows until its text ends as
                    // matchesCheckSuffix requires.
                    if (instance.matchesCheckSuffix(readMessage)) {
                        Logger.logLong("bluetooth read over", "tag_debug");
                        instance.cmdNum = instance.cmdNum + 1;
                        // Wraps to 0 before reaching Integer.MAX_VALUE, so the increment never
                        // overflows.
                        if (instance.cmdNum >= 0x7ffffffe) instance.cmdNum = 0;

                        instance.responseComplete = true;
                        Logger.logLong("response true", "tag_debug");

                        // Cleared before dispatch, so the next reply starts empty whether or not
                        // this one parses.
                        buffer.delete(0, buffer.length());
                        if (instance.matchesCheckedJson(readMessage))
                            instance.processMessage(readMessage);
                        else {
                            if (instance.listener != null)
                                instance.listener.onError(new Exception("unknown"), null);
                        }
                    }
                    break;

            }
        }
    }

    public BluetoothDriver(Context context, CommandQueue.CommandListener listener) {
        super(context, listener);

        buffer = new StringBuilder();
        // Handler's no-argument constructor binds to the calling thread's Looper, so the driver
        // must be built on a thread that has one. Replies and both delayed tasks then run on that
        // same thread.
        handler = new IncomingHandler(this);
        adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter != null) {
            if (adapter.isEnabled() && service == null) service = new BluetoothService(context, handler);
        } else if (service == null) service = new BluetoothService(context, handler);

        if (service != null && service.getState() == 0) service.stop();
    }

    public static BluetoothDriver getInstance(Context context, CommandQueue.CommandListener listener) {
        if (instance == null) instance = new BluetoothDriver(context, listener);
        else {
            instance.context = context;
            instance.listener = listener;
        }

        return instance;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // requestCode 1 is the device picker result; its extras carry the chosen
                    // address under device_address.
                    connectDevice(Objects.requireNonNull(data.getExtras()).getString("device_address"));
                }
                break;
            case 2:
                // Rebuilds the service after restartBluetooth has set it to null.
                if (resultCode == Activity.RESULT_OK && service == null) {
                    service = new BluetoothService(context, handler);
                    if (service.getState() == 0) service.stop();
                }
        }
    }

    @Override
    public void write(byte[] data) {
        // Example: a write while cmdNum is 7. If a reply raises it to 8, the timeout sees 7
        // against 8 and stays silent. With no reply it stays 7, responseComplete stays false, and
        // the listener gets the time out error.
        int sentCmdNum = cmdNum;
        responseComplete = false;
        Logger.logLong("response false", "tag_debug");

        // will according cmdNum to judge timeout response
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.logLong(" timeout cmdNum " + sentCmdNum + " " + cmdNum, "tag_debug");
                Logger.logLong("is response complete " + responseComplete, "tag_debug");

                if (sentCmdNum == cmdNum) {
                    if (!responseComplete) {
                        Logger.logLong("timeout", "tag_debug");
                        // Drops any partial reply so it cannot prefix the next one.
                        buffer.delete(0, buffer.length());
                        if (listener != null)
                            listener.onError(new Exception("time out"), null);
                    }

                }

                Logger.logLong("************************************", "tag_debug");
            }
        }, 5000L);

        // When not connected, or with no service while the adapter is off, the message 5 sent here
        // is ignored by IncomingHandler, so the caller learns of it only through the timeout error
        // after 5 seconds.
        if (service != null) {
            service.sendData(data, handler);
        }
    }

    public void connectDevice(String address) {
        // getRemoteDevice throws IllegalArgumentException for a string that is not a valid
        // Bluetooth address.
        BluetoothDevice bluetoothDevice = adapter.getRemoteDevice(address);
        // The adapter was off when the driver was made, or was restarted: the service is made now,
        // and a connect that cannot be made reports a failed connection.
        if (service == null) service = new BluetoothService(context, handler);
        service.connect(bluetoothDevice);
    }

    public void resetConnection() {
        // Ends any connection and returns the service to state 0; from a connected link this
        // broadcasts 1, as a lost link does.
        if (null != service) service.reset();
    }

    public boolean isEnabled() {
        if (adapter == null) return false;
        return adapter.isEnabled();
    }

    public void restartBluetooth() {
        if (adapter != null) {
            adapter.disable();
            // The enable request follows 200 ms after disable. With an Activity, its result comes
            // back to handleActivityResult as requestCode 2.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (context instanceof Activity) {
                        Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                        ((Activity) context).startActivityForResult(intent, 2);
                    } else {
                        Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                        context.sendBroadcast(intent);
                    }
                }
            }, 200);

            // Dropped at once, so any write from now until the service is rebuilt ends only in the
            // timeout error.
            service = null;
        }
    }
}
