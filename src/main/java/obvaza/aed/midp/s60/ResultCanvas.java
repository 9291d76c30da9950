/*
 * Renders search results as markup strings that BaseScreen lays out, and turns link clicks, keys
 * and commands into navigation or new queries. The dispatcher's request listener shows an alert
 * for a started query, and its result listener wraps a result in a ViewState and navigates to it.
 * When the Navigator reports an entry holding a ViewState, renderCurrent builds markup for its
 * content type (dictionary, fuzzy or wildcard) and shows this canvas. Scroll position, selected
 * link and per-section expanded flags live in the ViewState, so revisiting an entry through back
 * or forward restores them.
 */
package obvaza.aed.midp.s60;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import obvaza.search.midp.ChangeListener;
import obvaza.search.midp.DetailEntry;
import obvaza.search.midp.EntryCallback;
import obvaza.search.midp.EntryData;
import obvaza.search.midp.Event;
import obvaza.search.midp.FuzzyMatch;
import obvaza.search.midp.FuzzyResult;
import obvaza.search.midp.Navigator;
import obvaza.search.midp.PhraseEntry;
import obvaza.search.midp.Preferences;
import obvaza.search.midp.QueryDispatcher;
import obvaza.search.midp.QueryRequest;
import obvaza.search.midp.QueryResult;
import obvaza.search.midp.RequestListener;
import obvaza.search.midp.ResultCallback;
import obvaza.search.midp.ResultListener;
import obvaza.search.midp.SearchResult;
import obvaza.search.midp.WordEntry;
import obvaza.search.midp.WordForm;

