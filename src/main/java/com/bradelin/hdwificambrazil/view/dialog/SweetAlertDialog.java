/*
 * Keeps the dialog's texts and listeners in fields set by chainable setters and applies them when
 * the dialog is created. onCreate runs only on first show, so setters called after that don't
 * change the shown views. Both buttons are wired by the same bind method.
 */
package com.bradelin.hdwificambrazil.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradelin.hdwificambrazil.R;

/**
 * A confirmation dialog: a message with a cancel and a confirm button. A button without a
 * listener just closes the dialog.
 */
public class SweetAlertDialog extends Dialog {
    private String contentText;
    private String cancelText;
    private String confirmText;
    private OnSweetClickListener cancelClickListener;
    private OnSweetClickListener confirmClickListener;

    public SweetAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sweet_alert);
        ((TextView) findViewById(R.id.content_text)).setText(contentText);
        bind((Button) findViewById(R.id.cancel_button), cancelText, cancelClickListener);
        bind((Button) findViewById(R.id.confirm_button), confirmText, confirmClickListener);
    }

    /**
     * Sets a button's label and its click handler. A null text keeps the label the layout gives
     * the button.
     */
    private void bind(Button button, String text, final OnSweetClickListener listener) {
        if (text != null) {
            button.setText(text);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the dialog stays open unless the listener dismisses it. The
                // listener is handed the dialog so it can do that.
                if (listener != null) {
                    listener.onClick(SweetAlertDialog.this);
                } else {
                    dismiss();
                }
            }
        });
    }

    public SweetAlertDialog setContentText(String text) {
        contentText = text;
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelText = text;
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmText = text;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }
}
