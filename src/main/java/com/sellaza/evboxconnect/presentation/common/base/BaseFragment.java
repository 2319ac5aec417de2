/*
 * Base fragment that, after the framework's own onDestroyView, empties its private map field when
 * that map exists; clearViewCache can also be called directly at any time.
 */
package com.sellaza.evboxconnect.presentation.common.base;

import androidx.fragment.app.Fragment;

import java.util.HashMap;

/**
 * Base Fragment for the application
 */
public abstract class BaseFragment extends Fragment {

  private HashMap _$_findViewCache;

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    clearViewCache();
  }

  public void clearViewCache() {
    if (_$_findViewCache != null) {
      _$_findViewCache.clear();
    }
  }
}
