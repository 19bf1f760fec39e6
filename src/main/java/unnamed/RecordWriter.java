package unnamed;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends one SMS to the owner's shortText with fullText as the body. Only after send returns does
 * it decrement and save the item's remaining count.
 */
public final class RecordWriter extends Thread
{
    private BillingStore owner;
    
    RecordWriter(final BillingStore owner) {
        this.owner = null;
        this.owner = owner;
    }
    
    public final void run() {
        Connection connection = null;
        try {
            connection = Connector.open("sms://" + BillingStore.getShortText(this.owner));
            TextMessage message = (TextMessage) ((MessageConnection) connection).newMessage(MessageConnection.TEXT_MESSAGE);
            message.setPayloadText(BillingStore.getFullText(this.owner));
            ((MessageConnection) connection).send(message);
        // one fewer message left for the current item; saved back to the record store
        BillingStore.getRecords(this.owner)[BillingStore.getIndex(this.owner)]--;
        // Reopens without creating. If the store is gone, the exception is swallowed and the new
        // count stays in memory only.
        try {
            BillingStore.setStore(this.owner, null);
            BillingStore.setStore(this.owner, RecordStore.openRecordStore(BillingStore.getStoreName(this.owner), false));
            if (BillingStore.getStore(this.owner) != null) {
                BillingStore.getStore(this.owner).setRecord(1, BillingStore.getRecords(this.owner), 0, BillingStore.getRecords(this.owner).length);
                BillingStore.getStore(this.owner).closeRecordStore();
            }
        }
        catch (RecordStoreException ex) {}
        // Reached only when the send succeeded; an IOException leaves working false.
        BillingStore.working = true;
        }
        catch (IOException ex) {}
        // Runs on both paths so the connection is always closed once opened.
        try {
            if (connection == null) {
                return;
            }
            connection.close();
        }
        catch (Exception ex) {}
    }
}