public class ResultCanvas extends BaseScreen implements CommandListener,
		ClickHandler {

	private static int padLeft = 15 * 60;

	private static int padTop = 35 * 60;

	private static int padRight = 70 * 60;

	private static int padBottom = 1700;

	private final Style style = new Style();

	private final ScreenHost screens;

	private ViewState viewState;

	private final QueryDispatcher engine;

	public ResultCanvas(ScreenHost screens) {
		super(padLeft, padTop, padRight, padBottom, true);

		this.engine = AED.getInstance().getSearchEngine();
		this.screens = screens;

		// Back and forward are created here but only added by updateCommands, according to the
		// Navigator history.
		this.searchCommand = new Command(Strings.search, Command.SCREEN, 1);
		this.helpCommand = new Command(Strings.help, Command.SCREEN, 2);
		this.backCommand = new Command(Strings.back, Command.SCREEN, 3);
		this.forwardCommand = new Command(Strings.forward, Command.SCREEN, 4);
		this.optionsCommand = new Command(Strings.options, Command.SCREEN, 5);

		// Without a keypad, help is added later by the settings listener registered at the end of
		// the constructor.
		if (Device.hasKeypad())
			this.addCommand(helpCommand);

		this.addCommand(searchCommand);
		this.addCommand(optionsCommand);
		this.setCommandListener(this);

		// Create a canvas style and give it to the base screen.
		style.colorBlack = 0;
		style.colorWhite = 0xFFFFFF;
		style.colorLightBlue = 0x71B2F2;
		style.colorBlue = 0x0082D3;
		style.colorPaleBlue = 0xDFE9F2;
		style.colorRed = 0xFF0000;
		style.colorDarkBlue = 0x0069C1;

		style.font1 = ScreenHost.font1;
		style.font2 = ScreenHost.font2;
		style.font3 = ScreenHost.font3;
		style.font4 = ScreenHost.font4;

		style.image1 = ScreenHost.image1;
		style.image2 = ScreenHost.image2;
		style.image3 = ScreenHost.image3;
		style.image4 = ScreenHost.image4;
		style.image5 = ScreenHost.image5;
		style.image6 = ScreenHost.image6;
		style.wrapText = true;

		style.lineGap = 1;
		style.defaultFont = ScreenHost.font2;

		super.setStyle(style);

		// Vertical offsets that center text within an image row.
		int rowHeight = ScreenHost.image3.getHeight();
		this.fontHeight = style.font2.getHeight();
		this.smallFontHeight = style.font4.getHeight();

		// Example: a 20-pixel image row and a 14-pixel font give (20 - 14) / 2 + 14 - 2 = 15.
		this.headingY = (rowHeight - this.fontHeight) / 2
				+ this.fontHeight - 2;

		this.linkY = (rowHeight - this.smallFontHeight) / 2
				+ this.smallFontHeight - 2;

		// The toggle row is as high as the larger of icon and font,
		// rounded up to an even number.
		this.iconHeight = ScreenHost.image1.getHeight();
		this.iconWidth = ScreenHost.image1.getWidth();
		// Example: a 15-pixel icon and a 14-pixel font give 15, rounded to 16, so iconPadY is (16
		// - 15) / 2 = 0.
		this.rowHeight = Math.max(this.iconHeight, this.fontHeight);
		if (this.rowHeight % 2 != 0)
			++this.rowHeight;
		this.iconPadY = (this.rowHeight - this.iconHeight) / 2;

		// Register handlers with the parent.
		super.addLinkListener(new LinkClickListener() {
			public void onLinkClick(LinkEvent ev) {
				ResultCanvas.this.handleLinkClick(ev);
			}
		});

		// handleNavigation uses this to store scroll position and selection into the ViewState
		// still shown.
		Navigator.addNavigateListener(new ResultCallback() {
			public void onResult(SearchResult ev) {
				ResultCanvas.this.handleNavigation(ev);
			}
		});

		// The Navigator hands back the entry it moved to; only ViewState entries are rendered, so
		// back and forward redraw stored results without a new query.
		Navigator.addEntryListener(new EntryCallback() {
			public void onEntry(EntryData ev) {
				ResultCanvas.this.handleViewChange(ev);
			}
		});

		this.engine.addRequestListener(new RequestListener() {
			public void onRequest(QueryRequest ev) {
				ResultCanvas.this.handleSearchRequest(ev);
			}
		});
		this.engine.addResultListener(new ResultListener() {
			public void onResult(QueryResult ev) {
				ResultCanvas.this.handleResult(ev);
			}
		});

		// Otherwise the help command is added on a settings change.
		if (!Device.hasKeypad()) {
			Preferences.getInstance().addSettingsListener(new ChangeListener() {
				public void onChange(Event ev) {
					ResultCanvas.this.addCommand(helpCommand);
				}
			});
		}
	}

	/**
	 * Clears the base screen's content by passing null.
	 */
	public final void reset() {
		super.setContent(null);
	}

	/**
	 * Content types other than the three below leave the screen unchanged. Each branch builds the
	 * markup, refreshes back and forward from the Navigator history, then brings this canvas to
	 * the front.
	 */
	private final void renderCurrent() {
		if (this.viewState == null)
			return;
			
		if (this.viewState.content instanceof DetailEntry) {
			this.showDictionaryResult(
					(DetailEntry) this.viewState.content);
			this.updateCommands();
			this.screens.show(this);
		} else if (this.viewState.content instanceof FuzzyResult) {
			this.showFuzzyResult(
					(FuzzyResult) this.viewState.content);
			this.updateCommands();
			this.screens.show(this);
		} else if (this.viewState.content instanceof PhraseEntry) {
			this.showWildcardResult(
					(PhraseEntry) this.viewState.content);
			this.updateCommands();
			this.screens.show(this);
		}
	}

	/**
	 * Parallel to posNames by index: an entry whose pos is '4' gets the heading at index 0,
	 * "Noun". The order here is also the sort order of dictionary entries.
	 */
	private static final char[] posCodes = { '4', '5', '3', '1', '2', };

	/**
	 * Parallel to sectionLabels. A section's index here is the number in "_FT_" links and the
	 * column in the expanded flags.
	 */
	private static final char[] sectionKeys = { 'a', 'b', 'c', 'd', 'e', 'f',
			'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', };

	private String[] sectionLabels = { Strings.sectionLabelA, Strings.sectionLabelB,
			Strings.sectionLabelC, Strings.sectionLabelD, Strings.sectionLabelE,
			Strings.sectionLabelF, Strings.sectionLabelG, Strings.sectionLabelH,
			Strings.sectionLabelI, Strings.sectionLabelJ, Strings.sectionLabelK,
			Strings.sectionLabelL, Strings.sectionLabelM, Strings.sectionLabelN,
			Strings.sectionLabelO, Strings.sectionLabelP, Strings.sectionLabelQ,
			Strings.sectionLabelR, };

	private String[] posNames = { "Noun", "Verb", "Adverb", "Adjective",
			"Adjective Satellite", };

	// Markup for one entry: its header and its section toggles.
	private final void appendEntry(int index, StringBuffer sb) {
		WordEntry[] entries = ((DetailEntry) this.viewState.content).entries;
		this.appendEntryHeader(entries, index, sb);
		this.appendFormToggles(entries, index, sb);
		sb.append("<lo> 0 <ro> 0 <hr> <vs> -7 ");
	}

	private final void showDictionaryResult(final DetailEntry detail) {
		super.setLayout(ScreenSize.isPortrait());

		final WordEntry[] sourceArray = detail.entries;
		// Sorting happens once per DetailEntry; the sorted flag stops a revisit from sorting
		// again. Within one pos code the original order is kept, so pos codes '1','4','4' become
		// '4','4','1'.
		if (!detail.sorted) {
			// Order the entries by part of speech.
			final WordEntry[] sortedEntries = new WordEntry[sourceArray.length];
			int sortedCount = 0;
			int posIndex, entryIndex;
			for (posIndex = 0; posIndex < ResultCanvas.posCodes.length; ++posIndex)
				for (entryIndex = 0; entryIndex < sourceArray.length; ++entryIndex)
					if (sourceArray[entryIndex].pos == ResultCanvas.posCodes[posIndex])
						sortedEntries[sortedCount++] = sourceArray[entryIndex];
			detail.entries = sortedEntries;
			detail.sorted = true;
		}
		final WordEntry[] entries = detail.entries;

		final StringBuffer sb = new StringBuffer();

		int entIndex;
		// Allocated only once per ViewState, so toggled sections survive back, forward and a
		// re-render after a size change.
		if (this.viewState.expanded == null) {
			// One expanded flag per entry and section.
			this.viewState.expanded = new boolean[entries.length][sectionKeys.length];
		}
		// The index passed here is the entryIndex that handleLinkClick later reads from a link,
		// and the row it uses in expanded.
		for (entIndex = 0; entIndex < entries.length; ++entIndex) {
			this.appendEntry(entIndex, sb);
			sb.append("<me>");
		}
		this.appendResultHeader(detail, sb);
		super.setContent(sb.toString(), this.viewState.scrollPosition, this.viewState.selectedHref, this.viewState.selectedEntry);
	}

	private final void appendResultHeader(final DetailEntry detail,
			final StringBuffer sb) {
		// No header words means no header block at all.
		if (detail.headerWords == null) return;

		sb.append("<lo> 0 <ro> 0 <vs> 10 ");
		sb.append("<c4> <bg> 1 <vs> 1 <c5> <bg> 1000 <c1> <f2> <br> <hs> 2 ");
		sb.append("<ig3> <vs> ").append(this.headingY).append(" <lo> 12 ");
		sb.append(Strings.wordsLabel).append(" <f1> ");
		// Joins the words with commas: {"a", "b"} yields "a, b ".
		for (int index = 0; index < detail.headerWords.length; index++) {
			sb.append(detail.headerWords[index]);
			if (detail.headerWords.length > (index + 1))
				sb.append(", ");
			else sb.append(" ");
		}
		sb.append("<br> <vs> 3 <f2> ").append(Strings.kindLabel).append(" <f1> '");
		int kindIndex = 0;
		// Linear search for the section label: headerKind 'c' stops at index 2 and shows
		// sectionLabelC.
		while (kindIndex < sectionKeys.length && sectionKeys[kindIndex] != detail.headerKind)
			++kindIndex;
		sb.append(this.sectionLabels[kindIndex]);
		sb.append("' <br> <lo> 2 ");
		sb.append("<ig3> <vs> ").append(this.headingY).append(" <lo> 12 ");
		sb.append("<f1> ").append(Strings.detailsLabel).append(" <f1> <br> ").append(Strings.detailsText)
				.append(" <vs> 9 <lo> 0 <ro> 0 <c4> <bg> 1 <vs> 1 <c2> "
						+ "<bg> 1000 <vs> 3 <me> ");
	}

	private final void appendEntryHeader(final WordEntry[] entries,
			final int index, final StringBuffer sb) {
		final WordEntry entry = entries[index];
		// A part-of-speech heading is written only where a new pos run starts, which relies on the
		// sort above. For pos codes '4','4','1' headings appear before entries 0 and 2.
		if (index == 0 || entries[index - 1].pos != entry.pos) {
			int posIndex = 0;
			while (posIndex < posCodes.length
					&& ResultCanvas.posCodes[posIndex] != entry.pos)
				++posIndex;

			sb.append(" <vs> 8 <ig5> <f4> <br> <vs> 2 <center> ");
			sb.append(this.posNames[posIndex]);
			sb.append(" </center> <vs> 5 ");
		}

		/* Links for each word of the entry. */
		sb.append("<hs> 2 <vs> 8 <ig3> <lo> 11 <ro> 2 <vs> ").append(this.linkY).append(" <f4> <c2> ");
		int wordIndex = 0;
		final int wordLength = entry.words.length;
		// Each word links to itself; a click takes the plain-word branch of handleLinkClick and
		// starts a search. The last word has no trailing comma.
		for (wordIndex = 0; wordIndex < wordLength; ++wordIndex) {
			final String word = entry.words[wordIndex];
			sb.append("<a href=\"");
			sb.append(word);
			sb.append("\"> ");
			sb.append(word);
			if (wordIndex < wordLength - 1)
				sb.append(", </a> ");
			else
				sb.append(" </a> ");
		}
		sb.append(" <c1> <br> <lo> 20 <f3> ");
		sb.append(entry.gloss);
		sb.append(" <vs> 4 ");
	}

	private final void appendFormToggles(final WordEntry[] entries,
			final int index, final StringBuffer sb) {
		final WordForm[] forms = entries[index].forms;

		// Entries without forms get no section rows.
		if (forms != null && forms.length >= 1) {

			final boolean[][] expanded = this.viewState.expanded;
			int kindIndex, listIndex, formIndex;
			// Sections are written in sectionKeys order. The toggle row is written at the first
			// form of a section, rowWritten stops a second row for later forms of that kind, and
			// an expanded section lists all its forms at once and then breaks.
			for (kindIndex = 0; kindIndex < sectionKeys.length; kindIndex++) {
				boolean rowWritten = false; // false on each new kind
				for (formIndex = 0; formIndex < forms.length; formIndex++) {
					if (forms[formIndex].kind == sectionKeys[kindIndex]) {
						if (!rowWritten) {
							sb.append(" <f2> <vs> 2 <ro> ")
									.append(10).append(" ")
									.append("<bg> ").append(this.rowHeight)
									.append(" <mh> <hs> ")
									.append((this.iconPadY + this.iconWidth) * -1 + 1)
									.append(" <vs> ").append(this.iconPadY)
									.append(" <a href=\"_FT_").append(kindIndex)
									.append("\"> ");
							// The icon shows whether the section is open: image 2 when expanded,
							// image 1 when collapsed.
							if (expanded[index][kindIndex])
								sb.append("<ig2> ");
							else
								sb.append("<ig1> ");
							sb.append(" </a> <vs> ")
									.append(this.iconPadY * -1 - this.style.lineGap)
									.append(" <rh> ").append("<br> <hs> 3 <c2> ")
									.append(this.sectionLabels[kindIndex])
									.append(" <c1> <rh> ")
									.append("<vs> ")
									.append((this.style.lineGap + this.fontHeight)
											* -1 + this.style.lineGap
											+ this.rowHeight).append(" ");
							rowWritten = true;
						}
						if (expanded[index][kindIndex]) {
							sb.append("<c4> <bg> 1 <vs> 1 <c5> <bg> ")
									.append(10000).append(" <f1> ");
							int listCount = 0;
							// Scanning starts at the first form of this kind, since earlier forms
							// were checked by the outer loop and did not match.
							listIndex = formIndex;
							while (listIndex < forms.length) {
								final WordForm form = forms[listIndex];
								if (form.kind == sectionKeys[kindIndex]) {
									++listCount;
									sb.append("<br> <hs> 6 <c1> - ")
											.append("<c5> <lo> ")
											.append(32).append(" ");
									for (int wordIndex = 0; wordIndex < form.words.length; wordIndex++) {
										final String formText = form.words[wordIndex];
										// The href is "_ID_", the form id and the section key,
										// e.g. "_ID_123b"; handleLinkClick cuts off the prefix and
										// the last character to recover 123 and 'b'.
										sb.append("<a href=\"_ID_")
												.append(form.id)
												.append(sectionKeys[kindIndex])
												.append("\"> ")
												.append(formText);
										if (wordIndex < form.words.length - 1)
											sb
													.append(", </a> ");
										else
											sb.append(" </a> ");
									}
									sb.append("<lo> ").append(
											20).append(" ");
								}
								++listIndex;
							}
							// "Search all" appears only for sections with 2 to 120 forms. Its href
							// carries the entry id and section key in the same layout as "_ID_"
							// links.
							if (listCount > 1 && listCount <= 120) {
								sb.append(" <br> <hs> 6 <f2> ")
										.append("<a href=\"_SA_")
										.append(entries[index].id)
										.append(sectionKeys[kindIndex])
										.append("\"> Search all </a> ");
							}
							sb.append("<vs> 3 <c4> <bg> 1 <vs> ").append(1)
									.append(" <c2> <bg> ").append(10000)
									.append(" <c1> ");
							// All forms of this section were listed in the while loop, so the rest
							// of the for loop is skipped.
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Shows the wildcard query and a numbered list of matching words, each linking to a normal
	 * search for that word.
	 */
	private final void showWildcardResult(final PhraseEntry entry) {
		super.setLayout(ScreenSize.isPortrait());

		final String[] words = entry.words;
		final StringBuffer sb = new StringBuffer();
		final int rowHeight = style.image3.getHeight();
		final int smallFontHeight = style.font4.getHeight();
		final int linkY = (rowHeight - smallFontHeight) / 2
				+ smallFontHeight - 2;
		// Minimum of 10 pixels. Example: if "8. " measures 12 pixels, items 1 to 9 get a left
		// offset of 14; from item 10 the wider "88. " measure is used.
		int indexWidth = style.font2.stringWidth("8. ");
		if (indexWidth < 10)
			indexWidth = 10;
		int doubleDigitWidth = style.font2.stringWidth("88. ");
		if (doubleDigitWidth < 10)
			doubleDigitWidth = 10;

		sb.append("<vs> 8 <ig5> <f4> <br> <vs> 2 ");
		sb.append("<center> Result for </center> <br> <center> wildcard search </center> ");
		sb.append(" <br> <me> <c4> <bg> 1 <vs> 1 <c5> <bg> 1000 <lo> 2 <ro> 2 <f1> <c1> <br> <vs> -8 <ig3> <vs> ");
		sb.append(linkY);
		sb.append(" <hs> 9 ")
				.append("Your search term was:")
				.append(" <f2> ")
				.append(entry.query);
		sb.append(" <br> <f1> ")
				.append("The matches are listed below.");
		sb.append(" <lo> 0 <ro> 0 <vs> 4 <c4> <bg> 1 <vs> 1 <c2> "
				+ "<bg> 1000 <vs> 14 <me>");
		for (int index = 0; index < words.length; index++) {
			sb.append("<f2> <br> <vs> 2 ").append("<lo> 2 <ro> 2 ")
					.append((index + 1)).append(". <f1> ")
					.append("<c2> <lo> ");
			if (index < 9)
				sb.append(indexWidth + 2);
			else
				sb.append(doubleDigitWidth + 2);

			sb.append(" <a href=\"").append(words[index])
					.append("\"> ").append(words[index])
					.append(" </a> ").append("<me>");
		}
		sb.append(" <vs> 8 <me>");

		super.setContent(sb.toString(), this.viewState.scrollPosition, this.viewState.selectedHref, this.viewState.selectedEntry);
	}

	/**
	 * Same list layout as the wildcard result, plus a bar after each word whose right offset comes
	 * from the match score.
	 */
	private final void showFuzzyResult(final FuzzyResult result) {
		super.setLayout(ScreenSize.isPortrait());

		final FuzzyMatch[] matches = result.matches;
		final StringBuffer sb = new StringBuffer();
		final int rowHeight = style.image3.getHeight();
		final int smallFontHeight = style.font4.getHeight();
		final int linkY = (rowHeight - smallFontHeight) / 2
				+ smallFontHeight - 2;
		int indexWidth = style.font2.stringWidth("8. ");
		if (indexWidth < 10)
			indexWidth = 10;
		int doubleDigitWidth = style.font2.stringWidth("88. ");
		if (doubleDigitWidth < 10)
			doubleDigitWidth = 10;

		sb.append("<vs> 8 <ig5> <f4> <br> <vs> 2 ");
		sb.append("<center> Result for </center> <br> <center> fuzzy search </center> ");
		sb.append(" <br> <me> <c4> <bg> 1 "
				+ "<vs> 1 <c5> <bg> 1000 <lo> 2 <ro> 2 <f1> "
				+ "<c1> <br> <vs> -8 <ig3> <vs> ").append(linkY)
				.append(" <hs> 9 ")
				.append("Your search term was:")
				.append(" <f2> ").append(result.query);
		sb.append(" <br> <f1> ")
				.append("The closest matches are listed below.");
		sb.append(" <lo> 0 <ro> 0 <vs> 4 <c4> <bg> 1 <vs> 1 <c2> "
				+ "<bg> 1000 <vs> 10 <me>");

		int score;
		final int queryLength = result.query.length();
		// Bars start 28 pixels before the right edge of the usable width.
		final int barLeft = this.getUsableWidth() - 28;
		// Example: a 5-character query gives a bar unit of 4; a 30-character query gives 0, raised
		// to 1.
		int barsize = 24 / queryLength;
		if (barsize < 1) barsize = 1;
		int resultIndex;
		for (resultIndex = 0; resultIndex < matches.length; ++resultIndex) {
			final FuzzyMatch matchItem = matches[resultIndex];
			final String word = matchItem.word;
			score = matchItem.score;
			sb.append("<f2> <br> <vs> 6 <lo> 2 <ro> 30 ")
					.append(resultIndex + 1)
					.append(". <f1> ").append("<c2> <lo> ");
			if (resultIndex < 9)
				sb.append(indexWidth + 2);
			else
				sb.append(doubleDigitWidth + 2);

			sb.append(" <a href=\"").append(word)
					.append("\"> ").append(word).append(" </a> ");

			// Bar that is shorter the higher the score (the edit distance), so closer matches get
			// longer bars.
			sb.append("<mh> <vs> -10 <hs> 1 <ig6> <vs> ")
					.append(2).append(" <lo> ")
					.append(barLeft)
					.append(" <ro> ").append(score * barsize+4).append(" <c4> <bg> 5 ")
					.append("<vs> 7 <me>");
		}
		sb.append(" <vs> 8 <me>");
		super.setContent(sb.toString(), this.viewState.scrollPosition, this.viewState.selectedHref, this.viewState.selectedEntry);
	}

	/**
	 * Reads position and selection only while this canvas is the current screen, so values from
	 * another screen never overwrite them. Failures are printed, not passed on. selectedEntry is
	 * updated only when a link is selected.
	 */
	private final void saveViewState() {
		try {
			if (this.viewState == null)
				return;
			if (this.screens.getCurrent() != this)
				return;

			this.viewState.scrollPosition = this.getScrollPosition();
			if (this.getSelectedLink() == null) {
				this.viewState.selectedHref = null;
			} else {
				this.viewState.selectedHref = this.getSelectedLink().href;
				this.viewState.selectedEntry = this.getSelectedLink().entryIndex;
			}
		} catch (Throwable thr) {
			thr.printStackTrace();
		}
	}

	/**
	 * Maps the request kind to an alert title and text. Kind 6 depends on the keypad, kinds 4 and
	 * 5 show an empty alert, and any other kind shows nothing.
	 */
	private final void handleSearchRequest(final QueryRequest ev) {
		if (ev.kind == 1) {
			Navigator.navigate(new AlertScreen(
					Strings.lookupTitle, ev.text, false));
		} else if (ev.kind == 6) {
			if (Device.hasKeypad())
				Navigator
						.navigate(new AlertScreen(
								Strings.lookupTitle,
								Strings.lookupMessage, false));
			else
				Navigator.navigate(new AlertScreen(Strings.noticeTitle,
						Strings.noticeMessage, true));
		} else if (ev.kind == 2) { // fuzzy search
			Navigator.navigate(new AlertScreen("Fuzzy search for", ev.text, false));
		} else if (ev.kind == 3) { // wildcard search
			Navigator.navigate(new AlertScreen("Wildcard search for", ev.text, false));
		} else if (ev.kind == 4) {
			Navigator.navigate(new AlertScreen("", "", false));
		} else if (ev.kind == 5) {
			Navigator.navigate(new AlertScreen("", "", false));
		}
	}

	private final void handleResult(final QueryResult ev) {
		// A null result of kind 1 is retried as a fuzzy query; other kinds show the text, or an
		// empty message when the text is null.
		if (ev.result == null) {
			if (ev.kind == 1) {
				AED.getInstance().getSearchEngine().startFuzzyQuery(
						ev.text);
			} else {
				final String msg = (ev.text != null) ? ev.text : "";
				Navigator.navigate(new InfoScreen2(msg));
			}
			return;
		}
		// The new ViewState is rendered through handleViewChange once the Navigator reports it as
		// the current entry.
		Navigator.navigate(
				new ViewState(ev.result));
	}

	private final void handleNavigation(final SearchResult ev) {
		// Saves only while the Navigator's current entry is still this canvas's ViewState.
		if (this.viewState == null || Navigator.current() != this.viewState) {
			return;
		}
		this.saveViewState();
	}

	private final void handleViewChange(final EntryData ev) {
		if (ev == null || ev.data == null)
			return;
		// Entries of other screens are ignored, so viewState keeps the last result shown.
		if (!(ev.data instanceof ViewState))
			return;
		this.viewState = (ViewState) ev.data;
		this.renderCurrent();
	}

	/**
	 * Hrefs beginning with '_' are handled here and never searched; any other href is a word to
	 * search for.
	 */
	public final void handleLinkClick(final LinkEvent ev) {
		final String uri = ev.link.href;
		if (uri.length() < 1)
			return;

		// Links starting with '_' are commands of this screen.
		if (uri.charAt(0) == '_') {
			if (uri.startsWith("_FT_")) { // Toggle a section
				final boolean[][] expanded = this.viewState.expanded;
				// "_FT_3" parses to section 3. Only that entry's flag flips, and only its markup
				// is rebuilt and passed to updateEntry together with the uri.
				final int kindIndex = Integer.parseInt(uri.substring(4, uri
						.length()));
				final short entryIndex = ev.link.entryIndex;
				expanded[entryIndex][kindIndex] = !expanded[entryIndex][kindIndex];

				final StringBuffer sb = new StringBuffer();
				this.appendEntry(entryIndex, sb);
				super.updateEntry(sb.toString(), entryIndex, uri);
			} else if (uri.startsWith("_ID_")) { // Show a link by ID
				// "_ID_123b" gives id 123 from the text between the prefix and the last character,
				// and kind 'b' from the last character.
				final int linkId = Integer.parseInt(uri.substring(4, uri
						.length() - 1));
				final short entryIndex = ev.link.entryIndex;
				final char linkKind = uri.charAt(uri.length() - 1);
				final String[] words = ((DetailEntry) this.viewState.content).entries[entryIndex].words;
				this.engine.startIdQuery(linkId, words, linkKind);
				return;
			} else if (uri.startsWith("_SA_")) { // Search all forms of a section
				final short entryIndex = ev.link.entryIndex;
				final int entryId = Integer.parseInt(uri.substring(4, uri
						.length() - 1));
				final char sectionKey = uri.charAt(uri.length() - 1);
				final String[] words = ((DetailEntry) this.viewState.content).entries[entryIndex].words;
				// The section key is passed both as the second and the last argument.
				this.engine.startAdvancedQuery(entryId, sectionKey, words,
						sectionKey);
				return;
			}
			return;
		}

		// With a keypad the flag is always false; otherwise it is true only for words picked from
		// fuzzy or wildcard lists.
		if (Device.hasKeypad()) {
			this.engine.startSearch(uri, false);
		} else {
			if (this.viewState.content instanceof FuzzyResult
					|| this.viewState.content instanceof PhraseEntry) {
				this.engine.startSearch(uri, true);
			} else
				this.engine.startSearch(uri, false);
		}
	}
	
	protected void keyPressed(int keyCode) {
		final int gameAction = this.getGameAction(keyCode);
		// Keys 8 and 2 page only on dictionary results; an exception, for example from a null
		// viewState, is caught and the key goes on to the base class.
		if (keyCode == Canvas.KEY_NUM8) {
			try {
				if (this.viewState.content instanceof DetailEntry) {
					this.pageDown();
					return;
				}
			} catch (Exception thr) {
			}
		} else if (keyCode == Canvas.KEY_NUM2) {
			try {
				if (this.viewState.content instanceof DetailEntry) {
					this.pageUp();
					return;
				}
			} catch (Exception thr) {
			}
		} else if (gameAction == Canvas.LEFT) {
			if (Navigator.canGoBack()) {
				Navigator.back();
				return;
			}
		} else if (gameAction == Canvas.RIGHT && Navigator.canGoForward()) {
			Navigator.forward();
			return;
		}
		super.keyPressed(keyCode);
	}
	
	
	private final Command backCommand, forwardCommand, searchCommand, helpCommand,
			optionsCommand;

	/**
	 * Both history commands are removed and then re-added as the Navigator allows, so the menu
	 * matches the current history position.
	 */
	private void updateCommands() {
		try {
			this.removeCommand(backCommand);
		} catch (Exception exc) {
		}
		try {
			this.removeCommand(forwardCommand);
		} catch (Exception exc) {
		}
		if (Navigator.canGoBack())
			this.addCommand(backCommand);
		if (Navigator.canGoForward())
			this.addCommand(forwardCommand);
	}

	public void commandAction(Command c, Displayable s) {
		if (c == backCommand) {
			if (Navigator.canGoBack()) {
				Navigator.back();
			}
		} else if (c == forwardCommand) {
			if (Navigator.canGoForward()) {
				Navigator.forward();
			}
		} else if (c == searchCommand) {
			Navigator.navigate(new SearchScreen());
		} 
		else if (c == optionsCommand) {
			Navigator.navigate(new OptionsScreen());
		}
		else if (c == helpCommand) {
			Navigator.navigate(new AboutScreen2());
		}
	}


	/**
	 * ScreenSize is updated first because each render calls setLayout(ScreenSize.isPortrait()).
	 * Re-rendering happens only while this canvas is on the display.
	 */
	protected void sizeChanged(int w, int h) {
		super.sizeChanged(w, h);
		ScreenSize.setSize(w, h);

		if (Display.getDisplay(AED.getInstance()).getCurrent() == this) {
			this.renderCurrent();
		}
	}

	/**
	 * Vertical offsets computed once in the constructor from image 3 and the fonts.
	 */
	private final int headingY, linkY;

	/**
	 * Row metrics for the section toggles, computed once in the constructor.
	 */
	int fontHeight, smallFontHeight, iconHeight, iconWidth, rowHeight, iconPadY;

}
