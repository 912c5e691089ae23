/*
 * Fills sticker grid cells with an emoticon's drawable and a caption looked up by the emoticon's
 * image name. The constructor stores the style and then builds the caption map from string
 * resources, one fixed set per style, so the map is complete before any cell is drawn. getView
 * reuses each cell's ImageView and TextView through a holder kept in the view tag. release empties
 * and drops the item list, after which getView must not run.
 */
package com.norridor.android.emoticon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norridor.android.R;
import com.norridor.android.entity.Emoticon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.melvono.common.adapter.ListAdapter2;

public class EmoticonStickerAdapter extends ListAdapter2<Emoticon> {
	/**
	 * Selects which caption set buildDescriptions loads: 0 and 1 have entries, and any other value
	 * leaves the map empty.
	 */
	private int style;
	/**
	 * Maps the text of an emoji string resource to the text of its matching _des resource. Keys
	 * are compared with Emoticon.getImageName, so the two must match exactly.
	 */
	private Map<String, String> descriptions;

	public EmoticonStickerAdapter(Context context , List<Emoticon> list , int style){
		super(context,list);
		this.style = style;
		buildDescriptions();
	}
	
	/**
	 * Creates a new map on each call and fills it from string resources: style 0 adds 15 pairs and
	 * style 1 adds 21. If two key resources resolve to the same text, the later put overwrites the
	 * earlier caption.
	 */
	private void buildDescriptions(){
		descriptions = new HashMap<String, String>();
		switch (style) {
		case 0:
			descriptions.put(context.getString(R.string.emoji_0x300a),context.getString(R.string.emoji_0x300a_des));
			descriptions.put(context.getString(R.string.emoji_0x300b),context.getString(R.string.emoji_0x300b_des));
			descriptions.put(context.getString(R.string.emoji_0x300c),context.getString(R.string.emoji_0x300c_des));
			descriptions.put(context.getString(R.string.emoji_0x300d),context.getString(R.string.emoji_0x300d_des));
			descriptions.put(context.getString(R.string.emoji_0x300e),context.getString(R.string.emoji_0x300e_des));
			descriptions.put(context.getString(R.string.emoji_0x300f),context.getString(R.string.emoji_0x300f_des));
			
			descriptions.put(context.getString(R.string.emoji_0x3001),context.getString(R.string.emoji_0x3001_des));
			descriptions.put(context.getString(R.string.emoji_0x3002),context.getString(R.string.emoji_0x3002_des));
			descriptions.put(context.getString(R.string.emoji_0x3003),context.getString(R.string.emoji_0x3003_des));
			descriptions.put(context.getString(R.string.emoji_0x3004),context.getString(R.string.emoji_0x3004_des));
			descriptions.put(context.getString(R.string.emoji_0x3005),context.getString(R.string.emoji_0x3005_des));
			descriptions.put(context.getString(R.string.emoji_0x3006),context.getString(R.string.emoji_0x3006_des));
			
			descriptions.put(context.getString(R.string.emoji_0x3007),context.getString(R.string.emoji_0x3007_des));
			descriptions.put(context.getString(R.string.emoji_0x3008),context.getString(R.string.emoji_0x3008_des));
			descriptions.put(context.getString(R.string.emoji_0x3009),context.getString(R.string.emoji_0x3009_des));
			break;
		case 1:
			descriptions.put(context.getString(R.string.emoji_0x3010),context.getString(R.string.emoji_0x3010_des));
			descriptions.put(context.getString(R.string.emoji_0x3011),context.getString(R.string.emoji_0x3011_des));
			descriptions.put(context.getString(R.string.emoji_0x3012),context.getString(R.string.emoji_0x3012_des));
			descriptions.put(context.getString(R.string.emoji_0x3013),context.getString(R.string.emoji_0x3013_des));
			descriptions.put(context.getString(R.string.emoji_0x3014),context.getString(R.string.emoji_0x3014_des));
			descriptions.put(context.getString(R.string.emoji_0x3015),context.getString(R.string.emoji_0x3015_des));
			
			descriptions.put(context.getString(R.string.emoji_0x3016),context.getString(R.string.emoji_0x3016_des));
			descriptions.put(context.getString(R.string.emoji_0x3017),context.getString(R.string.emoji_0x3017_des));
			descriptions.put(context.getString(R.string.emoji_0x3018),context.getString(R.string.emoji_0x3018_des));
			descriptions.put(context.getString(R.string.emoji_0x3019),context.getString(R.string.emoji_0x3019_des));
			descriptions.put(context.getString(R.string.emoji_0x301a),context.getString(R.string.emoji_0x301a_des));
			descriptions.put(context.getString(R.string.emoji_0x301b),context.getString(R.string.emoji_0x301b_des));
			
			descriptions.put(context.getString(R.string.emoji_0x301c),context.getString(R.string.emoji_0x301c_des));
			descriptions.put(context.getString(R.string.emoji_0x301d),context.getString(R.string.emoji_0x301d_des));
			descriptions.put(context.getString(R.string.emoji_0x301e),context.getString(R.string.emoji_0x301e_des));
			descriptions.put(context.getString(R.string.emoji_0x301f),context.getString(R.string.emoji_0x301f_des));
			descriptions.put(context.getString(R.string.emoji_0x3020),context.getString(R.string.emoji_0x3020_des));
			descriptions.put(context.getString(R.string.emoji_0x3021),context.getString(R.string.emoji_0x3021_des));
			
			descriptions.put(context.getString(R.string.emoji_0x3022),context.getString(R.string.emoji_0x3022_des));
			descriptions.put(context.getString(R.string.emoji_0x3023),context.getString(R.string.emoji_0x3023_des));
			descriptions.put(context.getString(R.string.emoji_0x3024),context.getString(R.string.emoji_0x3024_des));
			break;
		// Unknown styles leave the map empty, so every caption lookup in getView yields null.
		default:
			break;
		}
	}
	
	@Override
	public void release() {
		if(items != null){
			items.clear();
		}
		items = null;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		StickerViewHolder holder;
		// Inflation and both findViewById calls happen only for a new cell; a recycled cell
		// supplies its holder from the tag.
		if(view == null){
			holder = new StickerViewHolder();
			view = inflater.inflate(R.layout.griditem_emoticon_jallarel, null);
			holder.imageView = (ImageView) view.findViewById(R.id.iv_emoticon_jallarel);
			holder.descriptionView = (TextView) view.findViewById(R.id.tv_emoticon_jallarel_description);
			view.setTag(holder);
		} else {
			holder = (StickerViewHolder) view.getTag();
		}
		Emoticon data = items.get(index);
		// A null item skips binding, so a recycled cell keeps the image and caption of whatever
		// item it showed before.
		if(data != null){
			int drawable = data.getResId();
			String tip = data.getImageName();
			// For example, with style 1 an emoticon whose image name equals the text of
			// emoji_0x3010 gets that resource's _des text, while with style 0 the same emoticon
			// gets null.
			String description = descriptions.get(tip);
			holder.imageView.setImageResource(drawable);
			holder.descriptionView.setText(description);
		}
		
		return view;
	}
	
	static class StickerViewHolder{
		ImageView imageView;
		TextView descriptionView;
	} 

}
