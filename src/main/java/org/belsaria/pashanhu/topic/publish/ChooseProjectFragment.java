/*
 * Screen that lets the user pick one project, or the default no-project option, and reports the
 * choice. The list's first row is always a DefaultChoice, followed by ProjectChoice rows that
 * ChooseProjectPresenter delivers through showProjects; the preselected row comes from the
 * "projectId" intent extra, where 0 means the default. A click on any row first runs the shared
 * itemCheckedListener, which unchecks every checked choice, and then the clicked row marks its own
 * model and checkbox. The toolbar action calls confirm, which posts a ChooseProjectEvent and
 * finishes the activity.
 */
package org.belsaria.pashanhu.topic.publish;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.belsaria.pashanhu.Globals;
import org.belsaria.pashanhu.JMFEnvironment;
import org.belsaria.pashanhu.common.bus.JMFBus;
import org.belsaria.pashanhu.common.ui.fragment.NativePage;
import org.belsaria.pashanhu.common.utils.ViewUtil;
import org.belsaria.pashanhu.common.widget.HackyMovementMethod;
import org.belsaria.pashanhu.common.widget.HtmlTextView;
import org.belsaria.pashanhu.topic.R;
import org.belsaria.pashanhu.topic.data.model.Project;

public class ChooseProjectFragment extends NativePage implements ChooseProjectView {

    /**
     * Project id from the launching activity; 0 selects the default row, any other value checks
     * the matching project once projects arrive.
     */
    private int currentProjectId;

    /**
     * Backing list shared with the adapter, so indexes into it are adapter positions; index 0 is
     * always the DefaultChoice.
     */
    private Items items;
    private ProgressBar loadingIndicator;

    /**
     * Clears the current selection before the clicked row checks itself. It unchecks the model of
     * each checked choice, and also the checkbox of the holder at that index if it is on screen;
     * rows off screen redraw from the model when they are bound again.
     */
    private OnItemCheckedListener itemCheckedListener = position -> {
        for (Object item : items) {
            // 取消其他的已选择项目
            if (item instanceof SingleChoice && ((SingleChoice) item).isChecked()) {
                ((SingleChoice) item).setChecked(false);
                int index = items.indexOf(item);
                // Both row holders implement ChoiceHolder, so the cast holds for either row type.
                ChoiceHolder choiceHolder = (ChoiceHolder) this.projectListView.findViewHolderForAdapterPosition(index);
                if (choiceHolder != null) {
                    choiceHolder.setChecked(false);
                }
            }
        }
    };

    private ChooseProjectPresenter presenter = new ChooseProjectPresenter();
    private RecyclerView projectListView;

