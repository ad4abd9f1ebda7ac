/*
 * Supplies the four fragments of the tab screen's pager, making a new fragment each time the pager
 * asks for a position.
 */
package com.bc.lmsp.routes;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bc.lmsp.routes.my.PersonCenter;
import com.bc.lmsp.routes.task.Task;
import com.bc.lmsp.step.Dongdong;
import com.bc.lmsp.step.Home;

public class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Returned by getCount, so positions run from 0 to 3.
     */
    private static int TCOUNT = 4;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new Home();
            case 1:
                return new Dongdong();
            case 2:
                return new Task();
        }
        // Any position other than 0 to 2, which with a count of 4 means 3, gives PersonCenter.
        return new PersonCenter();
    }

    @Override
    public int getCount() {
        return TCOUNT;
    }
}
