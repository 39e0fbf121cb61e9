/*
 * Runs a UDP exchange on an AsyncTask background thread. After opening an unbound socket it sends
 * the pending payload to the target twice, 5 s apart, then receives datagrams until
 * closeConnection is set. Only a payload stored with sendData before or during those two send
 * passes goes out, since the field is cleared once they end. The handler's callbacks run on the
 * background thread, and the task returns true when an exception ended it.
 */
package com.norberio.common.socket;

import android.os.AsyncTask;
import android.util.Log;

import com.norberio.common.helpers.ByteArrayHelper;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

public class UdpSocketTask extends AsyncTask<Object, Void, Boolean> {

    private final static String TAG = "UDP_SOCKET_TASK";

    DatagramSocket nsocket;//UDP Network Socket
    volatile boolean closeConnection = false;

    UdpSocketTaskHandler taskHandler;

    volatile byte[] dataToSend;


    @Override
    protected Boolean doInBackground(Object... params) {
        boolean result = false;

        try {
            Log.i(TAG, "doInBackground: Creating socket");

            String ip = (String) params[0];
            int port = Integer.parseInt(params[1].toString());
            // Takes the same params as the TCP task: a host string, a port whose toString parses
            // as an int, and the handler.
            taskHandler = (UdpSocketTaskHandler) params[2];

            nsocket = new DatagramSocket();

            Log.i(TAG, "doInBackground: Socket created, streams assigned");
            // Reported as connected as soon as the socket exists, since UDP makes no connection;
            // nothing has been sent or heard yet.
            taskHandler.udpSocketTaskConnected(ip, port);

            Log.i(TAG, "doInBackground: Waiting for inital data...");


            for(int i = 0; i < 2; i++ ) {

                if (dataToSend != null && dataToSend.length > 0) {
                    Log.i(TAG, String.format("Sending %s bytes:  %s", dataToSend.length, ByteArrayHelper.toBinary(dataToSend)));

                    // The host is resolved on each pass, so a failed name lookup throws
                    // UnknownHostException into the IOException branch.
                    InetAddress inet_addr = InetAddress.getByName(ip);

                    DatagramPacket packet = new DatagramPacket(
                            dataToSend,
                            dataToSend.length,
                            inet_addr,
                            port);

                    nsocket.send(packet);//This is blocking
                }
                Thread.sleep(5000);
            }

            dataToSend = null;
            while (!closeConnection) {

                // Uses a 256-byte buffer per datagram; receive cuts a longer datagram to 256
                // bytes.
                byte[] data = new byte[256];

                DatagramPacket packet = new DatagramPacket(data, data.length);

                // sleep 50 ms
                Thread.sleep(50);

                //Packet timeout
                nsocket.setSoTimeout(5000);
                // The 5 s timeout set just above makes receive return without data, so the loop
                // sees closeConnection within about five seconds even when nothing arrives.
                try {
                    nsocket.receive(packet);//This is blocking
                    Log.i(TAG, String.format("Received bytes:  %s", ByteArrayHelper.toBinary(packet.getData())));
                    // The handler gets only the bytes this datagram held.
                    taskHandler.udpSocketTaskReadData(ip, port, Arrays.copyOf(packet.getData(), packet.getLength()));
                } catch (SocketTimeoutException s) {
                    System.out.println("Timeout Occurred: Packet assumed lost");
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "doInBackground: IOException");
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "doInBackground: Exception");
            result = true;
        } finally {
            // Closed however the task ends, an exception included.
            myCloseConnection();
        }

        return result;
    }

    /**
     * Also reached when the socket was never created; the resulting exception is caught here and
     * printed.
     */
    private void myCloseConnection() {
        try{
            nsocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void sendData(byte[] data) {
        dataToSend = data;
    }

    public void closeConnection() {
        closeConnection = true;
    }

    public interface UdpSocketTaskHandler {
        public void udpSocketTaskConnected(String ip, int port);
        public void udpSocketTaskReadData(String ip, int port, byte[] data);
        public void udpSocketTaskClosed(String ip, int port);
    }
}
