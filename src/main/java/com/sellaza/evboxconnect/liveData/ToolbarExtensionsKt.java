/*
 * Finds the toolbar for a fragment through its host activity.
 */
package com.sellaza.evboxconnect.liveData;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sellaza.evboxconnect.ui.components.ToolbarProvider;

public final class ToolbarExtensionsKt {
    /**
     * Returns null when the fragment has no activity or its activity does not implement
     * ToolbarProvider; otherwise returns whatever the provider gives.
     */
    public static final Toolbar findToolbar(Fragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        ToolbarProvider provider = activity instanceof ToolbarProvider ? (ToolbarProvider) activity : null;
        if (provider != null) {
            return provider.getToolbar();
        }
        return null;
    }
}
