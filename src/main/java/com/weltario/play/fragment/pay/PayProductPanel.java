/*
 * Builds the product purchase screen as a one-item list adapter. The first getView inflates the
 * layout, reports page 2 to the tab listener and binds the views once. Binding picks the starting
 * tab, shows the stored user name and requests the balance, which reaches the balance TextView
 * through BalanceHandler. The first bind and each tab click run loadProducts, which fetches and
 * parses the whole product list again, filters it to one tab value and puts a new PayItemAdapter
 * on the grid. A parse failure, a non-1 code, an empty list or a request error finishes the
 * activity.
 */
package com.weltario.play.fragment.pay;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltario.play.bean.BlanceBean;
import com.weltario.play.bean.ThirdProduc;
import com.weltario.play.bean.UserConfig;
import com.weltario.play.callback.ResultCallback;
import com.weltario.play.db.ConfigStore;
import com.weltario.play.fragment.NutsFragmentViewPay;
import com.weltario.play.support.LocalStrings;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.ResourceUtils;
import com.weltario.play.support.SdkPreferences;
import com.weltario.play.utils.NutsGameUtils;
import com.weltario.play.utils.StringUtils;
import com.weltario.play.view.toast.Toasty;

public class PayProductPanel extends BaseAdapter{
    private Activity activity;
    /**
     * Kept so BalanceHandler can skip the update when the id lookup gave 0.
     */
    private int balanceViewId;
    private TextView diamondTab;
    private TextView monthCardTab;
    private TextView giftTab;
    private TextView usernameView;
    private TextView balanceView;
    private TextView infoView;
    private GridView productGrid;
    PayItemAdapter productAdapter;
    private ProgressBar loadingBar;
    /**
     * Last parsed product response; loadProducts filters its data list in place, so afterwards it
     * holds only one tab's products.
     */
    private ThirdProduc productList;
    /**
     * Created in bindViews after the first loadProducts call; only the balance callback posts to
     * it.
     */
    private Handler balanceHandler;
    private NutsFragmentViewPay.PayTabListener callback;
    public PayProductPanel(Activity activity, NutsFragmentViewPay.PayTabListener callback){
        super();
        this.activity = activity;
        this.callback = callback;
    }


