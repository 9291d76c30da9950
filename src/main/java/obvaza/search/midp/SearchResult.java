/*
 * Empty class that declares no fields or methods of its own.
 */
package obvaza.search.midp;

public class SearchResult {
}
