/*
 * Empty class; SearchEntryFragment creates and keeps one instance.
 */
package app.alvanor.avatarmore.modules.search;

public class SearchEntryStub {
}
