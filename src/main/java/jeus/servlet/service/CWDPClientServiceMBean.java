/*
 * Remote interface through which CWDPService pushes auto scale events to servers.
 */
package jeus.servlet.service;

import jeus.server.service.JEUSServiceMBean;

public interface CWDPClientServiceMBean extends JEUSServiceMBean {
    String JEUS_TYPE = "CWDPClientService";
    void notifyAutoScale(int type, String address, int port);
}
