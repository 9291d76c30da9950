/*
 * Holds the fixed texts of the screens: command labels, form labels, page texts, the help markup
 * and the relation names used as section labels. Every field is a public static final String, read
 * directly by the screens.
 */
package obvaza.aed.midp.s60;

/**
 * The texts the screens show. helpText is page markup; showHelp puts the bullet offset in place of
 * _BULLETOFFSET.
 */
public class Strings {

	// Commands
	public static final String ok = "OK";
	/**
	 * Command labels; History passes back and WelcomeScreen passes ok to the Command constructor.
	 */
	public static final String search = "Search";
	public static final String clear = "Clear";
	public static final String help = "Help";
	public static final String close = "Close";
	public static final String back = "Back";
	public static final String forward = "Forward";
	public static final String favorites = "Favorites";
	public static final String options = "Options";
	public static final String info = "Info";
	public static final String retry = "Retry";
	public static final String about = "About";
	public static final String exit = "Exit";

	// Forms
	public static final String searchTitle = "Search";
	public static final String queryLabel = "Word:";
	public static final String emptyQueryError = "Please enter a word.";
	public static final String serverLabel = "Server host:";
	public static final String userLabel = "User name:";
	public static final String historyTitle = "History";

	// Pages
	public static final String welcomeTitle = "Welcome! Your server:";
	public static final String welcomeText = "Welcome!";
	public static final String welcomeHint = "Choose Search to look up a word.";
	public static final String aboutBody = "An English dictionary for your phone.";
	public static final String aboutFooter = "All rights reserved.";
	public static final String introText = "Type a word and choose OK to look it up.";
	public static final String introFooter = "Use * for any letters and ? for one letter.";
	public static final String lookupTitle = "Looking up";
	public static final String lookupMessage = "your favorites";
	public static final String noticeTitle = "Notice";
	/**
	 * The message UpgradeScreen shows, with noticeTitle, on phones without a keypad.
	 */
	public static final String noticeMessage = "This version is made for phones with a keypad. Please upgrade to the touch version.";
	public static final String messageTitle = "No results for";
	public static final String wordsLabel = "Words:";
	public static final String kindLabel = "Kind:";
	public static final String detailsLabel = "Details";
	public static final String detailsText = "The entries that the link above points to.";

	/**
	 * The help page in BaseScreen markup. <br> comes after <vs> 6 because words are drawn with
	 * their bottom at the cursor: without it, Help would sit at y 6 minus the font height and be
	 * cut off at the top. Each bullet row sets the left offset to 2 and draws image 3, which is 8
	 * pixels wide, so x reaches 10. <lo> 12 then leaves a 2-pixel gap and makes wrapped lines
	 * return under the text. _BULLETOFFSET must be replaced before layout, because layout parses
	 * the token after <vs> with Integer.parseInt and would throw NumberFormatException. The final
	 * <me> makes the whole page entry 0.
	 */
	public static final String helpText = "<vs> 6 <c1> <f3> <br> <center> Help </center> <f1> <br> <lo> 2 <ro> 2 "
			+ "<ig3> <vs> _BULLETOFFSET <lo> 12 OK looks a word up. A word that is not found is searched again for the nearest words. <br> <lo> 2 "
			+ "<ig3> <vs> _BULLETOFFSET <lo> 12 Search lists the words nearest to what you typed. <br> <lo> 2 "
			+ "<ig3> <vs> _BULLETOFFSET <lo> 12 * stands for any letters and ? for one letter. <br> <lo> 2 "
			+ "<ig3> <vs> _BULLETOFFSET <lo> 12 Choose a word to look it up, and a section to open or close it. <br> <lo> 2 "
			+ "<ig3> <vs> _BULLETOFFSET <lo> 12 Left and right go back and forward; 2 and 8 page up and down. <br> <me>";

	// Sections: the relations of a word sense
	public static final String sectionLabelA = "Antonyms";
	public static final String sectionLabelB = "Hypernyms";
	public static final String sectionLabelC = "Hyponyms";
	public static final String sectionLabelD = "Member holonyms";
	public static final String sectionLabelE = "Substance holonyms";
	public static final String sectionLabelF = "Part holonyms";
	public static final String sectionLabelG = "Member meronyms";
	public static final String sectionLabelH = "Substance meronyms";
	public static final String sectionLabelI = "Part meronyms";
	public static final String sectionLabelJ = "Attributes";
	public static final String sectionLabelK = "Derived forms";
	public static final String sectionLabelL = "Entailments";
	public static final String sectionLabelM = "Causes";
	public static final String sectionLabelN = "Also see";
	public static final String sectionLabelO = "Verb groups";
	public static final String sectionLabelP = "Similar to";
	public static final String sectionLabelQ = "Participle of";
	public static final String sectionLabelR = "Pertainyms";
}
