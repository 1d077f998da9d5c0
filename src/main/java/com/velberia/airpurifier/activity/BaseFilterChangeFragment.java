/*
 * Base for the filter-change pages built on the support Fragment. onCreateView inflates the layout
 * the subclass names, keeps it in contentView and passes it to initViews. Every click routed to
 * this listener reaches onItemClicked with the view's id.
 */
package com.velberia.airpurifier.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbemex.universal.R;

/**
 * @ClassName: BaseFilterChangeFragment
 */
public abstract class BaseFilterChangeFragment extends Fragment implements View.OnClickListener {

	protected View contentView;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(getLayoutResId(), container, false);
		initViews(contentView);
		return contentView;
	}

	protected abstract int getLayoutResId();

	protected abstract void initViews(View rootView);
	protected void onItemClicked(int id) {
	}

	@Override
	public final void onClick(View v) {
		onItemClicked(v.getId());
	}

	protected final void addFragment(Fragment fragment) {
		// Passes this page's arguments Bundle on to the next page, so values put into it, such as
		// "filterType", reach the pages that follow.
		fragment.setArguments(getArguments());
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.container, fragment, fragment.getClass().getName());
		// The back stack entry lets Back return to the page that was replaced.
		ft.addToBackStack(null);
		ft.commit();
	}

}
