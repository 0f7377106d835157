package com.cn.ralronor.yzx.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * LoadingDialog hosted by a fragment, so it follows the activity's lifecycle (LoadingDialogTool).
 */
public class LoadingDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new LoadingDialog(getActivity(), "", "loading");
    }
}
