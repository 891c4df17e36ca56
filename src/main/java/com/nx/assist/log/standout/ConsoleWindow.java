/*
 * Hosts a floating log console: it builds the viewer UI inside a frame, keeps windows in a map
 * keyed by id, and drives them through a WindowManager as overlay views. show creates or reuses a
 * Window, attaches it and caches it. hide, close, bringToFront, lock, unlock and updateViewLayout
 * then act on the cached window and use its visibility value to decide whether it is attached.
 * createAndAttachView must run before clearLog or any menu button is used, because those touch the
 * adapter and layouts it assigns. println feeds lines to the adapter unless logging is paused, and
 * the pause, filter and priority controls change what the adapter shows. The nested
 * StandOutLayoutParams turns size, position and resize limits into window layout parameters.
 */
package com.nx.assist.log.standout;

import app.text.StringDecoder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nx.assist.log.standout.constants.StandOutFlags;
import com.nx.assist.log.standout.ui.Window;
import com.nx.assist.log.standout.ui.adapter.LogcatViewerListAdapter;
import com.wk.xdxz.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Owns both the console views and the overlay window bookkeeping, so a single instance serves
 * every window id it shows.
 */
public class ConsoleWindow {
	private Context mContext = null;
	/**
	 * Created in setupLogListView; stays null until createAndAttachView runs, which is why println
	 * checks it before adding an entry.
	 */
	private LogcatViewerListAdapter mAdapter;
	private ListView mListView;
	private RadioGroup mPriorityLevelRadioGroup;
	private LinearLayout mNormalBottombarLayout;
	private LinearLayout mMenuOptionLayout;
	private LinearLayout mFilterLayout;
	
	private WindowManager mWindowManager;
	private LayoutInflater mLayoutInflater;
	/**
	 * Windows by id; show is the only place that fills it, and nothing shown here removes entries,
	 * so a closed window stays cached and can be shown again.
	 */
	private Map<Integer, Window> sWindowCache = new HashMap<Integer, Window>();
	/**
	 * While true, println drops incoming lines instead of buffering them.
	 */
	private boolean bPause = false;
	/**
	 * Read by focus so that it can blur the previously focused window before focusing another one.
	 */
	private Window sFocusedWindow = null;

	public ConsoleWindow(Context context) {
		this.mContext = context;
		// Both services are looked up once here and reused by every later add, remove and inflate
		// call.
		mWindowManager = (WindowManager)mContext.getSystemService(StringDecoder.decodeXor(new byte[]{},
				StringDecoder.decodeXor(new byte[]{},
				StringDecoder.decodeXor(new byte[]{}, ""))));
		mLayoutInflater = (LayoutInflater)mContext.getSystemService(StringDecoder.decodeXor(new byte[]{},
				StringDecoder.decodeXor(new byte[]{},
				StringDecoder.decodeXor(new byte[]{}, ""))));
	}
	
