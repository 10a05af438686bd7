/*
 * Builds one pay tab for the product in PayConfig row "1", picked by the type that newInstance
 * stores in the fragment's arguments. Type 1 shows price and balance and pays through
 * NutsPayCardFragment.pay with "NCOIN". Types 2 and 3 show an info text and pay through a
 * LanreVanSupport task made when the view is created. The layout, views and texts are looked up by
 * name at run time, and the click listener uses the activity, type and row captured while the view
 * was built.
 */
package com.weltario.play.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weltario.play.bean.PayConfig;
import com.weltario.play.db.ConfigStore;
import com.weltario.play.support.LanreVanSupport;
import com.weltario.play.support.LocalStrings;
import com.weltario.play.support.ResourceUtils;
import com.weltario.play.support.SdkPreferences;

/**
 * Pages 1-3 of the pay tabs for the product of PayConfig row "1": 1 pays from the Ncoin balance,
 * 2 with LanreVan blue coins, 3 by LanreVan SMS.
 */
public class NutsPayNcoinFragment extends Fragment {
    private static final String TYPE = "type";

    /**
     * The type goes into the arguments bundle, not a field, so that Android can recreate the
     * fragment with it; onCreateView reads it back from there.
     */
    public static NutsPayNcoinFragment newInstance(int type) {
        NutsPayNcoinFragment fragment = new NutsPayNcoinFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        final int type = getArguments().getInt(TYPE);
        // Read once each time the view is created; the price, balance and reference id that are
        // shown and sent all come from this one row.
        final PayConfig payConfig = ConfigStore.getInstance().table(PayConfig.class).get("1");
        View view = inflater.inflate(ResourceUtils.getResourceId(activity, "nuts_fragment_pay_nco", "layout"), container, false);
        TextView info = (TextView) view.findViewById(ResourceUtils.getResourceId(activity, "nuts_pay_nco_txt", "id"));
        // The product name gets its own line only when it is set, e.g. "Gold" puts "Gold\n" before
        // the price text, while null adds nothing.
        String product = SdkPreferences.getProductName() == null ? "" : SdkPreferences.getProductName() + "\n";
        if (type == 1) {
            info.setText(product + LocalStrings.getInstance().getString("pay_price") + " " + payConfig.getPrice()
                    + "\n" + LocalStrings.getInstance().getString("pay_balance") + " " + payConfig.getBlance());
        } else {
            info.setText(product + LocalStrings.getInstance().getString(type == 2 ? "pay_lanrevan_info" : "pay_sms_info"));
        }
        // Binds the payment SDK to this screen and starts its init now, so it has replied by the time the
        // button is tapped.
        final LanreVanSupport lanreVan = type == 1 ? null : LanreVanSupport.getNewTask(activity);
        Button pay = (Button) view.findViewById(ResourceUtils.getResourceId(activity, "nuts_pay_nco_btn", "id"));
        pay.setText(LocalStrings.getInstance().getString("mua"));
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 never touches lanreVan, which is null for it; any type other than 1 and 2
                // falls through to the SMS branch.
                if (type == 1) {
                    NutsPayCardFragment.pay(activity, "NCOIN", "", "");
                } else if (type == 2) {
                    lanreVan.blueCoins(payConfig.getReferenceId(), String.valueOf(SdkPreferences.getUserId()));
                } else {
                    lanreVan.senSMS(payConfig.getReferenceId(), payConfig.getPrice(), SdkPreferences.getSmsMessage());
                }
            }
        });
        return view;
    }
}
