// Stand-in for FragNav (com.ncapdevi), which no registry here serves: written from the app's calls
// alone. One fragment stack per tab inside one container; only the members the app uses.
package com.ncapdevi.fragnav;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Keeps a stack of fragments per tab in the container {@code containerId}. Only the top fragment
 * of the current tab is attached; the others stay in the FragmentManager detached, so their views
 * are rebuilt when they come back. Each fragment is tagged "fragnav:TAB:DEPTH", which lets a
 * controller built after recreation (savedInstanceState != null) pick up the stacks the
 * FragmentManager restored. Transactions run at once (commitNow), so the new fragment is attached
 * when a call returns; a call made while the FragmentManager is busy falls back to commit().
 */
public class FragNavController {
    public static final int TAB1 = 0;
    public static final int TAB2 = 1;
    public static final int TAB3 = 2;

    private static final String TAG_PREFIX = "fragnav:";

    public enum TransactionType {
        PUSH,
        POP
    }

    public interface TransactionListener {
        void onTabTransaction(Fragment fragment, int index);

        void onFragmentTransaction(Fragment fragment, TransactionType transactionType);
    }

    public interface RootFragmentListener {
        Fragment getRootFragment(int index);
    }

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final TransactionListener transactionListener;
    private final RootFragmentListener rootFragmentListener;
    private final List<Stack<Fragment>> stacks = new ArrayList<>();
    private int currentTab = TAB1;

    public static Builder newBuilder(Bundle savedInstanceState, FragmentManager fragmentManager, int containerId) {
        return new Builder(savedInstanceState, fragmentManager, containerId);
    }

    public static final class Builder {
        private final Bundle savedInstanceState;
        private final FragmentManager fragmentManager;
        private final int containerId;
        private TransactionListener transactionListener;
        private RootFragmentListener rootFragmentListener;
        private int numberOfTabs;

        private Builder(Bundle savedInstanceState, FragmentManager fragmentManager, int containerId) {
            if (fragmentManager == null) {
                throw new IllegalArgumentException("fragmentManager is null");
            }
            this.savedInstanceState = savedInstanceState;
            this.fragmentManager = fragmentManager;
            this.containerId = containerId;
        }

        public Builder transactionListener(TransactionListener listener) {
            this.transactionListener = listener;
            return this;
        }

        public Builder rootFragmentListener(RootFragmentListener listener, int numberOfTabs) {
            if (numberOfTabs < 1) {
                throw new IllegalArgumentException("numberOfTabs must be at least 1: " + numberOfTabs);
            }
            this.rootFragmentListener = listener;
            this.numberOfTabs = numberOfTabs;
            return this;
        }

        /**
         * Shows the root of TAB1 (asked from the RootFragmentListener), unless the FragmentManager
         * already holds this controller's fragments from before a recreation. Other tabs get their
         * root on their first switchTab. No listener is called from here.
         */
        public FragNavController build() {
            if (rootFragmentListener == null) {
                throw new IllegalStateException("rootFragmentListener(listener, numberOfTabs) was not called");
            }
            FragNavController controller = new FragNavController(this);
            if (savedInstanceState == null || !controller.restoreStacks()) {
                controller.showTab(TAB1);
            }
            return controller;
        }
    }

    private FragNavController(Builder builder) {
        this.fragmentManager = builder.fragmentManager;
        this.containerId = builder.containerId;
        this.transactionListener = builder.transactionListener;
        this.rootFragmentListener = builder.rootFragmentListener;
        for (int i = 0; i < builder.numberOfTabs; i++) {
            stacks.add(new Stack<Fragment>());
        }
    }

