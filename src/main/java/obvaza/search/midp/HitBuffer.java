package obvaza.search.midp;

/**
 * Has no fields or methods; it only marks a failed lookup.
 */
public class HitBuffer {
}
