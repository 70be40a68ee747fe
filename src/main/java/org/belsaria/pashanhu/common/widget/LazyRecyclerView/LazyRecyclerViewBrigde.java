/*
 * Links a LazyRecyclerView and a LazyRecyclerViewAdapter so that both hold the same bridge. A
 * bridge can only be built through the nested creator, which checks that both parts are set;
 * getScrollState forwards to the view.
 */
package org.belsaria.pashanhu.common.widget.LazyRecyclerView;

public class LazyRecyclerViewBrigde {
    private LazyRecyclerView mRecyclerView;
    private LazyRecyclerViewAdapter mAdapter;

    /**
     * The constructor registers itself with both sides, so a newer bridge replaces an older one in
     * each.
     */
    private LazyRecyclerViewBrigde(LazyRecyclerView r, LazyRecyclerViewAdapter a) {
        mRecyclerView = r;
        mAdapter = a;
        mRecyclerView.setLazyRecyclerViewBrigde(this);
        mAdapter.setLazyRecyclerViewBrigde(this);
    }

    public int getScrollState() {
        return mRecyclerView.getScrollState();
    }

    public static class LazyRecyclerViewBrigdeCreator {
        /**
         * Both values persist between create calls, so one creator can build several bridges.
         */
        private LazyRecyclerView sView = null;
        private LazyRecyclerViewAdapter sAdapter = null;

        public LazyRecyclerViewBrigdeCreator set(LazyRecyclerView view) {
            sView = view;
            return this;
        }

        public LazyRecyclerViewBrigdeCreator set(LazyRecyclerViewAdapter a) {
            sAdapter = a;
            return this;
        }

        /**
         * Throws if either part is missing; each successful call makes a new bridge.
         */
        public LazyRecyclerViewBrigde create() {
            if (sView == null) {
                throw new RuntimeException("LazyRecyclerView can't be null!");
            }
            if (sAdapter == null) {
                throw new RuntimeException("LazyRecyclerViewAdapter can't be null!");
            }
            return new LazyRecyclerViewBrigde(sView, sAdapter);
        }
    }
}
