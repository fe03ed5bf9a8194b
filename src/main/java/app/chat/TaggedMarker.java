/*
 * Declares no methods; implementing it adds only the type itself.
 */
package app.chat;

public interface TaggedMarker {
}
