/*
 * Shows each Emoticon in a grid cell using only its drawable resource. A recycled cell reuses its
 * cached ImageView through a holder stored in the view tag. release empties and drops the list, so
 * getView must not run after it.
 */
package com.norridor.android.emoticon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norridor.android.R;
import com.norridor.android.entity.Emoticon;

import java.util.List;

import net.melvono.common.adapter.ListAdapter2;

public class EmoticonClassicAdapter extends ListAdapter2<Emoticon> {

	public EmoticonClassicAdapter(Context context , List<Emoticon> list){
		super(context,list);
	}
	
	@Override
	public void release() {
		if(items != null){
			items.clear();
		}
		items = null;
	}

	@Override
	public View getView(final int index, View view, ViewGroup parent) {
		ClassicViewHolder holder;
		// Only a new cell is inflated and searched with findViewById; a recycled cell already
		// carries its holder as the tag.
		if(view == null){
			view = inflater.inflate(R.layout.griditem_emoticon_classic, null);
			holder = new ClassicViewHolder();
			holder.imageView = (ImageView) view.findViewById(R.id.emoticonIcon);
			view.setTag(holder);
		} else {
			holder = (ClassicViewHolder) view.getTag();
		}
		Emoticon data = items.get(index);
		int drawable = data.getResId();
		holder.imageView.setImageResource(drawable);
		return view;
	}

	static class ClassicViewHolder{
		ImageView imageView;
	}
}
