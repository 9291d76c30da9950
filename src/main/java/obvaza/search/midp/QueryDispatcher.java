/*
 * Runs each search query on its own background thread and reports to three listener lists. A start
 * method builds a SearchThread, whose constructor marks the previous thread cancelled and makes
 * itself current. Its run method notifies request listeners, encodes the query as a message, sends
 * it through a QueryConnection, parses the reply with ResponseParser, attaches query parameters
 * and hands the result to result listeners. Send failures and ResponseFormatExceptions go to
 * lookup listeners instead. Cancellation does not stop a running request; it only suppresses
 * delivery afterwards.
 */
package obvaza.search.midp;

import java.util.Vector;

public class QueryDispatcher {

    // ── inner thread: runs one query off the calling thread ───────────────────
    static final class SearchThread extends Thread {
        /**
         * Type codes: 1 basic, 2 fuzzy, 3 wildcard, 4 id fetch, 5 advanced, 6 the "rq" request;
         * only 1 and 6 are named, and start methods cast them to byte.
         */
        private static final char TYPE_BASIC    = 1;
        private static final char TYPE_ACTIVATE = 6;

        private final QueryDispatcher owner;
        /**
         * Selects both the message format and the class the parsed reply is cast to.
         */
        private final byte            type;
        private final String          payload;   // subject of the query
        private final int             offset;    // for id / advanced queries
        private final char            category;  // type character of advanced queries
        private final String[]        headers;   // copied onto detail results
        private final char            flag;      // copied onto detail results

        private final QueryConnection connection = new QueryConnection();
        /**
         * Volatile because a newer thread's constructor sets it from another thread while run
         * reads it.
         */
        private volatile boolean      cancelled;

        /**
         * The owner's current task is set at construction, not at start, so the most recently
         * built thread replaces any earlier one, which is cancelled.
         */
        SearchThread(QueryDispatcher owner,
                     byte type, String payload,
                     int offset, char category,
                     String[] headers, char flag) {

            this.owner   = owner;
            this.type    = type;
            this.payload = payload;
            this.offset  = offset;
            this.category = category;
            this.headers = headers;
            this.flag    = flag;

            // register self
            if (owner.currentTask != null) {
                owner.currentTask.cancelled = true;
            }
            owner.currentTask = this;
        }

        public void run() {
            // Request listeners hear of the query on this worker thread before any network
            // traffic.
            owner.dispatchRequest(type, payload, offset, category, headers, flag);

            String msg = null;

            switch (type) {
                case TYPE_BASIC:{
                    // With payload "cat" this gives "fc=0|lal=150|sq=cat".
                    msg = "fc=0|lal=150|sq=" + payload;
                    break;
                }
                case 2: {
                    msg = "fc=0|fq=" + payload;
                    break;
                }
                case 3: {
                    msg = "fc=0|wq=" + payload;
                    break;
                }
                case 4: {
                    // Id fetches use offset, not payload, which is null for them; offset 42 gives
                    // "fc=0|lal=150|idq=42".
                    msg = "fc=0|lal=150|idq=" + offset;
                    break;
                }
                case 5: {
                    // With offset 7 and category 'n' this gives "fc=0|lal=150|aq=7|type=n".
                    msg = "fc=0|lal=150|aq=" + offset + "|type=" + category;
                    break;
                }
                case TYPE_ACTIVATE: {
                    msg = "fc=0|lal=150|rq";
                    break;
                }
                default: {}
            }

            String raw;

            try {
                raw = connection.send(msg);
            } catch (Exception e) {
                // A failed send reaches lookup listeners even when this thread was cancelled,
                // since the check comes after.
                owner.fireLookupListeners();
                return;
            }

            // A newer query started during the send makes this reply stale, so it is dropped
            // silently.
            if (cancelled) {
                return;
            }

            Object parsed = null;

            // parse
            try {
                parsed = ResponseParser.parse(raw);

                // attach the original query parameters
                if (parsed != null) {
                    // Parameters the reply does not carry are copied onto the parsed object from
                    // this thread's query.
                    if (type == 4 ||
                        type == 5) {

                        // If the parsed object is not of the expected class, the cast throws into
                        // the generic catch below and the object is delivered without these
                        // fields.
                        DetailEntry d = (DetailEntry) parsed;
                        d.headerWords = headers;
                        d.headerKind = flag;

                    } else if (type == 2) {
                        FuzzyResult f = (FuzzyResult) parsed;
                        f.query = payload;

                    } else if (type == 3) {
                        PhraseEntry p = (PhraseEntry) parsed;
                        p.query = payload;
                    }
                }
            } catch (ResponseFormatException e) {
                // A malformed reply goes to lookup listeners and no result is delivered.
                owner.fireLookupListeners();
                return;
            } catch (Exception e) {
                // ignored – whatever was parsed is still delivered
            }

            // Checked again because parsing runs after the first check and a newer query may have
            // started meanwhile.
            if (cancelled) {
                return;
            }

            // Result listeners run on this worker thread, not on the thread that called the start
            // method.
            owner.dispatchResult(parsed, type, payload, offset, category, headers,
                              flag);
        }
    }

