package com.galvorio.callbacks;

import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.ControlGroup;
import com.galvorio.ui.Heading;
import com.galvorio.ui.KeyValueStore;
import com.galvorio.ui.Page;
import com.galvorio.ui.Task;
import com.galvorio.ui.ValueUtils;

/**
 * Shown over the last game of a course module once it ends: the module's header and its new point
 * total. setModule must run before the page is shown; setPoints may run again afterwards.
 */
public class ModuleCompleteScreen extends Page
{
    private KeyValueStore module;
    private int points;
    private Heading pointsLabel;

    @Override
    protected void onBuild()
    {
        ControlGroup group = addDefaultControl();

        group.addHeadingOnly("Module Complete").setStyle(getTheme().getStyle("CONTAINER_TITLE_INSTRUCTION"));
        group.addHeadingOnly(module.get("CRS_HEADER"));
        pointsLabel = group.addHeadingOnly("");
        setPoints(points);

        group.addInputOnly("Close").addClickAction(createAction(new ActionWrapper(new Task()
        { @Override public void execute() {
            close();
        } } )));
    }

    public void setModule(KeyValueStore module)
    {
        this.module = module;
    }

    public void setPoints(int points)
    {
        this.points = points;

        if (pointsLabel != null)
        {
            pointsLabel.setText("Module points: " + ValueUtils.formatThousands(points));
        }
    }
}
