/*
 * Builds Android widgets for a script-driven page layer. An instance holds a Context and the
 * LayoutInflater made from it, and each create method inflates or constructs one view and sizes it
 * with LinearLayout parameters; most also set the caller's tag, and many go through
 * createLayoutParams, which adds a right margin converted by dpToPx. The static web-view path
 * configures an X5WebView and attaches a JsBridge. Through that bridge, page scripts read and
 * write files under the work directory, send messages to the Lua side by tag or through a UI
 * object, confirm the enclosing window, launch a settings activity and show toasts on the UI
 * thread.
 */
package app.ui.page;

import app.StringCipher;
import accessibility.remote.FileDirectories;
import app.monitor.AppUtil;
import core.ui.overlay.ToastManager;
import lib.io.file.util.FileCopier;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.nx.assist.UIMgr;
import com.nx.assist.ui.UI;
import com.nx.assist.ui.Window;
import com.nx.baseui.FlowRadioGroup;
import com.nx.baseui.X5WebView;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.wk.xdxz.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ViewFactory {
    /**
     * Display data for one spinner row. textSize starts at WRAP_CONTENT, which is negative, so
     * getView keeps the layout's own text size unless a positive size in sp is assigned.
     */
    public static class SpinnerItem{
        public int textColor;
        public String text;
        public int textSize = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
    /**
     * Adapter over the caller's list. The constructor keeps the reference it is given, so later
     * changes to that list appear the next time the spinner asks for a view. BaseAdapter's default
     * dropdown view also comes from getView, so the closed spinner and its dropdown share one row
     * layout.
     */
    public static class SpinnerAdapter2 extends BaseAdapter {
        public List<SpinnerItem> itemList;
        public LayoutInflater inflater;
        public Context context;

        public SpinnerAdapter2(Context context, List<SpinnerItem> itemList) {
            this.itemList = itemList;
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A recycled row is reused and the dropdown item layout is inflated only when none is
            // passed in. The cast below requires that layout's root to be a TextView.
            if (view == null) {
                view = inflater.inflate(R.layout.ui_spinner_dropdown_item, null);
            }
            final SpinnerItem spinnerItem = itemList.get(position);
            final TextView textView = (TextView) view;
            textView.setText(spinnerItem.text);
            textView.setTextColor(spinnerItem.textColor);
            // A size of zero or less, including the WRAP_CONTENT default, skips the call. The text
            // then keeps the size from the layout, or from the row's earlier use when the view was
            // recycled.
            if (spinnerItem.textSize > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, spinnerItem.textSize);
            }
            return view;
        }
    }
    /**
     * Built once from context in the constructor and shared by most inflating create methods;
     * createCheckBox and createRow get their own inflater from the same context.
     */
    public LayoutInflater inflater = null;
    public Context context;

    public ViewFactory(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public static ViewFactory create(Context context) {
        return new ViewFactory(context);
    }

    /**
     * Delegates with a null UI, so on views made here the bridge's sendToLua and confirm return
     * false.
     */
    public static X5WebView createWebView(Context inContext, int inResId, String inTag, int inWidth, int inHeight, String inUrl) {
        return createWebViewWithUi(inContext, inResId, inTag, inWidth, inHeight, inUrl, null);
    }
    /**
     * Works in three stages. It normalizes the URL, creates the view, sets its tag and size, and
     * starts loading with the bridge registered, then applies the remaining web settings to the
     * same view.
     */
    public static X5WebView createWebViewWithUi(Context inContext, int inResId, String inTag, int inWidth, int inHeight, String inUrl,UI ui) {
        final Context context = inContext;
        String url = inUrl;
        // 不以任一已知前缀开头时补上默认前缀
        if (!inUrl.startsWith(StringCipher.decode(new byte[]{},
                StringCipher.decode(new byte[]{},
                StringCipher.decode(new byte[]{}, ""))))
                && !url.startsWith(StringCipher.decode(new byte[]{},
                StringCipher.decode(new byte[]{},
                StringCipher.decode(new byte[]{}, ""))))
                && !url.startsWith(StringCipher.decode(new byte[]{},
                StringCipher.decode(new byte[]{},
                StringCipher.decode(new byte[]{}, ""))))) {
            // A URL that starts with none of the three checked prefixes is loaded as the default
            // prefix followed by the original text. A URL that starts with any of them is loaded
            // unchanged.
            url = StringCipher.decode(new byte[]{},
                    StringCipher.decode(new byte[]{},
                    StringCipher.decode(new byte[]{}, ""))) + inUrl;
        }


        X5WebView webView = new X5WebView(inContext);
        webView.setTag(inTag);
        webView.setLayoutParams(new LinearLayout.LayoutParams(inWidth, inHeight));
        // webSetting here and webSettings below are both taken from getSettings on the same view,
        // so the later calls adjust the same settings.
        WebSettings webSetting=webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webView.loadUrl(url);
        // The bridge is exposed to page scripts under a name from StringCipher.decode. It keeps
        // the UI and this view; the context argument is passed in but not stored.
        webView.addJavascriptInterface(new JsBridge(ui,webView,inContext),
                StringCipher.decode(new byte[]{},
                StringCipher.decode(new byte[]{},
                StringCipher.decode(new byte[]{}, ""))));


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        WebSettings.PluginState pluginState = WebSettings.PluginState.ON_DEMAND;
        webSettings.setPluginState(pluginState);
        webSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
// 设置支持可以缩放
        webSettings.setSupportZoom(true);
// 不使用内置的手势缩放控件
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSavePassword(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setTextZoom(100);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setBlockNetworkImage(false);

        // File URLs may be loaded. The two settings that follow stop scripts in those pages from
        // reading other file URLs or any other origin.
        webSettings.setAllowFileAccess(true);
        // File access from file URLs allows direct js access to other file scheme resources, which can be exploited via XSS!
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
// 启动localStorage
        webSettings.setDomStorageEnabled(true);

        webSettings.setNeedInitialFocus(true);
        webSettings.setDefaultTextEncodingName(StringCipher.decode(new byte[]{},
                StringCipher.decode(new byte[]{},
                StringCipher.decode(new byte[]{}, ""))));
        webSettings.setDefaultFontSize(16);
        webSettings.setMinimumFontSize(12);//设置 WebView 支持的最小字体大小
        webSettings.setGeolocationEnabled(true);

        // The cache, database and geolocation stores each use an app-private directory from
        // Context.getDir, which creates the directory if it is absent. The directory names come
        // from StringCipher.decode.
        webSettings.setAppCachePath(context.getDir(StringCipher.decode(new byte[]{},
                StringCipher.decode(new byte[]{},
                StringCipher.decode(new byte[]{}, ""))), Context.MODE_PRIVATE).getPath());
        webSettings.setDatabasePath(context.getDir(StringCipher.decode(new byte[]{},
                StringCipher.decode(new byte[]{},
                StringCipher.decode(new byte[]{}, ""))), Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationDatabasePath(context.getDir(StringCipher.decode(new byte[]{},
                StringCipher.decode(new byte[]{},
                StringCipher.decode(new byte[]{}, ""))), Context.MODE_PRIVATE).getPath());
        webSettings.setPluginState(pluginState);
        // The mixed-content setting exists only from Lollipop on, hence the version check. From
        // then on, an https page will not load http subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);

        // createInstance is called first so that getInstance has an instance to return before the
        // cookies are synced.
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().sync();

        return webView;
    }

    /**
     * Inflates the button layout and turns off all-caps so the text shows exactly as given. The
     * size comes straight from width and height rather than through createLayoutParams, and the
     * right margin is zero because dpToPx(0) is 0.
     */
    public Button createButton(int inResId, String inTag, String text, int width, int height) {
        Button button = (Button) inflater.inflate(R.layout.ui_button, null);
        button.setTag(inTag);
        button.setText(text);
        button.setAllCaps(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(0, 0, dpToPx(0), 0);
        button.setLayoutParams(params);
        button.setBackgroundResource(R.drawable.bg_default_button);
        return button;
    }

    /**
     * Starts from WRAP_CONTENT on both axes and copies in both values when either one differs, so
     * either way the result carries the given width and height. Every caller gets an 8 dp right
     * margin, for example 16 px at 320 dpi.
     */
    public final LinearLayout.LayoutParams createLayoutParams(int width, int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        if (width != LinearLayout.LayoutParams.WRAP_CONTENT || height != LinearLayout.LayoutParams.WRAP_CONTENT) {
            params.width = width;
            params.height = height;
        }

        params.setMargins(0, 0, dpToPx(8), 0);
        return params;
    }

    /**
     * Hands the context, tag and size straight to the DisplayWindow constructor; no layout params
     * or margin are applied here.
     */
    public DisplayWindow createCustomView(String tag,int width,int height){
        return new DisplayWindow(this.context, tag,width,height);
    }
    /**
     * Also applies the caller's id. The image is loaded from a file URI built from path, so path
     * must be a file-system path.
     */
    public ImageView createImageView(int id,String tag,int width,int height,String path){
        ImageView imageView = new ImageView(this.context);
        imageView.setId(id);
        imageView.setTag(tag);
        imageView.setLayoutParams(this.createLayoutParams(width,height));
        imageView.setImageURI(Uri.fromFile(new File(path)));
        return imageView;
    }
    /**
     * The hint argument is placed as the field's starting text, so it is a value the user edits,
     * not a placeholder.
     */
    public EditText createEditText(int id,String tag,String hint,int width,int height) {
        EditText editText = (EditText) inflater.inflate(R.layout.ui_edit_text, null);
        editText.setTag(tag);
        editText.setText(hint);

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Asks for the soft keyboard each time the field gains focus, using the
                // InputMethodManager looked up from the app context. Nothing happens when focus is
                // lost.
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) AppUtil.getAppContext().getSystemService(
                            StringCipher.decode(new byte[]{},
                            StringCipher.decode(new byte[]{},
                            StringCipher.decode(new byte[]{}, ""))));
                    imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        // Sized directly from width and height, with the same 8 dp right margin that
        // createLayoutParams gives.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.setMargins(0, 0, dpToPx(8), 0);
        editText.setLayoutParams(params);
        return editText;
    }

    /**
     * Swaps the box graphic for the selector drawable, shown as a left compound drawable fixed at
     * 25 dp square, and clears the padding so the text sits right beside it.
     */
    public CheckBox createCheckBox(int id,String tag, String text, int width, int height,boolean checkedState)
    {
        CheckBox checkBox = (CheckBox)LayoutInflater.from(context).inflate(R.layout.ui_checkbox, null);
        checkBox.setTag(tag);
        checkBox.setText(text);
        checkBox.setChecked(checkedState);

        checkBox.setLayoutParams(this.createLayoutParams(width, height));
        checkBox.setPadding(0,0,0,0);
        Drawable drawable=context.getResources().getDrawable(R.drawable.selector_check_box);
        // 必须设置图片大小，否则不显示
        drawable.setBounds(0,0, AppUtil.dpToPx(context, 25), AppUtil.dpToPx(context, 25));
        checkBox.setCompoundDrawables(drawable, null, null, null);

        return checkBox;
    }

    public Spinner createSpinner(int id,String tag,List<SpinnerItem> datas,int defaultSelectedItem, int width, int height) {
        Spinner spinner = (Spinner)this.inflater.inflate(R.layout.ui_spinner, null);
        spinner.setTag(tag);
        // Values below WRAP_CONTENT (-2) are raised to it, while MATCH_PARENT (-1) and pixel sizes
        // pass through; for example a width of -5 becomes -2.
        if(width < LinearLayout.LayoutParams.WRAP_CONTENT) width = LinearLayout.LayoutParams.WRAP_CONTENT;
        if(height < LinearLayout.LayoutParams.WRAP_CONTENT) height = LinearLayout.LayoutParams.WRAP_CONTENT;
        spinner.setLayoutParams(this.createLayoutParams(width, height));

        final SpinnerAdapter2 adapter = new SpinnerAdapter2(spinner.getContext(), datas);
        spinner.setAdapter(adapter);
        // Only indices at or past the item count are reset; for example 7 with five items becomes
        // 0, the first item.
        if (defaultSelectedItem >= adapter.getCount()) {
            defaultSelectedItem = 0;
        }
        // The pending default is stored under the tagSpinner key until the first layout and
        // cleared to null once applied. A non-null value there therefore means the default
        // selection is still waiting.
        spinner.setTag(R.id.tagSpinner, defaultSelectedItem);
        final int selected = defaultSelectedItem;
        // 布局完成后再设置默认选中项
        spinner.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the selection is applied once, on the
                // first layout pass, and later relayouts leave the user's choice alone.
                spinner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                spinner.setSelection(selected);
                spinner.setTag(R.id.tagSpinner, null);
            }
        });
        return spinner;
    }

    /**
     * A horizontal container sized with plain LayoutParams, without the 8 dp margin that
     * createLayoutParams adds.
     */
    public LinearLayout createRow(int id,String tag,int width,int height) {
        LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.ui_row, null);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setTag(tag);
        ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        linearLayout.setLayoutParams(layoutParams);
        return linearLayout;
    }

    /**
     * Sets only the id and tag; size and orientation come from the inflated layout.
     */
    public LinearLayout createTabLayout(int id,String tag) {
        LinearLayout linearLayout = (LinearLayout)inflater.inflate(R.layout.ui_tab_layout, null);
        linearLayout.setId(id);
        linearLayout.setTag(tag);
        return linearLayout;
    }
    /**
     * The flow variant is laid out horizontally and the plain RadioGroup stacks its buttons
     * vertically. Each button's view id is its list index, which is what check() selects by at the
     * end.
     */
    public RadioGroup createRadioGroup(int id,String tag, List<String> items,int checkedIndex,int width,int height,boolean isFlowLayout){
        RadioGroup radioGroup;
        if(isFlowLayout){
            radioGroup = new FlowRadioGroup(this.context);
        }
        else{
            radioGroup = new RadioGroup(this.context);
        }

        radioGroup.setTag(tag);
        Log.i(StringCipher.decode(new byte[]{},
                StringCipher.decode(new byte[]{},
                StringCipher.decode(new byte[]{}, ""))),
                StringCipher.decode(new byte[]{},
                StringCipher.decode(new byte[]{},
                StringCipher.decode(new byte[]{}, ""))) + isFlowLayout);
        if(isFlowLayout){
            radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        }
        else{
            radioGroup.setOrientation(LinearLayout.VERTICAL);
        }
        radioGroup.setLayoutParams(createLayoutParams(width,height));
        // Buttons take ids 0, 1, 2 and so on, so check(index) matches items.get(index). The break
        // after index 100 caps the group at 101 buttons.
        for (int i = 0; i < items.size();i++){
            RadioButton radioButton = (RadioButton)inflater.inflate(R.layout.ui_radio_button,null);
            radioButton.setId(i);
            radioButton.setText(items.get(i));
            radioButton.setLayoutParams(createLayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            radioButton.setPadding(0,dpToPx(5),0,dpToPx(5));

            Drawable drawable=context.getResources().getDrawable(R.drawable.selector_radio_button);
            // 必须设置图片大小，否则不显示
            drawable.setBounds(0,0, AppUtil.dpToPx(context, 25), AppUtil.dpToPx(context, 25));
            radioButton.setCompoundDrawables(drawable, null, null, null);

            radioGroup.addView(radioButton);
            if(i>=100)
                break;
        }
        // clearCheck drops any earlier check first. An index at or past the child count falls back
        // to 0; for example 4 with three items checks the first button.
        radioGroup.clearCheck();
        radioGroup.check(checkedIndex>=radioGroup.getChildCount()?0:checkedIndex);
        return radioGroup;
    }





    /**
     * Scales by densityDpi over the 160 dpi baseline and truncates the result. For example 8 dp at
     * 480 dpi gives 24 px, and 5 dp at 240 dpi gives 7.5, truncated to 7.
     */
    public final int dpToPx(int dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) (dp * (displayMetrics.densityDpi / 160.0F));
    }

    /**
     * Built in code rather than inflated, with a black background and without the 8 dp margin.
     */
    public LinearLayout createColumn(int id,String tag,int width,int height) {
        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setTag(tag);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
        linearLayout.setLayoutParams(layoutParams);
        return linearLayout;
    }

    /**
     * Inflates the text layout and sizes it through createLayoutParams, so it also gets the 8 dp
     * right margin.
     */
    public TextView createTextView(int id,String tag,String text,int width,int height) {
        TextView textView = (TextView)inflater.inflate(R.layout.ui_text_view, null);
        textView.setTag(tag);
        textView.setText(text);
        textView.setLayoutParams(this.createLayoutParams(width, height));
        return textView;
    }
    @SuppressLint({"JavascriptInterface"})
    public static class JsBridge{

        public X5WebView webView;
        public UI ui = null;

        public JsBridge(UI ui,X5WebView webView,Context context){
            this.webView = webView;
            this.ui = ui;
        }

        // Turns both the work directory and the requested path into canonical form, which removes
        // ".." segments and follows symlinks. The path is accepted only if it is the work
        // directory itself or lies beneath it. The separator suffix stops a sibling such as work2
        // from matching a base named work. Relative paths resolve against the process working
        // directory, not the work directory.
        private static File resolveInWorkDir(String path) throws IOException {
            File base = FileDirectories.getInstance().getWorkDir().getCanonicalFile();
            File file = new File(path).getCanonicalFile();
            if (!file.equals(base) && !file.getPath().startsWith(base.getPath() + File.separator)) {
                throw new IOException("Path outside work directory: " + path);
            }
            return file;
        }

        @JavascriptInterface
        public String readStringFromFile(String path){
            try {
                File file = resolveInWorkDir(path);
                return FileCopier.readFileToString(file,
                        StringCipher.decode(new byte[]{},
                        StringCipher.decode(new byte[]{},
                        StringCipher.decode(new byte[]{}, ""))));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }


        @JavascriptInterface
        public boolean writeStringToFile(String path,String text) {
            boolean isOK = false;
            try {
                File file = resolveInWorkDir(path);
                FileCopier.writeStringToFile(file, text);
                isOK = true;
            } catch (Exception e) {
                isOK = false;
                e.printStackTrace();
            }
            return isOK;
        }
        /**
         * 通过WebView的名字向lua层发送消息
         * @param msg
         * @return boolean
         */
        @JavascriptInterface
        public boolean callLua(String msg) {
            boolean isOK = false;
            try {
                String webviewTag = (String)this.webView.getTag();
                if (!(TextUtils.isEmpty(webviewTag) || TextUtils.isEmpty(msg))) {
                    UIMgr.getInstance().sendLuaCall(webviewTag, msg, 2);
                    isOK = true;
                }
            } catch (Exception e) {
                isOK = false;
            }
            return isOK;
        }

        @JavascriptInterface
        public boolean sendToLua(String jsonMsg) {
            boolean isOK = false;
            try {
                if(null != this.ui){
                    this.ui.sendWebViewJsEvent(jsonMsg);
                    isOK = true;

                }
            } catch (Exception e) {
                isOK = false;
            }
            return isOK;
        }

        @JavascriptInterface
        public boolean confirm(){
            boolean ret = false;
            UI ui = this.ui;
            if(ui != null){
                UI parentUI = ui.getWindow();
                if(parentUI != null){
                    Window dw = (Window)parentUI.getView();
                    if(dw != null){
                        ret = true;
                        dw.confirm();
                    }
                }
            }
            return ret;
        }
        /*
         * 获取项目包名
         */
        @JavascriptInterface
        public String getPackageName(){
            return AppUtil.getPackageName();
        }
        @JavascriptInterface
        public String getWorkPath(){
            return FileDirectories.getInstance().getWorkDir().getAbsolutePath();
        }

        @JavascriptInterface
        public boolean openSettings(){
            boolean ok = false;
            String ssClassNames[] = {StringCipher.decode(new byte[]{},
                    StringCipher.decode(new byte[]{},
                    StringCipher.decode(new byte[]{}, ""))),
                    StringCipher.decode(new byte[]{},
                    StringCipher.decode(new byte[]{},
                    StringCipher.decode(new byte[]{}, "")))
            };
            // 依次尝试，第一个能启动的设置页面即返回
            for(int i=0;i<ssClassNames.length;i++){
                try{
                    Class ssClass =Class.forName(ssClassNames[i]);
                    if(null != ssClass){
                        Intent launch = new Intent(AppUtil.getAppContext(),ssClass);
                        launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppUtil.getAppContext().startActivity(launch);
                        ok = true;
                        break;
                    }
                }
                catch(Exception ex){
                      ex.printStackTrace();
                }
            }

            return ok;
        }
        @JavascriptInterface
        public boolean checkSnapServicePermission(){
            return true;
        }
        @JavascriptInterface
        public boolean checkNodeServicePermission(){
            return false;
        }
        @JavascriptInterface
        public void toast(String text,int ms){
            AppUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastManager.getInstance(AppUtil.getAppContext()).show(text,0,0,ms);
                }
            });
        }
        @JavascriptInterface
        public void hidetoast(){
            AppUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastManager.getInstance(AppUtil.getAppContext()).hide();
                }
            });
        }
        @JavascriptInterface
        public boolean isAccessibilityMode(){
            return true;
        }
    }
}
