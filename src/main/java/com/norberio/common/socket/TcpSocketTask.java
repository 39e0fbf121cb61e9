/*
 * Runs a TCP client on an AsyncTask background thread. It connects, then loops, sending any
 * pending payload and reading one chunk of reply, until closeConnection is set. Other threads hand
 * over payloads with sendData and stop the loop with closeConnection. The handler's callbacks are
 * called from the background thread, not the UI thread. The task returns true only when an
 * exception ended it.
 */
package com.norberio.common.socket;

import android.os.AsyncTask;
import android.util.Log;

import com.norberio.common.helpers.ByteArrayHelper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TcpSocketTask extends AsyncTask<Object, Void, Boolean> {

    private static final String TAG = TcpSocketTask.class.getSimpleName();

    private Socket nsocket; //Network Socket
    private InputStream nis; //Network Input Stream
    private OutputStream nos; //Network Output Stream

    /**
     * Volatile because it is set from another thread and read only by the loop.
     */
    private volatile boolean closeConnection = false;

    private String socketIp;
    private int socketPort;

    private TcpSocketTaskHandler taskHandler;

    /**
     * Volatile so the loop sees a payload stored by sendData on another thread.
     */
    private volatile byte[] dataToSend;

    @Override
    protected Boolean doInBackground(Object... params) {
        boolean notifyOnConnect = false;
        boolean result = false;

        InetSocketAddress sockaddr;

        try {
            Log.d(TAG, "doInBackground: Creating socket");

            // Expects the params as a host string, a port whose toString parses as an int (8080 or
            // "8080"), and the handler; a wrong type ends the task through the generic catch,
            // returning true.
            socketIp = (String) params[0];
            socketPort = Integer.parseInt(params[1].toString());
            taskHandler = (TcpSocketTaskHandler) params[2];

            sockaddr = new InetSocketAddress(socketIp, socketPort);

            nsocket = new Socket();
            // connect throws if no connection is made within 5000 ms, which lands in the
            // IOException branch.
            nsocket.connect(sockaddr, 5000); //5 second connection timeout
            if (nsocket.isConnected()) {
                nis = nsocket.getInputStream();
                nos = nsocket.getOutputStream();
                Log.d(TAG, "doInBackground: Socket created, streams assigned");

                if(!notifyOnConnect) {
                    taskHandler.tcpSocketTaskConnected(socketIp, socketPort);
                }

                Log.d(TAG, "doInBackground: Waiting for inital data...");

                // The stop flag is checked only between passes, and each pass blocks in read and
                // then sleeps 5 s, so a stop takes effect only after the next read returns.
                while (!closeConnection) {

                    byte[] sending = dataToSend;
                    if(sending != null && sending.length > 0) {
						
						// send twice
						for(int i = 0; i < 2; i++ ) {
							Log.i(TAG, String.format("Sending %d bytes:  %s", sending.length, ByteArrayHelper.toBinary(sending)));
							nos.write(sending);
							// sleep for 5 seconds
							Thread.sleep(5000);
                        }

                        // Cleared after sending so the next pass doesn't send it again; hasData()
                        // turns false here. A payload that sendData stored meanwhile is kept.
                        synchronized (this) {
                            if (dataToSend == sending) {
                                dataToSend = null;
                            }
                        }
                    }

                    // A fresh 4096-byte buffer is used on each pass; one read returns at most that
                    // many bytes, so a longer reply arrives over several passes.
                    ByteBuffer readBuffer = ByteBuffer.allocate(4096).order(ByteOrder.BIG_ENDIAN);

                    //TODO
                    // Possible data concatenation needed, may have to handle larger datastreams
                    // by appending to a temp byte array until some timeout is reached
                    // Then passing that data off to the parent activity
                    int read = nis.read(readBuffer.array(), 0, 4096);//This is blocking
                    boolean receivedData = false;
                    byte[] tempdata = new byte[0];
                    // Each chunk is passed on as it arrives, cut to the bytes this read returned;
                    // read returns -1 once the peer has closed its side.
                    if(read > 0) {
                        receivedData = true;
                        Log.d(TAG, "doInBackground: Got some data");

                        tempdata = new byte[read];
                        System.arraycopy(readBuffer.array(), 0, tempdata, 0, read);
                    }
                    Log.d(TAG, String.format("Received bytes:  %s", ByteArrayHelper.toBinary(tempdata)));

                    // Zero or negative reads are logged as empty but are not passed to the
                    // handler.
                    if(taskHandler != null && receivedData) {
                        taskHandler.tcpSocketTaskReadData(socketIp, socketPort, tempdata);
                    }

                    Thread.sleep(5000);
                }

                myCloseConnection();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("AsyncTask", "doInBackground: IOException");
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = true;
        }

        return result;
    }

    /**
     * Closes both streams and then the socket; it is reached only after closeConnection stops the
     * loop.
     */
    private void myCloseConnection() {
        try {
            nis.close();

            nos.close();
            nsocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public synchronized void sendData(byte[] data) {
        dataToSend = data;
    }

    public void closeConnection() {
        closeConnection = true;
    }

    public String getIp() {
        return socketIp;
    }

    public int getPort() {
        return socketPort;
    }

    /**
     * False until doInBackground has created the socket.
     */
    public boolean isConnected() {
        return nsocket == null ? false : nsocket.isConnected();
    }

    /**
     * True from sendData until the loop has sent that payload twice.
     */
    public boolean hasData() {
        return (dataToSend != null);
    }

    public interface TcpSocketTaskHandler {
        public void tcpSocketTaskConnected(String ip, int port);
        public void tcpSocketTaskReadyForData(String ip, int port);
        public void tcpSocketTaskReadData(String ip, int port, byte[] data);
        public void tcpSocketTaskClosed(String ip, int port);
    }
}
