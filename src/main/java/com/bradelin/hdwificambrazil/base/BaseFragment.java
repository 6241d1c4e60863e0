/*
 * Gives the app's fragments a host activity, a loading dialog and a handler that forwards to
 * onHandleMsg. The framework calls onAttach before onCreate, which the dialog relies on because it
 * is built on mActivity. onDestroy clears pending messages and any showing dialog.
 */
package com.bradelin.hdwificambrazil.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.bradelin.hdwificambrazil.util.ALHandler;
import com.bradelin.hdwificambrazil.view.loadding.LoadingDialog;

/**
 * Base of the app's fragments: the hosting activity, a loading dialog, and a handler that hands
 * messages to onHandleMsg.
 */
public class BaseFragment extends Fragment {
    protected Activity mActivity;
    protected LoadingDialog loadingDialog;
    protected FragmentHandler myHandler;

    /**
     * True only for portrait; landscape or an undefined orientation gives false.
     */
    public static boolean isScreenOriatationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the fragment's host context to be an Activity.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity is already set here because a fragment is attached before it is created.
        loadingDialog = new LoadingDialog(mActivity);
        myHandler = new FragmentHandler(this);
    }

    protected void onHandleMsg(Message msg) {
    }

    @Override
    public void onDestroy() {
        // Removes every pending message and runnable so none reaches a destroyed fragment.
        myHandler.removeCallbacksAndMessages(null);
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    protected static class FragmentHandler extends ALHandler<BaseFragment> {
        FragmentHandler(BaseFragment fragment) {
            super(fragment);
        }

        @Override
        public void hanldeMessage(Message msg, BaseFragment fragment) {
            fragment.onHandleMsg(msg);
        }
    }
}
