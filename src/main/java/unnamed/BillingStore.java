package unnamed;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Per-item SMS billing state. It reads comma-separated price, count and command lists from JAD
 * properties. It keeps a remaining-message count per item in record 1 of a record store named "~"
 * plus the MIDlet name.
 */
public final class BillingStore {
    private static String[] priceLabels;
    private MIDlet midlet;
    /**
     * Set false when a send starts. The sender thread sets it true only after a message went out
     * and the count was decremented.
     */
    public static boolean working;
    private RecordStore store;
    private String storeName;
    private byte[] records;
    private String fullText;
    private String shortText;
    private RecordWriter sender;
    private int index;
    /**
     * Holds the last JAD read problem as text. Readers overwrite it but never clear it after a
     * successful read.
     */
    public static String lastError;
    private PriceTable priceTable;
    private int mode;
    private String priceKey;
    private String countKey;
    public String cpid;
    public String gameId;
    public String channel;
    
    static {
        // Fragments that getPriceText joins around numbers. Indexes 0 to 3 form the full-price
        // text; 4, 5, 2 and 3 form the partly-sent text.
        BillingStore.priceLabels = new String[] { "只需信息费", "元，需发送", "条短信，", "元/条（不含通信费）", "您已发送", "条短信，还需发送" };
        BillingStore.working = false;
        BillingStore.lastError = null;
    }
    
    public BillingStore(final MIDlet midlet) {
        this.midlet = null;
        this.storeName = null;
        this.records = null;
        this.fullText = null;
        this.shortText = null;
        this.sender = null;
        this.index = 0;
        this.priceKey = null;
        this.countKey = null;
        this.cpid = null;
        this.gameId = null;
        this.channel = null;
        this.midlet = midlet;
        this.priceTable = new PriceTable(midlet);
        // Mode 0 uses the SmsPrice/SmsCount keys and mode 1 uses DoPrice/DoCount. Any other mode
        // leaves both keys null.
        this.mode = PriceTable.getMode();
        if (this.mode == 0) {
            this.priceKey = "SmsPrice";
            this.countKey = "SmsCount";
        }
        else if (this.mode == 1) {
            this.priceKey = "DoPrice";
            this.countKey = "DoCount";
        }
        // Each property read is guarded on its own, so one failure leaves only that field null.
        try {
            this.cpid = midlet.getAppProperty("CPID");
        }
        catch (Exception ex) {}
        try {
            this.gameId = midlet.getAppProperty("GameID");
        }
        catch (Exception ex2) {}
        try {
            this.channel = midlet.getAppProperty("Channel");
        }
        catch (Exception ex3) {}
        // Runs last because it needs mode and countKey set above.
        this.initStore();
    }
    
    /**
     * Builds the prompt for one item. Example: price "2" and count "3" with 3 stored gives the
     * full text with total 6 (3 × 2). With 1 stored it gives the partly-sent text: 2 sent, 1 still
     * needed.
     */
    public final String getPriceText(final int index) {
        final String priceProperty = this.readPriceProperty(index);
        String countProperty = this.readCountProperty(index);
        int max;
        try {
            // Counts below 1 are raised to 1. A non-numeric count falls back to "1", so the text
            // also shows 1.
            max = Math.max(1, Integer.parseInt(countProperty));
        }
        catch (NumberFormatException ex) {
            countProperty = "1";
            max = 1;
        }
        // A stored count of zero or less, as after the last message was sent, is reset to the full
        // count.
        if (this.records[index] <= 0) {
            this.records[index] = (byte)max;
        }
        if (max == 1 || this.records[index] == max) {
            // A missing price reads as "0", giving a total of 0.
            return new StringBuffer(String.valueOf(BillingStore.priceLabels[0])).append(max * Integer.parseInt(priceProperty)).append(BillingStore.priceLabels[1]).append(countProperty).append(BillingStore.priceLabels[2]).append(priceProperty).append(BillingStore.priceLabels[3]).toString();
        }
        return new StringBuffer(String.valueOf(BillingStore.priceLabels[4])).append(max - this.records[index]).append(BillingStore.priceLabels[5]).append(this.records[index]).append(BillingStore.priceLabels[2]).append(priceProperty).append(BillingStore.priceLabels[3]).toString();
    }
    
