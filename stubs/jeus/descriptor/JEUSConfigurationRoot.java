/* Stand-in for the application server's configuration: the domain settings file (see
   stubs/domain.properties) read for the server this process runs. Not the real one (see README). */
package jeus.descriptor;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public class JEUSConfigurationRoot {
    private static JEUSConfigurationRoot instance;

    private final Properties settings = new Properties();
    private final String serverName;

    private JEUSConfigurationRoot(String serverName) {
        this.serverName = serverName;
    }

    /** Reads the domain settings for serverName; getInstance gives them from then on. */
    public static JEUSConfigurationRoot load(Path file, String serverName) throws IOException {
        JEUSConfigurationRoot root = new JEUSConfigurationRoot(serverName);
        try (Reader reader = Files.newBufferedReader(file)) {
            root.settings.load(reader);
        }
        if (root.settings.getProperty("server." + serverName + ".base-port") == null) {
            throw new IOException("Server " + serverName + " is not in the domain settings " + file);
        }
        instance = root;
        return root;
    }

    public static JEUSConfigurationRoot getInstance() {
        return instance;
    }

    public JEUSDomainDescriptor getDomainDescriptor() {
        return new JEUSDomainDescriptor(settings);
    }

    /** The descriptor of the server this process runs. */
    public JEUSServerDescriptor getServerDescriptor() {
        return getServerDescriptor(serverName);
    }

    public JEUSServerDescriptor getServerDescriptor(String name) {
        return new JEUSServerDescriptor(settings, name);
    }
}
