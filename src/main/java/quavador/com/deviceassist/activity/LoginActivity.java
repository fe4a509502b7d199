/*
 * Sets no layout of its own. On creation it opens the authorization flow and routes its outcome:
 * success starts DCAService and then MainActivity, and failure shows the error as a toast. Both
 * paths finish this activity, so back never returns to it.
 */
package quavador.com.deviceassist.activity;

import quavador.com.deviceassist.dca.DCAService;

import android.content.Intent;
import android.os.Bundle;

import com.quavador.dui.auth.QuavaDorAuthDialog;
import com.quavador.dui.auth.QuavaDorAuthGrant;
import com.quavador.dui.auth.QuavaDorDialogError;

public class LoginActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        QuavaDorAuthGrant grant = new QuavaDorAuthGrant(this);
        grant.authorize(this, new QuavaDorAuthDialog.QuavaDorDialogListener() {
            @Override
            public void onComplete() {
                // 登录后启动后台连接，再进入设备列表
                startService(new Intent(mContext, DCAService.class));
                startActivity(new Intent(mContext, MainActivity.class));
                finish();
            }

            @Override
            public void onError(QuavaDorDialogError e) {
                showToast(e.getMessage());
                finish();
            }
        }, null);
    }
}
