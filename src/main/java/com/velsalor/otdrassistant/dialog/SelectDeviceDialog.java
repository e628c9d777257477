/*
 * Dialog that lists Bluetooth devices and hands the address of the tapped one to a callback.
 * onCreate lays out the list, registers a receiver for device-found and discovery-finished
 * broadcasts, and loads the bonded devices; onStop cancels discovery and unregisters that
 * receiver. The devices list backs the adapter and holds the bonded devices followed by those
 * discovered in the current scan. bondedDevices keeps the bonded part alone so that a new scan can
 * start from it. The scan button toggles discovery, and showScanState switches which of the
 * no-device text, the scanning text and the list is visible.
 */
package com.velsalor.otdrassistant.dialog;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.log.Logger;

import com.velsalor.otdrassistant.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class SelectDeviceDialog extends Dialog {

    public final BluetoothAdapter bluetoothAdapter;
    /**
     * Rows shown by DeviceAdapter, in display order; each change here is followed by
     * notifyDataSetChangedSafely.
     */
    public final List<BluetoothDevice> devices;
    /**
     * Bonded devices as loaded in onCreate; each new scan resets devices to this list.
     */
    public final List<BluetoothDevice> bondedDevices;
    public final DeviceAdapter deviceAdapter;

    /**
     * Receives the address text of the tapped row.
     */
    public Function1<? super String, Unit> callback;

    public final BroadcastReceiver receiver;

    static {
        new Companion(null);
    }

    public final void loadBondedDevices() {
        // With Bluetooth off nothing is loaded and no state is set, so the views keep their layout
        // visibility.
        if (bluetoothAdapter.isEnabled()) {
            List<BluetoothDevice> bondedList = this.bondedDevices;
            Set<BluetoothDevice> adapterBonded = this.bluetoothAdapter.getBondedDevices();
            Intrinsics.checkExpressionValueIsNotNull(adapterBonded, "bluetoothAdapter.bondedDevices");
            // Both lists are appended to, not replaced, so bonded devices would be listed twice if
            // this ran again.
            bondedList.addAll(adapterBonded);
            this.devices.addAll(this.bondedDevices);
            // Any bonded device shows the list (state 2); none shows the no-device text (state 0).
            if (this.devices.size() > 0) {
                this.showScanState(2);
                this.deviceAdapter.notifyDataSetChangedSafely();
            } else {
                this.showScanState(0);
            }
        }

    }

    // 0: no device found, 1: scanning, 2: showing the device list
    public final void showScanState(int state) {
        // State 1 keeps the list visible
        // alongside the scanning text, so bonded devices stay on screen during a scan. Any other
        // value changes nothing.
        switch(state) {
            // Only the no-device text is visible.
            case 0:
                TextView textView = (TextView)this.findViewById(R.id.no_device_textView);
                Intrinsics.checkExpressionValueIsNotNull(textView, "no_device_textView");
                textView.setVisibility(View.VISIBLE);
                textView = (TextView)this.findViewById(R.id.scanning_textView);
                Intrinsics.checkExpressionValueIsNotNull(textView, "scanning_textView");
                textView.setVisibility(View.GONE);
                RecyclerView recyclerView = (RecyclerView)this.findViewById(R.id.device_recycleView);
                Intrinsics.checkExpressionValueIsNotNull(recyclerView, "device_recycleView");
                recyclerView.setVisibility(View.GONE);
                break;
            case 1:
                textView = (TextView)this.findViewById(R.id.no_device_textView);
                Intrinsics.checkExpressionValueIsNotNull(textView, "no_device_textView");
                textView.setVisibility(View.GONE);
                textView = (TextView)this.findViewById(R.id.scanning_textView);
                Intrinsics.checkExpressionValueIsNotNull(textView, "scanning_textView");
                textView.setVisibility(View.VISIBLE);
                recyclerView = (RecyclerView)this.findViewById(R.id.device_recycleView);
                Intrinsics.checkExpressionValueIsNotNull(recyclerView, "device_recycleView");
                recyclerView.setVisibility(View.VISIBLE);
                break;
            // Only the list is visible.
            case 2:
                textView = (TextView)this.findViewById(R.id.no_device_textView);
                Intrinsics.checkExpressionValueIsNotNull(textView, "no_device_textView");
                textView.setVisibility(View.GONE);
                textView = (TextView)this.findViewById(R.id.scanning_textView);
                Intrinsics.checkExpressionValueIsNotNull(textView, "scanning_textView");
                textView.setVisibility(View.GONE);
                recyclerView = (RecyclerView)this.findViewById(R.id.device_recycleView);
                Intrinsics.checkExpressionValueIsNotNull(recyclerView, "device_recycleView");
                recyclerView.setVisibility(View.VISIBLE);
                break;
        }

    }

    public final void setupViews() {
        // The content view must be set first, since every findViewById below and in showScanState
        // depends on it.
        this.setContentView(R.layout.dialog_select_device);
        DeviceAdapter adapter = this.deviceAdapter;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        RecyclerView recyclerView = (RecyclerView)this.findViewById(R.id.device_recycleView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "device_recycleView");
        recyclerView.setLayoutManager(linearLayoutManager);

        recyclerView = (RecyclerView)this.findViewById(R.id.device_recycleView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "device_recycleView");
        recyclerView.setAdapter(adapter);
        TextView scanTextView = (TextView)this.findViewById(R.id.scan_textView);
        scanTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // A running scan is stopped here; the label and scan state are reset by the
                // receiver when the discovery-finished broadcast arrives.
                if (SelectDeviceDialog.this.bluetoothAdapter.isDiscovering()) {
                    SelectDeviceDialog.this.bluetoothAdapter.cancelDiscovery();
                } else {
                    // A new scan starts from the bonded devices only, dropping devices found by
                    // the previous scan.
                    SelectDeviceDialog.this.devices.clear();
                    SelectDeviceDialog.this.devices.addAll(SelectDeviceDialog.this.bondedDevices);
                    SelectDeviceDialog.this.deviceAdapter.notifyDataSetChangedSafely();
                    // If discovery fails to start, the state and the label stay as they were.
                    if (SelectDeviceDialog.this.bluetoothAdapter.startDiscovery()) {
                        SelectDeviceDialog.this.showScanState(1);
                        TextView scanText = (TextView) SelectDeviceDialog.this.findViewById(R.id.scan_textView);
                        Intrinsics.checkExpressionValueIsNotNull(scanText, "scan_textView");
                        // The label reads stop while scanning and is set back to scan by the
                        // receiver.
                        scanText.setText(SelectDeviceDialog.this.getContext().getString(R.string.stop));
                    }
                }

            }
        });
    }

    public final void registerScanReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.device.action.FOUND");
        filter.addAction("android.bluetooth.adapter.action.DISCOVERY_FINISHED");
        filter.setPriority(1000);
        // This registration is paired with the unregisterReceiver call in onStop.
        this.getContext().registerReceiver(receiver, filter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views come first because loadBondedDevices updates the list and the state views; the
        // receiver is registered before the button can start any scan.
        this.setupViews();
        this.registerScanReceiver();
        this.loadBondedDevices();
    }

    @Override
    public void onStop() {
        // Stops a running scan so it does not continue after the dialog closes, then removes the
        // receiver registered in onCreate.
        this.bluetoothAdapter.cancelDiscovery();
        this.getContext().unregisterReceiver(receiver);
        super.onStop();
    }

    /**
     * The lists and the adapter are created here, before onCreate uses them.
     */
    public SelectDeviceDialog(Context context, int themeResId, Function1<? super String, Unit> callback) {
        super(context, themeResId);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        this.devices = new ArrayList<>();
        this.bondedDevices = new ArrayList<>();
        this.deviceAdapter = new SelectDeviceDialog.DeviceAdapter();
        // getDefaultAdapter returns null on a device without Bluetooth, and the check then throws,
        // so the dialog cannot be built there.
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        Intrinsics.checkExpressionValueIsNotNull(defaultAdapter, "BluetoothAdapter.getDefaultAdapter()");
        this.bluetoothAdapter = defaultAdapter;
        // Runs for each broadcast matching the filter from registerScanReceiver while it is
        // registered.
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Intrinsics.checkParameterIsNotNull(context, "context");
                Intrinsics.checkParameterIsNotNull(intent, "intent");
                String action = intent.getAction();
                if (action != null) {
                    // Dispatches on the action's hash and then confirms with equals, since
                    // different strings can share a hash.
                    switch(action.hashCode()) {
                        case -1780914469:
                            if (action.equals("android.bluetooth.adapter.action.DISCOVERY_FINISHED")) {
                                Logger.logLongWithDefaults("scan over", null, 2, null);
                                // An empty list after the scan shows the no-device text, otherwise
                                // the list.
                                if (SelectDeviceDialog.this.devices.size() < 1) {
                                    SelectDeviceDialog.this.showScanState(0);
                                } else {
                                    SelectDeviceDialog.this.showScanState(2);
                                }

                                TextView scanTextView = (TextView)SelectDeviceDialog.this.findViewById(R.id.scan_textView);
                                Intrinsics.checkExpressionValueIsNotNull(scanTextView, "scan_textView");
                                // Restores the button label that was set to stop when the scan
                                // began.
                                scanTextView.setText(context.getString(R.string.scan));
                            }
                            break;
                        case 1167529923:
                            if (action.equals("android.bluetooth.device.action.FOUND")) {
                                Object extra = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                                Intrinsics.checkExpressionValueIsNotNull(extra, "device");
                                BluetoothDevice device = (BluetoothDevice)extra;
                                // Bonded devices, and devices found before in this scan, are already listed
                                if (device.getBondState() != BluetoothDevice.BOND_BONDED && !SelectDeviceDialog.this.devices.contains(device)) {
                                    // Each new device is appended after the bonded ones and shown
                                    // at once.
                                    SelectDeviceDialog.this.devices.add(device);
                                    SelectDeviceDialog.this.deviceAdapter.notifyDataSetChangedSafely();
                                }
                            }
                            break;
                    }
                }

            }
        };
        this.callback = callback;
    }

    public SelectDeviceDialog(Context context, Function1<? super String, Unit> callback) {
        this(context, 0, callback);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
    }

    /**
     * Holds no state; the static block creates one instance when the class loads.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * getItemCount() returns the device count, onCreateViewHolder inflates a row, and
     * onBindViewHolder fills in name and address.
     */
    public final class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {
        /**
         * True only while onBindViewHolder sets the row texts, so notifyDataSetChangedSafely can
         * tell that a refresh was requested mid-bind.
         */
        public boolean binding;

        /**
         * Counts the dialog's devices list directly, so the adapter keeps no copy of its own.
         */
        @Override
        public int getItemCount() {
            return SelectDeviceDialog.this.devices.size();
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            Intrinsics.checkParameterIsNotNull(viewGroup, "viewGroup");
            // Rows are inflated with the RecyclerView as parent but not attached, because the
            // RecyclerView attaches them itself.
            View view = LayoutInflater.from(SelectDeviceDialog.this.getContext()).inflate(R.layout.item_bluetooth_device, viewGroup, false);
            Intrinsics.checkExpressionValueIsNotNull(view, "view");
            return new DeviceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder viewHolder, int position) {
            Intrinsics.checkParameterIsNotNull(viewHolder, "viewHolder");
            this.binding = true;
            viewHolder.getNameTextView().setText(SelectDeviceDialog.this.devices.get(position).getName());
            viewHolder.getAddressTextView().setText(SelectDeviceDialog.this.devices.get(position).getAddress());
            this.binding = false;
        }

        // Postpones the refresh while a row is being bound
        public final void notifyDataSetChangedSafely() {
            // Mid-bind the refresh is retried every 50 ms, on a Handler bound to the calling
            // thread's looper, until binding is false.
            if (this.binding) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        SelectDeviceDialog.DeviceAdapter.this.notifyDataSetChangedSafely();
                    }
                }, 50L);
            } else {
                this.notifyDataSetChanged();
            }
        }

        public final class DeviceViewHolder extends RecyclerView.ViewHolder {
            public TextView nameTextView;
            public TextView addressTextView;

            /**
             * Each holder finds its two text views and sets its click listener once, when it is
             * created.
             */
            public DeviceViewHolder(final View view) {
                super(view);
                Intrinsics.checkParameterIsNotNull(view, "view");
                View child = view.findViewById(R.id.name_textView);
                Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.name_textView)");
                this.nameTextView = (TextView)child;
                child = view.findViewById(R.id.address_textView);
                Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.address_textView)");
                this.addressTextView = (TextView)child;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        // The address comes from the row's text, which onBindViewHolder filled
                        // from the device; cancel then closes the dialog, so onStop ends any scan
                        // and unregisters the receiver.
                        SelectDeviceDialog.this.callback.invoke(DeviceViewHolder.this.getAddressTextView().getText().toString());
                        SelectDeviceDialog.this.cancel();

                    }
                });
            }

            public final TextView getAddressTextView() {
                return this.addressTextView;
            }

            public final TextView getNameTextView() {
                return this.nameTextView;
            }
        }
    }
}