    /**
     * Each tab highlights itself with the translucent grey, sets the other two fully transparent
     * and reloads products for its own tab value. This runs after every successful load, so the
     * listeners are replaced each time, and until the first load succeeds the tabs have no
     * listeners.
     */
    private void bindTabListeners(){
        diamondTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diamondTab.setBackgroundColor(Color.parseColor("#9FABAAAC"));
                monthCardTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                giftTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                // The tab value must equal the getTab() strings in the response, because
                // loadProducts compares them with equals.
                loadProducts("钻石");
                infoView.setVisibility(View.VISIBLE);
                infoView.setText(LocalStrings.getInstance().getString("getDomin"));
            }
        });
        monthCardTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diamondTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                monthCardTab.setBackgroundColor(Color.parseColor("#9FABAAAC"));
                giftTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                loadProducts("月卡");
                // With a language containing "th" the month-card hint replaces the info text;
                // otherwise the info view is hidden until the diamond tab shows it again.
                if(!StringUtils.isEmpty(SdkPreferences.getLanguage())&&SdkPreferences.getLanguage().contains("th")){
                    infoView.setText(LocalStrings.getInstance().getString("yuekainfo"));
                }else {
                    infoView.setVisibility(View.GONE);
                }
            }
        });
        giftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                diamondTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                monthCardTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                giftTab.setBackgroundColor(Color.parseColor("#9FABAAAC"));
                // The gift tab does not touch infoView, so the info view stays as the previous tab
                // left it.
                loadProducts("礼包");
            }
        });
    }
    /**
     * Binds the views and picks the starting tab from SdkPreferences.getProductType(). An empty value,
     * or any value other than NutsConstant.monthCard, opens diamonds. It then shows the stored
     * user name and requests the balance.
     */
    private void bindViews(View rootView){
        diamondTab = (TextView)rootView.findViewById(ResourceUtils.getResourceId(activity,"pai_iu_zhuanshi","id"));
        diamondTab.setText(LocalStrings.getInstance().getString("Diamond"));
        monthCardTab = (TextView)rootView.findViewById(ResourceUtils.getResourceId(activity,"pai_iu_yueka","id"));
        monthCardTab.setText(LocalStrings.getInstance().getString(" Monthly Card"));
        giftTab = (TextView)rootView.findViewById(ResourceUtils.getResourceId(activity,"pai_iu_libao","id"));
        giftTab.setText(LocalStrings.getInstance().getString("Pack"));
        usernameView = (TextView)rootView.findViewById(ResourceUtils.getResourceId(activity,"pai_iu_usernamessssss","id"));
        balanceViewId = ResourceUtils.getResourceId(activity,"pai_iu_ncoin","id");
        balanceView = (TextView)rootView.findViewById(balanceViewId);
        infoView = (TextView)rootView.findViewById(ResourceUtils.getResourceId(activity,"zhuanshiinfo","id"));
        infoView.setText(LocalStrings.getInstance().getString("getDomin"));
        productGrid = (GridView)rootView.findViewById(ResourceUtils.getResourceId(activity,"nuts_pay","id"));
        loadingBar = (ProgressBar)rootView.findViewById(ResourceUtils.getResourceId(activity,"progress_bar_pay","id"));
        Button back = (Button)rootView.findViewById(ResourceUtils.getResourceId(activity,"nuts_pay_back","id"));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes the activity and reports onCancel to the SDK pay callback.
                activity.finish();
                NutsGameSDK.getNutsPayCallback().onCancel();
            }
        });
        if(StringUtils.isEmpty(SdkPreferences.getProductType())){
            diamondTab.setBackgroundColor(Color.parseColor("#9FABAAAC"));
            monthCardTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            giftTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            loadProducts("钻石");
            infoView.setVisibility(View.VISIBLE);
            infoView.setText(LocalStrings.getInstance().getString("getDomin"));
        }else {
            if(SdkPreferences.getProductType().equals(NutsConstant.monthCard)){
                diamondTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                monthCardTab.setBackgroundColor(Color.parseColor("#9FABAAAC"));
                giftTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                loadProducts("月卡");
                if(!StringUtils.isEmpty(SdkPreferences.getLanguage())&&SdkPreferences.getLanguage().contains("th")){
                    infoView.setText(LocalStrings.getInstance().getString("yuekainfo"));
                }else {
                    infoView.setVisibility(View.GONE);
                }
            }else {
                diamondTab.setBackgroundColor(Color.parseColor("#9FABAAAC"));
                monthCardTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                giftTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                loadProducts("钻石");
                infoView.setVisibility(View.VISIBLE);
                infoView.setText(LocalStrings.getInstance().getString("getDomin"));
            }
        }
        balanceHandler = new BalanceHandler();
        ConfigStore configStore = ConfigStore.getInstance();
        // The user record is read under key "1"; its username fills the header and its ticket is
        // passed to UserBlance below.
        UserConfig userConfig = configStore.table(UserConfig.class).get("1");
        usernameView.setText(userConfig.getUsername());
            NutsGameSDK.getInstance().UserBlance(new ResultCallback() {
                @Override
                public void onSuccess(String result) {
                    // The result is parsed before the empty check. Only a non-empty result whose
                    // parsed code is 1 updates the view; any other result, or an error, leaves the
                    // balance text unchanged.
                    BlanceBean  blancebean = (BlanceBean) NutsGameUtils.getInstance().StringToBaen(result,BlanceBean.class);
                    if(!StringUtils.isEmpty(result)){
                        if(blancebean != null && blancebean.getCode()==1){
                            // Hand the balance to the UI thread
                            Message message = new Message();
                            // BalanceHandler switches on this what value, and the balance travels
                            // under the key "count".
                            message.what = 99;
                            Bundle bundle = new Bundle();
                            bundle.putInt("count",blancebean.getData());
                            message.setData(bundle);
                            balanceHandler.sendMessage(message);
                        }
                    }
                }

                @Override
                public void onError(Exception e) {

                }
            },userConfig.getTicket());
    }
    /**
     * The loading bar is shown first and hidden only once a response parses. Each call fetches and
     * parses the whole list again, so every tab switch filters a freshly parsed list.
     */
    private void loadProducts(final String tab){
        loadingBar.setVisibility(View.VISIBLE);
        NutsGameSDK.getInstance().ThirdProductList(new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                productList = (ThirdProduc) NutsGameUtils.getInstance().StringToBaen(result,ThirdProduc.class);
                // An unparseable response finishes the activity and shows the service error toast
                // without calling the pay callback.
                if(productList==null){
                    activity.finish();
                     Toasty.info(activity, LocalStrings.getInstance().getString("nuts_service_err")).show();
                }else {
                    loadingBar.setVisibility(View.GONE);
                    // Any code other than 1 finishes the activity, sends the server message to
                    // onFail and shows it through showServiceInfo.
                    if(productList.getCode() != 1){
                        activity.finish();
                        NutsGameSDK.getNutsPayCallback().onFail(productList.getMessage());
                        NutsGameUtils.showServiceInfo(activity, productList.getCode());
                    }else {
                        if(productList.getData()==null||productList.getData().size()==0){
                            activity.finish();
                            Toasty.info(activity, LocalStrings.getInstance().getString("nuts_service_err")).show();
                        }else {
                            bindTabListeners();
                            // Keep only the products of the selected tab
                            for(int i=0; i<productList.getData().size();i++){
                                // A removal shifts later items down, so i is stepped back to test
                                // the item that moved into slot i. Example with tab X and tabs [X,
                                // Y, X]: i=0 is kept; i=1 removes Y and i drops to 0; the loop
                                // raises it to 1 and the second X, now at 1, is kept, giving [X,
                                // X]. If nothing matches the grid gets an empty adapter, since the
                                // empty check ran before filtering.
                                if(!productList.getData().get(i).getTab().equals(tab)){
                                    productList.getData().remove(i);
                                    i--;
                                }
                            }
                            // A new adapter is built on every load instead of updating the old
                            // one.
                            productAdapter = new PayItemAdapter(productList.getData(),activity);
                            productGrid.setAdapter(productAdapter);
                            productAdapter.notifyDataSetChanged();
                        }
                    }
                }

            }

            @Override
            public void onError(Exception e) {
                // A request error finishes the activity and sends the exception text to onFail.
                activity.finish();
                NutsGameSDK.getNutsPayCallback().onFail(e.toString());
            }
        });
    }
    /**
     * Created with no Looper argument, so it handles messages on the thread that ran bindViews,
     * the same thread that calls getView.
     */
    class BalanceHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 99:
                    Integer balance = 0;
                    if(msg.getData()!=null){
                        // Updates only when the balance view id is non-zero; Bundle.getInt gives 0
                        // if "count" is missing.
                        if(msg.getData()!=null&&balanceViewId!=0){
                            balance = msg.getData().getInt("count");
                            balanceView.setText(String.valueOf(balance));
                        }
                    }
                    break;
            }
        }
    }
    /**
     * Boxes the index as an Integer, so getItem returns the position itself.
     */
    public Integer boxIndex(int index){
        return index;
    }

    @Override
    public int getCount() {
        // The panel is a single cell that holds the whole purchase screen.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return boxIndex(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // Views are bound and the page is reported only on first inflation. A recycled convertView
        // is returned unchanged, so the balance and products are not loaded again.
        if (convertView == null ){
            callback.onPageShown(2);
            convertView = LayoutInflater.from(parent.getContext()).inflate(ResourceUtils.getResourceId(activity,"nuts_fragment_payui","layout"),parent,false);
            bindViews(convertView);
        }
        return convertView;
    }
}
