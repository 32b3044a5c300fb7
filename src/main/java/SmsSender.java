/*
 * Sends one text message in two calls: prepare opens a message connection for the sms address and
 * builds the text message. send then transmits it, closes the connection and clears both fields,
 * so every send needs a fresh prepare first.
 */
import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements MessageListener {
	
	private MessageConnection connection = null;
	private TextMessage message = null;
	
	public SmsSender() {
		super();
	}

	public final void notifyIncomingMessage(MessageConnection messageConnection) {
	}
	
	public final boolean prepare(String address, String content) {
		try {
			this.connection = (MessageConnection) Connector.open("sms://" + address, Connector.READ_WRITE, true);
			if (this.connection == null) {
				return false;
			}
			this.message = (TextMessage) this.connection.newMessage("text");
			this.message.setAddress("sms://" + address);
			this.message.setPayloadText(content);
		} catch (Exception e) {
			e.printStackTrace();
			// If building the message fails, the half-open connection is closed and prepare
			// returns false.
			try {
				if (this.connection != null) this.connection.close();
			} catch (Exception closeError) {
			}
			return false;
		}
		return true;
	}
	
	public final boolean send() {
		// Returns false without sending unless a successful prepare came first.
		if (this.connection == null || this.message == null) return false;
		try {
			this.connection.send(this.message);
			this.connection.close();
			this.connection = null;
			this.message = null;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