    /** Adds the fragment on top of the current tab's stack and shows it. */
    public void pushFragment(Fragment fragment) {
        if (fragment == null) {
            throw new IllegalArgumentException("fragment is null");
        }
        Stack<Fragment> stack = stacks.get(currentTab);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!stack.isEmpty()) {
            ft.detach(stack.peek());
        }
        ft.add(containerId, fragment, tag(currentTab, stack.size()));
        stack.push(fragment);
        run(ft);
        if (transactionListener != null) {
            transactionListener.onFragmentTransaction(fragment, TransactionType.PUSH);
        }
    }

    /**
     * Removes the top of the current tab's stack and shows the one below it. At a tab's root
     * fragment there is nothing below, and the call does nothing.
     */
    public void popFragment() {
        Stack<Fragment> stack = stacks.get(currentTab);
        if (stack.size() <= 1) {
            return;
        }
        Fragment removed = stack.pop();
        Fragment top = stack.peek();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.remove(removed);
        ft.attach(top);
        run(ft);
        if (transactionListener != null) {
            transactionListener.onFragmentTransaction(top, TransactionType.POP);
        }
    }

    /**
     * Makes {@code index} the current tab and shows the top of its stack, asking the
     * RootFragmentListener for the tab's root the first time. Calls onTabTransaction after.
     */
    public void switchTab(int index) {
        Fragment shown = showTab(index);
        if (transactionListener != null) {
            transactionListener.onTabTransaction(shown, index);
        }
    }

    /** True when the current tab shows its root fragment (or nothing). */
    public boolean isRootFragment() {
        return stacks.get(currentTab).size() <= 1;
    }

    /** A copy of the current tab's stack, root first. */
    public Stack<Fragment> getCurrentStack() {
        Stack<Fragment> copy = new Stack<>();
        copy.addAll(stacks.get(currentTab));
        return copy;
    }

    private Fragment showTab(int index) {
        if (index < 0 || index >= stacks.size()) {
            throw new IndexOutOfBoundsException("Tab index " + index + " is not in 0.." + (stacks.size() - 1));
        }
        Stack<Fragment> oldStack = stacks.get(currentTab);
        Fragment old = oldStack.isEmpty() ? null : oldStack.peek();
        Stack<Fragment> stack = stacks.get(index);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment top;
        if (stack.isEmpty()) {
            top = rootFragmentListener.getRootFragment(index);
            if (top == null) {
                throw new IllegalStateException("getRootFragment(" + index + ") returned null");
            }
            ft.add(containerId, top, tag(index, 0));
            stack.push(top);
        } else {
            top = stack.peek();
            if (top != old) {
                ft.attach(top);
            }
        }
        if (old != null && old != top) {
            ft.detach(old);
        }
        currentTab = index;
        run(ft);
        return top;
    }

    /**
     * Rebuilds the stacks from fragments tagged by an earlier controller on this FragmentManager.
     * The current tab is the one whose top fragment is attached. Returns false if TAB1 has none.
     */
    private boolean restoreStacks() {
        int attachedTab = -1;
        for (int tab = 0; tab < stacks.size(); tab++) {
            Stack<Fragment> stack = stacks.get(tab);
            for (int depth = 0; ; depth++) {
                Fragment f = fragmentManager.findFragmentByTag(tag(tab, depth));
                if (f == null) {
                    break;
                }
                stack.push(f);
            }
            if (!stack.isEmpty() && !stack.peek().isDetached() && attachedTab < 0) {
                attachedTab = tab;
            }
        }
        if (stacks.get(TAB1).isEmpty()) {
            for (Stack<Fragment> stack : stacks) {
                stack.clear();
            }
            return false;
        }
        currentTab = attachedTab >= 0 ? attachedTab : TAB1;
        // Keep exactly one fragment attached: the top of the current tab.
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (int tab = 0; tab < stacks.size(); tab++) {
            for (Fragment f : stacks.get(tab)) {
                boolean shouldShow = tab == currentTab && f == stacks.get(tab).peek();
                if (shouldShow && f.isDetached()) {
                    ft.attach(f);
                } else if (!shouldShow && !f.isDetached()) {
                    ft.detach(f);
                }
            }
        }
        run(ft);
        return true;
    }

    private static String tag(int tab, int depth) {
        return TAG_PREFIX + tab + ":" + depth;
    }

    private static void run(FragmentTransaction ft) {
        try {
            ft.commitNowAllowingStateLoss();
        } catch (IllegalStateException busy) {
            // Called from inside another transaction (e.g. a fragment's lifecycle): queue it.
            ft.commitAllowingStateLoss();
        }
    }
}
