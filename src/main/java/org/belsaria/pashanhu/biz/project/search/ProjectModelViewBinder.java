/*
 * Binds Project items into card rows for the MultiType search list. Each holder finds its views
 * once and fills them from the bound project in bindData. Tapping a card opens the project's href
 * through Nav.
 */
package org.belsaria.pashanhu.biz.project.search;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import im.ycz.zrouter.Nav;

import me.drakeet.multitype.ItemViewBinder;

import org.belsaria.pashanhu.biz.project.R;
import org.belsaria.pashanhu.biz.project.api.entity.Project;

class ProjectModelViewBinder extends ItemViewBinder<Project, ProjectModelViewBinder.WoItemHolder> {


  @NonNull
  @Override
  protected WoItemHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
                                            @NonNull ViewGroup parent) {
    View root = inflater.inflate(R.layout.project_item_card, parent, false);
    return new WoItemHolder(root);
  }

  @Override
  protected void onBindViewHolder(@NonNull WoItemHolder holder, @NonNull Project item) {
    holder.bindData(item);
  }

  static class WoItemHolder extends RecyclerView.ViewHolder {
    private TextView mTitleView;
    private TextView mIntroView;
    private ImageView mCoverView;
    private TextView mOrganizationView;
    private TextView mFollowingCountView;
    private TextView mStatusView;
    /**
     * Set on each bind and read by the click listener, so a recycled card opens the project it
     * currently shows.
     */
    private Project wo;

    public WoItemHolder(final View itemView) {
      super(itemView);

      mCoverView = (ImageView) itemView.findViewById(R.id.img_wo_item_cover);
      mTitleView = (TextView) itemView.findViewById(R.id.tv_wo_item_title);
      mIntroView = (TextView) itemView.findViewById(R.id.tv_wo_item_intro);
      mOrganizationView = (TextView) itemView.findViewById(R.id.tv_wo_item_organization);
      mFollowingCountView = (TextView) itemView.findViewById(R.id.tv_wo_item_following);
      mStatusView = (TextView) itemView.findViewById(R.id.tv_wo_item_state);

      // The listener is made once per holder and reads wo at click time, so bindData must run
      // before a tap can act.
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          Nav.from(itemView.getContext()).to(wo.getHref());
        }
      });
    }

    public void bindData(Project wo) {
      this.wo = wo;

      Glide.with(itemView.getContext())
        .load(wo.getImage())
        .asBitmap()
        .placeholder(R.color.default_image_placeholder)
        .error(R.color.default_image_placeholder)
        .into(mCoverView);

      mTitleView.setText(wo.getTitle());
      // TextUtils.isEmpty treats null and "" alike, so a missing summary falls back to the
      // description and a missing organization to a fixed placeholder text.
      mIntroView.setText(TextUtils.isEmpty(wo.getSummary()) ? wo.getDesc() : wo.getSummary());
      mOrganizationView.setText(TextUtils.isEmpty(wo.getOrganization()) ? "未知" : wo.getOrganization());
      // Concatenating with "" passes a String; an int argument would select setText(int), which
      // reads a string resource id.
      mFollowingCountView.setText(wo.getFollowNum()+"");

      mStatusView.setText(wo.getStatus());
    }
  }


}
