/*
 * Sends commands to a chosen computer over an RFCOMM Bluetooth socket and scans for nearby
 * devices. The one shared instance starts connecting when it is made. startConnecting sets
 * CONNECTING and starts a ConnectingThread. On success the thread hands its socket to connected;
 * on failure it waits ten seconds and retries, up to a capped count. Sends write JSON zero-padded
 * to 2048 bytes, and requests then poll for the reply. A lost connection closes the socket and
 * reconnects. State, socket and counter are shared with the connecting thread under this object's
 * lock.
 */
package com.selnovel.remotecontrol.network;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.selnovel.remotecontrol.R;
import com.selnovel.remotecontrol.commands.Command;
import com.selnovel.remotecontrol.utils.StringUtils;
import com.selnovel.remotecontrol.utils.dataobjects.Computer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class BluetoothSender extends NetworkSender {

  /**
   * The remote computer must advertise this same service UUID for the RFCOMM lookup to succeed.
   */
  public static final UUID APP_GUID = UUID.fromString("CE247A46-496A-4805-800A-660872E5DA8A");
  private static final int PACKET_SICE = 2048;
  private static final int CONNECTING_MAX_TRIES = 3;

  private static BluetoothSender self = null;

  private ConnectingThread mConnectingThread = null;
  private BluetoothDevice mBlueDevice = null;
  private int mState = 0;
  /**
   * Set by dispose so that the next automatic restart stops instead of reconnecting.
   */
  private boolean mInterruptConnecting = false;
  /**
   * Counts ConnectingThread starts since the last send. Values 0 to 3 pass the check in
   * startConnecting, and at 4 it resets to 0 and stops, so at most four threads run between sends.
   */
  private int mStartingCounter = 0;
  private BluetoothSocket mSocket = null;

  public static final int STATE_DISCONNECTED = 0;
  public static final int STATE_CONNECTING = 1;
  public static final int STATE_CONNECTED = 2;

  public synchronized void startConnecting() {
    startConnecting(false);
  }

  public synchronized void startConnecting(boolean restarting) {
    if (mStartingCounter > CONNECTING_MAX_TRIES) {
      mStartingCounter = 0;
      return;
    }
    // A non-restart call overrides an earlier dispose. Only automatic restarts honour the flag,
    // and they clear it.
    if (!restarting) {
      mInterruptConnecting = false;
    }
    if (mInterruptConnecting) {
      mInterruptConnecting = false;
      return;
    }
    // Acts only when the transport is Bluetooth, the state is DISCONNECTED and a computer address
    // is stored. A call during CONNECTING or CONNECTED is ignored.
    if (mPropProvider.getString(R.string.PROPERTY_IP_COMMUNICATION)
        .equals("Bluetooth")) {
      if (getState() == STATE_DISCONNECTED) {
        try {
          String adr = getNetworkAddress();
          if (!adr.equals("00:00:00:00:00:00")) {
            setState(STATE_CONNECTING);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A running inquiry slows RFCOMM connects, so discovery is stopped first.
            adapter.cancelDiscovery();
            mBlueDevice = adapter.getRemoteDevice(adr);
            mConnectingThread = new ConnectingThread(mBlueDevice, APP_GUID);
            mConnectingThread.start();
            mStartingCounter++;
          }
        }
        catch (Exception e) {
          setState(STATE_DISCONNECTED);
        }
      }
    }
  }

  public synchronized void disconnect() {
    try {
      mSocket.close();
      mSocket = null;
      mBlueDevice = null;
    }
    catch (Exception e) {
    }
    setState(STATE_DISCONNECTED);
  }

  @Override
  public String getNetworkAddress() {
    // Also stores the result in the inherited ipAddress field. With no saved computer, it returns
    // the fallback address, which startConnecting treats as none.
    ipAddress = mPropProvider.getString(R.string.PROPERTY_COMPUTER, null);
    if (ipAddress == null) {
      ipAddress = "00:00:00:00:00:00";
    }
    return ipAddress;
  }

  public static BluetoothSender getNetworkSender(Context context) {
    if (self == null) {
      self = new BluetoothSender(context);
    }
    return self;
  }

  /**
   * Leaves self in place, so getNetworkSender returns this same instance later.
   */
  public static void dispose() {
    if (self != null) {
      try {
        self.mInterruptConnecting = true;
        if (self.mSocket != null) {
          self.mSocket.close();
        }
        self.setState(STATE_DISCONNECTED);
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  private BluetoothSender(Context context) {
    super(context);
    startConnecting();
  }

  @Override
  public String sendRequestCommandString(Command command, int timeOut) {
    super.sendRequestCommandString(command, timeOut);
    return StringUtils.convertFromByteArray(sendRequestCommandByte(
        command, timeOut));
  }

  public int getState() {
    synchronized (this) {
      return mState;
    }
  }

  public void setState(int state) {
    synchronized (this) {
      mState = state;
    }
  }

  @Override
  public synchronized byte[] sendRequestCommandByte(Command command, int timeOut) {
    // Each send resets the retry budget, so a failure here gets four fresh connection attempts.
    mStartingCounter = 0;
    byte[] bs;
    // While a connection attempt runs, requests return an empty array at once.
    if (getState() == STATE_CONNECTING) {
      bs = new byte[0];
    } else {
      super.sendRequestCommandByte(command, timeOut);
      ArrayList<byte[]> result = new ArrayList<byte[]>();
      try {
        if (getState() == STATE_DISCONNECTED) { throw new IOException(
            "Transport endpoint is not connected"); }

        byte[] info = command.getJSONByteArray();
        // E.g. a 300-byte JSON is sent as those bytes plus 1748 zeros. Payloads of 2048 bytes or
        // more go unpadded.
        if (info.length < PACKET_SICE) {
          info = padArray(info, PACKET_SICE);
        }
        OutputStream os = mSocket.getOutputStream();
        os.write(info);

        InputStream is = mSocket.getInputStream();
        int index;
        int waiter;
        byte[] recData;

        // Each pass polls up to 20 times, 50 ms apart (about one second), for the first byte. If
        // none comes, the generic catch logs the exception and the chunks already collected are
        // returned, empty on the first pass.
        parent: do {
          index = 0;
          waiter = 0;
          recData = new byte[PACKET_SICE];

          while (true) {
            if (is.available() != 0) {
              break;
            }
            Thread.sleep(50);
            if (++waiter != 20) {
              continue;
            }
            // time out reading
            throw new Exception(getContext().getString(
                R.string.txtNoBluetoothConnection));
          }
          // E.g. 3000 buffered bytes give one full chunk plus a chunk holding 952 bytes and 1096
          // zeros, all of which is passed to transformToArray.
          do {
            recData[index++] = (byte) is.read();
            if (index == PACKET_SICE) {
              result.add(recData);
              index = 0;
              recData = new byte[PACKET_SICE];
            }
          }
          while (is.available() > 0);
          result.add(recData);
          // Reading ends once available() reports no buffered bytes. Otherwise another pass
          // follows, with a fresh wait.
          if (is.available() > 0) {
            continue parent;
          } else {
            break parent;
          }
        }
        while (true);
      }
      catch (SocketTimeoutException e) {

      }
      catch (IOException ioe) {
        try {
          mSocket.close();
        }
        catch (Exception e2) {
        }
        setState(STATE_DISCONNECTED);
        startConnecting(true);
        final Context c = this.getContext();
        // screens ask on worker threads, which have no Looper for a toast: it goes to the main one
        new Handler(Looper.getMainLooper()).post(new Runnable() {
          @Override
          public void run() {
            Toast.makeText(c, c.getString(R.string.txtNoBluetoothConnection),
                Toast.LENGTH_SHORT).show();
          }
        });
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      bs = transformToArray(result);
    }
    return bs;
  }

  @Override
  public synchronized void sendVoidCommand(Command command) {
    mStartingCounter = 0;
    if (getState() == STATE_CONNECTING) { return; }
    try {
      if (getState() == STATE_DISCONNECTED) { throw new IOException(
          "Transport endpoint is not connected"); }

      super.sendVoidCommand(command);

      byte[] info = command.getJSONByteArray();
      if (info.length < PACKET_SICE) {
        info = padArray(info, PACKET_SICE);
      }
      OutputStream os = mSocket.getOutputStream();
      os.write(info);
    }
    catch (SocketTimeoutException e) {

    }
    catch (IOException ioe) {
      try {
        mSocket.close();
      }
      catch (Exception e2) {
      }
      String msg = ioe.getMessage();
      // Only these two messages reset the state and reconnect: the one thrown above for a missing
      // connection and the one a closed socket reports. Other I/O errors only close the socket.
      if (msg.equals("Transport endpoint is not connected")
          || msg.equals("socket closed")) {
        setState(STATE_DISCONNECTED);
        startConnecting(true);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Needs data.length <= length, which both callers ensure first. New arrays start zeroed, so the
   * tail is zeros.
   */
  private byte[] padArray(byte[] data, int length) {
    byte[] result = new byte[length];
    System.arraycopy(data, 0, result, 0, data.length);
    return result;
  }

  /**
   * Makes one blocking connection attempt off the caller's thread.
   */
  private class ConnectingThread extends Thread {

    public static final int STATE_SOCKET_CREATING = 1;
    public static final int STATE_SOCKET_CREATED = 2;
    /**
     * Inside this class these names hide the outer STATE_CONNECTING and STATE_CONNECTED. They mean
     * this class's own steps 3 and 4, not mState values.
     */
    public static final int STATE_CONNECTING = 3;
    public static final int STATE_CONNECTED = 4;
    public static final int STATE_UNABLE_TO_CONNECT = 5;

    private BluetoothDevice mBlueDevice = null;
    private BluetoothSocket mBlueSocket = null;

    /**
     * Moves from 1 to 2 in the constructor and from 3 to 4 or 5 in run. It stays at 1 if socket
     * creation fails.
     */
    private int mConnectingState = 0;

    public ConnectingThread(BluetoothDevice device, UUID uuid) {
      setName("Bluetooth ConnectingThread " + BluetoothSender.this.mStartingCounter);
      mBlueDevice = device;
      try {
        mConnectingState = STATE_SOCKET_CREATING;
        mBlueSocket = mBlueDevice
            .createRfcommSocketToServiceRecord(uuid);
        mConnectingState = STATE_SOCKET_CREATED;
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }

    public int getConnectingState() {
      return mConnectingState;
    }

    @Override
    public void run() {
      try {
        mConnectingState = STATE_CONNECTING;
        mBlueSocket.connect();
        mConnectingState = STATE_CONNECTED;
      }
      catch (IOException e) {
        try {
          mConnectingState = STATE_UNABLE_TO_CONNECT;
          mBlueSocket.close();
          try {
            sleep(10000);
          }
          catch (InterruptedException e1) {
          }
          setState(STATE_DISCONNECTED);
          // Calls the outer synchronized method from this thread, starting the next attempt if the
          // counter allows.
          startConnecting(true);
        }
        catch (IOException e2) {
          e2.printStackTrace();
        }
        return;
      }
      catch (Exception e) {
        // e.g. no socket could be made: not connected, and the next send starts connecting again
        e.printStackTrace();
        setState(STATE_DISCONNECTED);
        return;
      }
      // Cleared before connected runs, so that connected does not cancel this thread and close the
      // socket it has just opened.
      synchronized (BluetoothSender.this) {
        mConnectingThread = null;
      }
      connected(mBlueSocket);
    }

    public void cancel() {
      try {
        mBlueSocket.close();
      }
      catch (IOException e) {
        e.printStackTrace();
      }
    }

  }

  private synchronized void connected(BluetoothSocket socket) {
    setState(STATE_CONNECTED);
    if (mConnectingThread != null) {
      mConnectingThread.cancel();
      mConnectingThread = null;
    }
    mSocket = socket;
  }

  private Thread mWaitScanThread = null;

  @Override
  public List<Computer> scan(Context context) {
    List<Computer> result = new ArrayList<Computer>();
    // Looper.prepare throws if the thread already has a looper, so scan must run on a worker
    // thread without one, and only once per thread.
    Looper.prepare();
    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    mWaitScanThread = Thread.currentThread();

    adapter.startDiscovery();
    BluetoothScanHandler handler = registerHandler(context);

    try {
      // If 15 seconds pass without the finished broadcast, an empty list is returned. Devices are
      // collected only after the receiver interrupts this sleep.
      Thread.sleep(15000);
      // Cleared before cancelling, so the finished broadcast that cancelling causes does not
      // interrupt this thread later.
      mWaitScanThread = null;
      adapter.cancelDiscovery();
      unregisterHandler(context, handler);
      return result;
    }
    catch (InterruptedException e) {
      e.printStackTrace();
    }

    mWaitScanThread = null;
    if (adapter.isDiscovering()) {
      adapter.cancelDiscovery();
    }
    List<Bundle> bundles = handler.getReceivedBundles();
    Bundle b;
    BluetoothDevice bd;
    // Each ACTION_FOUND broadcast becomes one Computer, so a device reported twice appears twice.
    for (Iterator<Bundle> i = bundles.iterator(); i.hasNext();) {
      b = i.next();
      bd = (BluetoothDevice) b.get(BluetoothDevice.EXTRA_DEVICE);
      String name = null;
      if (b.containsKey(BluetoothDevice.EXTRA_NAME)) {
        name = b.getString(BluetoothDevice.EXTRA_NAME);
      }
      short rssi = 0;
      if (b.containsKey(BluetoothDevice.EXTRA_RSSI)) {
        rssi = b.getShort(BluetoothDevice.EXTRA_RSSI);
      }

      String addr = bd.getAddress();
      Computer c = new Computer();
      // E.g. AA:BB:CC:DD:EE:FF becomes DEVAABBCCDDEEFF.
      if (name == null) {
        name = "DEV" + addr.replace(":", "");
      }

      c.Name = name;
      c.NetworkAddress = addr;
      c.MACs = addr;
      c.NetworkType = 2;
      c.BluetoothBondState = bd.getBondState();
      result.add(c);
    }
    unregisterHandler(context, handler);
    return result;
  }

  /**
   * One receiver is registered under two filters, and the single unregisterReceiver call removes
   * both.
   */
  private BluetoothScanHandler registerHandler(Context context) {
    BluetoothScanHandler handler = new BluetoothScanHandler();
    context.registerReceiver(handler, new IntentFilter(
        BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    context.registerReceiver(handler, new IntentFilter(
        BluetoothDevice.ACTION_FOUND));
      
    return handler;
  }

  private void unregisterHandler(Context context, BluetoothScanHandler receiver) {
    context.unregisterReceiver(receiver);
  }

  private class BluetoothScanHandler extends BroadcastReceiver {

    private List<Bundle> mBundles = new ArrayList<Bundle>();

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Broadcasts arrive on the main thread. The finished action wakes the waiting scan thread,
      // and each found action keeps its intent's extras.
      if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
        if (mWaitScanThread != null) {
          mWaitScanThread.interrupt();
        }
      } else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
        handleActionFound(intent);
      }
    }

    private void handleActionFound(Intent intent) {
      Bundle extras = intent.getExtras();
      mBundles.add(extras);
    }

    public List<Bundle> getReceivedBundles() {
      return mBundles;
    }
  }
}