    @Override
    protected int getContentLayout() {
        return R.layout.fragment_choose_project;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getToolbar().setNavigationIcon(R.drawable.ic_nav_close);

        projectListView = view.findViewById(R.id.list_projects);
        loadingIndicator = view.findViewById(R.id.pb_loading);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), linearLayoutManager.getOrientation());
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_project_cadidate));
        projectListView.setLayoutManager(linearLayoutManager);
        projectListView.addItemDecoration(dividerItemDecoration);
        MultiTypeAdapter adapter = new MultiTypeAdapter();
        ProjectViewBinder projectViewBinder = new ProjectViewBinder();
        DefaultViewBinder defaultViewBinder = new DefaultViewBinder();
        // Both binders share one listener, so a click in either row type also clears a selection
        // held by the other type.
        projectViewBinder.setOnItemCheckedListener(itemCheckedListener);
        defaultViewBinder.setOnItemCheckedListener(itemCheckedListener);
        // The adapter routes each item to a binder by its class.
        adapter.register(DefaultChoice.class, defaultViewBinder);
        adapter.register(ProjectChoice.class, projectViewBinder);

        items = new Items();

        // The activity must be started with extras, because getExtras() is used without a null
        // check.
        currentProjectId = getActivity().getIntent().getExtras().getInt("projectId", 0);
        // Until projects load, the list holds only the default row, checked when no project was
        // preselected.
        items.add(new DefaultChoice(currentProjectId == 0));
        adapter.setItems(items);
        projectListView.setAdapter(adapter);

        // Always-shown "完成" action that confirms the current choice.
        getToolbar().getMenu()
                .add(Menu.NONE, 0, Menu.NONE, "完成")
                .setOnMenuItemClickListener(menuItem -> {
                    confirm();
                    return true;
                })
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Loading starts only after items and the adapter exist, because the presenter's callbacks
        // write into them.
        presenter.loadProjects();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onViewCreated, so the view is attached by the time loadProjects
        // calls back into it.
        presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching also disposes the pending load, so no callback reaches this destroyed
        // fragment.
        presenter.detachView();
    }

    @Override
    public void showProjects(List<ProjectChoice> projects) {
        // Rebuilds the list with a fresh DefaultChoice followed by the projects. With
        // currentProjectId 5 and projects 3 and 5, the default row is unchecked and only project 5
        // is checked; with currentProjectId 7 no row is checked, and confirm would then report
        // null.
        items.clear();
        items.add(new DefaultChoice(currentProjectId == 0));

        for (ProjectChoice choice : projects) {
            if (choice.getProject().getId() == currentProjectId) {
                choice.setChecked(true);
            }
        }
        items.addAll(projects);
        // A full refresh is used because any row may have changed.
        projectListView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void showNoProjects() {
        // Only reveals the empty-state view; the default row stays in the list and can still be
        // chosen.
        findViewById(R.id.ll_no_projects).setVisibility(View.VISIBLE);
    }

    @Override
    public void confirm() {
        // Takes the first checked choice in list order. A checked DefaultChoice, or no checked row
        // at all, yields a null project in the event.
        SingleChoice result = null;
        for (Object choice : items) {
            if (choice instanceof SingleChoice && ((SingleChoice) choice).isChecked()) {
                result = (SingleChoice)choice;
                break;
            }
        }

        Project project = result instanceof ProjectChoice ? ((ProjectChoice) result).getProject() : null;
        // The event is posted before the activity finishes, so subscribers get it as this screen
        // closes.
        JMFBus.get().post(new ChooseProjectEvent(project));
        getActivity().finish();
    }

    @Override
    public void showLoading() {
        loadingIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Receives the adapter position of the clicked row, before that row marks itself checked.
     */
    private interface OnItemCheckedListener {
        void onItemChecked(int position);
    }

    /**
     * Model of the no-project row; the constructor value replaces the field's initial true.
     */
    public static class DefaultChoice implements SingleChoice {
        private boolean checked = true;

        public DefaultChoice(boolean checked) {
            this.checked = checked;
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        @Override
        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }


    /**
     * Model of one project row. visibleIntro caches the intro HTML built on the first bind, so
     * later binds reuse it instead of measuring again.
     */
    public static class ProjectChoice implements SingleChoice {
        private Project project;
        private boolean checked;
        private String visibleIntro;

        public ProjectChoice(Project project) {
            this.project = project;
            this.checked = false;
        }

        @Override
        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        @Override
        public boolean isChecked() {
            return checked;
        }

        public Project getProject() {
            return project;
        }

        public String getVisibleIntro() {
            return visibleIntro;
        }

        public void setVisibleIntro(String visibleIntro) {
            this.visibleIntro = visibleIntro;
        }
    }

    /**
     * Implemented by both row holders so the listener can uncheck a visible row without knowing
     * its type.
     */
    private static interface ChoiceHolder {

        boolean isChecked();
        void setChecked(boolean checked);
    }

    /**
     * Common model type of the rows; confirm and the listener pick out rows by this interface.
     */
    public static interface SingleChoice {

        boolean isChecked();
        void setChecked(boolean checked);
    }

    /**
     * Binds the default row. The listener must be set before rows are created, because each holder
     * copies it in onCreateViewHolder.
     */
    private static class DefaultViewBinder extends ItemViewBinder<DefaultChoice, DefaultViewBinder.DefaultChoiceHolder> {

        protected OnItemCheckedListener listener;

        @Override
        @NonNull
        protected DefaultChoiceHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_user_project_default, parent, false);
            DefaultChoiceHolder holder = new DefaultChoiceHolder(view);
            holder.setOnItemCheckedListener(listener);
            return holder;
        }

        @Override
        protected void onBindViewHolder(@NonNull DefaultChoiceHolder holder, @NonNull DefaultChoice item) {
            holder.bindData(item);
        }

        public void setOnItemCheckedListener(OnItemCheckedListener listener) {
            this.listener = listener;
        }


        static class DefaultChoiceHolder extends RecyclerView.ViewHolder implements ChoiceHolder {

            private OnItemCheckedListener listener;
            private DefaultChoice choice;
            private CheckBox checkBox;

            public DefaultChoiceHolder(View itemView) {
                super(itemView);
                checkBox = itemView.findViewById(R.id.cb_project_selection);
                // Clicks are handled by the whole row, not the checkbox, so the click handler
                // below controls the checked state.
                checkBox.setClickable(false);
                // The order matters: the listener first unchecks every choice, including this one
                // if it was already checked, and only then is this choice checked; the other way
                // round nothing would stay selected.
                itemView.setOnClickListener(view -> {
                    if (listener != null) {
                        listener.onItemChecked(getAdapterPosition());
                    }
                    choice.setChecked(true);
                    checkBox.setChecked(true);
                    checkBox.setVisibility(View.VISIBLE);
                });
            }

            /**
             * The checkbox is shown only when checked; INVISIBLE keeps its space for unchecked
             * rows.
             */
            public void bindData(DefaultChoice item) {
                this.choice = item;
                checkBox.setChecked(item.isChecked());
                checkBox.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
            }

            public void setOnItemCheckedListener(OnItemCheckedListener listener) {
                this.listener = listener;
            }

            @Override
            public void setChecked(boolean checked) {
                checkBox.setChecked(checked);
                checkBox.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public boolean isChecked() {
                return checkBox.isChecked();
            }
        }
    }

    /**
     * Binds project rows; as with the default binder, the listener must be set before holders are
     * created.
     */
    private static class ProjectViewBinder extends ItemViewBinder<ProjectChoice, ProjectViewBinder.ProjectHolder> {

        protected OnItemCheckedListener listener;

        @Override
        @NonNull
        protected ProjectHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
            View view = inflater.inflate(R.layout.item_user_project_candidate, parent, false);
            ProjectHolder holder = new ProjectHolder(view);
            holder.setOnItemCheckedListener(listener);
            return holder;
        }

        @Override
        protected void onBindViewHolder(@NonNull ProjectHolder holder, @NonNull ProjectChoice item) {
            holder.bindData(item);
        }

        public void setOnItemCheckedListener(OnItemCheckedListener listener) {
            this.listener = listener;
        }

        static class ProjectHolder extends RecyclerView.ViewHolder implements View.OnClickListener, ChoiceHolder {

            /**
             * Static, so one value is shared by every ProjectHolder; 0 means not yet computed.
             */
            private static int introTvWidth;
            private OnItemCheckedListener listener;
            private ProjectChoice project;

            private ImageView coverIv;
            private TextView titleTv, introTv;
            private CheckBox checkBox;

            public ProjectHolder(View itemView) {
                super(itemView);
                coverIv = itemView.findViewById(R.id.img_project_item_cover);
                titleTv = itemView.findViewById(R.id.tv_project_name);
                introTv = itemView.findViewById(R.id.tv_project_intro);
                checkBox = itemView.findViewById(R.id.cb_project_selection);
                checkBox.setClickable(false);

                itemView.setOnClickListener(this);
                // The intro is given the same listener so taps on it select the row as taps
                // elsewhere do.
                introTv.setOnClickListener(this);

                // width available to the intro text, computed once
                if (introTvWidth == 0) {
                    // Screen width less the fixed widths in the row. For example, if dp2px gives 3
                    // px per dp on a 1080 px screen: 1080 - 96 - 180 - 36 - 30 - 90 = 648.
                    introTvWidth = Globals.getDisplayMetrics().widthPixels
                            - ViewUtil.dp2px(16) * 2
                            - ViewUtil.dp2px(60)
                            - ViewUtil.dp2px(12) - ViewUtil.dp2px(10)
                            - ViewUtil.dp2px(30);
                }
            }

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemChecked(getAdapterPosition());
                }
                project.setChecked(true);
                checkBox.setChecked(true);
                checkBox.setVisibility(View.VISIBLE);
            }

            public void bindData(ProjectChoice item) {

                project = item;

                // The cover loads as a bitmap; a failed load shows the placeholder color.
                Glide.with(itemView.getContext()).load(project.getProject().getImage())
                        .asBitmap()
                        .error(R.color.default_image_placeholder)
                        .into(coverIv);
                titleTv.setText(project.getProject().getTitle());
                // A null or empty description becomes "", so the concatenation below never inserts
                // "null".
                String intro = TextUtils.isEmpty(project.getProject().getDesc())
                        ? ""
                        : project.getProject().getDesc();

                // Built only once per ProjectChoice; later binds reuse the stored HTML.
                if (TextUtils.isEmpty(project.getVisibleIntro())) {
                    // The 7-character prefix " 了解更多> " is measured with the intro and cut to about
                    // 1.8 line widths, so the real link added later fits in the space the prefix
                    // held; substring(7) then drops the prefix and keeps the cut intro with its
                    // ellipsis.
                    String testIntroResult = TextUtils.ellipsize(" 了解更多> " + intro,
                            introTv.getPaint(), introTvWidth * 1.8f, TextUtils.TruncateAt.END)
                            .toString();

                    // Link to the project's detail page on the environment's domain, keyed by
                    // project id.
                    String learnMore = " <a href=\"" + JMFEnvironment.getDomainWithScheme() + "/static/wxd/index.html#/project-detail/" + project.getProject().getId() + "\">了解更多></a> ";


                    project.setVisibleIntro(testIntroResult.substring(7) + learnMore);
                }

                // The stored HTML is parsed on each bind. removeUnderlines runs after
                // setMovementMethod, which makes the TextView hold its text as a Spannable, so the
                // cast holds.
                introTv.setText(Html.fromHtml(project.getVisibleIntro()));
                introTv.setMovementMethod(HackyMovementMethod.getInstance());
                HtmlTextView.removeUnderlines((Spannable) introTv.getText());

                // Checkbox state comes from the model, so a recycled holder shows the right
                // selection.
                checkBox.setVisibility(project.isChecked() ? View.VISIBLE : View.INVISIBLE);
                checkBox.setChecked(project.isChecked());
            }

            public void setOnItemCheckedListener(OnItemCheckedListener listener) {
                this.listener = listener;
            }

            @Override
            public void setChecked(boolean checked) {
                checkBox.setChecked(checked);
                checkBox.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
            }

            @Override
            public boolean isChecked() {
                return checkBox.isChecked();
            }
        }
    }
}
