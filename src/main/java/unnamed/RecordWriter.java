package unnamed;

import javax.microedition.io.Connection;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class RecordWriter extends Thread
{
    private BillingStore owner;
    
    RecordWriter(final BillingStore owner) {
        this.owner = null;
        this.owner = owner;
    }
    
    public final void run() {
        Connection connection = null;
        // one fewer message left for the current item; saved back to the record store
        BillingStore.getRecords(this.owner)[BillingStore.getIndex(this.owner)]--;
        try {
            BillingStore.setStore(this.owner, null);
            BillingStore.setStore(this.owner, RecordStore.openRecordStore(BillingStore.getStoreName(this.owner), false));
            if (BillingStore.getStore(this.owner) != null) {
                BillingStore.getStore(this.owner).setRecord(1, BillingStore.getRecords(this.owner), 0, BillingStore.getRecords(this.owner).length);
                BillingStore.getStore(this.owner).closeRecordStore();
            }
        }
        catch (RecordStoreException ex) {}
        BillingStore.working = true;
        try {
            if (connection == null) {
                return;
            }
            connection.close();
        }
        catch (Exception ex) {}
    }
}
