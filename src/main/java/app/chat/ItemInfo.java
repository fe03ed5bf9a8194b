/*
 * Contract for an item shown with a title, a subtitle and an Integer count that may be null.
 */
package app.chat;

public interface ItemInfo {
    String getTitle();

    String getSubtitle();

    Integer getCount();
}
