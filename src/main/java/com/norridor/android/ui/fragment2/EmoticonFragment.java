/*
 * Builds the list of classic emoticons once in onCreate by scanning R.drawable fields, shows it in
 * a grid, and passes taps to the listener set by the emoticon panel. The adapter and onItemClick
 * share the same list, so a grid position maps directly to an entry. onDestroy drops the listener
 * and the list.
 */
package com.norridor.android.ui.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norridor.android.R;
import com.norridor.android.emoticon.EmoticonClassicAdapter;
import com.norridor.android.entity.Emoticon;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.messageboard.EmoticonPanelFragment;
import com.norridor.android.util.EmoticonUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: [经典表情]
 */
public class EmoticonFragment extends TrackedFragment
        implements AdapterView.OnItemClickListener {

    private GridView gridView;

    private EmoticonClassicAdapter adapter;

    private List<Emoticon> emoticons;

    private EmoticonPanelFragment.EmoticonPanelListener listener;

    public static EmoticonFragment newInstance() {
        EmoticonFragment fragment = new EmoticonFragment();
        return fragment;
    }

    /**
     * 加载经典表情数据
     */
    private void loadEmoticons() {
        emoticons = new ArrayList<>();
        List<String> beans = new ArrayList<>();
        // Reads the field names of the generated R.drawable class by reflection; each name is a
        // drawable resource name.
        for (Field field : R.drawable.class.getFields()) {
            try {
                String imageName = field.getName();
                if (imageName.contains("") || imageName.contains("") || imageName.contains("")) {
                    // The phrase is built from the second part of the split. If the split yields
                    // fewer than two parts, the index error is caught and the field is skipped.
                    String[] names = imageName.split("");
                    beans.add(imageName);
                    Emoticon emoticon = new Emoticon();
                    emoticon.setImageName(imageName);
                    emoticon.setPhrase("" + names[1] + "");
                    // Looks up the resource id by the drawable's name through EmoticonUtils.
                    emoticon.setResId(EmoticonUtils.getResourceId(imageName));
                    emoticons.add(emoticon);
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * 监听器
     */
    public void setEmoticonListener(EmoticonPanelFragment.EmoticonPanelListener listener) {
        this.listener = listener;
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_emotion_classic_list);
    }

    public void clearListener() {
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadEmoticons();
        // The adapter needs the list loaded just above, so this order must stay.
        adapter = new EmoticonClassicAdapter(getActivity(), emoticons);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_gv_emoticon_classic, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is cleared first, so no selection is passed on after destruction.
        clearListener();
        emoticons.clear();
        emoticons = null;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // The grid position indexes emoticons directly, which holds because the adapter was
            // built on this same list.
            Emoticon emoticon = emoticons.get(position);
            listener.onEmoticonSelected(emoticon);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gridView = (GridView) view.findViewById(R.id.gv_essay_detail_emoticon);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }
}