    /**
     * Builds the destination (shortText) and payload (fullText) for the item, then starts a fresh
     * RecordWriter thread that sends them.
     */
    public final void startSend(final int index) {
        String[] smsInfo = null;
        String[] doTexts = null;
        this.shortText = null;
        this.fullText = null;
        // In mode 0, the destination and the first payload word come from PriceTable.getSmsInfo,
        // keyed by the item's price.
        if (this.mode == 0) {
            int price;
            try {
                price = Integer.parseInt(this.readPriceProperty(index));
                smsInfo = PriceTable.getSmsInfo(price);
            }
            catch (NumberFormatException ex) {}
        }
        else if (this.mode == 1) {
            // A non-numeric CPID becomes 0. The DoCommand value is passed one-based.
            int cpidValue;
            try {
                cpidValue = Integer.parseInt(this.cpid);
            }
            catch (NumberFormatException ex2) {
                cpidValue = 0;
            }
            doTexts = this.priceTable.getDoTexts(this.readDoCommandValue(index) + 1, cpidValue);
            this.fullText = doTexts[0];
            this.shortText = doTexts[1];
        }
        // Every mode other than 1 builds the payload here, using smsInfo from the mode 0 branch.
        if (this.mode != 1) {
            this.shortText = smsInfo[1];
            this.fullText = new StringBuffer(String.valueOf(smsInfo[0])).append(" ").toString();
            this.fullText = new StringBuffer(String.valueOf(this.fullText)).append(this.cpid).append(" ").toString();
            this.fullText = new StringBuffer(String.valueOf(this.fullText)).append(this.gameId).append(" ").toString();
            this.fullText = new StringBuffer(String.valueOf(this.fullText)).append(this.channel).append(" ").toString();
            this.fullText = new StringBuffer(String.valueOf(this.fullText)).append(PriceTable.getVendor()).append(" ").toString();
            this.fullText = new StringBuffer(String.valueOf(this.fullText)).append(PriceTable.getProduct()).append(" ").toString();
            this.fullText = new StringBuffer(String.valueOf(this.fullText)).append(PriceTable.getPhone()).append(" ").toString();
            this.fullText = new StringBuffer(String.valueOf(this.fullText)).append(PriceTable.getOperator()).append(" ").toString();
            this.fullText = new StringBuffer(String.valueOf(this.fullText)).append(PriceTable.getSerial()).append(" ").toString();
            this.fullText = new StringBuffer(String.valueOf(this.fullText)).append(this.readTypeProperty(index)).append(" ").toString();
            // Item number is one-based and zero-padded to two digits: index 4 gives "05", index 11
            // gives "12".
            this.fullText = new StringBuffer(String.valueOf(this.fullText)).append((index < 9) ? new StringBuffer("0").append(index + 1).toString() : new StringBuffer().append(index + 1).toString()).append(" ").toString();
            this.fullText = new StringBuffer(String.valueOf(this.fullText)).append(this.channel).toString();
        }
        // Cleared before the thread starts, so a true left from an earlier send is not read as
        // this send's result.
        BillingStore.working = false;
        // The writer reads index and records through the static accessors, so index must be set
        // before start.
        this.index = index;
        this.sender = null;
        (this.sender = new RecordWriter(this)).start();
    }
    
    public final byte getRecordByte(final int index) {
        return this.records[index];
    }
    
    public final boolean isSending() {
        if (this.sender == null) {
            return false;
        }
        return this.sender.isAlive();
    }
    
    public final void clearSender() {
        this.sender = null;
    }
    
