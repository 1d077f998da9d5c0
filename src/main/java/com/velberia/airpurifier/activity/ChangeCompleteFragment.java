/*
 * Final filter-change page. It hides the prompt area, and Return closes the activity. Next opens a
 * FilterCompleteDialog whose confirm action goes to ResetConfirmListener, which resets the device
 * and later shows progress in this page's contentView.
 */
package com.velberia.airpurifier.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galbemex.universal.R;
import com.velberia.airpurifier.view.dialog.FilterCompleteDialog;

/**
 * @ClassName: ChangeCompleteFragment
 */
public final class ChangeCompleteFragment extends BaseFilterChangeFragment {

	@Override
	protected final int getLayoutResId() {
		return R.layout.fragment_change_filter_complete;
	}

	@Override
	public final void onItemClicked(int id) {
		switch(id) {
		case R.id.FrameLayoutReturn:
			getActivity().finish();
			break;
		case R.id.next_step:
			// Each Next tap builds a new dialog and stores it in confirmDialog, replacing the
			// previous one.
			confirmDialog = new FilterCompleteDialog(getActivity());
			confirmDialog.dialog.show();
			confirmDialog.listener = new ResetConfirmListener(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected final void initViews(View rootView) {
	    TextView title = (TextView) rootView
	                    .findViewById(R.id.textViewNavigationTitle);
	    title.setText(R.string.title_change_colatorium);
	    rootView.findViewById(R.id.FrameLayoutReturn).setOnClickListener(this);
	    Button button = (Button) rootView.findViewById(R.id.next_step);
	    button.setOnClickListener(this);
	    View promptLayout = rootView.findViewById(R.id.prompt_layout);
	    // Stays hidden until ResetConfirmListener makes it visible for a reset.
	    promptLayout.setVisibility(View.GONE);
	}

	private FilterCompleteDialog confirmDialog;
}
