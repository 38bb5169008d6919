/*
 * Two-level list adapter: group labels are strings in one list, and each group's children sit at
 * the same index of a parallel list of lists. Lookups check indexes against these lists and return
 * null, an empty label or the passed view when a position is missing, so a group index past the
 * end does not throw. Subclasses create and bind the group and child views, and this class then
 * indents each bound view.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.ArrayList;

public abstract class ExpandableTreeAdapter<T_DATA extends GroupChild> extends BaseExpandableListAdapter {
    private ArrayList<String> groups;
    private ArrayList<ArrayList<T_DATA>> childGroups;

    public void clear() {
        // The null checks keep clear from creating lists just to empty them.
        if (groups != null)
            getGroups().clear();

        if (childGroups != null)
            getChildGroups().clear();

        notifyDataSetChanged();
    }

    /**
     * The caller's lists are kept as given, so later edits by the caller change what this adapter
     * serves.
     */
    public void setData(ArrayList<String> groups, ArrayList<ArrayList<T_DATA>> childGroups) {
        this.groups = groups;
        this.childGroups = childGroups;

        notifyDataSetChanged();
    }

    protected abstract View createGroupView();

    protected abstract View createChildView();

    // Left padding of 36dp.
    private void applyIndent(View view) {
        // Rounds to the nearest pixel: at density 2.0, 36*2+0.5 = 72.5 gives 72, and at 1.5, 54.5
        // gives 54. The other three sides are set to zero.
        int px = (int) (36 * view.getContext().getResources().getDisplayMetrics().density + 0.5f);
        view.setPadding(px, 0, 0, 0);
    }

    protected ArrayList<ArrayList<T_DATA>> getChildGroups() {
        if (childGroups == null)
            childGroups = new ArrayList();

        return childGroups;
    }

    protected ArrayList<String> getGroups() {
        if (groups == null)
            groups = new ArrayList();

        return groups;
    }

    protected abstract View bindChildView(View view, T_DATA item);

    protected abstract View bindGroupView(View view, String group);

    protected void setChildGroups(ArrayList<ArrayList<T_DATA>> items) {
        childGroups = items;
    }

    @Override
    public Object getChild(int groupIndex, int childIndex) {
        ArrayList<ArrayList<T_DATA>> children = getChildGroups();
        if (children.size() <= groupIndex)
            return null;
        ArrayList<T_DATA> child = children.get(groupIndex);
        if (child.size() <= childIndex)
            return null;
        return child.get(childIndex);
    }

    @Override
    public long getChildId(int groupIndex, int childIndex) {
        // A missing child gives an id of 0.
        ListItem item = (GroupChild) getChild(groupIndex, childIndex);
        return item == null ? 0 : item.getId();
    }

    @Override
    public View getChildView(int groupIndex, int childIndex, boolean isLastChild, View view, ViewGroup viewGroup) {
        ArrayList<ArrayList<T_DATA>> children = getChildGroups();
        if (children.size() <= groupIndex)
            return view;
        ArrayList<T_DATA> child = children.get(groupIndex);
        if (child.size() <= childIndex)
            return view;
        GroupChild item = child.get(childIndex);
        // A null entry leaves the passed view unbound.
        if (item == null)
            return view;
        if (view == null)
            view = createChildView();

        bindChildView(view, (T_DATA) item);
        // The indent is applied after binding, so it replaces any padding the subclass set.
        applyIndent(view);

        return view;
    }

    @Override
    public int getChildrenCount(int groupIndex) {
        // A group index past the end counts as zero children.
        return getChildGroups().size() <= groupIndex ? 0 : getChildGroups().get(groupIndex).size();
    }

    @Override
    public Object getGroup(int groupIndex) {
        // Out of range gives an empty label, not null, so getGroupView still binds a row with that
        // label.
        return getGroups().size() <= groupIndex ? "" : getGroups().get(groupIndex);
    }

    @Override
    public int getGroupCount() {
        return getGroups().size();
    }

    @Override
    public long getGroupId(int groupIndex) {
        // The group id is simply its position.
        return groupIndex;
    }

    @Override
    public View getGroupView(int groupIndex, boolean isExpanded, View view, ViewGroup viewGroup) {
        Object group = getGroup(groupIndex);
        if (group == null)
            return view;
        if (view == null)
            view = createGroupView();

        bindGroupView(view, group.toString());
        applyIndent(view);

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    protected void setGroups(ArrayList<String> items) {
        groups = items;
    }

    @Override
    public boolean isChildSelectable(int groupIndex, int childIndex) {
        return true;
    }
}
