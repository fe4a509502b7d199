package quavador.com.deviceassist.ui;

import quavador.com.deviceassist.R;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class LoadingDialogHelper {


    public Dialog mLoadDialog;
    private int count;

    public void showLoadDialog(Context context) {
        showLoadDialog(context, null);
    }

    /**
     * A null context does nothing. While a dialog is up, further requests are dropped, so
     * closeLoadDialog closes the one dialog there is.
     */
    public void showLoadDialog(Context context, String msg) {
        if (context == null) {
            return;
        }
        if (context.isRestricted()) {
            if (mLoadDialog != null && mLoadDialog.isShowing()) {
                return;
            }
        }
        count++;
        if (count > 1) {
            count = 1;
            return;
        }
        View dialogView = View.inflate(context, R.layout.dialog_loading, null);
        mLoadDialog = new Dialog(context, R.style.dialog_with_alpha);
        //按空白处不能取消对话框
        mLoadDialog.setCanceledOnTouchOutside(false);

        TextView messageTV = dialogView.findViewById(R.id.tv_dialog_message);
        // A null or empty message hides the text view, leaving only the loading layout.
        if (!TextUtils.isEmpty(msg)) {
            messageTV.setText(msg);
        } else {
            messageTV.setVisibility(View.GONE);
        }
        mLoadDialog.setContentView(dialogView);
        // show() can throw when the context's window is no longer valid; the error is only logged
        // and mLoadDialog keeps the unshown dialog.
        try {
            mLoadDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * count and mLoadDialog are reset even when the dialog was already cancelled or dismiss fails,
     * so the next show request opens a new dialog.
     */
    public void closeLoadDialog() {
        try {
            if (mLoadDialog != null && mLoadDialog.isShowing()) {
                mLoadDialog.dismiss();
            }
        } catch (Exception e) {
        }
        count = 0;
        mLoadDialog=null;
    }

}
