/*
 * Supplies an untyped list of items and a title string to callers.
 */
package app.chat;

import java.util.List;

public interface ItemsProvider {
    List getItems();

    String getTitle();
}
