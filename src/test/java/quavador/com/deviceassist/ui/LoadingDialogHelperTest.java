/*
 * Checks LoadingDialogHelper's single dialog field on a bare Robolectric activity. A message is
 * shown when one is given and hidden when it is not. Closing sets the field to null, and further
 * show calls while the dialog is up reuse the same dialog.
 */
package quavador.com.deviceassist.ui;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import quavador.com.deviceassist.R;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogHelperTest {

    @Test
    public void showsTheMessageAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialogHelper helper = new LoadingDialogHelper();
        helper.showLoadDialog(activity, "加载设备");
        assertTrue(helper.mLoadDialog.isShowing());
        TextView message = helper.mLoadDialog.findViewById(R.id.tv_dialog_message);
        assertEquals("加载设备", message.getText().toString());
        helper.closeLoadDialog();
        // Because the field is null after closing, the next show call below has to create the
        // dialog again, this time without a message.
        assertNull(helper.mLoadDialog);

        helper.showLoadDialog(activity);
        assertEquals(View.GONE, helper.mLoadDialog.findViewById(R.id.tv_dialog_message).getVisibility());

        // Requests while the dialog is up make no second dialog, so one close closes it
        Dialog first = helper.mLoadDialog;
        helper.showLoadDialog(activity);
        helper.showLoadDialog(activity);
        assertSame(first, helper.mLoadDialog);
        helper.closeLoadDialog();
        assertFalse(first.isShowing());
    }
}
