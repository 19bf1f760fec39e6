package unnamed;

import javax.microedition.midlet.MIDlet;

// Billing settings from the JAD: mode (PayMode: 0 SMS, 1 Do), SMS number and command
// per price (SmsNumber<price>, SmsCommand<price>), Do-mode texts (DoNumber, DoText);
// and the handset values placed in the SMS body.
public final class PriceTable {
	private static MIDlet midlet;
	private static int mode;

	public PriceTable(MIDlet midlet) {
		PriceTable.midlet = midlet;
		try {
			mode = Integer.parseInt(midlet.getAppProperty("PayMode").trim());
		}
		catch(Exception e) {
			mode = 0;
		}
	}

	public static int getMode() {
		return mode;
	}

	// [0] command (first token of the body), [1] destination number
	public static String[] getSmsInfo(int price) {
		return new String[] { midlet.getAppProperty("SmsCommand" + price), midlet.getAppProperty("SmsNumber" + price) };
	}

	// [0] full body, [1] destination number
	public final String[] getDoTexts(int command, int cpid) {
		String body = new StringBuffer(String.valueOf(midlet.getAppProperty("DoText"))).append(" ").append(cpid).append(" ").append(command).toString();
		return new String[] { body, midlet.getAppProperty("DoNumber") };
	}

	public static String getVendor() {
		return token(System.getProperty("microedition.platform"));
	}

	public static String getProduct() {
		return token(System.getProperty("microedition.profiles"));
	}

	public static String getPhone() {
		String imei = System.getProperty("com.nokia.mid.imei");
		if(imei == null) {
			imei = System.getProperty("phone.imei");
		}

		return token(imei);
	}

	public static String getOperator() {
		String imsi = System.getProperty("com.nokia.mid.imsi");
		if(imsi == null) {
			imsi = System.getProperty("phone.imsi");
		}

		if(imsi != null && imsi.length() >= 5) {
			imsi = imsi.substring(0, 5);
		}

		return token(imsi);
	}

	public static String getSerial() {
		return String.valueOf(System.currentTimeMillis());
	}

	// One body token: no spaces, "0" when the handset gives nothing
	private static String token(String value) {
		if(value == null || value.trim().length() == 0) {
			return "0";
		}

		return value.trim().replace(' ', '_');
	}
}
