/*
 * Base for the app's fragments. onCreateView lets xUtils inflate the @ContentView layout, inject
 * views and make a MyDialog; then onViewCreated sets context and runs the subclass's init().
 * Helpers add or show fragments in the parent or child manager and look fragments up by id or tag.
 */
package com.TalsaVel.LDC.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.TalsaVel.LDC.utils.MyDialog;

import org.xutils.x;

public abstract class BaseFragment extends Fragment {
	public View view;
	public Context context;
	private boolean isInject = false;
	public MyDialog dialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		isInject = true;

		view = x.view().inject(this, inflater, container);
		dialog = new MyDialog(getActivity());
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// isInject is set only in onCreateView, so this runs only when a subclass overrides it
		// without calling super.
		if (!isInject) {
			x.view().inject(this, getView());
		}
		context = getActivity();
		init();
	}

	public abstract void init();

	public void paddingHead(View view) {

	}

	public void addFragment(int id, Fragment fragment, String tag,
			boolean isChildFragment, Fragment currentFragment) {
		FragmentManager fragmentManager;
		if (isChildFragment) {
			fragmentManager = getChildFragmentManager();
		} else {
			fragmentManager = getFragmentManager();
		}

		FragmentTransaction transaction = fragmentManager.beginTransaction();

		Fragment mfragment = fragmentManager.findFragmentByTag(tag);

		if (currentFragment != null) {

			transaction.hide(currentFragment);
		}

		// New fragments go on the back stack under tag, so Back removes them and shows
		// currentFragment again.
		if (mfragment == null) {
			transaction.add(id, fragment, tag);
			transaction.addToBackStack(tag);
		} else {
			transaction.show(fragment);
		}
		transaction.commit();

	}

	/**
	 * Looks in the manager holding this fragment, not in the child manager.
	 */
	public Fragment getcurrentFragment(int id) {
		FragmentManager fragmentManager;

		fragmentManager = getFragmentManager();

		return fragmentManager.findFragmentById(id);
	}

	public Fragment getcurrentFragmentTag(String tag) {
		FragmentManager fragmentManager;

		fragmentManager = getFragmentManager();

		return fragmentManager.findFragmentByTag(tag);
	}

}
