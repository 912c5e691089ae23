/*
 * Shows a paged list of subjects that loads automatically, parsing each page into SubjectListJson
 * and showing its list through SubjectAdapter. Tapping an item opens SubjectDetailFragment with
 * the item's subject id and image URL.
 */
package com.norridor.android.ui.fragment2;

import android.os.Bundle;
import android.view.View;

import com.norridor.android.R;
import com.norridor.android.adapter.SubjectAdapter;
import com.norridor.android.request2.ApiUrls;
import com.norridor.android.entity.json.SubjectListJson;
import com.norridor.android.entity.primitive.ListItem_Subject;
import com.norridor.android.listener.ItemClickListener;
import com.norridor.android.ui.base.ScrollListFragment;

import net.melvono.common.adapter.ListAdapter2;
import net.melvono.common.data.ResponseData;
import net.melvono.common.http.RequestConfig;

import java.util.List;

/**
 * 专题列表
 */
public class SubjectListFragment extends ScrollListFragment implements
        ItemClickListener<ListItem_Subject> {

    /**
     * Created in onCreate over the inherited items list and returned by getAdapter2.
     */
    private SubjectAdapter adapter;

    public static SubjectListFragment newInstance() {
        return new SubjectListFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.listfragment_common_divider_10dp;
    }

    public SubjectListJson parseSubjectListJson(String jsonResults, Class<SubjectListJson> jsonClass) {
        return ApiUrls.getGson().fromJson(jsonResults, SubjectListJson.class);
    }

    /**
     * Returns null when the response or its data block is missing.
     */
    public List<ListItem_Subject> extractList(SubjectListJson json) {
        if (json != null && json.getData() != null) {
            return json.getData().getList();
        }
        return null;
    }

    @Override
    public List parseList(ResponseData responseData) {
        return extractList((SubjectListJson) responseData);
    }

    /**
     * Every tap opens the detail page; only the reported event differs, one label for the "go"
     * button and another for the rest of the row. Exceptions are swallowed.
     */
    public void onItemClick2(ListItem_Subject item, View view, int position) {
        try {
            addFragment(SubjectDetailFragment.newInstance(item.getSubjectId(),
                    item.getImgUrl()));
            if (view.getId() == R.id.tv_subject_action_go) {
                reportPageEvent(R.string.label_subject_list_go);
            } else {
                reportPageEvent(R.string.label_subject_list_item);
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    protected String getPageName() {
        return getStringSafe(R.string.tag_subject_list);
    }

    @Override
    public ResponseData parseProtocol(String jsonStr, Class clazz) {
        return parseSubjectListJson(jsonStr, clazz);
    }

    /**
     * A reload always asks for page 1; otherwise the next page comes from getNextPage, so reload
     * true gives page 1 whatever has already been loaded.
     */
    @Override
    public RequestConfig<SubjectListJson> createRequest(boolean reload) {
        int page = reload ? 1 : getNextPage();
        return new RequestConfig<SubjectListJson>(ApiUrls.subjectListUrl(page),
                SubjectListJson.class);
    }

    @Override
    public Object parseJson(String jsonResults, Class jsonClass) {
        return parseSubjectListJson(jsonResults, jsonClass);
    }

    /**
     * Unlike the search and subject detail screens, this list opts in to automatic loading.
     */
    @Override
    protected boolean shouldAutoLoad() {
        return true;
    }

    @Override
    protected ListAdapter2<ListItem_Subject> getAdapter2() {
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SubjectAdapter(this, getActivity(), items, this);
    }

    /**
     * Sets the screen title and paints the root view with the common background colour.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(R.string.title_subject);
        view.setBackgroundResource(R.color.common_bg);
    }

}
