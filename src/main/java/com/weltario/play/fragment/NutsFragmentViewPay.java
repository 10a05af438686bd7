/*
 * Chooses the list adapter from the hosting activity's intent action when the view is created, and
 * gives both adapters the same no-op page listener. The layout and view ids are looked up by name
 * through ResourceUtils.
 */
package com.weltario.play.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.weltario.play.fragment.pay.PayProductPanel;
import com.weltario.play.fragment.pay.PayTabsAdapter;
import com.weltario.play.support.ResourceUtils;

/**
 * Body of NutsPayActivity: a list whose single row is the product panel when the activity was
 * started with action "NutsUIPay", and the pay tabs otherwise ("ResActivity" or no action).
 */
public class NutsFragmentViewPay extends Fragment {

    /**
     * Implemented by pageListener below, which both row adapters receive as a constructor
     * argument.
     */
    public interface PayTabListener {
        void onPageShown(int page);
    }

    // Both rows build themselves; nothing else on this screen changes with the page shown.
    private final PayTabListener pageListener = new PayTabListener() {
        @Override
        public void onPageShown(int page) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(ResourceUtils.getResourceId(activity, "nuts_view_pay", "layout"), container, false);
        ListView list = (ListView) view.findViewById(ResourceUtils.getResourceId(activity, "nutspay", "id"));
        // equals is called on the constant, so a null action does not throw and falls through to
        // the tabs branch.
        if ("NutsUIPay".equals(activity.getIntent().getAction())) {
            list.setAdapter(new PayProductPanel(activity, pageListener));
        } else {
            list.setAdapter(new PayTabsAdapter(activity, pageListener));
        }
        return view;
    }
}
