/* Stand-in for the application server's domain membership, shared by the domain's server
   processes on this machine through a folder: each joined member keeps a file there with its
   attributes, rewritten every second as its heartbeat. A new live file is a Join, a removed file
   (clean stop) a Leave, a file whose heartbeat lapsed (process killed) a Fail. Not the real one
   (see README). */
package jeus.scf;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import jeus.scf.event.Fail;
import jeus.scf.event.Join;
import jeus.scf.event.Leave;
import jeus.scf.listener.MembershipListener;

public class SCFContext {
    private static final Logger logger = Logger.getLogger("jeus.scf");
    private static final long HEARTBEAT_MILLIS = 1000;
    private static final long FAIL_AFTER_MILLIS = 5000;
    private static final String SUFFIX = ".member";

    private final Path dir;
    private final Path myFile;
    private volatile MemberInfo myInfo;
    private final List<MembershipListener> listeners = new CopyOnWriteArrayList<>();
    private Map<String, MemberInfo> known = new HashMap<>();
    private ScheduledExecutorService heartbeat;

    public SCFContext(Path dir, String serverName) {
        this.dir = dir;
        this.myFile = dir.resolve(serverName + SUFFIX);
        this.myInfo = new MemberInfo(serverName, new HashMap<>());
    }

    /** A copy of this server's member info: changes to it count once given to updateMyInfo. */
    public MemberInfo getMyInfo() {
        return new MemberInfo(myInfo.getName(), myInfo.attributes);
    }

    /** Publishes info as this server's attributes (at join, when not yet joined). */
    public synchronized void updateMyInfo(MemberInfo info) {
        myInfo = new MemberInfo(myInfo.getName(), info.attributes);
        if (heartbeat != null) {
            publish();
        }
    }

    public Set<MemberInfo> getCurrentAliveMembers() {
        return new HashSet<>(readAlive().values());
    }

    public void registerListener(MembershipListener listener) {
        listeners.add(listener);
    }

    public void deregisterListener(MembershipListener listener) {
        listeners.remove(listener);
    }

    /** Joins the membership: publishes this server's file and starts the heartbeat. */
    public synchronized void join() throws IOException {
        Files.createDirectories(dir);
        publish();
        heartbeat = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, "SCF-heartbeat");
            thread.setDaemon(true);
            return thread;
        });
        heartbeat.scheduleWithFixedDelay(this::beat, 0, HEARTBEAT_MILLIS, TimeUnit.MILLISECONDS);
    }

    /** Leaves cleanly: the other members see a Leave. */
    public synchronized void leave() throws IOException {
        if (heartbeat != null) {
            heartbeat.shutdownNow();
            heartbeat = null;
            Files.deleteIfExists(myFile);
        }
    }

    private synchronized void beat() {
        try {
            publish();
            Map<String, MemberInfo> alive = readAlive();
            for (MemberInfo member : alive.values()) {
                if (!known.containsKey(member.getName())) {
                    listeners.forEach(l -> l.memberJoined(new Join(member)));
                }
            }
            for (MemberInfo member : known.values()) {
                if (!alive.containsKey(member.getName())) {
                    if (Files.exists(dir.resolve(member.getName() + SUFFIX))) {
                        listeners.forEach(l -> l.memberFailed(new Fail(member)));
                    } else {
                        listeners.forEach(l -> l.memberLeft(new Leave(member)));
                    }
                }
            }
            known = alive;
        } catch (RuntimeException e) {
            logger.log(Level.WARNING, "Membership heartbeat failed", e);
        }
    }

    private void publish() {
        Properties attributes = new Properties();
        attributes.putAll(myInfo.attributes);
        try {
            Path temp = Files.createTempFile(dir, myInfo.getName(), ".tmp");
            try (Writer writer = Files.newBufferedWriter(temp)) {
                attributes.store(writer, null);
            }
            Files.move(temp, myFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The members whose heartbeat is recent, by name. */
    private Map<String, MemberInfo> readAlive() {
        Map<String, MemberInfo> alive = new HashMap<>();
        long now = System.currentTimeMillis();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(dir, "*" + SUFFIX)) {
            for (Path file : files) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    if (now - Files.getLastModifiedTime(file).toMillis() > FAIL_AFTER_MILLIS) {
                        continue;
                    }
                    Properties attributes = new Properties();
                    attributes.load(reader);
                    String name = file.getFileName().toString();
                    name = name.substring(0, name.length() - SUFFIX.length());
                    Map<String, String> map = new HashMap<>();
                    attributes.stringPropertyNames().forEach(k -> map.put(k, attributes.getProperty(k)));
                    alive.put(name, new MemberInfo(name, map));
                } catch (java.nio.file.NoSuchFileException e) {
                    // left between the listing and the read
                }
            }
        } catch (java.nio.file.NoSuchFileException e) {
            // no member joined yet
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return alive;
    }
}
