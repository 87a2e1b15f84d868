/*
 * Each page call enters through factory, which stores the request bundle in jsondict and runs
 * search, pair or print only after enabled() confirms the adapter is on. Every result goes back to
 * the page as an RssBundle event through jsAdapter.RssAppCallBack. Search and pair only start the
 * work: later events come from the broadcast receiver that the constructor registers. Print builds
 * its data and writes to the socket on its own thread. askedFor remembers which request bundle
 * already triggered the enable prompt, so the prompt is not repeated for it.
 */
package com.obsalin.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.obsalin.core.JsAdapterHelper;
import com.obsalin.core.RssBundle;
import com.obsalin.printutil.PrintDataMaker;
import com.obsalin.printutil.PrinterWriter;

import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

/**
 * BlueTooth adapter: "search" lists the paired devices and discovers the others (onStart, onFound
 * for each, onComplete), "pair" bonds with "address" (onPairing, onPaired), "print" sends a receipt
 * made by PrintDataMaker to the paired printer at "address" over the serial port profile
 * (onComplete). "type" is the paper, 58 or 80 mm (58 by default). A receipt is the page's "order",
 * "details" and "delivery" when "order" is given, else the picture at "path", else the test receipt.
 * With Bluetooth off the user is asked to turn it on (request 25, which calls BlueTooth again); when it is
 * still off after being asked once for the call, the page gets onError.
 */
public class BlueToothHelper {

