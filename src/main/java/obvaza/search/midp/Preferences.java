/*
 * Keeps one shared set of user preferences and persists it in the MIDP record store named "prefs".
 * getInstance loads the object lazily on its first call; loadFromStore creates the store with two
 * empty records when it has none, and otherwise decodes record 1 (settings) and record 2 (last
 * query). Setters change fields and call saveToStore, which re-encodes both records in the same
 * field order. setLastQuery alone leaves saving to a later call, and updateSettings can notify
 * change listeners before saving.
 */
package obvaza.search.midp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class Preferences {

    // ── singleton ─────────────────────────────────────────────────────
    private static Preferences instance;

    // ── running fields ───────────────────────────────
    private int     recordVersion = 0;
    /**
     * These defaults stay in effect when the store is new or a record fails to decode.
     */
    private int     sortMode      = 1;
    private int     lastIndex     = 0;
    private String  userName      = "";
    private String  serverHost    = "";
    private boolean firstRunDone  = false;
    private String  lastQuery     = "";

    // ── settings listeners ────────────────────────────────────────────
    private final Vector settingsListeners = new Vector(4);

    /**
     * Objects made with this constructor are separate from the shared one that getInstance returns
     * and that saveToStore always writes.
     */
    public Preferences() {
    }

    /**
     * Does nothing after the first call because instance is assigned before any reading; a failed
     * load still leaves an object holding defaults.
     */
    private static void loadFromStore() {
        if (instance != null) {
            return;
        }
        instance = new Preferences();

        RecordStore rs = null;
        DataInputStream dis = null;
        try {
            // Passing true creates the store on first run, which saveToStore depends on because it
            // opens without creating.
            rs = RecordStore.openRecordStore("prefs", true);
            // RMS numbers records from 1, so on an empty store these two adds yield the IDs 1 and
            // 2 that saveToStore later overwrites with setRecord.
            if (rs.getNumRecords() == 0) {
                // reserve two empty slots
                rs.addRecord(null, 0, 0);   // record #1 — settings
                rs.addRecord(null, 0, 0);   // record #2 — last query
            } else {
                // ── record #1 — settings ──────────────────────────
                try {
                    // getRecord returns null for a record with no data, which is how the reserved
                    // empty slots read back; the defaults then remain.
                    byte[] data = rs.getRecord(1);
                    if (data != null) {
                        dis = new DataInputStream(
                                new ByteArrayInputStream(data));
                        // Read order must match the write order in saveToStore: int, int, int,
                        // UTF, UTF, boolean. A truncated record keeps the fields already read and
                        // defaults for the rest.
                        instance.recordVersion = dis.readInt();
                        instance.sortMode      = dis.readInt();
                        instance.lastIndex     = dis.readInt();
                        instance.serverHost    = dis.readUTF();
                        instance.userName      = dis.readUTF();
                        instance.firstRunDone  = dis.readBoolean();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try { if (dis != null) dis.close(); } catch (Exception ig) {}
                }

                // ── record #2 — last query ───────────────────
                try {
                    // Decoded in its own try, so a damaged settings record does not stop the last
                    // query from loading.
                    byte[] b = rs.getRecord(2);
                    if (b != null) {
                        dis = new DataInputStream(
                                new ByteArrayInputStream(b));
                        instance.lastQuery = dis.readUTF();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try { if (dis != null) dis.close(); } catch (Exception e) {}
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { if (rs != null) rs.closeRecordStore(); } catch (Exception e) {}
        }
    }

    // ── save to record store ───────────────────────────────────
    public static void saveToStore() {
        // Nothing is saved before the first getInstance, since no values have been loaded yet.
        if (instance == null) {
            return;
        }

        RecordStore rs = null;
        DataOutputStream dos = null;
        try {
            // Opened without creating, so if the store does not exist this throws and nothing is
            // written.
            rs = RecordStore.openRecordStore("prefs", false);

            // ── record #1 — settings ──────────────────
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                // This order defines the record 1 layout that loadFromStore reads back.
                dos.writeInt    (instance.recordVersion);
                dos.writeInt    (instance.sortMode);
                dos.writeInt    (instance.lastIndex);
                dos.writeUTF    (instance.serverHost);
                dos.writeUTF    (instance.userName);
                dos.writeBoolean(instance.firstRunDone);
                byte[] b = baos.toByteArray();
                rs.setRecord(1, b, 0, b.length);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try { if (dos != null) dos.close(); } catch (Exception e) {}
            }

            // ── record #2 — last query ────────────────────────
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                dos.writeUTF(instance.lastQuery);
                byte[] b = baos.toByteArray();
                rs.setRecord(2, b, 0, b.length);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try { if (dos != null) dos.close(); } catch (Exception e) {}
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { if (rs != null) rs.closeRecordStore(); } catch (Exception e) {}
        }
    }

    // ── singleton accessor ────────────────────────────────────────────
    public static Preferences getInstance() {
        if (instance == null) {
            loadFromStore();
        }
        return instance;
    }

    // ─────────────────────────────────────────────────────────────────
    // Public accessor surface
    // ─────────────────────────────────────────────────────────────────

    public String  getUserName()    { return userName;   }
    public String  getServerHost()  { return serverHost; }

    public void updateSettings(String serverHost,
                               String userName,
                               boolean fire) {

        if (userName == null || serverHost == null) {
            userName = serverHost = "";
            saveToStore();
            return;
        }
        this.userName   = userName;
        this.serverHost = serverHost;
        // Listeners run synchronously before the save; an exception from one propagates out and
        // the save below is skipped.
        if (fire) {
            notifySettingsListeners();
        }
        saveToStore();
    }

    public boolean isFirstRunDone()             { return firstRunDone;     }

    public void    markFirstRunDone() {
        this.firstRunDone = true;
        saveToStore();
    }

    public String  getLastQuery()               { return lastQuery;      }
    public void    setLastQuery(String q)  {
        // Null becomes empty because writeUTF throws on null, which would leave record 2
        // unwritten.
        if (q == null) {
            q = "";
        }
        // Not saved here; the value reaches the store only on the next saveToStore call.
        this.lastQuery = q;
    }

    // ── add settings-event listener ──
    public void addSettingsListener(ChangeListener l) {
        // Duplicates are kept, so a listener added twice is notified twice.
        settingsListeners.addElement(l);
    }

    private void notifySettingsListeners() {
        // One Event is shared by all listeners, called in registration order; it carries
        // recordVersion and sortMode as loaded plus the current userName.
        Event e = new Event(recordVersion, sortMode, userName);
        for (int i = 0; i < settingsListeners.size(); i++) {
            ChangeListener l = (ChangeListener) settingsListeners.elementAt(i);
            l.onChange(e);
        }
    }

}
