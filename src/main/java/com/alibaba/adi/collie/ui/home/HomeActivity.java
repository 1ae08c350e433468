/*
 * Holds the home page fragment of the lock screen pager; the outer class has no members of its
 * own. The fragment inflates its layout, creates and shows a user guide over it, and answers hit
 * tests against its visible clickable views.
 */
package com.alibaba.adi.collie.ui.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.adi.collie.R;
import com.alibaba.adi.collie.ui.BaseFragment;

/**
 * 首页：时钟和日期
 */
public class HomeActivity {

    public static class HomeFragment extends BaseFragment {

        private View mRootView;
        private HomeUserGuide mUserGuide;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_home, container, false);
            mRootView = root;
            mUserGuide = new HomeUserGuide(root);
            mUserGuide.showGuide();
            return root;
        }

        @Override
        public void onPageSelected(int index) {
        }

        /**
         * Null until onCreateView has run.
         */
        public HomeUserGuide getUserGuide() {
            return mUserGuide;
        }

        /**
         * (x, y)是否在首页某个可见、可点击的控件margin像素以内
         */
        public boolean inClickableCompomentsArea(float x, float y, int margin) {
            // Returns false before the view is created.
            return mRootView != null && inClickableView(mRootView, x, y, margin);
        }

        /**
         * Depth-first search: an invisible view hides its whole subtree, and a clickable group
         * whose box misses still has its children checked. With margin 10 and a clickable view at
         * screen x 100 and width 50, any x from 90 to 160 counts.
         */
        private static boolean inClickableView(View view, float x, float y, int margin) {
            if (view.getVisibility() != View.VISIBLE) {
                return false;
            }
            if (view.isClickable()) {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                if (x >= location[0] - margin && x <= location[0] + view.getWidth() + margin
                        && y >= location[1] - margin && y <= location[1] + view.getHeight() + margin) {
                    return true;
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    if (inClickableView(group.getChildAt(i), x, y, margin)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
