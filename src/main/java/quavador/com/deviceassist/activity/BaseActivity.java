/*
 * Base for the app's activities, sharing three things: toolbar setup, a toast that may be
 * requested from any thread, and back-key handling that lets the top BaseFragment act first.
 * mContext is set in onCreate, so showToast relies on onCreate having run.
 */
package quavador.com.deviceassist.activity;

import quavador.com.deviceassist.R;
import quavador.com.deviceassist.fragment.BaseFragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;
import android.widget.Toolbar;

import java.util.List;

public class BaseActivity extends FragmentActivity {

    protected Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so that inner listeners and runnables can reach the activity as a Context.
        mContext = this;
    }

    protected void initToolbar() {
        initToolbar(false);
    }

    /**
     * 布局中的 toolbar 作为 ActionBar，菜单显示在其上
     */
    protected void initToolbar(boolean showBack) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // Uses the framework Toolbar and action bar, so the layout must contain an
        // android.widget.Toolbar with id toolbar.
        setActionBar(toolbar);
        if (showBack) {
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * 可在任意线程调用
     */
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 返回键先交给最上层的 BaseFragment 处理
     */
    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!fragments.isEmpty()) {
            // Only the last fragment in the manager's list is asked. If it returns true, the
            // activity neither pops nor finishes; any other outcome falls back to the default back
            // behaviour.
            Fragment top = fragments.get(fragments.size() - 1);
            if (top instanceof BaseFragment && ((BaseFragment) top).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