	/**
	 * Rows currently on screen are returned from the list's own children; for a position outside
	 * the visible range, the adapter builds a fresh row with no recycled view.
	 */
	private View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		// With first visible 10 and 5 children, the visible positions are 10 to 14; position 12
		// maps to child index 2.
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition ) {
		    return listView.getAdapter().getView(pos, null, listView);
		} else {
		    final int childIndex = pos - firstListItemPosition;
		    return listView.getChildAt(childIndex);
		}
	}
	
	/**
	 * A null root is ignored, so pausing an id with no window leaves both the flag and the buttons
	 * unchanged.
	 */
	private void pauseImp(View rootView) {
		if (null != rootView) {
			pauseLogging();//Pause
			
			// Exactly one of pause and play is visible at a time, so the bar shows the action that
			// is currently available.
			rootView.findViewById(R.id.pause).setVisibility(View.GONE);
			rootView.findViewById(R.id.play).setVisibility(View.VISIBLE);
		}
	}
	
	private void pauseLogging() {
		bPause = true;
	}
	
	private void playImp(View rootView) {
		if (null != rootView) {
			resumeLogging();//Resume
			
			rootView.findViewById(R.id.play).setVisibility(View.GONE);
			rootView.findViewById(R.id.pause).setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Hides every option panel and their container; each menu button calls this before reopening
	 * its own panel.
	 */
	private void resetMenuOptionLayout() {
		mFilterLayout.setVisibility(View.GONE);
		mPriorityLevelRadioGroup.setVisibility(View.GONE);
		mMenuOptionLayout.setVisibility(View.GONE);
	}
	private void resumeLogging() {
		bPause = false;
	}
	private void setupBottomBarView(final View rootView) {
		rootView.findViewById(R.id.pause).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pauseImp(rootView);
			}
		});
		
		rootView.findViewById(R.id.play).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playImp(rootView);
			}
		});
		
		rootView.findViewById(R.id.find).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Visibility is read before the reset, so tapping find while the filter panel is
				// open just closes it, and tapping it while another panel is open switches to the
				// filter.
				int cv = mFilterLayout.getVisibility(); 
				resetMenuOptionLayout();
				if(View.GONE==cv) {
					mFilterLayout.setVisibility(View.VISIBLE);
					mMenuOptionLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		rootView.findViewById(R.id.btnPriorityLevel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle as find: a second tap closes the panel, and a tap while the filter
				// is open switches to the priority list.
				int cv = mPriorityLevelRadioGroup.getVisibility(); 
				resetMenuOptionLayout();
				if (View.GONE==cv) {
					mPriorityLevelRadioGroup.setVisibility(View.VISIBLE);
					mMenuOptionLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		rootView.findViewById(R.id.btnReset).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the adapter's entries and closes any open panel, the same work clearLog
				// does.
				mAdapter.reset();
				resetMenuOptionLayout();
			}
		});
	}
	private void setupFilterTextView(final View rootView) {
		rootView.findViewById(R.id.btnLogFilter).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Surrounding spaces are trimmed, so a filter of only spaces is passed on as an
				// empty string.
				final String logFilterText = ((EditText)rootView.findViewById(R.id.etLogFilter)).getText().toString().trim();
			    resetMenuOptionLayout();
			    // The earlier pause state is remembered so that a console paused by the user stays
			    // paused after the filter changes.
			    boolean bHasPaused = bPause;
			    if (!bHasPaused) {
			    	// Pausing first makes println drop lines while the adapter switches to the new
			    	// filter.
			    	pauseImp(rootView);
			    }
			    
			    mAdapter.setLogFilterText(logFilterText);
			    
			    if (!bHasPaused) {
			    	//resume
			        playImp(rootView);
			    }
			}
		});
	}
	private void setupLogListView(View rootView) {
		mListView = rootView.findViewById(R.id.list);
		// Stacking from the bottom with normal transcript mode keeps the newest lines in view when
		// the list is already scrolled to its end.
		mListView.setStackFromBottom(true);
		mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
	    // The adapter gets the application context, so it does not hold on to a shorter-lived
	    // context.
	    mAdapter = new LogcatViewerListAdapter(mContext.getApplicationContext());
	    mListView.setAdapter(mAdapter);
	}
	private void setupPriorityLevelView() {
		mPriorityLevelRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String priorityLevel;
				// Each radio button maps to its own level string; an unrecognised id gives an
				// empty string, and the panel closes after the choice is applied.
				if (checkedId == R.id.radioDebug) {
					priorityLevel = StringDecoder.decodeXor(new byte[]{},
							StringDecoder.decodeXor(new byte[]{},
							StringDecoder.decodeXor(new byte[]{}, "")));
				} else if (checkedId == R.id.radioInfo) {
					priorityLevel = StringDecoder.decodeXor(new byte[]{},
							StringDecoder.decodeXor(new byte[]{},
							StringDecoder.decodeXor(new byte[]{}, "")));
				} else if (checkedId == R.id.radioWarning) {
					priorityLevel = StringDecoder.decodeXor(new byte[]{},
							StringDecoder.decodeXor(new byte[]{},
							StringDecoder.decodeXor(new byte[]{}, "")));
				} else if (checkedId == R.id.radioError) {
					priorityLevel = StringDecoder.decodeXor(new byte[]{},
							StringDecoder.decodeXor(new byte[]{},
							StringDecoder.decodeXor(new byte[]{}, "")));
				} else {
					priorityLevel = "";
				}

				mAdapter.setLogPriorityLevel(priorityLevel);
				resetMenuOptionLayout();
			}
		});
	}

	/**
	 * Returns without doing anything for an unknown id or for a window whose visibility is 0 or 2.
	 */
	public final synchronized void bringToFront(int id) {
		final Window window = getWindow(id);
		if (window == null) {
			return;
		}

		// no bringing to front if hidden or closed
		if (window.visibility == 0) {
			return;
		}
		if (window.visibility == 2) {
			return;
		}
		
		// Params are read before removal so the window comes back with the same size and position;
		// re-adding it places it above windows added earlier.
		StandOutLayoutParams params = window.getLayoutParams();
		try {
			// Each step catches and only prints its own exception, so a failed remove still lets
			// the add run.
			mWindowManager.removeView(window);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			mWindowManager.addView(window, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The id is not used; this clears the single shared adapter and closes menus, so
	 * createAndAttachView must have run first.
	 */
	public void clearLog(int id) {
		mAdapter.reset();
		resetMenuOptionLayout();
	}

	/**
	 * Unknown ids throw IllegalArgumentException, while a window already at visibility 2 returns
	 * quietly, so repeated closes are harmless.
	 */
	public final synchronized void close(int id) {
		final Window window = getWindow(id);
		if (window == null) {
			throw new IllegalArgumentException(StringDecoder.decodeXor(new byte[]{},
					StringDecoder.decodeXor(new byte[]{},
					StringDecoder.decodeXor(new byte[]{}, ""))) + id
					+ StringDecoder.decodeXor(new byte[]{},
					StringDecoder.decodeXor(new byte[]{},
					StringDecoder.decodeXor(new byte[]{}, ""))));
		}

		// already closed
		if (window.visibility == 2) {
			return;
		}

		// unfocus this
		unfocus(window);
		window.visibility = 2;
		try {
			mWindowManager.removeView(window);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflating with attachToRoot true adds the layout to the frame; the id is not used.
	 */
	public void createAndAttachView(int id, FrameLayout frame) {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(StringDecoder.decodeXor(new byte[]{},
				StringDecoder.decodeXor(new byte[]{},
				StringDecoder.decodeXor(new byte[]{}, ""))));
		View rootView = inflater.inflate(R.layout.main, frame, true);
	    // These lookups must come before the setup calls, whose listeners and priority wiring use
	    // these fields.
	    mMenuOptionLayout = rootView.findViewById(R.id.menuOptionsLayout);
	    mFilterLayout = rootView.findViewById(R.id.filterLayout);
	    mPriorityLevelRadioGroup = rootView.findViewById(R.id.rgPriorityLevels);
	    mNormalBottombarLayout = rootView.findViewById(R.id.normalbottombar);
	    
	    setupLogListView(rootView);
		setupBottomBarView(rootView);
		setupFilterTextView(rootView);
		setupPriorityLevelView();
	}

	/**
	 * Throws for an unknown id and returns false when the window carries the focus-disable flag;
	 * otherwise the result comes from the window's own onFocus.
	 */
	public final synchronized boolean focus(int id) {
		final Window window = getWindow(id);
		if (window == null) {
			throw new IllegalArgumentException(StringDecoder.decodeXor(new byte[]{},
					StringDecoder.decodeXor(new byte[]{},
					StringDecoder.decodeXor(new byte[]{}, ""))) + id
					+ StringDecoder.decodeXor(new byte[]{},
					StringDecoder.decodeXor(new byte[]{},
					StringDecoder.decodeXor(new byte[]{}, ""))));
		}

		// do not focus if window is set as unable to focus
		if (!isSet(window.flags, StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE)) {
			// blur already focused view
			if (sFocusedWindow != null) {
				// Only one window is meant to hold focus, so the current one is blurred first,
				// even when it is the same window being focused.
				unfocus(sFocusedWindow);
			}
			return window.onFocus(true);
		}
		return false;
	}

	public int getAppIcon() {
		return mContext.getApplicationInfo().icon;
	}
	
	public String getAppName() {
		return mContext.getString(mContext.getApplicationInfo().labelRes);
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Items come from getDropDownItems, which returns null here, so the list usually holds only
	 * the appended close entry, whose action does nothing.
	 */
	public PopupWindow getDropDown(int id) {
		// Get drop down items
		List<DropDownListItem> items = getDropDownItems(id);
		if (items == null) {
			items = new ArrayList<DropDownListItem>();
		}
		// Add close option for system window
		items.add(new DropDownListItem(android.R.drawable.ic_menu_close_clear_cancel,
				StringDecoder.decodeXor(new byte[]{},
						StringDecoder.decodeXor(new byte[]{},
						StringDecoder.decodeXor(new byte[]{}, ""))) + getAppName(),
				new Runnable() {
					public void run() {
					}
				}
		));
		
		// Create item container
		LinearLayout dropDownList = new LinearLayout(mContext);
		dropDownList.setOrientation(LinearLayout.VERTICAL);
		// The popup is built focusable and wraps its content, so it sizes to the stacked item
		// rows.
		final PopupWindow dropDown = new PopupWindow(dropDownList, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		// Add items
		for (final DropDownListItem item : items) {
			ViewGroup dropDownListItem = (ViewGroup)mLayoutInflater.inflate(R.layout.drop_down_list_item, null);
			dropDownList.addView(dropDownListItem);
			((ImageView)dropDownListItem.findViewById(R.id.icon)).setImageResource(item.icon);
			((TextView)dropDownListItem.findViewById(R.id.description)).setText(item.description);
			// Clicking a row runs that item's action and then dismisses the popup, so actions run
			// while the popup is still showing.
			dropDownListItem.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					item.action.run();
					dropDown.dismiss();
				}
			});
		}

		// Style the drop down
		Drawable background = mContext.getResources().getDrawable(android.R.drawable.editbox_dropdown_dark_frame);
		
		dropDown.setBackgroundDrawable(background);
		return dropDown;
	}

	/**
	 * The same flag set is returned for every id; StandOutLayoutParams reads it for the edge-limit
	 * check.
	 */
	public int getFlags(int id) {
		return StandOutFlags.FLAG_DECORATION_SYSTEM
				| StandOutFlags.FLAG_BODY_MOVE_ENABLE
				| StandOutFlags.FLAG_WINDOW_HIDE_ENABLE
				| StandOutFlags.FLAG_WINDOW_BRING_TO_FRONT_ON_TAP
				| StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE
				| StandOutFlags.FLAG_WINDOW_PINCH_RESIZE_ENABLE;
	}
	public final Window getFocusedWindow() {
		return sFocusedWindow;
	}

	/**
	 * On Android O and later the overlay type is TYPE_APPLICATION_OVERLAY, and TYPE_PHONE on older
	 * releases.
	 */
	public StandOutLayoutParams getParams(int id, Window window) {
		Resources res = mContext.getApplicationContext().getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		
		int type;
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
			type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
	    } else {
	    	type = WindowManager.LayoutParams.TYPE_PHONE;
	    }
		// On a 1080 by 2340 display the window is 1080*5/6 = 900 wide and 2340/2 = 1170 tall.
		int width = dm.widthPixels * 5 / 6;
		int height = dm.heightPixels/2;
		// Passing 0 rather than AUTO_POSITION replaces the staggered x and y from the base
		// constructor, so every window opens at the top-left.
		int x = 0;
		int y = 0;
		int minWidth = 0;
		int minHeight = 0;
		return new StandOutLayoutParams(id, type, width, height, x, y, minWidth, minHeight);
	}

	public String getTitle(int id) {
		return getAppName();
	}
	
	/**
	 * The hook methods below return fixed defaults: false, 0, null or nothing.
	 */
	public boolean onBringToFront(int id, Window window) {
		return false;
	}
	public int getThemeStyle() {
		return 0;
	}
	public List<DropDownListItem> getDropDownItems(int id) {
		return null;
	}
	public final Window getWindow(int id) {
		return sWindowCache.get(id);
	}
	public boolean onFocusChange(int id, Window window, boolean focus) {
		return false;
	}
	/**
	 * Unknown ids return quietly; visibility 0 is only logged, and the hide or close still goes
	 * ahead.
	 */
	public final synchronized void hide(int id) {
		final Window window = getWindow(id);
		if (window == null) {
			return;
		}

		if (window.visibility == 0) {
			Log.d(StringDecoder.decodeXor(new byte[]{},
					StringDecoder.decodeXor(new byte[]{},
					StringDecoder.decodeXor(new byte[]{}, ""))),
					StringDecoder.decodeXor(new byte[]{},
					StringDecoder.decodeXor(new byte[]{},
					StringDecoder.decodeXor(new byte[]{}, ""))) + id
					+ StringDecoder.decodeXor(new byte[]{},
					StringDecoder.decodeXor(new byte[]{},
					StringDecoder.decodeXor(new byte[]{}, "")))
			);
		}

		// With the hide flag set the window is removed and marked 2, the same value close uses;
		// without it, hiding falls back to close.
		if (isSet(window.flags, StandOutFlags.FLAG_WINDOW_HIDE_ENABLE)) {
			// hide
			window.visibility = 2;
			try {
				mWindowManager.removeView(window);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// hiding not enabled, close instead
			close(id);
		}
	}
	/**
	 * Setting FLAG_NOT_TOUCHABLE lets touches pass through the window; the flag lands on the
	 * window's own params object, so it also applies on the next attach.
	 */
	public void lock(int id) {
		Window window = getWindow(id);
		if (window == null) {
			return;
		}

		StandOutLayoutParams params = window.getLayoutParams();
		if (params != null) {
			params.flags |= StandOutLayoutParams.FLAG_NOT_TOUCHABLE;
		}

		// only window in mWindowManager can be updated
		if (window.getParent() != null) {
			updateViewLayout(id, params);
		}
	}

	public boolean onKeyEvent(int id, Window window, KeyEvent event) {
		return false;
	}
	public void onMove(int id, Window window, View view, MotionEvent event) {
		return;
	}
	public boolean onTouchBody(int id, Window window, View view, MotionEvent event) {
		return false;
	}
	/**
	 * Drags the window by its handle: down stores the start point, and each move shifts the
	 * position by the raw change since the previous event.
	 */
	public boolean onTouchHandleMove(int id, Window window, View view, MotionEvent event) {
		StandOutLayoutParams params = window.getLayoutParams();
		
		// Measured from values stored by the previous event, so the threshold check lags one event
		// behind the current touch.
		int relativeX = window.touchInfo.lastX - window.touchInfo.firstX;
		int relativeY = window.touchInfo.lastY - window.touchInfo.firstY;
		
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// stash touch co-ordinate
				window.touchInfo.lastX = (int)event.getRawX();
				window.touchInfo.lastY = (int)event.getRawY();
				window.touchInfo.firstX = window.touchInfo.lastX;
				window.touchInfo.firstY = window.touchInfo.lastY;
				break;

			case MotionEvent.ACTION_MOVE:
				int dX = (int)event.getRawX() - window.touchInfo.lastX;
				int dY = (int)event.getRawY() - window.touchInfo.lastY;
				
				// Store current touch
				window.touchInfo.lastX = (int)event.getRawX();
				window.touchInfo.lastY = (int)event.getRawY();
				
				// reduce jitteriness by ignoring small movements
				if (!window.touchInfo.moving) {
					if (Math.abs(relativeX) < params.threshold && Math.abs(relativeY) < params.threshold) {
						break;
					}
				}
				window.touchInfo.moving = true;
				
				// Move body if re-positioning is enabled
				if (isSet(window.flags, StandOutFlags.FLAG_BODY_MOVE_ENABLE)) {
					// Multi-touch moves skip the shift, yet the position is still committed.
					if (event.getPointerCount() == 1) {
						params.x += dX;
						params.y += dY;
					}

					window.edit().setPosition(params.x, params.y).commit();
				}
				break;

			case MotionEvent.ACTION_UP:
				window.touchInfo.moving = false;
				break;
			default:
				break;
		}
		// Runs after every event, including ignored and unmoved ones, and the touch is always
		// reported as handled.
		onMove(id, window, view, event);
		return true;
	}
	/**
	 * Grows the window size by the raw change since the last tracked point, in the same way moving
	 * shifts the position.
	 */
	public boolean onTouchHandleResize(int id, Window window, View view, MotionEvent event) {
		StandOutLayoutParams params = window.getLayoutParams();

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Stash touch co-ordinate
				window.touchInfo.lastX = (int)event.getRawX();
				window.touchInfo.lastY = (int)event.getRawY();
				window.touchInfo.firstX = window.touchInfo.lastX;
				window.touchInfo.firstY = window.touchInfo.lastY;
				break;

			case MotionEvent.ACTION_MOVE:
				int dX = (int)event.getRawX() - window.touchInfo.lastX;
				int dY = (int)event.getRawY() - window.touchInfo.lastY;
				
				// Width and height always take the change; the tracked point moves only while the
				// new size stays between its min and max limits.
				params.width += dX;
				params.height += dY;
				if (params.width >= params.minWidth && params.width <= params.maxWidth) {
					window.touchInfo.lastX = (int)event.getRawX();
				}
				if (params.height >= params.minHeight && params.height <= params.maxHeight) {
					window.touchInfo.lastY = (int)event.getRawY();
				}
				
				// Resize body
				window.edit().setSize(params.width, params.height).commit();
				break;
			case MotionEvent.ACTION_UP:
			default:
				break;
		}
		onResize(id, window, view, event);
		return true;
	}

	public void onResize(int id, Window window, View view, MotionEvent event) {
		// Override to post-process drag resize event movements
	}
	/**
	 * Passes the window itself as the root view, so the pause and play buttons are looked up
	 * inside that window.
	 */
	public void pause(int id) {
		final Window window = getWindow(id);
		if (null != window) {
			pauseImp(window);
		}
	}
	
	public void play(int id) {
		final Window window = getWindow(id);
		if (null != window) {
			playImp(window);
		}
	}
	/**
	 * Lines are dropped while paused, for an id with no cached window, or before the adapter
	 * exists; an accepted line goes to the shared adapter whatever id it came with.
	 */
	public final synchronized void println(int id, int priority, String line) {
		if (bPause) {
			return;
		}
		
		Window window = getWindow(id);
		if (window == null) {
			return;
		}
		
		if (null != mAdapter) {
			mAdapter.addLogEntry(priority, line);
		}
	}
	public final void setFocusedWindow(Window window) {
		sFocusedWindow = window;
	}

	/**
	 * Logs every request, but the window moves only when both x and y are zero or greater; a
	 * negative value ignores the whole call, size included.
	 */
	public void setPos(int id, int x, int y, int width, int height) {
		Log.i(StringDecoder.decodeXor(new byte[]{},
				StringDecoder.decodeXor(new byte[]{},
				StringDecoder.decodeXor(new byte[]{}, ""))),
				StringDecoder.decodeXor(new byte[]{},
				StringDecoder.decodeXor(new byte[]{},
				StringDecoder.decodeXor(new byte[]{}, ""))) + x + 
				StringDecoder.decodeXor(new byte[]{},
				StringDecoder.decodeXor(new byte[]{},
				StringDecoder.decodeXor(new byte[]{}, ""))) + y + 
				StringDecoder.decodeXor(new byte[]{},
				StringDecoder.decodeXor(new byte[]{},
				StringDecoder.decodeXor(new byte[]{}, ""))) + width + 
				StringDecoder.decodeXor(new byte[]{},
				StringDecoder.decodeXor(new byte[]{},
				StringDecoder.decodeXor(new byte[]{}, ""))) + height
		);

		Window window = getWindow(id);
		if (window == null) {
			return;
		}

		if (x >= 0 && y >= 0) {
			window.setXY(x, y, width, height);
		}
	}
	/**
	 * Looks up the title view inside the window; unknown ids are ignored.
	 */
	public void setTitle(int id, String title) {
		FrameLayout window = getWindow(id);
		if (window == null) {
			return;
		}
		((TextView) window.findViewById(R.id.title)).setText(title);
	}
	/**
	 * Alpha is applied on every call, including when the window is already visible, in which case
	 * only focus is requested again.
	 */
	public final synchronized Window show(int id, float alpha) {
		// Get existing Window or create a new one
		Window window = getWindow(id);
		if (window == null) {
			window = new Window(this, id);
		}
		window.setAlpha(alpha);

		// already visible
		if (window.visibility == 1) {
			focus(id);
			return window;
		}

		// Marked visible before the add; a failed add resets it to 0, so a later show tries to
		// attach again.
		window.visibility = 1;

		// Setup layout params for window
		StandOutLayoutParams params = window.getLayoutParams();

		// Add view, override layout settings
		try {
			mWindowManager.addView(window, params);
		} catch (Exception e) {
			e.printStackTrace();
			// not attached: the next show tries again
			window.visibility = 0;
		}
		// The window is cached and focused even when the add failed, so later calls by id still
		// find it.
		sWindowCache.put(id, window);
		focus(id);
		return window;
	}
	public void showTitle(int id, boolean show){
		FrameLayout window = getWindow(id);
		if (window == null) {
			return;
		}

		if (show) {
			window.findViewById(R.id.titlebar).setVisibility(View.VISIBLE);
		} else {
			window.findViewById(R.id.titlebar).setVisibility(View.GONE);
		}
	}
	/**
	 * A null window throws IllegalArgumentException; otherwise the result is whatever the window's
	 * onFocus returns for a blur.
	 */
	public synchronized boolean unfocus(Window window) {
		if (window == null) {
			throw new IllegalArgumentException(StringDecoder.decodeXor(new byte[]{},
					StringDecoder.decodeXor(new byte[]{},
					StringDecoder.decodeXor(new byte[]{}, "")))
					);
		}

		// unfocus
		return window.onFocus(false);
	}
	public void unlock(int id) {
		StandOutLayoutParams params;
		Window window = getWindow(id);
		if (window == null) {
			return;
		}

		params = window.getLayoutParams();
		if (params != null) {
			// Clears only the pass-through bit that lock sets and keeps every other flag.
			params.flags &= ~StandOutLayoutParams.FLAG_NOT_TOUCHABLE;
		}

		// only window in mWindowManager can be updated
		if (window.getParent() != null) {
			updateViewLayout(id, params);
		}
	}
	/**
	 * Throws for unknown ids; for visibility 0 or 2 it returns after logging, so nothing is
	 * applied to a detached window, not even the window's own params.
	 */
	public void updateViewLayout(int id, StandOutLayoutParams params) {
		Window window = getWindow(id);
		if (window == null) {
			throw new IllegalArgumentException(StringDecoder.decodeXor(new byte[]{},
					StringDecoder.decodeXor(new byte[]{},
					StringDecoder.decodeXor(new byte[]{}, ""))) + id + 
					StringDecoder.decodeXor(new byte[]{},
					StringDecoder.decodeXor(new byte[]{},
					StringDecoder.decodeXor(new byte[]{}, ""))));
		}
		
		Log.i(StringDecoder.decodeXor(new byte[]{},
				StringDecoder.decodeXor(new byte[]{},
				StringDecoder.decodeXor(new byte[]{}, ""))),
				StringDecoder.decodeXor(new byte[]{},
				StringDecoder.decodeXor(new byte[]{},
				StringDecoder.decodeXor(new byte[]{}, ""))) + window.visibility
		);

		if (window.visibility == 0) {
			return;
		}
		// Cannot update view that doesn't exist in parent
		if (window.visibility == 2) {
			return;
		}

		try {
			// The window's params are set before the manager update, so the window holds the new
			// values even if that update fails.
			window.setLayoutParams(params);
			mWindowManager.updateViewLayout(window, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * True only when every bit of option is present: bitmap 0b0110 with option 0b0010 gives true,
	 * with option 0b0011 gives false.
	 */
	public static boolean isSet(int bitmap, int option) {
		return (bitmap & option) == option;
	}
    /**
     * One drop-down row: an icon resource, the label shown in the row and the action run on click.
     */
    public class DropDownListItem {
		public int icon;
		public String description;
		public Runnable action;

		public DropDownListItem(int icon, String description, Runnable action) {
			this.icon = icon;
			this.description = description;
			this.action = action;
		}

		@Override
		public String toString() {
			return description;
		}
	}
    /**
     * Layout params for console windows; the constants mark special positions, and AUTO_POSITION
     * keeps the computed position instead of a fixed one.
     */
    public class StandOutLayoutParams extends WindowManager.LayoutParams {
		public static final int BOTTOM = Integer.MAX_VALUE;
		public static final int CENTER = Integer.MIN_VALUE;
		public static final int LEFT = 0;
		public static final int RIGHT = Integer.MAX_VALUE;
		public static final int TOP = 0;
		public static final int AUTO_POSITION = Integer.MIN_VALUE + 1;

		// 触摸移动所需的最小距离，以像素为单位，以知道我们正在滚动和
		public int threshold;

		// 尺寸调整参数
		public int minHeight;
		/**
		 * Resize limits read by onTouchHandleResize; by default the minimums are 0 and the
		 * maximums are Integer.MAX_VALUE.
		 */
		public int minWidth;
		public int maxHeight;
		public int maxWidth;

		// INITIALIZATION
		public StandOutLayoutParams(int id, int type) {
			// 窗口设置
			super(200, 200, type,
					FLAG_WATCH_OUTSIDE_TOUCH|FLAG_NOT_TOUCH_MODAL,
					PixelFormat.TRANSLUCENT);
			// The window starts not focusable; the layout-no-limits flag is added only when the
			// edge-limit flag is absent from getFlags.
			int flags = ConsoleWindow.this.getFlags(id);
			setFocusFlag(false);
			
			if (!isSet(flags, StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE)) {
				this.flags |= FLAG_LAYOUT_NO_LIMITS;
			}
			
			// 定义这个窗口在哪里以及如何移动
			this.x = getX(id, this.width);
			this.y = getY(id, this.height);
			this.gravity = Gravity.TOP | Gravity.LEFT;
			this.threshold = 10;

			// 调整大小，不调整大小
			this.minWidth = 0;
			this.minHeight = 0;
			this.maxWidth = Integer.MAX_VALUE;
			this.maxHeight = Integer.MAX_VALUE;
		}
		/**
		 * Staggers windows by id and by cache size, wrapped within the free width: id 1 with an
		 * empty cache on a 1080 wide screen and a 200 wide window gives 100 % 880 = 100.
		 */
		private int getX(int id, int winWidth) {
			Display display = mWindowManager.getDefaultDisplay();
			int screenWidth = display.getWidth();
			return (id*100 + sWindowCache.size() * 100) % (screenWidth - winWidth);
		}
		private int getY(int id, int winHeight) {
			Display display = mWindowManager.getDefaultDisplay();
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			// With x 100, id 1 and free width 880, xpos = 100 + 20000/880 = 122; on a 2340 tall
			// screen y = 122 % (2340 - 200) = 122.
			int xpos = (x + id*100*200 / (screenWidth - width));
			return (sWindowCache.size() * 100 + xpos) % (screenHeight - winHeight);
		}
		/**
		 * True flips FLAG_NOT_FOCUSABLE, so it clears the bit only when the bit is set; false
		 * always sets it.
		 */
		public void setFocusFlag(boolean focus) {
			if (focus) {
				this.flags ^= FLAG_NOT_FOCUSABLE;
			} else {
				this.flags |= FLAG_NOT_FOCUSABLE;
			}
		}
		public StandOutLayoutParams(int id, int type, int winWidth, int winHeight) {
			this(id, type);
			this.width = winWidth;
			this.height = winHeight;
		}
		public StandOutLayoutParams(int id, int type, int winWidth, int winHeight,
				int x, int y) {
			this(id, type, winWidth, winHeight);

			// x and y are placed only when they are not AUTO_POSITION; the sentinels are then
			// turned into pixels.
			if (x != AUTO_POSITION) {
				this.x = x;
			}
			if (y != AUTO_POSITION) {
				this.y = y;
			}
			Display display = mWindowManager.getDefaultDisplay();
			int scrWidth = display.getWidth();
			int scrHeight = display.getHeight();

			// RIGHT, which shares its value with BOTTOM, gives x = 1080 - 900 = 180; CENTER on a
			// height of 2340 with a window of 1170 gives y = (2340 - 1170) / 2 = 585.
			if (this.x == RIGHT) {
				this.x = scrWidth - winWidth;
			} else if (this.x == CENTER) {
				this.x = (scrWidth - winWidth) / 2;
			}
			if (this.y == BOTTOM) {
				this.y = scrHeight - winHeight;
			} else if (this.y == CENTER) {
				this.y = (scrHeight - winHeight) / 2;
			}
		}
		public StandOutLayoutParams(int id, int type, int winWidth, int winHeight,
				int x, int y, int minWidth, int minHeight) {
			this(id, type, winWidth, winHeight, x, y);
			// Minimum size is set after position resolution, and the maximums keep their
			// Integer.MAX_VALUE default.
			this.minWidth = minWidth;
			this.minHeight = minHeight;
		}
		public StandOutLayoutParams(int id, int type, int winWidth, int winHeight,
				int x, int y, int minWidth, int minHeight, int threshold) {
			this(id, type, winWidth, winHeight, x, y, minWidth, minHeight);
			// Replaces the default drag threshold of 10 pixels used by onTouchHandleMove.
			this.threshold = threshold;
		}
	}
}
