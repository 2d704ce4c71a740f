/*
 * Domain-side management interface for reporting a CWDP group's web server scale events and
 * reading that group's address and port list.
 */
package jeus.servlet.service;

import java.util.AbstractMap;
import java.util.List;

import jeus.server.service.JEUSServiceMBean;
import jeus.util.JeusException;

public interface CWDPServiceMBean extends JEUSServiceMBean {
    String JEUS_TYPE = "CWDPService";

    void notifyAutoScale(String groupId, int type, String address, int port) throws JeusException;

    List<AbstractMap.SimpleEntry<String, Integer>> getWebServerList(String groupId) throws JeusException;
}
