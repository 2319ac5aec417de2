package com.sellaza.evboxconnect;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class FaqNavigation {
    /**
     * A global action, so it can be taken from any destination in the graph.
     */
    public static NavDirections toFaqFragment() {
        return new ActionOnlyNavDirections(R.id.action_global_FAQFragment);
    }
}
