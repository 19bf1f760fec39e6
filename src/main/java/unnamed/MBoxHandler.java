package unnamed;

import com.tencent.mbox.MBoxClient;
import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.ResponseInfo;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public final class MBoxHandler implements InfoListener
{
    private MIDlet midlet;
    private Display display;
    public String[] items;
    private MBoxClient client;
    private int leftPos;
    private int rightPos;
    private String notifyUrl;
    private int leftSoftKey;
    private int rightSoftKey;
    private int phoneNumber;
    private int commandPort;
    public boolean busy;
    public boolean success;
    public String message;
    
    public MBoxHandler(final MIDlet midlet, final Display display, final int leftSoftKey, final int rightSoftKey, final int phoneNumber, final int commandPort) {
        this.midlet = null;
        this.display = null;
        this.items = null;
        this.client = null;
        this.busy = false;
        this.success = false;
        this.midlet = midlet;
        this.display = display;
        this.leftSoftKey = leftSoftKey;
        this.rightSoftKey = rightSoftKey;
        this.phoneNumber = phoneNumber;
        this.commandPort = commandPort;
        this.busy = false;
        this.success = false;
    }
    
    public final void start(final Displayable displayable, final String leftPosText, final String rightPosText, final String notifyUrl) {
        if (this.client == null) {
            try {
                this.leftPos = Integer.parseInt(leftPosText);
                this.rightPos = Integer.parseInt(rightPosText);
                this.notifyUrl = notifyUrl;
            }
            catch (Exception ex) {}
            System.out.println(new StringBuffer("leftSoftKey:").append(this.leftSoftKey).append("  rightSoftKey:").append(this.rightSoftKey).toString());
            this.client = new MBoxClient(this.midlet, this.display, displayable, this, this.phoneNumber, this.commandPort, this.leftSoftKey, this.rightSoftKey, this.leftPos, this.rightPos, this.notifyUrl);
        }
    }
    
    public final void startMBox() {
        this.client.startMBox(1, 10);
    }
    
    public final void uploadUserData(final int itemIndex, final int dataType) {
        this.success = false;
        this.message = null;
        this.busy = true;
        this.client.uploadUserData(dataType, "", 0, 0, new StringBuffer(String.valueOf(itemIndex)).toString(), this.items[itemIndex], "");
    }
    
    public final void requestUserData() {
        this.success = false;
        this.busy = true;
        this.message = null;
        this.client.requestData(2005);
    }
    
    public final String getItem(final int index) {
        if (this.items != null && index >= 0 && index < this.items.length) {
            return this.items[index];
        }
        return null;
    }
    
    public final int getItemCount() {
        if (this.items == null) {
            return 0;
        }
        return this.items.length;
    }
    
    @Override
    public final void notify(final int type, final ResponseInfo responseInfo) {
        if (responseInfo.getCode() == 0) {
            this.success = true;
        }
        else {
            this.success = false;
        }
        this.busy = false;
        this.message = responseInfo.getMessage();
    }
}
