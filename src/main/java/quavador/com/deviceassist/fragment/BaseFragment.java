/*
 * Base for the app's fragments. It sets up a toolbar inside the fragment's own view, shows toasts,
 * and offers a back-key hook that BaseActivity asks before its default handling.
 */
package quavador.com.deviceassist.fragment;

import quavador.com.deviceassist.R;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;
import android.widget.Toolbar;

public class BaseFragment extends Fragment {

    protected void initToolbar(boolean showBack, View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        // The toolbar takes the host activity's title, so getActivity must be non-null here; call
        // this while attached, for example from onCreateView.
        toolbar.setTitle(getActivity().getTitle());
        if (showBack) {
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * @return true 表示已处理返回键
     */
    public boolean onBackPressed() {
        // The default declines, so BaseActivity falls back to its normal back behaviour.
        return false;
    }
}
