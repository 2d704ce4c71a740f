/* Stand-in for the application server's service life cycle type: not the real one (see README). */
package jeus.server.service;

import jeus.util.JeusException;

public interface JeusLifeCycleService {
    void startService() throws JeusException;

    void stopService() throws JeusException;

    boolean isStartOnBoot();

    void setStartOnBoot(boolean startOnBoot);

    String getServiceName();
}
