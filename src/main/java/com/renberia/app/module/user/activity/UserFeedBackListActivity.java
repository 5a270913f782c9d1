/*
 * Shows the user's feedback list inside the shared fragment container screen, with no container
 * title bar and a fragment built with no tag and no arguments.
 */
package com.renberia.app.module.user.activity;

import com.dravavio.tool.fragmentbean.FragmentBean;
import com.renberia.app.module.common.fragmentcontainer.AbstractContainerActivity;

import app.login.ui.FeedbackListFragment;

/**
 * The user's own feedback ("我的建议"), a page of FeedbackListFragment.
 */
public class UserFeedBackListActivity extends AbstractContainerActivity<FeedbackListFragment> {

    @Override
    public boolean hasTitleBar() {
        return false;
    }

    @Override
    public FragmentBean<FeedbackListFragment> createFragmentBean() {
        return new FragmentBean<>(null, FeedbackListFragment.class.getName(), null);
    }
}
