/*
 * Once the layout is measured, scrolls a horizontal scroll view partway so that content hidden
 * past its right edge peeks into view. The distance is a fixed dimension offset, capped at the
 * distance that can actually be scrolled.
 */
package app.ui;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.landevia.todo.MemberUpgradeFragment;
import com.landevia.todo.R;
import com.landevia.todo.view.LockableHorizontalScrollView;

import kotlin.ranges.RangesKt;

public final class ScrollPeekLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final LockableHorizontalScrollView scrollView;
    public final MemberUpgradeFragment fragment;
    public final View container;

    public ScrollPeekLayoutListener(LockableHorizontalScrollView lockableHorizontalScrollView, MemberUpgradeFragment memberUpgradeFragment, LinearLayout linearLayout) {
        this.scrollView = lockableHorizontalScrollView;
        this.fragment = memberUpgradeFragment;
        this.container = linearLayout;
    }

    @Override 
    public final void onGlobalLayout() {
        // Removed first so the scroll happens only after the first layout and not again on every
        // later layout pass.
        this.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int dimensionPixelSize = this.fragment.getResources().getDimensionPixelSize(R.dimen.member_pay_tier_scroll_peek_offset);
        // Scrollable distance: a 1200 px container in a 1000 px view gives 200, so an offset of
        // 300 is capped to 200; with no overflow the scroll is skipped.
        int coerceAtLeast = RangesKt.coerceAtLeast(this.container.getWidth() - this.scrollView.getWidth(), 0);
        if (coerceAtLeast > 0) {
            this.scrollView.scrollTo(RangesKt.coerceAtMost(dimensionPixelSize, coerceAtLeast), 0);
        }
    }
}
