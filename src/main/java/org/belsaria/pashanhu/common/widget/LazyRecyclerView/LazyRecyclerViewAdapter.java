/*
 * An abstract adapter that keeps a list of LazyViewHolder jobs, which the scroll listener fills
 * and runs. Binding a LazyViewHolder starts its job right away. Once scrolling stops, the listener
 * calls cleanJobs, then addJob for each visible holder, then doJobs.
 */
package org.belsaria.pashanhu.common.widget.LazyRecyclerView;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class LazyRecyclerViewAdapter extends RecyclerView.Adapter {

    private WorkQueue mQueue = new WorkQueue();
    private LazyRecyclerViewBrigde mBridge;

    public void doJobs() {
        mQueue.doJobs();
    }

    public void addJob(LazyViewHolder holder) {
        mQueue.addJob(holder);
    }

    public void cleanJobs() {
        mQueue.cleanJobs();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // postDo does nothing until a job is set, so a subclass must set the job and params before
        // calling super.
        if (holder instanceof LazyViewHolder) {
            ((LazyViewHolder) holder).postDo();
        }
    }

    public void setLazyRecyclerViewBrigde(LazyRecyclerViewBrigde brigde) {
        mBridge = brigde;
    }

    private class WorkQueue {
        private List<LazyViewHolder> workList;

        public WorkQueue() {
            workList = new ArrayList<>();
        }

        /**
         * The list is left intact, so a second call runs the same holders again; only cleanJobs
         * empties it.
         */
        private void doJobs() {
            for (LazyViewHolder holder : workList) {
                holder.postDo();
            }
        }

        private void addJob(LazyViewHolder holder) {
            workList.add(holder);
        }

        private void cleanJobs() {
            workList.clear();
        }
    }
}
