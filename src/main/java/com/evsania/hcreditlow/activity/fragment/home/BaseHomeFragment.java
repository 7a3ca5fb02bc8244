/*
 * Holds the home status snapshot that subclasses read while building their views, so it should be
 * set before those views are created.
 */
package com.evsania.hcreditlow.activity.fragment.home;

import com.evsania.hcreditlow.activity.fragment.BasicFragment;
import com.evsania.hcreditlow.model.HomeStatusInfo;

public class BaseHomeFragment extends BasicFragment {
    protected HomeStatusInfo homeStatusInfo;
    public void setHomeStatusInfo(HomeStatusInfo homeStatusInfo) {
        this.homeStatusInfo = homeStatusInfo;
    }
}
