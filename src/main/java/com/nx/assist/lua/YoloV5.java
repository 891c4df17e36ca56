/*
 * Bridges Java callers to a native YOLOv5-style object detector. init loads two native libraries
 * once, keeps one shared instance and forwards the label and camera names to nativeInit. detect
 * runs nativeDetect on a Bitmap and turns the returned Obj array into a JSON array string. State
 * lives in static fields shared by all callers, and detect returns an empty array until init has
 * created the instance.
 */
package com.nx.assist.lua;

import accessibility.remote.ScriptService;
import app.monitor.AppUtil;
import app.text.StringDecoder;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class YoloV5 {
    /**
     * Single shared instance, created lazily by init and read by detect; while it is null, detect
     * returns "[]".
     */
    private static YoloV5 mYolov5Instance = null;
    /**
     * Set only after both libraries have been loaded, so later init calls skip loading; nothing
     * resets it.
     */
    private static boolean bLoaded = false;
    private static boolean bInit = false;
    /**
     * Can be called repeatedly: the libraries load only on the first call and the instance is
     * reused, but nativeInit runs every time. Returns nativeInit's result, or false if it throws
     * an Exception.
     */
    public static boolean init(String dataLabel, String camera1Name, String camera2Name) {

        if(!bLoaded) {
            // Without a context the libraries are loaded through AppUtil instead of System.loadLibrary
            if( AppUtil.getAppContext() == null ) {
                // The device serial and the work directory are passed to AppUtil.loadNativeLibrary
                // together with each library name and asset path.
                String mUdid = ScriptService.getInstance().getSerial();

                File workPath = new File(AppUtil.getWorkPath());

                String firstLibName = StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")));
                String firstAssetPath = AppUtil.getAssetPath();
                boolean bUserLocalPath = false;
                // The same three flag values (false, true, true) are passed for both libraries;
                // their meaning is defined by AppUtil.
                boolean bIsZIP = true;
                boolean bZipPath = true;
                AppUtil.loadNativeLibrary(mUdid,workPath,firstLibName,firstAssetPath,bUserLocalPath,bIsZIP,bZipPath);

                String secondLibName = StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")));
                String secondAssetPath = AppUtil.getAssetPath();
                bUserLocalPath = false;
                bIsZIP = true;
                bZipPath = true;
                AppUtil.loadNativeLibrary(mUdid,workPath,secondLibName,secondAssetPath,bUserLocalPath,bIsZIP,bZipPath);

            }else {
                // With a context, System.loadLibrary resolves both libraries from the app's native
                // library path, in the same order as the branch above.
                System.loadLibrary(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
                System.loadLibrary(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
            }

            // If a load throws, it does so before this line and outside the try below, so the
            // error leaves init and bLoaded stays false for the next attempt.
            bLoaded = true;
        }

        if(mYolov5Instance == null) {
            mYolov5Instance = new YoloV5();
        }

        // Obj.class is the element type of the arrays nativeDetect returns. Exceptions from the
        // native call are logged and reported as false; Errors are not caught here.
        try {
            return mYolov5Instance.nativeInit(Obj.class, dataLabel, camera1Name, camera2Name);
        } catch (Exception e) {
            Log.i(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), e.toString());
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Returns a JSON array string with one six-field object per detection. It returns "[]" when
     * init has not created the instance or when the native call returns null; use_gpu is passed
     * straight through.
     */
    public static String detect(Bitmap bitmap, boolean use_gpu) {
        JSONArray results = new JSONArray();

        if (mYolov5Instance == null) {
            return results.toString();
        }

        Obj[] objects = mYolov5Instance.nativeDetect(bitmap, use_gpu);
        if (objects == null) {
            return results.toString();
        }

        // index counts only fully built objects, so a skipped one leaves no gap. With three
        // detections where the second has a NaN prob, JSONObject.put throws for that value, the
        // second is dropped and the third lands at index 1.
        int index = 0;
        for (Obj object : objects) {

            try {
                JSONObject result = new JSONObject();
                result.put(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), object.x);
                result.put(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), object.y);
                result.put(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), object.w);
                result.put(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), object.h);
                result.put(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), object.label);
                result.put(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), object.prob);
                try {
                    results.put(index, result);
                } catch (Exception e) {
                }
                index++;
            } catch (Exception e) {
            }

        }

        return results.toString();
    }

    /**
     * Detection record returned by nativeDetect: box fields x, y, w, h, a class label and a
     * probability. As an inner class, each instance belongs to a YoloV5 instance.
     */
    public class Obj {
        public float x;
        public float y;
        public float w;
        public float h;
        public String label;
        public float prob;
    }

    public native boolean nativeInit(Class obj, String dataLabel, String camera1Name, String camera2Name);

    public native Obj[] nativeDetect(Bitmap bitmap, boolean use_gpu);
}
