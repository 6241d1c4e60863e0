/*
 * An action menu with preview, edit, rename and delete buttons. Each button forwards the dialog
 * and the clicked view id to one listener. The dialog never dismisses itself. show widens the
 * window to the display width.
 */
package com.bradelin.hdwificambrazil.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.bradelin.hdwificambrazil.R;

/**
 * 新增预览对话框
 */

public class FavoriteDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private FavoriteDialogListener listener;

    public FavoriteDialog(Context context, FavoriteDialogListener listener) {
        super(context);
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_favorite);
        findViewById(R.id.dialog_favorite_preview).setOnClickListener(this);
        findViewById(R.id.dialog_favorite_edit).setOnClickListener(this);
        findViewById(R.id.dialog_favorite_rename).setOnClickListener(this);
        findViewById(R.id.dialog_favorite_delete).setOnClickListener(this);
    }

    public interface FavoriteDialogListener {
        void dialogListener(FavoriteDialog dialog, int viewID);
    }

    @Override
    public void onClick(View v) {
        // The raw view id is passed, so the listener tells the four buttons apart by their R.id
        // values.
        listener.dialogListener(this, v.getId());
    }

    @Override
    public void show() {
        super.show();
        // 修改宽度
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.CENTER_VERTICAL;
        WindowManager wm = getWindow().getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        params.width = dm.widthPixels;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
    }
}
