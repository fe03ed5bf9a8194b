/*
 * Empty marker interface; implementers gain no methods from it.
 */
package app.runtime;

public interface Tag {
}
