/*
 * Base for units of work posted to the background task service. Each instance takes its id from
 * the clock when constructed, and equality uses only that id and the concrete class.
 */
package org.belsaria.pashanhu.task;

import java.util.Calendar;

/**
 * 后台任务
 */
public abstract class BackgroundTask {
    private long id;

    public BackgroundTask() {
        id = Calendar.getInstance().getTimeInMillis();
    }

    public abstract void execute();

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BackgroundTask that = (BackgroundTask) o;

        return id == that.id;

    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits of the id into one int.
        return (int) (id ^ (id >>> 32));
    }
}
