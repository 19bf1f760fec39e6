package unnamed;

import com.tencent.mbox.MBoxClient;
import com.tencent.mbox.cp.InfoListener;
import com.tencent.mbox.cp.ResponseInfo;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Wraps MBoxClient calls. busy is set by the upload and request calls and cleared in notify, which
 * also fills success and message.
 */
public final class MBoxHandler implements InfoListener
{
    private MIDlet midlet;
    private Display display;
    public String[] boardNames;
    private MBoxClient client;
    private int gameId;
    private int cpid;
    private String channel;
    private int leftSoftKey;
    private int rightSoftKey;
    private int screenWidth;
    private int screenHeight;
    public boolean busy;
    public boolean success;
    public String message;
    
    public MBoxHandler(final MIDlet midlet, final Display display, final int leftSoftKey, final int rightSoftKey, final int screenWidth, final int screenHeight) {
        this.midlet = null;
        this.display = null;
        this.boardNames = null;
        this.client = null;
        this.busy = false;
        this.success = false;
        this.midlet = midlet;
        this.display = display;
        this.leftSoftKey = leftSoftKey;
        this.rightSoftKey = rightSoftKey;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.busy = false;
        this.success = false;
    }
    
    /**
     * Creates the client only once; later calls change nothing. If a number fails to parse, the
     * fields after it keep their old values (0 or null at first).
     */
    public final void start(final Displayable displayable, final String gameIdText, final String cpidText, final String channel) {
        if (this.client == null) {
            try {
                this.gameId = Integer.parseInt(gameIdText);
                this.cpid = Integer.parseInt(cpidText);
                this.channel = channel;
            }
            catch (Exception ex) {}
            System.out.println(new StringBuffer("leftSoftKey:").append(this.leftSoftKey).append("  rightSoftKey:").append(this.rightSoftKey).toString());
            this.client = new MBoxClient(this.midlet, this.display, displayable, this, this.screenWidth, this.screenHeight, this.leftSoftKey, this.rightSoftKey, this.gameId, this.cpid, this.channel);
        }
    }
    
    /**
     * Requires start to have run, or client is null.
     */
    public final void startMBox() {
        this.client.startMBox(1, 10);
    }
    
    /**
     * boardNames must be set and boardIndex in range. The index is sent as text together with the
     * board name.
     */
    public final void uploadUserData(final int boardIndex, final int score) {
        this.success = false;
        this.message = null;
        this.busy = true;
        this.client.uploadUserData(score, "", 0, 0, new StringBuffer(String.valueOf(boardIndex)).toString(), this.boardNames[boardIndex], "");
    }
    
    public final void requestUserData() {
        this.success = false;
        this.busy = true;
        this.message = null;
        this.client.requestData(2005);
    }
    
    public final String getBoardName(final int index) {
        if (this.boardNames != null && index >= 0 && index < this.boardNames.length) {
            return this.boardNames[index];
        }
        return null;
    }
    
    public final int getBoardCount() {
        if (this.boardNames == null) {
            return 0;
        }
        return this.boardNames.length;
    }
    
    /**
     * Code 0 means success. Clearing busy lets pollers read success and message.
     */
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
