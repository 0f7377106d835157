package com.cn.qt.aq;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.androidquery.AbstractAQuery;

/**
 * The qt library's view query: android-query's AbstractAQuery under the library's own name, so that
 * aq.id(R.id.x).text(..).clicked(..) chains return AQuery.
 */
public class AQuery extends AbstractAQuery<AQuery> {

    public AQuery(Activity act) {
        super(act);
    }

    public AQuery(View root) {
        super(root);
    }

    public AQuery(Context context) {
        super(context);
    }

    @Override
    protected AQuery create(View view) {
        return new AQuery(view);
    }
}
