package obvaza.aed.utils;

/**
 * Splits a text on white space. Runs of white space count as one break, so no token is empty.
 */
public class Tokenizer {

	private final String text;

	private int position = 0;

	public Tokenizer(String text) {
		this.text = text;
	}

	public final boolean hasMoreTokens() {
		skipSpace();
		return position < text.length();
	}

	/**
	 * Returns null when no token is left.
	 */
	public final String nextToken() {
		if (!hasMoreTokens())
			return null;
		int start = position;
		while (position < text.length() && !isSpace(text.charAt(position)))
			++position;
		return text.substring(start, position);
	}

	private void skipSpace() {
		while (position < text.length() && isSpace(text.charAt(position)))
			++position;
	}

	private static boolean isSpace(char ch) {
		return ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r';
	}
}
