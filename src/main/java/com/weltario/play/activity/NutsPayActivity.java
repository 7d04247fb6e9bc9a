/*
 * Builds the pay form in code and loads the card products as soon as it opens. The list answer
 * fills a RadioGroup whose button ids are list index plus one. pay maps the checked id back to a
 * product and sends it with the card fields and the stored ticket. Every path ends the screen
 * first and then reports to the SDK's pay callback, if one is set: onSuccess with a Bundle, onFail
 * through fail, or onCancel on back.
 */
package com.weltario.play.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltario.play.bean.PaySucessBean;
import com.weltario.play.bean.ThirdProductBean;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.callback.JsonCallback;
import com.weltario.play.db.DBManager;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.NutsLangConfig;
import com.weltario.play.support.NutsSDKConfig;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.NutsToast;

import java.util.List;

/**
 * Card payment (action "NutsUIPay"): lists the server's card products; the player picks one,
 * enters the card's serial and code, and NutsVietnamRecharge pays it with the order that
 * startNutsPay stored. The result goes to the SDK's pay callback and closes the screen.
 */
public class NutsPayActivity extends BaseActivity {
    /**
     * Radio button ids run from 1 upward, so an id below 1 means nothing is checked.
     */
    private RadioGroup mProducts;
    private EditText mSerial;
    private EditText mPin;
    /**
     * Null until the product list arrives; pay indexes it with the checked id minus one.
     */
    private List<ThirdProductBean.Product> mProductList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 12 dp to pixels; at density 2.0 the padding is 24 px on each side.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText(findMessage("nuts_pay_title"));
        title.setTextSize(18);
        root.addView(title);
        mProducts = new RadioGroup(this);
        root.addView(mProducts);
        mSerial = new EditText(this);
        mSerial.setHint(findMessage("nuts_pay_serial"));
        root.addView(mSerial);
        mPin = new EditText(this);
        mPin.setHint(findMessage("nuts_pay_code"));
        root.addView(mPin);
        Button pay = new Button(this);
        pay.setText(findMessage("nuts_pay_button"));
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        root.addView(pay);
        setContentView(root);
        // Runs after the form is built, so mProducts exists when the answer fills it.
        loadProducts();
    }

    private static String findMessage(String key) {
        return NutsLangConfig.getInstance().findMessage(key);
    }

    private void loadProducts() {
        NutsGameUtils.showProgrssDialog(this, false, findMessage("nuts_pay_loading"));
        NutsGameSDK.getInstance().ThirdProductList(new JsonCallback() {
            @Override
            public void onSuccess(String result) {
                NutsGameUtils.hideProgressDialog();
                ThirdProductBean bean = NutsGameUtils.getInstance().StringToBaen(result, ThirdProductBean.class);
                // A missing answer, a code other than 1 or a null list all go to fail, which
                // closes the screen. The server's message is reported, or a fixed text when
                // nothing could be parsed.
                if (bean == null || bean.getCode() != 1 || bean.getData() == null) {
                    fail(bean == null ? "ThirdProductList: empty answer" : bean.getMessage());
                    return;
                }
                mProductList = bean.getData();
                for (int i = 0; i < mProductList.size(); i++) {
                    ThirdProductBean.Product product = mProductList.get(i);
                    RadioButton button = new RadioButton(NutsPayActivity.this);
                    // Ids start at 1 because getCheckedRadioButtonId returns -1 when nothing is
                    // checked. The third product (i = 2) gets id 3, and pay reads
                    // mProductList.get(3 - 1).
                    button.setId(i + 1);
                    button.setText(product.getName() + "  " + product.getPrice() + " " + product.getCurrency());
                    mProducts.addView(button);
                }
                // The first product is checked by default; an empty list leaves none checked, so
                // pay asks the player to choose.
                if (!mProductList.isEmpty()) {
                    mProducts.check(1);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                NutsGameUtils.hideProgressDialog();
                NutsToast.getInstence().ToastShow(NutsPayActivity.this, findMessage("nuts_service_err"), 4);
                // A network failure is shown as a toast and also closes the screen through fail.
                fail(ex.getMessage());
            }
        });
    }

    private void pay() {
        String serial = mSerial.getText().toString().trim();
        String pin = mPin.getText().toString().trim();
        int checked = mProducts.getCheckedRadioButtonId();
        // Covers -1 (no choice), including the time before the list has loaded.
        if (checked < 1) {
            NutsToast.getInstence().ToastShow(this, findMessage("nuts_pay_choose_product"), 4);
            return;
        }
        if (TextUtils.isEmpty(serial) || TextUtils.isEmpty(pin)) {
            NutsToast.getInstence().ToastShow(this, findMessage("nuts_pay_card_empty"), 4);
            return;
        }
        // With no database or no stored row "1", or a row without a ticket, the ticket sent is an
        // empty string.
        UserConfig user = DBManager.getInstance() == null ? null
                : DBManager.getInstance().getDao(UserConfig.class).queryById("1");
        String ticket = user == null || user.getTicket() == null ? "" : user.getTicket();
        NutsGameUtils.showProgrssDialog(this, false, findMessage("nuts_pay_loading"));
        NutsGameSDK.getInstance().NutsVietnamRecharge(new JsonCallback() {
            @Override
            public void onSuccess(String result) {
                NutsGameUtils.hideProgressDialog();
                PaySucessBean bean = NutsGameUtils.getInstance().StringToBaen(result, PaySucessBean.class);
                // Same checks as the product list, but here the message is also shown as a toast
                // before fail closes the screen.
                if (bean == null || bean.getCode() != 1 || bean.getData() == null) {
                    String message = bean == null ? "NutsVietnamRecharge: empty answer" : bean.getMessage();
                    NutsToast.getInstence().ToastShow(NutsPayActivity.this, message, 4);
                    fail(message);
                    return;
                }
                Bundle bundle = new Bundle();
                // Every Bundle value is a string: nutsValue 500 becomes "500" and the long
                // transaction id is converted with String.valueOf.
                bundle.putString("PAY_NUTSVALUE", "" + bean.getData().getNutsValue());
                bundle.putString("PAY_CURRENCY", bean.getData().getTradeCurrency());
                bundle.putString("PAY_TRANSACTIONID", String.valueOf(bean.getData().getTransactionId()));
                // Finishes before calling onSuccess, the same order used by fail and
                // onBackPressed.
                finish();
                if (NutsGameSDK.getNutsPayCallback() != null) {
                    NutsGameSDK.getNutsPayCallback().onSuccess(bundle);
                }
            }

            @Override
            public void onFailure(Exception ex) {
                NutsGameUtils.hideProgressDialog();
                NutsToast.getInstence().ToastShow(NutsPayActivity.this, findMessage("nuts_service_err"), 4);
                fail(ex.getMessage());
            }
        }, NutsSDKConfig.getServiceID(), NutsSDKConfig.getItemTypy(), NutsSDKConfig.getExpram(),
                NutsSDKConfig.getSMS_Message(), serial, pin, mProductList.get(checked - 1).getId(), ticket);
    }

    /**
     * Shared by the product-load and payment failures; it closes the screen and passes the message
     * to onFail.
     */
    private void fail(String message) {
        finish();
        if (NutsGameSDK.getNutsPayCallback() != null) {
            NutsGameSDK.getNutsPayCallback().onFail(message);
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports onCancel rather than onFail, so the game can tell a dismissal from an
        // error.
        finish();
        if (NutsGameSDK.getNutsPayCallback() != null) {
            NutsGameSDK.getNutsPayCallback().onCancel();
        }
    }
}
