/*
 * Builds each account page in code: show clears the current fragment and views, then either adds
 * NutsUserFragment or fills a vertical LinearLayout through loginPage, bindPage or listPage. These
 * builders share button, field, text and filled, which take labels from NutsLangConfig keys and
 * stop at the first empty field. Login, register, guest and Facebook actions pass their results
 * through NutsLoginSupport. The bind and stored-account pages update UserConfig row "1"
 * themselves, report it and finish. The Facebook CallbackManager made in onCreate must receive
 * onActivityResult, or the Facebook login started here never completes.
 */
package com.weltario.play.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.weltario.play.bean.SucessBean;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.callback.JsonCallback;
import com.weltario.play.db.DBManager;
import com.weltario.play.fragment.NutsUserFragment;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.NutsLangConfig;
import com.weltario.play.support.NutsLoginSupport;
import com.weltario.play.support.NutsSDKConfig;
import com.weltario.play.utils.Installations;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsToast;

/**
 * The SDK's account screen. Its page is the extra it is started with: NUTS_USER_SETTING (user
 * center), NUTS_USER_BIND (give the guest or Facebook account a name), ACCOUNT_LIST (the stored
 * account); otherwise the login page. Back reports onCancel.
 */
public class NutsLoginActivity extends BaseActivity {
    /**
     * Default page key; show treats any key other than the three extras as the login page.
     */
    public static final String LOGIN = "LOGIN";
    /**
     * Created first in onCreate, so it exists before the Facebook button can pass it to
     * NutsFacebokLogin.
     */
    private CallbackManager callbackManager;
    /**
     * Bound to this activity; supplies the login callbacks and runs the guest and Facebook logins.
     */
    private NutsLoginSupport support;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callbackManager = CallbackManager.Factory.create();
        support = new NutsLoginSupport(this);
        String page = LOGIN;
        // Only whether an extra is present counts, not its value, and later keys override earlier
        // ones. An intent carrying both NUTS_USER_SETTING and ACCOUNT_LIST therefore opens
        // ACCOUNT_LIST.
        for (String extra : new String[]{"NUTS_USER_SETTING", "NUTS_USER_BIND", "ACCOUNT_LIST"}) {
            if (getIntent().hasExtra(extra)) {
                page = extra;
            }
        }
        show(page);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded without checking requestCode, so the Facebook SDK can finish a
        // login started from loginPage.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The activity finishes before onCancel runs. With no login callback registered, back only
        // closes the screen.
        finish();
        if (NutsGameSDK.getNutsLoginCallback() != null) {
            NutsGameSDK.getNutsLoginCallback().onCancel();
        }
    }

    /** Shows a page; the user center is a NutsUserFragment. */
    public void show(String page) {
        // show can run again on a live screen ("nuts_other_account" calls show(LOGIN)). The old
        // fragment is removed with commitNow, which runs at once, and the views are cleared before
        // the new page is added.
        Fragment center = getFragmentManager().findFragmentById(android.R.id.content);
        if (center != null) {
            getFragmentManager().beginTransaction().remove(center).commitNow();
        }
        ((ViewGroup) findViewById(android.R.id.content)).removeAllViews();
        if (page.equals("NUTS_USER_SETTING")) {
            // Returns before setContentView, which would otherwise replace the container holding
            // the fragment's view.
            getFragmentManager().beginTransaction().add(android.R.id.content, new NutsUserFragment()).commitNow();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (page.equals("NUTS_USER_BIND")) {
            bindPage(layout);
        } else if (page.equals("ACCOUNT_LIST")) {
            listPage(layout);
        } else {
            loginPage(layout);
        }
        setContentView(layout);
    }

    /**
     * Label comes from the language key, and the button is appended to the layout. It is returned
     * so a caller can overwrite the text, as listPage does with the account name.
     */
    public static Button button(LinearLayout layout, String key, View.OnClickListener listener) {
        Button button = new Button(layout.getContext());
        button.setText(NutsLangConfig.getInstance().findMessage(key));
        button.setOnClickListener(listener);
        layout.addView(button);
        return button;
    }

    /**
     * The hint is the translated key; password adds the password variation so typed text is
     * masked.
     */
    private EditText field(LinearLayout layout, String key, boolean password) {
        EditText field = new EditText(this);
        field.setHint(NutsLangConfig.getInstance().findMessage(key));
        field.setInputType(password ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT);
        layout.addView(field);
        return field;
    }

    /**
     * Trimming makes a field holding only spaces count as empty in filled and sends names without
     * outer spaces.
     */
    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    /** False, and the user told, when a field is empty. */
    private boolean filled(EditText... fields) {
        // Fields are checked in argument order; the first empty one shows a single toast and the
        // loop stops.
        for (EditText field : fields) {
            if (text(field).isEmpty()) {
                NutsToast.getInstence().ToastShow(this, NutsLangConfig.getInstance().findMessage("nuts_field_empty"), 4);
                return false;
            }
        }
        return true;
    }

    /**
     * All three fields are shown on one page. Login checks only name and password and ignores
     * repeat, while Register needs all three. Both pass a NUTS_USER_NUTS callback with the trimmed
     * name.
     */
    private void loginPage(LinearLayout layout) {
        final EditText name = field(layout, "nuts_account_name", false);
        final EditText password = field(layout, "nuts_password", true);
        final EditText repeat = field(layout, "nuts_password_repeat", true);
        button(layout, "nuts_login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filled(name, password)) {
                    NutsGameSDK.getInstance().Login(support.loginCallback("NUTS_USER_NUTS", text(name)),
                            text(name), text(password));
                }
            }
        });
        button(layout, "nuts_register", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filled(name, password, repeat)) {
                    NutsGameSDK.getInstance().Register(support.loginCallback("NUTS_USER_NUTS", text(name)),
                            text(name), text(password), text(repeat));
                }
            }
        });
        button(layout, "nuts_guest", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guest login is keyed by the installation id from Installations.
                support.NutsGuestLogin(Installations.id(NutsLoginActivity.this));
            }
        });
        // The Facebook button is added only when the SDK config enables it.
        if (NutsSDKConfig.isShowFacebookLogin()) {
            button(layout, "nuts_facebook", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    support.NutsFacebokLogin(callbackManager);
                }
            });
        }
    }

    private void bindPage(LinearLayout layout) {
        // Stored row "1" is read once, when the page is built. The click handler and its callback
        // read and update this same object.
        final UserConfig user = DBManager.getInstance().getDao(UserConfig.class).queryById("1");
        final EditText name = field(layout, "nuts_account_name", false);
        final EditText password = field(layout, "nuts_password", true);
        final EditText repeat = field(layout, "nuts_password_repeat", true);
        button(layout, "nutsplay_viewstring_Bind_Account", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!filled(name, password, repeat)) {
                    return;
                }
                final String username = text(name);
                JsonCallback callback = new JsonCallback() {
                    @Override
                    public void onSuccess(String result) {
                        SucessBean bean = NutsGameUtils.getInstance().StringToBaen(result, SucessBean.class);
                        // Code 1 turns the stored account into a Nuts account: the name becomes
                        // both username and nutsLogin, and the row is saved, reported and the
                        // screen closed. Any other code goes to showServiceInfo and the page stays
                        // open.
                        if (bean.getCode() == 1) {
                            user.setUserType("NUTS_USER_NUTS");
                            user.setUsername(username);
                            user.setNutsLogin(username);
                            DBManager.getInstance().getDao(UserConfig.class).newOrUpdate(user);
                            NutsLoginSupport.report(NutsLoginActivity.this, user);
                            finish();
                        } else {
                            NutsGameUtils.showServiceInfo(NutsLoginActivity.this, bean.getCode());
                        }
                    }

                    @Override
                    public void onFailure(Exception ex) {
                        NutsToast.getInstence().ToastShow(NutsLoginActivity.this,
                                NutsLangConfig.getInstance().findMessage("nuts_service_err"), 4);
                    }
                };
                // Guest accounts are bound by their numeric id as text (userID 42 sends "42").
                // Every other type is bound through FacebookBindNuts with the stored ticket.
                if ("NUTS_USER_GUEST".equals(user.getUserType())) {
                    NutsGameSDK.getInstance().BindNuts(callback, user.getUserID() + "", username, text(password), text(repeat));
                } else {
                    NutsGameSDK.getInstance().FacebookBindNuts(callback, username, text(password), text(repeat), user.getTicket());
                }
            }
        });
    }

    private void listPage(LinearLayout layout) {
        final UserConfig user = DBManager.getInstance().getDao(UserConfig.class).queryById("1");
        // The stored-account button appears only when row "1" exists and holds a ticket; otherwise
        // the page has just the other-account button.
        if (user != null && user.getTicket() != null) {
            TextView how = new TextView(this);
            // Appends a translated word for each login kind with a stored value. With nutsLogin
            // and guestLogin set, the label is the last-login text, the Nuts word and the guest
            // word, each separated by a space.
            how.setText(NutsLangConfig.getInstance().findMessage("nuts_last_login")
                    + (user.getNutsLogin() == null ? "" : " " + NutsLangConfig.getInstance().findMessage("NUTS_USER_NUTS"))
                    + (user.getGuestLogin() == null ? "" : " " + NutsLangConfig.getInstance().findMessage("NUTS_USER_GUEST"))
                    + (user.getFacebookLogin() == null ? "" : " " + NutsLangConfig.getInstance().findMessage("NUTS_USER_FACEBOOK")));
            layout.addView(how);
            Button account = button(layout, "nuts_account_name", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Signs in with the stored account without a server call: setHow marks it with
                    // its current type, then it is saved, reported and the screen closes.
                    NutsLoginSupport.setHow(user, user.getUserType());
                    DBManager.getInstance().getDao(UserConfig.class).newOrUpdate(user);
                    NutsLoginSupport.report(NutsLoginActivity.this, user);
                    finish();
                }
            });
            // Overrides the translated label with the username, or the numeric user id when there
            // is no username.
            account.setText(user.getUsername() == null ? user.getUserID() + "" : user.getUsername());
        }
        button(layout, "nuts_other_account", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the login page within this same activity.
                show(LOGIN);
            }
        });
    }
}
