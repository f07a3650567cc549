package com.quariren.android.fragment;

/**
 * Base content fragment class
 *
 */

public abstract class BaseContentFragment extends BaseFragment {

}
