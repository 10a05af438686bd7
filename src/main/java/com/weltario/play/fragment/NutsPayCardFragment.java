/*
 * The click listener reads the checked card type and the trimmed serial and pin, rejects the form
 * with a toast if any of them is empty, and otherwise calls pay. pay reads the saved order, shows
 * a progress dialog, sends one recharge request, and turns the reply into exactly one success or
 * failure report to the game's pay callback. Only success closes the activity; a failure leaves
 * the form filled in for another try.
 */
package com.weltario.play.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.weltario.play.bean.PayConfig;
import com.weltario.play.callback.ResultCallback;
import com.weltario.play.db.ConfigStore;
import com.weltario.play.support.LocalStrings;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.ResourceUtils;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.StringUtils;
import com.weltario.play.view.toast.Toasty;

import org.json.JSONObject;

/**
 * Card page of the pay tabs: card type, serial and pin are paid for the product of PayConfig
 * row "1".
 */
public class NutsPayCardFragment extends Fragment {

    public static NutsPayCardFragment newInstance() {
        return new NutsPayCardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept final because the click listener and the reply callbacks use it after onCreateView
        // returns.
        final Activity activity = getActivity();
        View view = inflater.inflate(ResourceUtils.getResourceId(activity, "nuts_fragment_pay_card", "layout"), container, false);
        // Card types as the pay server names them: Viettel, Mobifone, Vinaphone.
        final RadioButton[] types = {
                (RadioButton) view.findViewById(ResourceUtils.getResourceId(activity, "nuts_pay_nettel", "id")),
                (RadioButton) view.findViewById(ResourceUtils.getResourceId(activity, "nuts_pay_mob", "id")),
                (RadioButton) view.findViewById(ResourceUtils.getResourceId(activity, "nuts_pay_vin", "id"))};
        // Index-aligned with types, so types[i] maps to typeCodes[i]; reordering one array
        // requires reordering the other.
        final String[] typeCodes = {"VTT", "VMS", "VNP"};
        final EditText serial = (EditText) view.findViewById(ResourceUtils.getResourceId(activity, "nuts_pay_mumber", "id"));
        final EditText pin = (EditText) view.findViewById(ResourceUtils.getResourceId(activity, "nuts_pay_pw", "id"));
        serial.setHint(LocalStrings.getInstance().getString("pay_card_serial"));
        pin.setHint(LocalStrings.getInstance().getString("pay_card_pin"));
        Button pay = (Button) view.findViewById(ResourceUtils.getResourceId(activity, "nuts_pay_pay", "id"));
        pay.setText(LocalStrings.getInstance().getString("mua"));
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cardType = "";
                // Every checked button overwrites cardType, so the last checked one wins; with
                // none checked it stays empty.
                for (int i = 0; i < types.length; i++) {
                    if (types[i].isChecked()) {
                        cardType = typeCodes[i];
                    }
                }
                // Trimmed, so "  1234 " becomes "1234" and an entry of only spaces counts as empty
                // below.
                String serialNo = serial.getText().toString().trim();
                String pinNo = pin.getText().toString().trim();
                if (StringUtils.isEmpty(cardType) || StringUtils.isEmpty(serialNo) || StringUtils.isEmpty(pinNo)) {
                    Toasty.info(activity, LocalStrings.getInstance().getString("pay_card_empty")).show();
                    return;
                }
                pay(activity, cardType, serialNo, pinNo);
            }
        });
        return view;
    }

    /**
     * Sends one pay request for PayConfig row "1". Code 1 reports success and closes the
     * activity; any other code shows the server's message and reports it through onFail.
     */
    static void pay(final Activity activity, String cardType, String serial, String pin) {
        // Read at payment time, so the most recently saved order is paid; the same object later
        // fills the success bundle.
        final PayConfig payConfig = ConfigStore.getInstance().table(PayConfig.class).get("1");
        // Every reply path hides this dialog again before showing anything else.
        NutsGameUtils.showProgrssDialog(activity, false, LocalStrings.getInstance().getString("42"));
        NutsGameSDK.getInstance().NutsVietnamRecharge(new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                NutsGameUtils.hideProgressDialog();
                JSONObject reply;
                try {
                    reply = new JSONObject(result);
                } catch (Exception e) {
                    // An unparsable body takes the error path: the generic service toast, then
                    // onFail with the parse exception's text.
                    onError(e);
                    return;
                }
                // optInt gives 0 when code is missing, so such a reply counts as a failure.
                if (reply.optInt("code") == 1) {
                    // Set before finishing, so the pay screen's back path no longer counts as a
                    // cancel.
                    NutsConstant.isNUtsPayOnSucess = true;
                    Bundle bundle = new Bundle();
                    // The bundle echoes the saved order, not the reply: an order with price 20000
                    // gives "price" 20000.
                    bundle.putString("referenceId", payConfig.getReferenceId());
                    bundle.putInt("price", payConfig.getPrice());
                    NutsGameSDK.getNutsPayCallback().onSuccess(bundle);
                    activity.finish();
                } else {
                    // optString gives "" when message is missing, so the toast and onFail then
                    // carry an empty text.
                    String message = reply.optString("message");
                    Toasty.info(activity, message).show();
                    NutsGameSDK.getNutsPayCallback().onFail(message);
                }
            }

            @Override
            public void onError(Exception e) {
                NutsGameUtils.hideProgressDialog();
                Toasty.info(activity, LocalStrings.getInstance().getString("nuts_service_err")).show();
                NutsGameSDK.getNutsPayCallback().onFail(e.toString());
            }
        }, payConfig.getTicket(), payConfig.getServiceId(), cardType, serial, pin, payConfig.getGameExt(), payConfig.getPrice(), payConfig.getReferenceId());
    }
}
