/*
 * Turns a failed server request into a long toast. A known error code replaces the given message
 * with a localized string, and any other code shows the message passed in. Nothing is shown
 * without a context.
 */
package com.zalmetix.dna.console.beans;

import android.content.Context;
import android.widget.Toast;

import com.zalmetix.dna.console.R;
import com.zalmetix.dna.console.utils.ServerInteraction;
import com.zalmetix.library.common.util.ToastUtils;

public class OnServerResponseListener {

    public Context mContext;
    public OnServerResponseListener(Context context) {
        mContext = context;
    }

    /**
     * Called when the request fails
     * @param errorCode The error code of the failed request
     * @param message Shown when the error code has no message of its own
     */
    public void onFailure(int errorCode, String message) {
        // A null context shows nothing, since both the resources and the toast need it.
        if(mContext == null) return;

        // Five codes have their own strings. RESPONSE_ERROR_OTHER, which parse failures send,
        // falls through and keeps the exception's message.
        if (errorCode == ServerInteraction.ServerResponse.RESPONSE_CONNECTION_ERROR) {
            message = mContext.getResources().getString(R.string.unableConnectServer);
        } else if (errorCode == ServerInteraction.ServerResponse.RESPONSE_NO_INTERNET_ERROR) {
            message = mContext.getResources().getString(R.string.noNetworkAvailable);
        } else if (errorCode == ServerInteraction.ServerResponse.RESPONSE_FAULT) {
            message = mContext.getResources().getString(R.string.aFaultHasOccuredPleaseTryAgain);
        }  else if (errorCode == ServerInteraction.ServerResponse.RESPONSE_WRONG_USERNAME_PASSWORD) {
            message = mContext.getResources().getString(R.string.wrongUsernameOrPassword);
        }  else if (errorCode == ServerInteraction.ServerResponse.RESPONSE_UNKNOWN_HOST) {
            message = mContext.getResources().getString(R.string.invalidServerURL);
        }

        // The toast shows whatever message is left, which may be the caller's own text.
        ToastUtils.showToast(mContext, message, Toast.LENGTH_LONG);
    }
}
