package app.adapter;

/**
 * A child row of an ExpandableTreeAdapter.
 */
public interface GroupChild extends ListItem {
}
