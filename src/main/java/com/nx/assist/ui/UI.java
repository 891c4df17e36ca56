/*
 * Builds a tree of UI nodes from XML elements, each keeping its element name and raw attributes,
 * and turns that tree into Android views. Nodes are linked with addChild, and one node is given to
 * every node through setWindow as the holder of two value maps: one loaded at construction and
 * used to seed controls, and one that checkResult fills and serializes to JSON. inflateView must
 * run on a parent before its children, because each child attaches its view to parent.getView()
 * and most controls read their first value through mWindow. Afterwards getUIValue and setUIValue
 * walk the tree depth-first, matching a node by page index and id, and control listeners forward
 * events to UIMgr.sendEvent with the node's handle, index and id.
 */
package com.nx.assist.ui;

import app.text.StringDecoder;
import accessibility.remote.FileDirectories;
import app.monitor.AppUtil;
import app.ui.page.ViewFactory;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nx.assist.UIMgr;
import com.nx.baseui.FlowRadioGroup;
import com.nx.baseui.X5WebView;
import com.wk.xdxz.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * One node of the declarative UI tree, and the listener for its own button, checkbox, radio group
 * and spinner. The same instance is both the model (tag, attributes, children) and the event sink
 * for the view it builds.
 */
public class UI implements View.OnClickListener,
						   CompoundButton.OnCheckedChangeListener, 
						   RadioGroup.OnCheckedChangeListener,
						   AdapterView.OnItemSelectedListener{
	/**
	 * Children in insertion order. Inflation, value lookup and saving all walk this list. For
	 * radio groups and spinners, a child's position here becomes the item id, so children with
	 * another tag leave gaps in the numbering.
	 */
	private List<UI> mChilds = new ArrayList<UI>();
	/**
	 * Element attributes copied from the parser, name to value. getAttribString returns null for a
	 * missing name, and setAttribString stores an empty string instead of null.
	 */
	private Map<String, String> attrib = new HashMap<String, String>();
	/**
	 * Values gathered by checkResult on the window node. The outer key is a fixed prefix plus the
	 * page index and the inner map is control id to value string. Gson serializes this map as the
	 * result.
	 */
	private Map<String, Map<String, String>> mValues = new HashMap<String, Map<String, String>>();
	/**
	 * Saved values used to seed controls on inflation, keyed like mValues. It is replaced with
	 * whatever UIMgr.loadUIConfig returns, which getValue tolerates being null.
	 */
	private Map<String, Map<String, String>> mValuesRead = new HashMap<String, Map<String, String>>();
	/**
	 * Element name from the parser. Every branch in inflation, addChild, checkResult and the value
	 * walkers is chosen by comparing it.
	 */
	private String mTag;
	private UI mParent;
	/**
	 * Node whose value maps this node reads and writes. Controls dereference it during inflation
	 * and checkResult, so setWindow must have been called first.
	 */
	private UI mWindow;
	/**
	 * Opaque handle from the constructor, passed unchanged as the first argument of every
	 * sendEvent call.
	 */
	private int mHandle = -1; 
	private View mView;
	/**
	 * Page index used as the outer key of the value maps and to match getUIValue and setUIValue
	 * calls. It stays -1 until set, except for the tag that loads saved config, where it starts at
	 * 0 and then counts accepted pages in addChild.
	 */
	private int mIndex = -1;
	/**
	 * Becomes true on the first touch of this node's spinner and is never reset here. It keeps
	 * onItemSelected from reporting the selections the code itself makes during inflation.
	 */
	private boolean isUserClicked = false;

	// 解析对齐方式, 返回 Gravity 值
	private int getAlign(String sdAlignName){
		// Splits the value on a separator and ORs in one Gravity flag per recognized token. The
		// first token compared assigns CENTER outright, dropping flags from earlier tokens.
		// Unknown tokens add nothing, so a value made only of them yields 0, while a missing or
		// empty value gives LEFT|CENTER_VERTICAL. For example, tokens mapped to TOP and RIGHT give
		// TOP|RIGHT.
		if (!TextUtils.isEmpty(sdAlignName)){
			String[] adAligns = sdAlignName.split(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))); 
			int aldwAlign = 0;
			for (String align : adAligns){
				if (align.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))){
					aldwAlign = Gravity.CENTER;
				}else if (align.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))){
					aldwAlign = aldwAlign | Gravity.CENTER_VERTICAL;
				}else if (align.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) ){
					aldwAlign = aldwAlign | Gravity.CENTER_HORIZONTAL;
				}else if (align.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))) {
					aldwAlign = aldwAlign | Gravity.LEFT;	
				}else if (align.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))) {
					aldwAlign = aldwAlign | Gravity.TOP;	
				}else if (align.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))){
					aldwAlign = aldwAlign | Gravity.RIGHT;	
				}else if (align.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))) {
					aldwAlign = aldwAlign | Gravity.BOTTOM;				
				}
			}
			return aldwAlign;
		}
		return Gravity.LEFT|Gravity.CENTER_VERTICAL;
	}
	
	/**
	 * Parses a four-part value into left, top, right and bottom. A part that does not parse as an
	 * int stays 0, so parts 10, x, 20, 5 give Rect(10, 0, 20, 5). Any other part count returns an
	 * all-zero Rect rather than null, and only a null or empty value returns null.
	 */
	private Rect getRect(String sdRect){
		if (!TextUtils.isEmpty(sdRect)){
			Rect rect = new Rect();
			String[] sizes = sdRect.split(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))); 
			if (sizes.length == 4 ){
				int[] winSize = new int[4];
				for (int i = 0; i < 4; i++){
					try{
						winSize[i] = Integer.parseInt(sizes[i]);
					}catch(Exception e){
						
					}
				}
				rect.left = winSize[0];
				rect.top = winSize[1];
				rect.right = winSize[2];
				rect.bottom = winSize[3];
			}
			return rect;
		}
		return null;
	}
	
	/**
	 * Builds this node's view, picked by tag, and attaches it to the parent's view. Leaf controls,
	 * and the web view when it is created, return at once without visiting children. Container
	 * branches fall through to the loop at the end that inflates each child. An unmatched tag
	 * leaves mView null, so children are skipped and null is returned.
	 */
	private View inflateViewImp(Context context){
		if (mTag.compareTo(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) == 0){
			// The Window receives this node and is not added to any parent, so it is the root view
			// the caller gets back. Without a background attribute it falls back to the bundled
			// rounded drawable.
			mView = new Window(context, this);
			String sdBackground = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
			if (!TextUtils.isEmpty(sdBackground)){
				FileDirectories.getInstance().applyBackground(mView, sdBackground);
			}else{
				mView.setBackgroundResource(R.drawable.linear_corn_bg);
			}
		}	else if (mTag.compareTo(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) == 0){
			// A page only exists if the parent's view is a Window, which gets it as a tab titled
			// from an attribute. Under any other parent mView stays null, so this page's children
			// are never inflated and null is returned.
			UIPage uiPage = new UIPage(context);
			UI parent = this.getParent();
			if (parent != null){
				View p = parent.getView();
				if (p instanceof Window){
					((Window)p).addTab(this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))), uiPage);
					String sdBackground = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
					mView = uiPage;
					if (!TextUtils.isEmpty(sdBackground)){
						FileDirectories.getInstance().applyBackground(mView, sdBackground);
					}				
				}
			}
		}	else if (mTag.compareTo(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) == 0){
			LinearLayout linearLayout = new LinearLayout(context);
			// Containers default to -1 (MATCH_PARENT) in both directions, while leaf controls
			// below default to -2 (WRAP_CONTENT).
			int width = getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), -1);
			int height = getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), -1);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
			// Only the value LinearLayout.VERTICAL (1) gives a vertical layout, so a missing
			// attribute is vertical, while 0, 5 or any other number is horizontal.
			int orientation = getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), LinearLayout.VERTICAL);
			if (orientation == LinearLayout.VERTICAL){
				linearLayout.setOrientation(LinearLayout.VERTICAL);
			}else{
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			}
			String sdGravity = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
			if (!TextUtils.isEmpty(sdGravity)){
				linearLayout.setGravity(this.getAlign(sdGravity));
			}
			// setMargin reads params.width and params.height to decide weight, so the params must
			// already carry their final sizes.
			this.setMargin(layoutParams);
			linearLayout.setLayoutParams(layoutParams);
			
			mView = linearLayout;
			String sdBackground = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
			if (!TextUtils.isEmpty(sdBackground)){
				FileDirectories.getInstance().applyBackground(mView, sdBackground);
			}			
			// setPadding pads mView, so it runs only after mView has been assigned.
			setPadding();
			layoutView(mView);
			UI parent = getParent();
			if (parent != null){
				View view = parent.getView();
				// The container joins a page through addChildView or nests in another
				// LinearLayout. Under any other parent view it stays unattached.
				if ( (view != null)  && (view instanceof UIPage) ){
					((UIPage)view).addChildView(mView);
				}	else if ((view != null)  && (view instanceof LinearLayout)){
					((LinearLayout)view).addView(mView);
				}
			}
		} else if (mTag.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))){
			// Inflated with a null root, so the layout file supplies no LayoutParams and the ones
			// built below are the only ones.
			TextView textView = (TextView)UIMgr.getInstance().getLayoutInflater().inflate(R.layout.ui_text_view, null);
			String sdText = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
			int textSize = this.getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), -1);
			
			String sdTextColor = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
			if (!TextUtils.isEmpty(sdTextColor)){
				FileDirectories.getInstance().applyTextColor(textView, sdTextColor);
			}else{
				textView.setTextColor(context.getResources().getColor(R.color.textcolor));
			}
			
			String sdGravity = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
			String sdBackground = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
			if (!TextUtils.isEmpty(sdBackground)){
				FileDirectories.getInstance().applyBackground(textView, sdBackground);
			}
			// An empty gravity attribute still passes through getAlign, which gives
			// LEFT|CENTER_VERTICAL.
			int gravity = this.getAlign(sdGravity);
			textView.setGravity(gravity);
	
			// Zero, negative or unparsable sizes fall back to -1 and keep the layout file's text
			// size. Positive values are in sp.
			if (textSize > 0){
				textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			}
			
			if (sdText != null)
			{
				textView.setText(sdText);
			}

			int width = this.getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), -2);
			int height = this.getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), -2);			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
			this.setMargin(layoutParams);
			textView.setLayoutParams(layoutParams);
			
			mView = textView;
			setPadding();
			layoutView(mView);

			UI parent = getParent();
			if (parent != null){
				View view = parent.getView();
				// Leaf controls attach only when the parent's view is a LinearLayout or a
				// subclass. Otherwise the view is built but not shown.
				if (view != null && view instanceof LinearLayout ){
					((LinearLayout)view).addView(mView);
				}
			}		
			return mView;
		}	else if (mTag.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))){
			EditText editText;
			// A value of 2 picks the password layout. Values 0, 1 and 2 then set a text or number
			// input class, and any other value keeps the layout's own input type.
			int field = this.getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), 0);
			if (field == 2){
				editText = (EditText)UIMgr.getInstance().getLayoutInflater().inflate(R.layout.ui_edit_passtext, null);
			}else{
				editText = (EditText)UIMgr.getInstance().getLayoutInflater().inflate(R.layout.ui_edit_text, null);
			}

			// Single-line is the default. For multi-line input, horizontal scrolling is turned
			// off, next-focus-down points back at the field itself, and the multi-line flag is
			// added to the input type below.
			boolean single = this.getAttribBoolean(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), true);
			editText.setSingleLine(single);
			if (!single){
				editText.setHorizontalScrollBarEnabled(false);
				editText.setNextFocusDownId(editText.getId());
			}
			try{
				Log.i(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))) +field);
				if (field == 0 ){
					editText.setInputType(!single ? InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE : InputType.TYPE_CLASS_TEXT);
				}else if (field == 1){
					editText.setInputType(!single ? InputType.TYPE_CLASS_NUMBER|InputType.TYPE_TEXT_FLAG_MULTI_LINE : InputType.TYPE_CLASS_NUMBER);
				}else if (field == 2){
					editText.setInputType(!single ? InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE : InputType.TYPE_CLASS_TEXT);
				}
			}catch(Exception e){
				
			}
			int width = this.getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), -2);
			int height = this.getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), -2);
			// A value saved for this page and id wins over the attribute default. getValue returns
			// null when the index is negative, the id is empty or nothing was saved.
			String sdValue = mWindow.getValue(mIndex, this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))));
			if (sdValue == null){
				sdValue = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
			}
			int textSize = this.getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), -1);
			String sdTextColor = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
			if (!TextUtils.isEmpty(sdTextColor)){
				FileDirectories.getInstance().applyTextColor(editText, sdTextColor);
			}else{
				editText.setTextColor(context.getResources().getColor(R.color.textcolor));
			}
			
			String sdGravity = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
			String sdBackground = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
			if (!TextUtils.isEmpty(sdBackground)){
				FileDirectories.getInstance().applyBackground(editText, sdBackground);
			}
			editText.setGravity(this.getAlign(sdGravity));
	
			if (textSize > 0){
				editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			}
			if (sdValue != null)
			{
				editText.setText(sdValue);
			}
			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
			this.setMargin(layoutParams);
			editText.setLayoutParams(layoutParams);
			
			mView = editText;
			setPadding();
			layoutView(mView);

			UI parent = getParent();
			if (parent != null){
				View view = parent.getView();
				if (view != null && view instanceof LinearLayout ){
					((LinearLayout)view).addView(mView);
				}
			}
			return mView;		
		} else if (mTag.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) ){
			Button button = (Button)UIMgr.getInstance().getLayoutInflater().inflate(R.layout.ui_button, null);
			button.setAllCaps(false);//去掉按钮的字母默认大写
			// Like the edit field, the button's label comes from the saved value first and from
			// the attribute second.
			String sdButton = mWindow.getValue(mIndex, this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))));
			if (sdButton == null){
				sdButton = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
			}
			int textSize = this.getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), -1);
			String btnTextColor = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
			// Buttons get no default text colour here and keep whatever the layout file sets.
			if (!TextUtils.isEmpty(btnTextColor) ){
				FileDirectories.getInstance().applyTextColor(button, btnTextColor);
			}
			
			
			String sdGravity = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
			String sdBackground = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
			if (!TextUtils.isEmpty(sdBackground)){
				FileDirectories.getInstance().applyBackground(button, sdBackground);
			}

			// Clicks go to onClick, which reports a click event for this node.
			button.setOnClickListener(this);
			
			
			// Unlike text and edit fields, a button with no gravity attribute is centred.
			button.setGravity((TextUtils.isEmpty(sdGravity)) ? Gravity.CENTER : this.getAlign(sdGravity));
	
			if (textSize > 0){
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			}
			
			if (sdButton != null )
			{
				button.setText(sdButton);
			}

			int width = this.getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), -2);
			int height = this.getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), -2);			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
			this.setMargin(layoutParams);
			button.setLayoutParams(layoutParams);
			
			mView = button;
			setPadding();
			layoutView(mView);

			UI parent = getParent();
			if (parent != null){
				View view = parent.getView();
				if (view != null && view instanceof LinearLayout ){
					((LinearLayout)view).addView(mView);
				}
			}
			return mView;		
		} else if (mTag.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) ){
			CheckBox checkbox = (CheckBox)UIMgr.getInstance().getLayoutInflater().inflate(R.layout.ui_checkbox, null);
			
			String sdCheckBox = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
			// An empty or missing label becomes an empty string, so the box shows no
			// layout-supplied text.
			if (!TextUtils.isEmpty(sdCheckBox)){
				checkbox.setText(sdCheckBox);
			}  else{
				checkbox.setText("");
			}
			
			// Boolean.parseBoolean does not throw, so a saved value other than "true" (case
			// ignored) unchecks the box. Only a missing saved value falls back to the attribute,
			// which defaults to unchecked.
			String value = mWindow.getValue(mIndex, this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))));
			boolean bChecked = false;
			try{
				bChecked = Boolean.parseBoolean(value);
			}catch(Exception e){
				value = null;
			}
			if (value == null ){
				checkbox.setChecked(this.getAttribBoolean(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), false));
			}else{
				checkbox.setChecked(bChecked);
			}
			
			String sdTextColor = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
			if (!TextUtils.isEmpty(sdTextColor)){
				FileDirectories.getInstance().applyTextColor(checkbox, sdTextColor);
			}
			
			int textSize = this.getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), -1);
			// Width and height here do not size the view, whose params are fixed to wrap content.
			// They size the check drawable in dp, and if either is zero or negative the drawable
			// is 25 by 25 dp. For example, width 30 and height 0 still give 25 by 25.
			int width = this.getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), -2);
			int height = this.getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), -2);			
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
			this.setMargin(layoutParams);
			checkbox.setLayoutParams(layoutParams);
			
			// Padding is forced to zero and setPadding is never called for checkboxes, so a
			// padding attribute has no effect here.
			checkbox.setPadding(0, 0, 0, 0);
			if (textSize > 0){
				checkbox.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			}
			
			boolean bDefaultDraw = false;
			String sdCheck = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
			if (!TextUtils.isEmpty(sdCheck)){
				// A custom drawable is used only if loadDrawable returns one. Otherwise
				// bDefaultDraw stays false and the bundled selector is used.
				Drawable drawabletemp = FileDirectories.getInstance().loadDrawable(sdCheck);
				if (drawabletemp != null){
					if (width <= 0 || height <= 0 ){
						drawabletemp.setBounds( 0 , 0 , AppUtil.dpToPx(context,25), AppUtil.dpToPx(context,25));
					}else{
						drawabletemp.setBounds( 0 , 0 , AppUtil.dpToPx(context,width), AppUtil.dpToPx(context,height));
					}
					checkbox.setCompoundDrawables(drawabletemp, null, null, null);
					bDefaultDraw = true;
				}
			}
			
			if (!bDefaultDraw){
				Drawable drawabletemp = context.getResources().getDrawable(R.drawable.selector_check_box); // 选择器
				if (width <= 0 || height <= 0 ){
					drawabletemp.setBounds( 0 , 0 , AppUtil.dpToPx(context,25), AppUtil.dpToPx(context,25));
				}else{
					drawabletemp.setBounds( 0 , 0 , AppUtil.dpToPx(context,width), AppUtil.dpToPx(context,height));
				}
				checkbox.setCompoundDrawables(drawabletemp, null, null, null);
			}
			
			mView = checkbox;
			layoutView(checkbox);
			// The listener is attached after setChecked, so the initial state does not raise a
			// checked event.
			checkbox.setOnCheckedChangeListener(this);
			
			UI parent = getParent();
			if (parent != null){
				View view = parent.getView();
				if (view != null && view instanceof LinearLayout ){
					((LinearLayout)view).addView(mView);
				}
			}
			return mView;					
		} else if (mTag.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) ){
			UI parent = getParent();
			boolean rh = false;
			if (parent != null){
				View view = parent.getView();
				if (view != null ){
					if (view instanceof LinearLayout){
						// A parent laid out horizontally gets a FlowRadioGroup, anything else a
						// plain RadioGroup. Both are set to vertical orientation.
						if ( ((LinearLayout)view).getOrientation() == LinearLayout.HORIZONTAL){
							rh = true;
						}
					}
				}
			}
			RadioGroup radioGroup = null;
			if (rh){
				radioGroup = new FlowRadioGroup(context);
				radioGroup.setOrientation(RadioGroup.VERTICAL);
			}else{
				radioGroup = new RadioGroup(context);
				radioGroup.setOrientation(RadioGroup.VERTICAL);
			}
			
			// Integer.parseInt throws on a null or non-numeric saved value, leaving -1, and then
			// the attribute is tried. A saved -1, which is what checkResult stores when nothing is
			// checked, also falls back to the attribute.
			String value = mWindow.getValue(mIndex, this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))));
			int checkid = -1;
			try{
				checkid = Integer.parseInt(value);
			}catch(Exception e){
				
			}
			if (checkid == -1){
				try{
					String chk = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
					if (!TextUtils.isEmpty(chk)){
						checkid = Integer.parseInt(chk);
					}
				}catch(Exception e){
					
				}
			}
			if (mChilds != null){
				//设置子View RadioButton
				for(int i = 0; i < mChilds.size(); i++)
				{
					UI ui =mChilds.get(i);
					// Only children with the item tag become buttons. Each button's id is the
					// child's position in mChilds, which is the number reported by events and
					// saved by checkResult.
					if (ui != null && ui.getTag().compareTo(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) == 0)
					{
						String sdRadioButton = ui.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
						int radioitextSize = ui.getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), -1);
						int radioitextwidth = ui.getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), -2);
						int radioitextheight = ui.getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), -2);
						RadioButton radioButton = (RadioButton)UIMgr.getInstance().getLayoutInflater().inflate(R.layout.ui_radio_button, null);
						radioButton.setId(i);
						if (radioitextSize > 0){
							radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, radioitextSize);
						}
						
						String sdTextColor = ui.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
						if (!TextUtils.isEmpty(sdTextColor)){
							FileDirectories.getInstance().applyTextColor(radioButton, sdTextColor);
						}
						
						if (!TextUtils.isEmpty(sdRadioButton)){
							radioButton.setText(sdRadioButton);
						}
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
						// Margins and weight come from the group's own attributes and parent, not
						// the child's. With wrap-content params no weight is added.
						this.setMargin(layoutParams);
						radioButton.setLayoutParams(layoutParams);
						radioButton.setPadding(0, AppUtil.dpToPx(context, 5), 0, AppUtil.dpToPx(context, 5));
						//设置选择器
						Drawable drawable = null;
						// The custom drawable attribute is read from the group, so every button in
						// it uses the same image. Each button's drawable size comes from that
						// child's width and height, or 25 dp square.
						String sdRadio = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
						if (!TextUtils.isEmpty(sdRadio)){
							drawable = FileDirectories.getInstance().loadDrawable(sdRadio);
						}
						if (drawable == null){
							drawable = context.getResources().getDrawable(R.drawable.selector_radio_button); // 选择器
						}
						if (radioitextwidth <= 0 || radioitextheight <= 0){
							drawable.setBounds( 0 , 0 , AppUtil.dpToPx(context,25), AppUtil.dpToPx(context,25));
						}else{
							drawable.setBounds( 0 , 0 , AppUtil.dpToPx(context,radioitextwidth), AppUtil.dpToPx(context,radioitextheight));
						}
						radioButton.setCompoundDrawables(drawable, null, null, null);

						radioGroup.addView(radioButton);
					}
				}
				// The check is cleared first, then a chosen id in the range 0 to mChilds.size()-1
				// is checked. Anything else checks id 0; with three children, a saved "5" checks
				// id 0.
				radioGroup.clearCheck();
				if (checkid >= 0 && checkid < mChilds.size()){
					radioGroup.check(checkid);
				}else{
					radioGroup.check(0);
				}
			}
			
			mView = radioGroup;
			layoutView(radioGroup);
			// The listener is attached after the initial check, so inflation does not raise a
			// selected event.
			radioGroup.setOnCheckedChangeListener(this);
	
			if (parent != null){
				View view = parent.getView();
				if (view != null && view instanceof LinearLayout ){
					((LinearLayout)view).addView(mView);
				}
			}
			return radioGroup;					
		} else if(mTag.compareTo(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) == 0)
		{
			Spinner spinner = (Spinner) UIMgr.getInstance().getLayoutInflater().inflate(R.layout.ui_spinner, null);

			int width = getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))),-2);
			int height = getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))),-2);	
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
			this.setMargin(layoutParams);
			spinner.setLayoutParams(layoutParams);

			// The background attribute only sets the drop-down popup's background, not the spinner
			// itself.
			String sdBackground = getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
			if (!TextUtils.isEmpty(sdBackground))
			{
				Drawable background = FileDirectories.getInstance().loadDrawable(sdBackground);
				if (background != null)
				{
					spinner.setPopupBackgroundDrawable(background);
				}
			}
			
			// The initial position follows the same order as the radio group: saved value first,
			// then the attribute, otherwise -1.
			int spinnerID = -1;
			String value = mWindow.getValue(mIndex, this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))));
			try{
				spinnerID = Integer.parseInt(value);
			}catch(Exception e){
				
			}


			if (spinnerID == -1)
			{
				try
				{
					String chk = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
					if (!TextUtils.isEmpty(chk)){
						spinnerID = Integer.parseInt(chk);
					}
				}catch(Exception e ){

				}
			}
			List<ViewFactory.SpinnerItem> spinneritems = new ArrayList<ViewFactory.SpinnerItem>();
			if (mChilds != null)
			{
				for(int i = 0; i < mChilds.size(); i++)
				{
					UI ui = mChilds.get(i);
					// Only children with the item tag become entries. Each entry takes the child's
					// text, colour (or the default text colour) and font size, which is -1 when
					// missing.
					if (ui != null && ui.getTag().compareTo(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) == 0)
					{
						String sdText = ui.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
						String sdTextColor = ui.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
						int lFontSize = ui.getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), -1);
						
						ViewFactory.SpinnerItem spinnerItem = new ViewFactory.SpinnerItem();
						if (!TextUtils.isEmpty(sdTextColor))
						{
							spinnerItem.textColor = FileDirectories.getInstance().getColor(sdTextColor);
						}else
						{
							spinnerItem.textColor = context.getResources().getColor(R.color.textcolor);
						}
						spinnerItem.text = sdText;
						spinnerItem.textSize = lFontSize;
						spinneritems.add(spinnerItem);
					}
					
				}
			}
			ViewFactory.SpinnerAdapter2 adapter = new ViewFactory.SpinnerAdapter2(spinner.getContext(), spinneritems);
			spinner.setAdapter(adapter);
			mView = spinner;
			layoutView(mView);

			UI parent = getParent();
			if (parent != null){
				View view = parent.getView();
				if (view != null && view instanceof LinearLayout ){
					((LinearLayout)view).addView(mView);
				}
			}
			
			// The position is checked against mChilds.size(), not the entry count. setSelection
			// without animation places it at once.
			if (mChilds != null)
			{
				if ( spinnerID >= 0 && spinnerID < mChilds.size())
				{
					try
					{
						Log.i(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))),StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))) + spinner);
						spinner.setSelection(spinnerID, false);
						final int pos = spinnerID;
						final Spinner sc = spinner;
						// 布局完成后再设置一次选中项
						sc.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
								// The listener removes itself on its first call, so the selection
								// is applied once more after layout and not on every later pass.
								sc.getViewTreeObserver().removeOnGlobalLayoutListener(this);
								sc.setSelection(pos);
							}
						});

					}catch(Exception e)
					{
						Log.i(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), e.toString());
					}
				}
			}
			
			// 只有用户触摸过后才上报选择事件
			spinner.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false leaves the spinner's normal touch handling in place. The
					// flag set here is what allows onItemSelected to report events.
					isUserClicked = true;
					v.performClick();
					return false;
				}
			});
			// Selections the spinner dispatches after layout for the initial position reach
			// onItemSelected while isUserClicked is still false, so they are not reported.
			spinner.setOnItemSelectedListener(this);
			return mView;					
		} else if (mTag.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) ){
			int width = getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), -2);
			int height = getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), -2);			
			
			String sdUrl = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
			if (!TextUtils.isEmpty(sdUrl) ){
				// If a file with the url attribute's name exists in the temp directory, the url is
				// replaced by a fixed prefix plus that file's absolute path. Otherwise the
				// attribute is passed on unchanged.
				File file = new File(FileDirectories.getInstance().getTempDir(), sdUrl);
				if (file.exists()){
					sdUrl = StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))) + file.getAbsolutePath();
				}
			}
			FrameLayout webView = null;
			try{
				// Each web view gets a random UUID string as its identifier, and this node is
				// handed to the factory. An exception from the factory is logged and leaves
				// webView null.
				webView = ViewFactory.createWebViewWithUi(context, 1, UUID.randomUUID().toString(), width, height, sdUrl,this);
			}catch(Exception e){
				Log.i(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), e.toString());
			}
			// 创建失败时继续走下面的子节点处理
			if ( webView != null  ){
				String sdBackground = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
				if (!TextUtils.isEmpty(sdBackground)){
					Drawable drawable = FileDirectories.getInstance().loadDrawable(sdBackground);
					if ( drawable != null){
						webView.setBackground(drawable);
					}
				}			
				mView = webView;
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
				setMargin(layoutParams);
				mView.setLayoutParams(layoutParams);
				layoutView(mView);
				
				UI parent = getParent();
				if (parent != null){
					View view = parent.getView();
					if (view != null && view instanceof LinearLayout ){
						((LinearLayout)view).addView(mView);
					}
				}
				
				return mView;
			}
		} 

		// Children are inflated only after this node's view exists, because each child looks up
		// parent.getView() to attach itself.
		if (mChilds != null && mView != null){
			for(int i = 0; i < mChilds.size(); i++)
			{
				mChilds.get(i).inflateViewImp(context);
			}
		}
		return mView;
	}
	
	
	/**
	 * The attribute uses Android's own constants: 0 VISIBLE, 4 INVISIBLE, 8 GONE, with 0 as the
	 * default. Any other number leaves the view's current visibility.
	 */
	private void layoutView(View view){
		try{
			int visible = getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), 0);
			if (visible == 0){
				view.setVisibility(View.VISIBLE);
			}	else if (visible == 4){
				view.setVisibility(View.INVISIBLE);
			}	else if (visible == 8){
				view.setVisibility(View.GONE);
			}			
			
		}catch(Exception e){
			
		}
	}
	
	/**
	 * Margins are the four parts of the margin attribute in raw pixels, with no dp conversion. A
	 * malformed value gives zero margins. Weight is then set from the parent's direction.
	 */
	private void setMargin(LinearLayout.LayoutParams params){
		String sdMargin = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
		if (!TextUtils.isEmpty(sdMargin)){
			Rect rect = getRect(sdMargin);
			if (rect != null){
				params.setMargins(rect.left, rect.top, rect.right, rect.bottom);
			}
		}		
		//根据父节点的方向自动设置weight
		UI parent = getParent();
		boolean parentVertical = false;
		if (parent != null){
			// A parent with one particular tag always counts as vertical. Any other parent is
			// vertical unless its orientation attribute is 0, matching LinearLayout.HORIZONTAL,
			// and a missing attribute counts as vertical. Without a parent the node is treated as
			// horizontal.
			if (parent.getTag().equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) ){
				parentVertical = true;
			}	else {
				int orientation = parent.getAttribInt(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))),1);
				if (orientation != 0){//垂直
					parentVertical = true;
				}else{
					parentVertical = false;
				}
			}
		}
		int width = params.width;
		int height = params.height;
		// Weight 1 is given only when the size along the parent's direction is -1 (MATCH_PARENT).
		// For example, width -1 under a parent with orientation 0 gets weight 1, while width -2
		// gets none.
		if (parentVertical) {//垂直
			if (height == -1){
				params.weight = 1.0f;
			}
		}	else {//水平
			if (width == -1){
				params.weight = 1.0f;
			}
		}		
	}
	/**
	 * Padding is in raw pixels. A missing value changes nothing. A non-empty value always yields a
	 * Rect, so a malformed one sets zero padding.
	 */
	private void setPadding() {
		String sdPadding = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
		if ( TextUtils.isEmpty(sdPadding)){
			return;
		}
		Rect rect = getRect(sdPadding);
		if (rect != null){
			int left = rect.left;
			int top = rect.top;
			int right = rect.right;
			int bottom = rect.bottom;
			mView.setPadding(left, top, right, bottom);
		}
	}
	/**
	 * Reads the element at the parser's current position, so the parser must be on a START_TAG.
	 * All of its attributes are copied. For the tag that keeps saved config, the page counter
	 * starts at 0 and saved values are loaded by the node's name attribute.
	 */
	public UI(XmlPullParser parser, int handle){
		mTag = parser.getName();
		mHandle = handle;
		int count = parser.getAttributeCount();
		for(int i = 0; i < count; i++){
			attrib.put(parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		if (!TextUtils.isEmpty(mTag)){
			if (mTag.compareTo(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) == 0){//读取保存的界面配置
				mIndex = 0;
				String sdName = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))); 
				mValuesRead = UIMgr.getInstance().loadUIConfig(sdName);
			}
		}
	}	
	/**
	 * The child's parent is set even when it is rejected and false is returned. Accepted children
	 * are appended to mChilds. Under most parent tags the child inherits this node's index.
	 */
	public boolean addChild(UI ui){
		if (ui != null){
			ui.setParent(this);
			String tag = ui.getTag();
			if (mTag.compareTo(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) != 0 && mTag.compareTo(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) != 0 ){
				ui.setIndex(mIndex);
			}
			// Under this parent tag only one child tag is accepted. Each accepted child takes the
			// current mIndex, which then increments, so the first three accepted children get 0, 1
			// and 2 when the counter started at 0.
			if (mTag.compareTo(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) == 0 ){
				if (tag.compareTo(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) == 0 )
				{
					ui.setIndex(mIndex);
					mIndex++;
					mChilds.add(ui);
					return true;
				}
			}	else if (mTag.compareTo(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) != 0 && mTag.compareTo(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) != 0){
				// Under parents that are neither of the two tags tested above, a child is accepted
				// only if the parent has one of three listed tags and the child has the item tag.
				if (( (mTag.compareTo(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) == 0) || 
					   (mTag.compareTo(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) == 0) ||
					   (mTag.compareTo(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) == 0)
					   ) && 
					  (tag.compareTo(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) == 0 )
					 )
				{
					mChilds.add(ui);
					return true;
				}
			}	else if (tag.compareTo(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) != 0 && tag.compareTo(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) != 0 )
			{
				
				// Under the two tags tested above, any child whose tag is neither of the two
				// excluded tags is accepted. Under one of those parents the child also copies this
				// node's index.
				if (mTag.compareTo(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) == 0 ){
					ui.setIndex(mIndex);
				}
				mChilds.add(ui);
				return true;
			}
		}
		return false;
	}
	
	

	/**
	 * A missing or empty attribute returns the default. Otherwise Boolean.parseBoolean gives true
	 * only for "true" (case ignored), so "yes" reads as false.
	 */
	public boolean getAttribBoolean(String asAttrib, boolean adDefault){
		try{
			String sdAttrib = attrib.get(asAttrib);
			if (!TextUtils.isEmpty(sdAttrib)){
				adDefault  =  Boolean.parseBoolean(sdAttrib);
			}
		}catch(Exception e){
			
		}
		return adDefault;	
	}
	
	/**
	 * A missing, empty or unparsable attribute returns the default. For example, "12px" returns
	 * the default while "-2" parses to -2.
	 */
	public int getAttribInt(String asAttrib, int alDefault){
		try{
			String sdAttrib = attrib.get(asAttrib);
			if (!TextUtils.isEmpty(sdAttrib)){
				alDefault  = Integer.parseInt(sdAttrib);
			}
		}catch(Exception e){

		}
		return alDefault;
	}
	
	/**
	 * Returns null for an absent attribute, but an empty string after setAttribString stored an
	 * empty value.
	 */
	public String getAttribString(String asAttrib){
		return attrib.get(asAttrib);		
	}
	

	public int getHandle(){
		return mHandle;
	}
	public UI getParent(){
		return mParent;
	}
	
	public String getTag() {
		return mTag;
	}
	
	/**
	 * Searches this subtree depth-first for the node whose index and id both match and returns one
	 * property of its view as a string. A match whose view lacks that property, for example text
	 * on a spinner, goes on searching its children. The first non-null result wins, and null means
	 * nothing matched.
	 */
	public String getUIValue(String sdAttrib, int index, String asId){
		if (mIndex == index ){
			String sdId = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
			if (sdAttrib != null && sdId != null && asId != null && asId.compareTo(sdId) == 0 ){
				if (sdAttrib.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))){
					if (mView != null){
						if (mView instanceof TextView){
							int color = ((TextView)mView).getCurrentTextColor();
							// Colour is the ARGB int in lower-case hex without padding or prefix,
							// so opaque red gives "ffff0000".
							return Integer.toHexString(color);
						}
					}
				}	else if (sdAttrib.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))){
					if (mView != null){
						return Boolean.toString(mView.isEnabled()); 
					}
				}	else if (sdAttrib.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))){
					if (mView != null){
						// Returns Android's visibility constant as text: "0", "4" or "8".
						return Integer.toString(mView.getVisibility()); 
					}
				}	else if (sdAttrib.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))){
					if (mView != null){
						if (mView instanceof TextView){
							return ((TextView)mView).getText().toString(); 
						}
					}				
				}	else if (sdAttrib.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))){
					if (mView != null){
						if (mView instanceof CheckBox){
							return Boolean.toString(((CheckBox)mView).isChecked());
						}
					}
				}	else if (sdAttrib.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))){
					if (mView != null){
						if (mView instanceof RadioGroup){
							// A radio group reports its checked button id, which is the child's
							// position, or "-1" when nothing is checked. A spinner reports its
							// selected position.
							return Integer.toString(((RadioGroup) mView).getCheckedRadioButtonId());
						}
						else if (mView instanceof Spinner) {
							return Integer.toString(((Spinner)mView).getSelectedItemPosition());
						}
					}
				}	else if (sdAttrib.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))){
					if (mView != null){
						if (mView instanceof RadioGroup){
							int checkedId = ((RadioGroup) mView).getCheckedRadioButtonId();
							// With nothing checked the id is -1 (View.NO_ID), which findViewById
							// never matches, so this returns an empty string.
							RadioButton radioButton = mView.findViewById(checkedId);
							if (radioButton != null){
								CharSequence text = radioButton.getText();
								if (text != null){
									return text.toString();
								}
							}
							return "";
						} 
						else if (mView instanceof Spinner) {
							Spinner spinner = (Spinner)mView;
							ViewFactory.SpinnerItem spinnerItem = (ViewFactory.SpinnerItem)spinner.getItemAtPosition(spinner.getSelectedItemPosition());
							if (spinnerItem != null)
							{
								return spinnerItem.text;
							}
							else
							{
								return "";
							}
						}
					}
				}	else if (sdAttrib.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))){
					try {
						if (mView instanceof X5WebView){
							return ((X5WebView)mView).getUrl();
						}
					}catch (Exception e){
						
					}
				}
				
			}
		}	
		// Children are searched even when this node matched, so a later node with the same index
		// and id can answer when this one could not.
		if (mChilds != null){
			for(int i = 0; i < mChilds.size(); i++){
				String sdResult = mChilds.get(i).getUIValue(sdAttrib, index, asId);
				if (sdResult != null){
					return sdResult;
				}
			}			
		}
		return null;
	}
	/**
	 * The outer key is the fixed prefix followed by the index, for example the prefix then "2" for
	 * page 2. Returns null for a negative index, an empty id, a null map or an absent entry.
	 */
	public String getValue(int alIndex, String asId){
		if (alIndex >= 0 && mValuesRead != null && !TextUtils.isEmpty(asId)){
			String sdIndex = StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))) + alIndex;
			Map<String, String> vals = mValuesRead.get(sdIndex);
			if (vals != null){
				if (vals.get(asId) != null){
					return vals.get(asId) ;
				}
			}
		}
		return null;
	}
	public View getView(){
		return mView;
	}
	

	
	public UI getWindow() {
		return mWindow;
	}
	
	/**
	 * Public entry point for building views. The caller gets the root view, or null when the
	 * root's tag builds nothing.
	 */
	public View inflateView(Context context){
		return inflateViewImp(context);
	}
	
	/**
	 * Leaf controls write their current state into the window's mValues under their page index and
	 * id, and return null. Other nodes recurse into children first. Then, for one tag, they return
	 * mValues as JSON of the form {prefix+index: {id: value}}, which only includes values from
	 * children whose mWindow is this same node.
	 */
	public String checkResult(){
		if (mTag.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) ||
			mTag.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) || 
			mTag.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))
		){
			if (mView != null && (mView instanceof TextView)){
				TextView textView = (TextView)mView;
				String sdValue = textView.getText().toString();
				// Text-bearing controls store their current text.
				mWindow.setValue(mIndex, this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))), sdValue);
			}
		} 	else if (mTag.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))){
			if (mView != null && (mView instanceof CheckBox)){
				CheckBox textView = (CheckBox)mView;
				boolean value = textView.isChecked();
				// Checkboxes store "true" or "false".
				mWindow.setValue(mIndex, this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))), Boolean.toString(value));
			}		
		}	else if (mTag.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) ||
			mTag.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))){
			// Both tags in this group are tested against both view types. A radio group stores its
			// checked id and a spinner its position, with "-1" meaning nothing is selected.
			if (mView != null && (mView instanceof RadioGroup)){
				int checkedId = ((RadioGroup)mView).getCheckedRadioButtonId();
				mWindow.setValue(mIndex, this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))), Integer.toString(checkedId));
			}
			if (mView != null && (mView instanceof Spinner)){
				int position = ((Spinner)mView).getSelectedItemPosition();
				mWindow.setValue(mIndex, this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))), Integer.toString(position));
			}
		}
		else{
			if (mChilds != null){
				for(int i = 0; i < mChilds.size(); i++)
				{
					mChilds.get(i).checkResult();
				}
			}			
			if (mTag.compareTo(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")))) == 0)
			{
				try {
					Gson gson = new Gson();
					return gson.toJson(mValues);
				} catch (Exception e) {
					Log.i(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), e.toString());
				}
			}				
		}
		// Also reached when Gson throws, after the exception is logged.
		return null;	
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		String sdId = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
		// Sends 1 for checked and 0 for unchecked, with this node's index and id.
		UIMgr.getInstance().sendEvent(mHandle, UIConst.UI_EVENT_CHECKED, mIndex, isChecked ? 1 : 0, 0,sdId);
	}
	

	

	
	@Override
	public void onClick(View view) {
		String sdId = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
		// Sends a click event with zero values, identified by this node's index and id.
		UIMgr.getInstance().sendEvent(mHandle, UIConst.UI_EVENT_CLICK, mIndex, 0,0,sdId);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// Selections made before any touch, including the initial one set during inflation, are
		// dropped. Once touched, every later selection is reported with its position.
		if (isUserClicked)
		{
			String sdId = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
			UIMgr.getInstance().sendEvent(mHandle, UIConst.UI_EVENT_SELECTED, mIndex, position, 0, sdId);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{

	}
	

	/**
	 * Packs this node's id and the given params into a JSON object under two keys and sends it as
	 * a web view event. Nodes without an id send nothing, and JSON errors are swallowed.
	 */
	public void sendWebViewJsEvent(String params){
		try{
			String sdId = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
			if (!TextUtils.isEmpty(sdId)){
				JSONObject jObject = new JSONObject();
				jObject.put(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), sdId);
				jObject.put(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), params);
				UIMgr.getInstance().sendEvent(mHandle, UIConst.UI_EVENT_WEBVIEWEVENT, mIndex, 0,0, jObject.toString());
			}
		}catch(Exception e){
			
		}

	}
	

	/**
	 * The checked id is the selected child's position in mChilds, the same number getUIValue and
	 * checkResult use. Checks made by setUIValue also arrive here and are reported.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		String sdId = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
		UIMgr.getInstance().sendEvent(mHandle, UIConst.UI_EVENT_SELECTED, mIndex, checkedId, 0,sdId);
	}
	
	
	/**
	 * Null and empty values are both stored as an empty string, which getAttribInt and
	 * getAttribBoolean then treat as missing.
	 */
	public void setAttribString(String asAttrib, String asValue){
		if (!TextUtils.isEmpty(asValue)){
			attrib.put(asAttrib, asValue);
		}
		else{
			attrib.put(asAttrib, "");
		}
		
	}
	
	/**
	 * Sets the page index that value lookups and event reports use for this node.
	 */
	public void setIndex(int index){
		mIndex = index;
	}
	
	/**
	 * Sets the parent whose view this node attaches to when inflated.
	 */
	public void setParent(UI parent){
		mParent = parent;		
	}
	

	
	/**
	 * The write-side mirror of getUIValue. It matches by index and id, then applies the value to
	 * the view. Background, text colour, text and checked return once handled. The other
	 * properties, and any case that is not handled, go on to the children, so every node in the
	 * subtree with the same index and id can be updated.
	 */
	public void setUIValue(String sdAttrib, int index, String asId, String asValue){
		if (mIndex == index){
			String sdId = this.getAttribString(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
			if (sdAttrib != null && sdId != null && asId != null && asId.compareTo(sdId) == 0 ){
				if (sdAttrib.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))){
					if (mView != null){
						// The background is applied to any kind of view, and applying it ends the
						// walk.
						FileDirectories.getInstance().applyBackground(mView,asValue);
						return;
					}
				}	else if (sdAttrib.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))){
					Log.i(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))) + mView +StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))) + asValue);
					if (mView != null){
						if (mView instanceof TextView)	{
							TextView textView = (TextView)mView;
							if (asValue != null){
								FileDirectories.getInstance().applyTextColor(textView,asValue);
							}
							return;
						}
					}
				}	else if (sdAttrib.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))){
					try{
						int alVisible =  Integer.parseInt(asValue);
						if (mView != null){
							// Only Android's visibility constants 0, 4 and 8 are applied. Other
							// numbers and non-numeric text are ignored.
							if (alVisible == 0 || alVisible ==4 || alVisible ==8){
								mView.setVisibility(alVisible);
							}
						}
					}catch(Exception e){
						
					}					
				}	else if (sdAttrib.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))){
					try{
						// Anything other than "true" (case ignored) disables the view.
						boolean val = Boolean.parseBoolean(asValue);
						if (mView != null){
							mView.setEnabled(val);
						}
					}catch(Exception e){
						
					}
				}	else if (sdAttrib.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))){
					if (mView != null){
						if (mView instanceof TextView)	{
							TextView textView = (TextView)mView;
							if (asValue != null){
								// Works for every TextView subclass, including edit fields,
								// buttons and checkboxes. A null value leaves the text as it is.
								textView.setText(asValue);	
							}
							return;
						}

					}				
				}	else if (sdAttrib.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))){
					if (mView != null)	{
						if (mView instanceof CheckBox){
							CheckBox checkBox = (CheckBox)mView;
							if (asValue != null){
								try{
									checkBox.setChecked(Boolean.parseBoolean(asValue));
								}catch(Exception e){
									checkBox.setChecked(false);
								}
							}
							return;
						}
					}
				}	else if (sdAttrib.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))){
					if (mView != null)	{
						int id = -1;
						try{
							// A null value becomes -1 and is ignored. The index must be in the
							// range 0 to mChilds.size()-1. Once the user has touched a spinner, a
							// selection set here is reported like a user choice.
							id =  ((asValue != null) ? Integer.parseInt(asValue) : -1);
							if (mView instanceof RadioGroup){
								RadioGroup radioGroup = (RadioGroup)mView;
								if (id >= 0 && id < mChilds.size())
								{
									radioGroup.check(id);
								}
							}
							else if (mView instanceof Spinner){
								Spinner spinner = (Spinner)mView;
								if (id >= 0 && id < mChilds.size())
								{
									spinner.setSelection(id);
								}
							}
						}catch(Exception e){
							Log.i(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))) + e.toString());
						}
					}
				}	else if (sdAttrib.equals(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))))){
					try{
						if (mView instanceof X5WebView){
							Log.i(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))), StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))) + asValue);
							X5WebView webView = (X5WebView)mView;
							// The url is loaded only when this node's view is an X5WebView.
							// Exceptions are swallowed.
							webView.loadUrl(asValue);							
						}
					}catch(Exception e){
						
					}
					
				}
			}
		}
		if (mChilds != null){
			for(int i = 0; i < mChilds.size(); i++)
			{
				mChilds.get(i).setUIValue(sdAttrib, index, asId, asValue);
			}
		}	
	}

	public void setValOnFlate(){

	}
	
	
	public void setValue(int alIndex, String asId, final String asText){
		// A negative index, an empty id or a null text stores nothing, so controls without an id
		// are never saved.
		if (alIndex >= 0  && !TextUtils.isEmpty(asId) && asText != null && mValues != null && !TextUtils.isEmpty(asId)){
			String sdIndex = StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))) + alIndex;
			Map<String, String> vals = mValues.get(sdIndex);
			// The inner map is created on the first write for a page. Later writes for the same id
			// overwrite earlier ones, so writing "a" then "b" for id name on page 1 leaves name
			// mapped to "b".
			if (vals == null){
				vals = new HashMap<String, String>();
				vals.put(asId, asText);
				mValues.put(sdIndex, vals);
			}else{
				if (vals != null){
					vals.put(asId, asText);
				}
			}
		}
	}
	
	/**
	 * Must be called for every node before inflation and checkResult, since both dereference
	 * mWindow.
	 */
	public void setWindow(UI window){
		mWindow = window;
	}
	
}
