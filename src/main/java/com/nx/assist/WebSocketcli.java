/*
 * Wraps a Java-WebSocket client so native code can drive one connection through a long handle.
 * Native code calls createWs, then start, then sendMessage and close, passing the client back as
 * an Object. Each lifecycle callback forwards to its native counterpart with the stored handle.
 * After a close or error the handle is zeroed, which the connect thread in start reads so a
 * failure is reported only once.
 */
package com.nx.assist;

import app.text.StringDecoder;

import android.util.Log;

import java.net.URI;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class WebSocketcli extends WebSocketClient {
    /**
     * Native handle passed to every callback; zero once a close or error has been forwarded.
     */
    private long mHandler;


    public native int nativeClose(long handler);

    public native int nativeError(long handler);

    public native int nativeMessage(long handler, String message);


    public native int nativeOpen(long handler);

    public WebSocketcli(URI serverUri, long handler) {
        super(serverUri);
        mHandler = handler;
    }


    @Override
    public void onOpen(ServerHandshake handshake) {
        nativeOpen(mHandler);
    }

    @Override
    public void onMessage(String message) {
        nativeMessage(mHandler, message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        nativeClose(mHandler);
        // Zeroing marks the end as reported, so the check in start raises no second error.
        mHandler = 0;
    }

    @Override
    public void onError(Exception e) {
        nativeError(mHandler);
        mHandler = 0;
    }

    public static Object createWs(final long handler, final String url) {
        WebSocketcli ws = null;
        try {
            // URI.create throws on a malformed url, leaving ws null, so null is returned.
            URI uri = URI.create(url);
            ws = new WebSocketcli(uri, handler);
        } catch (Exception e) {
            Log.i(StringDecoder.decodeXor(new byte[]{},StringDecoder.decodeXor(new byte[]{},StringDecoder.decodeXor(new byte[]{},""))),e.toString());
        }
        return ws;
    }

    public static boolean sendMessage(Object obj, String data) {
        boolean bSuccess = true;
        try {
            ((WebSocketcli) obj).send(data);
        } catch (Exception e) {
            // Any exception, such as a null or foreign obj or a socket that is not open, yields
            // false.
            bSuccess = false;
        }
        return bSuccess;
    }


    public static boolean close(Object obj) {
        boolean bSuccess = true;
        try {
            ((WebSocketcli) obj).close();
        } catch (Exception e) {
            bSuccess = false;
        }
        return bSuccess;
    }

    public static boolean start(Object obj){
        boolean bSuccess = true;
        try{
            final WebSocketcli client = (WebSocketcli)obj;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean bConnected = false;
                    try {
                        // Returns false on timeout; an interruption or other exception also leaves
                        // bConnected false.
                        bConnected = client.connectBlocking(5000, TimeUnit.MILLISECONDS);
                    }catch (Exception e){
                    }
                    // a failure the library has already reported has zeroed the handler
                    if(!bConnected && client.mHandler != 0){
                        client.onError(new Exception(StringDecoder.decodeXor(new byte[]{},StringDecoder.decodeXor(new byte[]{},StringDecoder.decodeXor(new byte[]{},"")))));
                    }
                }
            }).start();
        }catch(Exception e){
            bSuccess = false;
        }
        // True only means the thread was started; the connection outcome arrives through the
        // native callbacks.
        return bSuccess;
    }
}
