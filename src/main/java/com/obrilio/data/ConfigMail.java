/*
 * Mail account and server settings; every string defaults to empty rather than null.
 */
package com.obrilio.data;

public class ConfigMail{
    public String user = "";

    public String pwd = "";

    public String smtphost = "";

    public String smtpport = "";

    public String readhost = "";

    public String readport = "";
    public boolean security = false;
    public String readprotocol = "";

    public String getReadProtocolFinal(){
        // With security on, "IMAP" in any case gives "imaps"; other protocols, such as "pop3",
        // come back unchanged.
        return security && readprotocol.equalsIgnoreCase("imap") ? "imaps" : readprotocol;
    }
}
