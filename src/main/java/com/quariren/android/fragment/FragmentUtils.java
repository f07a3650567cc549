package com.quariren.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import javax.annotation.Nonnull;

/**
 * Helpers for creating and finding fragments
 */
public class FragmentUtils {
	
	/**
	 * Instantiate a fragment of the given class with the given arguments
	 */
	public static <T extends Fragment> T instantiate(@Nonnull Class<T> cls,
			@Nonnull Context context, Bundle args) {
		// Get final class implementation
		return cls.cast(Fragment.instantiate(context, cls.getName(), args));
	}
	
	/**
	 * Returns null both when the container is empty and when it holds another class, so callers
	 * cannot tell these cases apart. Subclasses of clazz also match, since isInstance is used.
	 */
	public static <T extends Fragment> T findFragment(@Nonnull FragmentManager fragmentManager,
			@Nonnull final Class<T> clazz, @IdRes int containerViewId) {
		// Find existing fragment from FragmentManager
		Fragment fragment = fragmentManager.findFragmentById(containerViewId);
		// Check if the fragment is an instance of the target class
		return (fragment != null && clazz.isInstance(fragment))
				? clazz.cast(fragment)
				: null;
	}
	
}
