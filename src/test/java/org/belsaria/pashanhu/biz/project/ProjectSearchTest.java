package org.belsaria.pashanhu.biz.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import im.ycz.zrouter.Nav;
import im.ycz.zrouter.ZRouteActivity;

import org.belsaria.pashanhu.AppTestEnv;
import org.belsaria.pashanhu.TestingJMFApplication;
import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.biz.project.api.entity.Project;
import org.belsaria.pashanhu.biz.project.search.ProjectSearchActivity;
import org.belsaria.pashanhu.common.ui.paginate.Footer;
import org.belsaria.pashanhu.common.ui.paginate.Header;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import me.drakeet.multitype.MultiTypeAdapter;

@Config(application = TestingJMFApplication.class)
@RunWith(RobolectricTestRunner.class)
public class ProjectSearchTest {
    @Rule
    public final AppTestEnv env = new AppTestEnv();

    /** Search from the page's URL, paging, an empty keyword, no result → the promoted list, open a result. */
    @Test
    public void searchPagesFallsBackToPromotedAndOpensAResult() {
        for (int i = 1; i <= 21; i++) {
            env.server.addProject("植树计划 " + i, "种一棵树", "desc", "绿色基金", "进行中", "环保", false);
        }
        // The search page's URL (as the home and project tabs open it) may carry the keyword.
        Nav.from(env.app).to("/app/projectSearch.html?query=植树");
        Intent route = shadowOf(env.app).getNextStartedActivity();
        env.start(ZRouteActivity.class, route);
        Intent search = shadowOf(env.app).getNextStartedActivity();
        assertEquals(ProjectSearchActivity.class.getName(), search.getComponent().getClassName());
        ProjectSearchActivity activity = env.start(ProjectSearchActivity.class, search).get();
        AppTestEnv.waitUntil(() -> activity.findViewById(R.id.search_src_text) != null);
        EditText query = activity.findViewById(R.id.search_src_text);
        RecyclerView list = activity.findViewById(R.id.list_wo_search_results);
        MultiTypeAdapter adapter = (MultiTypeAdapter) list.getAdapter();

        // A full first page (20) gets the loading footer. The keyword fills the search box, which
        // searches on the change and again on the submit: both answers are in before paging on.
        AppTestEnv.waitUntil(() -> env.server.requests("/api2/search/projectQuery").size() == 2);
        AppTestEnv.settle();
        assertEquals(21, adapter.getItemCount());
        assertEquals("植树", env.server.lastRequest("/api2/search/projectQuery").json().getString("query"));
        assertEquals(0, env.server.lastRequest("/api2/search/projectQuery").json().getIntValue("start"));
        assertTrue(adapter.getItems().get(20) instanceof Footer);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_wo_search_tips).getVisibility());

        // Scrolling to the end asks for the next page; a short page ends paging (no footer).
        list.scrollBy(0, 100000);
        AppTestEnv.waitUntil(() -> adapter.getItemCount() == 21 && adapter.getItems().get(20) instanceof Project);
        assertEquals(20, env.server.lastRequest("/api2/search/projectQuery").json().getIntValue("start"));
        assertEquals("植树计划 21", ((Project) adapter.getItems().get(20)).getTitle());
        // The last row on screen is that project's card, not the loading footer it replaced.
        View lastRow = list.getLayoutManager().findViewByPosition(20);
        assertEquals("植树计划 21", ((TextView) lastRow.findViewById(R.id.tv_wo_item_title)).getText().toString());

        // An empty keyword empties the list and shows the tips again, without a request.
        int searches = env.server.requests("/api2/search/projectQuery").size();
        query.setText("");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, adapter.getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_wo_search_tips).getVisibility());
        assertEquals(searches, env.server.requests("/api2/search/projectQuery").size());

        // No match: the promoted projects are shown under the "no result" header.
        query.setText("无此项目");
        AppTestEnv.waitUntil(() -> adapter.getItemCount() == 3);
        assertTrue(adapter.getItems().get(0) instanceof Header);
        assertEquals("推荐", env.server.lastRequest("/api2/v2/project/getPromotedProjects").json().getString("tagType"));
        Project promoted = (Project) adapter.getItems().get(1);

        // Tapping a card opens the project's page through the router.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZRouteActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(promoted.getHref(), opened.getDataString());
        assertTrue(opened.getDataString().endsWith("#/project-detail/" + promoted.getId()));
    }
}