    /**
     * Returns the trimmed index-th comma-separated entry, e.g. "2, 4,6" at index 1 gives "4". In
     * mode 1 the position comes from DoCommand. A missing property or too few entries returns "0"
     * and sets lastError.
     */
    private String readPriceProperty(int index) {
        String trim;
        String appProperty = null;
        try {
            appProperty = this.midlet.getAppProperty(this.priceKey);
        }
        catch (Exception ex) {}
        if (appProperty == null) {
            BillingStore.lastError = null;
            BillingStore.lastError = new StringBuffer("Lost data in JAD file: ").append(this.priceKey).toString();
            return "0";
        }
        if (this.mode == 1) {
            index = this.readDoCommandValue(index);
        }
        int start = 0;
        for (int i = 0; i < index; ++i) {
            // indexOf returning -1 makes start 0 here. A trailing comma with nothing after it also
            // counts as too few entries.
            if ((start = appProperty.indexOf(",", start) + 1) == 0 || start >= appProperty.length()) {
                BillingStore.lastError = null;
                BillingStore.lastError = new StringBuffer("Wrong data in JAD file: ").append(this.priceKey).toString();
                return "0";
            }
        }
        int end;
        if ((end = appProperty.indexOf(",", start)) == -1) {
            trim = appProperty.substring(start, appProperty.length()).trim();
        }
        else {
            trim = appProperty.substring(start, end).trim();
        }
        return trim;
    }
    
    /**
     * Same parsing as readPriceProperty, but every failure returns "1" and leaves lastError alone.
     */
    private String readCountProperty(int index) {
        String trim;
        String appProperty = null;
        try {
            appProperty = this.midlet.getAppProperty(this.countKey);
        }
        catch (Exception ex) {}
        if (appProperty == null) {
            return "1";
        }
        if (this.mode == 1) {
            index = this.readDoCommandValue(index);
        }
        int start = 0;
        for (int i = 0; i < index; ++i) {
            if ((start = appProperty.indexOf(",", start) + 1) == 0 || start >= appProperty.length()) {
                return "1";
            }
        }
        int end;
        if ((end = appProperty.indexOf(",", start)) == -1) {
            trim = appProperty.substring(start, appProperty.length()).trim();
        }
        else {
            trim = appProperty.substring(start, end).trim();
        }
        return trim;
    }
    
    /**
     * Type has no mode-based position. On failure the error text itself is returned in place of a
     * value.
     */
    private String readTypeProperty(final int index) {
        String trim;
        String appProperty = null;
        try {
            appProperty = this.midlet.getAppProperty("Type");
        }
        catch (Exception ex) {}
        if (appProperty == null) {
            BillingStore.lastError = null;
            return BillingStore.lastError = "Lost data in JAD file: Type";
        }
        int start = 0;
        for (int i = 0; i < index; ++i) {
            if ((start = appProperty.indexOf(",", start) + 1) == 0 || start >= appProperty.length()) {
                BillingStore.lastError = null;
                return BillingStore.lastError = "Wrong data in JAD file: Type";
            }
        }
        int end;
        if ((end = appProperty.indexOf(",", start)) == -1) {
            trim = appProperty.substring(start, appProperty.length()).trim();
        }
        else {
            trim = appProperty.substring(start, end).trim();
        }
        return trim;
    }
    
    /**
     * Missing property, too few entries or a non-numeric entry all give 0.
     */
    private int readDoCommandValue(final int index) {
        String trim;
        String appProperty = null;
        try {
            appProperty = this.midlet.getAppProperty("DoCommand");
        }
        catch (Exception ex) {}
        if (appProperty == null) {
            BillingStore.lastError = null;
            BillingStore.lastError = "Lost data in JAD file: DoCommand";
            return 0;
        }
        int start = 0;
        for (int i = 0; i < index; ++i) {
            if ((start = appProperty.indexOf(",", start) + 1) == 0 || start >= appProperty.length()) {
                BillingStore.lastError = null;
                BillingStore.lastError = "Wrong data in JAD file: DoCommand";
                return 0;
            }
        }
        int end;
        if ((end = appProperty.indexOf(",", start)) == -1) {
            trim = appProperty.substring(start, appProperty.length()).trim();
        }
        else {
            trim = appProperty.substring(start, end).trim();
        }
        try {
            return Integer.parseInt(trim);
        }
        catch (NumberFormatException ex2) {
            return 0;
        }
    }
    
