/* Stand-in for the application server's service MBean base: registers the service in the
   platform MBean server under its parent MBean. Not the real one (see README). */
package jeus.server.service;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.Hashtable;

import javax.management.InstanceAlreadyExistsException;
import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import jeus.management.JMXManagerException;
import jeus.util.logging.JeusLogger;

public abstract class JEUSService implements JEUSServiceMBean {
    protected static final JeusLogger logger = JeusLogger.getLogger("jeus.server.service");

    protected MBeanServer mbs;
    protected ObjectName parentObjectName;
    protected String myNameString;
    /** 1: under the domain (J2EEDomain), 2: under a server (J2EEServer). */
    private int parentType;
    private String jeusType;
    private String permissionName;

    protected void setParentType(int parentType) {
        this.parentType = parentType;
    }

    public String getJeusType() {
        return jeusType;
    }

    @Override
    public String getPermissionName() {
        return permissionName;
    }

    protected abstract String initPermissionName() throws JMXManagerException;

    /**
     * Registers this service as j2eeType=j2eeType,jeusType=jeusType,name=name, with each of
     * parentKeys set to the parent's name, and JMXManager too under a server.
     */
    protected void createMBean(String name, String j2eeType, ObjectName parent, String[] parentKeys, String jeusType)
            throws InstanceAlreadyExistsException, IOException {
        Hashtable<String, String> keys = new Hashtable<>();
        keys.put("j2eeType", j2eeType);
        keys.put("jeusType", jeusType);
        keys.put("name", name);
        for (String key : parentKeys) {
            keys.put(key, parent.getKeyProperty("name"));
        }
        if (parentType == 2) {
            keys.put("JMXManager", parent.getKeyProperty("name"));
        }
        this.mbs = ManagementFactory.getPlatformMBeanServer();
        this.parentObjectName = parent;
        this.myNameString = name;
        this.jeusType = jeusType;
        try {
            this.permissionName = initPermissionName();
            mbs.registerMBean(this, new ObjectName(parent.getDomain(), keys));
        } catch (InstanceAlreadyExistsException e) {
            throw e;
        } catch (JMException | JMXManagerException e) {
            throw new IOException("Cannot register " + jeusType + " under " + parent, e);
        }
    }
}
