/*
 * Carries the chosen Project over the bus; a null project means the default row, or no row, was
 * selected.
 */
package org.belsaria.pashanhu.topic.publish;

import org.belsaria.pashanhu.topic.data.model.Project;

public class ChooseProjectEvent {

    private Project project;

    public ChooseProjectEvent(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }
}
