/*
 * Builds the user-center page in code. It must sit inside a NutsLoginActivity, because the
 * activity is cast and its show method switches pages. Switch account shows the LOGIN page and
 * bind shows NUTS_USER_BIND; log out and the Facebook bind go through NutsGameSDK. onResume reads
 * UserConfig row "1" to fill the account text and set the bind button's visibility, so DBManager
 * must be initialised before the page appears.
 */
package com.weltario.play.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltario.play.activity.NutsLoginActivity;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.callback.LogOutCallback;
import com.weltario.play.db.DBManager;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.NutsLangConfig;
import com.weltario.play.utils.NutsToast;

/**
 * The user center page of NutsLoginActivity: the stored account, switch account, log out, and
 * binding a name (guests) or Facebook. It shows the stored account again on each resume, so a
 * Facebook bind shows.
 */
public class NutsUserFragment extends Fragment {
    /** The Facebook user's id and token a sign-in gave. */
    public interface FacebookInfo {
        void info(String id, String accessToken);
    }

    /**
     * Filled only in onResume, so it stays empty until a stored user exists.
     */
    private TextView account;
    /**
     * Kept so onResume can hide it for users who are not guests.
     */
    private Button bind;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final NutsLoginActivity activity = (NutsLoginActivity) getActivity();
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        account = new TextView(activity);
        layout.addView(account);
        NutsLoginActivity.button(layout, "nuts_switch_account", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.show(NutsLoginActivity.LOGIN);
            }
        });
        NutsLoginActivity.button(layout, "nuts_logout", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NutsGameSDK.NutsLogOUt(activity, new LogOutCallback() {
                    @Override
                    public void onResult(boolean success) {
                        // A failure looks up the key "-1", and findMessage returns the key itself
                        // when no language has text for it.
                        NutsToast.getInstence().ToastShow(activity, NutsLangConfig.getInstance()
                                .findMessage(success ? "nuts_logged_out" : "-1"), success ? 3 : 4);
                    }
                });
            }
        });
        bind = NutsLoginActivity.button(layout, "nutsplay_viewstring_Bind_Account", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.show("NUTS_USER_BIND");
            }
        });
        NutsLoginActivity.button(layout, "nuts_bind_facebook", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result goes to the game's login callback, not to this page; the account
                // shown is refreshed on the next resume.
                NutsGameSDK.faceBookBind(activity, NutsGameSDK.getNutsLoginCallback());
            }
        });
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getInstance() without a context is null before DBManager.init, so this line needs the
        // SDK already started.
        UserConfig user = DBManager.getInstance().getDao(UserConfig.class).queryById("1");
        if (user != null) {
            // Three lines: id, name (empty when null), and the user type used as a text key;
            // String.valueOf turns a null type into the key "null".
            account.setText(NutsLangConfig.getInstance().findMessage("nuts_user_id") + " " + user.getUserID() + "\n"
                    + NutsLangConfig.getInstance().findMessage("nuts_account_name") + " "
                    + (user.getUsername() == null ? "" : user.getUsername()) + "\n"
                    + NutsLangConfig.getInstance().findMessage(String.valueOf(user.getUserType())));
            // Only guests see the bind button; with no stored user, both views keep what they
            // showed before.
            bind.setVisibility("NUTS_USER_GUEST".equals(user.getUserType()) ? View.VISIBLE : View.GONE);
        }
    }
}