    // ── state ─────────────────────────────────────────────────────────────────
    private final Vector requestListeners = new Vector(4);
    private final Vector resultListeners  = new Vector(4);
    private final Vector lookupListeners  = new Vector(4);
    /**
     * Most recently constructed thread; constructing another marks this one cancelled.
     */
    private SearchThread currentTask;

    // ── public API ────────────────────────────────────────────────────────────

    /** Basic lookup, or the "rq" request when hint is set */
    public final void startSearch(String text, boolean hint) {
        // Null or empty text is accepted only in hint mode, because the rq message does not
        // include the text.
        if (!hint && (text == null || text.length() < 1)) {
            return;
        }
        final char type;
        if (hint) {
            type = SearchThread.TYPE_ACTIVATE;
        } else {
            type = SearchThread.TYPE_BASIC;
        }
        new SearchThread(this, (byte) type, text, -1, '\0',
                         null, '\0').start();
    }

    /** Entry fetch by id */
    public final void startIdQuery(int offset, String[] headers, char flag) {
        // Offset and headers are not checked; they pass unchanged into the message and onto the
        // result.
        new SearchThread(this, (byte) 4, null, offset, '\0',
                         headers, flag).start();
    }

    /** Advanced query with a type character */
    public final void startAdvancedQuery(int offset, char category,
                                         String[] headers, char flag) {

        new SearchThread(this, (byte) 5, null, offset, category,
                         headers, flag).start();
    }

    /** Wildcard query: the words that match a pattern with * and ? */
    public final void startWildcardQuery(String word) {
        if (word == null || word.length() < 1) {
            return;
        }
        new SearchThread(this, (byte) 3, word, -1, '\0',
                         null, '\0').start();
    }

    /** Fuzzy query: the words nearest the text */
    public final void startFuzzyQuery(String text) {
        if (text == null || text.length() < 1) {
            return;
        }
        new SearchThread(this, (byte) 2, text, -1, '\0',
                         null, '\0').start();
    }

    public final void addLookupListener(EventListener l) {
        lookupListeners.addElement(l);
    }

    private final void fireLookupListeners() {
        // One new HitBuffer is shared by all lookup listeners of this call; a listener exception
        // is not caught and ends the worker thread.
        HitBuffer     src = new HitBuffer();
        for (int i = 0; i < lookupListeners.size(); i++) {
            EventListener l = (EventListener) lookupListeners.elementAt(i);
            l.onEvent(src);
        }
    }

    private final void dispatchRequest(byte type,
                                       String payload,
                                       int offset,
                                       char category,
                                       String[] headers,
                                       char flag) {
        QueryRequest event = new QueryRequest(type, payload, offset, category,
                                              headers, flag);
        // Listeners are copied first, so one added while others run is not called for this query;
        // each call is guarded so a failing listener stops neither the rest nor the query.
        RequestListener[] snapshot =
                new RequestListener[requestListeners.size()];
        for (int i = 0; i < snapshot.length; i++) {
            snapshot[i] = (RequestListener) requestListeners.elementAt(i);
        }
        for (int i = 0; i < snapshot.length; i++) {
            try {
                snapshot[i].onRequest(event);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    private final void dispatchResult(Object payload,
                                      byte type,
                                      String query,
                                      int offset,
                                      char category,
                                      String[] headers,
                                      char flag) {
        QueryResult event = new QueryResult(payload, type, query, offset,
                                            category, headers, flag);
        ResultListener[] snapshot;
        // Copied under the add and remove lock, so a removal cannot shrink the list mid-copy.
        synchronized (this) {
            snapshot = new ResultListener[resultListeners.size()];
            for (int i = 0; i < snapshot.length; i++) {
                snapshot[i] = (ResultListener) resultListeners.elementAt(i);
            }
        }
        for (int i = 0; i < snapshot.length; i++) {
            try {
                // A listener that throws is logged and the remaining listeners still receive the
                // event.
                snapshot[i].onResult(event);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // ── listener register / unregister methods ────────────────────────
    public synchronized final void addRequestListener(
            RequestListener l) {
        requestListeners.addElement(l);
    }

    public synchronized final void addResultListener(
            ResultListener l) {
        resultListeners.addElement(l);
    }

    public synchronized void removeResultListener(
            ResultListener l) {
        // Vector removes only the first equal entry, so a listener added twice stays registered
        // once.
        resultListeners.removeElement(l);
    }

}
