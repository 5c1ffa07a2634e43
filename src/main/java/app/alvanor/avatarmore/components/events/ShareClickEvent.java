/*
 * Declares an empty event type with no fields or methods.
 */
package app.alvanor.avatarmore.components.events;

public class ShareClickEvent {
}
