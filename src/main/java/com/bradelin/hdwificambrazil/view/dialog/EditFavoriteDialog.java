/*
 * A text-entry dialog. Submit hands the typed text and the edit flag to the listener, cancel
 * clears the field and dismisses, and show stretches the window to the display width. Submit does
 * not dismiss, so the listener receives the dialog itself.
 */
package com.bradelin.hdwificambrazil.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.bradelin.hdwificambrazil.R;

/**
 * 编辑预览点
 */

public class EditFavoriteDialog extends Dialog implements View.OnClickListener {

    /**
     * Passed to the listener unchanged; stays true unless setEditState is called before submit.
     */
    private boolean isEdit = true;
    private Context mContext;
    private EditFavoriteDialogListener listener;
    private EditText dialog_favorite_edit;

    public EditFavoriteDialog(Context context, EditFavoriteDialogListener listener) {
        super(context);
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_favorite);
        dialog_favorite_edit = (EditText) findViewById(R.id.dialog_favorite_edit);
        findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_favorite_edit.setText("");
                dismiss();
            }
        });
        findViewById(R.id.dialog_submit).setOnClickListener(this);
    }

    public interface EditFavoriteDialogListener {
        void dialogListener(EditFavoriteDialog dialog, String content, boolean isEdit);
    }

    @Override
    public void onClick(View v) {
        // Blank or whitespace-only input is ignored, but the listener receives the untrimmed text.
        if (TextUtils.isEmpty(dialog_favorite_edit.getText().toString().trim())) return;
        listener.dialogListener(this, dialog_favorite_edit.getText().toString(), isEdit);
        // Cleared after the callback so the field starts empty the next time.
        dialog_favorite_edit.setText("");
    }

    public void setEditState(boolean isEdit) {
        this.isEdit = isEdit;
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
