// Small replacement for the FragmentTransactionExtended library: shows the second fragment in
// place of what the container shows, with a fade, on the back stack. Every transition number
// gives the same fade.
package com.desarrollodroide.libraryfragmenttransactionextended;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;

public class FragmentTransactionExtended {

    private final FragmentTransaction transaction;
    private final Fragment secondFragment;
    private final int containerId;

    /**
     * The context and the first fragment (the one the container shows now) are not needed: the
     * replace removes whatever the container holds.
     */
    public FragmentTransactionExtended(Context context, FragmentTransaction transaction,
                                       Fragment firstFragment, Fragment secondFragment,
                                       int containerId) {
        this.transaction = transaction;
        this.secondFragment = secondFragment;
        this.containerId = containerId;
    }

    /**
     * Every transition number gives the same fade, so the number is not kept.
     */
    public void addTransition(int transition) {
    }

    public void commit() {
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out,
                android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.replace(containerId, secondFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
