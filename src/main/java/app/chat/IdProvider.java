/*
 * Contract for anything that can report a string id on request.
 */
package app.chat;

public interface IdProvider {
    String getId();
}
