package com.quariren.android.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * <p/>
 * {@link android.support.v4.app.FragmentPagerAdapter} that keeps track of the instantiated fragments.
 * </p>
 * <p/>
 * Child classes override {@link #createFragment(int)} to get a new instance of a fragment;
 * {@link #getFragment(int)} returns the fragment currently instantiated at the given position.
 * </p>
 */
public abstract class CachedFragmentPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {

    private final SparseArray<T> fragments = new SparseArray<>();

    public CachedFragmentPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    @NonNull
    public Object instantiateItem(ViewGroup container, int position) {
        // The super call may return a fragment the FragmentManager already holds without calling
        // getItem. Recording it here is what lets getFragment see it.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Unchecked cast. Fragments found under this pager's tags are assumed to be of type T.
        fragments.put(position, (T) fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Once a page is destroyed, getFragment returns null for its position.
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Nullable
    public T getFragment(int position) {
        return fragments.get(position);
    }

    /**
     * Final so that subclasses supply pages through createFragment instead.
     */
    @Override
    public final Fragment getItem(int position) {
        return createFragment(position);
    }

    protected abstract T createFragment(int position);
}
