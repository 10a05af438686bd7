/*
 * Binds one grid cell per product bean, showing its display name, an optional description, its
 * photo and a buy button. Tapping the cell or the button starts the same purchase. The item's
 * reference id goes into selectedRefId and its display name is stored in SdkPreferences. Then
 * NutsGameSDK.getUserBlan is called with the stored service id and game extra. Any exception on
 * that path is printed and passed to the SDK pay callback's onFail.
 */
package com.weltario.play.fragment.pay;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weltario.play.bean.ThirdProduc;
import com.weltario.play.support.LocalStrings;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.ResourceUtils;
import com.weltario.play.support.SdkPreferences;
import com.weltario.play.utils.StringUtils;

import java.util.List;

public class PayItemAdapter extends BaseAdapter {
    /**
     * Held by reference from the constructor argument, so the caller's list and this adapter share
     * the same items.
     */
    List<ThirdProduc.DataBean> items;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Reference id of the last tapped product; starts empty and is overwritten on every tap, from
     * the cell or its buy button.
     */
    private String selectedRefId = "";
    public PayItemAdapter(List<ThirdProduc.DataBean> products, Activity activity) {
        this.inflater = LayoutInflater.from(activity);
        this.items = products;
        this.activity = activity;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than the product bean.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as is, so every view and both click listeners below are bound
        // again for the new position.
        if (convertView == null)
            convertView = inflater.inflate(ResourceUtils.getResourceId(activity, "nuts_fragment_payitem", "layout"), null);
        TextView name = (TextView) convertView.findViewById(ResourceUtils.getResourceId(activity, "pay_item_info", "id"));
        name.setText(items.get(position).getDisplayName());
        // The listener captures this call's position, so after recycling it buys the product the
        // cell now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedRefId = items.get(position).getReferenceId();
                try {
                    SdkPreferences.setProductName(items.get(position).getDisplayName());
                    NutsGameSDK.getInstance().getUserBlan(activity, SdkPreferences.getServiceId(), selectedRefId, SdkPreferences.getGameExt(), "PAY_NUTS",true);
                } catch (Exception E) {
                    E.printStackTrace();
                    NutsGameSDK.mNutsPayCallback.onFail(E.toString());
                }
            }
        });
        // A product whose status is not 1 is hidden, but getCount still counts it. A reused
        // cell is shown again for an active product.
        if(items.get(position).getStatus()!=1){
            convertView.setVisibility(View.GONE);
        }else {
            convertView.setVisibility(View.VISIBLE);
        }
        TextView itemMes = (TextView) convertView.findViewById(ResourceUtils.getResourceId(activity, "pay_item_mes", "id"));
        // The description is shown only when the tab equals the month-card or gift-pack value, the
        // same strings PayProductPanel filters by.
        if((!StringUtils.isEmpty(items.get(position).getTab())&&items.get(position).getTab().equals("月卡")) || items.get(position).getTab().equals("礼包")){
            itemMes.setText(items.get(position).getDescripton());
            itemMes.setVisibility(View.VISIBLE);
        }
        Button buy = (Button) convertView.findViewById(ResourceUtils.getResourceId(activity, "pay_item_oays", "id"));
        buy.setText(LocalStrings.getInstance().getString("mua"));
        // Same purchase path as the cell listener, so a tap on either one makes the identical
        // getUserBlan call.
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedRefId = items.get(position).getReferenceId();
                try {
                    SdkPreferences.setProductName(items.get(position).getDisplayName());
                    NutsGameSDK.getInstance().getUserBlan(activity, SdkPreferences.getServiceId(), selectedRefId, SdkPreferences.getGameExt(), "PAY_NUTS",true);
                } catch (Exception E) {
                    E.printStackTrace();
                    NutsGameSDK.mNutsPayCallback.onFail(E.toString());
                }
            }
        });
        ImageView imageView = (ImageView)convertView.findViewById(ResourceUtils.getResourceId(activity,"pay_ui_imgssss","id"));
        // Glide loads the bean's photo asynchronously; binding a recycled ImageView replaces the
        // earlier request for that view.
        Glide.with(activity).load(items.get(position).getPhoto()).into(imageView);
        return convertView;
    }
}
