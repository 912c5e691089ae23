/*
 * Shows one page of emoticon stickers in a grid and passes the tapped one to a listener.
 * newInstance stores the page type both in a field and in the argument bundle. onCreate reads the
 * type back from the bundle, builds the emoticon list by scanning drawable resource field names
 * for that type, and wraps the list in the adapter. onViewCreated then attaches that adapter to
 * the grid. A click looks up its position in the same list, so the list and the adapter must keep
 * the same order.
 */
package com.norridor.android.ui.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norridor.android.R;
import com.norridor.android.emoticon.EmoticonStickerAdapter;
import com.norridor.android.entity.Emoticon;
import com.norridor.android.ui.base.TrackedFragment;
import com.norridor.android.ui.messageboard.EmoticonPanelFragment.EmoticonPanelListener;
import com.norridor.android.util.EmoticonUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class EmoticonGridFragment extends TrackedFragment implements AdapterView.OnItemClickListener
{
    private GridView gridView;
    private EmoticonStickerAdapter adapter;
    private List<Emoticon> emoticons;
    /**
     * Page type: 0 and 1 select the two emoticon sets. Any other value gives an empty list and an
     * empty page name.
     */
    private int type;
    private EmoticonPanelListener selectionListener;

    public static EmoticonGridFragment newInstance(int emoticonType)
    {
        EmoticonGridFragment fragment = new EmoticonGridFragment();
        fragment.setType(emoticonType);
        Bundle args = new Bundle();
        // Kept in the arguments so that a fragment recreated by the system, whose field
        // newInstance never set, gets the same type back in onCreate.
        args.putInt("type", emoticonType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            setType(getArguments().getInt("type"));
        }
        // Must run after the type is restored, since loadEmoticons filters by it, and before the
        // adapter is built over the list.
        loadEmoticons();

        adapter = new EmoticonStickerAdapter(getActivity(), emoticons, type);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.layout_gv_emoticon_jallarel, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        gridView = (GridView) view.findViewById(R.id.gv_essay_detail_emoticon);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    // ==================================================重载方法==================================================

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (selectionListener != null) {
            // The position indexes emoticons directly, which matches the grid only because the
            // adapter was built over this same list.
            Emoticon emoticon = emoticons.get(position);
            if (emoticon != null) {
                selectionListener.onEmoticonSelected(emoticon);
            }
        }
    }

    @Override
    protected String getPageName()
    {
        // An unknown type matches no case, so the page name is an empty string.
        StringBuffer label = new StringBuffer();
        switch (type) {
            case 0:
                label.append(getStringSafe(R.string.tag_classic_jallarel_emotion_list));
                break;
            case 1:
                label.append(getStringSafe(R.string.tag_jallarel_emotion_list));
                break;
        }
        return label.toString();
    }

    // ==================================================自定义方法==================================================

    private void setType(int type)
    {
        this.type = type;
    }

    public void setSelectionListener(EmoticonPanelListener selectionListener)
    {
        this.selectionListener = selectionListener;
    }

    private void loadEmoticons()
    {
        // Rebuilds the list from scratch. The item order follows whatever order getFields returns
        // the drawable fields in.
        emoticons = new ArrayList<Emoticon>();
        List<String> jallarelTexts = new ArrayList<String>();
        Field[] field = R.drawable.class.getFields();
        boolean needParse;
        for (Field fd : field) {
            try {
                String name = fd.getName();
                // Type 0 holds emoji_0x3001 to emoji_0x300f, type 1 the later ones; each becomes the
                // phrase "[0x3001]" that EmoticonUtils turns back into the image.
                switch (type) {
                    case 0:
                        // Plain substring tests: a name like emoji_0x3012 fails "emoji_0x300" but
                        // contains "emoji_0x30", so it lands on page 1, while emoji_0x3005 lands
                        // on page 0.
                        needParse = name.contains("emoji_0x300");
                        break;
                    case 1:
                        needParse = !name.contains("emoji_0x300") && name.contains("emoji_0x30");
                        break;
                    default:
                        needParse = false;
                        break;
                }
                if (needParse) {
                    // Index 1 is the part after the prefix, for example 0x3005 from emoji_0x3005.
                    String text = name.split("emoji_")[1];
                    jallarelTexts.add(name);
                    Emoticon emoticon = new Emoticon();
                    emoticon.setImageName(name);
                    emoticon.setPhrase("[" + text + "]");
                    // The resource id is looked up by name through EmoticonUtils, not read from
                    // the reflected field.
                    emoticon.setResId(EmoticonUtils.getResourceId(name));
                    emoticons.add(emoticon);
                }
            } catch (Exception e) {
                // fields that cannot be parsed are skipped
            }
        }
    }
}
