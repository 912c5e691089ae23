/*
 * Shows essay label options as toggle buttons and keeps each option's selection state on the
 * option object itself. getView stores the row position under the view tag key -978637 and sets
 * this adapter as the row's click handler. onClick reads that position back, flips the option's
 * flag, redraws through refresh and then tells the listener. getSelectedIds scans the items to
 * collect the ids of the selected options.
 */
package com.norridor.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.norridor.android.R;
import com.norridor.android.entity.deserializer.primitive.ListItem_EssayLabel_Options;
import com.norridor.android.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class EssayLabelAdapter extends net.melvono.common.adapter.ListAdapter2<ListItem_EssayLabel_Options> implements
		View.OnClickListener {

	private ItemClickListener<ListItem_EssayLabel_Options> listener;

	private List selectedLabels = new ArrayList();

	public EssayLabelAdapter(Context c, List<ListItem_EssayLabel_Options> list,
			ItemClickListener<ListItem_EssayLabel_Options> listener) {
		super(c, list);

		this.listener = listener;
	}

	/**
	 * Clears and refills the same list object on each call, so a list kept from an earlier call
	 * changes when this runs again. A failure during the scan is swallowed, and the ids gathered
	 * up to that point are returned.
	 */
	public List getSelectedIds() {
		try {
			selectedLabels.clear();
			for (ListItem_EssayLabel_Options options : items) {
				if (options.isSelected()) {
					selectedLabels.add(options.getId());
				}
			}
		} catch (Throwable th) {
		}

		return selectedLabels;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		EssayLabelHolder holder = null;
		if (convertView == null) {
			holder = new EssayLabelHolder();
			convertView = inflater.inflate(R.layout.listitem_post_essay_label, null);
			holder.button = (Button) convertView.findViewById(R.id.btn_list_item_post_essay_label);
			convertView.setTag(holder);
		} else {
			holder = (EssayLabelHolder) convertView.getTag();
		}

		final ListItem_EssayLabel_Options options = items.get(position);
		if (options != null) {
			holder.button.setText(options.getName());
			try {
				// Colour and background are set on every bind because a recycled button may still
				// show the other state.
				holder.button.setTextColor(context.getResources().getColor(
						options.isSelected() ? R.color.white : R.color.text_grey_dark));
				holder.button.setBackgroundResource(options.isSelected() ? R.drawable.shape_rect_blue_reverse
						: R.drawable.shape_rect_grey);
			} catch (Exception e) {
			}
			// Only rows with a non-null option get a position tag and a click handler.
			convertView.setTag(-978637, position);
			convertView.setOnClickListener(this);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		try {
			Object obj = v.getTag(-978637);
			if (obj instanceof Integer) {
				int index = (Integer) obj;
				ListItem_EssayLabel_Options options = getItem(index);
				if (options != null) {
					// The listener gets the option after the flip, so isSelected already reports
					// the new state.
					options.setSelected(!options.isSelected());
					refresh();
					if (listener != null) {
						listener.onItemClick2(options, v, index);
					}
				}
			}
		} catch (Throwable th) {
		}
	}

	private static class EssayLabelHolder {

		private Button button;
	}

}
