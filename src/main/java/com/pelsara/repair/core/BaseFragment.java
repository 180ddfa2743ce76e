/*
 * Fragment counterpart of BaseActivity. It gives a loading dialog built once on the host activity
 * and the current meter reader queried through UserDao on each call. It also holds a no-data view
 * set by subclasses and pads a top bar through BaseActivity's shared helper.
 */
package com.pelsara.repair.core;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.pelsara.repair.core.ui.CommonLoadingDialog;
import com.pelsara.repair.db.dao.UserDao;
import com.pelsara.repair.db.entiey.User;

/**
 * 所有Fragment的基类：加载框、抄表员、无数据提示、状态栏高度
 */
public class BaseFragment extends Fragment {

    private CommonLoadingDialog dialog;

    private View dataNull;

    public CommonLoadingDialog getDialog() {
        if (dialog == null) {
            dialog = CommonLoadingDialog.Companion.buildDialog(requireActivity());
        }
        return dialog;
    }

    public User getUser() {
        return UserDao.Companion.getInsterce(requireContext()).queryOne();
    }

    /**
     * 无数据时显示的视图
     */
    public View getDataNull() {
        return dataNull;
    }

    public void setDataNull(View dataNull) {
        this.dataNull = dataNull;
    }

    public void settingTopBarHeighe(View view) {
        BaseActivity.settingTopBarHeighe(requireContext(), view);
    }
}
