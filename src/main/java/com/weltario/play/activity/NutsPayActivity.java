/*
 * Hosts the pay screen in a FrameLayout built in code and adds NutsFragmentViewPay into it only on
 * a fresh start, clearing the paid flag at that moment.
 */
package com.weltario.play.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.weltario.play.fragment.NutsFragmentViewPay;
import com.weltario.play.support.NutsConstant;

/**
 * The in-SDK pay screen. Action "NutsUIPay" shows the products, any other action the pay tabs
 * (see NutsFragmentViewPay).
 */
public class NutsPayActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container needs a generated id because a fragment transaction adds into a view id.
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            // A new pay screen is a new payment: its back button reports cancel until it is paid.
            NutsConstant.isNUtsPayOnSucess = false;
            getSupportFragmentManager().beginTransaction().add(container.getId(), new NutsFragmentViewPay()).commit();
        }
    }
}
