/*
 * Keeps the widgets of a statistics screen in public final fields, filled by one of three
 * constructors that each take a different set of widget types. One takes RecyclerViews, a
 * SwipeRefreshLayout and a TabLayout; the other two use a LineChart or a PieChart and several
 * buttons. Fields are typed View, ViewGroup or TextView, whichever type fits all three
 * constructors, so callers must know which constructor built an instance before casting a field.
 * No view lookup or check happens here.
 */
package app.todo.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;

public final class StatisticsBinding {
  public final View footerView;

  public final View summaryView;

  public final View titleView;

  public final View secondaryListView;

  /**
   * ViewGroup because it gets a MaterialCardView from the first and third constructors and a
   * LinearLayout from the second.
   */
  public final ViewGroup contentLayout;

  public final View refreshLayout;

  /**
   * Receives a LineChart, a TabLayout or an ImageView depending on the constructor.
   */
  public final View tabLayout;

  /**
   * Every constructor passes a TextView here, so it needs no cast despite its name.
   */
  public final TextView cardView;

  public final View toolbar;

  public final TextView valueView;

  public final TextView subtitleView;

  public final View captionView;

  public final View listView;

  public final View noteView;

  /**
   * Parameter types do not follow the field names here; for example, toolbar receives a
   * ProgressBar and tabLayout a LineChart. Read the parameter type before casting a field.
   */
  public StatisticsBinding(ConstraintLayout footerView, Button summaryView,
      ImageButton titleView, ImageButton secondaryListView, MaterialCardView view,
      MaterialCardView contentLayout, LinearLayout refreshLayout, LineChart tabLayout,
      TextView cardView, ProgressBar toolbar, TextView valueView, TextView subtitleView,
      TextView captionView, TextView listView, TextView noteView) {
    this.footerView = footerView;
    this.summaryView = summaryView;
    this.titleView = titleView;
    this.secondaryListView = secondaryListView;
    this.contentLayout = contentLayout;
    this.refreshLayout = refreshLayout;
    this.tabLayout = tabLayout;
    this.cardView = cardView;
    this.toolbar = toolbar;
    this.valueView = valueView;
    this.subtitleView = subtitleView;
    this.captionView = captionView;
    this.listView = listView;
    this.noteView = noteView;
  }

  /**
   * Four fields, listView, summaryView, titleView and secondaryListView, receive RecyclerViews
   * here, so adapters can be attached only after casting them back.
   */
  public StatisticsBinding(CoordinatorLayout rootView, TextView cardView,
      LinearLayout contentLayout, FrameLayout footerView,
      RecyclerView listView, RecyclerView summaryView,
      RecyclerView titleView, RecyclerView secondaryListView, SwipeRefreshLayout refreshLayout,
      TabLayout tabLayout, Toolbar toolbar, TextView valueView, TextView subtitleView,
      TextView captionView, TextView noteView) {
    this.cardView = cardView;
    this.contentLayout = contentLayout;
    this.footerView = footerView;
    this.listView = listView;
    this.summaryView = summaryView;
    this.titleView = titleView;
    this.secondaryListView = secondaryListView;
    this.refreshLayout = refreshLayout;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.valueView = valueView;
    this.subtitleView = subtitleView;
    this.captionView = captionView;
    this.noteView = noteView;
  }

  /**
   * Buttons and a toggle group fill most roles here. captionView gets a PieChart and listView the
   * only RecyclerView.
   */
  public StatisticsBinding(MaterialCardView view, MaterialButton footerView,
      MaterialButton summaryView, MaterialButton titleView, ImageView tabLayout,
      ImageView toolbar, MaterialButton secondaryListView, MaterialButton refreshLayout,
      MaterialCardView contentLayout, PieChart captionView, RecyclerView listView,
      MaterialButtonToggleGroup noteView, TextView cardView, TextView valueView,
      TextView subtitleView) {
    this.footerView = footerView;
    this.summaryView = summaryView;
    this.titleView = titleView;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.secondaryListView = secondaryListView;
    this.refreshLayout = refreshLayout;
    this.contentLayout = contentLayout;
    this.captionView = captionView;
    this.listView = listView;
    this.noteView = noteView;
    this.cardView = cardView;
    this.valueView = valueView;
    this.subtitleView = subtitleView;
  }
}
