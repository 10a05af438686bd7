/*
 * Builds the payment-method screen as a one-item list adapter whose one cell holds four tab
 * labels, a back button and a CustomViewPager. On the first getView it inflates the layout,
 * reports page 2 to the tab listener and binds the tabs. It then fills the pager with a card
 * fragment and three NutsPayNcoinFragment pages created with 1, 2 and 3. A tab click moves the
 * pager to its page and recolours all four tabs so only the clicked one is highlighted.
 */
package com.weltario.play.fragment.pay;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.weltario.play.coutomer.view.CustomViewPager;
import com.weltario.play.fragment.NutsFragmentViewPay;
import com.weltario.play.fragment.NutsPayCardFragment;
import com.weltario.play.fragment.NutsPayNcoinFragment;
import com.weltario.play.support.LocalStrings;
import com.weltario.play.support.NutsConstant;
import com.weltario.play.support.NutsGameSDK;
import com.weltario.play.support.ResourceUtils;
import com.weltario.play.support.SdkPreferences;

import java.util.ArrayList;

public class PayTabsAdapter extends BaseAdapter {

    /**
     * The inflated cell; initViews and bindTabClicks find every view in it, so it must be set
     * before they run.
     */
    private View rootView;
    private FragmentActivity activity;
    private NutsFragmentViewPay.PayTabListener callback;
    private CustomViewPager viewPager;
    /**
     * Pager pages in tab order; an index in this list is the page number the tab listeners pass to
     * setCurrentItem.
     */
    private ArrayList<Fragment> fragments;
    private boolean defaultSelected = true;
    private TextView cardTab;
    private TextView ncoinTab;
    private TextView blueTab;
    private TextView smsTab;
    private Button backButton;
    public PayTabsAdapter(FragmentActivity activity,NutsFragmentViewPay.PayTabListener callback){
        super();
        this.activity = activity;
        this.callback = callback;
    }

    private void initViews(){
        viewPager = (CustomViewPager) rootView.findViewById(ResourceUtils.getResourceId(activity,"mvp","id"));
        cardTab  = (TextView)rootView.findViewById(ResourceUtils.getResourceId(activity,"nuts_pay_card_tv","id"));
        cardTab.setText(LocalStrings.getInstance().getString("nutsplay_viewstring_cardpay"));
        ncoinTab = (TextView)rootView.findViewById(ResourceUtils.getResourceId(activity,"nuts_pay_ncoin_tv","id"));
        ncoinTab.setText(LocalStrings.getInstance().getString("Ncoin Recharge"));
        blueTab = (TextView)rootView.findViewById(ResourceUtils.getResourceId(activity,"nuts_pay_bule_tv","id"));
        blueTab.setText(LocalStrings.getInstance().getString("Lanrevan"));
        smsTab = (TextView)rootView.findViewById(ResourceUtils.getResourceId(activity,"nuts_pay_bule_sms","id"));
        smsTab.setText(LocalStrings.getInstance().getString("SMS"));
        backButton   = (Button)rootView.findViewById(ResourceUtils.getResourceId(activity,"nuts_pay_backs","id"));
        // Vietnamese builds hide the Lanrevan and SMS tabs together with their dividers
        if(SdkPreferences.getLanguage().equals("vi_vn")){
            smsTab.setVisibility(View.GONE);
            blueTab.setVisibility(View.GONE);
            rootView.findViewById(ResourceUtils.getResourceId(activity,"drivce1","id")).setVisibility(View.GONE);
            rootView.findViewById(ResourceUtils.getResourceId(activity,"drivce2","id")).setVisibility(View.GONE);
        }
        // Listeners are bound before initPagers sets the pager adapter; they reach the pager only
        // when a tab is tapped, by which time the adapter is in place.
        bindTabClicks();
    }
    /**
     * Each tab opens the pager page with its own index: card 0, ncoin 1, Lanrevan 2, SMS 3. This
     * must match the order of fragments in initPagers. The clicked tab gets the translucent grey
     * background and the other three turn fully transparent.
     */
    private void bindTabClicks(){
        cardTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
                cardTab.setBackgroundColor(Color.parseColor("#9FABAAAC"));
                ncoinTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                blueTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                smsTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            }
        });
        ncoinTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
                cardTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                ncoinTab.setBackgroundColor(Color.parseColor("#9FABAAAC"));
                blueTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                smsTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));

            }
        });
        blueTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);

                cardTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                ncoinTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                blueTab.setBackgroundColor(Color.parseColor("#9FABAAAC"));
                smsTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            }
        });
        smsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(3);
                cardTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                ncoinTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                blueTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                smsTab.setBackgroundColor(Color.parseColor("#9FABAAAC"));
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes first, then reports onCancel only while
                // NutsConstant.isNUtsPayOnSucess is false.
                activity.finish();
                if(!NutsConstant.isNUtsPayOnSucess){
                    NutsGameSDK.getNutsPayCallback().onCancel();
                }
            }
        });
    }
    private void initPagers(){
        // A new list and pager adapter are made on each call, but getView calls this only once per
        // inflated cell.
        fragments = new ArrayList<Fragment>();
        fragments.add(NutsPayCardFragment.newInstance());
        // The ncoin, Lanrevan and SMS pages get 1, 2 and 3, which equal their page indexes and the
        // indexes their tabs select.
        fragments.add(NutsPayNcoinFragment.newInstance(1));
        fragments.add(NutsPayNcoinFragment.newInstance(2));
        fragments.add(NutsPayNcoinFragment.newInstance(3));

        // Uses the activity's support FragmentManager, so the pages are attached to the activity,
        // not to a parent fragment.
        viewPager.setAdapter(new FragmentTabsAdapter(activity.getSupportFragmentManager(),fragments));
        // The first highlight matches page 0 selected below; the language check may hide two tabs
        // but never the card tab.
        cardTab.setBackgroundColor(Color.parseColor("#9FABAAAC"));
        ncoinTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        blueTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));
        smsTab.setBackgroundColor(Color.parseColor("#00FFFFFF"));

        viewPager.setCurrentItem(0);
    }


    /**
     * Boxes the index so getItem returns the position as an Integer.
     */
    public Integer boxIndex(int index){
        return index;
    }

    @Override
    public int getCount() {
        // The adapter has one cell, which holds the whole payment screen.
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
        // Setup runs only on first inflation. rootView is assigned before initViews, which reads
        // it, and initPagers comes after it because it needs viewPager and the tab views.
        if (convertView == null ){
            callback.onPageShown(2);
            convertView = LayoutInflater.from(parent.getContext()).inflate(ResourceUtils.getResourceId(activity,"nuts_activity_pay","layout"),parent,false);
            rootView = convertView;
            initViews();
            initPagers();

        }
        return convertView;
    }

    /**
     * Returns pages by index from the list it is given. FragmentPagerAdapter keeps the fragments
     * it has created in the FragmentManager, so the list order fixes which page each tab shows.
     */
    private class FragmentTabsAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> pages;

        public FragmentTabsAdapter(FragmentManager fm, ArrayList<Fragment> pages) {
            super(fm);
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }
    }
}
