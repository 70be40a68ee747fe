/*
 * Runs the project search screen as the view half of an MVP pair with ProjectSearchPresenter. The
 * search field lives in an options-menu action view that is expanded at once. Nonempty text or a
 * submit asks the presenter to search, and empty text shows the tips and clears the list. Results
 * replace the list, and later pages come through the footer's load-more callback and are appended.
 * An empty result makes the presenter fetch recommendations, which are shown under a header.
 * Collapsing the search view finishes the activity.
 */
package org.belsaria.pashanhu.biz.project.search;

import android.animation.LayoutTransition;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import java.util.List;

import org.belsaria.pashanhu.biz.project.R;
import org.belsaria.pashanhu.biz.project.api.entity.Project;
import org.belsaria.pashanhu.common.ui.activity.BaseActivity;
import org.belsaria.pashanhu.common.ui.paginate.FooterViewBinder;

public class ProjectSearchActivity extends BaseActivity
  implements
  ProjectSearchMvpView,
  FooterViewBinder.LoadMoreListener {

  private ProjectSearchPresenter mPresenter;
  private SearchView searchView;
  private RecyclerView mResultList;
  private TextView mTipsView;
  private String initialQuery;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.project_activity_search);

    setSupportActionBar((Toolbar)findViewById(R.id.toolbar));

    mTipsView = (TextView)findViewById(R.id.tv_wo_search_tips);
    mResultList = (RecyclerView)findViewById(R.id.list_wo_search_results);
    setupListView(mResultList);

    mPresenter = new ProjectSearchPresenter();
    mPresenter.attachView(this);

    // This must be set here, before the options menu is built, because setupSearchView submits it
    // as the first query.
    initialQuery = getIntent().getStringExtra("query");
  }

  private void setupListView(RecyclerView listView) {
    listView.setLayoutManager(new LinearLayoutManager(this));

    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
    dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.project_divider_list_item));
    listView.addItemDecoration(dividerItemDecoration);

    // 设置 Adapter
    ProjectSearchResultAdapter mAdapter = new ProjectSearchResultAdapter();
    // The adapter goes on mResultList rather than on the parameter, so the field must be assigned
    // before this runs; here both are the same view.
    mResultList.setAdapter(mAdapter);
    mAdapter.attachLoadingMore(mResultList, this);
    mResultList.setOnTouchListener(new View.OnTouchListener() {
      // Returning false lets the list still scroll and handle the touch after the keyboard is
      // hidden.
      @Override public boolean onTouch(View view, MotionEvent motionEvent) {
        hideKeyboard();
        return false;
      }
    });
  }

  /**
   * The footer's loading flag is raised before the presenter fetches the next page; appendResults
   * lowers it again.
   */
  @Override public void onLoadMore() {
    ((BaseListAdapter) mResultList.getAdapter()).setLoadingMore(true);
    mPresenter.nextPage();
  }

  @Override public void showResults(List<Project> results) {
    ((ProjectSearchResultAdapter) mResultList.getAdapter()).hideHeaderView();
    ((ProjectSearchResultAdapter) mResultList.getAdapter()).replaceData(results);
    // A page still loading for an earlier keyword is dropped, so its loading flag ends here.
    ((ProjectSearchResultAdapter) mResultList.getAdapter()).setLoadingMore(false);
  }

  @Override public void appendResults(List<Project> results) {
    ((ProjectSearchResultAdapter) mResultList.getAdapter()).appendData(results);
    ((ProjectSearchResultAdapter) mResultList.getAdapter()).setLoadingMore(false);
  }

  /**
   * The header is added after replaceData because replaceData clears every item, the header
   * included.
   */
  @Override public void showRecommendations(List<Project> results) {
    ((ProjectSearchResultAdapter) mResultList.getAdapter()).replaceData(results);
    ((ProjectSearchResultAdapter) mResultList.getAdapter()).showHeaderView();
  }

  @Override public void showNoResult() {
    mPresenter.getRecommendations();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.wo_search, menu);

    MenuItem searchViewItem = menu.findItem(R.id.search);

    setupSearchView(searchViewItem);

    return true;
  }

  private void setupSearchView(MenuItem searchMenuItem) {
    searchView = (SearchView) searchMenuItem.getActionView();

    // Without this, the SearchView keeps its default maximum width instead of filling the toolbar.
    searchView.setMaxWidth(Integer.MAX_VALUE);
    searchView.setQueryHint("搜索公益项目");

    searchView.setLayoutTransition(new LayoutTransition());
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
      @Override public boolean onQueryTextSubmit(String query) {
        mPresenter.search(query);
        return false;
      }

      @Override public boolean onQueryTextChange(String newText) {
        // Every nonempty edit starts a search, not only a submit; clearing the text empties the
        // list through showResults(null), which also leaves later pages nothing to append to.
        if (!newText.isEmpty()) {
          mPresenter.search(newText);
        } else {
          mTipsView.setVisibility(View.VISIBLE);
          ProjectSearchActivity.this.showResults(null);
        }

        return false;
      }
    });

    searchMenuItem.expandActionView();
    searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
      @Override public boolean onMenuItemActionExpand(MenuItem menuItem) {
        return true;
      }

      @Override public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        // 阻止 SearchView 自动收起
        finish();
        // Returning false vetoes the collapse, so the search view stays open while the activity
        // closes.
        return false;
      }
    });

    // setQuery with submit set to true runs the search listener; clearFocus then drops focus from
    // the field so the keyboard does not stay over the first results.
    if (!TextUtils.isEmpty(initialQuery)) {
      searchView.setQuery(initialQuery, true);
      searchView.clearFocus();
    }
  }

  @Override public void showLoading() {

  }

  @Override public void hideLoading() {

  }

  @Override public void showError(String message) {

  }

  @Override public void hideError() {
    mTipsView.setVisibility(View.GONE);
  }

  @Override protected void onDestroy() {
    mPresenter.detachView();

    super.onDestroy();
  }

  @Override protected void onPause() {
    super.onPause();

    hideKeyboard();
  }

  @Override public void finish() {
    super.finish();
    overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
  }

  @Override protected void onResume() {
    super.onResume();

    // onResume can run before the options menu exists, so searchView may still be null.
    if (searchView != null) {
      searchView.clearFocus();
    }
  }

  private void hideKeyboard() {
    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    // hideSoftInputFromWindow needs a window token, which is taken from the focused view; with
    // nothing focused there is no keyboard to hide.
    if (getCurrentFocus() != null) {
      imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }
  }
}
