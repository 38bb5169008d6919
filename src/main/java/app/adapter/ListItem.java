/*
 * Declares the row contract: each row reports its own long id.
 */
package app.adapter;

/**
 * A row of a data adapter. The id is what BaseDataAdapter.getItemId reports.
 */
public interface ListItem {
    long getId();
}
