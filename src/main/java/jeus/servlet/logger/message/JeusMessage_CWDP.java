/*
 * Holds the log message catalogue of the CWDP module, used by the CWDP client and domain services.
 * Each message is a group of three static fields sharing one prefix: an int id, a Level, and a
 * text whose {n} placeholders are filled in order from the argument array passed to the logger.
 * Callers test isLoggable with the _LEVEL field and then log with the int id, as CWDPClientService
 * does for _1070. The static block hands the class to ErrorMsgManager.init once, when the class is
 * first initialized.
 */
package jeus.servlet.logger.message;

import java.util.logging.Level;

import jeus.util.logging.message.ErrorMsgManager;
import jeus.util.message.JeusMessage;

public class JeusMessage_CWDP extends JeusMessage {
	/**
	 * Module tag shared by every message in this class.
	 */
	public static final String moduleName = "CWDP";

	/**
	 * Left non-final and without an initializer, unlike its level and text; loggers and
	 * JeusMessageBundles are handed this int, never the text constant.
	 */
	public static int _1070;
	public static final Level _1070_LEVEL = Level.FINE;
	public static final String _1070_MSG = "Auto scale information[type = {0}, address = {1}:{2}] is notified.";

	public static int _1323;
	public static final Level _1323_LEVEL = Level.FINE;
	public static final String _1323_MSG = "Connection to the server [{0}] is lost";

	public static int _1324;
	public static final Level _1324_LEVEL = Level.WARNING;
	public static final String _1324_MSG = "Failed to notify scale information to server[{0}].";

	public static int _1770;
	public static final Level _1770_LEVEL = Level.WARNING;
	public static final String _1770_MSG = "Accepting the new client {0} failed.";

	public static int _1771;
	public static final Level _1771_LEVEL = Level.FINEST;
	public static final String _1771_MSG = "Receive {0} from {1}.";

	public static int _1772;
	public static final Level _1772_LEVEL = Level.FINE;
	public static final String _1772_MSG = "There is nothing to do for CWDP message {0}.";

	public static int _1773;
	public static final Level _1773_LEVEL = Level.WARNING;
	/**
	 * The text uses {1} before {0}, so the client goes in slot 0 and the exception in slot 1 even
	 * though they print in reverse order.
	 */
	public static final String _1773_MSG = "Exception[{1}] occure to client[{0}]. It will be unregistered.";

	public static int _1774;
	public static final Level _1774_LEVEL = Level.WARNING;
	public static final String _1774_MSG = "Writing {0} to {1} failed. {2}";

	public static int _1775;
	public static final Level _1775_LEVEL = Level.WARNING;
	public static final String _1775_MSG = "Invalid magic number.";

	public static int _1776;
	public static final Level _1776_LEVEL = Level.WARNING;
	public static final String _1776_MSG = "Invalid opcode.";

	public static int _1777;
	public static final Level _1777_LEVEL = Level.WARNING;
	public static final String _1777_MSG = "Failed to parse message. {0}";

	public static int _1778;
	public static final Level _1778_LEVEL = Level.INFO;
	public static final String _1778_MSG = "Event occured. {0}";

	public static int _1779;
	public static final Level _1779_LEVEL = Level.FINER;
	public static final String _1779_MSG = "Writing {0} to {1}.";

	public static int _1780;
	public static final Level _1780_LEVEL = Level.WARNING;
	public static final String _1780_MSG = "Client {0} timed out. It will be unregistered.";

	public static int _1781;
	public static final Level _1781_LEVEL = Level.WARNING;
	public static final String _1781_MSG = "Failed to get managed bean for {0} to notify auto scale.";

	public static int _1782;
	public static final Level _1782_LEVEL = Level.FINE;
	public static final String _1782_MSG = "Server[{0}] was successfully removed.";

	public static int _1783;
	public static final Level _1783_LEVEL = Level.FINE;
	public static final String _1783_MSG = "There is no server[{0}] to remove.";

	public static int _1784;
	public static final Level _1784_LEVEL = Level.WARNING;
	public static final String _1784_MSG = "Failed to remove server[{0}].";

	public static int _1785;
	public static final Level _1785_LEVEL = Level.FINE;
	public static final String _1785_MSG = "CWDP listener is not started. {0} will be ignored.";

	public static int _1786;
	public static final Level _1786_LEVEL = Level.INFO;
	public static final String _1786_MSG = "CWDP listener successfully started.";

	public static int _1787;
	public static final Level _1787_LEVEL = Level.WARNING;
	public static final String _1787_MSG = "Failed to start CWDP listener.";

	public static int _1788;
	public static final Level _1788_LEVEL = Level.INFO;
	public static final String _1788_MSG = "CWDP listener successfully stopped.";

	public static int _1789;
	public static final Level _1789_LEVEL = Level.INFO;
	public static final String _1789_MSG = "WebtoB {0} was registered.";

	public static int _1790;
	public static final Level _1790_LEVEL = Level.INFO;
	public static final String _1790_MSG = "WebtoB {0} was unregistered.";

	public static int _1791;
	public static final Level _1791_LEVEL = Level.WARNING;
	public static final String _1791_MSG = "Payload is not completed. Expected message type is {0}, but received message type is {1}.";

	public static int _1792;
	public static final Level _1792_LEVEL = Level.WARNING;
	public static final String _1792_MSG = "{0} is not registered.";

	public static int _1313;
	public static final Level _1313_LEVEL = Level.WARNING;
	/**
	 * Used by CWDPService when opening the JMX connection to a member fails with an IOException.
	 */
	public static final String _1313_MSG = "Failed to connect to the server's MBean service.";

	public static int _3381;
	public static final Level _3381_LEVEL = Level.WARNING;
	/**
	 * The text says the server keeps going with an empty web server list, so whoever logs it is
	 * expected not to abort.
	 */
	public static final String _3381_MSG = "Failed to receive web server address and port list from DAS. It will continue with empty web server list.";



	static {
		// The _MSG strings are compile-time constants that are inlined at use and do not trigger
		// this block, but reading any int id or Level field does, so the block always runs before
		// those fields are used.
		ErrorMsgManager.init(JeusMessage_CWDP.class);
	}
}
