/*
 * Stand-in for aSmack's de.measite.smack.AndroidDebugger, the debugger of Smack's Android build: a
 * connection whose configuration enables debugging writes the XMPP traffic it sends and receives
 * to Android's log (tag "SMACK") instead of opening Smack's Swing debugger window, which the JVM
 * jars would pick and which cannot open without a display. SmackAndroid.init names this class as
 * Smack's debugger.
 */
package de.measite.smack;

import android.util.Log;

import java.io.Reader;
import java.io.Writer;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.debugger.SmackDebugger;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.ObservableReader;
import org.jivesoftware.smack.util.ObservableWriter;
import org.jivesoftware.smack.util.ReaderListener;
import org.jivesoftware.smack.util.WriterListener;

/**
 * Logs a connection's raw XMPP traffic.
 */
public class AndroidDebugger implements SmackDebugger {
	private static final String TAG = "SMACK";

	private final XMPPConnection connection;
	private Reader reader;
	private Writer writer;

	private final ReaderListener readerListener = new ReaderListener() {
		public void read(String str) {
			Log.d(TAG, "RCV  (" + connection.hashCode() + "): " + str);
		}
	};
	private final WriterListener writerListener = new WriterListener() {
		public void write(String str) {
			Log.d(TAG, "SENT (" + connection.hashCode() + "): " + str);
		}
	};
	/** The raw traffic is logged already; parsed packets need nothing more. */
	private final PacketListener packetListener = new PacketListener() {
		public void processPacket(Packet packet) {
		}
	};

	public AndroidDebugger(XMPPConnection connection, Writer writer, Reader reader) {
		this.connection = connection;
		this.writer = writer;
		this.reader = reader;
		newConnectionReader(reader);
		newConnectionWriter(writer);
	}

	public Reader newConnectionReader(Reader newReader) {
		ObservableReader observable = new ObservableReader(newReader);
		observable.addReaderListener(readerListener);
		reader = observable;
		return reader;
	}

	public Writer newConnectionWriter(Writer newWriter) {
		ObservableWriter observable = new ObservableWriter(newWriter);
		observable.addWriterListener(writerListener);
		writer = observable;
		return writer;
	}

	public void userHasLogged(String user) {
		Log.d(TAG, "User logged (" + connection.hashCode() + "): " + user);
	}

	public Reader getReader() {
		return reader;
	}

	public Writer getWriter() {
		return writer;
	}

	public PacketListener getReaderListener() {
		return packetListener;
	}

	public PacketListener getWriterListener() {
		return null;
	}
}
