/*
 * Shows a progress message under a title, built on BaseContentDialogFragment. newInstance stores
 * both strings in the arguments, onCreate reads them back, getTitleText supplies the title, and
 * onContentCreated writes the content into the progress text view.
 */
package com.norridor.android.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norridor.android.R;

public class ProgressDialog2 extends BaseContentDialogFragment 
{
    private String title;
    private String content;
    
    public ProgressDialog2(){
        super();
    }
    
    /**
     * Typed as DialogFragment, so callers see only the base type.
     */
    public static DialogFragment newInstance(String title, String content){
        ProgressDialog2 p = new ProgressDialog2();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        p.setArguments(args);
        return p;
    }
    
    @Override
    protected View createContentView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) 
    {
        View root = inflater.inflate(R.layout.dialogfragment_progress, null);
        return root;
    }

    @Override
    protected String getTitleText() {
        return title;
    }
    
    @Override
    protected void onContentCreated(View view, @Nullable Bundle savedInstanceState) {
        TextView text = (TextView) view.findViewById(R.id.tv_dialog_progress_text);
        text.setText(content);
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments there is nothing to show, so the dialog removes itself; the state-loss
        // variant does not throw if state was already saved.
        Bundle bundle = getArguments();
        if(bundle != null){
            title = bundle.getString("title");
            content = bundle.getString("content");
        }else{
            this.dismissAllowingStateLoss();
        }
    }
}
