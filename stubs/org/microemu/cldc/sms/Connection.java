/*
 * Stand-in for the phone's SMS network, which no registry serves for MicroEmulator. MicroEmulator
 * opens "sms://..." through this class. The network is a folder that every phone on this machine
 * shares: system property sms.dir (default: the folder sms in java.io.tmpdir). The phone's own
 * number is system property sms.number (default +5550000).
 *
 * A sent message is one file in <sms.dir>/<number>/<port>, or <sms.dir>/<number> without a port:
 * its first line is the sender's address, sms://<own number>, the rest is the text.
 */
package org.microemu.cldc.sms;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    private static final String SCHEME = "sms://";

    private static int sent;

    /** The number sent to; empty for a server connection. */
    private String number;
    /** The folder a server connection receives from, or a client connection sends to. */
    private File folder;
    private volatile boolean closed;
    private Thread watcher;

    /**
     * sms://:PORT is a server connection for the messages sent to this phone at PORT;
     * sms://NUMBER:PORT and sms://NUMBER send to NUMBER, at PORT or as a plain message.
     */
    public javax.microedition.io.Connection open(String name) throws IOException {
        String rest = name.substring(SCHEME.length());
        int colon = rest.indexOf(':');
        this.number = colon < 0 ? rest : rest.substring(0, colon);
        String port = colon < 0 ? null : rest.substring(colon + 1);
        File box = new File(network(), this.number.length() == 0 ? ownNumber() : this.number);
        this.folder = port == null ? box : new File(box, port);
        if (this.number.length() == 0 && !this.folder.isDirectory() && !this.folder.mkdirs()) {
            throw new IOException("cannot open " + this.folder);
        }
        return this;
    }

    private static File network() {
        return new File(System.getProperty("sms.dir", new File(System.getProperty("java.io.tmpdir"), "sms").getPath()));
    }

    private static String ownNumber() {
        return System.getProperty("sms.number", "+5550000");
    }

    public Message newMessage(String type) {
        return new Text(SCHEME + this.number, null);
    }

    public void send(Message msg) throws IOException {
        if (this.number.length() == 0) {
            throw new IOException("no number to send to");
        }
        if (!this.folder.isDirectory() && !this.folder.mkdirs()) {
            throw new IOException("cannot reach " + this.number);
        }
        String name;
        synchronized (Connection.class) {
            name = System.currentTimeMillis() + "-" + ownNumber() + "-" + (++sent);
        }
        // written under a hidden name first, so a receiver never reads half a message
        File part = new File(this.folder, "." + name);
        String text = ((TextMessage) msg).getPayloadText();
        Files.write(part.toPath(), (SCHEME + ownNumber() + "\n" + (text == null ? "" : text)).getBytes(StandardCharsets.UTF_8));
        if (!part.renameTo(new File(this.folder, name))) {
            throw new IOException("cannot deliver to " + this.number);
        }
    }

    /** The oldest message first; waits while there is none. One reader at a time takes a file. */
    public synchronized Message receive() throws IOException {
        while (!this.closed) {
            File[] waiting = waiting();
            if (waiting.length > 0) {
                String content = new String(Files.readAllBytes(waiting[0].toPath()), StandardCharsets.UTF_8);
                Files.delete(waiting[0].toPath());
                int end = content.indexOf('\n');
                return end < 0 ? new Text(content, "") : new Text(content.substring(0, end), content.substring(end + 1));
            }
            if (!pause()) {
                break;
            }
        }
        throw new InterruptedIOException("connection closed");
    }

    private File[] waiting() {
        // an empty file is one still being written
        File[] files = this.folder.listFiles(file -> file.isFile() && file.length() > 0 && !file.getName().startsWith("."));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
        return files;
    }

    private static boolean pause() {
        try {
            Thread.sleep(100);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    /** Calls the listener once for each new message in the folder, until close. */
    public void setMessageListener(MessageListener listener) {
        this.watcher = new Thread(() -> {
            Set<String> told = new HashSet<>();
            do {
                Set<String> present = new HashSet<>();
                for (File file : waiting()) {
                    present.add(file.getName());
                    if (told.add(file.getName())) {
                        listener.notifyIncomingMessage(this);
                    }
                }
                told.retainAll(present);
            } while (!this.closed && pause());
        }, "sms " + this.folder);
        this.watcher.setDaemon(true);
        this.watcher.start();
    }

    public void close() {
        this.closed = true;
        if (this.watcher != null) {
            this.watcher.interrupt();
        }
    }

    private static final class Text implements TextMessage {

        private final String address;
        private String payload;

        Text(String address, String payload) {
            this.address = address;
            this.payload = payload;
        }

        public String getAddress() {
            return this.address;
        }

        public String getPayloadText() {
            return this.payload;
        }

        public void setPayloadText(String data) {
            this.payload = data;
        }

        public String toString() {
            return this.address + " " + this.payload;
        }
    }

}
