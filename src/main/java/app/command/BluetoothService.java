/*
 * Owns one Bluetooth RFCOMM link and reports on it to a Handler. connect starts a ConnectThread,
 * whose helper thread makes the blocking connect and then calls connected. connected starts a
 * ConnectedThread, which reads the socket and posts each chunk as message 2. State is 0 at start
 * or after reset, 2 while connecting, 3 once connected, and 1 after stop, failure or loss. Each
 * change goes through setState, which posts message 1 with the new and old values. The thread
 * fields change under the service's lock, so a stale thread can check whether it has been
 * replaced.
 */
package app.command;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class BluetoothService {
    /**
     * The standard Serial Port Profile service UUID, used to open the RFCOMM socket.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    public final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    public AcceptThread acceptThread;
    public ConnectThread connectThread;
    public ConnectedThread connectedThread;
    public final Handler handler;
    public int state = 0;

    public static UUID getSppUuid() {
        return SPP_UUID;
    }


    public class AcceptThread extends Thread {
        public void cancel() {
            throw null;
        }
    }

    public class ConnectThread extends Thread {
        public ArrayList<String> deviceNames;
        public final BluetoothDevice device;
        public final BluetoothSocket socket;

        /**
         * The socket is made on the caller's thread while connect holds the lock; a creation
         * failure is only logged and leaves it null.
         */
        public ConnectThread(BluetoothDevice bluetoothDevice) {
            BluetoothSocket bluetoothSocket = null;
            this.deviceNames = null;
            this.device = bluetoothDevice;
            try {
                bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(BluetoothService.getSppUuid());
            } catch (IOException e) {
                Log.e("tag_debug", "create() failed", e);
            }
            this.socket = bluetoothSocket;
        }

        /**
         * Closing the socket makes a connect() still blocking in the helper thread throw, which
         * ends that attempt.
         */
        public void cancel() {
            try {
                if (this.socket != null) {
                    this.socket.close();
                }
            } catch (IOException e) {
                Log.e("tag_debug", "close() of connect socket failed", e);
            }
        }

        public void run() {
            setName("ConnectThread");
            // Discovery is cancelled before connecting; the blocking connect then runs on a
            // further thread, so this run returns at once.
            BluetoothService.this.adapter.cancelDiscovery();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A socket that could not be created fails as a connect does.
                        if (socket == null) {
                            throw new IOException("no socket");
                        }
                        socket.connect();
                    } catch (IOException connectError) {
                        Log.e("tag_debug", "unable ", connectError);
                        // An attempt that a newer connect, a connection or stop has since replaced or
                        // cancelled leaves the state to them.
                        boolean replaced;
                        synchronized (BluetoothService.this) {
                            replaced = BluetoothService.this.connectThread != ConnectThread.this;
                        }
                        if (!replaced) {
                            // Sets state 1 and posts message 5 with a toast text; the stop below
                            // then clears the fields and sets state 1 again.
                            BluetoothService.this.connectionFailed();
                        }
                        try {
                            if (socket != null) {
                                socket.close();
                            }
                        } catch (IOException e) {
                            Log.e("tag_debug", "unable to close() socket during connection failure", e);
                        }
                        if (!replaced) {
                            BluetoothService.this.stop();
                        }
                        return;
                    }
                    // Cleared before connected() runs, because connected() would otherwise call
                    // cancel() and close the socket that has just connected. A newer attempt's
                    // reference stays, so that connected() cancels it.
                    synchronized (BluetoothService.this) {
                        if (BluetoothService.this.connectThread == ConnectThread.this) {
                            BluetoothService.this.connectThread = null;
                        }
                    }
                    BluetoothService.this.connected(ConnectThread.this.socket, ConnectThread.this.device, ConnectThread.this.deviceNames);
                }
            }).start();
        }
    }

    public class ConnectedThread extends Thread {
        public InputStream inputStream;
        public final OutputStream outputStream;
        public final BluetoothSocket socket;

        /**
         * A failure to get either stream is only logged.
         */
        public ConnectedThread(BluetoothSocket bluetoothSocket) {
            InputStream socketInput = null;
            this.socket = bluetoothSocket;
            OutputStream socketOutput = null;
            try {
                socketInput = bluetoothSocket.getInputStream();
                socketOutput = bluetoothSocket.getOutputStream();
            } catch (IOException e) {
                Log.e("tag_debug", "没有创建临时sockets", e);
            }
            this.inputStream = socketInput;
            this.outputStream = socketOutput;
        }

        public void cancel() {
            try {
                this.inputStream.close();
                this.outputStream.close();
                this.socket.close();
            } catch (IOException e) {
                Log.e("tag_debug", "close() of connect socket failed", e);
            }
        }

        public void write(byte[] data) {
            try {
                // writeBytes calls this outside the service lock, so a blocking write does not
                // hold up connect or stop.
                this.outputStream.write(data);
            } catch (IOException e) {
                Log.e("tag_debug", "Exception during write", e);
            }
        }

        public void run() {
            InputStream input = this.inputStream;
            while (true) {
                try {
                    // A fresh array on each pass, because the handler reads it later on its own
                    // thread. The count from read is not passed on, so the unused tail stays zero.
                    byte[] chunk = new byte[1024];
                    input.read(chunk);
                    BluetoothService.this.handler.obtainMessage(2, -1, -1, chunk).sendToTarget();
                } catch (IOException e) {
                    Log.e("tag_debug", "disconnected", e);
                    // A reading thread that a new connect or stop has cancelled leaves the state to them.
                    synchronized (BluetoothService.this) {
                        if (BluetoothService.this.connectedThread == this) {
                            connectionLost();
                        }
                    }
                    Logger.logLong("Break bluetooth reading", "tag_debug");
                    return;
                }
            }
        }
    }

    public BluetoothService(Context context, Handler handler) {
        this.handler = handler;
    }

    /**
     * Posts message 1 with arg1 as the new state and arg2 as the old; BluetoothDriver's handler
     * maps that pair to a broadcast.
     */
    public final synchronized void setState(int newState) {
        int oldState = this.state;
        this.state = newState;
        this.handler.obtainMessage(1, newState, oldState).sendToTarget();
    }

    public synchronized int getState() {
        return this.state;
    }

    public synchronized void connect(BluetoothDevice bluetoothDevice) {
        // An earlier attempt is cancelled only while state is 2, but a connected link is closed
        // whatever the state.
        if (this.state == 2 && this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }
        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }
        this.connectThread = new ConnectThread(bluetoothDevice);
        this.connectThread.start();
        // State 2 is set after the thread starts, but the helper cannot reach connected or
        // connectionFailed before this lock is released, since both need it.
        setState(2);
    }

    public synchronized void stop() {
        if (this.connectThread != null) {
            this.connectThread.cancel();
            this.connectThread = null;
        }
        if (this.connectedThread != null) {
            this.connectedThread.cancel();
            this.connectedThread = null;
        }
        setState(1);
    }

    /**
     * Clears the same threads as stop but ends in state 0 rather than 1.
     */
    public void reset() {
        synchronized (this) {
            if (this.connectThread != null) {
                this.connectThread.cancel();
                this.connectThread = null;
            }
            if (this.connectedThread != null) {
                this.connectedThread.cancel();
                this.connectedThread = null;
            }
            if (this.acceptThread != null) {
                // cancel() always throws
                this.acceptThread.cancel();
                throw null;
            }
            setState(0);
        }
    }

    public final void connectionFailed() {
        setState(1);
        Message message = this.handler.obtainMessage(5);
        Bundle bundle = new Bundle();
        bundle.putString("toast", "无法连接装置");
        message.setData(bundle);
        this.handler.sendMessage(message);
    }

    public final void connectionLost() {
        setState(1);
    }

    public final void writeBytes(byte[] data) {
        ConnectedThread thread;
        synchronized (this) {
            // Only a connected link is written; otherwise the data is dropped here without notice.
            if (this.state != 3) {
                return;
            }
            // The thread is taken under the lock and written outside it.
            thread = this.connectedThread;
        }
        thread.write(data);
    }

    public void sendData(byte[] data, Handler replyHandler) {
        // When not connected, the reply handler gets message 5 with a text in obj. An empty array
        // is neither sent nor reported.
        if (this.state != 3) {
            replyHandler.obtainMessage(5, -1, -1, "尚未连接到一个设备!").sendToTarget();
        } else if (data.length > 0) {
            writeBytes(data);
        }
    }

    public final void connected(final BluetoothSocket bluetoothSocket, BluetoothDevice bluetoothDevice, final ArrayList<String> deviceNames) {
        synchronized (this) {
            if (this.connectThread != null) {
                this.connectThread.cancel();
                this.connectThread = null;
            }
            if (this.connectedThread != null) {
                this.connectedThread.cancel();
                this.connectedThread = null;
            }
            if (this.acceptThread != null) {
                // cancel() always throws
                this.acceptThread.cancel();
                throw null;
            }
            // A reading thread starts only when deviceNames is null; ConnectThread passes its own
            // field, which its constructor sets to null.
            if (deviceNames == null) {
                this.connectedThread = new ConnectedThread(bluetoothSocket);
                this.connectedThread.start();
            }
            // Message 4 carries the device name under device_name; the state turns 3 after it is
            // posted.
            Message message = this.handler.obtainMessage(4);
            Bundle bundle = new Bundle();
            bundle.putString("device_name", bluetoothDevice.getName());
            message.setData(bundle);
            this.handler.sendMessage(message);
            setState(3);
        }
    }
}