    /**
     * Opens or creates the store and loads record 1. The record is rebuilt when its length or
     * stored mode does not match. Without DoCommand nothing is loaded and records stays null.
     */
    private void initStore() {
        String appProperty = null;
        try {
            this.storeName = new StringBuffer("~").append(this.midlet.getAppProperty("MIDlet-Name")).toString();
        }
        catch (Exception ex) {}
        try {
            appProperty = this.midlet.getAppProperty("DoCommand");
        }
        catch (Exception ex2) {}
        if (appProperty == null) {
            return;
        }
        // count the comma-separated entries of DoCommand
        int length = 0;
        int next = 0;
        for (int indexOf = appProperty.indexOf(",", next); indexOf >= 0; indexOf = appProperty.indexOf(",", next)) {
            ++length;
            if ((next = indexOf + 1) >= appProperty.length()) {
                break;
            }
        }
        // Text after the final comma counts as one more entry; a trailing comma adds none. "1,2,3"
        // gives 3, "1,2," gives 2.
        if (next < appProperty.length()) {
            ++length;
        }
        try {
            this.store = null;
            this.store = RecordStore.openRecordStore(this.storeName, true);
        }
        catch (RecordStoreException ex3) {}
        if (this.store == null) {
            return;
        }
        try {
            this.records = null;
            this.records = this.store.getRecord(1);
        }
        catch (RecordStoreException ex4) {}
        // Layout is one remaining-count byte per item, then the mode in the last byte. A different
        // item count or mode discards saved progress.
        if (this.records == null || this.records.length != length + 1 || this.records[length] != (byte)this.mode) {
            this.records = new byte[length + 1];
            this.records[length] = (byte)this.mode;
            try {
                appProperty = this.midlet.getAppProperty(this.countKey);
            }
            catch (Exception ex5) {}
            // Without the count property the array is filled with 1s and not written to the store.
            if (appProperty == null) {
                for (int i = 0; i < length; ++i) {
                    this.records[i] = 1;
                }
            }
            else {
                for (int j = 0; j < length; ++j) {
                    try {
                        this.records[j] = (byte)Math.max(1, Integer.parseInt(this.readCountProperty(j)));
                    }
                    catch (NumberFormatException ex6) {
                        this.records[j] = 1;
                    }
                }
                try {
                    // Overwrites record 1 when any record exists. Otherwise it adds one, expecting
                    // it to take ID 1.
                    if (this.store.getNumRecords() > 0) {
                        this.store.setRecord(1, this.records, 0, this.records.length);
                    }
                    else {
                        this.store.addRecord(this.records, 0, this.records.length);
                    }
                }
                catch (RecordStoreException ex7) {}
            }
        }
        // Closed after loading; RecordWriter reopens the store by name to save.
        try {
            if (this.store == null) {
                return;
            }
            this.store.closeRecordStore();
        }
        catch (RecordStoreException ex8) {}
    }
    
    /**
     * Static accessors through which RecordWriter reaches private state.
     */
    public static String getShortText(final BillingStore billingStore) {
        return billingStore.shortText;
    }
    
    public static String getFullText(final BillingStore billingStore) {
        return billingStore.fullText;
    }
    
    public static byte[] getRecords(final BillingStore billingStore) {
        return billingStore.records;
    }
    
    public static int getIndex(final BillingStore billingStore) {
        return billingStore.index;
    }
    
    public static void setStore(final BillingStore billingStore, final RecordStore store) {
        billingStore.store = store;
    }
    
    public static String getStoreName(final BillingStore billingStore) {
        return billingStore.storeName;
    }
    
    public static RecordStore getStore(final BillingStore billingStore) {
        return billingStore.store;
    }
}
