/*
 * Implemented by an activity that exposes its Toolbar, which findToolbar looks up on behalf of a
 * fragment.
 */
package com.sellaza.evboxconnect.ui.components;

import androidx.appcompat.widget.Toolbar;

public interface ToolbarProvider {
    Toolbar getToolbar();
}
