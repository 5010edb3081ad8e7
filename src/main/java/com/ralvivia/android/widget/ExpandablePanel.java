package com.ralvivia.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvivia.android.ui.R;

/**
 * A panel placed in a layout whose handle child opens and closes its content child. The layout
 * names both by id in the handle and content attributes.
 */
public class ExpandablePanel extends LinearLayout {

    private int handleId;
    private int contentId;

    public ExpandablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ExpandablePanel);
        handleId = attributes.getResourceId(R.styleable.ExpandablePanel_handle, 0);
        contentId = attributes.getResourceId(R.styleable.ExpandablePanel_content, 0);
        attributes.recycle();
    }

    /**
     * A tap on the handle shows the content when it is hidden and hides it when it is shown.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final View content = findViewById(contentId);
        findViewById(handleId).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                content.setVisibility(content.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
    }
}
