/*
 * Builds the common frame and lifecycle for the app's screens. onCreate sets up the context,
 * handler, loading dialog and device id, installs the base layout and its title bar, and registers
 * the settings-reply receiver. Only after all that does it call initView and then initData, so a
 * subclass's setContentView lands inside the content area. A reply for this screen's device closes
 * the dialog, and its XML passes from resolveResult(Document) to resolveResult(Element). onDestroy
 * unregisters the receiver, drops pending messages and closes the dialog.
 */
package com.bradelin.hdwificambrazil.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bradelin.hdwificambrazil.HdwificambrazilApplication;
import com.bradelin.hdwificambrazil.R;
import com.bradelin.hdwificambrazil.util.ALHandler;
import com.bradelin.hdwificambrazil.util.LogUtil;
import com.bradelin.hdwificambrazil.util.ToastUtil;
import com.bradelin.hdwificambrazil.view.loadding.LoadingDialog;
import com.welteren.gcd10000.core.global.ConstantsCore;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Base of the app's screens: a title bar (title, back image on the left, an image button on the
 * right) above the screen's own layout, a loading dialog, a handler that hands messages to
 * onHandleMsg, and the device id from the "did" extra. initView then initData build the screen.
 * A settings reply (GET_SET_CONFIG_BY_HTTP) for this screen's device closes the loading dialog and
 * its XML body goes to resolveResult.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    /**
     * Taken from the "did" extra and null when that extra is absent; while it is null, every
     * settings reply is ignored.
     */
    protected String did;
    protected LoadingDialog loadingDialog;
    protected BaseHandler myHandler;

    private View titleBar;
    private TextView tvTitle;
    private ImageView ivLeft;
    private ImageView ivRight;
    private ViewGroup content;

    /**
     * Registered in onCreate and unregistered in onDestroy, so it hears GET_SET_CONFIG_BY_HTTP
     * broadcasts only while the screen exists; with no handler given, onReceive runs on the main
     * thread.
     */
    private final BroadcastReceiver configReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replies for other devices pass by without closing this screen's dialog.
            if (did == null || !did.equals(intent.getStringExtra("deviceId"))) {
                return;
            }
            loadingDialog.closeDialog();
            String http = intent.getStringExtra("http");
            // The reply can carry other text before the XML declaration, e.g. "HTTP/1.1 200 OK ...
            // <?xml ...", so parsing starts at the declaration. A reply with no declaration, or no
            // "http" extra, stops here after the dialog has already closed.
            int start = http == null ? -1 : http.indexOf("<?xml");
            if (start < 0) {
                return;
            }
            // A parse error, or an exception thrown by a subclass's resolveResult, is logged and
            // dropped here instead of escaping onReceive.
            try {
                resolveResult(DocumentHelper.parseText(http.substring(start)));
            } catch (Exception e) {
                LogUtil.e("cmd902 reply not handled: " + e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        HdwificambrazilApplication.Instance().addActivity(this);
        myHandler = new BaseHandler(this);
        loadingDialog = new LoadingDialog(this);
        did = getIntent().getStringExtra("did");

        // super.setContentView puts the base layout in the window directly; the override below
        // needs content, which is not found until the lines that follow.
        super.setContentView(R.layout.activity_base);
        titleBar = findViewById(R.id.base_title_bar);
        tvTitle = (TextView) findViewById(R.id.base_title);
        ivLeft = (ImageView) findViewById(R.id.base_left_image);
        ivRight = (ImageView) findViewById(R.id.base_right_image);
        content = (ViewGroup) findViewById(R.id.base_content);
        ivLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick(v);
            }
        });
        ivRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightBtnClick(v);
            }
        });

        // Registered before initView and initData, so a reply to a request sent from either of
        // them still arrives.
        IntentFilter filter = new IntentFilter(ConstantsCore.Action.GET_SET_CONFIG_BY_HTTP);
        // The export flag exists from Android 13; RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps away from this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(configReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(configReceiver, filter);
        }

        // Both run after the frame exists, so setContentView and the title-bar helpers work inside
        // them.
        initView();
        initData();
    }

    /** The screen's layout goes below the title bar. */
    @Override
    public void setContentView(int layoutResID) {
        // Clears the content area first, so a second call leaves only the newest layout; the title
        // bar is untouched.
        content.removeAllViews();
        getLayoutInflater().inflate(layoutResID, content, true);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // The framework can report the title before tvTitle has been found, hence the check.
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public abstract void initView();

    public abstract void initData();

    /**
     * Receives each message sent to myHandler; does nothing unless overridden.
     */
    protected void onHandleMsg(Message msg) {
    }

    /** A settings reply; by default its root element goes to resolveResult(Element). */
    protected void resolveResult(Document document) {
        resolveResult(document.getRootElement());
    }

    /**
     * Does nothing by default; a screen overrides this, or the Document version, to read the
     * settings it asked for.
     */
    protected void resolveResult(Element element) {
    }

    public void hideTopTitleBar() {
        titleBar.setVisibility(View.GONE);
    }

    public void setLeftImageVisibility(int visibility) {
        ivLeft.setVisibility(visibility);
    }

    public void showRightImage(int resId) {
        ivRight.setImageResource(resId);
        ivRight.setVisibility(View.VISIBLE);
    }

    /**
     * The left image closes the screen unless a subclass overrides this.
     */
    public void onBackClick(View view) {
        finish();
    }

    public void onRightBtnClick(View view) {
    }

    public void showToast(String msg) {
        ToastUtil.s(msg);
    }

    public void showToast(int resId) {
        ToastUtil.s(resId);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate; a receiver still registered after destroy would
        // keep the activity reachable.
        unregisterReceiver(configReceiver);
        // A null token removes every pending message and posted runnable, so onHandleMsg never
        // runs on a destroyed screen.
        myHandler.removeCallbacksAndMessages(null);
        // A dialog still showing when its activity is destroyed leaks its window.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        HdwificambrazilApplication.Instance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Forwards each message to onHandleMsg of the activity it was built with.
     */
    public static class BaseHandler extends ALHandler<BaseActivity> {
        public BaseHandler(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void hanldeMessage(Message msg, BaseActivity activity) {
            activity.onHandleMsg(msg);
        }
    }
}