    /**
     * Service record UUID passed to createRfcommSocketToServiceRecord when print connects to the
     * printer.
     */
    static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    JsAdapterHelper jsAdapter;
    Activity activity;
    /**
     * jsondict is replaced by every factory call and read by enabled(), device() and print().
     * askedFor is compared to it by reference, not by content.
     */
    Bundle jsondict, askedFor;
    /**
     * Null on hardware without Bluetooth; enabled() returns false before any other method uses it.
     */
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The discovery-finished broadcast carries no device, so device is null there and only
            // the other two branches use it.
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                found(device);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                jsAdapter.RssAppCallBack(new RssBundle().onComplete().keyvalue("action", "search").getBundle());
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                int previous = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);
                if (state == BluetoothDevice.BOND_BONDED) {
                    paired(device);
                } else if (state == BluetoothDevice.BOND_NONE && previous == BluetoothDevice.BOND_BONDING) {
                    error("配对失败：" + device.getAddress());
                }
            }
        }
    };

    public BlueToothHelper(JsAdapterHelper jsAdapter) {
        this.jsAdapter = jsAdapter;
        this.activity = jsAdapter.activity;
        this.jsondict = jsAdapter.jsondict;
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Registered once for each helper on the application context, so these broadcasts reach
        // the page whichever call started the scan or bond.
        activity.getApplicationContext().registerReceiver(receiver, filter);
    }

    /**
     * Only exceptions thrown on this thread reach the catch below; print's worker thread reports
     * its own failures.
     */
    public void factory(Bundle jsondict) {
        this.jsondict = jsondict;
        String action = jsondict.getString("action", "");
        try {
            switch (action) {
                case "search":
                    if (enabled()) search();
                    break;
                case "pair":
                    if (enabled()) pair();
                    break;
                case "print":
                    if (enabled()) print();
                    break;
                default:
                    // A missing action defaults to "" and ends here too.
                    error("BlueTooth没有此操作：" + action);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // getMessage can be null; toString then gives at least the exception class.
            error(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    /** False when there is no Bluetooth or it is off; then the user is asked to turn it on. */
    boolean enabled() {
        if (adapter == null) {
            error("设备不支持蓝牙");
            return false;
        }
        if (!adapter.isEnabled()) {
            // Example: print with Bluetooth off sets askedFor to bundle b and shows the prompt.
            // When request 25 calls BlueTooth again with b and Bluetooth is still off, b ==
            // askedFor, so the page gets onError instead of a second prompt. A new bundle is
            // prompted for again.
            if (askedFor == jsondict) {
                error("蓝牙未开启");
                return false;
            }
            askedFor = jsondict;
            // Returning false stops the action here; it runs only if the result of request 25
            // leads to another factory call.
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 25);
            return false;
        }
        return true;
    }

    void search() {
        // Any scan still running is stopped, so the new one starts from the beginning.
        if (adapter.isDiscovering())
            adapter.cancelDiscovery();
        jsAdapter.RssAppCallBack(new RssBundle().onStart().keyvalue("action", "search").getBundle());
        // Paired devices are reported before discovery begins, so a paired device in range may be
        // reported again by ACTION_FOUND.
        for (BluetoothDevice device : adapter.getBondedDevices())
            found(device);
        // On success the scan's end is reported later by the receiver's ACTION_DISCOVERY_FINISHED
        // branch as onComplete.
        if (!adapter.startDiscovery())
            error("蓝牙搜索失败");
    }

    void pair() {
        BluetoothDevice device = device();
        if (device == null) return;
        // Already bonded: the page gets onPaired at once and no bond is created.
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            paired(device);
            return;
        }
        jsAdapter.RssAppCallBack(new RssBundle().onPairing().keyvalue("name", device.getName()).keyvalue("address", device.getAddress()).getBundle());
        adapter.cancelDiscovery();
        // False means bonding could not start; otherwise the outcome arrives as
        // ACTION_BOND_STATE_CHANGED.
        if (!device.createBond())
            error("配对失败：" + device.getAddress());
    }

    void print() {
        final BluetoothDevice device = device();
        if (device == null) return;
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            error("打印机未配对：" + device.getAddress());
            return;
        }
        // Final locals keep this request for the worker thread even if a later factory call
        // replaces jsondict.
        final Bundle dict = jsondict;
        // A type of 58 gives a 384-dot line; any other value, such as 80, gives 576 dots.
        final int type = dict.getInt("type", 58);
        // Images are scaled down to the paper's dots and sent 255 rows at a time.
        final PrintDataMaker maker = new PrintDataMaker(activity, "", type == 58 ? 384 : 576, PrinterWriter.HEIGHT_PARTING_DEFAULT);
        new Thread() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    List<byte[]> data;
                    // "order" wins over "path", and the test receipt is used only when neither key
                    // is present.
                    if (dict.containsKey("order")) {
                        data = maker.getOrderData(type, dict);
                    } else if (dict.containsKey("path")) {
                        data = maker.getPictureData(type, dict.getString("path"));
                    } else {
                        data = maker.getTempData(type);
                    }
                    // Nothing to print: the page gets onError and no connection is opened.
                    if (data.isEmpty()) {
                        error("打印数据为空");
                        return;
                    }
                    // A running discovery slows RFCOMM connections, so it is stopped before
                    // connect().
                    adapter.cancelDiscovery();
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    socket.connect();
                    OutputStream out = socket.getOutputStream();
                    // Each byte[] is written in list order, for example one image band after
                    // another.
                    for (byte[] b : data)
                        out.write(b);
                    out.flush();
                    jsAdapter.RssAppCallBack(new RssBundle().onComplete().keyvalue("action", "print").keyvalue("address", device.getAddress()).getBundle());
                } catch (Exception e) {
                    e.printStackTrace();
                    error("打印失败：" + (e.getMessage() != null ? e.getMessage() : e.toString()));
                } finally {
                    // The socket is closed on every path once it has been created; a failing close
                    // is only logged.
                    try {
                        if (socket != null) socket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /** The device at "address", or null (answered onError) when the address is missing or wrong. */
    BluetoothDevice device() {
        String address = jsondict.getString("address", "");
        if (address.isEmpty()) {
            error("请选择蓝牙设备");
            return null;
        }
        // checkBluetoothAddress needs the form "00:11:22:AA:BB:CC" with uppercase letters;
        // "aa:bb:..." is rejected here.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            error("蓝牙地址无效：" + address);
            return null;
        }
        return adapter.getRemoteDevice(address);
    }

    void found(BluetoothDevice device) {
        // bondstate is the raw BluetoothDevice constant: 10 none, 11 bonding, 12 bonded.
        jsAdapter.RssAppCallBack(new RssBundle().onFound().keyvalue("name", device.getName()).keyvalue("address", device.getAddress()).keyvalue("bondstate", device.getBondState()).getBundle());
    }

    void paired(BluetoothDevice device) {
        jsAdapter.RssAppCallBack(new RssBundle().onPaired().keyvalue("name", device.getName()).keyvalue("address", device.getAddress()).getBundle());
    }

    /**
     * All failures in this class reach the page through this single onError event.
     */
    void error(String message) {
        jsAdapter.RssAppCallBack(new RssBundle().onError(message).getBundle());
    }
}
