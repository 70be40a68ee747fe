/*
 * A holder whose per-row work is a Job run on an AsyncTask. The task calls doing on a background
 * thread with the stored params, then calls done on the main thread and marks the job as done.
 * Each postDo call starts a fresh task, so setJob and setParams must come first.
 */
package org.belsaria.pashanhu.common.widget.LazyRecyclerView;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class LazyViewHolder extends RecyclerView.ViewHolder {

    private Object mParams;
    private Job mJob;

    /**
     * Stays false until a task finishes, and the scroll listener resets it.
     */
    private boolean bJobDone = false;

    public LazyViewHolder(View itemView) {
        super(itemView);
    }

    public void postDo() {
        if (mJob != null) {
            LazyViewHolderTask task = new LazyViewHolderTask(mJob);
            // mParams is passed as one vararg element, so doing receives an array like {mParams}.
            task.execute(mParams);
        }
    }

    public void setParams(Object params) {
        mParams = params;
    }

    public void setJob(Job job) {
        mJob = job;
    }

    public boolean isJobDone() {
        return bJobDone;
    }

    public void setJobDone(boolean b) {
        bJobDone = b;
    }

    private class LazyViewHolderTask extends AsyncTask {

        private Job job;

        public LazyViewHolderTask(Job j) {
            job = j;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return job.doing(params);
        }

        @Override
        protected void onPostExecute(Object o) {
            job.done(o);
            // The flag is set only after done has returned on the main thread.
            setJobDone(true);
        }
    }

    public interface Job {
        Object doing(Object... htmls);

        void done(Object o);
    }


}
