// Stands in for the FastBle library (com.clj.fastble): scan, connect and write over android.bluetooth.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Every callback is delivered on the main thread.
 */
public class BleManager {

    private static final BleManager INSTANCE = new BleManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Application context;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig.Builder().build();
    private Scan currentScan;
    /** Open GATT connections by MAC address. */
    private final Map<String, Connection> connections = new LinkedHashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public boolean isSupportBle() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && adapter() != null;
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    @SuppressWarnings("deprecation")
    public void enableBluetooth() {
        BluetoothAdapter adapter = adapter();
        if (adapter != null) adapter.enable();
    }

    public BleScanState getScanSate() {
        return currentScan == null ? BleScanState.STATE_IDLE : BleScanState.STATE_SCANNING;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config;
    }

    /**
     * Scans until the rule's time-out, keeping the devices whose names match the rule, then
     * reports them.
     */
    public void scan(BleScanCallback callback) {
        BluetoothAdapter adapter = adapter();
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (currentScan != null || scanner == null) {
            callback.onScanStarted(false);
            return;
        }
        Scan scan = new Scan(callback, scanRule);
        currentScan = scan;
        callback.onScanStarted(true);
        scanner.startScan(scan);
        mainHandler.postDelayed(scan.timeout, scanRule.getScanTimeOut());
    }

    /**
     * Ends the running scan early; it reports the devices found so far.
     */
    public void cancelScan() {
        if (currentScan != null) finishScan(currentScan);
    }

    private void finishScan(Scan scan) {
        if (currentScan != scan) return;
        currentScan = null;
        mainHandler.removeCallbacks(scan.timeout);
        BluetoothAdapter adapter = adapter();
        if (adapter != null && adapter.isEnabled() && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(scan);
        }
        scan.callback.onScanFinished(new ArrayList<>(scan.found.values()));
    }

    private class Scan extends ScanCallback {
        final BleScanCallback callback;
        final BleScanRuleConfig rule;
        final Map<String, BleDevice> found = new LinkedHashMap<>();
        final Runnable timeout = () -> finishScan(this);

        Scan(BleScanCallback callback, BleScanRuleConfig rule) {
            this.callback = callback;
            this.rule = rule;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            mainHandler.post(() -> onResult(result));
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) onScanResult(0, result);
        }

        @Override
        public void onScanFailed(int errorCode) {
            mainHandler.post(() -> finishScan(this));
        }

        private void onResult(ScanResult result) {
            if (currentScan != this) return;
            BluetoothDevice device = result.getDevice();
            String name = device.getName();
            if (name == null && result.getScanRecord() != null) name = result.getScanRecord().getDeviceName();
            if (!rule.matches(name)) return;
            BleDevice bleDevice = found.get(device.getAddress());
            if (bleDevice == null) {
                bleDevice = new BleDevice(device, name, result.getRssi());
                found.put(device.getAddress(), bleDevice);
            } else {
                bleDevice.setRssi(result.getRssi());
            }
            callback.onScanning(bleDevice);
        }
    }

    /**
     * Opens a GATT connection and discovers its services before reporting success.
     */
    public void connect(BleDevice bleDevice, BleGattCallback callback) {
        // No time-out bounds this attempt, unlike FastBle, which reports a failed connection once
        // its connect over-time, 10 s by default, passes.
        callback.onStartConnect();
        Connection connection = new Connection(bleDevice, callback);
        BluetoothGatt gatt = bleDevice.getDevice().connectGatt(context, false, connection, BluetoothDevice.TRANSPORT_LE);
        if (gatt == null) {
            callback.onConnectFail(bleDevice, new BleException(-1, "connectGatt returned no GATT"));
            return;
        }
        connection.gatt = gatt;
        Connection old = connections.put(bleDevice.getMac(), connection);
        if (old != null) old.close();
    }

    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        BluetoothGatt gatt;
        boolean connected;
        boolean ready;
        boolean activeDisconnect;
        boolean closed;
        BleWriteCallback writeCallback;
        byte[] writeData;

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            mainHandler.post(() -> {
                if (closed) return;
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    connected = true;
                    if (!gatt.discoverServices()) fail(status, "service discovery did not start");
                } else {
                    boolean wasReady = ready;
                    close();
                    if (wasReady || activeDisconnect) {
                        callback.onDisConnected(activeDisconnect, device, gatt, status);
                    } else {
                        callback.onConnectFail(device, new BleException(status, "connection failed"));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            mainHandler.post(() -> {
                if (closed || ready) return;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    ready = true;
                    callback.onConnectSuccess(device, gatt, status);
                } else {
                    fail(status, "service discovery failed");
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            mainHandler.post(() -> {
                BleWriteCallback cb = writeCallback;
                writeCallback = null;
                if (closed || cb == null) return;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    cb.onWriteSuccess(1, 1, writeData);
                } else {
                    cb.onWriteFailure(new BleException(status, "write failed"));
                }
            });
        }

        private void fail(int status, String description) {
            gatt.disconnect();
            close();
            callback.onConnectFail(device, new BleException(status, description));
        }

        void close() {
            if (closed) return;
            closed = true;
            if (connections.get(device.getMac()) == this) connections.remove(device.getMac());
            gatt.close();
        }
    }

    /**
     * Writes the bytes to the named characteristic of the named service of a connected device.
     */
    @SuppressWarnings("deprecation")
    public void write(BleDevice bleDevice, String serviceUuid, String characteristicUuid, byte[] data,
                      BleWriteCallback callback) {
        Connection connection = bleDevice == null ? null : connections.get(bleDevice.getMac());
        if (connection == null || !connection.ready) {
            callback.onWriteFailure(new BleException(-1, "device not connected"));
            return;
        }
        BluetoothGattService service = connection.gatt.getService(UUID.fromString(serviceUuid));
        BluetoothGattCharacteristic characteristic =
                service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
        if (characteristic == null) {
            callback.onWriteFailure(new BleException(-1, "characteristic not found"));
            return;
        }
        // No time-out clears a pending write here, unlike FastBle, whose operate time-out is 5 s
        // by default.
        connection.writeCallback = callback;
        connection.writeData = data;
        // All the bytes go in one write, reported as packet 1 of 1, while FastBle by default
        // splits data into 20-byte packets and calls onWriteSuccess for each packet.
        characteristic.setValue(data);
        if (!connection.gatt.writeCharacteristic(characteristic)) {
            connection.writeCallback = null;
            callback.onWriteFailure(new BleException(-1, "write not started"));
        }
    }

    public boolean isConnected(BleDevice bleDevice) {
        Connection connection = connections.get(bleDevice.getMac());
        return connection != null && connection.connected;
    }

    public void disconnect(BleDevice bleDevice) {
        Connection connection = connections.get(bleDevice.getMac());
        if (connection != null) {
            connection.activeDisconnect = true;
            connection.gatt.disconnect();
        }
    }

    public void disconnectAllDevice() {
        for (Connection connection : new ArrayList<>(connections.values())) {
            disconnect(connection.device);
        }
    }

    public void closeAllDevice() {
        for (Connection connection : new ArrayList<>(connections.values())) {
            connection.close();
        }
    }

    /**
     * Drops every connection and ends a running scan.
     */
    public void destroy() {
        disconnectAllDevice();
        closeAllDevice();
        cancelScan();
    }
}
