/*
 * Keeps a single process-wide manager for floating overlay windows built from XML layout files,
 * each kept in mWindows under an integer window id. init must run first, because it sets the
 * WindowManager and LayoutInflater that show, close and finish use. show parses the layout on the
 * calling thread and then posts showUI to the UI thread, which adds the view and registers it.
 * Value reads and writes also run on the main thread, and the code that reaches mWindows there
 * includes close and showUI. Results and events leave as JSON through AccessBridge.postEvent, and
 * config text is stored as asset files under relative names only.
 */
package com.nx.assist;

import app.text.StringDecoder;
import accessibility.remote.AccessBridge;
import accessibility.remote.FileDirectories;
import app.monitor.AppUtil;
import app.monitor.MainThreadRunner;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nx.assist.ui.UI;
import com.nx.assist.ui.UIConst;
import com.nx.assist.ui.Window;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class UIMgr {
	/**
	 * Eagerly created instance returned by getInstance, so every caller shares the same window
	 * map.
	 */
	private static final UIMgr sUiMgr = new UIMgr();
	private Context context             = null;
	/**
	 * Holds at most one Window per id, because showUI detaches and replaces any earlier window
	 * under the same id.
	 */
	private Map<Integer, Window> mWindows= new HashMap<Integer, Window>();
	/**
	 * Stays null until init runs, so show, close and finish must not be used before init.
	 */
	private WindowManager mWindowManager= null;
	private LayoutInflater mInflater	= null;


	public static UIMgr getInstance(){
		return sUiMgr;
	}
	
	/**
	 * Returns false at once, and all the work happens later on the UI thread. The caller therefore
	 * cannot tell from the return value whether a window existed or whether its result was saved.
	 */
	public boolean close(final int windowId, final boolean saveResult){
		AppUtil.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String result      = "";
		        String configName  = StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, "")));
		        Window window 	   = mWindows.get(windowId);
		        if (window != null) {
		            // The result and config name are read only from an attached window with
		            // saveResult set; otherwise both keep their defaults.
		            if (window.getParent() != null) {
		            	if (saveResult){
		    		        result      = window.getResult();
		    		        configName  = window.getConfigName();

		            	}
		                mWindowManager.removeView(window);
		            }
		        }

		        // The map entry is dropped even when the window was already detached, so a stale
		        // id does not stay registered.
		        if (window != null) {
		            mWindows.remove(windowId);
		        }
		        // Empty values fall back to decoded defaults, so the write below and the event
		        // always get a non-empty name and result.
		        configName = TextUtils.isEmpty(configName) ? StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))) :configName;
		        result     = TextUtils.isEmpty(result)  ?StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))) :result;
		        // Writes only when saving was asked for and the name passes isRelativeName, which
		        // keeps the file inside the asset directory.
		        if (saveResult && isRelativeName(configName)){
			        File desFile     = FileDirectories.getInstance().getAssetFile(configName);
			        AppUtil.writeFile(result, desFile.getAbsolutePath());
		        }
				// Sent even when no window had this id; in that case it carries the default
				// result.
				sendEventWithString(windowId, UIConst.UI_EVENT_WINDESOORY, result);
			}
		});
		return false;
	}

	public void begin(){
		
	}

	/**
	 * Detaches every attached window and empties the map, working on whatever thread calls it.
	 */
	public void finish(){
        for(Iterator<Map.Entry<Integer, Window>> it = mWindows.entrySet().iterator(); it.hasNext();){
        	Window window = it.next().getValue();
	        if (window != null) {
	            if (window.getParent() != null) {
	                mWindowManager.removeView(window);
	            }
	        }

	        it.remove(); //避免报ConcurrentModificationException异常
        }
	}

	public LayoutInflater getLayoutInflater(){
		// Null until init has run.
		return mInflater;
	}

	/**
	 * Accepts only names that stay under a base directory. The name must not be absolute, must not
	 * start with / or \, and no segment split on either separator may be "..". For example,
	 * "cfg/main.json" passes, while "a/../b" and "\x" fail.
	 */
	private static boolean isRelativeName(String name){
		if (name == null || new File(name).isAbsolute() || name.startsWith("/") || name.startsWith("\\")) {
			return false;
		}
		for (String part : name.split("[/\\\\]")) {
			if (part.equals("..")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the file text, or null when the name is rejected or reading throws.
	 */
	public String getUIConfig(String configName){
		if (!isRelativeName(configName)) {
			return null;
		}
		File configFile   = FileDirectories.getInstance().getAssetFile(configName);
		try {
			return AppUtil.readFile(configFile);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Runs the lookup through MainThreadRunner, so view access happens on the main thread. It
	 * returns null for bad JSON, an unknown id, a detached window, or an exception from the UI
	 * tree.
	 */
	public String getUIValue(final int windowId, final String json){
		return new MainThreadRunner().runOnMain(new Callable<String>() {
			@Override
			public String call() throws Exception {
				String result= null;
				try{
					
					JSONObject jsonObject = new JSONObject(json);
					int    key    = jsonObject.getInt(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))));
					String name   = jsonObject.getString(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))));
					String value  = jsonObject.getString(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))));
					Window window = mWindows.get(windowId);
					if (window!=null){
						if (window.getParent() != null) {
							// The fields are passed as value, key, name, which is not the order in
							// which they were read.
							result = window.getUI().getUIValue(value, key, name);
						}
					}

				}catch(Exception e) {
					Log.i(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))), e.toString());
				}
				return result;
			}
		});
	}

	/**
	 * Keeps the context and builds the inflater and window manager that the overlay methods depend
	 * on.
	 */
	public void init(Context applicationContext){
		context = applicationContext;
		mInflater   = LayoutInflater.from(applicationContext);
		// The result is cast to WindowManager, so a service of any other type would throw
		// ClassCastException here.
		mWindowManager = (WindowManager) context.getSystemService(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))));	
	}

	/**
	 * Always returns a map and never null. It is empty when the name is rejected, the file does
	 * not exist, or parsing fails, because configs is reassigned only after a successful parse.
	 */
	public Map<String, Map<String, String>> loadUIConfig(String configName){
		String mConfig = null;
		configName = TextUtils.isEmpty(configName)?StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))) : configName;
		Map<String, Map<String, String>> configs = new HashMap<String, Map<String, String>>();
		if (!TextUtils.isEmpty(configName) && isRelativeName(configName)) {
			try {
				File mConfigFile   = FileDirectories.getInstance().getAssetFile(configName);
				if (!mConfigFile.exists()) {
					return configs;
				}
				mConfig        = AppUtil.readFile(mConfigFile);
				Type listType 	   = new TypeToken<Map<String, Map<String, String>>>(){}.getType();
				Gson gson 		   = new Gson();
				configs 		   = gson.fromJson(mConfig, listType);
				// Gson returns null for empty input, so an empty file also yields an empty map.
				if (configs == null) {
					configs = new HashMap<String, Map<String, String>>();
				}
			} catch (Exception e) {
			}
		}
		return configs;
	}

	/**
	 * Builds a UI tree from XML whose first matching root tag becomes the root, with later tags
	 * nested by start and end events. It returns null on any exception, including a null xml.
	 */
	public UI parseUI(String xml, int windowId){
		
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))),false);
			InputStream stringInputStream = new ByteArrayInputStream(xml.getBytes(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, "")))));
			parser.setInput(stringInputStream,StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))));
			
	        UI root     = null;
	        UI tempView = null;
	        int eventType = parser.getEventType();
	        while (eventType != XmlPullParser.END_DOCUMENT){
	            switch (eventType) {
	                case XmlPullParser.START_TAG:
	                    String name = parser.getName();
	                    UI view = new UI(parser, windowId);
	                    // A second root tag stops parsing and returns the first tree. Tags that
	                    // come before the root build a UI that is thrown away.
	                    if (name.equals(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))))) {
	                        if (root == null) {
	                            root     = view;
	                            tempView = root;
	                        } else {
	                            return root;
	                        }
	                    } else if (root != null) {
	                        // Each child gets the root as its window, and it becomes the current
	                        // node, so the tags that follow nest under it.
	                        view.setWindow(root);
	                        tempView.addChild(view);
	                        tempView = view;
	                    }

	                    break;

	                case XmlPullParser.END_TAG:
	                    // On each end tag the current node moves to its parent, which keeps the
	                    // nesting depth in step with the XML.
	                    if (tempView != null) {
	                        tempView = tempView.getParent();
	                    }
	            }
	            eventType = parser.next();
	        }
			return root;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Each shorter sendEvent form fills the missing ints with 0 and the string with null, then
	 * calls the six-argument form. For example, sendEvent(3, e) becomes sendEvent(3, e, 0, 0, 0,
	 * null).
	 */
	public String sendEvent(int windowId, int event, int data, int arg1, int arg2){
		return sendEvent(windowId, event, data, arg1, arg2, null);
	}

	public String sendEventWithString(final int windowId, final int event, final String arg){
		return sendEvent(windowId, event, 0, 0, 0, arg);
	}

	public String sendEvent(final int windowId, final int event, final int data){
		return sendEvent(windowId, event, data, 0);
	}

	public String sendEvent(final int windowId, final int event){
		return sendEvent(windowId, event, 0);
	}

	/**
	 * Every event ends here and is posted to AccessBridge with channel 12. A null object is posted
	 * as a null string.
	 */
	public String sendEvent(final int windowId, final int event, final JSONObject data){
		String jsonString = data != null ? data.toString() : null;
		return AccessBridge.getInstance().postEvent(12, windowId, event, jsonString);
	}

	public String sendEvent(final int windowId, final int event, final int data, final int arg1){
		return sendEvent(windowId, event, data, arg1, 0);
	}

	/**
	 * arg1 goes into the data slot (the first int field), not the arg1 slot.
	 */
	public String sendEventWithString(final int windowId, final int event, final int arg1, final String jsonString){
		return sendEvent(windowId, event, arg1, 0, 0, jsonString);
	}

	/**
	 * Builds a JSON object from three int fields, plus the string only when it is non-empty. JSON
	 * errors are swallowed, so whatever fields were put before the error still get sent.
	 */
	public String sendEvent(final int windowId, final int event, final int data, final int arg1, final int arg2, final String arg){
		JSONObject jsonObject = new JSONObject();
		try {
            jsonObject.put(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))), data);
            jsonObject.put(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))), arg1);
            jsonObject.put(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))), arg2);
            if (!TextUtils.isEmpty(arg)) {
				jsonObject.put(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))), arg);
            }
		} catch (Exception e) {
		}
		return sendEvent(windowId, event, jsonObject);
	}

	/**
	 * Packs the function name, argument and id into JSON, then sends it as the string of a CALLLUA
	 * event with window id -1. It returns null if building the JSON fails.
	 */
	public String sendLuaCall(String funcName, String funcArg, int funcId){
		JSONObject jsonObject = new JSONObject();
		try {
            jsonObject.put(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))), funcName);
            jsonObject.put(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))), funcArg);
            jsonObject.put(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))), funcId);
			return sendEvent(-1, UIConst.UI_EVENT_CALLLUA, 0,0,0, jsonObject.toString());
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Expects JSON with a config name and its contents. The result keeps its first decoded value
	 * unless the name check and the write both succeed.
	 */
	public String setUIConfig(String configValues){
		String result = StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, "")));
		try {
			JSONObject jsonObject = new JSONObject( configValues );
			String     configName = jsonObject.getString(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))));
			String     values     = jsonObject.getString(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))));
			if (!isRelativeName(configName)) {
				// Thrown so that an unsafe name takes the same logging path as a bad JSON key or a
				// failed write.
				throw new IllegalArgumentException(configName);
			}
			File desFile     = FileDirectories.getInstance().getAssetFile(configName);
			AppUtil.writeFile(values, desFile.getAbsolutePath());
    		result = StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, "")));
		} catch (Exception e) {
			Log.i(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))), StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))) + e.toString());
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Applies a new value to a widget of an attached window on the main thread. It returns the
	 * same decoded string whether or not anything changed.
	 */
	public String setUIValue(final int windowId, final String json){
		return new MainThreadRunner().runOnMain(new Callable<String>() {
			@Override
			public String call() throws Exception {
				try{
					
					JSONObject jsonObject = new JSONObject(json);
					int    key    = jsonObject.getInt(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))));
					String name   = jsonObject.getString(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))));
					String value  = jsonObject.getString(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))));
					String newVal = jsonObject.getString(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))));
					Window window = mWindows.get(windowId);
					if (window!=null){
						if (window.getParent() != null) {
							window.getUI().setUIValue(value, key, name, newVal);
						}
					}

				}catch(Exception e) {
					Log.i(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))), e.toString());
				}
				return StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, "")));
			}
		});
	}

	/**
	 * Inflates the UI tree into a Window and adds it as an overlay. If inflation fails, the stack
	 * trace is printed and nothing is added.
	 */
	private void showUI(final int windowId, final int X, final int Y, final int W, final int H, final UI view) throws Exception{
		Window ll = null;
    	try{ 
    		ll = (Window) view.inflateView(AppUtil.getAppContext());
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	if (ll != null) {
            final WindowManager.LayoutParams wMParams = new WindowManager.LayoutParams();
            // Android O and later reject TYPE_SYSTEM_ALERT for app overlays, so
            // TYPE_APPLICATION_OVERLAY is used there.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            	wMParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY; //悬浮窗类型
            }else{
            	wMParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            };
            wMParams.format = PixelFormat.RGBA_8888;
            // FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it.
            wMParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            int x = 0;
            int y = 0;
            // Both coordinates negative centres the window. Otherwise a negative one is clamped to
            // 0 with top-left gravity, so X=-5, Y=30 places it at (0, 30).
            if (X < 0 && Y < 0) {
                wMParams.gravity = Gravity.CENTER;
            } else {
            	x = X;
            	y = Y;
            	x = x < 0 ? 0 : x;
            	y = y < 0 ? 0 : y;
                wMParams.gravity = Gravity.LEFT | Gravity.TOP;
            }
            int w = W;
            int h = H;
            // -100 for both sizes means the sizes come from the root's attributes, with -100 as
            // the fallback.
            if (W == -100 && H == -100) {
				w = view.getAttribInt(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))), w);
				h = view.getAttribInt(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))), h);
			};
			Point screen = AppUtil.getScreenSize(AppUtil.getAppContext());
			// A size larger than the screen becomes -1, the LayoutParams value for MATCH_PARENT.
			// For example, a width of 2000 on a 1080-pixel-wide screen gives -1.
			w = w > screen.x ? -1:w;
			h = h > screen.y ? -1:h;
            wMParams.x = x;
            wMParams.y = y;
            wMParams.width  = w;
            wMParams.height = h;
        	
            
            // The listener fires after the first layout pass, so initial values are applied and
            // the load event is sent only once the views exist.
            ll.getViewTreeObserver().addOnGlobalLayoutListener(new WindowLayoutListener(windowId,ll) ); 
            
            // Any window already shown under this id is detached before the new one is added, so
            // one id never maps to two overlays.
            Window shown = mWindows.get(windowId);
            if (shown != null && shown.getParent() != null) {
                mWindowManager.removeView(shown);
            }
            mWindowManager.addView(ll, wMParams);
            mWindows.put(windowId, ll);
            


        }

	}

	/**
	 * The argument is JSON naming the layout file, the position, the size and the window id. A
	 * missing key, an unknown file or a parse failure returns false.
	 */
	public boolean show(String configName){
		
		try {

        	JSONObject jsonObject = new JSONObject(configName);
        	
        	String configValue     = jsonObject.getString(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))));
            File uiFile     = FileDirectories.getInstance().findFile(configValue);
            if (uiFile == null) {
            	return false;
            };
            final int x = jsonObject.getInt(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))));
            final int y = jsonObject.getInt(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))));
            final int w = jsonObject.getInt(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))));
            final int h = jsonObject.getInt(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))));
            final int winId   = jsonObject.getInt(StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, StringDecoder.decode(new byte[]{}, ""))));
        	// Parsing runs on the calling thread, and only adding the view is posted to the UI
        	// thread.
        	final UI ui = parseUI(AppUtil.readFile(uiFile), winId);
        	if (ui == null) {
        		return false;
        	}
        	AppUtil.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						showUI(winId, x, y, w, h, ui);
					} catch (Exception e) {
					}
				}
			});
        	// True means only that display was scheduled; a later failure in showUI is swallowed.
        	return true;
        } catch (Exception e) {
        	e.printStackTrace();
        }
    	
    	return false ;
	}


	/**
	 * A one-shot layout listener that finishes setting up a newly added window and announces it.
	 */
	public class WindowLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
        public int  windowId;
        public View layoutView;
        public WindowLayoutListener(int windowId, View view) {
        	layoutView= view;
        	this.windowId=windowId;
        }
        @Override
        public void onGlobalLayout() {
			// Removed first so that later layout passes do not repeat the setup or send the load
			// event again.
			layoutView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        	((Window) layoutView).setValOnFlate();
		    // The empty string fails the isEmpty check in sendEvent, so the load event carries
		    // only the three zero int fields.
		    sendEventWithString(windowId, UIConst.UI_EVENT_LOAD, "");
        }
     }
}
